package com.zalrabex.addons.boss;

import static com.zalrabex.addons.boss.Bosses.ARENA;
import static com.zalrabex.addons.boss.Bosses.CONFIRM;
import static com.zalrabex.addons.boss.Bosses.SUMMON;
import static com.zalrabex.addons.boss.Bosses.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: a defeated boss leaves a crate of its class's tier that opens on the rewards; a timeout leaves none. */
class BossRewardTest {
    @TempDir static Path dir;

    static final String TERMINAL = "use Alice 3 80 -13";

    /** Lines that open the terminal and summon the boss at that row (the list is Kragan, then the files by name). */
    static List<String> summon(int row) {
        List<String> lines = new ArrayList<>(List.of(TERMINAL));
        lines.addAll(Collections.nCopies(row, "key 264"));
        lines.addAll(List.of(SUMMON, CONFIRM));
        return lines;
    }

    /** The saved reward crates of the arena level (their NBT). */
    static List<CompoundTag> crates(Path dir) throws Exception {
        ListTag entities = NbtIo.readCompressed(dir.resolve("world/dimensions/minefield_mods_addons/bloodfury_arena/level.dat"),
                NbtAccounter.unlimitedHeap()).getList("Entities", Tag.TAG_COMPOUND);
        List<CompoundTag> crates = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            if (entities.getCompound(i).getString("id").equals("minefield_mods_addons:boss_reward_crate")) {
                crates.add(entities.getCompound(i).getCompound("data"));
            }
        }
        return crates;
    }

    @Test
    void defeatLeavesCrateTimeoutDoesNot() throws Exception {
        GameSession.play(dir);
        Bosses.editBoss(dir, "furacas", j -> j.addProperty("timeLimitSeconds", 1));
        // Archer (row 3, EUCLID): its 40-tick entrance, four hits to 70%, the Skyfall, then it is exposed.
        List<String> lines = new ArrayList<>(List.of("join Alice", "op Alice 2", "/arena", "gamemode Alice creative",
                "setblock 3 80 -13 minefield_mods_addons:boss_terminal " + ARENA, "give Alice " + Bosses.COIN + " 2"));
        lines.addAll(summon(3));
        lines.add("tick 40");
        for (int i = 0; i < 4; i++) lines.addAll(List.of("attack Alice minefield_mods_addons:awakened_archer 1000", "tick 10"));
        List<Object> steps = new ArrayList<>(lines);
        // the Archer is refused while it shoots its Skyfall, then takes the blow that kills it
        steps.add(Bosses.untilDead("attack Alice minefield_mods_addons:awakened_archer 100000"));
        steps.addAll(List.of("tick 2", "entities 30", "interact Alice minefield_mods_addons:boss_reward_crate", "tick 41", "screen",
                "close", "use Alice 3 80 -13", "screen", "close", "/arena resetcooldown"));
        steps.addAll(summon(6));
        steps.addAll(List.of("tick 20", "hud", "tick 61", "entities 30"));
        String out = LiveGame.play(dir, steps.toArray());

        String defeat = after(out, "health 0.0\n");
        assertTrue(defeat.split("> interact")[0].contains("minefield_mods_addons:boss_reward_crate Cofre de Recompensa at 0.5 80.0 6.5"), defeat);
        assertTrue(defeat.contains("[Alice actionbar] Alice está abriendo el cofre de recompensa..."), defeat);
        String crate = defeat.split("> screen\n")[1];
        assertTrue(crate.startsWith("[screen] net.minecraft.client.gui.screens.inventory.ContainerScreen\n"
                + "[text] Recompensa: Awakened Archer, Cazador Celestial\n[slots] 0:minefield_mods_addons:diamondcoinx5 "), crate);
        // after the fight the terminal shows the cooldown, until an operator resets it
        assertTrue(defeat.split("> screen\n")[2].contains("EN ENFRIAMIENTO | Disponible en 29:"), out);
        String timeout = after(out, "> /arena resetcooldown");
        assertTrue(timeout.contains("[Alice] ¡Furacas, El Corruptor Abisal ha sido invocado en la arena!"), timeout);
        assertTrue(after(timeout, "> hud").startsWith("> hud\n[hud] ¡TIEMPO AGOTADO! | ✔ ⚔1 | 00:00 | Furacas"), timeout);
        assertTrue(timeout.contains("[Alice] Se acabó el tiempo: Furacas, El Corruptor Abisal ha desaparecido. ¡Vuelve a invocarlo!"), timeout);
        String left = after(timeout, "> entities 30");
        assertFalse(left.contains("minefield_mods_addons:furacas"), left);

        // one crate, the Archer's, of tier 2 (EUCLID)
        List<CompoundTag> crates = crates(dir);
        assertEquals(1, crates.size());
        assertEquals(2, crates.getFirst().getInt("Tier"));
        assertEquals("Awakened Archer, Cazador Celestial", crates.getFirst().getString("BossName"));
    }
}
