/*
 * Keeps each player's bonus chunk-claim count in a UUID-keyed map and, when Open Parties and
 * Claims (OPAC) is present, reconciles it with OPAC. The map is filled once by load(), from a
 * MySQL table or from a legacy JSON file in the config directory, and MySQL changes are written
 * back one row at a time on a single daemon thread. A nested reflective helper reads a player's
 * OPAC config and claim info, takes the larger of the two bonus values, and pushes it to whichever
 * side holds less. getClaimStats and setBonusClaims call load() first; shutdown() clears the flags
 * so that the next call reloads. Reflective failures are logged and replaced by fallback stats
 * instead of being thrown.
 */
package com.zalrabex.addons.server;

import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.config.AuthConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Holds only static state; the private constructor prevents instances.
 */
public final class OpacClaimsManager {
    /**
     * Keys are UUID.toString(). Every write path shown clamps values to zero or more, so readers
     * never see a negative bonus.
     */
    private static final Map<String, Integer> BONUS_CLAIMS_MAP = new ConcurrentHashMap<>();
    /**
     * Created lazily by getExecutor() and set back to null by shutdown().
     */
    private static ExecutorService dbExecutor;
    /**
     * Set at the start of load(), before any I/O, so a failed MySQL setup is not retried until
     * shutdown() clears it.
     */
    private static boolean loaded = false;
    /**
     * True only after table creation, the initial read and the migration have all succeeded. While
     * it is false, saveBonusAsync drops writes, so changes live only in the in-memory map.
     */
    private static boolean mysqlAvailable = false;

    private OpacClaimsManager() {
    }

    /**
     * Replaces a missing or shut-down executor, so saves issued after shutdown() still get a
     * worker. One thread runs saves in submission order, so the last value submitted for a player
     * is the last one written. The daemon flag keeps the thread from holding the JVM open.
     */
    private static synchronized java.util.concurrent.ExecutorService getExecutor() {
        if (dbExecutor == null || dbExecutor.isShutdown() || dbExecutor.isTerminated()) {
            dbExecutor = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "MineField-ChunkBonuses-DB");
                t.setDaemon(true);
                return t;
            });
        }
        return dbExecutor;
    }

    private static String getTableName() {
        // The table name is joined into the SQL text rather than bound as a parameter, which is
        // why the configured prefix goes through the identifier sanitizer first.
        String prefix = com.zalrabex.addons.config.ProfileRewardsConfig.sanitizeSqlIdentifier(com.zalrabex.addons.config.AuthConfig.getTablePrefix(), "minefield_addons_");
        return prefix + "chunk_bonuses";
    }

    private static Connection getConnection() throws SQLException {
        // Opens a new connection on every call. Each caller closes it with try-with-resources, and
        // timeouts come from the URL that AuthConfig builds.
        return DriverManager.getConnection(
                AuthConfig.getJdbcUrlWithTimeouts(),
                AuthConfig.getDbUsername(),
                AuthConfig.getDbPassword()
        );
    }

    /**
     * Runs at most once per load/shutdown cycle. It reads the legacy JSON, clears the cache, and
     * then either loads, migrates and deletes through MySQL, or copies the legacy values straight
     * into memory.
     */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;

        // Stays null when there is no file or the file cannot be parsed; an empty map means the
        // file existed but held no entries.
        Map<String, Integer> legacyData = null;
        // The legacy file is removed only after its contents have been migrated to MySQL.
        Path legacyPath = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("minefield_mods_addons_chunk_bonuses.json");
        if (java.nio.file.Files.exists(legacyPath)) {
            try (java.io.Reader reader = java.nio.file.Files.newBufferedReader(legacyPath, java.nio.charset.StandardCharsets.UTF_8)) {
                java.lang.reflect.Type mapType = new com.google.gson.reflect.TypeToken<Map<String, Integer>>() {}.getType();
                // An unreadable file is only logged; loading continues without legacy data.
                legacyData = new com.google.gson.Gson().fromJson(reader, mapType);
            } catch (Exception e) {
                MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Could not read legacy chunk bonuses file: {}", e.getMessage());
            }
        }

        // Cleared after the file read so that entries left from an earlier load cycle do not
        // survive a reload.
        BONUS_CLAIMS_MAP.clear();

        if (AuthConfig.useMysql()) {
            try {
                // Loads the MySQL Connector/J driver class. If it is missing, the exception lands
                // in the outer catch and MySQL is marked unavailable.
                Class.forName("com.mysql.cj.jdbc.Driver");
                try (Connection conn = getConnection()) {
                    String table = getTableName();
                    // The uuid primary key is what lets the ON DUPLICATE KEY upserts in this class
                    // update the existing row for a player.
                    String ddl =
                            "CREATE TABLE IF NOT EXISTS " + table + " (" +
                            "uuid VARCHAR(36) NOT NULL, " +
                            "bonus_claims INT NOT NULL DEFAULT 0, " +
                            "updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, " +
                            "PRIMARY KEY (uuid)" +
                            ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4";
                    try (java.sql.Statement stmt = conn.createStatement()) {
                        stmt.execute(ddl);
                    }

                    // Load values
                    String selectSql = "SELECT uuid, bonus_claims FROM " + table;
                    try (PreparedStatement ps = conn.prepareStatement(selectSql);
                         ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            String uuid = rs.getString("uuid");
                            // Negative stored values are read as 0, and rows with a null or blank
                            // uuid are skipped.
                            int bonus = Math.max(0, rs.getInt("bonus_claims"));
                            if (uuid != null && !uuid.isBlank()) {
                                BONUS_CLAIMS_MAP.put(uuid, bonus);
                            }
                        }
                    }

                    // Migrate from legacy JSON file if needed
                    if (legacyData != null && !legacyData.isEmpty()) {
                        // GREATEST keeps the larger of the database value and the legacy value.
                        // For example, with 40 in the database and 60 in the legacy file, the row
                        // becomes 60.
                        String upsertSql = "INSERT INTO " + table + " (uuid, bonus_claims) VALUES (?, ?) " +
                                "ON DUPLICATE KEY UPDATE bonus_claims = GREATEST(bonus_claims, VALUES(bonus_claims))";
                        try (PreparedStatement ups = conn.prepareStatement(upsertSql)) {
                            for (Map.Entry<String, Integer> entry : legacyData.entrySet()) {
                                if (entry.getKey() != null && entry.getValue() != null) {
                                    int val = Math.max(0, entry.getValue());
                                    // current holds the row just read from MySQL, so only legacy
                                    // values that raise a player's bonus are batched. Database 40
                                    // with legacy 25 is skipped; legacy 60 updates both the map
                                    // and the batch.
                                    int current = BONUS_CLAIMS_MAP.getOrDefault(entry.getKey(), 0);
                                    if (val > current) {
                                        BONUS_CLAIMS_MAP.put(entry.getKey(), val);
                                        ups.setString(1, entry.getKey());
                                        ups.setInt(2, val);
                                        ups.addBatch();
                                    }
                                }
                            }
                            ups.executeBatch();
                        }
                    }
                    // Reached only when every step above succeeded, because any exception jumps to
                    // the outer catch and keeps the file for the next load. A parsed but empty
                    // file is deleted too.
                    if (legacyData != null) {
                        try {
                            java.nio.file.Files.deleteIfExists(legacyPath);
                            MineFieldModsAddons.LOGGER.info("[MineField Mods Addons] Removed legacy chunk bonuses JSON file.");
                        } catch (Exception e) {
                            MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Failed to delete legacy chunk bonuses file: {}", e.getMessage());
                        }
                    }

                    // Enables saveBonusAsync for the rest of this load cycle.
                    mysqlAvailable = true;
                    MineFieldModsAddons.LOGGER.info("[MineField Mods Addons] Loaded {} chunk bonus record(s) from MySQL.", BONUS_CLAIMS_MAP.size());
                }
            } catch (Exception e) {
                // The map keeps any rows put into it before the failure, but no saves reach the
                // database until a later load succeeds.
                mysqlAvailable = false;
                MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Failed to initialize MySQL chunk bonuses table: {}", e.getMessage());
            }
        } else {
            // Just use the legacy data directly in RAM cache for non-MySQL setups
            if (legacyData != null) {
                // Without MySQL the legacy file is the only source. It is never rewritten or
                // deleted here, so bonuses changed at runtime last only until the next reload.
                for (Map.Entry<String, Integer> entry : legacyData.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        BONUS_CLAIMS_MAP.put(entry.getKey(), Math.max(0, entry.getValue()));
                    }
                }
            }
        }
    }

    /**
     * Resetting loaded makes the next getClaimStats or setBonusClaims reload the data.
     * ExecutorService.shutdown() lets already queued saves run but rejects new ones until
     * getExecutor() makes a fresh executor. The OPAC reflection state is not reset.
     */
    public static synchronized void shutdown() {
        loaded = false;
        mysqlAvailable = false;
        if (dbExecutor != null) {
            dbExecutor.shutdown();
            dbExecutor = null;
        }
    }

    /**
     * Fire-and-forget upsert of one player's bonus. Unlike the migration upsert, it overwrites the
     * row, so lowering a bonus does take effect in MySQL.
     */
    private static void saveBonusAsync(UUID uuid, int bonusClaims) {
        if (!AuthConfig.useMysql() || !mysqlAvailable || uuid == null) {
            return;
        }
        String key = uuid.toString();
        // The key and the clamped value are captured before submit, so the worker writes exactly
        // the value passed at call time.
        int clamped = Math.max(0, bonusClaims);
        getExecutor().submit(() -> {
            // getTableName() runs on the worker thread, at the moment the save executes.
            String sql = "INSERT INTO " + getTableName() + " (uuid, bonus_claims) VALUES (?, ?) " +
                    "ON DUPLICATE KEY UPDATE bonus_claims = VALUES(bonus_claims)";
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, key);
                ps.setInt(2, clamped);
                ps.executeUpdate();
            } catch (SQLException e) {
                // A failed save is only logged; the in-memory value stays as set.
                MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Error saving chunk bonus to MySQL for {}: {}", key, e.getMessage());
            }
        });
    }

    public static boolean isOpacLoaded() {
        // Checked before any OPAC reflection, so OPAC classes are never loaded on servers without
        // that mod id.
        return ModList.get().isLoaded("openpartiesandclaims");
    }

    /**
     * Triggers the lazy load, reads the cached bonus, and lets OPAC reconcile it when the mod is
     * present. For a stored bonus of 20 with no OPAC, it returns used 0, default 500, bonus 20,
     * total 520.
     */
    public static ClaimStats getClaimStats(ServerPlayer player) {
        load();
        UUID uuid = player.getUUID();
        String key = uuid.toString();
        int storedBonus = Math.max(0, BONUS_CLAIMS_MAP.getOrDefault(key, 0));

        if (isOpacLoaded()) {
            try {
                return OpacInternal.syncAndGetStats(player, storedBonus);
            } catch (Throwable t) {
                // Catching Throwable also covers linkage errors from OPAC classes, which then fall
                // through to the 500-based fallback below.
                MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Failed to query OpenPAC via reflection", t);
            }
        }
        
        // Fallback or un-synced stats
        int fallbackDefault = 500;
        return new ClaimStats(0, fallbackDefault, storedBonus, fallbackDefault + storedBonus);
    }

    /**
     * Starts from the bonus returned by getClaimStats, which may already have been raised to
     * OPAC's value. Negative amounts subtract with a floor of 0, so a bonus of 30 plus -50 gives
     * 0.
     */
    public static ClaimStats addBonusClaims(ServerPlayer player, int amountToAdd) {
        ClaimStats current = getClaimStats(player);
        int newBonus = Math.max(0, current.bonusClaims() + amountToAdd);
        return setBonusClaims(player, newBonus);
    }

    /**
     * Updates the cache, queues the MySQL save and writes the value into OPAC. It then returns
     * fresh stats from getClaimStats, so if OPAC still reports a higher bonus, that higher value
     * wins and is stored again.
     */
    public static ClaimStats setBonusClaims(ServerPlayer player, int newBonusVal) {
        load();
        int clamped = Math.max(0, newBonusVal);
        UUID uuid = player.getUUID();
        BONUS_CLAIMS_MAP.put(uuid.toString(), clamped);
        saveBonusAsync(uuid, clamped);

        if (isOpacLoaded()) {
            try {
                OpacInternal.applyBonusToOpac(player.getServer(), uuid, clamped);
            } catch (Throwable t) {
                MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Failed to set OPAC bonus claims via reflection", t);
            }
        }

        // OPAC receives the value before this re-read, so the reconcile step normally sees
        // matching values on both sides.
        return getClaimStats(player);
    }

    /**
     * In every instance built in this class, totalClaims equals defaultClaims plus bonusClaims.
     */
    public record ClaimStats(int usedClaims, int defaultClaims, int bonusClaims, int totalClaims) {}
    /**
     * (0, 0) is returned whenever OPAC is absent, not hooked, or the query fails.
     */
    public record ForceloadStats(int usedForceloads, int maxForceloads) {}

    /**
     * Does not call load() and never touches the bonus map; the values come only from OPAC.
     */
    public static ForceloadStats getForceloadStats(ServerPlayer player) {
        if (player == null || !isOpacLoaded()) {
            return new ForceloadStats(0, 0);
        }
        try {
            return OpacInternal.getForceloadStats(player);
        } catch (Throwable t) {
            // Logged at debug level, so a failed forceload query stays quiet in normal logs.
            MineFieldModsAddons.LOGGER.debug("[MineField Mods Addons] Could not query OPAC forceload stats: {}", t.getMessage());
            return new ForceloadStats(0, 0);
        }
    }

    /**
     * Reflective access to the Open Parties and Claims API.
     */
    private static final class OpacInternal {
        /**
         * Set at the start of init(), so a failed hook is never retried for the life of the class.
         */
        private static boolean initialized = false;
        /**
         * True only when the API getter and both manager getters resolved; every entry point
         * returns early while it is false.
         */
        private static boolean available = false;

        // Reflected OPAC methods
        private static Method getApiMethod;
        /**
         * Each cached handle stays null when it cannot be resolved, and each use below checks for
         * null before invoking it.
         */
        private static Method getServerClaimsManagerMethod;
        private static Method getPlayerConfigManagerMethod;
        private static Method getLoadedConfigMethod;
        private static Object bonusChunkClaimsOption;
        /**
         * Optional; when it is null, the forceload bonus is treated as 0.
         */
        private static Object bonusChunkForceloadsOption;
        private static Method getEffectiveMethod;
        private static Method tryToSetMethod;
        private static Method forceSetMethod;
        private static Method hasPlayerInfoMethod;
        private static Method getPlayerInfoMethod;
        /**
         * Resolved lazily from the runtime class of the first player-info object seen, then
         * reused.
         */
        private static Method getClaimCountMethod;
        private static Method getForceloadCountMethod;
        private static Method getPlayerBaseClaimLimitMethod;
        private static Method getPlayerBaseForceloadLimitMethod;

        private static synchronized void init() {
            if (initialized) {
                return;
            }
            initialized = true;

            try {
                // 1. Load classes
                Class<?> openPACServerAPIClass = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
                // A static method, invoked later with a null receiver.
                getApiMethod = openPACServerAPIClass.getMethod("get", MinecraftServer.class);
                getServerClaimsManagerMethod = openPACServerAPIClass.getMethod("getServerClaimsManager");
                getPlayerConfigManagerMethod = openPACServerAPIClass.getMethod("getPlayerConfigManager");

                // 2. Retrieve the PlayerConfigOption BONUS_CHUNK_CLAIMS
                Class<?> playerConfigOptionsClass = Class.forName("xaero.pac.common.server.player.config.api.v2.PlayerConfigOptions");
                Field bonusField = playerConfigOptionsClass.getField("BONUS_CHUNK_CLAIMS");
                // A static field, hence get(null).
                bonusChunkClaimsOption = bonusField.get(null);

                try {
                    Field flBonusField = playerConfigOptionsClass.getField("BONUS_CHUNK_FORCELOADS");
                    bonusChunkForceloadsOption = flBonusField.get(null);
                } catch (Throwable e) {
                    // Ignore
                }

                // 3. Get methods of IPlayerConfigManagerAPI
                Class<?> configManagerClass = Class.forName("xaero.pac.common.server.player.config.api.v2.IPlayerConfigManagerAPI");
                // getLoadedConfig returns only configs already held in memory; a null result makes
                // callers skip both the config read and the config write.
                getLoadedConfigMethod = configManagerClass.getMethod("getLoadedConfig", UUID.class);

                // 4. Get methods of IPlayerConfigAPI
                Class<?> playerConfigAPIClass = Class.forName("xaero.pac.common.server.player.config.api.v2.IPlayerConfigAPI");
                // Methods are matched by name and parameter count only, because their parameter
                // types are OPAC classes that are not available at compile time here.
                for (Method m : playerConfigAPIClass.getMethods()) {
                    if (m.getName().equals("getEffective") && m.getParameterCount() == 1) {
                        getEffectiveMethod = m;
                    } else if (m.getName().equals("tryToSet") && m.getParameterCount() == 2) {
                        tryToSetMethod = m;
                    }
                }
                
                // PlayerConfig.forceSet, used when tryToSet does not succeed
                try {
                    // The concrete config class; forceSet is invoked on objects returned by
                    // getLoadedConfig.
                    Class<?> playerConfigClass = Class.forName("xaero.pac.common.server.player.config.PlayerConfig");
                    for (Method m : playerConfigClass.getMethods()) {
                        if (m.getName().equals("forceSet") && m.getParameterCount() == 2) {
                            forceSetMethod = m;
                            break;
                        }
                    }
                } catch (Throwable e) {
                    // Ignore, forceSet may not be accessible
                }

                // 5. Server Claims Manager methods
                Class<?> claimsManagerClass = Class.forName("xaero.pac.common.server.claims.api.IServerClaimsManagerAPI");
                hasPlayerInfoMethod = claimsManagerClass.getMethod("hasPlayerInfo", UUID.class);
                getPlayerInfoMethod = claimsManagerClass.getMethod("getPlayerInfo", UUID.class);
                // Required. Unlike the optional lookups, a missing method here throws into the
                // outer catch and leaves available false.
                getPlayerBaseClaimLimitMethod = claimsManagerClass.getMethod("getPlayerBaseClaimLimit", ServerPlayer.class);
                try {
                    getPlayerBaseForceloadLimitMethod = claimsManagerClass.getMethod("getPlayerBaseForceloadLimit", ServerPlayer.class);
                } catch (Throwable e) {
                    // Ignore, method may not exist in this OPAC version
                }

                // Any exception above skips this line, so available can only become true here.
                available = (getApiMethod != null && getServerClaimsManagerMethod != null && getPlayerConfigManagerMethod != null);
                if (available) {
                    MineFieldModsAddons.LOGGER.info("[MineField Mods Addons] Open Parties and Claims hooked successfully via reflection.");
                }
            } catch (Throwable t) {
                available = false;
                MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Could not hook into Open Parties and Claims API: {}", t.getMessage());
            }
        }

        /**
         * Reconciles the bonus with OPAC and builds the stats. With stored 30 and OPAC 50, the
         * effective bonus is 50 and the cache and MySQL are updated. With stored 50 and OPAC 30,
         * the OPAC config is set to 50.
         */
        static ClaimStats syncAndGetStats(ServerPlayer player, int storedBonus) {
            init();
            if (!available) {
                int fallback = 500;
                return new ClaimStats(0, fallback, storedBonus, fallback + storedBonus);
            }

            MinecraftServer server = player.getServer();
            if (server == null) {
                // Without a server the base limit is reported as 0 rather than the 500 fallback.
                return new ClaimStats(0, 0, storedBonus, storedBonus);
            }

            try {
                // Get APIs
                Object api = getApiMethod.invoke(null, server);
                if (api == null) {
                    return new ClaimStats(0, 500, storedBonus, 500 + storedBonus);
                }
                Object claimsManager = getServerClaimsManagerMethod.invoke(api);
                Object configManager = getPlayerConfigManagerMethod.invoke(api);

                UUID uuid = player.getUUID();

                // 1. Resolve bonus claims from OPAC player config manager
                Object playerConfig = (configManager != null && getLoadedConfigMethod != null) ? getLoadedConfigMethod.invoke(configManager, uuid) : null;
                int opacBonus = 0;
                if (playerConfig != null && getEffectiveMethod != null && bonusChunkClaimsOption != null) {
                    Object val = getEffectiveMethod.invoke(playerConfig, bonusChunkClaimsOption);
                    if (val instanceof Number n) {
                        opacBonus = Math.max(0, n.intValue());
                    }
                }

                // Effective bonus = the higher of the value OPAC holds and the stored one;
                // whichever side is lower gets updated to it.
                int effectiveBonus = Math.max(storedBonus, opacBonus);

                // The async save only reaches MySQL when it is available; otherwise only the map
                // changes.
                if (effectiveBonus != storedBonus) {
                    BONUS_CLAIMS_MAP.put(uuid.toString(), effectiveBonus);
                    saveBonusAsync(uuid, effectiveBonus);
                }
                if (effectiveBonus != opacBonus && playerConfig != null) {
                    applyBonusToConfig(playerConfig, effectiveBonus);
                }

                // 2. Resolve used claims from OPAC
                int usedClaims = 0;
                if (claimsManager != null && hasPlayerInfoMethod != null && getPlayerInfoMethod != null) {
                    // The API returns a primitive boolean, which invoke boxes; the null-safe TRUE
                    // check guards the cast result.
                    Boolean hasInfo = (Boolean) hasPlayerInfoMethod.invoke(claimsManager, uuid);
                    if (Boolean.TRUE.equals(hasInfo)) {
                        Object info = getPlayerInfoMethod.invoke(claimsManager, uuid);
                        if (info != null) {
                            if (getClaimCountMethod == null) {
                                // A missing getClaimCount method throws into the catch below and
                                // returns fallback stats for this call.
                                getClaimCountMethod = info.getClass().getMethod("getClaimCount");
                            }
                            Object countVal = getClaimCountMethod.invoke(info);
                            if (countVal instanceof Number n) {
                                usedClaims = Math.max(0, n.intValue());
                            }
                        }
                    }
                }

                // 3. Get default base claim limit of the player from the claims manager via reflection
                int defaultClaims = 500;
                if (claimsManager != null && getPlayerBaseClaimLimitMethod != null) {
                    Object limitVal = getPlayerBaseClaimLimitMethod.invoke(claimsManager, player);
                    if (limitVal instanceof Number n) {
                        defaultClaims = Math.max(0, n.intValue());
                    }
                }

                // Total limit is base + bonus
                int totalClaims = defaultClaims + effectiveBonus;

                // For example, a base of 500 plus an effective bonus of 50 reports a total of 550.
                return new ClaimStats(usedClaims, defaultClaims, effectiveBonus, totalClaims);

            } catch (Throwable t) {
                MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Error querying OPAC via reflection", t);
                int fallback = 500;
                // The fallback uses the stored bonus, not any value reconciled before the failure.
                return new ClaimStats(0, fallback, storedBonus, fallback + storedBonus);
            }
        }

        /**
         * Writes the bonus only into a config OPAC already has loaded; otherwise it silently does
         * nothing.
         */
        static void applyBonusToOpac(MinecraftServer server, UUID uuid, int bonusClaims) {
            init();
            if (!available || server == null) {
                return;
            }
            try {
                Object api = getApiMethod.invoke(null, server);
                if (api == null) {
                    return;
                }
                Object configManager = getPlayerConfigManagerMethod.invoke(api);
                if (configManager != null && getLoadedConfigMethod != null) {
                    Object playerConfig = getLoadedConfigMethod.invoke(configManager, uuid);
                    if (playerConfig != null) {
                        applyBonusToConfig(playerConfig, bonusClaims);
                    }
                }
            } catch (Throwable t) {
                MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Error applying bonus claims to OPAC via reflection", t);
            }
        }

        /**
         * Tries OPAC's regular setter, which reports its outcome as a result whose text contains
         * SUCCESS. If that text is missing or the setter is unavailable, it falls back to
         * forceSet. Every exception is swallowed, so callers cannot tell whether the write took
         * effect.
         */
        private static void applyBonusToConfig(Object playerConfig, int bonusClaims) {
            if (playerConfig == null || bonusChunkClaimsOption == null) {
                return;
            }
            try {
                // Try standard tryToSet first
                boolean success = false;
                if (tryToSetMethod != null) {
                    // bonusClaims is boxed to an Integer for the reflective call.
                    Object res = tryToSetMethod.invoke(playerConfig, bonusChunkClaimsOption, bonusClaims);
                    if (res != null && res.toString().contains("SUCCESS")) {
                        success = true;
                    }
                }

                // If tryToSet does not report success, force set it
                if (!success && forceSetMethod != null) {
                    forceSetMethod.invoke(playerConfig, bonusChunkClaimsOption, bonusClaims);
                }
            } catch (Throwable t) {
                // Ignore
            }
        }

        /**
         * Reads the used forceloads from player info and builds the maximum as the base limit plus
         * the config bonus; it returns (0, 0) on any early exit.
         */
        static ForceloadStats getForceloadStats(ServerPlayer player) {
            init();
            if (!available || player == null) {
                return new ForceloadStats(0, 0);
            }

            MinecraftServer server = player.getServer();
            if (server == null) {
                return new ForceloadStats(0, 0);
            }

            try {
                Object api = getApiMethod.invoke(null, server);
                if (api == null) {
                    return new ForceloadStats(0, 0);
                }

                Object claimsManager = getServerClaimsManagerMethod.invoke(api);
                Object configManager = getPlayerConfigManagerMethod.invoke(api);
                UUID uuid = player.getUUID();

                // 1. Used forceloads from player info
                int usedForceloads = 0;
                if (claimsManager != null && hasPlayerInfoMethod != null && getPlayerInfoMethod != null) {
                    Boolean hasInfo = (Boolean) hasPlayerInfoMethod.invoke(claimsManager, uuid);
                    if (Boolean.TRUE.equals(hasInfo)) {
                        Object info = getPlayerInfoMethod.invoke(claimsManager, uuid);
                        if (info != null) {
                            // While the method is missing, the lookup is repeated on every call
                            // and the used count stays 0.
                            if (getForceloadCountMethod == null) {
                                try {
                                    getForceloadCountMethod = info.getClass().getMethod("getForceloadCount");
                                } catch (NoSuchMethodException e) {
                                    // Method might not exist in this OPAC version
                                }
                            }
                            if (getForceloadCountMethod != null) {
                                Object val = getForceloadCountMethod.invoke(info);
                                if (val instanceof Number n) {
                                    usedForceloads = Math.max(0, n.intValue());
                                }
                            }
                        }
                    }
                }

                // 2. Max forceloads = base forceload limit from the claims manager
                // plus any forceload bonus from the player config.
                int baseForceloads = 0;
                if (claimsManager != null && getPlayerBaseForceloadLimitMethod != null) {
                    Object val = getPlayerBaseForceloadLimitMethod.invoke(claimsManager, player);
                    if (val instanceof Number n) {
                        baseForceloads = Math.max(0, n.intValue());
                    }
                }

                int bonusForceloads = 0;
                if (configManager != null && getLoadedConfigMethod != null && getEffectiveMethod != null && bonusChunkForceloadsOption != null) {
                    Object playerConfig = getLoadedConfigMethod.invoke(configManager, uuid);
                    if (playerConfig != null) {
                        Object val = getEffectiveMethod.invoke(playerConfig, bonusChunkForceloadsOption);
                        if (val instanceof Number n) {
                            bonusForceloads = Math.max(0, n.intValue());
                        }
                    }
                }

                // Never let the displayed max drop below what is actually in use, so the
                // remaining count can never read negative.
                int maxForceloads = Math.max(usedForceloads, baseForceloads + bonusForceloads);
                // For example, 5 forceloads in use with a base of 2 and a bonus of 1 reports a
                // maximum of 5.
                return new ForceloadStats(usedForceloads, maxForceloads);

            } catch (Throwable t) {
                MineFieldModsAddons.LOGGER.debug("[MineField Mods Addons] Error querying OPAC forceload stats: {}", t.getMessage());
                return new ForceloadStats(0, 0);
            }
        }
    }
}
