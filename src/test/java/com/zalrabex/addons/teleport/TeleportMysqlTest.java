/*
 * Runs the home and /back commands with MySQL storage in two game sessions and checks the database
 * rows directly over JDBC. Setup writes the short-warmup teleport config and points the auth
 * config at the database with the h7t_ prefix. It then drops every table matching that prefix, so
 * each run starts without those tables. The first session saves a home and a death spot; the
 * second uses both and deletes the home, and the polling helper waits for the background writes to
 * land.
 */
package com.zalrabex.addons.teleport;

import static com.zalrabex.addons.teleport.TeleportTest.at;
import static com.zalrabex.addons.teleport.TeleportTest.configDir;
import static com.zalrabex.addons.teleport.TeleportTest.money;
import static com.zalrabex.addons.teleport.TeleportTest.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Homes and /back locations stored in the MariaDB of .ci/run (tables h7t_homes and h7t_back_locations). */
class TeleportMysqlTest {
    @TempDir static Path dir;
    static final String PREFIX = "h7t_";

    /**
     * Opens a new connection on each call using the shared session's database settings; callers
     * close it.
     */
    static Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://" + GameSession.DB_HOST + ":" + GameSession.DB_PORT + "/"
                + GameSession.DB_NAME, GameSession.DB_USER, GameSession.DB_PASSWORD);
    }

    @BeforeAll
    static void setUp() throws Exception {
        TeleportTest.shortWarmups(dir);
        Files.writeString(configDir(dir).resolve("minefield_mods_addons_auth_config.json"), "{\"storage\":\"mysql\",\"database\":{\"host\":\""
                + GameSession.DB_HOST + "\",\"port\":" + GameSession.DB_PORT + ",\"database\":\"" + GameSession.DB_NAME
                + "\",\"username\":\"" + GameSession.DB_USER + "\",\"password\":\"" + GameSession.DB_PASSWORD
                + "\",\"tablePrefix\":\"" + PREFIX + "\"}}");
        // All matching names are collected before any drop, so the query's result set is fully
        // read first.
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(
                "SELECT table_name FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name LIKE ?")) {
            ps.setString(1, PREFIX + "%");
            List<String> tables = new ArrayList<>();
            for (ResultSet rs = ps.executeQuery(); rs.next(); ) tables.add(rs.getString(1));
            for (String table : tables) c.createStatement().execute("DROP TABLE " + table);
        }
    }

    /** The first column of the first row for the uuid, once it is the expected value (the mod writes in the background). */
    static String row(String expected, String sql, String uuid) throws Exception {
        // Polls up to 50 times, 100 ms apart, about five seconds in all. The sleep runs only when
        // another attempt follows, since break skips the loop's update. If the value never
        // matches, the last read is returned so that the caller's assertion shows it.
        String value = null;
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
                ps.setString(1, uuid);
                ResultSet rs = ps.executeQuery();
                // No row reads as null, which is how a deletion is awaited.
                value = rs.next() ? rs.getString(1) : null;
            }
            if (Objects.equals(expected, value)) break;
        }
        return value;
    }

    @Test
    void homesAndTheDeathSpotAreKeptInMysqlAcrossARestart() throws Exception {
        // First session: the home is saved at the spawn point. Amy then moves and dies at 30 64
        // 30, so that spot is saved for /back.
        String out = GameSession.play(dir, "client Amy", "join Amy", "/sethome base", "tp Amy 30 64 30", "hurt Amy 1000");
        assertTrue(out.contains(said("Amy", "chat.minefield.home.sethome_success", "base", 1, "1")));
        assertTrue(out.contains(said("Amy", "chat.minefield.back.death_saved")));

        // Second session, a restart: the home is listed from the database, and one gold coin pays
        // the 25 for /back with 75 returned as change.
        out = GameSession.play(dir, "client Amy", "join Amy", "/homes", "give Amy minefield_mods_addons:goldcoin 1",
                "/back", TeleportTest.WARMUP, "entities 1", "/delhome base", "tick 10");
        assertTrue(out.contains(said("Amy", "chat.minefield.home.list_header", 1, "1", "base")));
        assertTrue(out.contains(said("Amy", "chat.minefield.back.teleported_paid_inv_change", money(25), money(75))));
        assertTrue(out.contains(at("Amy", "30.0 64.0 30.0")));
        assertTrue(out.contains(said("Amy", "chat.minefield.home.delhome_success", "base")));

        // Offline-mode players get the UUID derived from "OfflinePlayer:" plus the name, which is
        // the id the rows are keyed by.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Amy".getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals("minecraft:overworld", row("minecraft:overworld", "SELECT dimension FROM " + PREFIX + "back_locations WHERE uuid = ?", uuid));
        assertEquals(null, row(null, "SELECT home_name FROM " + PREFIX + "homes WHERE uuid = ?", uuid), "deleted from the table");
        assertTrue(!Files.exists(configDir(dir).resolve("minefield_mods_addons_homes.json")), "no homes file in MySQL mode");
    }
}
