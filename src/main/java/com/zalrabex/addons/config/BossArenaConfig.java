/*
 * Loads the boss arena settings, a summon cooldown and a crate despawn time, from boss_arena.json
 * with Gson; get() loads them once on first use. When the file is absent or empty, defaults are
 * used, overridden by matching fields from the legacy kragan_boss.json if it exists, and then
 * written out. Any exception during loading leaves plain defaults without saving and still marks
 * the data loaded, so get() does not retry. load and save are synchronized, and loaded is volatile
 * so that other threads see the completed load.
 */
package com.zalrabex.addons.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrabex.addons.MineFieldModsAddons;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Configuración única reutilizable para arenas de jefes y cofres/cráteres.
 * Ruta: {@code config/minefield_mods_addons/boss_arena.json}.
 * Si existe el antiguo {@code kragan_boss.json}, se migran los campos de cooldown / cráter y luego se puede borrar manualmente.
 */
public final class BossArenaConfig {

    /**
     * HTML escaping is turned off so that characters such as < or = are written literally.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("minefield_mods_addons");
    private static final Path CONFIG_PATH = CONFIG_DIR.resolve("boss_arena.json");
    private static final Path LEGACY_KRAGAN_PATH = CONFIG_DIR.resolve("kragan_boss.json");

    public static class ConfigData {
        /** Cooldown entre invocaciones de jefes. */
        public int bossSummonCooldownSeconds = 1800;

        /** Segundos antes de que el cráter/cofre sin abrir se deshabilite y desaparezca. */
        public int crateDespawnSeconds = 90;
    }

    private static ConfigData data = new ConfigData();
    /**
     * get() checks this flag without taking the lock, so two threads may both enter load;
     * synchronization makes their loads run one after the other.
     */
    private static volatile boolean loaded = false;

    private BossArenaConfig() {}

    public static ConfigData get() {
        if (!loaded) {
            load();
        }
        return data;
    }

    public static synchronized void load() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.exists(CONFIG_PATH)) {
                try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                    ConfigData parsed = GSON.fromJson(reader, ConfigData.class);
                    // An empty file falls through to the defaults below
                    if (parsed != null) {
                        // A negative cooldown is raised to 0, and a despawn time below 15 is reset
                        // to 90; for example, 10 becomes 90 here, whereas the legacy path below
                        // would turn 10 into 15.
                        if (parsed.bossSummonCooldownSeconds < 0) {
                            parsed.bossSummonCooldownSeconds = 0;
                        }
                        if (parsed.crateDespawnSeconds < 15) {
                            parsed.crateDespawnSeconds = 90;
                        }
                        data = parsed;
                        loaded = true;
                        return;
                    }
                }
            }
            // This point is reached when no file exists or the file parsed to null.
            data = new ConfigData();
            if (Files.exists(LEGACY_KRAGAN_PATH)) {
                try (Reader r = Files.newBufferedReader(LEGACY_KRAGAN_PATH, StandardCharsets.UTF_8)) {
                    // If the legacy file is not a JSON object, getAsJsonObject throws, and the
                    // catch below leaves the defaults in place.
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    if (o.has("bossSummonCooldownSeconds")) {
                        data.bossSummonCooldownSeconds = Math.max(0, o.get("bossSummonCooldownSeconds").getAsInt());
                    }
                    if (o.has("crateDespawnSeconds")) {
                        data.crateDespawnSeconds = Math.max(15, o.get("crateDespawnSeconds").getAsInt());
                    }
                } catch (Exception ignored) {
                    // ignore legacy
                }
            }
            // Writing the file means the next load takes the direct-parse branch and skips the
            // legacy file.
            save();
            loaded = true;
        } catch (Exception e) {
            MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Error cargando boss_arena.json: {}", e.getMessage(), e);
            data = new ConfigData();
            loaded = true;
        }
    }

    public static synchronized void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                // The current data is serialized, including any edits made to the object returned
                // by get().
                GSON.toJson(data, writer);
            }
        } catch (Exception e) {
            MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Error guardando boss_arena.json: {}", e.getMessage(), e);
        }
    }
}
