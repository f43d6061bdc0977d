/*
 * Plays scripted game sessions to check TPA, homes, /back, spawn, config reload, LuckPerms nodes,
 * coin payment and warmup cancelling with file storage. All sessions share one temporary game
 * directory whose teleport config sets every warmup to one second and refuses TPA across
 * dimensions. Each test therefore uses its own player names to keep homes and cooldowns apart.
 * Expected lines are built by the helpers below from the same translation keys and coin formatting
 * the mod uses, and the MySQL test reuses the config writer and these helpers.
 */
package com.zalrabex.addons.teleport;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;
import com.zalrabex.addons.menu.ATMMenu;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.Node;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The teleport jobs with file storage; each test plays its own players, warmups are 1 s and TPA stays in one dimension. */
class TeleportTest {
    @TempDir static Path dir;
    /**
     * 25 ticks is a little over the one-second warmup at 20 ticks per second, so the teleport has
     * finished before the next step runs.
     */
    static final String WARMUP = "tick 25";

    @BeforeAll
    static void setUp() throws Exception {
        shortWarmups(dir);
    }

    /**
     * Writes the config before any session starts; the directory may not exist yet, hence
     * createDirectories.
     */
    static void shortWarmups(Path gameDir) throws Exception {
        Path file = configDir(gameDir).resolve("minefield_mods_addons_teleport_config.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"tpaWarmupSeconds\":1,\"backWarmupSeconds\":1,\"spawnWarmupSeconds\":1,"
                + "\"homeWarmupSeconds\":1,\"allowCrossDimensionTpa\":false}");
    }

    static Path configDir(Path gameDir) { return gameDir.resolve("config/minefield_mods_addons"); }

    /** A line NAME got, in the words of the lang file. */
    static String said(String name, String key, Object... args) {
        // Resolves the key with the test's own lang data, so arguments must match the mod's
        // exactly, including whether a number is passed as an int or as text.
        return "[" + name + "] " + Component.translatable(key, args).getString() + "\n";
    }

    /**
     * Coin amounts are formatted as the ATM shows them for the main chain.
     */
    static String money(long value) { return ATMMenu.formatChainValue("main", value); }

    /**
     * The trailing space stops 30.0 from matching the start of a longer number such as 30.05.
     */
    static String at(String name, String xyz) { return "minecraft:player " + name + " at " + xyz + " "; }

    @Test
    void tpaOpensTheSelectorAndAClickSendsTheRequest() {
        // Ann pays with one iron coin. Ben must be online to appear in the selector, and the click
        // lands on his entry.
        String out = GameSession.play(dir, "client Ann", "join Ann", "join Ben", "give Ann minefield_mods_addons:ironcoin 1",
                "/tpa", "screen", "click 150 125", "tick 5", "screen");
        assertTrue(out.contains("[S2C Ann] minefield_mods_addons:open_tpa_gui\n"));
        assertTrue(out.contains("[screen] com.zalrabex.addons.client.gui.TpaSelectorScreen\n"));
        assertTrue(out.contains(" | Ben | "), "the online player is listed");
        assertTrue(out.contains("[C2S Ann] minefield_mods_addons:send_tpa_request\n"));
        assertTrue(out.contains(said("Ann", "chat.minefield.tpa.request_sent", "Ben", 60, money(10))));
        assertTrue(out.contains("> screen\n[screen] none"), "the selector closes after sending");
    }

    @Test
    void tpaRequestIsAcceptedOrDeniedAndItsErrors() {
        // Cat holds a gold coin so that change can be given, and Dan stands at 100 64 100 so that
        // a finished teleport is visible. Later steps hit, in order, the cooldown, the other
        // dimension, a denied request, a deny with nothing pending and an accept without an id.
        String out = GameSession.play(dir, "client Cat", "join Cat", "join Dan", "join Eli", "tp Dan 100 64 100",
                "give Cat minefield_mods_addons:goldcoin 1", "give Eli minefield_mods_addons:ironcoin 1",
                "/tpa Cat", "/tpa Dan", "/tpa Dan", "chatclick Dan", WARMUP, "inv Cat", "entities 1",
                "/tpa Dan", "tp Dan 0 64 0 minecraft:the_nether", "/tpa Dan",
                "as Eli /tpa Cat", "/tpano", "/tpdeny", "as Eli /tpa Cat", "/tpayes", WARMUP);
        assertTrue(out.contains(said("Cat", "chat.minefield.tpa.error_self")));
        // The received line carries more after the message, so its newline is swapped for a space.
        assertTrue(out.contains(said("Dan", "chat.minefield.tpa.request_received", "Cat", 60).replace("\n", " ")));
        // The remaining seconds may already have ticked from 60 to 59 by the second request.
        assertTrue(out.contains(said("Cat", "chat.minefield.tpa.error_already_pending", "Dan", 60))
                || out.contains(said("Cat", "chat.minefield.tpa.error_already_pending", "Dan", 59)));
        assertTrue(out.contains("[host] click RUN_COMMAND /tpaccept "), "the accept button runs /tpaccept with the request id");
        assertTrue(out.contains(said("Dan", "chat.minefield.tpa.accepted_target_warmup", "Cat", 1)));
        // The gold coin pays 10 and returns 90, which arrives as nine iron coins.
        assertTrue(out.contains(said("Cat", "chat.minefield.tpa.teleported_paid_inv_change", "Dan", money(10), money(90))));
        assertTrue(out.contains("[inv Cat] 0:minefield_mods_addons:ironcoinx9\n"));
        assertTrue(out.contains(at("Cat", "100.0 64.0 100.0")));
        // Cat teleported moments earlier, so the next request hits the 60-second cooldown.
        assertTrue(out.contains(said("Cat", "chat.minefield.tpa.error_cooldown", 60)));
        // Dan is now in the nether, and the config turns cross-dimension TPA off.
        assertTrue(out.contains(said("Cat", "chat.minefield.tpa.error_dimension")));
        // A denial tells both sides, with the sender's line right after the target's.
        assertTrue(out.contains(said("Cat", "chat.minefield.tpa.denied_target", "Eli") + said("Eli", "chat.minefield.tpa.denied_sender", "Cat")));
        assertTrue(out.contains("> /tpdeny\n" + said("Cat", "chat.minefield.tpa.error_no_request")));
        assertTrue(out.contains(said("Eli", "chat.minefield.tpa.teleported_paid_inv", "Cat", money(10))), "/tpayes without an id");
    }

    @Test
    void homesAreSetUsedListedDeletedLimitedAndKeptAcrossARestart() throws Exception {
        // Eve's first session covers an empty list, /home with no homes, a default home, a second
        // home refused by the limit of 1, an invalid name and tab completion. She then walks away,
        // and /home brings her back for 5 copper.
        String out = GameSession.play(dir, "client Eve", "join Eve", "/homes", "/home", "/sethome", "/sethome base",
                "/sethome bad.name", "suggest /home h", "tp Eve 40 64 40", "give Eve minefield_mods_addons:coppercoin 5",
                "/home", WARMUP, "entities 1", "inv Eve");
        assertTrue(out.contains(said("Eve", "chat.minefield.home.list_empty", "1")));
        assertTrue(out.contains(said("Eve", "chat.minefield.home.error_no_homes")));
        assertTrue(out.contains(said("Eve", "chat.minefield.home.sethome_success", "home", 1, "1")));
        assertTrue(out.contains(said("Eve", "chat.minefield.home.error_limit_reached", 1, "1")));
        assertTrue(out.contains(said("Eve", "chat.minefield.home.error_invalid_name")));
        assertTrue(out.contains("[suggest] home\n"));
        assertTrue(out.contains(said("Eve", "chat.minefield.home.teleported_paid_inv", "home", money(5))));
        // The home was set at the spawn point, 0.5 4.0 0.5.
        assertTrue(out.contains(at("Eve", "0.5 4.0 0.5")));
        assertTrue(out.contains("[inv Eve] \n"));
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Eve".getBytes(StandardCharsets.UTF_8)).toString();
        // Homes are saved as JSON keyed by the offline UUID, and the unnamed home is stored as
        // home.
        assertTrue(Files.readString(configDir(dir).resolve("minefield_mods_addons_homes.json")).contains("\"" + uuid + "\":{\"home\":"));

        // The restart reads the homes back. Op level 4 lifts the limit, shown as ∞, and deleting
        // the same home twice reports it missing the second time.
        out = GameSession.play(dir, "client Eve", "join Eve", "/homes", "op Eve 4", "/sethome base", "/delhome home",
                "/delhome home", "/homes");
        assertTrue(out.contains(said("Eve", "chat.minefield.home.list_header", 1, "1", "home")), "kept across the restart");
        assertTrue(out.contains(said("Eve", "chat.minefield.home.sethome_success", "base", 2, "∞")), "no limit at op 4");
        assertTrue(out.contains(said("Eve", "chat.minefield.home.delhome_success", "home")));
        assertTrue(out.contains(said("Eve", "chat.minefield.home.error_not_found", "home")));
        assertTrue(out.contains(said("Eve", "chat.minefield.home.list_header", 1, "∞", "base")));
    }

    @Test
    void backReturnsToTheDeathSpotThenToTheSpotBeforeTheLastTeleport() {
        // Fay has no saved location at first; dying at 30 64 30 saves one, and three iron coins
        // pay 25 with 5 returned. The next /back hits the 120-second cooldown. After op level 2 it
        // goes through, paid with the 5 copper of change plus two new iron coins.
        String out = GameSession.play(dir, "client Fay", "join Fay", "/back", "tp Fay 30 64 30", "hurt Fay 1000",
                "give Fay minefield_mods_addons:ironcoin 3", "/back", WARMUP, "entities 1", "/back",
                "op Fay 2", "give Fay minefield_mods_addons:ironcoin 2", "/back", WARMUP, "entities 1", "inv Fay");
        assertTrue(out.contains(said("Fay", "chat.minefield.back.error_no_location")));
        assertTrue(out.contains(said("Fay", "chat.minefield.back.death_saved")));
        assertTrue(out.contains(said("Fay", "chat.minefield.back.teleported_paid_inv_change", money(25), money(5))));
        assertTrue(out.contains(at("Fay", "30.0 64.0 30.0")));
        assertTrue(out.contains(said("Fay", "chat.minefield.back.error_cooldown", 120)));
        assertTrue(out.contains(said("Fay", "chat.minefield.back.teleported_paid_inv", money(25))), "5 copper and 2 iron pay 25 exactly");
        assertTrue(out.contains(at("Fay", "0.5 4.0 0.5")), "back where the last teleport started (the respawn point)");
        assertTrue(out.contains("[inv Fay] \n"));
    }

    @Test
    void setspawnIsForOpsAndSpawnGoesThere() throws Exception {
        // Before op the command is hidden, so it reads as unknown. At op level 2, spawn is set at
        // 7 70 7, and /spawn from far away costs nothing.
        String out = GameSession.play(dir, "client Gus", "join Gus", "/setspawn", "op Gus 2", "tp Gus 7 70 7", "/setspawn",
                "tp Gus 100 64 -100", "/spawn", WARMUP, "entities 1");
        assertTrue(out.contains("> /setspawn\n[Gus] Unknown or incomplete command"));
        assertTrue(out.contains(said("Gus", "chat.minefield.spawn.set_success", "7.0", "70.0", "7.0", "minecraft:overworld")));
        assertTrue(out.contains(said("Gus", "chat.minefield.spawn.teleported_free")));
        assertTrue(out.contains(at("Gus", "7.0 70.0 7.0")));
        // Whitespace is stripped so that the check does not depend on how the JSON is indented.
        assertTrue(Files.readString(configDir(dir).resolve("minefield_mods_addons_teleport_config.json"))
                .replaceAll("\\s", "").contains("\"spawnLocation\":{\"dimension\":\"minecraft:overworld\",\"x\":7.0,\"y\":70.0,\"z\":7.0"));
    }

    @Test
    void tpaconfigreloadIsForOps() {
        // Without op level 2 the command is unknown; with it, the reload is confirmed.
        String out = GameSession.play(dir, "client Hal", "join Hal", "/tpaconfigreload", "op Hal 2", "/tpaconfigreload");
        assertTrue(out.contains("> /tpaconfigreload\n[Hal] Unknown or incomplete command"));
        assertTrue(out.contains(said("Hal", "command.minefield_mods_addons.tpa_config_reloaded")));
    }

    @Test
    void aLuckPermsNodeSetToFalseRefusesTheCommandAndUnsetNodesKeepTheDefaults() {
        // Nodes are added through the LuckPerms API before the session joins the players, keyed by
        // their offline UUIDs.
        var users = LuckPermsProvider.get().getUserManager();
        UUID ivy = UUID.nameUUIDFromBytes("OfflinePlayer:Ivy".getBytes(StandardCharsets.UTF_8));
        // Explicit false nodes for spawn, home, sethome and delhome. The check below expects
        // /homes to be refused as well.
        for (String node : new String[] {"spawn", "home", "sethome", "delhome"}) {
            users.getUser(ivy).data().add(Node.builder("minefield.command." + node).value(false).build());
        }
        // Jon's node raises his home limit to 3, while his other nodes stay unset.
        users.getUser(UUID.nameUUIDFromBytes("OfflinePlayer:Jon".getBytes(StandardCharsets.UTF_8)))
                .data().add(Node.builder("minefield.home.max.3").build());
        String out = GameSession.play(dir, "client Ivy", "join Ivy", "join Jon", "/spawn", "/sethome", "/home", "/homes",
                "/delhome home", "as Jon /sethome", "as Jon /sethome two", "as Jon /spawn");
        String refused = said("Ivy", "chat.minefield.teleport.no_permission");
        assertTrue(out.contains("> /spawn\n" + refused + "> /sethome\n" + refused + "> /home\n" + refused
                + "> /homes\n" + refused + "> /delhome home\n" + refused));
        assertTrue(out.contains(said("Jon", "chat.minefield.home.sethome_success", "two", 2, "3")), "limit from the node");
        // Jon has no spawn node, so the default lets /spawn start its warmup.
        assertTrue(out.contains(said("Jon", "chat.minefield.teleport.warmup_started", 1)));
    }

    @Test
    void paymentTakesExactCoinsAndRefusesWithoutFundsOrRoomForChange() {
        // Nine copper fall one short of the 10 fee, and one more pays it exactly. Then 2240 stone
        // is 35 full stacks, which with the gold in slot 0 fills all 36 main slots, so the 90
        // change has nowhere to go. Op level 2 comes before the last request; in the /back test,
        // the same op level lets a request through the cooldown.
        String out = GameSession.play(dir, "client Kim", "join Kim", "join Leo",
                "give Kim minefield_mods_addons:coppercoin 9", "/tpa Leo",
                "give Kim minefield_mods_addons:coppercoin 1", "/tpa Leo", "as Leo /tpaccept", WARMUP, "inv Kim",
                "give Kim minefield_mods_addons:goldcoin 2", "give Kim minecraft:stone 2240", "op Kim 2", "/tpa Leo", "inv Kim");
        assertTrue(out.contains(said("Kim", "chat.minefield.teleport.error_insufficient_funds", money(10))));
        assertTrue(out.contains(said("Kim", "chat.minefield.tpa.teleported_paid_inv", "Leo", money(10))));
        assertTrue(out.contains("[inv Kim] \n"), "ten copper paid exactly");
        // The request is refused before anything is taken, and the message names the change due
        // and the fee.
        assertTrue(out.contains(said("Kim", "chat.minefield.teleport.error_no_change_space", money(90), money(10))));
        assertTrue(out.contains("[inv Kim] 0:minefield_mods_addons:goldcoinx2 1:minecraft:stonex64"), "nothing taken");
    }

    @Test
    void movingOrTakingDamageDuringTheWarmupCancelsIt() {
        // Max moving to 5 4 5 cancels the first warmup, and one point of damage cancels the
        // second. Ned is then moved to 50 4 50, so any teleport that went through would put Max
        // there.
        String out = GameSession.play(dir, "client Max", "join Max", "join Ned", "give Max minefield_mods_addons:ironcoin 1",
                "/tpa Ned", "as Ned /tpaccept", "tp Max 5 4 5", "tick 2",
                "/tpa Ned", "as Ned /tpaccept", "hurt Max 1", "tick 2", "tp Ned 50 4 50", WARMUP, "inv Max", "entities 1");
        assertTrue(out.contains(said("Max", "chat.minefield.teleport.warmup_cancelled_move")));
        assertTrue(out.contains(said("Max", "chat.minefield.teleport.warmup_cancelled_damage")));
        assertFalse(out.contains(said("Max", "chat.minefield.tpa.teleported_paid_inv", "Ned", money(10))));
        assertTrue(out.contains("[inv Max] 0:minefield_mods_addons:ironcoinx1\n"), "nothing charged");
        assertTrue(out.contains(at("Max", "5.0 4.0 5.0")));
    }
}
