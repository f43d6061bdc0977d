/*
 * Holds the table of boss definitions, keyed by boss id in insertion order, and persists it either
 * to a MySQL table or to one JSON file per boss under the loader's config folder. loadConfig
 * chooses the backend: if MySQL is enabled and loading from it succeeds, mysqlActive is set and
 * later saves and deletes go to the database. Otherwise the bosses folder is read, and if it
 * yields nothing, the legacy single-file map or the built-in defaults are written out as per-boss
 * files. An empty database table is seeded from the same sources in the same order. Clients
 * replace the table wholesale with data sent by broadcastSync.
 */
package com.zalrabex.addons.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.network.S2CBossConfigSyncPacket;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Carga y persiste la configuración por boss.
 * Archivos: config/minefield_mods_addons/bosses/{bossId}.json (uno por boss).
 */
public class BossConfigManager {
    /**
     * Shared Gson instance used for the per-boss files, the legacy files and the two JSON columns,
     * so all of them use one serialization format.
     */
    private static final Gson GSON = GsonUtils.GSON;

    /**
     * Every path below is resolved once, when the class is initialized, from the loader's config
     * directory.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("minefield_mods_addons");
    private static final Path BOSSES_DIR = CONFIG_DIR.resolve("bosses");
    /**
     * Only read, as a seed source, when the bosses folder yields no entries or when an empty MySQL
     * table needs seeding. This class never writes or deletes it.
     */
    private static final Path LEGACY_CONFIG_FILE = CONFIG_DIR.resolve("minefield_mods_addons_bosses.json");
    /**
     * Consulted only on the folder-initialization path, where its values override the combat
     * settings of the warlord_kragan entry.
     */
    private static final Path LEGACY_KRAGAN_FILE = CONFIG_DIR.resolve("kragan_boss.json");

    /**
     * Gson needs the full generic type to build a Map of BossData and a List of
     * SecondaryEntitySpawn; without the TypeToken, erasure would leave it producing generic JSON
     * maps as elements.
     */
    private static final Type BOSS_DATA_MAP_TYPE = new TypeToken<Map<String, BossData>>() {}.getType();
    private static final Type SECONDARY_LIST_TYPE = new TypeToken<List<BossData.SecondaryEntitySpawn>>() {}.getType();

    /**
     * Loads, reloads and client syncs replace this reference with a new map. saveOrUpdateBoss and
     * deleteBoss put and remove on whatever map is current. Insertion order is kept, and both
     * loaders put warlord_kragan first.
     */
    private static Map<String, BossData> bossDataMap = new LinkedHashMap<>();
    /**
     * Set only by loadConfigOnServer. getCombatConfig reads it, together with the map being empty,
     * to decide whether to load lazily.
     */
    private static volatile boolean configLoadedOnServer = false;
    /**
     * True after a load or save that went through MySQL. Together with AuthConfig.useMysql(), it
     * decides whether saves and deletes use the table or the files.
     */
    private static volatile boolean mysqlActive = false;

    /**
     * The prefix goes through ProfileRewardsConfig.sanitizeSqlIdentifier, with the literal passed
     * as its second argument. The result is concatenated into every SQL string, because JDBC
     * cannot bind a table name as a parameter. With that literal as the prefix, the table would be
     * minefield_addons_bosses.
     */
    private static String getTableName() {
        String prefix = ProfileRewardsConfig.sanitizeSqlIdentifier(AuthConfig.getTablePrefix(), "minefield_addons_");
        return prefix + "bosses";
    }

    /**
     * Opens a new connection on every call. Each caller closes it through try-with-resources.
     */
    private static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(
                AuthConfig.getJdbcUrlWithTimeouts(),
                AuthConfig.getDbUsername(),
                AuthConfig.getDbPassword());
    }

    public static boolean isUsingMysql() {
        return mysqlActive;
    }

    /**
     * Used in the server log line written after loading.
     */
    public static String getStorageModeLabel() {
        return mysqlActive ? "mysql" : "file";
    }

    /**
     * Synchronized with saves, deletes and reloads, so a load cannot interleave with a write to
     * the same map. The arena config is loaded first on both paths. Any MySQL failure falls
     * through to the folder, and mysqlActive is cleared so later writes stay on files unless
     * useMysql forces a retry.
     */
    public static synchronized void loadConfig() {
        BossArenaConfig.load();

        if (AuthConfig.useMysql()) {
            if (loadFromMysql()) {
                mysqlActive = true;
                return;
            }
            MineFieldModsAddons.LOGGER.warn("\u001B[33m[MineField Mods Addons]\u001B[0m MySQL bosses table unavailable, falling back to bosses/ folder.");
        }

        mysqlActive = false;
        loadFromBossesFolder();
    }

    private static boolean loadFromMysql() {
        try {
            // Loads the Connector/J driver class before DriverManager is asked for a connection.
            // If the class is absent, the method returns false and the caller falls back to files.
            Class.forName("com.mysql.cj.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m MySQL driver not found for bosses config.");
            return false;
        }

        try (Connection conn = getConnection()) {
            ensureMysqlTable(conn);
            Map<String, BossData> loaded = queryAllFromMysql(conn);
            // An empty table is seeded from the first source with entries: the bosses folder, then
            // the legacy map file, then the built-in defaults. readBossesFolderInternal can return
            // null when listing fails, hence the null checks.
            if (loaded.isEmpty()) {
                Map<String, BossData> seed = readBossesFolderInternal();
                if (seed == null || seed.isEmpty()) {
                    seed = readLegacyBossMap();
                }
                if (seed == null || seed.isEmpty()) {
                    seed = createDefaultBossMap();
                }
                // Entries without an id are skipped. Combat is created before the upsert so that
                // combat_json holds a serialized config.
                for (BossData boss : seed.values()) {
                    if (boss == null || boss.getId() == null || boss.getId().isBlank()) continue;
                    boss.getOrCreateCombat();
                    upsertIntoMysql(conn, boss);
                    loaded.put(boss.getId(), boss);
                }
                MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Seeded {} boss(es) into MySQL table {}.",
                        loaded.size(), getTableName());
            }
            // The map is replaced only after the query (and any seeding) succeeded. On an
            // SQLException the previous map stays in place and false is returned.
            bossDataMap = loaded;
            MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Loaded {} boss configuration(s) from MySQL ({}).",
                    bossDataMap.size(), getTableName());
            return true;
        } catch (SQLException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to load bosses from MySQL: {}", e.getMessage());
            return false;
        }
    }

    private static void ensureMysqlTable(Connection conn) throws SQLException {
        String table = getTableName();
        // The column defaults here match the fallbacks applied when a row is read back: time limit
        // 420, sky theme bloodfury, and scale 1.0.
        String ddl =
                "CREATE TABLE IF NOT EXISTS " + table + " ("
                        + "id VARCHAR(64) NOT NULL, "
                        + "name VARCHAR(120) NOT NULL, "
                        + "description TEXT NULL, "
                        + "boss_entity_type VARCHAR(160) NOT NULL, "
                        + "main_spawn_x INT NOT NULL DEFAULT 0, "
                        + "main_spawn_y INT NOT NULL DEFAULT 64, "
                        + "main_spawn_z INT NOT NULL DEFAULT 0, "
                        + "safe_zone_x INT NOT NULL DEFAULT 0, "
                        + "safe_zone_y INT NOT NULL DEFAULT 64, "
                        + "safe_zone_z INT NOT NULL DEFAULT 0, "
                        + "arena_clear_radius INT NOT NULL DEFAULT 20, "
                        + "cost INT NOT NULL DEFAULT 1, "
                        + "scale FLOAT NOT NULL DEFAULT 1.0, "
                        + "time_limit_seconds INT NOT NULL DEFAULT 420, "
                        + "sky_theme VARCHAR(48) NOT NULL DEFAULT 'bloodfury', "
                        + "scp_class VARCHAR(32) NOT NULL DEFAULT 'EUCLID', "
                        + "secondary_entities LONGTEXT NULL, "
                        + "combat_json LONGTEXT NULL, "
                        + "updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, "
                        + "PRIMARY KEY (id)"
                        + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4";
        try (Statement stmt = conn.createStatement()) {
            stmt.execute(ddl);
        }
        // CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, so these ALTERs add the
        // listed columns to a table that lacks them. Every SQLException from an ALTER is
        // swallowed, not only the one for a column that is already present.
        for (String alter : new String[]{
                "ALTER TABLE " + table + " ADD COLUMN time_limit_seconds INT NOT NULL DEFAULT 420",
                "ALTER TABLE " + table + " ADD COLUMN sky_theme VARCHAR(48) NOT NULL DEFAULT 'bloodfury'",
                "ALTER TABLE " + table + " ADD COLUMN scp_class VARCHAR(32) NOT NULL DEFAULT 'EUCLID'",
                "ALTER TABLE " + table + " ADD COLUMN combat_json LONGTEXT NULL"
        }) {
            try (Statement stmt = conn.createStatement()) {
                stmt.execute(alter);
            } catch (SQLException ignored) {
                // column already exists
            }
        }
    }

    private static Map<String, BossData> queryAllFromMysql(Connection conn) throws SQLException {
        Map<String, BossData> result = new LinkedHashMap<>();
        String sql = "SELECT id, name, description, boss_entity_type, "
                + "main_spawn_x, main_spawn_y, main_spawn_z, "
                + "safe_zone_x, safe_zone_y, safe_zone_z, "
                + "arena_clear_radius, cost, scale, "
                + "time_limit_seconds, sky_theme, scp_class, secondary_entities, combat_json FROM " + getTableName()
                + " ORDER BY (id = 'warlord_kragan') DESC, id ASC";
        try (PreparedStatement ps = conn.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String id = rs.getString("id");
                String name = rs.getString("name");
                String desc = rs.getString("description");
                String entityStr = rs.getString("boss_entity_type");
                // tryParse yields null for a malformed id, so BossData can receive a null entity
                // type from a bad row.
                ResourceLocation entityRl = entityStr != null ? ResourceLocation.tryParse(entityStr) : null;
                BlockPos mainPos = new BlockPos(
                        rs.getInt("main_spawn_x"),
                        rs.getInt("main_spawn_y"),
                        rs.getInt("main_spawn_z"));
                BlockPos safePos = new BlockPos(
                        rs.getInt("safe_zone_x"),
                        rs.getInt("safe_zone_y"),
                        rs.getInt("safe_zone_z"));
                int radius = rs.getInt("arena_clear_radius");
                int cost = rs.getInt("cost");
                float scale = rs.getFloat("scale");
                // Non-positive or blank values are replaced with defaults. For example, a row with
                // scale 0 and time_limit_seconds -5 loads as scale 1.0 and 420 seconds.
                if (scale <= 0.0f) scale = 1.0f;
                int timeLimitSeconds = rs.getInt("time_limit_seconds");
                if (timeLimitSeconds <= 0) timeLimitSeconds = 420;
                String skyTheme = rs.getString("sky_theme");
                if (skyTheme == null || skyTheme.isBlank()) skyTheme = "bloodfury";
                String scpClass = BossData.normalizeScpClass(rs.getString("scp_class"));

                // Stays an empty list when the column is null, blank, malformed, or the JSON
                // literal null, which Gson parses to null.
                List<BossData.SecondaryEntitySpawn> secondaries = Collections.emptyList();
                String secJson = rs.getString("secondary_entities");
                if (secJson != null && !secJson.isBlank()) {
                    try {
                        List<BossData.SecondaryEntitySpawn> parsed = GSON.fromJson(secJson, SECONDARY_LIST_TYPE);
                        if (parsed != null) {
                            secondaries = parsed;
                        }
                    } catch (JsonParseException ignored) {
                        // keep empty secondaries on malformed row
                    }
                }

                BossCombatConfig combat = null;
                String combatJson = rs.getString("combat_json");
                if (combatJson != null && !combatJson.isBlank()) {
                    try {
                        combat = GSON.fromJson(combatJson, BossCombatConfig.class);
                    } catch (JsonParseException ignored) {
                        // falls back to a fresh combat config below
                    }
                }

                // A row with a blank id is dropped after parsing, so it never enters the map under
                // an empty key.
                if (id == null || id.isBlank()) continue;
                BossData bd = new BossData(id, name, desc, entityRl, mainPos, secondaries, safePos, radius, cost, scale,
                        timeLimitSeconds, skyTheme, scpClass);
                // A missing or malformed combat_json yields a fresh BossCombatConfig rather than
                // null.
                bd.setCombat(combat != null ? combat : new BossCombatConfig());
                bd.getOrCreateCombat();
                result.put(id, bd);
            }
        }
        return result;
    }

    private static void upsertIntoMysql(Connection conn, BossData boss) throws SQLException {
        // MySQL upsert keyed on the primary key id: a new id inserts a row, and an existing id
        // overwrites every column. updated_at is refreshed by its ON UPDATE clause. The 18
        // placeholders follow the column list order used by the parameters below.
        String sql = "INSERT INTO " + getTableName() + " ("
                + "id, name, description, boss_entity_type, "
                + "main_spawn_x, main_spawn_y, main_spawn_z, "
                + "safe_zone_x, safe_zone_y, safe_zone_z, "
                + "arena_clear_radius, cost, scale, "
                + "time_limit_seconds, sky_theme, scp_class, secondary_entities, combat_json"
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) "
                + "ON DUPLICATE KEY UPDATE "
                + "name = VALUES(name), "
                + "description = VALUES(description), "
                + "boss_entity_type = VALUES(boss_entity_type), "
                + "main_spawn_x = VALUES(main_spawn_x), "
                + "main_spawn_y = VALUES(main_spawn_y), "
                + "main_spawn_z = VALUES(main_spawn_z), "
                + "safe_zone_x = VALUES(safe_zone_x), "
                + "safe_zone_y = VALUES(safe_zone_y), "
                + "safe_zone_z = VALUES(safe_zone_z), "
                + "arena_clear_radius = VALUES(arena_clear_radius), "
                + "cost = VALUES(cost), "
                + "scale = VALUES(scale), "
                + "time_limit_seconds = VALUES(time_limit_seconds), "
                + "sky_theme = VALUES(sky_theme), "
                + "scp_class = VALUES(scp_class), "
                + "secondary_entities = VALUES(secondary_entities), "
                + "combat_json = VALUES(combat_json)";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, boss.getId());
            ps.setString(2, boss.getName());
            ps.setString(3, boss.getDescription());
            // boss_entity_type is NOT NULL, so a boss without an entity type is stored as
            // minecraft:wither.
            ps.setString(4, boss.getBossEntityType() != null
                    ? boss.getBossEntityType().toString()
                    : "minecraft:wither");
            BlockPos mainPos = boss.getMainSpawnPos();
            ps.setInt(5, mainPos.getX());
            ps.setInt(6, mainPos.getY());
            ps.setInt(7, mainPos.getZ());
            BlockPos safePos = boss.getSafeZonePos();
            ps.setInt(8, safePos.getX());
            ps.setInt(9, safePos.getY());
            ps.setInt(10, safePos.getZ());
            // Clamped before storing: a radius of 0 is stored as 1, a cost of -3 as 0, and a
            // non-positive scale as 1.0. The time limit, sky theme and SCP class are written as
            // given.
            ps.setInt(11, Math.max(1, boss.getArenaClearRadius()));
            ps.setInt(12, Math.max(0, boss.getCost()));
            ps.setFloat(13, boss.getScale() > 0.0f ? boss.getScale() : 1.0f);
            ps.setInt(14, boss.getTimeLimitSeconds());
            ps.setString(15, boss.getSkyTheme());
            ps.setString(16, boss.getScpClass());
            // Both lists and combat go in as JSON text, using the same types that
            // queryAllFromMysql uses to parse them back.
            ps.setString(17, GSON.toJson(boss.getSecondaryEntities(), SECONDARY_LIST_TYPE));
            ps.setString(18, GSON.toJson(boss.getOrCreateCombat(), BossCombatConfig.class));
            ps.executeUpdate();
        }
    }

    private static void loadFromBossesFolder() {
        try {
            // A failure here is only logged. The read that follows then returns an empty map, and
            // the later file writes fail and log on their own.
            Files.createDirectories(BOSSES_DIR);
        } catch (IOException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to create bosses config directory {}: {}",
                    BOSSES_DIR, e.getMessage());
        }

        Map<String, BossData> parsed = readBossesFolderInternal();
        // When the folder has entries, each built-in default whose id is missing is written out
        // and appended after the folder's bosses. A default boss whose file was deleted therefore
        // reappears on the next load.
        if (parsed != null && !parsed.isEmpty()) {
            Map<String, BossData> defaults = createDefaultBossMap();
            for (Map.Entry<String, BossData> def : defaults.entrySet()) {
                if (!parsed.containsKey(def.getKey())) {
                    def.getValue().getOrCreateCombat();
                    writeBossFileInternal(def.getValue());
                    parsed.put(def.getKey(), def.getValue());
                }
            }
            bossDataMap = parsed;
            MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Loaded {} boss configuration(s) from {}.",
                    bossDataMap.size(), BOSSES_DIR);
            return;
        }

        // Reached when the folder is empty, missing or unlistable (null). The legacy map is used,
        // else the defaults, and each entry is then written to its own file, so the next load
        // takes the branch above.
        Map<String, BossData> migrated = readLegacyBossMap();
        if (migrated == null || migrated.isEmpty()) {
            migrated = createDefaultBossMap();
        }
        applyLegacyKraganCombat(migrated);
        bossDataMap = migrated;
        for (BossData boss : bossDataMap.values()) {
            boss.getOrCreateCombat();
            writeBossFileInternal(boss);
        }
        MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Initialized {} boss file(s) in {}.",
                bossDataMap.size(), BOSSES_DIR);
    }

    /**
     * Returns an empty map when the folder does not exist and null when listing fails.
     * reloadConfig treats null as a failure and keeps its previous map.
     */
    private static Map<String, BossData> readBossesFolderInternal() {
        if (!Files.isDirectory(BOSSES_DIR)) {
            return new LinkedHashMap<>();
        }
        List<Path> jsonFiles = new ArrayList<>();
        try (Stream<Path> stream = Files.list(BOSSES_DIR)) {
            // The extension match ignores case, so both BOSS.JSON and boss.json are read.
            stream.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().toLowerCase().endsWith(".json"))
                    .forEach(jsonFiles::add);
        } catch (IOException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to list {}: {}",
                    BOSSES_DIR, e.getMessage());
            return null;
        }
        // The first key is false only for warlord_kragan.json (ignoring case), and false sorts
        // before true, so that file comes first. The rest follow by lowercased name. For example,
        // b.json, Warlord_Kragan.json and a.json are read in the order Warlord_Kragan.json,
        // a.json, b.json.
        jsonFiles.sort(Comparator
                .comparing((Path p) -> !p.getFileName().toString().equalsIgnoreCase("warlord_kragan.json"))
                .thenComparing(p -> p.getFileName().toString().toLowerCase()));

        Map<String, BossData> result = new LinkedHashMap<>();
        for (Path file : jsonFiles) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // The map key is the id stored inside the file, not the file name. If two files
                // carry the same id, the one later in the sort order replaces the earlier one. A
                // file that fails to read or parse is logged and skipped, and the rest still load.
                BossData boss = GSON.fromJson(reader, BossData.class);
                if (boss == null || boss.getId() == null || boss.getId().isBlank()) {
                    continue;
                }
                boss.getOrCreateCombat();
                result.put(boss.getId(), boss);
            } catch (IOException | JsonParseException e) {
                MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to read boss config {}: {}",
                        file, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns null when the file is absent, unreadable or parses to null. Otherwise it returns a
     * new LinkedHashMap that callers can extend and whose order they can rely on.
     */
    private static Map<String, BossData> readLegacyBossMap() {
        if (!Files.exists(LEGACY_CONFIG_FILE)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(LEGACY_CONFIG_FILE, StandardCharsets.UTF_8)) {
            Map<String, BossData> parsed = GSON.fromJson(reader, BOSS_DATA_MAP_TYPE);
            return parsed != null ? new LinkedHashMap<>(parsed) : null;
        } catch (IOException | JsonParseException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to read legacy bosses JSON {}: {}",
                    LEGACY_CONFIG_FILE, e.getMessage());
            return null;
        }
    }

    /**
     * Copies only the listed keys from the legacy file into warlord_kragan's combat config and
     * leaves other fields as they were. The legacy skeleton keys feed the minion fields. Any
     * exception is caught, including a root that is not a JSON object, and logged as a warning.
     */
    private static void applyLegacyKraganCombat(Map<String, BossData> map) {
        if (!Files.exists(LEGACY_KRAGAN_FILE)) {
            return;
        }
        BossData kragan = map.get("warlord_kragan");
        if (kragan == null) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(LEGACY_KRAGAN_FILE, StandardCharsets.UTF_8)) {
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            BossCombatConfig combat = kragan.getOrCreateCombat();
            if (obj.has("baseHealth")) combat.baseHealth = obj.get("baseHealth").getAsDouble();
            if (obj.has("healthMultiplierPerExtraPlayer")) {
                combat.healthMultiplierPerExtraPlayer = obj.get("healthMultiplierPerExtraPlayer").getAsDouble();
            }
            if (obj.has("baseAttackDamage")) combat.baseAttackDamage = obj.get("baseAttackDamage").getAsDouble();
            if (obj.has("damageMultiplierPerExtraPlayer")) {
                combat.damageMultiplierPerExtraPlayer = obj.get("damageMultiplierPerExtraPlayer").getAsDouble();
            }
            if (obj.has("maxDamageMultiplier")) combat.maxDamageMultiplier = obj.get("maxDamageMultiplier").getAsDouble();
            if (obj.has("maxActiveSkeletonsBase")) combat.maxActiveMinionsBase = obj.get("maxActiveSkeletonsBase").getAsInt();
            if (obj.has("extraSkeletonCapPerPlayer")) {
                combat.extraMinionCapPerPlayer = obj.get("extraSkeletonCapPerPlayer").getAsInt();
            }
            if (obj.has("rewards")) {
                Type rewardListType = new TypeToken<List<BossCombatConfig.RewardEntry>>() {}.getType();
                List<BossCombatConfig.RewardEntry> rewards = GSON.fromJson(obj.get("rewards"), rewardListType);
                // A missing, null or empty rewards array keeps the existing rewards instead of
                // clearing them.
                if (rewards != null && !rewards.isEmpty()) {
                    combat.rewards = rewards;
                }
            }
            combat.ensureDefaults();
            kragan.setCombat(combat);
        } catch (Exception e) {
            MineFieldModsAddons.LOGGER.warn("\u001B[33m[MineField Mods Addons]\u001B[0m Could not migrate legacy kragan_boss.json: {}",
                    e.getMessage());
        }
    }

    private static Path resolveBossFile(String bossId) {
        // Every character other than a letter, digit, underscore or hyphen becomes an underscore,
        // so no id can add a path separator. For example, "boss.v2/x" maps to boss_v2_x.json. Ids
        // such as "a.b" and "a/b" share the file a_b.json.
        String safeId = bossId.replaceAll("[^a-zA-Z0-9_-]", "_");
        return BOSSES_DIR.resolve(safeId + ".json");
    }

    /**
     * Deletes every json file in the bosses folder whose stored id equals bossId, whatever the
     * file is named. Files that cannot be read or parsed are left alone.
     */
    private static void deleteFilesWithBossId(String bossId) throws IOException {
        if (!Files.isDirectory(BOSSES_DIR)) {
            return;
        }
        List<Path> jsonFiles = new ArrayList<>();
        // A listing failure propagates as IOException to deleteBoss, whereas an unreadable
        // individual file is just skipped below.
        try (Stream<Path> stream = Files.list(BOSSES_DIR)) {
            stream.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().toLowerCase().endsWith(".json"))
                    .forEach(jsonFiles::add);
        }
        for (Path file : jsonFiles) {
            BossData boss;
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                boss = GSON.fromJson(reader, BossData.class);
            } catch (IOException | JsonParseException e) {
                continue;
            }
            // The comparison is against the id stored in the file, so it also catches files whose
            // name differs from the sanitized id.
            if (boss != null && bossId.equals(boss.getId())) {
                Files.deleteIfExists(file);
            }
        }
    }

    /**
     * Returns false after logging on any IO failure. newBufferedWriter with default options
     * truncates an existing file, so the file is fully replaced. The directory is recreated first
     * in case it was removed since loading.
     */
    private static boolean writeBossFileInternal(BossData boss) {
        try {
            Files.createDirectories(BOSSES_DIR);
            boss.getOrCreateCombat();
            try (Writer writer = Files.newBufferedWriter(resolveBossFile(boss.getId()), StandardCharsets.UTF_8)) {
                GSON.toJson(boss, BossData.class, writer);
            }
            return true;
        } catch (IOException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to write boss config JSON for '{}': {}",
                    boss.getId(), e.getMessage());
            return false;
        }
    }

    /**
     * Builds a new map of seven new boss objects on each call, so callers may modify and store the
     * result without affecting later calls. warlord_kragan is inserted first, matching the order
     * both loaders produce.
     */
    private static Map<String, BossData> createDefaultBossMap() {
        Map<String, BossData> defaultConfig = new LinkedHashMap<>();

        // Constructor arguments in order: id, name, description, entity type, main spawn,
        // secondary spawns, safe zone, arena clear radius, cost, scale, time limit in seconds, sky
        // theme and SCP class.
        BossData kraganBoss = new BossData(
                "warlord_kragan",
                "Warlord Kragan, La Furia Sangrienta",
                "Señor de la Guerra volcánico de clase Apollyon. Combate en 3 fases con invulnerabilidad, oleadas de Esqueletos Volcánicos, escudo de Piromantes y Cataclismo Sangriento.",
                ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "warlord_kragan"),
                new BlockPos(0, 80, 6),
                Collections.emptyList(),
                new BlockPos(0, 80, -13),
                24,
                1,
                0.5f,
                420,
                "bloodfury",
                "APOLLYON"
        );
        // Only this boss takes its whole combat config from a dedicated factory. The others start
        // from a fresh BossCombatConfig.
        kraganBoss.setCombat(BossCombatConfig.createDefaultKragan());
        defaultConfig.put(kraganBoss.getId(), kraganBoss);

        BossData furacasBoss = new BossData(
                "furacas",
                "Furacas, El Corruptor Abisal",
                "Entidad abisal clase Keter. Combate en 3 fases con cargas sónicas, cadenas atractoras, aura de esporas orbital y Despertar Abisal.",
                ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "furacas"),
                new BlockPos(0, 80, 6),
                Collections.emptyList(),
                new BlockPos(0, 80, -13),
                24,
                1,
                0.7f,
                420,
                "toxic_containment",
                "KETER"
        );
        // Only base health and base attack damage are overridden, so every other combat field
        // keeps BossCombatConfig's own defaults. The same pattern repeats for the bosses below.
        BossCombatConfig furacasCombat = new BossCombatConfig();
        furacasCombat.baseHealth = 1100.0;
        furacasCombat.baseAttackDamage = 12.0;
        furacasBoss.setCombat(furacasCombat);
        defaultConfig.put(furacasBoss.getId(), furacasBoss);

        // Shares the common arena: main spawn at (0, 80, 6) and safe zone at (0, 80, -13), which
        // is 19 blocks along -z, with a clear radius of 24.
        BossData warriorBoss = new BossData(
                "awakened_warrior",
                "Awakened Warrior, Campeón Carmesí",
                "Guerrero despertado clase Apollyon. Combate frenético en 3 fases con combos de 5 golpes, saltos sísmicos, Barrera de Sangre rompible y Strike of Fury.",
                ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "awakened_warrior"),
                new BlockPos(0, 80, 6),
                Collections.emptyList(),
                new BlockPos(0, 80, -13),
                24,
                1,
                0.95f,
                420,
                "solar_forge",
                "APOLLYON"
        );
        BossCombatConfig warriorCombat = new BossCombatConfig();
        warriorCombat.baseHealth = 1050.0;
        warriorCombat.baseAttackDamage = 14.0;
        warriorBoss.setCombat(warriorCombat);
        defaultConfig.put(warriorBoss.getId(), warriorBoss);

        BossData amondeBoss = new BossData(
                "amonde_skeleton_boss",
                "Amonde, El Coloso Óseo",
                "Coloso necromántico clase Keter. Combate en 3 fases con barridos gigantes, trampas óseas, aliento venenoso giratorio y escudo de esbirros óseos.",
                ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "amonde_skeleton_boss"),
                new BlockPos(0, 80, 6),
                Collections.emptyList(),
                new BlockPos(0, 80, -13),
                24,
                1,
                0.55f,
                420,
                "void_abyss",
                "KETER"
        );
        BossCombatConfig amondeCombat = new BossCombatConfig();
        amondeCombat.baseHealth = 1150.0;
        amondeCombat.baseAttackDamage = 13.5;
        amondeBoss.setCombat(amondeCombat);
        defaultConfig.put(amondeBoss.getId(), amondeBoss);

        // The only default with a separate arena: main spawn at x 1024, a safe zone 11 blocks
        // along +z instead of 19 along -z, a clear radius of 42 and a 480 second limit.
        BossData alocBoss = new BossData(
                "aloc_demonic_mech",
                "Áloc, El Mecha Demoníaco",
                "Mecha demoníaco colosal clase Apollyon con su propia arena volcánica (1024, 80, 0). Barridos titánicos, ráfagas giratorias de bolas de fuego y sobrecarga del reactor.",
                ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "aloc_demonic_mech"),
                new BlockPos(1024, 80, 0),
                Collections.emptyList(),
                new BlockPos(1024, 80, 11),
                42,
                1,
                0.35f,
                480,
                "bloodfury",
                "APOLLYON"
        );
        BossCombatConfig alocCombat = new BossCombatConfig();
        alocCombat.baseHealth = 1300.0;
        alocCombat.baseAttackDamage = 14.0;
        alocBoss.setCombat(alocCombat);
        defaultConfig.put(alocBoss.getId(), alocBoss);

        BossData illusionistBoss = new BossData(
                "bl_illusionist",
                "El Ilusionista",
                "Mago circense clase Keter. Invoca cajas de espadas, conejos explosivos, lluvias de naipes arcanos, dagas y un acto regenerativo en 3 fases.",
                ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "bl_illusionist"),
                new BlockPos(0, 80, 6),
                Collections.emptyList(),
                new BlockPos(0, 80, -13),
                24,
                1,
                0.55f,
                420,
                "void_abyss",
                "KETER"
        );
        BossCombatConfig illusionistCombat = new BossCombatConfig();
        illusionistCombat.baseHealth = 1000.0;
        illusionistCombat.baseAttackDamage = 12.5;
        illusionistBoss.setCombat(illusionistCombat);
        defaultConfig.put(illusionistBoss.getId(), illusionistBoss);

        BossData archerBoss = new BossData(
                "awakened_archer",
                "Awakened Archer, Cazador Celestial",
                "Arquero despertado clase Euclid. Combate ágil en 3 fases con dashes evasivos, lluvias de flechas, Piercing Skyfall, Rapid Arrows y Shot of Destruction.",
                ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "awakened_archer"),
                new BlockPos(0, 80, 6),
                Collections.emptyList(),
                new BlockPos(0, 80, -13),
                24,
                1,
                0.95f,
                420,
                "frost_eclipse",
                "EUCLID"
        );
        BossCombatConfig archerCombat = new BossCombatConfig();
        archerCombat.baseHealth = 980.0;
        archerCombat.baseAttackDamage = 13.0;
        archerBoss.setCombat(archerCombat);
        defaultConfig.put(archerBoss.getId(), archerBoss);

        return defaultConfig;
    }

    /**
     * The flag is set after loadConfig returns, whichever backend ended up being used, because
     * loadConfig handles its failures by falling back instead of throwing.
     */
    public static void loadConfigOnServer() {
        MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Loading boss configurations on server...");
        loadConfig();
        configLoadedOnServer = true;
        MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Server boss config loaded successfully ({}). Total bosses: {}",
                getStorageModeLabel(), bossDataMap.size());
    }

    /**
     * Client-side replacement from the sync packet. The data is copied into a new map so the
     * packet's map is not shared, and null becomes an empty map. Neither storage flag is touched.
     */
    public static void receiveConfigFromServer(Map<String, BossData> data) {
        bossDataMap = data == null ? new LinkedHashMap<>() : new LinkedHashMap<>(data);
        MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Client received {} boss configurations from server.",
                bossDataMap.size());
    }

    public static boolean isConfigLoadedOnServer() {
        return configLoadedOnServer;
    }

    /**
     * Read-only view over the current map. It reflects later puts and removes, but not a later
     * replacement of the map reference.
     */
    public static Map<String, BossData> getBossDataMap() {
        return Collections.unmodifiableMap(bossDataMap);
    }

    public static BossData getBossData(String id) {
        return bossDataMap.get(id);
    }

    /**
     * Loads lazily only when the server has not loaded and the map is empty. An unknown or null id
     * gets a new default kragan combat config that is not stored in the map.
     */
    public static BossCombatConfig getCombatConfig(String bossId) {
        if (!configLoadedOnServer && bossDataMap.isEmpty()) {
            loadConfig();
        }
        BossData data = bossId != null ? bossDataMap.get(bossId) : null;
        if (data != null) {
            return data.getOrCreateCombat();
        }
        return BossCombatConfig.createDefaultKragan();
    }

    /**
     * Rejects null bosses and blank ids. An incoming boss without combat inherits the stored
     * boss's combat, or a fresh one, so an edit of other fields does not erase combat settings.
     */
    public static synchronized boolean saveOrUpdateBoss(BossData boss) {
        if (boss == null || boss.getId() == null || boss.getId().isBlank()) {
            return false;
        }
        if (boss.getCombat() == null) {
            BossData existing = bossDataMap.get(boss.getId());
            boss.setCombat(existing != null ? existing.getOrCreateCombat() : new BossCombatConfig());
        } else {
            boss.getOrCreateCombat();
        }

        // File mode is used only when neither the active flag nor the setting asks for MySQL. Here
        // the map is updated before the write, so it keeps the new boss even when writing returns
        // false.
        if (!mysqlActive && !AuthConfig.useMysql()) {
            bossDataMap.put(boss.getId(), boss);
            return writeBossFileInternal(boss);
        }

        // If MySQL is enabled but loading fell back to files, a successful save here switches
        // mysqlActive on. On failure, false is returned and the map is left unchanged.
        try (Connection conn = getConnection()) {
            ensureMysqlTable(conn);
            upsertIntoMysql(conn, boss);
            mysqlActive = true;
            bossDataMap.put(boss.getId(), boss);
            return true;
        } catch (SQLException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to save boss '{}' to MySQL: {}",
                    boss.getId(), e.getMessage());
            return false;
        }
    }

    public static synchronized boolean deleteBoss(String bossId) {
        // Only ids currently in the map can be deleted. An unknown id returns false without
        // touching storage.
        if (bossId == null || bossId.isBlank() || !bossDataMap.containsKey(bossId)) {
            return false;
        }
        if (!mysqlActive && !AuthConfig.useMysql()) {
            bossDataMap.remove(bossId);
            try {
                // The sanitized file is removed first, then any other file whose stored id
                // matches, for example one renamed by hand. The map entry is already gone even if
                // either step throws.
                Files.deleteIfExists(resolveBossFile(bossId));
                deleteFilesWithBossId(bossId);
                return true;
            } catch (IOException e) {
                MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to delete boss file for '{}': {}",
                        bossId, e.getMessage());
                return false;
            }
        }
        // In MySQL mode, the map entry is removed only after the DELETE runs. A missing row still
        // counts as success.
        String sql = "DELETE FROM " + getTableName() + " WHERE id = ?";
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, bossId);
            ps.executeUpdate();
            bossDataMap.remove(bossId);
            return true;
        } catch (SQLException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to delete boss '{}' from MySQL: {}",
                    bossId, e.getMessage());
            return false;
        }
    }

    /**
     * Builds one packet from the read-only view and sends it to each player online. A null server
     * does nothing.
     */
    public static void broadcastSync(MinecraftServer server) {
        if (server == null) {
            return;
        }
        S2CBossConfigSyncPacket packet = new S2CBossConfigSyncPacket(getBossDataMap());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, packet);
        }
    }

    /**
     * Keeps a copy of the current map so a failed reload leaves it in effect, reported as success
     * false with count -1. Unlike loadConfig, a MySQL failure does not fall back to files, and the
     * file path neither migrates legacy files nor restores missing defaults.
     */
    public static synchronized ReloadResult reloadConfig() {
        MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Reloading general & per-boss configurations...");
        BossArenaConfig.load();
        Map<String, BossData> oldMap = new LinkedHashMap<>(bossDataMap);

        if (AuthConfig.useMysql()) {
            if (loadFromMysql()) {
                mysqlActive = true;
                return new ReloadResult(true, bossDataMap.size());
            }
            bossDataMap = oldMap;
            return new ReloadResult(false, -1);
        }

        mysqlActive = false;
        Map<String, BossData> parsed = readBossesFolderInternal();
        // null means listing the folder failed, as opposed to an empty folder, which is reseeded
        // with the defaults below.
        if (parsed == null) {
            bossDataMap = oldMap;
            return new ReloadResult(false, -1);
        }
        if (parsed.isEmpty()) {
            parsed = createDefaultBossMap();
            for (BossData boss : parsed.values()) {
                writeBossFileInternal(boss);
            }
        }
        bossDataMap = parsed;
        return new ReloadResult(true, bossDataMap.size());
    }

    /**
     * Outcome returned by reloadConfig. bossCount is the number of loaded bosses, or -1 when
     * success is false.
     */
    public static class ReloadResult {
        public final boolean success;
        public final int bossCount;

        public ReloadResult(boolean success, int bossCount) {
            this.success = success;
            this.bossCount = bossCount;
        }
    }
}
