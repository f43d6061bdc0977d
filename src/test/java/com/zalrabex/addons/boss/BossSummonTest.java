package com.zalrabex.addons.boss;

import static com.zalrabex.addons.boss.Bosses.ARENA;
import static com.zalrabex.addons.boss.Bosses.CONFIRM;
import static com.zalrabex.addons.boss.Bosses.SUMMON;
import static com.zalrabex.addons.boss.Bosses.TERMINAL;
import static com.zalrabex.addons.boss.Bosses.USE;
import static com.zalrabex.addons.boss.Bosses.after;
import static com.zalrabex.addons.boss.Bosses.configDir;
import static com.zalrabex.addons.boss.Bosses.keys;
import static com.zalrabex.addons.boss.Bosses.steps;
import static com.zalrabex.addons.boss.Bosses.summon;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: the boss terminal's summoning screen, a summon paid in netherite coins, and each refusal. */
class BossSummonTest {
    @TempDir static Path dir;

    @Test
    void terminalSummonsAndRefuses() throws Exception {
        GameSession.play(dir);
        // a boss whose entity type no longer exists (its mod was removed, say)
        Path bosses = configDir(dir).resolve("bosses");
        Files.writeString(bosses.resolve("ghost.json"), Files.readString(bosses.resolve("furacas.json"))
                .replace("\"furacas\"", "\"ghost\"").replace("minefield_mods_addons:furacas", "minefield_mods_addons:nope"));

        // The list is Kragan, then by file: aloc, amonde, archer, warrior, illusionist, furacas, ghost.
        // The screen closes after each summon it sends, so each try starts again at the terminal: the ghost (row 7),
        // Aloc (row 1), whose arena a Furacas left behind still holds, then Furacas (row 6).
        String out = LiveGame.play(dir, steps("join Alice", "join Bob", "/arena", "as Bob /arena", TERMINAL,
                "summon minefield_mods_addons:furacas 1024 80 0 " + ARENA, USE, "screen", "give Alice " + Bosses.COIN + " 1", "tick 1",
                "screen", keys(264, 7), SUMMON, CONFIRM, summon(1), summon(6), "hud", USE, "screen", "entities 30", "inv Alice",
                "join Carol", "as Carol /arena", "tick 2", "entities 30"));
        String[] screens = out.split("> screen\n");

        // no coins: the screen says what is missing and the button is off
        assertTrue(screens[1].contains("BLOQUEADO | Te faltan 1 monedas") && screens[1].contains("\"Invocar\" at 308,221 94x18 inactive"), screens[1]);
        assertTrue(screens[2].contains("LISTO") && screens[2].contains("\"Invocar\" at 308,221 94x18\n"), screens[2]);
        assertTrue(out.contains("[Alice] El tipo de entidad minefield_mods_addons:nope no existe."), out);
        assertTrue(out.contains("[Alice] La arena no está despejada. Espera a que quede libre."), out);

        String summon = after(out, "> " + CONFIRM);
        for (String said : List.of("[C2S Alice] minefield_mods_addons:summon_boss",
                "[Alice] Has sido llevado a la zona segura de la arena.",
                "[Alice] ¡Furacas, El Corruptor Abisal ha sido invocado en la arena!",
                "[Bob] ¡Alice ha invocado a Furacas, El Corruptor Abisal! Prepárate para el combate.",
                "[S2C Bob] minefield_mods_addons:announcement_banner")) {
            assertTrue(summon.contains(said), said + " in " + summon);
        }
        String hud = after(out, "> hud\n").split("\n")[0];
        assertTrue(hud.startsWith("[hud] Tiempo restante | ✔ ⚔2 | 07:00 | Furacas, El Corruptor Abisal"), hud);
        assertTrue(hud.contains("☣ Furacas, El Corruptor Abisal • I  [⚔ x2] | 1024 / 1024"), hud);
        assertTrue(hud.contains("BRECHA DE CONTENCIÓN // FURACAS, EL CORRUPTOR ABISAL"), hud);
        // the encounter is on: the screen refuses another summon
        assertTrue(screens[3].contains("COMBATE ACTIVO") && screens[3].contains("inactive"), screens[3]);
        String placed = after(out, "> entities 30");
        assertTrue(placed.contains("minefield_mods_addons:furacas Furacas, El Corruptor Abisal at 0.5 80.0 6.5"), placed);
        // Alice goes to the safe zone; Bob, already inside the arena, stays where he is and joins the party (x2)
        assertTrue(placed.contains("minecraft:player Alice at 0.5 80.1 -12.5") && hud.contains("[⚔ x2]"), placed);
        assertTrue(!summon.contains("[Bob] Has sido llevado"), summon);
        assertTrue(out.contains("> inv Alice\n[inv Alice] \n"), out);
        // Carol was not in the party: she is pushed out of the arena while the fight lasts
        assertTrue(out.contains("[Carol actionbar] Hay un combate de jefe en curso: no puedes entrar en la arena."), out);
        assertTrue(after(out, "> tick 2").matches("(?s).*minecraft:player Carol at -?\\d+\\.\\d 80\\.1 -19\\.\\d.*"), out);
    }
}
