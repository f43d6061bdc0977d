/*
 * Plays two ATM sessions on one folder using AtmJobsTest's click constants. The first deposits two
 * currencies, withdraws with a full inventory and closes the screen, and a restart then reads the
 * kept balances. The second changes coins that are split between the tray and the inventory.
 */
package com.zalrabex.addons.atm;

import static com.zalrabex.addons.GameSession.play;
import static com.zalrabex.addons.atm.AtmJobsTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the ATM jobs rest on: coin breakdown, where coins go without room, exchanges on the tray, a restart. */
class AtmRulesTest {
    @TempDir static Path dir;

    @Test
    void trayDepositsEachChainAndWithdrawalsWithoutRoomGoToTheTrayThenTheFloor() {
        String out = play(dir, "client Fay", "join Fay", ATM, "give Fay minefield_mods_addons:goldcoin 3",
                "give Fay minefield_mods_addons:emeraldcoin 5", use("Fay"), hotbar(0), tray(0), hotbar(1), tray(1), DEPOSIT_TRAY,
                "give Fay minecraft:stone 2304", WITHDRAW_TAB, AMOUNT, "type 123", "screen", CONFIRM,
                "click 297 44", AMOUNT, "type 2", "screen", CONFIRM, "screen", "close", "entities 3");
        // 3 gold and 5 emerald coins deposit in one step as $300 and 5 Vip.
        assertTrue(out.contains("| ✔ Depositado +$300 + 5 Vip |"), "one deposit per chain");
        // With 36 stacks of stone filling the inventory, the $123 (1 gold, 2 iron, 3 copper) and
        // then the 2 Vip typed after the click at 297,44 both land in the tray.
        assertTrue(out.contains("| ✔ Retirado -2 Vip |") && out.contains("[slots] 0:minefield_mods_addons:goldcoinx1 "
                + "1:minefield_mods_addons:ironcoinx2 2:minefield_mods_addons:coppercoinx3 3:minefield_mods_addons:emeraldcoinx2\n"), out);
        assertEquals(4, count(out, " minecraft:item "), "closing with a full inventory drops the tray's 4 stacks");
        String again = play(dir, "client Fay", "join Fay", HUD);
        // The restart reads $300 - $123 = $177 and 5 - 2 = 3 Vip.
        assertTrue(again.contains("[hud] $177, 3 Vip\n"), again);
    }

    @Test
    void exchangesWorkOnTheTrayFirstAndStopWhereRoomEnds() {
        // 9 copper go into tray slot 0; the 5 copper then fill the emptied hotbar slot 0, so
        // hotbar slot 1 carries the diamond into tray slot 1.
        String out = play(dir, "client Gus", "join Gus", ATM, "give Gus minefield_mods_addons:coppercoin 9", use("Gus"), hotbar(0), tray(0),
                "give Gus minefield_mods_addons:coppercoin 5", "give Gus minefield_mods_addons:diamondcoin 1", hotbar(1), tray(1),
                EXCHANGE_TAB, UP_COPPER, "screen", ALL_DOWN, "screen", "inv Gus", ALL_UP, "screen");
        assertTrue(out.contains("| ✖ No hay monedas para cambiar | Origen: bandeja |"), "9 copper in the tray are too few; the inventory's 5 wait");
        // All-down turns the tray's 1000 + 9 into 76 iron (760) and 249 copper, since 760 + 249 =
        // 1009.
        assertTrue(out.contains("[slots] 0:minefield_mods_addons:ironcoinx64 1:minefield_mods_addons:ironcoinx12 "
                + "2:minefield_mods_addons:coppercoinx64 3:minefield_mods_addons:coppercoinx64 4:minefield_mods_addons:coppercoinx64 "
                + "5:minefield_mods_addons:coppercoinx57\n"), "1009 in six slots, broken down as far as they hold");
        assertTrue(out.contains("[inv Gus] 0:minefield_mods_addons:coppercoinx5\n"), out);
        // All-up rebuilds 1 diamond and 9 copper from the tray alone, while the inventory's 5
        // copper stay where they are.
        assertTrue(out.contains("[slots] 0:minefield_mods_addons:diamondcoinx1 2:minefield_mods_addons:coppercoinx9\n"), out);
    }
}
