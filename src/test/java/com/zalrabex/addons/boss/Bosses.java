package com.zalrabex.addons.boss;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrabex.addons.GameSession;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the boss tests share: the config folder, edits of the JSON files the mod writes, the database. */
final class Bosses {
    private Bosses() {}

    static final String ARENA = "minefield_mods_addons:bloodfury_arena";
    static final String COIN = "minefield_mods_addons:netheritecoin";
    /** Screen points (480x270): the summon button, the confirm button of its modal. */
    static final String SUMMON = "click 350 228", CONFIRM = "click 290 184";

    static Path configDir(Path dir) {
        return dir.resolve("config").resolve("minefield_mods_addons");
    }

    /** Changes a JSON file the mod wrote (a boss file or boss_arena.json) and writes it back. */
    static void edit(Path file, Consumer<JsonObject> change) {
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            change.accept(json);
            Files.writeString(file, json.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void editBoss(Path dir, String id, Consumer<JsonObject> change) {
        edit(configDir(dir).resolve("bosses").resolve(id + ".json"), change);
    }

    static void arenaConfig(Path dir, int cooldownSeconds) {
        edit(configDir(dir).resolve("boss_arena.json"), j -> j.addProperty("bossSummonCooldownSeconds", cooldownSeconds));
    }

    /** AuthConfig's MySQL storage on the MariaDB of .ci/run, with the table prefix given (its old tables dropped). */
    static void useMysql(Path dir, String prefix) throws Exception {
        try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery(
                "SELECT table_name FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name LIKE '" + prefix + "%'")) {
            List<String> tables = new ArrayList<>();
            while (rs.next()) tables.add(rs.getString(1));
            for (String table : tables) c.createStatement().execute("DROP TABLE " + table);
        }
        Files.createDirectories(configDir(dir));
        Files.writeString(configDir(dir).resolve("minefield_mods_addons_auth_config.json"), "{\"storage\":\"mysql\",\"database\":{\"host\":\""
                + GameSession.DB_HOST + "\",\"port\":" + GameSession.DB_PORT + ",\"database\":\"" + GameSession.DB_NAME
                + "\",\"username\":\"" + GameSession.DB_USER + "\",\"password\":\"" + GameSession.DB_PASSWORD
                + "\",\"tablePrefix\":\"" + prefix + "\"}}");
    }

    static Connection db() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://" + GameSession.DB_HOST + ":" + GameSession.DB_PORT + "/"
                + GameSession.DB_NAME, GameSession.DB_USER, GameSession.DB_PASSWORD);
    }

    /** The number of the first entity printed by `entities` whose line contains the text. */
    static String entity(String printed, String text) {
        Matcher m = Pattern.compile("\\[entity] #(\\d+) [^\\n]*" + Pattern.quote(text)).matcher(printed);
        if (!m.find()) throw new AssertionError("no entity " + text);
        return m.group(1);
    }

    /** A LiveGame step: the attack line, then ten ticks, again and again until the attack prints a kill. */
    static Function<String, String> untilDead(String attack) {
        return out -> {
            String last = out.substring(out.lastIndexOf("\n> ") + 1);
            if (!last.startsWith("> attack")) return attack;
            return last.contains("health 0.0\n") ? null : "tick 10";
        };
    }

    /** The text after the last occurrence of the marker. */
    static String after(String printed, String marker) {
        int i = printed.lastIndexOf(marker);
        if (i < 0) throw new AssertionError("not printed: " + marker);
        return printed.substring(i);
    }
}
