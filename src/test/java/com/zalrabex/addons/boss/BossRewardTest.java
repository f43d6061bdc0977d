/*
 * Defeats the Awakened Archer through the boss terminal, opens the crate it leaves, then lets a
 * one-second Furacas run out of time. The printed text is cut at markers: after the last killing
 * blow for the defeat, and after the cooldown reset for the timeout. The arena level's saved
 * entities are read at the end to count the crates.
 */
package com.zalrabex.addons.boss;

import static com.zalrabex.addons.boss.Bosses.TERMINAL;
import static com.zalrabex.addons.boss.Bosses.USE;
import static com.zalrabex.addons.boss.Bosses.after;
import static com.zalrabex.addons.boss.Bosses.steps;
import static com.zalrabex.addons.boss.Bosses.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: a defeated boss leaves a crate of its class's tier that opens on the rewards; a timeout leaves none. */
class BossRewardTest {
    @TempDir static Path dir;

    @Test
    void defeatLeavesCrateTimeoutDoesNot() throws Exception {
        GameSession.play(dir);
        // One second is 20 ticks, so the hud taken 20 ticks after the summon already reads 00:00.
        Bosses.editBoss(dir, "furacas", j -> j.addProperty("timeLimitSeconds", 1));
        // Archer (row 3, EUCLID): its 40-tick entrance, four blows to 70%, refused while it shoots its Skyfall, then killed
        String hit = "attack Alice minefield_mods_addons:awakened_archer ";
        // Alice is made an operator so that /arena resetcooldown works, and her two coins pay for
        // two summons. The terminal is opened again between the crate and the reset so that it
        // shows the cooldown.
        String out = LiveGame.play(dir, steps("join Alice", "op Alice 2", "/arena", "gamemode Alice creative", TERMINAL,
                "give Alice " + Bosses.COIN + " 2", summon(3), "tick 40", hit + 1000, "tick 10", hit + 1000, "tick 10",
                hit + 1000, "tick 10", hit + 1000, "tick 10", Bosses.untilDead(hit + 100000),
                "tick 2", "entities 30", "tp Alice 0 80 4", "interact Alice minefield_mods_addons:boss_reward_crate", "tick 20", "tick 21", "screen", "close",
                USE, "screen", "close", "/arena resetcooldown", summon(6), "tick 20", "hud", "tick 61", "entities 30"));

        String defeat = after(out, "health 0.0\n");
        // The crate stands where the Archer was summoned, in the entity list printed before Alice
        // walks to it and interacts.
        assertTrue(defeat.split("> interact")[0].contains("minefield_mods_addons:boss_reward_crate Cofre de Recompensa at 0.5 80.0 6.5"), defeat);
        assertTrue(defeat.contains("[Alice actionbar] Alice está abriendo el cofre de recompensa..."), defeat);
        // it opens on its own once unlocked (40 ticks), not before
        String[] unlock = defeat.split("> tick 21\n");
        // Only tick 21 crosses the 40th tick after the interaction, so the menu must open there
        // and not during tick 20.
        assertTrue(!unlock[0].contains("opened menu") && unlock[1].startsWith("[Alice] opened menu Recompensa: Awakened Archer"), defeat);
        // The first screen after the kill is the crate; the second is the terminal reopened by
        // USE.
        String crate = defeat.split("> screen\n")[1];
        assertTrue(crate.startsWith("[screen] net.minecraft.client.gui.screens.inventory.ContainerScreen\n"
                + "[text] Recompensa: Awakened Archer, Cazador Celestial\n[slots] 0:minefield_mods_addons:diamondcoinx5 "), crate);
        // after the fight the terminal shows the cooldown, until an operator resets it
        assertTrue(defeat.split("> screen\n")[2].contains("EN ENFRIAMIENTO | Disponible en 29:"), out);
        String timeout = after(out, "> /arena resetcooldown");
        assertTrue(timeout.contains("[Alice] ¡Furacas, El Corruptor Abisal ha sido invocado en la arena!"), timeout);
        assertTrue(after(timeout, "> hud\n").startsWith("[hud] ¡TIEMPO AGOTADO! | ✔ ⚔1 | 00:00 | Furacas"), timeout);
        assertTrue(timeout.contains("[Alice] Se acabó el tiempo: Furacas, El Corruptor Abisal ha desaparecido. ¡Vuelve a invocarlo!"), timeout);
        String left = after(timeout, "> entities 30");
        // The timeout removes the boss from the arena rather than leaving it there.
        assertFalse(left.contains("minefield_mods_addons:furacas"), left);

        // one crate, the Archer's, of tier 2 (EUCLID)
        List<CompoundTag> crates = Bosses.crates(dir);
        assertEquals(1, crates.size());
        assertEquals(2, crates.getFirst().getInt("Tier"));
        assertEquals("Awakened Archer, Cazador Celestial", crates.getFirst().getString("BossName"));
    }
}
