/*
 * Drives the ATM the way a player would, through launcher lines that place the block, give items,
 * right-click it and click screen coordinates, then checks the printed screen, widget, slot,
 * inventory and HUD lines and the bank file in the world folder. Every test shares one folder and
 * so one bank file, which is why each test uses its own player. AtmRulesTest imports the constants
 * and helpers defined here.
 */
package com.zalrabex.addons.atm;

import static com.zalrabex.addons.GameSession.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ATM jobs with the Lightman's Currency stand-in, each as a player types them; each test plays its own player. */
class AtmJobsTest {
    /**
     * Static, so every test in the class plays on the same folder and the same bank file.
     */
    @TempDir static Path dir;

    // ATMScreen (244x248) centred in the 480x270 GUI: tabs, buttons, tray slot 0 and hotbar slot 0 (18 px apart).
    static final String ATM = "setblock 1 4 0 minefield_mods_addons:atm", DEPOSIT_TAB = "click 154 66", WITHDRAW_TAB = "click 210 66",
            EXCHANGE_TAB = "click 270 66", LOG_TAB = "click 320 66", DEPOSIT_TRAY = "click 185 135", DEPOSIT_INV = "click 185 153",
            AMOUNT = "click 150 126", CONFIRM = "click 300 126", ALL_UP = "click 185 135", ALL_DOWN = "click 185 153",
            UP_COPPER = "click 315 100", DOWN_DIAMOND = "click 339 144";
    /** The bank HUD reads the balance at most once a second. */
    static final String HUD = "tick 21\nhud";

    /**
     * Right-clicks the ATM block at the same 1 4 0 where ATM places it.
     */
    static String use(String name) { return "use " + name + " 1 4 0"; }
    /**
     * The screen's corner sits at (118, 11), centred as (480 - 244) / 2 and (270 - 248) / 2; tray
     * slot i is clicked at x = 133 + 18i, so slot 2 is at 169.
     */
    static String tray(int i) { return "click " + (133 + 18 * i) + " 94"; }
    /**
     * Hotbar slot i is at x = 160 + 18i on row 230; clicking a hotbar slot and then a tray slot
     * carries that stack into the tray.
     */
    static String hotbar(int i) { return "click " + (160 + 18 * i) + " 230"; }

    /**
     * Pattern.quote makes the part a literal, and limit -1 keeps trailing empty pieces, so the
     * pieces are one more than the matches: 'a|b|' split on '|' gives three pieces, which is two
     * matches.
     */
    static int count(String text, String part) { return text.split(java.util.regex.Pattern.quote(part), -1).length - 1; }

    /**
     * Read from disk after play returns, once the session has stopped.
     */
    static String bank() throws IOException { return Files.readString(dir.resolve("world/lightmanscurrency_bank.json")); }

    @Test
    void rightClickingTheAtmOpensItsScreenAndTheBankHudShowsTheBalanceUntilWalkingAway() {
        // The teleport to x 38 puts Ana 37 blocks from the ATM at x 1, well past the distance the
        // open screen allows.
        String out = play(dir, "client Ana", "join Ana", ATM, use("Ana"), "screen", HUD, "tp Ana 38 4 0", "tick", "screen");
        assertTrue(out.contains("[screen] com.zalrabex.addons.client.screen.ATMScreen\n"), out);
        assertTrue(out.contains("[text] Cuenta principal | $0 | Cuenta VIP | 0 Vip | Depositar | Retirar | Cambiar | Historial |"), out);
        assertTrue(out.contains("[hud] 0\n"), out);
        assertTrue(out.contains("> screen\n[screen] none\n"), "more than 8 blocks away the ATM closes");
    }

    @Test
    void coinsPutInTheTrayGoIntoTheAccountAndNothingIsRefused() throws IOException {
        // 3 gold and 5 copper coins show as +$305 in the tray; the gold nugget is clicked too, but
        // it is not taken.
        String out = play(dir, "client Ben", "join Ben", ATM, "give Ben minefield_mods_addons:goldcoin 3",
                "give Ben minefield_mods_addons:coppercoin 5", "give Ben minecraft:gold_nugget 1", use("Ben"),
                hotbar(0), tray(0), hotbar(1), tray(1), hotbar(2), tray(2), "screen", DEPOSIT_TRAY, "tick", "screen",
                DEPOSIT_TRAY, DEPOSIT_INV, HUD);
        assertTrue(out.contains("| Listo para depositar: +$305 |") && out.contains("[slots] 0:minefield_mods_addons:goldcoinx3 "
                + "1:minefield_mods_addons:coppercoinx5\n"), "the nugget stays out of the tray");
        assertTrue(out.contains("| ✔ Depositado +$305 |") && out.contains("| La bandeja está vacía |"), out);
        // After the one deposit the tray is empty and the nugget is no coin, so both buttons are
        // inactive and the later clicks on them send no packet.
        assertTrue(out.contains("[widget] SpriteButton \"Depositar bandeja\" at 129,128 112x16 inactive\n"
                + "[widget] SpriteButton \"Depositar inventario\" at 129,146 112x16 inactive\n"), out);
        assertEquals(1, count(out, "[C2S Ben] minefield_mods_addons:atm_deposit"), "nothing to deposit sends nothing");
        assertTrue(out.contains("[hud] $305\n"), out);
        assertTrue(bank().contains("{\"balances\":{\"main\":305}"), bank());
    }

    @Test
    void withdrawPaysCoinsAndRefusesTooMuchNothingAndNoRoom() throws IOException {
        // 385 diamond coins deposit as $385,000; key 259 is backspace, pressed once to clear 0 and
        // six times to clear 400000 before 1234 is typed.
        String out = play(dir, "client Cleo", "join Cleo", ATM, "give Cleo minefield_mods_addons:diamondcoin 385", use("Cleo"),
                DEPOSIT_INV, WITHDRAW_TAB, AMOUNT, "type 0", "screen", "key 259", "type 400000", "screen",
                "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "type 1234", "screen", CONFIRM, "inv Cleo",
                "clear Cleo", "give Cleo minecraft:stone 2304", AMOUNT, "type 383766", "screen", CONFIRM, "screen");
        assertTrue(out.contains("[widget] EditBox \"[0]\" at 147,124 60x10\n[widget] SpriteButton \"Borrar\" at 213,120 34x16 inactive\n"
                + "[widget] SpriteButton \"Máx\" at 249,120 28x16\n[widget] SpriteButton \"Retirar\" at 280,120 68x16 inactive\n"), out);
        assertTrue(out.contains("| Indica una cantidad\n"), "0 is no amount");
        assertTrue(out.contains("| Saldo insuficiente: pides $400,000, tienes $385,000\n"), out);
        // Withdrawing $1234 pays 1 diamond, 2 gold, 3 iron and 4 copper, which puts the coin
        // values at 1000, 100, 10 and 1.
        assertTrue(out.contains("[inv Cleo] 0:minefield_mods_addons:diamondcoinx1 1:minefield_mods_addons:goldcoinx2 "
                + "2:minefield_mods_addons:ironcoinx3 3:minefield_mods_addons:coppercoinx4\n"), out);
        // 2304 stone fill 36 slots of 64, so withdrawing the rest, 385,000 - 1,234 = 383,766,
        // finds no room and the balance is left unchanged.
        assertTrue(out.contains("| ✖ Sin espacio en el inventario |"), out);
        assertTrue(bank().contains("\"main\":383766"), bank());
    }

    @Test
    void exchangeChangesCoinsUpAndDownAndTheLogListsEverything() {
        String out = play(dir, "client Dora", "join Dora", ATM, "give Dora minefield_mods_addons:coppercoin 125", use("Dora"),
                EXCHANGE_TAB, UP_COPPER, "inv Dora", ALL_UP, "inv Dora", DOWN_DIAMOND, "screen",
                DEPOSIT_TAB, DEPOSIT_INV, WITHDRAW_TAB, "type 25", "screen", CONFIRM, LOG_TAB, "screen");
        // From 125 copper, the first change upward turns 10 copper into 1 iron and leaves 115,
        // split 64 and 51; all-up then gives 1 gold, 2 iron and 5 copper, still 125.
        assertTrue(out.contains("[inv Dora] 0:minefield_mods_addons:coppercoinx64 1:minefield_mods_addons:coppercoinx51 "
                + "2:minefield_mods_addons:ironcoinx1\n"), out);
        assertTrue(out.contains("[inv Dora] 0:minefield_mods_addons:goldcoinx1 1:minefield_mods_addons:ironcoinx2 "
                + "2:minefield_mods_addons:coppercoinx5\n"), out);
        assertTrue(out.contains("| ✖ No hay monedas para cambiar |"), "no diamond to change down");
        // The log counts four records: the two changes, the $125 deposit and the $25 withdrawal.
        assertTrue(out.contains("| Movimientos | 4 reg. | [⇄CAM] | Compactar Monedas (Menor ➔ Mayor) | ")
                && out.contains("| [⇄CAM] | Cambio Superior: Moneda de Cobre | ") && out.contains("| [-RET] | Dora retiró $25 del banco | ")
                && out.contains("| [+DEP] | Dora ingresó $125 en el banco | "), out);
    }

    @Test
    void teleportCostsAndProfileRewardsUseTheSameAccount() throws IOException {
        // The config files set a one-second home warmup and a default level reward of $250 into
        // the main account for levels up to 2.
        Path config = dir.resolve("config/minefield_mods_addons");
        Files.createDirectories(config);
        Files.writeString(config.resolve("minefield_mods_addons_teleport_config.json"), "{\"homeWarmupSeconds\":1}");
        Files.writeString(config.resolve("minefield_mods_addons_profile_rewards.json"), "{\"defaultLevelReward\":{\"enabled\":true,"
                + "\"maxAutoLevel\":2,\"title\":\"Nivel %level%\",\"bankMoney\":250,\"currencyChain\":\"main\",\"items\":[]},\"levelRewards\":[],\"categoryRewards\":[]}");
        // testxp gives Eva experience, and the two clicks on the profile screen claim the level
        // reward; the 1-second warmup is 20 ticks, so the teleport home is done by tick 25.
        String out = play(dir, "client Eva", "join Eva", "op Eva 4", "/perfil testxp Eva 100", "/perfil", "tick 10",
                "click 190 65", "click 340 95", "tick 10", "give Eva minefield_mods_addons:coppercoin 2", "/sethome", "tp Eva 50 64 50",
                "/home", "tick 25", "inv Eva", ATM, "tp Eva 0 4 0", use("Eva"), LOG_TAB, "screen", "hud");
        assertTrue(out.contains("[Eva] ¡Has reclamado 1 recompensas!\n"), out);
        assertTrue(out.contains("[Eva] Teletransportado a tu hogar home. Se cobraron $5 de tu banco.\n"), out);
        assertTrue(out.contains("[inv Eva] 0:minefield_mods_addons:coppercoinx2\n"), "too few coins: the bank paid");
        // Eva holds $2 in coins, less than the $5 fee, so the fee comes from the bank, and 250 - 5
        // leaves the $245 the HUD shows.
        assertTrue(out.contains("[hud] $245\n") && out.contains("| [-RET] | Eva retiró $5 del banco | ")
                && out.contains("| [+DEP] | Eva ingresó $250 en el banco | "), out);
    }
}
