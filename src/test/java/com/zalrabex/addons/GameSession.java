package com.zalrabex.addons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.Main;

/**
 * Starts the launcher in this JVM on a game folder, types the lines, and returns what it printed.
 * The mod's configs keep the first game folder of a JVM, so a test class uses one folder.
 */
public final class GameSession {
    private GameSession() {}

    public static String play(Path gameDir, String... lines) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        String input = String.join("\n", lines) + "\nstop\n";
        try (PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8)) {
            Main.run(gameDir, new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        System.out.print(text);
        return text;
    }

    /** The MySQL settings of the MariaDB that .ci/run starts. */
    public static final String DB_HOST = "127.0.0.1";
    public static final int DB_PORT = 3306;
    public static final String DB_NAME = "minefield";
    public static final String DB_USER = "minefield";
    public static final String DB_PASSWORD = "minefield";
}
