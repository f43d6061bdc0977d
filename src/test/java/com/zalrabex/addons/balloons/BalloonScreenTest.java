/*
 * Exercises the balloon terminal screen by clicking fixed screen coordinates and typing into its
 * boxes. It checks the transcript and the world's saved balloon data. Each test gives a fresh
 * player coins, places the terminal at 0 64 0 and opens it with use(p). Every purchase, equip or
 * customisation is a click on a card or option followed by ACTION. The tests cover the catalogue
 * and balance display, buying and the three-balloon cap, persistence across rejoin, customisation
 * options and their prices, and refusals for missing funds, change space or permission.
 */
package com.zalrabex.addons.balloons;

import static com.zalrabex.addons.balloons.BalloonLines.ID;
import static com.zalrabex.addons.balloons.BalloonLines.balloonCounts;
import static com.zalrabex.addons.balloons.BalloonLines.t;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The balloon terminal and its screen (480x270, so the 368x240 panel starts at 56,15). */
class BalloonScreenTest {
    @TempDir static Path dir;

    /**
     * Every test places the terminal at this position, and use(p) right-clicks that same block to
     * open the screen.
     */
    static final String TERMINAL = "setblock 0 64 0 minefield_mods_addons:balloon_terminal";
    static final String CLASSIC = "click 90 100", DYEABLE = "click 150 100", EMERALD = "click 210 100", ZOMBIE = "click 150 150";
    static final String ACTION = "click 360 235", HEX = "click 360 215", CUSTOMIZE = "click 380 60", ROPE = "click 250 90";
    static final String ANIMS = "click 100 110", PARTICLES = "click 177 110", SOUNDS = "click 254 110";
    static final String OPT0 = "click 120 130", OPT1 = "click 240 130", OPT2 = "click 120 155", OPT3 = "click 240 155";

    /**
     * Variant swatches sit 18 pixels apart from x 333 on row 199, so variant(2) clicks 369 199.
     */
    static String variant(int i) { return "click " + (333 + 18 * i) + " 199"; }

    static String use(String p) { return "use " + p + " 0 64 0"; }

    static String purchased(String name, int cost, String coins) { return t("chat.minefield.balloons.purchased", name, cost, coins); }

    /**
     * The quoted pattern matches the text literally, and the limit -1 keeps trailing empty pieces
     * so a match at the very end still counts. For example, "x|y|" split on "|" gives 3 pieces, so
     * 2 matches.
     */
    static int count(String out, String text) { return out.split(java.util.regex.Pattern.quote(text), -1).length - 1; }

    /** The player's entry in the world's balloon data. */
    static CompoundTag stored(String p) throws IOException {
        // The saved data sits under a top-level data compound. Players are keyed by the
        // offline-mode UUID that BalloonLines.uuid derives from the name.
        CompoundTag root = NbtIo.readCompressed(dir.resolve("world/data/minefield_mods_addons_balloons.dat"), NbtAccounter.unlimitedHeap());
        return root.getCompound("data").getCompound("Players").getCompound(BalloonLines.uuid(p).toString());
    }

    @Test
    void terminalOpensTheCatalogueWithPricesAndBalance() {
        String p = "Cat" + ID;
        // Two gold coins at 100 each (one gold coin pays the 100 for Globo Teñible in the next
        // test) plus three iron coins make the $230 balance shown.
        String out = GameSession.play(dir, "client " + p, "join " + p, "give " + p + " minefield_mods_addons:goldcoin 2",
                "give " + p + " minefield_mods_addons:ironcoin 3", TERMINAL, use(p), "screen");
        assertTrue(out.contains("[S2C " + p + "] minefield_mods_addons:open_balloons_gui\n"));
        assertTrue(out.contains("[screen] com.zalrabex.addons.client.gui.BalloonSelectionScreen\n"));
        assertTrue(out.contains(t("gui.minefield.balloons.balance_label") + " | $230 | "));
        assertTrue(out.contains("Clásicos | Mobs | Especiales | VIP | Personalizar | Globo Clásico | "));
        assertTrue(out.contains("Globo Teñible | $100 | Esfera Orbital | $175 | Globo Real Dorado | $220"));
        assertTrue(out.contains("Globo Zombie | " + t("gui.minefield.balloons.card.no_perm")));
    }

    @Test
    void buyEquipUnequipUpToTheCapFollowingThePlayerAndBackAfterRejoin() {
        String p = "Buy" + ID;
        // One gold coin buys dyeable, leaving nothing for Esfera Orbital at 175. The classic
        // variants 0 and 1 bring three balloons, and variant 2 replaces the oldest at the cap. The
        // player then moves 40 blocks, leaves and rejoins. The final click on the screen takes one
        // balloon off.
        String out = GameSession.play(dir, "client " + p, "join " + p, "give " + p + " minefield_mods_addons:goldcoin 1", TERMINAL,
                use(p), DYEABLE, ACTION, "inv " + p,
                use(p), EMERALD, ACTION, "screen",
                use(p), CLASSIC, variant(0), ACTION, use(p), CLASSIC, variant(1), ACTION, "tick", "entities",
                use(p), CLASSIC, variant(2), ACTION, "tick", "entities",
                "tp " + p + " 40 4 40", "tick 20", "entities", "leave " + p, "entities", "join " + p, "entities",
                use(p), "screen", "click 236 37", "tick", "entities");
        assertEquals(1, count(out, "[" + p + "] " + purchased("Globo Teñible", 100, "1x Oro") + "\n"));
        assertTrue(out.contains("[inv " + p + "] \n"), "the gold coin paid");
        assertTrue(out.contains(t("gui.minefield.balloons.err.insufficient_funds", 175, 0)));
        for (String name : List.of("Globo Teñible", "Globo Azul", "Globo Verde", "Globo Rosa")) {
            assertTrue(out.contains("[" + p + "] " + t("chat.minefield.balloons.equipped", name) + "\n"), name);
        }
        assertFalse(out.contains("Esfera Orbital."), "not bought");
        // Counts in order: two, then three at the cap, three after the move, none while logged
        // out, three after rejoining, and two after the last click.
        assertEquals(List.of(3, 3, 3, 0, 3, 2), balloonCounts(out), "the fourth drops the oldest; they follow and come back");
        assertTrue(out.contains(t("gui.minefield.balloons.equipped_count", 3, 3)));
        assertTrue(out.contains("[" + p + "] " + t("chat.minefield.balloons.unequipped") + "\n"));
    }

    @Test
    void customiseColourAnimationParticlesSoundAndRope() throws IOException {
        String p = "Cus" + ID;
        String clear = String.join("\n", java.util.Collections.nCopies(7, "key 259")); // backspace over "#RRGGBB"
        // A diamond coin funds the session. The first hex is typed without "#" and the second with
        // it. On the customise page, OPT1 on each tab buys one option, ROPE toggles the rope, and
        // switching the animation away and back does not charge again.
        String out = GameSession.play(dir, "client " + p, "join " + p, "give " + p + " minefield_mods_addons:diamondcoin 1", TERMINAL,
                use(p), DYEABLE, HEX, clear, "type 00FF00", ACTION, use(p), DYEABLE, "screen",
                HEX, clear, "type #FF4D6D", ACTION,
                use(p), CUSTOMIZE, OPT1, ACTION, PARTICLES, OPT1, ACTION, SOUNDS, OPT1, ACTION, ROPE,
                ANIMS, OPT0, ACTION, OPT1, ACTION, "screen");
        assertTrue(out.contains("[widget] EditBox \"[#00FF00]\""), "bought in the colour typed");
        assertEquals(1, count(out, purchased("Globo Teñible", 100, "1x Oro")), "recolouring is not a purchase");
        // Starting at the last "[text] " dump limits the checks to the screen as it was finally
        // drawn.
        String last = out.substring(out.lastIndexOf("[text] "));
        // The diamond coin is worth 1000: 1000 minus 325 spent leaves 675.
        assertTrue(last.contains(t("gui.minefield.balloons.balance_label") + " | $675 | "), "100 + 75 + 50 + 100, bouncy paid once");
        assertTrue(last.contains("Cuerda: Oculta") && last.contains("Rebote Alegre | ACTIVO") && last.contains("Aplicado: Rebote Alegre"));
        // 10 is the NBT type id for compound tags. The first Equipped entry is the dyeable
        // balloon.
        CompoundTag entry = stored(p).getList("Equipped", 10).getCompound(0);
        assertEquals(0xFF4D6D, entry.getInt("Rgb"));
        assertEquals(List.of("bouncy", "smoke", "amethyst_chime"),
                List.of(entry.getString("AnimId"), entry.getString("ParticleId"), entry.getString("SoundId")));
        assertFalse(entry.getBoolean("ShowRope"));
        // Unlocked options are stored with a kind prefix (anim:, particle:, sound:), in the order
        // they were bought.
        assertEquals("[\"anim:bouncy\",\"particle:smoke\",\"sound:amethyst_chime\"]", stored(p).get("UnlockedCustom").toString());
    }

    @Test
    void purchaseRules() throws IOException {
        String p = "Pay" + ID;
        // Stone 2240 is 35 stacks of 64, which with the diamond fills all 36 main inventory slots.
        // After the clear, the zombie card is refused for permission, and dyeable is clicked three
        // times: buy and equip, unequip, equip again.
        String out = GameSession.play(dir, "client " + p, "join " + p, TERMINAL,
                "give " + p + " minefield_mods_addons:diamondcoin 1", "give " + p + " minecraft:stone 2240",
                use(p), EMERALD, ACTION, "screen", "inv " + p,
                "clear " + p, "give " + p + " minefield_mods_addons:goldcoin 1", use(p), ZOMBIE, ACTION, "screen",
                DYEABLE, ACTION, use(p), DYEABLE, ACTION, DYEABLE, ACTION, "inv " + p);
        // 1000 paid for 175 leaves 825 of change in three kinds of coin: only the diamond's slot is free.
        assertTrue(out.contains(t("gui.minefield.balloons.err.no_change_space")));
        assertTrue(out.contains("[inv " + p + "] 0:minefield_mods_addons:diamondcoinx1 1:minecraft:stonex64 "), "nothing taken");
        assertTrue(out.contains(t("gui.minefield.balloons.err.no_permission", "minefieldmods.balloons.destacado")));
        assertEquals(1, count(out, purchased("Globo Teñible", 100, "1x Oro")), "bought once, then unlocked");
        assertEquals(1, count(out, "[" + p + "] " + t("chat.minefield.balloons.unequipped")), "the same balloon again takes it off");
        assertEquals(2, count(out, "[" + p + "] " + t("chat.minefield.balloons.equipped", "Globo Teñible")));
        // Five actions are clicked in this session and four of them reach the server as packets.
        assertEquals(4, count(out, "[C2S " + p + "] minefield_mods_addons:balloon_action"), "the screen refuses the rest itself");
        assertTrue(out.contains("[inv " + p + "] \n"), "the gold coin paid once");
        // Only the bought balloon is recorded as unlocked; the refused ones add nothing.
        assertEquals("[\"dyeable\"]", stored(p).get("Unlocked").toString());
    }

    @Test
    void customisationRules() throws IOException {
        String p = "Opt" + ID;
        // One gold coin gives 100. Two free classic variants are equipped and bouncy (OPT1) is
        // bought for the first at 75. OPT3 needs a permission. After selecting the second balloon
        // at 130 90, bouncy is applied for free. Particle OPT2 costs 75 against the 25 left and is
        // refused.
        String out = GameSession.play(dir, "client " + p, "join " + p, TERMINAL, "give " + p + " minefield_mods_addons:goldcoin 1",
                use(p), CLASSIC, variant(0), ACTION, use(p), CLASSIC, variant(1), ACTION,
                use(p), CUSTOMIZE, OPT1, ACTION, OPT3, ACTION, "screen",
                "click 130 90", OPT1, ACTION, ACTION, PARTICLES, OPT2, ACTION, "screen");
        assertTrue(out.contains(t("gui.minefield.balloons.err.no_permission", "minefieldmods.balloons.destacado")), "Pulso Rítmico");
        assertTrue(out.contains(t("gui.minefield.balloons.err.insufficient_funds", 75, 25)), "Burbujas after bouncy took 75");
        assertEquals(4, count(out, "[C2S " + p + "] minefield_mods_addons:balloon_action"), "two equips and bouncy on each");
        List<String> anims = List.of(stored(p).getList("Equipped", 10).getCompound(0).getString("AnimId"),
                stored(p).getList("Equipped", 10).getCompound(1).getString("AnimId"));
        assertEquals(List.of("bouncy", "bouncy"), anims, "bought for one balloon, free for the other");
        assertTrue(out.contains(t("gui.minefield.balloons.balance_label") + " | $25 | "));
    }
}
