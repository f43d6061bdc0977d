/*
 * Runs server-side teleport commands: player-to-player requests (tpa), returning to a saved "back"
 * position, going to spawn, and named homes. Each command entry point calls load(), then runs
 * checks such as cooldowns, dimension rules, a busy warmup and a dry-run payment check. It then
 * either finishes at once or queues a PendingWarmup. The server tick handler completes a warmup
 * when its time is up, and the move, damage and death handlers cancel it. Completion charges the
 * player, applies the cooldown, can record a back location, and teleports. Back locations and
 * homes live in concurrent maps, loaded once from MySQL or JSON and written through a single
 * background thread.
 */
package com.zalrabex.addons.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.config.AuthConfig;
import com.zalrabex.addons.config.ProfileRewardsConfig;
import com.zalrabex.addons.config.TeleportConfig;
import com.zalrabex.addons.menu.ATMMenu;
import com.zalrabex.addons.network.S2COpenTpaGuiPacket;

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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.GAME)
public final class TeleportManager {

    /**
     * A position with its dimension id in the "namespace:path" text form from
     * location().toString(), plus yaw (yRot) and pitch (xRot). Used for back locations, homes and
     * the resolved spawn, and serialized by Gson into the JSON files.
     */
    public record SavedLocation(String dimension, double x, double y, double z, float yRot, float xRot) {}
    /**
     * A pending teleport request. The id is its key in PENDING_REQUESTS and is embedded in the
     * accept/deny chat buttons; createdAtMs picks the newest request and expiresAtMs drives
     * cleanup, both in epoch milliseconds.
     */
    public record TpaRequest(String id, UUID senderUuid, String senderName, UUID targetUuid, String targetName, long createdAtMs, long expiresAtMs) {}

    /**
     * A queued teleport for one player, keyed by that player's UUID in PENDING_WARMUPS. The start
     * dimension and coordinates are captured when the warmup begins so the tick handler can cancel
     * it if the player moves away.
     */
    private static final class PendingWarmup {
        final UUID playerUuid;
        final String type; // "tpa", "back", "spawn", or "home"
        /**
         * Set only for "tpa" warmups; targetLocation is set for "back", "spawn" and "home";
         * targetName only for "home", where it feeds the success message.
         */
        @Nullable
        final UUID tpaTargetUuid;
        @Nullable
        final SavedLocation targetLocation;
        @Nullable
        final String targetName;
        final String startDimension;
        final double startX;
        final double startY;
        final double startZ;
        final long executeAtMs;
        /**
         * The only mutable field. The tick handler compares it with the freshly computed remaining
         * seconds so the action bar and tick sound change only once per whole second.
         */
        int lastAnnouncedSec;

        PendingWarmup(UUID playerUuid, String type, @Nullable UUID tpaTargetUuid, @Nullable SavedLocation targetLocation, @Nullable String targetName, String startDimension, double startX, double startY, double startZ, long executeAtMs, int lastAnnouncedSec) {
            this.playerUuid = playerUuid;
            this.type = type;
            this.tpaTargetUuid = tpaTargetUuid;
            this.targetLocation = targetLocation;
            this.targetName = targetName;
            this.startDimension = startDimension;
            this.startX = startX;
            this.startY = startY;
            this.startZ = startZ;
            this.executeAtMs = executeAtMs;
            this.lastAnnouncedSec = lastAnnouncedSec;
        }
    }

    /**
     * Home names after trimming and lower-casing: 1 to 32 characters drawn from lowercase letters,
     * digits, underscore and hyphen. "my_base" passes, "my base" fails on the space.
     */
    private static final Pattern VALID_HOME_NAME = Pattern.compile("^[a-z0-9_-]{1,32}$");
    /**
     * Local homes store, used when MySQL is off or failed to initialize; it sits in a mod
     * subfolder of the config directory.
     */
    private static final Path HOMES_LOCAL_FILE = FMLPaths.CONFIGDIR.get().resolve("minefield_mods_addons").resolve("minefield_mods_addons_homes.json");

    /**
     * Last back location per player, keyed by the UUID's string form so it matches both the MySQL
     * uuid column and the JSON map keys.
     */
    private static final Map<String, SavedLocation> BACK_LOCATIONS = new ConcurrentHashMap<>();
    /**
     * Outer key is the player UUID string, inner key the lower-cased home name; inner maps are
     * concurrent too because the DB thread serializes this whole structure while the server thread
     * edits it.
     */
    private static final Map<String, Map<String, SavedLocation>> HOMES = new ConcurrentHashMap<>();
    /**
     * Keyed by the short request id. Expired entries are not removed on a timer;
     * cleanupExpiredRequests prunes them at the start of the tpa entry points.
     */
    private static final Map<String, TpaRequest> PENDING_REQUESTS = new ConcurrentHashMap<>();
    /**
     * Cooldown maps hold each player's expiry time in epoch milliseconds; they are kept only in
     * memory and are read through getRemainingCooldown, which drops stale entries.
     */
    private static final Map<UUID, Long> TPA_COOLDOWNS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> BACK_COOLDOWNS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> SPAWN_COOLDOWNS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> HOME_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * At most one warmup per player, since the map key is the player UUID; the entry points refuse
     * to start a second one.
     */
    private static final Map<UUID, PendingWarmup> PENDING_WARMUPS = new ConcurrentHashMap<>();
    /**
     * Single-thread executor, so database and file writes run one at a time in the order they were
     * submitted.
     */
    private static ExecutorService dbExecutor;
    /**
     * Guards the one-time storage load in load(); shutdown() resets it so the next load() reads
     * storage again.
     */
    private static boolean backLoaded = false;
    /**
     * Becomes true only after the MySQL tables were created and read without error; the save
     * methods check it so they never write to a database that failed to initialize.
     */
    private static boolean mysqlAvailable = false;

    private TeleportManager() {}

    /**
     * Creates the executor lazily and again after shutdown() or termination, so a write submitted
     * after a restart still has a live thread. The thread is a daemon and does not keep the JVM
     * alive. Synchronized so two callers cannot each build an executor.
     */
    private static synchronized ExecutorService getExecutor() {
        if (dbExecutor == null || dbExecutor.isShutdown() || dbExecutor.isTerminated()) {
            dbExecutor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "MineField-BackLocations-DB");
                t.setDaemon(true);
                return t;
            });
        }
        return dbExecutor;
    }

    /**
     * The configured prefix goes through sanitizeSqlIdentifier, with a fallback default, because
     * the name is concatenated into SQL text and cannot be a bound parameter.
     */
    private static String getTableName() {
        String prefix = ProfileRewardsConfig.sanitizeSqlIdentifier(AuthConfig.getTablePrefix(), "minefield_addons_");
        return prefix + "back_locations";
    }

    private static String getHomesTableName() {
        String prefix = ProfileRewardsConfig.sanitizeSqlIdentifier(AuthConfig.getTablePrefix(), "minefield_addons_");
        return prefix + "homes";
    }

    /**
     * Opens a new connection on every call; callers close it with try-with-resources. The JDBC URL
     * comes from AuthConfig with timeouts added.
     */
    private static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(AuthConfig.getJdbcUrlWithTimeouts(), AuthConfig.getDbUsername(), AuthConfig.getDbPassword());
    }

    /**
     * Reloads the teleport config on every call, but reads storage only once because of
     * backLoaded. Entry points call it first so the maps are filled before use. It migrates a
     * legacy JSON back-location file, then loads back locations and homes from MySQL, or homes
     * from the local file if MySQL is off or fails.
     */
    public static synchronized void load() {
        TeleportConfig.load();
        if (backLoaded) {
            return;
        }
        backLoaded = true;

        Map<String, SavedLocation> legacyData = null;
        // The legacy file sits directly in the config directory, not in the mod subfolder used for
        // homes.
        Path legacyPath = FMLPaths.CONFIGDIR.get().resolve("minefield_mods_addons_back_locations.json");
        if (Files.exists(legacyPath)) {
            try (Reader reader = Files.newBufferedReader(legacyPath, StandardCharsets.UTF_8)) {
                Type mapType = new TypeToken<Map<String, SavedLocation>>() {}.getType();
                legacyData = new Gson().fromJson(reader, mapType);
            } catch (Exception e) {
                MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Could not read legacy back locations file: {}", e.getMessage());
            }
            // The legacy file is deleted after the read attempt, so this migration step runs at
            // most once per file.
            try {
                Files.deleteIfExists(legacyPath);
                MineFieldModsAddons.LOGGER.info("[MineField Mods Addons] Removed legacy back locations JSON file.");
            } catch (Exception e) {
                MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Failed to delete legacy back locations file: {}", e.getMessage());
            }
        }

        // Cleared before repopulating so a second load after shutdown() does not keep stale
        // entries.
        BACK_LOCATIONS.clear();
        if (AuthConfig.useMysql()) {
            try {
                // Loading the driver class by name throws ClassNotFoundException if the driver is
                // absent; the outer catch then marks MySQL unavailable and falls back to the local
                // homes file.
                Class.forName("com.mysql.cj.jdbc.Driver");
                try (Connection conn = getConnection()) {
                    String table = getTableName();
                    // One row per player (uuid is the primary key), so later saves can upsert;
                    // updated_at is maintained by MySQL itself.
                    String ddl = "CREATE TABLE IF NOT EXISTS " + table
                            + " (uuid VARCHAR(36) NOT NULL, dimension VARCHAR(128) NOT NULL, x DOUBLE NOT NULL, y DOUBLE NOT NULL, z DOUBLE NOT NULL, y_rot FLOAT NOT NULL, x_rot FLOAT NOT NULL, updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, PRIMARY KEY (uuid)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4";
                    try (Statement stmt = conn.createStatement()) {
                        stmt.execute(ddl);
                    }

                    String selectSql = "SELECT uuid, dimension, x, y, z, y_rot, x_rot FROM " + table;
                    try (PreparedStatement ps = conn.prepareStatement(selectSql); ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            String uuid = rs.getString("uuid");
                            String dim = rs.getString("dimension");
                            // Rows with a blank uuid or dimension are skipped rather than creating
                            // an unusable entry.
                            if (uuid != null && !uuid.isBlank() && dim != null && !dim.isBlank()) {
                                BACK_LOCATIONS.put(uuid, new SavedLocation(
                                        dim, rs.getDouble("x"), rs.getDouble("y"), rs.getDouble("z"),
                                        rs.getFloat("y_rot"), rs.getFloat("x_rot")
                                ));
                            }
                        }
                    }

                    // Merges legacy JSON entries only for players that have no database row yet:
                    // the in-memory check skips keys already loaded, and INSERT IGNORE skips any
                    // that exist in the table. Database data wins.
                    if (legacyData != null && !legacyData.isEmpty()) {
                        String upsertSql = "INSERT IGNORE INTO " + table + " (uuid, dimension, x, y, z, y_rot, x_rot) VALUES (?, ?, ?, ?, ?, ?, ?)";
                        try (PreparedStatement ups = conn.prepareStatement(upsertSql)) {
                            for (Map.Entry<String, SavedLocation> entry : legacyData.entrySet()) {
                                String k = entry.getKey();
                                SavedLocation v = entry.getValue();
                                if (k != null && v != null && v.dimension() != null && !BACK_LOCATIONS.containsKey(k)) {
                                    BACK_LOCATIONS.put(k, v);
                                    ups.setString(1, k);
                                    ups.setString(2, v.dimension());
                                    ups.setDouble(3, v.x());
                                    ups.setDouble(4, v.y());
                                    ups.setDouble(5, v.z());
                                    ups.setFloat(6, v.yRot());
                                    ups.setFloat(7, v.xRot());
                                    ups.addBatch();
                                }
                            }
                            // Sends every queued insert in one round trip; if every legacy entry
                            // was filtered out, the batch is empty.
                            ups.executeBatch();
                        }
                    }
                    // Set only after the table exists and was read, and before loading homes on
                    // the same connection.
                    mysqlAvailable = true;
                    MineFieldModsAddons.LOGGER.info("[MineField Mods Addons] Loaded {} /back location(s) from MySQL.", BACK_LOCATIONS.size());

                    // If this throws, the outer catch resets mysqlAvailable to false and loads
                    // homes from the local file, while the back locations already read stay in
                    // memory.
                    loadHomesFromMysql(conn);
                }
            } catch (Exception e) {
                // From here on saveBackLocationAsync writes nothing, and home saves go to the
                // local file.
                mysqlAvailable = false;
                MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Failed to initialize MySQL back locations table: {}", e.getMessage());
                loadHomesFromLocalFile();
            }
        } else {
            // Without MySQL, the migrated legacy entries are kept only in this in-memory map.
            if (legacyData != null) {
                BACK_LOCATIONS.putAll(legacyData);
            }
            loadHomesFromLocalFile();
        }
    }

    /**
     * Creates the homes table, keyed by (uuid, home_name), and fills HOMES from it. Names are
     * lower-cased on load so lookups with normalized command input match, and rows with blank
     * fields are skipped. SQL errors propagate to the caller's catch.
     */
    private static void loadHomesFromMysql(Connection conn) throws SQLException {
        HOMES.clear();
        String homesTable = getHomesTableName();
        String ddl = "CREATE TABLE IF NOT EXISTS " + homesTable
                + " (uuid VARCHAR(36) NOT NULL, home_name VARCHAR(64) NOT NULL, dimension VARCHAR(128) NOT NULL, x DOUBLE NOT NULL, y DOUBLE NOT NULL, z DOUBLE NOT NULL, y_rot FLOAT NOT NULL, x_rot FLOAT NOT NULL, updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, PRIMARY KEY (uuid, home_name)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4";
        try (Statement stmt = conn.createStatement()) {
            stmt.execute(ddl);
        }

        String selectSql = "SELECT uuid, home_name, dimension, x, y, z, y_rot, x_rot FROM " + homesTable;
        int count = 0;
        try (PreparedStatement ps = conn.prepareStatement(selectSql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String uuid = rs.getString("uuid");
                String homeName = rs.getString("home_name");
                String dim = rs.getString("dimension");
                if (uuid != null && !uuid.isBlank() && homeName != null && !homeName.isBlank() && dim != null && !dim.isBlank()) {
                    HOMES.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).put(
                            homeName.toLowerCase(Locale.ROOT),
                            new SavedLocation(dim, rs.getDouble("x"), rs.getDouble("y"), rs.getDouble("z"), rs.getFloat("y_rot"), rs.getFloat("x_rot"))
                    );
                    count++;
                }
            }
        }
        MineFieldModsAddons.LOGGER.info("[MineField Mods Addons] Loaded {} /home location(s) from MySQL.", count);
    }

    /**
     * Rebuilds HOMES from the JSON file, copying into concurrent maps and lower-casing names. Null
     * keys or values are dropped, and players left with no homes are not added. A missing file
     * leaves HOMES empty; on a read error, entries added before the failure remain.
     */
    private static void loadHomesFromLocalFile() {
        HOMES.clear();
        if (!Files.exists(HOMES_LOCAL_FILE)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(HOMES_LOCAL_FILE, StandardCharsets.UTF_8)) {
            Type mapType = new TypeToken<Map<String, Map<String, SavedLocation>>>() {}.getType();
            Map<String, Map<String, SavedLocation>> loaded = new Gson().fromJson(reader, mapType);
            if (loaded != null) {
                for (Map.Entry<String, Map<String, SavedLocation>> entry : loaded.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        Map<String, SavedLocation> playerMap = new ConcurrentHashMap<>();
                        for (Map.Entry<String, SavedLocation> h : entry.getValue().entrySet()) {
                            if (h.getKey() != null && h.getValue() != null) {
                                playerMap.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue());
                            }
                        }
                        if (!playerMap.isEmpty()) {
                            HOMES.put(entry.getKey(), playerMap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Could not read local homes file: {}", e.getMessage());
        }
    }

    /**
     * Writes the entire HOMES map, not just the changed home, replacing the file. Synchronized on
     * the class so concurrent writes cannot interleave; parent directories are created first in
     * case the mod folder does not exist.
     */
    private static synchronized void saveHomesToLocalFile() {
        try {
            Files.createDirectories(HOMES_LOCAL_FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(HOMES_LOCAL_FILE, StandardCharsets.UTF_8)) {
                new Gson().toJson(HOMES, writer);
            }
        } catch (Exception e) {
            MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Error saving local homes file: {}", e.getMessage());
        }
    }

    /**
     * shutdown() lets already queued writes finish rather than discarding them. Resetting the
     * flags means the next load() re-reads storage and re-checks MySQL; the maps themselves are
     * cleared by that load.
     */
    public static synchronized void shutdown() {
        backLoaded = false;
        mysqlAvailable = false;
        if (dbExecutor != null) {
            dbExecutor.shutdown();
            dbExecutor = null;
        }
    }

    /**
     * Writes to MySQL only; it returns at once when MySQL is disabled or unavailable. The upsert
     * replaces the player's single row through the uuid primary key, and failures are only logged.
     */
    private static void saveBackLocationAsync(String uuid, SavedLocation loc) {
        if (!AuthConfig.useMysql() || !mysqlAvailable || uuid == null || loc == null) return;
        getExecutor().submit(() -> {
            String sql = "INSERT INTO " + getTableName() + " (uuid, dimension, x, y, z, y_rot, x_rot) VALUES (?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE dimension = VALUES(dimension), x = VALUES(x), y = VALUES(y), z = VALUES(z), y_rot = VALUES(y_rot), x_rot = VALUES(x_rot)";
            try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid);
                ps.setString(2, loc.dimension());
                ps.setDouble(3, loc.x());
                ps.setDouble(4, loc.y());
                ps.setDouble(5, loc.z());
                ps.setFloat(6, loc.yRot());
                ps.setFloat(7, loc.xRot());
                ps.executeUpdate();
            } catch (SQLException e) {
                MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Error saving /back location to MySQL for {}: {}", uuid, e.getMessage());
            }
        });
    }

    /**
     * Whether to use MySQL or the local file is decided when the task is submitted, not when it
     * runs on the DB thread.
     */
    private static void saveHomeAsync(String uuid, String homeName, SavedLocation loc) {
        if (uuid == null || homeName == null || loc == null) return;
        final boolean useMysql = AuthConfig.useMysql() && mysqlAvailable;
        // In the local-file branch the uuid, name and location are not used, because the file is
        // written from the whole HOMES map as it stands when the task runs, including changes made
        // after submission.
        getExecutor().submit(() -> {
            if (useMysql) {
                String sql = "INSERT INTO " + getHomesTableName() + " (uuid, home_name, dimension, x, y, z, y_rot, x_rot) VALUES (?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE dimension = VALUES(dimension), x = VALUES(x), y = VALUES(y), z = VALUES(z), y_rot = VALUES(y_rot), x_rot = VALUES(x_rot)";
                try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, uuid);
                    ps.setString(2, homeName);
                    ps.setString(3, loc.dimension());
                    ps.setDouble(4, loc.x());
                    ps.setDouble(5, loc.y());
                    ps.setDouble(6, loc.z());
                    ps.setFloat(7, loc.yRot());
                    ps.setFloat(8, loc.xRot());
                    ps.executeUpdate();
                } catch (SQLException e) {
                    MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Error saving /home '{}' to MySQL for {}: {}", homeName, uuid, e.getMessage());
                }
            } else {
                saveHomesToLocalFile();
            }
        });
    }

    /**
     * Mirrors saveHomeAsync: the caller has already removed the home from HOMES, so the local-file
     * branch just rewrites the file without it, while the MySQL branch deletes the one (uuid,
     * home_name) row.
     */
    private static void deleteHomeAsync(String uuid, String homeName) {
        if (uuid == null || homeName == null) return;
        final boolean useMysql = AuthConfig.useMysql() && mysqlAvailable;
        getExecutor().submit(() -> {
            if (useMysql) {
                String sql = "DELETE FROM " + getHomesTableName() + " WHERE uuid = ? AND home_name = ?";
                try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, uuid);
                    ps.setString(2, homeName);
                    ps.executeUpdate();
                } catch (SQLException e) {
                    MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Error deleting /home '{}' from MySQL for {}: {}", homeName, uuid, e.getMessage());
                }
            } else {
                saveHomesToLocalFile();
            }
        });
    }

    /**
     * Lowest priority so the handler runs after other listeners. Any warmup is dropped, since a
     * dead player cannot complete it, and if enabled the death position becomes the back location.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PENDING_WARMUPS.remove(player.getUUID());
            if (TeleportConfig.isSaveBackOnDeath()) {
                recordBackLocation(player);
                player.sendSystemMessage(Component.translatable("chat.minefield.back.death_saved"));
            }
        }
    }

    /**
     * Uses the post-damage event and requires positive final damage, so fully absorbed hits do not
     * cancel a warmup.
     */
    @SubscribeEvent
    public static void onPlayerDamage(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getNewDamage() > 0.0F) {
            if (TeleportConfig.isCancelWarmupOnDamage()) {
                PendingWarmup removed = PENDING_WARMUPS.remove(player.getUUID());
                if (removed != null) {
                    player.sendSystemMessage(Component.translatable("chat.minefield.teleport.warmup_cancelled_damage"));
                    player.displayClientMessage(Component.empty(), true); // Clear actionbar
                    playErrorSound(player);
                }
            }
        }
    }

    /**
     * Returns at once when no warmups are queued, so the per-tick cost is normally a single
     * isEmpty check. A single timestamp is taken for all warmups in this tick.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING_WARMUPS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        long now = System.currentTimeMillis();

        // Iterates over a copy so removing entries, or new warmups being added during completion,
        // cannot disturb the loop.
        for (PendingWarmup warmup : new ArrayList<>(PENDING_WARMUPS.values())) {
            ServerPlayer player = server.getPlayerList().getPlayer(warmup.playerUuid);
            // Warmups for players who logged out or died are dropped silently, with no message.
            if (player == null || !player.isAlive()) {
                PENDING_WARMUPS.remove(warmup.playerUuid);
                continue;
            }

            // Check position/dimension change
            String currentDim = player.level().dimension().location().toString();
            double dx = player.getX() - warmup.startX;
            double dy = player.getY() - warmup.startY;
            double dz = player.getZ() - warmup.startZ;
            double distSq = dx * dx + dy * dy + dz * dz;

            // 0.04 is 0.2 squared, so any move beyond 0.2 blocks from the start, or any dimension
            // change, cancels. Moving 0.15 on x and 0.15 on z gives 0.0225 + 0.0225 = 0.045 >
            // 0.04, so it cancels.
            if (!currentDim.equals(warmup.startDimension) || distSq > 0.04) {
                PENDING_WARMUPS.remove(warmup.playerUuid);
                player.sendSystemMessage(Component.translatable("chat.minefield.teleport.warmup_cancelled_move"));
                player.displayClientMessage(Component.empty(), true);
                playErrorSound(player);
                continue;
            }

            // The warmup is removed before completion, so a failed charge or dimension check
            // inside the complete methods does not leave it queued.
            if (now >= warmup.executeAtMs) {
                // Time elapsed, execute teleport!
                PENDING_WARMUPS.remove(warmup.playerUuid);
                player.displayClientMessage(Component.empty(), true); // Clear actionbar countdown
                // If the tpa target went offline during the warmup, the request ends with no
                // charge. A warmup whose type does not match any branch, or lacks its data, ends
                // silently.
                if ("tpa".equals(warmup.type) && warmup.tpaTargetUuid != null) {
                    ServerPlayer target = server.getPlayerList().getPlayer(warmup.tpaTargetUuid);
                    if (target == null) {
                        player.sendSystemMessage(Component.translatable("chat.minefield.tpa.player_offline"));
                        playErrorSound(player);
                        continue;
                    }
                    completeTpaTeleport(player, target);
                } else if ("back".equals(warmup.type) && warmup.targetLocation != null) {
                    completeBackTeleport(player, warmup.targetLocation);
                } else if ("spawn".equals(warmup.type) && warmup.targetLocation != null) {
                    completeSpawnTeleport(player, warmup.targetLocation);
                } else if ("home".equals(warmup.type) && warmup.targetLocation != null && warmup.targetName != null) {
                    completeHomeTeleport(player, warmup.targetLocation, warmup.targetName);
                }
            } else {
                // Still warming up - show remaining seconds in actionbar
                int remSec = Math.max(1, (int) Math.ceil((warmup.executeAtMs - now) / 1000.0));
                // Remaining seconds are ceil((executeAtMs - now) / 1000) with a floor of 1: 2300
                // ms left gives 3, 1 ms left gives 1, so the bar never shows 0. Because it updates
                // only when the number changes, the tick sound plays once per second.
                if (remSec != warmup.lastAnnouncedSec) {
                    warmup.lastAnnouncedSec = remSec;
                    player.displayClientMessage(Component.translatable("chat.minefield.teleport.warmup_actionbar", remSec), true);
                    // Play subtle countdown tick sound
                    player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.PLAYERS, 0.45F, 1.25F);
                }
            }
        }
    }

    /**
     * Snapshots the player's current dimension, position and facing, and replaces any earlier back
     * location. The in-memory map is updated first so /back sees it at once; the MySQL write
     * follows on the DB thread.
     */
    public static void recordBackLocation(ServerPlayer player) {
        if (player == null) return;
        load(); // Ensure loaded
        SavedLocation loc = new SavedLocation(
                player.level().dimension().location().toString(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot()
        );
        BACK_LOCATIONS.put(player.getUUID().toString(), loc);
        saveBackLocationAsync(player.getUUID().toString(), loc);
    }

    /**
     * Public accessors so callers outside this class, such as the GUI, can show cooldowns through
     * the same bypass and expiry logic.
     */
    public static int getRemainingTpaCooldown(ServerPlayer player) {
        return getRemainingCooldown(player, TPA_COOLDOWNS);
    }

    public static int getRemainingBackCooldown(ServerPlayer player) {
        return getRemainingCooldown(player, BACK_COOLDOWNS);
    }

    /**
     * Players at or above the configured op level bypass all cooldowns; a negative level turns the
     * bypass off. Expired entries are removed when read. Rounding is up: 1500 ms left reports 2
     * seconds and 1 ms reports 1, so a positive return always means a real cooldown.
     */
    private static int getRemainingCooldown(ServerPlayer player, Map<UUID, Long> map) {
        int bypassOp = TeleportConfig.getBypassCooldownOpLevel();
        if (bypassOp >= 0 && player.hasPermissions(bypassOp)) {
            return 0;
        }
        Long expiresAt = map.get(player.getUUID());
        if (expiresAt == null) return 0;
        long diffMs = expiresAt - System.currentTimeMillis();
        if (diffMs <= 0) {
            map.remove(player.getUUID());
            return 0;
        }
        return (int) Math.ceil(diffMs / 1000.0);
    }

    /**
     * A zero or negative config value applies no cooldown. Multiplying by 1000L keeps the
     * arithmetic in long, so large second values cannot overflow int.
     */
    private static void applyTpaCooldown(ServerPlayer player) {
        int cd = TeleportConfig.getTpaCooldownSeconds();
        if (cd > 0) {
            TPA_COOLDOWNS.put(player.getUUID(), System.currentTimeMillis() + cd * 1000L);
        }
    }

    private static void applyBackCooldown(ServerPlayer player) {
        int cd = TeleportConfig.getBackCooldownSeconds();
        if (cd > 0) {
            BACK_COOLDOWNS.put(player.getUUID(), System.currentTimeMillis() + cd * 1000L);
        }
    }

    public static int getRemainingSpawnCooldown(ServerPlayer player) {
        return getRemainingCooldown(player, SPAWN_COOLDOWNS);
    }

    public static int getRemainingHomeCooldown(ServerPlayer player) {
        return getRemainingCooldown(player, HOME_COOLDOWNS);
    }

    private static void applySpawnCooldown(ServerPlayer player) {
        int cd = TeleportConfig.getSpawnCooldownSeconds();
        if (cd > 0) {
            SPAWN_COOLDOWNS.put(player.getUUID(), System.currentTimeMillis() + cd * 1000L);
        }
    }

    private static void applyHomeCooldown(ServerPlayer player) {
        int cd = TeleportConfig.getHomeCooldownSeconds();
        if (cd > 0) {
            HOME_COOLDOWNS.put(player.getUUID(), System.currentTimeMillis() + cd * 1000L);
        }
    }

    /**
     * Sends the tpa GUI a snapshot of the price, the player's inventory and bank balances, whether
     * payment would succeed, the current cooldown, and every other online player with team info.
     * Nothing is charged or reserved here.
     */
    public static void openTpaGui(ServerPlayer sender) {
        load();
        cleanupExpiredRequests();

        String chain = TeleportConfig.getCurrencyChain();
        long cost = TeleportConfig.getTpaCost();
        String formattedCost = ATMMenu.formatChainValue(chain, cost);

        long invBal = EconomyPaymentHelper.getInventoryBalance(sender, chain);
        long bankBal = EconomyPaymentHelper.getBankBalance(sender, chain);
        String fmtInv = ATMMenu.formatChainValue(chain, invBal);
        String fmtBank = ATMMenu.formatChainValue(chain, bankBal);

        // checkCanPay is the dry run; NO_CHANGE_SPACE is passed separately so the GUI can tell
        // "cannot afford" apart from "cannot receive change".
        EconomyPaymentHelper.PaymentResult check = EconomyPaymentHelper.checkCanPay(sender, cost, chain);
        boolean canAfford = check.isSuccess();
        boolean noChangeSpace = check.status() == EconomyPaymentHelper.PaymentStatus.NO_CHANGE_SPACE;

        int cooldownSec = getRemainingTpaCooldown(sender);

        FtbTeamsBridge.PlayerTeamInfo senderTeam = FtbTeamsBridge.getTeamInfo(sender);
        List<S2COpenTpaGuiPacket.PlayerEntry> entries = new ArrayList<>();

        MinecraftServer server = sender.getServer();
        if (server != null) {
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (other.getUUID().equals(sender.getUUID())) continue;

                FtbTeamsBridge.PlayerTeamInfo otherTeam = FtbTeamsBridge.getTeamInfo(other);
                // Players count as teammates only when both are in a team and the team ids are
                // equal; two players without teams are never "same team".
                boolean sameTeam = senderTeam.hasTeam() && otherTeam.hasTeam() && senderTeam.teamId().equals(otherTeam.teamId());

                entries.add(new S2COpenTpaGuiPacket.PlayerEntry(
                        other.getUUID(),
                        other.getName().getString(),
                        other.level().dimension().location().toString(),
                        otherTeam.teamId(),
                        otherTeam.teamName(),
                        otherTeam.teamColorRgb(),
                        otherTeam.hasTeam(),
                        sameTeam
                ));
            }
        }

        // Sort entries: players in same team first, then players in any team, then other players
        entries.sort(Comparator
                .comparing((S2COpenTpaGuiPacket.PlayerEntry e) -> !e.sameTeamAsSender())
                .thenComparing(e -> !e.hasTeam())
                .thenComparing(e -> e.teamName().toLowerCase())
                .thenComparing(e -> e.name().toLowerCase()));

        // The player entries reach the client already sorted: same-team players first (false sorts
        // before true, so the keys are negated), then players in any team, then the rest, each
        // ordered by lower-cased team name and then player name.
        S2COpenTpaGuiPacket packet = new S2COpenTpaGuiPacket(
                chain,
                cost,
                formattedCost,
                fmtInv,
                fmtBank,
                canAfford,
                noChangeSpace,
                cooldownSec,
                senderTeam.teamId(),
                senderTeam.teamName(),
                entries
        );

        PacketDistributor.sendToPlayer(sender, packet);
    }

    /**
     * Entry point for picking a player by UUID, for example from the GUI; an offline UUID gets the
     * offline message before the shared request checks run.
     */
    public static int sendTpaRequestByUuid(ServerPlayer sender, UUID targetUuid) {
        if (sender.getServer() == null) return 0;
        ServerPlayer target = sender.getServer().getPlayerList().getPlayer(targetUuid);
        if (target == null) {
            sender.sendSystemMessage(Component.translatable("chat.minefield.tpa.player_offline"));
            playErrorSound(sender);
            return 0;
        }
        return sendTpaRequest(sender, target);
    }

    /**
     * Validates and records a request. Checks run in order: self-request, dimension rule, sender
     * cooldown, duplicate, affordability. Money is only checked here; the charge happens when the
     * teleport completes. Returns 1 on success and 0 on any refusal, like the other command entry
     * points.
     */
    public static int sendTpaRequest(ServerPlayer sender, ServerPlayer target) {
        load();
        cleanupExpiredRequests();

        if (sender.getUUID().equals(target.getUUID())) {
            sender.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_self"));
            playErrorSound(sender);
            return 0;
        }

        if (!TeleportConfig.isAllowCrossDimensionTpa() && !sender.level().dimension().equals(target.level().dimension())) {
            sender.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_dimension"));
            playErrorSound(sender);
            return 0;
        }

        int cooldown = getRemainingTpaCooldown(sender);
        if (cooldown > 0) {
            sender.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_cooldown", cooldown));
            playErrorSound(sender);
            return 0;
        }

        // Blocks only a repeat to the same target; a sender may have open requests to several
        // different players at once.
        for (TpaRequest req : PENDING_REQUESTS.values()) {
            if (req.senderUuid().equals(sender.getUUID()) && req.targetUuid().equals(target.getUUID())) {
                // Integer division rounds down and the result is clamped to at least 1: 4500 ms
                // left shows 4 seconds, 300 ms shows 1.
                long remSec = Math.max(1L, (req.expiresAtMs() - System.currentTimeMillis()) / 1000L);
                sender.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_already_pending", target.getName().getString(), remSec));
                playErrorSound(sender);
                return 0;
            }
        }

        String chain = TeleportConfig.getCurrencyChain();
        long cost = TeleportConfig.getTpaCost();
        EconomyPaymentHelper.PaymentResult check = EconomyPaymentHelper.checkCanPay(sender, cost, chain);
        if (!check.isSuccess()) {
            sendPaymentFailureMessage(sender, check);
            return 0;
        }

        int timeoutSec = TeleportConfig.getTpaRequestTimeoutSeconds();
        long now = System.currentTimeMillis();
        // The first 8 characters of a random UUID; short enough for the click commands, and the
        // full request is found by this key.
        String reqId = UUID.randomUUID().toString().substring(0, 8);
        TpaRequest request = new TpaRequest(
                reqId,
                sender.getUUID(),
                sender.getName().getString(),
                target.getUUID(),
                target.getName().getString(),
                now,
                now + (timeoutSec * 1000L)
        );
        PENDING_REQUESTS.put(reqId, request);

        sender.sendSystemMessage(Component.translatable("chat.minefield.tpa.request_sent", target.getName().getString(), timeoutSec, check.formattedCost()));
        sender.level().playSound(null, sender.blockPosition(), net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP, net.minecraft.sounds.SoundSource.PLAYERS, 0.7F, 1.2F);

        // Each button runs the accept or deny command with this request's id, so clicking resolves
        // exactly this request even when the target has several pending.
        MutableComponent acceptBtn = Component.translatable("chat.minefield.tpa.btn_accept")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN).withBold(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept " + reqId))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("chat.minefield.tpa.hover_accept", sender.getName().getString()))));

        MutableComponent denyBtn = Component.translatable("chat.minefield.tpa.btn_deny")
                .withStyle(style -> style.withColor(ChatFormatting.RED).withBold(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny " + reqId))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("chat.minefield.tpa.hover_deny", sender.getName().getString()))));

        MutableComponent message = Component.translatable("chat.minefield.tpa.request_received", sender.getName().getString(), timeoutSec)
                .append(Component.literal(" "))
                .append(acceptBtn)
                .append(Component.literal("  "))
                .append(denyBtn);

        target.sendSystemMessage(message);
        target.level().playSound(null, target.blockPosition(), net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BELL.value(), net.minecraft.sounds.SoundSource.PLAYERS, 0.9F, 1.2F);

        return 1;
    }

    /**
     * Called by the target of the request; the sender is the one who moves and pays. The request
     * is removed from the map before the other checks, so any later refusal still consumes it and
     * the sender must ask again.
     */
    public static int acceptTpaRequest(ServerPlayer target, @Nullable String requestId) {
        load();
        cleanupExpiredRequests();

        TpaRequest req = findRequestForTarget(target.getUUID(), requestId);
        if (req == null) {
            target.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_no_request"));
            playErrorSound(target);
            return 0;
        }

        PENDING_REQUESTS.remove(req.id());

        MinecraftServer server = target.getServer();
        ServerPlayer sender = (server != null) ? server.getPlayerList().getPlayer(req.senderUuid()) : null;
        if (sender == null) {
            target.sendSystemMessage(Component.translatable("chat.minefield.tpa.player_offline"));
            playErrorSound(target);
            return 0;
        }

        if (!TeleportConfig.isAllowCrossDimensionTpa() && !sender.level().dimension().equals(target.level().dimension())) {
            target.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_dimension"));
            sender.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_dimension"));
            playErrorSound(target);
            playErrorSound(sender);
            return 0;
        }

        // The cooldown and the payment check are both on the sender, because the sender pays and
        // is teleported; the target is told why the request failed.
        int cooldown = getRemainingTpaCooldown(sender);
        if (cooldown > 0) {
            sender.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_cooldown", cooldown));
            target.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_sender_cooldown", sender.getName().getString()));
            playErrorSound(sender);
            return 0;
        }

        // A sender already warming up for another teleport cannot accept a second one; the warmup
        // map holds one entry per player.
        if (PENDING_WARMUPS.containsKey(sender.getUUID())) {
            sender.sendSystemMessage(Component.translatable("chat.minefield.teleport.warmup_already_active"));
            playErrorSound(sender);
            return 0;
        }

        String chain = TeleportConfig.getCurrencyChain();
        long cost = TeleportConfig.getTpaCost();
        EconomyPaymentHelper.PaymentResult check = EconomyPaymentHelper.checkCanPay(sender, cost, chain);
        if (!check.isSuccess()) {
            sendPaymentFailureMessage(sender, check);
            target.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_sender_no_funds", sender.getName().getString()));
            playErrorSound(target);
            return 0;
        }

        // Warmup bypass is decided by the sender's op level, since the sender is the one who must
        // stand still.
        int warmupSec = getEffectiveWarmupSeconds(sender, TeleportConfig.getTpaWarmupSeconds());
        if (warmupSec <= 0) {
            return completeTpaTeleport(sender, target);
        }

        // The warmup is stored under the sender and records only the target's UUID, so the
        // destination is the target's position when the warmup ends.
        startWarmup(sender, "tpa", target.getUUID(), null, null, warmupSec);
        target.sendSystemMessage(Component.translatable("chat.minefield.tpa.accepted_target_warmup", sender.getName().getString(), warmupSec));
        return 1;
    }

    /**
     * Finishes a tpa, either directly or from the tick handler. The dimension rule is checked
     * again because either player may have moved during the warmup. The charge comes first; the
     * cooldown and back-location update happen only after it succeeds, and before the teleport so
     * the back location holds the pre-teleport spot.
     */
    private static int completeTpaTeleport(ServerPlayer sender, ServerPlayer target) {
        if (!TeleportConfig.isAllowCrossDimensionTpa() && !sender.level().dimension().equals(target.level().dimension())) {
            target.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_dimension"));
            sender.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_dimension"));
            playErrorSound(target);
            playErrorSound(sender);
            return 0;
        }

        String chain = TeleportConfig.getCurrencyChain();
        long cost = TeleportConfig.getTpaCost();
        EconomyPaymentHelper.PaymentResult payment = EconomyPaymentHelper.charge(sender, cost, chain);
        if (!payment.isSuccess()) {
            sendPaymentFailureMessage(sender, payment);
            target.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_sender_no_funds", sender.getName().getString()));
            playErrorSound(target);
            return 0;
        }

        applyTpaCooldown(sender);

        if (TeleportConfig.isSaveBackOnTeleport()) {
            recordBackLocation(sender);
        }

        // Uses the target's current position and facing at completion time, not where the target
        // stood when accepting.
        sender.teleportTo(target.serverLevel(), target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot());
        sender.level().playSound(null, sender.blockPosition(), net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT, net.minecraft.sounds.SoundSource.PLAYERS, 0.9F, 1.0F);
        target.level().playSound(null, target.blockPosition(), net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT, net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.1F);

        target.sendSystemMessage(Component.translatable("chat.minefield.tpa.accepted_target", sender.getName().getString()));
        sendPaymentSuccessTeleportMessage(sender, payment, "tpa", target.getName().getString());
        return 1;
    }

    /**
     * Removes the chosen request and tells both sides. If the sender is offline, only the target
     * is notified; it still returns 1 because the request was removed.
     */
    public static int denyTpaRequest(ServerPlayer target, @Nullable String requestId) {
        load();
        cleanupExpiredRequests();

        TpaRequest req = findRequestForTarget(target.getUUID(), requestId);
        if (req == null) {
            target.sendSystemMessage(Component.translatable("chat.minefield.tpa.error_no_request"));
            playErrorSound(target);
            return 0;
        }

        PENDING_REQUESTS.remove(req.id());
        target.sendSystemMessage(Component.translatable("chat.minefield.tpa.denied_target", req.senderName()));
        target.level().playSound(null, target.blockPosition(), net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), net.minecraft.sounds.SoundSource.PLAYERS, 0.7F, 0.8F);

        if (target.getServer() != null) {
            ServerPlayer sender = target.getServer().getPlayerList().getPlayer(req.senderUuid());
            if (sender != null) {
                sender.sendSystemMessage(Component.translatable("chat.minefield.tpa.denied_sender", target.getName().getString()));
                playErrorSound(sender);
            }
        }
        return 1;
    }

    /**
     * Validates a /back. Checks: cooldown, a stored location, a parsable and loaded dimension, the
     * cross-dimension rule, no active warmup, and affordability. It then completes at once or
     * starts a warmup carrying the saved location.
     */
    public static int executeBack(ServerPlayer player) {
        load();
        int cooldown = getRemainingBackCooldown(player);
        if (cooldown > 0) {
            player.sendSystemMessage(Component.translatable("chat.minefield.back.error_cooldown", cooldown));
            playErrorSound(player);
            return 0;
        }

        SavedLocation saved = BACK_LOCATIONS.get(player.getUUID().toString());
        if (saved == null) {
            player.sendSystemMessage(Component.translatable("chat.minefield.back.error_no_location"));
            playErrorSound(player);
            return 0;
        }

        MinecraftServer server = player.getServer();
        if (server == null) return 0;

        // tryParse returns null for a malformed id, for example a corrupted stored value; that is
        // reported as having no location.
        ResourceLocation dimLoc = ResourceLocation.tryParse(saved.dimension());
        if (dimLoc == null) {
            player.sendSystemMessage(Component.translatable("chat.minefield.back.error_no_location"));
            playErrorSound(player);
            return 0;
        }

        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, dimLoc);
        ServerLevel targetLevel = server.getLevel(levelKey);
        if (targetLevel == null) {
            player.sendSystemMessage(Component.translatable("chat.minefield.back.error_dimension_missing"));
            playErrorSound(player);
            return 0;
        }

        // Compares the player's current dimension key with the saved one; equal keys are always
        // allowed.
        if (!TeleportConfig.isAllowCrossDimensionBack() && !player.level().dimension().equals(levelKey)) {
            player.sendSystemMessage(Component.translatable("chat.minefield.back.error_dimension"));
            playErrorSound(player);
            return 0;
        }

        if (PENDING_WARMUPS.containsKey(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("chat.minefield.teleport.warmup_already_active"));
            playErrorSound(player);
            return 0;
        }

        String chain = TeleportConfig.getCurrencyChain();
        long cost = TeleportConfig.getBackCost();
        EconomyPaymentHelper.PaymentResult check = EconomyPaymentHelper.checkCanPay(player, cost, chain);
        if (!check.isSuccess()) {
            sendPaymentFailureMessage(player, check);
            return 0;
        }

        int warmupSec = getEffectiveWarmupSeconds(player, TeleportConfig.getBackWarmupSeconds());
        if (warmupSec <= 0) {
            return completeBackTeleport(player, saved);
        }

        startWarmup(player, "back", null, saved, null, warmupSec);
        return 1;
    }

    /**
     * Re-resolves the dimension because the level could be unavailable or the player may have
     * changed dimension during the warmup. The charge comes before the cooldown and the
     * back-location update.
     */
    private static int completeBackTeleport(ServerPlayer player, SavedLocation saved) {
        MinecraftServer server = player.getServer();
        if (server == null) return 0;

        ResourceLocation dimLoc = ResourceLocation.tryParse(saved.dimension());
        if (dimLoc == null) {
            player.sendSystemMessage(Component.translatable("chat.minefield.back.error_no_location"));
            playErrorSound(player);
            return 0;
        }

        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, dimLoc);
        ServerLevel targetLevel = server.getLevel(levelKey);
        if (targetLevel == null) {
            player.sendSystemMessage(Component.translatable("chat.minefield.back.error_dimension_missing"));
            playErrorSound(player);
            return 0;
        }

        if (!TeleportConfig.isAllowCrossDimensionBack() && !player.level().dimension().equals(levelKey)) {
            player.sendSystemMessage(Component.translatable("chat.minefield.back.error_dimension"));
            playErrorSound(player);
            return 0;
        }

        String chain = TeleportConfig.getCurrencyChain();
        long cost = TeleportConfig.getBackCost();
        EconomyPaymentHelper.PaymentResult payment = EconomyPaymentHelper.charge(player, cost, chain);
        if (!payment.isSuccess()) {
            sendPaymentFailureMessage(player, payment);
            return 0;
        }

        applyBackCooldown(player);

        // Recording here overwrites the stored back location with the current spot, but saved was
        // captured earlier, so the teleport still goes to the old place; a second /back then
        // returns here.
        if (TeleportConfig.isSaveBackOnTeleport()) {
            recordBackLocation(player);
        }

        player.teleportTo(targetLevel, saved.x(), saved.y(), saved.z(), saved.yRot(), saved.xRot());
        player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT, net.minecraft.sounds.SoundSource.PLAYERS, 0.9F, 1.0F);

        sendPaymentSuccessTeleportMessage(player, payment, "back", "");
        return 1;
    }

    /**
     * A configured value of zero or less, or a player at or above the bypass op level, gives 0,
     * which the callers treat as "teleport now". A negative bypass level disables the bypass.
     */
    private static int getEffectiveWarmupSeconds(ServerPlayer player, int configuredSeconds) {
        if (configuredSeconds <= 0) return 0;
        int bypassOp = TeleportConfig.getBypassWarmupOpLevel();
        if (bypassOp >= 0 && player.hasPermissions(bypassOp)) {
            return 0;
        }
        return configuredSeconds;
    }

    /**
     * Puts a warmup under the player's UUID and announces it; callers check for an existing warmup
     * first, because put would replace it. lastAnnouncedSec starts at warmupSec: with 3 seconds,
     * the first tick computes ceil(2.95) = 3, equal to it, so the countdown is not repeated at
     * once.
     */
    private static void startWarmup(ServerPlayer player, String type, @Nullable UUID tpaTargetUuid, @Nullable SavedLocation targetLocation, @Nullable String targetName, int warmupSec) {
        long now = System.currentTimeMillis();
        PendingWarmup warmup = new PendingWarmup(
                player.getUUID(),
                type,
                tpaTargetUuid,
                targetLocation,
                targetName,
                player.level().dimension().location().toString(),
                player.getX(),
                player.getY(),
                player.getZ(),
                now + (warmupSec * 1000L),
                warmupSec
        );
        PENDING_WARMUPS.put(player.getUUID(), warmup);

        player.sendSystemMessage(Component.translatable("chat.minefield.teleport.warmup_started", warmupSec));
        player.displayClientMessage(Component.translatable("chat.minefield.teleport.warmup_actionbar", warmupSec), true);
        player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.NOTE_BLOCK_HAT.value(), net.minecraft.sounds.SoundSource.PLAYERS, 0.5F, 1.25F);
    }

    /**
     * Stores the player's exact position and facing as the configured spawn through
     * TeleportConfig. The chat message formats coordinates to one decimal with Locale.US, so the
     * decimal separator is always a dot.
     */
    public static int setSpawn(ServerPlayer player) {
        load();
        String dim = player.level().dimension().location().toString();
        TeleportConfig.setSpawnLocation(dim, player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.translatable(
                "chat.minefield.spawn.set_success",
                String.format(java.util.Locale.US, "%.1f", player.getX()),
                String.format(java.util.Locale.US, "%.1f", player.getY()),
                String.format(java.util.Locale.US, "%.1f", player.getZ()),
                dim));
        player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP, net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.2F);
        return 1;
    }

    @Nullable
    private static SavedLocation resolveSpawnLocation(MinecraftServer server) {
        TeleportConfig.SpawnLocation cfg = TeleportConfig.getSpawnLocation();
        if (cfg != null && cfg.dimension != null && !cfg.dimension.isBlank()) {
            return new SavedLocation(cfg.dimension, cfg.x, cfg.y, cfg.z, cfg.yRot, cfg.xRot);
        }
        net.minecraft.server.level.ServerLevel overworld = server.overworld();
        if (overworld == null) return null;
        net.minecraft.core.BlockPos pos = overworld.getSharedSpawnPos();
        return new SavedLocation(
                overworld.dimension().location().toString(),
                pos.getX() + 0.5,
                pos.getY(),
                pos.getZ() + 0.5,
                overworld.getSharedSpawnAngle(),
                0.0F);
    }

    /**
     * Unlike back, spawn and the home commands check a permission node (the true argument is
     * passed to PermissionBridge). The destination is resolved at call time, so a spawn changed
     * during the warmup does not affect a warmup already queued.
     */
    public static int executeSpawn(ServerPlayer player) {
        load();
        if (!PermissionBridge.hasCommandPermission(player, "minefield.command.spawn", true)) {
            player.sendSystemMessage(Component.translatable("chat.minefield.teleport.no_permission"));
            playErrorSound(player);
            return 0;
        }

        int cooldown = getRemainingSpawnCooldown(player);
        if (cooldown > 0) {
            player.sendSystemMessage(Component.translatable("chat.minefield.spawn.error_cooldown", cooldown));
            playErrorSound(player);
            return 0;
        }

        MinecraftServer server = player.getServer();
        if (server == null) return 0;

        SavedLocation spawnLoc = resolveSpawnLocation(server);
        if (spawnLoc == null) {
            player.sendSystemMessage(Component.translatable("chat.minefield.spawn.error_unavailable"));
            playErrorSound(player);
            return 0;
        }

        // On failure the helper already sends the message and plays the error sound, so this
        // caller only returns 0.
        ServerLevel targetLevel = resolveAndValidateTargetLevel(player, server, spawnLoc,
                TeleportConfig.isAllowCrossDimensionSpawn(),
                "chat.minefield.spawn.error_dimension");
        if (targetLevel == null) return 0;

        if (PENDING_WARMUPS.containsKey(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("chat.minefield.teleport.warmup_already_active"));
            playErrorSound(player);
            return 0;
        }

        String chain = TeleportConfig.getCurrencyChain();
        long cost = TeleportConfig.getSpawnCost();
        EconomyPaymentHelper.PaymentResult check = EconomyPaymentHelper.checkCanPay(player, cost, chain);
        if (!check.isSuccess()) {
            sendPaymentFailureMessage(player, check);
            return 0;
        }

        int warmupSec = getEffectiveWarmupSeconds(player, TeleportConfig.getSpawnWarmupSeconds());
        if (warmupSec <= 0) {
            return completeSpawnTeleport(player, spawnLoc);
        }

        startWarmup(player, "spawn", null, spawnLoc, null, warmupSec);
        return 1;
    }

    /**
     * The same completion order as the other teleports: re-validate the level, charge, apply the
     * cooldown, optionally record back, teleport, then send the success message.
     */
    private static int completeSpawnTeleport(ServerPlayer player, SavedLocation spawnLoc) {
        MinecraftServer server = player.getServer();
        if (server == null) return 0;

        ServerLevel targetLevel = resolveAndValidateTargetLevel(player, server, spawnLoc,
                TeleportConfig.isAllowCrossDimensionSpawn(),
                "chat.minefield.spawn.error_dimension");
        if (targetLevel == null) return 0;

        String chain = TeleportConfig.getCurrencyChain();
        long cost = TeleportConfig.getSpawnCost();
        EconomyPaymentHelper.PaymentResult payment = EconomyPaymentHelper.charge(player, cost, chain);
        if (!payment.isSuccess()) {
            sendPaymentFailureMessage(player, payment);
            return 0;
        }

        applySpawnCooldown(player);
        if (TeleportConfig.isSaveBackOnTeleport()) {
            recordBackLocation(player);
        }

        player.teleportTo(targetLevel, spawnLoc.x(), spawnLoc.y(), spawnLoc.z(), spawnLoc.yRot(), spawnLoc.xRot());
        player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT, net.minecraft.sounds.SoundSource.PLAYERS, 0.9F, 1.0F);

        sendPaymentSuccessTeleportMessage(player, payment, "spawn", "");
        return 1;
    }

    /**
     * Returns a new sorted list of the player's home names, or an empty immutable list when the
     * player has none, so callers must not add to the result.
     */
    public static List<String> getPlayerHomeNames(UUID uuid) {
        load();
        Map<String, SavedLocation> map = HOMES.get(uuid.toString());
        if (map == null || map.isEmpty()) return Collections.emptyList();
        List<String> names = new ArrayList<>(map.keySet());
        Collections.sort(names);
        return names;
    }

    /**
     * Saves or overwrites a named home. A null or blank name becomes "home"; otherwise the name is
     * trimmed and lower-cased before validation, so "  My_Base " becomes "my_base". The per-player
     * map is created on demand before the limit check.
     */
    public static int executeSetHome(ServerPlayer player, @Nullable String rawName) {
        load();
        if (!PermissionBridge.hasCommandPermission(player, "minefield.command.sethome", true)) {
            player.sendSystemMessage(Component.translatable("chat.minefield.teleport.no_permission"));
            playErrorSound(player);
            return 0;
        }

        String homeName = (rawName == null || rawName.isBlank()) ? "home" : rawName.trim().toLowerCase(Locale.ROOT);
        if (!VALID_HOME_NAME.matcher(homeName).matches()) {
            player.sendSystemMessage(Component.translatable("chat.minefield.home.error_invalid_name"));
            playErrorSound(player);
            return 0;
        }

        String uuidStr = player.getUUID().toString();
        Map<String, SavedLocation> playerHomes = HOMES.computeIfAbsent(uuidStr, k -> new ConcurrentHashMap<>());

        // Overwriting an existing name does not count against the limit: with a limit of 3 and 3
        // homes, setting an existing name is allowed but a new name is refused.
        boolean updatingExisting = playerHomes.containsKey(homeName);
        int maxHomes = PermissionBridge.getMaxHomes(player);
        if (!updatingExisting && playerHomes.size() >= maxHomes) {
            // A limit of Integer.MAX_VALUE is shown as the infinity sign instead of a number.
            String maxLabel = maxHomes == Integer.MAX_VALUE ? "∞" : String.valueOf(maxHomes);
            player.sendSystemMessage(Component.translatable("chat.minefield.home.error_limit_reached", playerHomes.size(), maxLabel));
            playErrorSound(player);
            return 0;
        }

        String chain = TeleportConfig.getCurrencyChain();
        long cost = TeleportConfig.getSethomeCost();
        // Unlike the teleports, setting a home has no dry run, warmup or cooldown: it charges
        // right away, and a failed charge leaves the homes unchanged.
        EconomyPaymentHelper.PaymentResult payment = EconomyPaymentHelper.charge(player, cost, chain);
        if (!payment.isSuccess()) {
            sendPaymentFailureMessage(player, payment);
            return 0;
        }

        SavedLocation loc = new SavedLocation(
                player.level().dimension().location().toString(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot()
        );
        // Memory is updated first so the home can be used at once; persistence follows on the DB
        // thread.
        playerHomes.put(homeName, loc);
        saveHomeAsync(uuidStr, homeName, loc);

        String maxLabel = maxHomes == Integer.MAX_VALUE ? "∞" : String.valueOf(maxHomes);
        player.sendSystemMessage(Component.translatable("chat.minefield.home.sethome_success", homeName, playerHomes.size(), maxLabel));
        player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP, net.minecraft.sounds.SoundSource.PLAYERS, 0.7F, 1.3F);
        return 1;
    }

    /**
     * Picks a home and teleports to it. Without a name it uses "home" if present, else the only
     * home, else it lists the names and stops. It then validates the level and payment and
     * completes at once or after a warmup.
     */
    public static int executeHome(ServerPlayer player, @Nullable String rawName) {
        load();
        if (!PermissionBridge.hasCommandPermission(player, "minefield.command.home", true)) {
            player.sendSystemMessage(Component.translatable("chat.minefield.teleport.no_permission"));
            playErrorSound(player);
            return 0;
        }

        int cooldown = getRemainingHomeCooldown(player);
        if (cooldown > 0) {
            player.sendSystemMessage(Component.translatable("chat.minefield.home.error_cooldown", cooldown));
            playErrorSound(player);
            return 0;
        }

        Map<String, SavedLocation> playerHomes = HOMES.get(player.getUUID().toString());
        if (playerHomes == null || playerHomes.isEmpty()) {
            player.sendSystemMessage(Component.translatable("chat.minefield.home.error_no_homes"));
            playErrorSound(player);
            return 0;
        }

        String homeName;
        // An explicit name is trimmed and lower-cased but not checked against the name pattern;
        // any name not stored simply fails the lookup below.
        if (rawName != null && !rawName.isBlank()) {
            homeName = rawName.trim().toLowerCase(Locale.ROOT);
        } else if (playerHomes.containsKey("home")) {
            homeName = "home";
        } else if (playerHomes.size() == 1) {
            homeName = playerHomes.keySet().iterator().next();
        } else {
            // Ambiguous request: the sorted names are listed as guidance, and it returns 0 without
            // an error sound.
            List<String> sorted = new ArrayList<>(playerHomes.keySet());
            Collections.sort(sorted);
            player.sendSystemMessage(Component.translatable("chat.minefield.home.specify_name", String.join(", ", sorted)));
            return 0;
        }

        SavedLocation saved = playerHomes.get(homeName);
        if (saved == null) {
            player.sendSystemMessage(Component.translatable("chat.minefield.home.error_not_found", homeName));
            playErrorSound(player);
            return 0;
        }

        MinecraftServer server = player.getServer();
        if (server == null) return 0;

        ServerLevel targetLevel = resolveAndValidateTargetLevel(player, server, saved,
                TeleportConfig.isAllowCrossDimensionHome(),
                "chat.minefield.home.error_dimension");
        if (targetLevel == null) return 0;

        if (PENDING_WARMUPS.containsKey(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("chat.minefield.teleport.warmup_already_active"));
            playErrorSound(player);
            return 0;
        }

        String chain = TeleportConfig.getCurrencyChain();
        long cost = TeleportConfig.getHomeCost();
        EconomyPaymentHelper.PaymentResult check = EconomyPaymentHelper.checkCanPay(player, cost, chain);
        if (!check.isSuccess()) {
            sendPaymentFailureMessage(player, check);
            return 0;
        }

        int warmupSec = getEffectiveWarmupSeconds(player, TeleportConfig.getHomeWarmupSeconds());
        if (warmupSec <= 0) {
            return completeHomeTeleport(player, saved, homeName);
        }

        startWarmup(player, "home", null, saved, homeName, warmupSec);
        return 1;
    }

    /**
     * The home name is passed through only so the success message can say which home was used.
     */
    private static int completeHomeTeleport(ServerPlayer player, SavedLocation saved, String homeName) {
        MinecraftServer server = player.getServer();
        if (server == null) return 0;

        ServerLevel targetLevel = resolveAndValidateTargetLevel(player, server, saved,
                TeleportConfig.isAllowCrossDimensionHome(),
                "chat.minefield.home.error_dimension");
        if (targetLevel == null) return 0;

        String chain = TeleportConfig.getCurrencyChain();
        long cost = TeleportConfig.getHomeCost();
        EconomyPaymentHelper.PaymentResult payment = EconomyPaymentHelper.charge(player, cost, chain);
        if (!payment.isSuccess()) {
            sendPaymentFailureMessage(player, payment);
            return 0;
        }

        applyHomeCooldown(player);
        if (TeleportConfig.isSaveBackOnTeleport()) {
            recordBackLocation(player);
        }

        player.teleportTo(targetLevel, saved.x(), saved.y(), saved.z(), saved.yRot(), saved.xRot());
        player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT, net.minecraft.sounds.SoundSource.PLAYERS, 0.9F, 1.0F);

        sendPaymentSuccessTeleportMessage(player, payment, "home", homeName);
        return 1;
    }

    /**
     * rawName must not be null, since it is trimmed without a check. The home is removed from
     * memory inside the condition, and the persistent delete is queued only if something was
     * actually removed.
     */
    public static int executeDelHome(ServerPlayer player, String rawName) {
        load();
        if (!PermissionBridge.hasCommandPermission(player, "minefield.command.delhome", true)) {
            player.sendSystemMessage(Component.translatable("chat.minefield.teleport.no_permission"));
            playErrorSound(player);
            return 0;
        }

        String uuidStr = player.getUUID().toString();
        Map<String, SavedLocation> playerHomes = HOMES.get(uuidStr);
        String homeName = rawName.trim().toLowerCase(Locale.ROOT);
        if (playerHomes == null || playerHomes.remove(homeName) == null) {
            player.sendSystemMessage(Component.translatable("chat.minefield.home.error_not_found", homeName));
            playErrorSound(player);
            return 0;
        }

        deleteHomeAsync(uuidStr, homeName);
        player.sendSystemMessage(Component.translatable("chat.minefield.home.delhome_success", homeName));
        player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), net.minecraft.sounds.SoundSource.PLAYERS, 0.7F, 1.0F);
        return 1;
    }

    /**
     * Uses the same permission node as /home; an empty list still returns 1 because listing
     * succeeded.
     */
    public static int executeListHomes(ServerPlayer player) {
        load();
        if (!PermissionBridge.hasCommandPermission(player, "minefield.command.home", true)) {
            player.sendSystemMessage(Component.translatable("chat.minefield.teleport.no_permission"));
            playErrorSound(player);
            return 0;
        }

        List<String> names = getPlayerHomeNames(player.getUUID());
        int maxHomes = PermissionBridge.getMaxHomes(player);
        String maxLabel = maxHomes == Integer.MAX_VALUE ? "∞" : String.valueOf(maxHomes);

        if (names.isEmpty()) {
            player.sendSystemMessage(Component.translatable("chat.minefield.home.list_empty", maxLabel));
            return 1;
        }

        player.sendSystemMessage(Component.translatable("chat.minefield.home.list_header", names.size(), maxLabel, String.join(", ", names)));
        return 1;
    }

    @Nullable
    private static ServerLevel resolveAndValidateTargetLevel(ServerPlayer player, MinecraftServer server, SavedLocation saved, boolean allowCrossDimension, String crossDimensionErrorKey) {
        ResourceLocation dimLoc = ResourceLocation.tryParse(saved.dimension());
        if (dimLoc == null) {
            player.sendSystemMessage(Component.translatable("chat.minefield.back.error_dimension_missing"));
            playErrorSound(player);
            return null;
        }

        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, dimLoc);
        ServerLevel targetLevel = server.getLevel(levelKey);
        if (targetLevel == null) {
            player.sendSystemMessage(Component.translatable("chat.minefield.back.error_dimension_missing"));
            playErrorSound(player);
            return null;
        }

        if (!allowCrossDimension && !player.level().dimension().equals(levelKey)) {
            player.sendSystemMessage(Component.translatable(crossDimensionErrorKey));
            playErrorSound(player);
            return null;
        }

        return targetLevel;
    }

    @Nullable
    private static TpaRequest findRequestForTarget(UUID targetUuid, @Nullable String requestId) {
        if (requestId != null && !requestId.isBlank()) {
            TpaRequest byId = PENDING_REQUESTS.get(requestId);
            if (byId != null && byId.targetUuid().equals(targetUuid)) {
                return byId;
            }
            return null;
        }

        TpaRequest newest = null;
        for (TpaRequest req : PENDING_REQUESTS.values()) {
            if (req.targetUuid().equals(targetUuid)) {
                if (newest == null || req.createdAtMs() > newest.createdAtMs()) {
                    newest = req;
                }
            }
        }
        return newest;
    }

    /**
     * Removes requests whose expiry time has been reached. Removing through the entry-set iterator
     * is supported by ConcurrentHashMap, so no copy is needed.
     */
    private static void cleanupExpiredRequests() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, TpaRequest>> it = PENDING_REQUESTS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TpaRequest> entry = it.next();
            if (now >= entry.getValue().expiresAtMs()) {
                it.remove();
            }
        }
    }

    /**
     * Plays the error sound, then tells the player either that the change could not be handed back
     * (with change and cost) or, for any other failure status, that funds are short.
     */
    private static void sendPaymentFailureMessage(ServerPlayer player, EconomyPaymentHelper.PaymentResult result) {
        playErrorSound(player);
        if (result.status() == EconomyPaymentHelper.PaymentStatus.NO_CHANGE_SPACE) {
            player.sendSystemMessage(Component.translatable("chat.minefield.teleport.error_no_change_space", result.formattedChange(), result.formattedCost()));
        } else {
            player.sendSystemMessage(Component.translatable("chat.minefield.teleport.error_insufficient_funds", result.formattedCost()));
        }
    }

    /**
     * Builds the message key from the command type, for example "chat.minefield.home." +
     * "teleported_paid_bank". When a target name is given it is the first argument, so each key
     * needs variants with and without it. Back and spawn pass "" for no target. Any status other
     * than paid-from-inventory or paid-from-bank uses the "teleported_free" key.
     */
    private static void sendPaymentSuccessTeleportMessage(ServerPlayer player, EconomyPaymentHelper.PaymentResult payment, String cmdType, String targetName) {
        String keyPrefix = "chat.minefield." + cmdType + ".";
        boolean hasTarget = targetName != null && !targetName.isEmpty();

        if (payment.status() == EconomyPaymentHelper.PaymentStatus.PAID_INVENTORY) {
            if (payment.changeGiven() > 0) {
                player.sendSystemMessage(hasTarget
                        ? Component.translatable(keyPrefix + "teleported_paid_inv_change", targetName, payment.formattedCost(), payment.formattedChange())
                        : Component.translatable(keyPrefix + "teleported_paid_inv_change", payment.formattedCost(), payment.formattedChange()));
            } else {
                player.sendSystemMessage(hasTarget
                        ? Component.translatable(keyPrefix + "teleported_paid_inv", targetName, payment.formattedCost())
                        : Component.translatable(keyPrefix + "teleported_paid_inv", payment.formattedCost()));
            }
        } else if (payment.status() == EconomyPaymentHelper.PaymentStatus.PAID_BANK) {
            player.sendSystemMessage(hasTarget
                    ? Component.translatable(keyPrefix + "teleported_paid_bank", targetName, payment.formattedCost())
                    : Component.translatable(keyPrefix + "teleported_paid_bank", payment.formattedCost()));
        } else {
            player.sendSystemMessage(hasTarget
                    ? Component.translatable(keyPrefix + "teleported_free", targetName)
                    : Component.translatable(keyPrefix + "teleported_free"));
        }
    }

    /**
     * Played at the player's position with no excluded player, so the player and anyone nearby
     * hear it.
     */
    private static void playErrorSound(ServerPlayer player) {
        player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.VILLAGER_NO, net.minecraft.sounds.SoundSource.PLAYERS, 0.7F, 1.0F);
    }
}
