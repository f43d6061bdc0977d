/*
 * Checks that the war table shop takes one brass coin per claim and pays across two stacks: 70
 * coins buy 3 packs of 20 and then one of 10, for an extra of 70.
 */
package com.zalrabex.addons.claims;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The price: each claim costs one brass coin, taken from every stack of the inventory. */
class ChunkPriceTest {
    @TempDir static Path dir;

    @Test
    void eachClaimCostsOneBrassCoinFromAnyStack() {
        String out = GameSession.play(dir, "join Alice", "give Alice minefield_mods_addons:brasscoin 64", "give Alice minefield_mods_addons:brasscoin 6",
                "setblock 0 64 0 minefield_mods_addons:war_table", "use Alice 0 64 0", "inv Alice",
                "click 342 201", "click 342 201", "click 342 201", "inv Alice", // 3 x 20
                "click 138 201", "inv Alice", "screen"); // 10 from both stacks
        assertTrue(out.contains("[inv Alice] 0:minefield_mods_addons:brasscoinx64 1:minefield_mods_addons:brasscoinx6\n"), out);
        // The 60 coins for the three packs of 20 all come from the first stack, 64 - 60 = 4.
        assertTrue(out.contains("[inv Alice] 0:minefield_mods_addons:brasscoinx4 1:minefield_mods_addons:brasscoinx6\n"));
        assertTrue(out.contains("[Alice] ¡Compraste 10 chunks! Base: 500, extra: 70, total: 570.\n"));
        // The pack of 10 took the 4 left in slot 0 and all 6 in slot 1, leaving the inventory
        // empty.
        assertTrue(out.contains("[inv Alice] \n"));
        assertTrue(out.contains("| 0 Monedas de Latón | Usados | 0 / 570 | Base | 500 | Extra | +70 | Total | 570 |"));
    }
}
