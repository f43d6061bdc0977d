/*
 * Switches the storage to MariaDB through the auth config, grants and sets Alice's bonus in one
 * session and reads the row back, then changes the row behind the mod's back and checks that a
 * second session shows and builds on the database value. Tables with the h10c_ prefix are dropped
 * first so each run starts empty; the mod writes in the background, hence the polling helper.
 */
package com.zalrabex.addons.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: with storage "mysql" the bonuses live in the table h10c_chunk_bonuses of the MariaDB. */
class MysqlBonusClaimsTest {
    @TempDir static Path dir;
    static final String URL = "jdbc:mysql://" + GameSession.DB_HOST + ":" + GameSession.DB_PORT + "/" + GameSession.DB_NAME;
    /**
     * Key of Alice's row in the table.
     */
    static final String ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7";

    static Connection db() throws Exception {
        return DriverManager.getConnection(URL, GameSession.DB_USER, GameSession.DB_PASSWORD);
    }

    /** The row, once the mod's background save has written it. */
    static int bonus(int expected) throws Exception {
        int found = -1;
        // Polls up to 50 times, 100 ms apart, about 5 seconds in all, and stops early once the row
        // holds the expected value; it returns -1 if the row never appeared, else the last value
        // seen.
        for (int i = 0; i < 50 && found != expected; i++, Thread.sleep(100)) {
            try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery("SELECT bonus_claims FROM h10c_chunk_bonuses WHERE uuid='" + ALICE + "'")) {
                found = rs.next() ? rs.getInt(1) : -1;
            }
        }
        return found;
    }

    @Test
    void bonusesAreStoredInMysql() throws Exception {
        // The backslash escapes the underscore, which LIKE would otherwise match as any single
        // character.
        try (Connection c = db(); ResultSet rs = c.getMetaData().getTables(GameSession.DB_NAME, null, "h10c\\_%", null)) {
            while (rs.next()) c.createStatement().execute("DROP TABLE " + rs.getString("TABLE_NAME"));
        }
        Path config = dir.resolve("config/minefield_mods_addons/minefield_mods_addons_auth_config.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"storage\":\"mysql\",\"database\":{\"host\":\"" + GameSession.DB_HOST + "\",\"port\":" + GameSession.DB_PORT
                + ",\"database\":\"" + GameSession.DB_NAME + "\",\"username\":\"" + GameSession.DB_USER + "\",\"password\":\""
                + GameSession.DB_PASSWORD + "\",\"tablePrefix\":\"h10c_\"}}");
        // Grant 5, then set 9; set replaces rather than adds, so the row must read 9.
        GameSession.play(dir, "join Alice", "op Alice 2", "/bonusclaims Alice 5", "/bonusclaims set Alice 9");
        assertEquals(9, bonus(9));

        try (Connection c = db()) {
            // No WHERE clause: Alice's row is the only one after the drop.
            c.createStatement().execute("UPDATE h10c_chunk_bonuses SET bonus_claims = 12");
        }
        String out = GameSession.play(dir, "join Alice", "give Alice minefield_mods_addons:brasscoin 1",
                "setblock 0 64 0 minefield_mods_addons:war_table", "use Alice 0 64 0", "screen", "click 138 143");
        // The second session shows the 12 from the table, not the 9 written before.
        assertTrue(out.contains("| Extra | +12 | Total | 512 |"), out);
        // The 12 read from the table plus the 1 bought gives 13.
        assertTrue(out.contains("[Alice] ¡Compraste 1 chunks! Base: 500, extra: 13, total: 513.\n"));
        assertEquals(13, bonus(13));
    }
}
