/*
 * Runs the profile with MySQL storage: a first session creates Alice's account row, the test then
 * writes a Discord link and a synced Discord level as the bot would, and a second session must
 * announce, show and claim the three rewards that level brings, then reset them. The test ends by
 * calling the rewards storage directly to check that a reward is claimed once per Minecraft
 * account and once per Discord id.
 */
package com.zalrabex.addons.profile;

import static com.zalrabex.addons.GameSession.DB_HOST;
import static com.zalrabex.addons.GameSession.DB_NAME;
import static com.zalrabex.addons.GameSession.DB_PASSWORD;
import static com.zalrabex.addons.GameSession.DB_PORT;
import static com.zalrabex.addons.GameSession.DB_USER;
import static com.zalrabex.addons.GameSession.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrabex.addons.server.MysqlRewardsStorage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The profile with the MySQL storage the config offers; the test writes what the Discord side would. */
class ProfileMysqlTest {
    @TempDir
    static Path dir;

    /**
     * Its own prefix keeps these tables apart from the other MySQL tests.
     */
    static final String PREFIX = "h9prof_", SYNC_TABLE = PREFIX + "discord_levels";

    static Connection db() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://" + DB_HOST + ":" + DB_PORT + "/" + DB_NAME, DB_USER, DB_PASSWORD);
    }

    @Test
    void linkedPlayerIsToldClaimsAndIsResetOnMysql() throws Exception {
        try (Connection c = db(); Statement s = c.createStatement()) {
            // Dropped first so every run starts from empty tables.
            s.execute("DROP TABLE IF EXISTS " + PREFIX + "auth, " + PREFIX + "level_rewards_claimed, " + SYNC_TABLE);
        }
        Path config = Files.createDirectories(dir.resolve("config/minefield_mods_addons"));
        // storage mysql switches the mod to the database, with table names built from tablePrefix.
        Files.writeString(config.resolve("minefield_mods_addons_auth_config.json"), "{\"storage\":\"mysql\",\"database\":{\"host\":\""
                + DB_HOST + "\",\"port\":" + DB_PORT + ",\"database\":\"" + DB_NAME + "\",\"username\":\"" + DB_USER
                + "\",\"password\":\"" + DB_PASSWORD + "\",\"tablePrefix\":\"" + PREFIX + "\",\"maxAccountsPerIp\":5}}");
        // This first session also creates Alice's auth row, which the link update below needs.
        String first = play(dir, "client Alice", "join Alice", "op Alice 4", "/perfil testxp Alice 300");
        // testxp is refused under MySQL, so the level must come from the sync table.
        assertTrue(first.contains("[Alice] testxp no está disponible con almacenamiento MySQL."), first);

        Path rewards = config.resolve("minefield_mods_addons_profile_rewards.json");
        JsonObject cfg = JsonParser.parseString(Files.readString(rewards)).getAsJsonObject();
        // Points the Discord levels database at the sync table this test creates.
        cfg.getAsJsonObject("discordLevelsDatabase").addProperty("syncTable", SYNC_TABLE);
        Files.writeString(rewards, cfg.toString());
        UUID alice = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8));
        // What the Discord bot writes: the link in the auth table and the member's level in the sync table.
        try (Connection c = db(); Statement s = c.createStatement()) {
            // excluded has a default so the insert below can leave it out.
            s.execute("CREATE TABLE " + SYNC_TABLE + " (discord_id VARCHAR(32) PRIMARY KEY, username VARCHAR(120), points INT, level INT,"
                    + " experience BIGINT, total_messages INT, excluded TINYINT(1) NOT NULL DEFAULT 0)");
            try (PreparedStatement link = c.prepareStatement("UPDATE " + PREFIX + "auth SET discordid = ? WHERE uuid = ?");
                 PreparedStatement level = c.prepareStatement("INSERT INTO " + SYNC_TABLE
                         + " (discord_id, username, points, level, experience, total_messages) VALUES (?, ?, ?, ?, ?, ?)")) {
                link.setString(1, "4242");
                link.setString(2, alice.toString());
                // Exactly one row: Alice's, made by the first session.
                assertEquals(1, link.executeUpdate());
                // Points 40, level 3, experience 300 and 12 messages, which the profile shows as
                // Nv.3, Pts: 40 and Msg: 12.
                Object[] row = {"4242", "alice_dc", 40, 3, 300L, 12};
                // JDBC parameters count from 1.
                for (int i = 0; i < row.length; i++) level.setObject(i + 1, row[i]);
                level.executeUpdate();
            }
        }

        String out = play(dir, "client Alice", "join Alice", "tick 20", "/perfil", "tick 20", ProfileJobsTest.LEVELS_TAB, "screen",
                ProfileJobsTest.CLAIM_ALL, "tick 20", "screen", "/perfil resetrewards Alice");
        // Level 3 brings three pending rewards, announced on join.
        assertTrue(out.contains("[Alice] Tienes 3 recompensas pendientes. Usa /perfil para reclamarlas."), out);
        String[] screens = out.split("\\[screen] ");
        assertTrue(screens[1].contains("Alice | Nv.3 · Hierro  •  @alice_dc") && screens[1].contains("Pts: 40  •  Msg: 12")
                && screens[1].contains("Reclamar todas (3)"), screens[1]);
        assertTrue(out.contains("[Alice] ¡Has reclamado 3 recompensas!") && screens[2].contains("Nada pendiente"), out);
        assertTrue(out.contains("[Alice] Recompensas de Alice reiniciadas (3 borradas)."), out);

        // The claims are kept per Minecraft account and per Discord account: another account on the same Discord id is refused.
        MysqlRewardsStorage storage = new MysqlRewardsStorage();
        storage.init();
        UUID other = UUID.randomUUID();
        // A first claim succeeds; the same claim again is refused.
        assertTrue(storage.tryRecordClaim(alice, "4242", "level:2", "level"));
        assertFalse(storage.tryRecordClaim(alice, "4242", "level:2", "level"));
        // Another Minecraft account on the same Discord id, padded with spaces, is still refused.
        assertFalse(storage.tryRecordClaim(other, " 4242 ", "level:2", "level"));
        // Looked up by Discord id, the other account sees Alice's claim.
        assertEquals(Set.of("level:2"), storage.getClaimedRewardKeys(other, "4242"));
        // Without a Discord id it has none.
        assertEquals(Set.of(), storage.getClaimedRewardKeys(other, null));
        // Under a different Discord id the same reward is free.
        assertTrue(storage.tryRecordClaim(other, "999", "level:2", "level"));
        // Only Alice's level:2 row is left of hers, the session's three having been reset already.
        assertEquals(1, storage.resetPlayerClaims(alice));
        try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + PREFIX + "level_rewards_claimed")) {
            rs.next();
            // One row left: the other account's claim under 999.
            assertEquals(1, rs.getInt(1));
        }
    }
}
