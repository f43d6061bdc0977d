/*
 * Plays the profile features end to end against a scripted server with file storage: each test
 * types commands and GUI clicks as players would, then searches the printed transcript for chat
 * lines, packets and screen dumps. Screen dumps are split on the [screen] marker so each can be
 * checked alone. All tests share one temporary server directory, so data and config files carry
 * over between them, and the helpers edit the rewards config or inject an edit mid-session through
 * a hand-fed console stream.
 */
package com.zalrabex.addons.profile;

import static com.zalrabex.addons.GameSession.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The profile jobs with the default file storage, each as a player types them. */
class ProfileJobsTest {
    /**
     * Static, so every test in the class uses the same world and config files.
     */
    @TempDir
    static Path dir;

    // ProfileScreen (356x236) centred in the 480x270 GUI: its tabs, buttons and first reward card.
    static final String LEVELS_TAB = "click 190 65", TEAM_TAB = "click 360 65", OVERVIEW_TAB = "click 110 65",
            REFRESH = "click 395 35", CLAIM_ALL = "click 340 95", LEVELS_FILTER = "click 300 133",
            FIRST_CARD = "click 200 170", SECOND_CARD = "click 340 170";

    @Test
    void profileShowsStatsDiscordRewardsAndOthersReadOnly() {
        // The rabbit is summoned and hit and a block is broken so that the kill, damage and mined
        // counters each move.
        String out = play(dir, "client Alice", "join Alice", "join Bob", "op Alice 2", "console /perfil testxp Alice 300", "console /perfil testxp Bob 300",
                "summon minefield_mods_addons:illusionist_rabbit 0 4 0", "attack Alice minefield_mods_addons:illusionist_rabbit 300", "break Alice 0 3 0", "/profile", "tick 10", "screen", LEVELS_TAB, "screen",
                "as Bob /perfil Alice", "/perfil Bob", "tick 10", "screen");
        // Index 0 is everything before the first dump, so the dumps start at 1.
        String[] screens = out.split("\\[screen] ");
        assertTrue(screens[1].contains("Alice | Nv.3 · Hierro  •  @Alice") && screens[1].contains("Tiempo jugado | 0m")
                && screens[1].contains("Registrado el ")
                && screens[1].contains("Criaturas eliminadas | 1 |") && screens[1].contains("Daño infligido | 20.0 ♥ | Bloques minados | 1 |") && screens[1].contains("Sin equipo FTB"), screens[1]);
        // 45 of 220 is 20.45%, shown as 20%.
        assertTrue(screens[2].contains("Nivel 3 · Hierro  (#1) | 45 / 220 XP (20%)") && screens[2].contains("Reclamar todas (3)")
                && screens[2].contains("Categoría · Nv. 1 | Reclamar") && screens[2].contains("Categoría · Nv. 10 | Nv.10"), screens[2]);
        // Bob's /perfil Alice needs op, so no open packet reaches him.
        assertFalse(out.contains("[S2C Bob] minefield_mods_addons:open_profile_gui"), "Bob is no operator");
        // Alice viewing Bob gets a read-only view: unlocked rewards are listed but none can be
        // claimed.
        assertTrue(screens[3].contains("Bob [Vista]") && screens[3].contains("Categoría · Nv. 1 | Desbloqueado")
                && screens[3].contains("Nada pendiente") && !screens[3].contains("Reclamar"), screens[3]);
    }

    @Test
    void claimsOneCategoryOneLevelThenAllGivingEachOnce() throws IOException {
        // 3720 XP puts Carol at level 10.
        play(dir, "client Carol", "join Carol", "op Carol 4", "/perfil testxp Carol 3720");
        // Adds a level-3 reward with a gold coin and a bonusclaims command, to show the command
        // runs only once.
        editConfig(cfg -> cfg.getAsJsonArray("levelRewards").add(JsonParser.parseString(
                "{level:3,title:'Nivel 3 especial',xpLevels:2,items:[{item:'minefield_mods_addons:goldcoin',count:1}],"
                        + "commands:['/bonusclaims add %player% 3']}")));
        String out;
        // The finally block edits the config again even when the session fails, since the file is
        // shared with later tests.
        try {
            // One card is claimed on the first filter, one on the levels filter, then claim-all
            // takes the remaining 9; the second claim-all finds nothing.
            out = play(dir, "client Carol", "join Carol", "/perfil", "tick 10", LEVELS_TAB, FIRST_CARD, "tick 10",
                    LEVELS_FILTER, FIRST_CARD, "tick 10", CLAIM_ALL, "tick 10", "screen", CLAIM_ALL, "tick 10",
                    OVERVIEW_TAB, "screen", "inv Carol", "leave Carol", "join Carol", "tick 10");
        } finally {
            editConfig(cfg -> cfg.getAsJsonArray("levelRewards").remove(0));
        }
        assertTrue(out.contains("[Carol] ¡Has reclamado la recompensa Rango Hierro!"), out);
        assertTrue(out.contains("[Carol] ¡Has reclamado la recompensa Nivel 2!"), out);
        assertTrue(out.contains("[Carol] ¡Has reclamado 9 recompensas!"), out);
        // Three packets for three clicks; the second claim-all sends none.
        assertEquals(3, count(out, "[C2S Carol] minefield_mods_addons:claim_level_reward"), "a claimed card offers nothing");
        assertEquals(1, count(out, "[Carol] Has recibido 3 chunks extra"), "the config's command runs once");
        assertTrue(out.contains("Nada pendiente") && out.contains("0/505 chunks") && out.contains("♥ 20/20  •  XP 42"), out);
        assertTrue(out.contains("[inv Carol] 0:minefield_mods_addons:ironcoinx34 1:minefield_mods_addons:goldcoinx7 "
                + "2:minefield_mods_addons:coppercoinx40"), out);
        // Only the text after the last join is checked: nothing is pending once all are claimed.
        assertFalse(out.substring(out.lastIndexOf("> join Carol")).contains("recompensas pendientes"), out);
        JsonObject claims = JsonParser.parseString(Files.readString(dir.resolve("local/minefield_mods_addons_level_rewards.json")))
                .getAsJsonObject().getAsJsonObject("claimsByUuid");
        // 1 + 1 + 9 = 11 keys stored under Carol's uuid.
        assertEquals(11, claims.getAsJsonArray(uuid("Carol").toString()).size(), claims.toString());
    }

    @Test
    void linkedPlayerWithRewardsWaitingIsToldOnJoining() {
        // Dave joins with a client, Erin without; after testxp both leave and rejoin so the join
        // check runs.
        String out = play(dir, "client Dave", "join Dave", "join Erin", "op Dave 4", "/perfil testxp Dave 300",
                "leave Dave", "leave Erin", "join Dave", "join Erin", "tick 10");
        // Told once: only on the rejoin, not on the first join before the XP was set.
        assertEquals(1, count(out, "[Dave] Tienes 3 recompensas pendientes. Usa /perfil para reclamarlas."), out);
        assertFalse(out.contains("[Erin] Tienes"), "Erin has no Discord link");
    }

    @Test
    void adminSetsTestXpResetsRewardsAndReloadsTheConfig() throws IOException {
        // The lambda runs when the #edit line is reached, after the rewards are reset, so the
        // reload picks up the new title.
        String out = playEditing(() -> editConfig(cfg -> cfg.getAsJsonObject("defaultLevelReward").addProperty("title", "Premio %level%")),
                "client Frank", "join Frank", "join Gina", "op Frank 4", "op Gina 2", "as Gina /perfil testxp Frank 5",
                "/perfil testxp Frank 3720", "/perfil", "tick 10", LEVELS_TAB, CLAIM_ALL, "tick 10",
                "/perfil resetrewards Frank", "tick 1", REFRESH, "tick 10", LEVELS_FILTER, "screen",
                "#edit", "/perfil reload", "tick 2", REFRESH, "tick 10", "screen");
        // Gina at op 2 is refused.
        assertFalse(out.contains("XP de Frank fijada en 5"), "testxp needs op 4");
        assertTrue(out.contains("[Frank] XP de Frank fijada en 3720 (nivel 10)."), out);
        // Frank's link is stored under local: plus his uuid.
        assertTrue(Files.readString(dir.resolve("local/minefield_mods_addons_auth_links.json")).contains("\"local:" + uuid("Frank") + "\""));
        assertTrue(out.contains("[Frank] ¡Has reclamado 11 recompensas!"), out);
        assertTrue(out.contains("[Frank] Recompensas de Frank reiniciadas (11 borradas)."), out);
        assertTrue(out.contains("[Frank] Configuración de recompensas de perfil recargada."), out);
        String[] screens = out.split("\\[screen] ");
        // After the reset all 11 are claimable again, still with the old title.
        assertTrue(screens[1].contains("Reclamar todas (11)") && screens[1].contains("| Nivel 2 |"), screens[1]);
        // After the reload the default title is Premio %level%, shown with 2 for level 2.
        assertTrue(screens[2].contains("| Premio 2 |"), screens[2]);
    }

    @Test
    void refreshAsksTheServerAgainAndShowsTheNewData() {
        // The screen stays open while the console changes Hana's XP; only REFRESH brings the new
        // data.
        String out = play(dir, "client Hana", "join Hana", "/perfil", "tick 10", "screen", "console /perfil testxp Hana 3720",
                REFRESH, "tick 10", "screen");
        String[] screens = out.split("\\[screen] ");
        assertTrue(screens[1].contains("Hana | Discord no vinculado"), screens[1]);
        assertTrue(out.contains("[C2S Hana] minefield_mods_addons:request_profile_sync"), out);
        assertTrue(screens[2].contains("Hana | Nv.10 · Bronce") && screens[2].contains("Niveles (11)"), screens[2]);
    }

    @Test
    void teamTabListsTheFtbPartyElseTheScoreboardTeam() {
        // Ivy and Jack share a party and Jack leaves; Kim has only a scoreboard team.
        String out = play(dir, "client Ivy", "join Ivy", "join Jack", "join Kim", "op Ivy 2", "ftbteam Ivy Cohetes", "ftbteam Jack Cohetes",
                "leave Jack", "team Kim Azules blue", "/perfil", "tick 10", TEAM_TAB, "screen", "/perfil Kim", "tick 10", "screen");
        String[] screens = out.split("\\[screen] ");
        // The party counts 1 of 2 online and lists Jack as offline.
        assertTrue(screens[1].contains("Cohetes | [PARTY] | 1/2 online") && screens[1].contains("Líder: Ivy")
                && screens[1].contains("Ivy | Líder • Overworld | Jack | Miembro • Offline"), screens[1]);
        // With no party, Kim's view falls back to the vanilla scoreboard team.
        assertTrue(screens[2].contains("Kim [Vista]") && screens[2].contains("Azules | [VANILLA] | 1/1 online")
                && screens[2].contains("Kim | Miembro • Overworld"), screens[2]);
    }

    @Test
    void claimRulesFullInventoryPartialFitAndLevelDroppedWhileOpen() {
        // 2304 stone is 36 stacks of 64, filling all 36 main slots; 2176 is 34 stacks, leaving
        // slots 34 and 35 free.
        String out = play(dir, "client Max", "join Max", "op Max 4", "/perfil testxp Max 3720", "give Max minecraft:stone 2304",
                "/perfil", "tick 10", LEVELS_TAB, CLAIM_ALL, "tick 10", "screen",
                "clear Max", "give Max minecraft:stone 2176", CLAIM_ALL, "tick 10", "screen", "inv Max",
                "/perfil testxp Max 100", LEVELS_FILTER, SECOND_CARD, "tick 10", "screen");
        String[] screens = out.split("\\[screen] ");
        // With no free slot the screen shows the full-inventory notice.
        assertTrue(screens[1].contains("Reclamar todas (11)") && screens[1].contains("| Inventario lleno"), screens[1]);
        // Two rewards fit, their coins landing in the two free slots.
        assertTrue(out.contains("[Max] ¡Has reclamado 2 recompensas!"), out);
        assertTrue(screens[2].contains("Reclamar todas (9)") && screens[2].contains("Reclamadas 2 de 11 recompensas"), screens[2]);
        assertTrue(out.contains("34:minefield_mods_addons:ironcoinx10 35:minefield_mods_addons:goldcoinx6"), out);
        // Dropping to level 2 while the screen is open, then clicking a level-3 card, is refused
        // for lack of level.
        assertTrue(screens[3].contains("Necesitas nivel 3") && screens[3].contains("Nivel 2 · Hierro"), screens[3]);
    }

    static UUID uuid(String name) {
        // The name-based UUID the server gives an offline player of that name.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static int count(String text, String part) {
        // The limit -1 keeps trailing empty parts, so a match at the very end still counts:
        // splitting xAx on x gives three parts, two matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * Reads, changes and rewrites the shared rewards config; an IO failure is rethrown unchecked
     * so the method can be called inside lambdas.
     */
    static void editConfig(Consumer<JsonObject> change) {
        Path file = dir.resolve("config/minefield_mods_addons/minefield_mods_addons_profile_rewards.json");
        try {
            JsonObject cfg = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            change.accept(cfg);
            Files.writeString(file, cfg.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Like GameSession.play, but runs {@code edit} while the server runs, where the line "#edit" (skipped by the launcher) stands. */
    static String playEditing(Runnable edit, String... lines) throws IOException {
        // Feeds the lines one at a time; once they run out it sends stop, and sends stop again on
        // every later refill.
        Iterator<String> next = List.of(lines).iterator();
        InputStream in = new InputStream() {
            byte[] line = new byte[0];
            int at;

            @Override
            public int read(byte[] b, int off, int len) {
                // Refills only when the current line is used up; #edit still goes out as a line
                // for the launcher to skip.
                if (at == line.length) {
                    String text = next.hasNext() ? next.next() : "stop";
                    if (text.equals("#edit")) edit.run();
                    line = (text + "\n").getBytes(StandardCharsets.UTF_8);
                    at = 0;
                }
                // Copies as much of the line as fits, so a long line can span several reads.
                int n = Math.min(len, line.length - at);
                System.arraycopy(line, at, b, off, n);
                at += n;
                return n;
            }

            @Override
            public int read() {
                byte[] one = new byte[1];
                // & 0xFF turns the signed byte into the 0 to 255 range read() must return.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }
        };
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Closing the stream flushes it before the buffer is read.
        try (PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8)) {
            Main.run(dir, in, out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        // Echoed to the console so a failing test shows its transcript.
        System.out.print(text);
        return text;
    }
}
