/*
 * Points the MySQL storage at port 1 of the database host, where the connection fails. It checks
 * that a join is refused with the storage-unavailable message and that the error log names the
 * failure.
 */
package com.zalrabex.addons.auth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthMysqlDownTest {
    @TempDir static Path dir;

    @Test
    void unreachableDatabaseTurnsPlayersAwayAndTheLogSaysWhy() throws Exception {
        AuthMysqlStorageTest.writeConfig(dir, 1, "h6d_");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        String out;
        try {
            // Standard error is swapped for a buffer to capture the log and restored in finally,
            // so later tests print to the real stream even if the session throws.
            System.setErr(new PrintStream(log, true));
            out = GameSession.play(dir, "join Alice");
        } finally {
            System.setErr(err);
        }
        assertTrue(out.contains("[Alice] disconnected: "
                + Component.translatable("chat.minefield.auth.error_storage_unavailable").getString() + "\n"));
        assertFalse(out.contains("[Alice] " + Component.translatable("chat.minefield.auth.registered").getString()));
        assertTrue(log.toString().contains("Failed to connect to MySQL: Communications link failure"));
        assertTrue(log.toString().contains("MySQL is configured but connection failed. Authentication system is DISABLED."));
    }
}
