package com.zalrabex.addons.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The login jobs with storage "mysql" on the MariaDB of .ci/run, in the table h6t_auth. */
class AuthMysqlStorageTest extends AuthJobs {
    static final String URL = "jdbc:mysql://" + GameSession.DB_HOST + ":" + GameSession.DB_PORT + "/" + GameSession.DB_NAME;

    /** The mod's auth config pointed at the database; tests register more than two accounts from 127.0.0.1. */
    static void writeConfig(Path gameDir, int port, String prefix) throws Exception {
        // The port and prefix are parameters so AuthMysqlDownTest can reuse this with port 1 and
        // its own h6d_ prefix.
        Path file = gameDir.resolve("config/minefield_mods_addons/minefield_mods_addons_auth_config.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"storage\":\"mysql\",\"database\":{\"host\":\"" + GameSession.DB_HOST + "\",\"port\":" + port
                + ",\"database\":\"" + GameSession.DB_NAME + "\",\"username\":\"" + GameSession.DB_USER + "\",\"password\":\""
                + GameSession.DB_PASSWORD + "\",\"tablePrefix\":\"" + prefix + "\",\"maxAccountsPerIp\":100}}");
    }

    @BeforeAll
    static void setUp() throws Exception {
        // The config is written before any session runs, and dropping h6t_auth clears accounts
        // from earlier runs, so each name here meets no stored account on its first join.
        writeConfig(dir, GameSession.DB_PORT, "h6t_");
        try (Connection c = DriverManager.getConnection(URL, GameSession.DB_USER, GameSession.DB_PASSWORD)) {
            c.createStatement().execute("DROP TABLE IF EXISTS h6t_auth");
        }
    }

    static String column(String name, String column) throws SQLException {
        try (Connection c = DriverManager.getConnection(URL, GameSession.DB_USER, GameSession.DB_PASSWORD);
             PreparedStatement ps = c.prepareStatement("SELECT " + column + " FROM h6t_auth WHERE name = ?")) {
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Override
    String[] stored(String name) throws Exception {
        return new String[] {column(name, "token_hash"), column(name, "salt")};
    }

    @Override
    void codeStored(String name, String code) throws Exception {
        assertEquals(code, column(name, "auth_code"));
        // The logs column must hold an entry of type auth_code recorded for /vincular.
        assertTrue(column(name, "logs").contains("\"type\":\"auth_code\""));
    }

    @Test
    void anotherTokenFromTheStoredAddressGetsANewTokenSyncedBack() throws Exception {
        String p = "Sync";
        GameSession.play(dir, "client " + p, "join " + p);
        Files.writeString(tokenFile(), "lost-token");
        String out = GameSession.play(dir, "client " + p, "join " + p, "leave " + p, "join " + p + " 10.0.0.9");
        assertTrue(out.contains("[S2C " + p + "] minefield_mods_addons:sync_token\n"));
        String synced = Files.readString(tokenFile());
        assertNotEquals("lost-token", synced);
        assertEquals(AuthCrypto.hashToken(synced, stored(p)[1]), stored(p)[0]);
        assertEquals(2, out.split("\\[" + p + "] " + t("chat.minefield.auth.authenticated") + "\n", -1).length - 1,
                "the synced token logs in from anywhere");
    }
}
