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

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/** What the boss tests share: the config folder, edits of the JSON files the mod writes, the database. */
final class Bosses {
    private Bosses() {}

    static final String ARENA = "minefield_mods_addons:bloodfury_arena";
    static final String COIN = "minefield_mods_addons:netheritecoin";
    /** Screen points (480x270): the summon button, the confirm button of its modal. */
    static final String SUMMON = "click 350 228", CONFIRM = "click 290 184";

    /** The steps given, with lists of steps spliced in, for LiveGame.play. */
    static Object[] steps(Object... parts) {
        List<Object> all = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof List<?> list) all.addAll(list);
            else all.add(part);
        }
        return all.toArray();
    }

    /** The boss terminal the tests place in the arena's lobby, and a right-click on it. */
    static final String TERMINAL = "setblock 3 80 -13 minefield_mods_addons:boss_terminal " + ARENA, USE = "use Alice 3 80 -13";

    /** Alice opens the terminal and summons the boss at that row (Kragan first, then the files by name, once the folder is read). */
    static List<String> summon(int row) {
        List<String> lines = new ArrayList<>(List.of(USE));
        lines.addAll(keys(264, row));
        lines.addAll(List.of(SUMMON, CONFIRM));
        return lines;
    }

    /** The saved reward crates of the arena level (their NBT). */
    static List<CompoundTag> crates(Path dir) throws IOException {
        ListTag entities = NbtIo.readCompressed(dir.resolve("world/dimensions/minefield_mods_addons/bloodfury_arena/level.dat"),
                NbtAccounter.unlimitedHeap()).getList("Entities", Tag.TAG_COMPOUND);
        List<CompoundTag> crates = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            if (entities.getCompound(i).getString("id").equals("minefield_mods_addons:boss_reward_crate")) {
                crates.add(entities.getCompound(i).getCompound("data"));
            }
        }
        return crates;
    }

    /** A key pressed a number of times (259 backspace, 264 down, 265 up). */
    static List<String> keys(int code, int times) {
        return java.util.Collections.nCopies(times, "key " + code);
    }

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

    /** A LiveGame step: the attack line, then ten ticks, again and again until the attack prints a kill (40 tries at most). */
    static Function<String, String> untilDead(String attack) {
        int[] tries = {0};
        return out -> {
            String last = out.substring(out.lastIndexOf("\n> ") + 1);
            if (!last.startsWith("> attack")) return tries[0]++ < 40 ? attack : null;
            return last.contains("health 0.0\n") ? null : "tick 10";
        };
    }

    /** The text after the last occurrence of the marker (the marker left out). */
    static String after(String printed, String marker) {
        int i = printed.lastIndexOf(marker);
        if (i < 0) throw new AssertionError("not printed: " + marker);
        return printed.substring(i + marker.length());
    }
}
