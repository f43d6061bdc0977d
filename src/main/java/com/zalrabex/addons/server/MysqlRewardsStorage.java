/*
 * Stores Discord level rewards in MySQL: it records which reward keys each player has claimed and
 * reads a player's Discord level, experience and rank. init must run first, since it loads the
 * MySQL driver, creates the claims table and sets the availability flag. Every other operation
 * opens its own connection and closes it before returning. fetchDiscordLevel picks its source from
 * the configured mode: a separate Discord database, a users table in the auth database, or a sync
 * table in the auth database. Claim writes run in a transaction, so a reward key is recorded only
 * once per player UUID or linked Discord id.
 */
package com.zalrabex.addons.server;

import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.config.AuthConfig;
import com.zalrabex.addons.config.ProfileRewardsConfig;
import com.zalrabex.addons.profile.DiscordLevelMath;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Failures are logged and turned into empty, zero, false or unavailable results rather than
 * thrown, so callers never see an SQLException.
 */
public final class MysqlRewardsStorage implements RewardsStorage {
    /**
     * Set only by init: true after the claims table is created, false if the driver or the
     * connection fails.
     */
    private boolean available = false;
    /**
     * Null means not yet checked. It is filled on the first auto-mode fetch, and init and close
     * reset it so the next fetch checks the table again.
     */
    private volatile Boolean cachedUsersTableExistsInAuthDb = null;

    private String getClaimedTable() {
        // The configured prefix goes through sanitizeSqlIdentifier with a fallback before being
        // joined to the name, e.g. minefield_addons_ gives minefield_addons_level_rewards_claimed.
        String prefix = ProfileRewardsConfig.sanitizeSqlIdentifier(AuthConfig.getTablePrefix(), "minefield_addons_");
        return prefix + "level_rewards_claimed";
    }

    @Override
    public void init() {
        try {
            // If this class cannot be loaded, init stops here and the storage stays unavailable.
            Class.forName("com.mysql.cj.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m MySQL driver not found for profile rewards.");
            available = false;
            return;
        }

        // This connection is used only to create the claims table. Storage is marked available
        // once that succeeds.
        try (Connection conn = getAuthConnection()) {
            createClaimedTableIfNotExists(conn);
            available = true;
            cachedUsersTableExistsInAuthDb = null;
            MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m MySQL profile rewards storage connected.");
        } catch (SQLException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to connect MySQL profile rewards storage: {}", e.getMessage());
            available = false;
        }
    }

    @Override
    public void close() {
        // Connections are opened per call and closed by try-with-resources, so clearing the cached
        // table check is the only cleanup.
        cachedUsersTableExistsInAuthDb = null;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    private Connection getAuthConnection() throws SQLException {
        return DriverManager.getConnection(
                AuthConfig.getJdbcUrlWithTimeouts(),
                AuthConfig.getDbUsername(),
                AuthConfig.getDbPassword());
    }

    private void createClaimedTableIfNotExists(Connection conn) throws SQLException {
        String table = getClaimedTable();

        // The primary key (uuid, reward_key) allows one row per player per reward. The discord_id
        // index serves the lookups that match claims by Discord account.
        String sql = "CREATE TABLE IF NOT EXISTS " + table + " (" +
                "uuid VARCHAR(36) NOT NULL, " +
                "discord_id VARCHAR(50) NOT NULL, " +
                "reward_key VARCHAR(64) NOT NULL, " +
                "reward_type VARCHAR(16) NOT NULL, " +
                "claimed_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                "PRIMARY KEY (uuid, reward_key), " +
                "INDEX idx_discord_reward (discord_id, reward_key)" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4";

        try (Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
    }

    private void ensureSyncTableExists(Connection conn, String syncTable) throws SQLException {
        // The excluded column is what the ranking query filters on when it reads this table.
        String sql = "CREATE TABLE IF NOT EXISTS " + syncTable + " (" +
                "discord_id VARCHAR(32) NOT NULL, " +
                "username VARCHAR(120) NULL, " +
                "points INT NOT NULL DEFAULT 0, " +
                "level INT NOT NULL DEFAULT 1, " +
                "experience BIGINT NOT NULL DEFAULT 0, " +
                "total_messages INT NOT NULL DEFAULT 0, " +
                "excluded TINYINT(1) NOT NULL DEFAULT 0, " +
                "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, " +
                "PRIMARY KEY (discord_id), " +
                "INDEX idx_exp (experience)" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4";

        try (Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
    }

    private boolean tableExists(Connection conn, String tableName) throws SQLException {
        // DATABASE() limits the search to the schema of the current connection's JDBC URL.
        String sql = "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, tableName);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }

    @Override
    public DiscordLevelRecord fetchDiscordLevel(String discordId) {
        // A null or blank id returns notFound with an empty id and makes no database call.
        if (discordId == null || discordId.isBlank()) {
            return DiscordLevelRecord.notFound("");
        }

        ProfileRewardsConfig.DiscordDbConfig cfg = ProfileRewardsConfig.getDiscordDb();
        // A missing mode counts as auto. Comparison is case-insensitive because of the
        // lowercasing.
        String mode = cfg.mode != null ? cfg.mode.toLowerCase() : "auto";

        // The Discord database is used when the mode is discord_db, or when it is auto and
        // explicit credentials are set.
        if ("discord_db".equals(mode) || ("auto".equals(mode) && cfg.hasExplicitCredentials())) {
            // Only discord_db without credentials reaches this, and it returns unavailable instead
            // of falling back.
            if (!cfg.hasExplicitCredentials()) {
                return DiscordLevelRecord.unavailable(discordId);
            }
            try (Connection conn = DriverManager.getConnection(cfg.getJdbcUrl(), cfg.username, cfg.password)) {
                // Any result returns here, including notFound. In auto mode only an SQLException
                // goes on to the auth database.
                return queryUsersTable(conn, cfg.usersTable, "id", false, discordId);
            } catch (SQLException e) {
                MineFieldModsAddons.LOGGER.warn("\u001B[33m[MineField Mods Addons]\u001B[0m Failed reading Discord DB ({}): {}", cfg.usersTable, e.getMessage());
                // In discord_db mode a read failure is final. In auto mode control falls through
                // to the auth database below.
                if ("discord_db".equals(mode)) {
                    return DiscordLevelRecord.unavailable(discordId);
                }
            }
        }

        // Reached in auto mode when there are no credentials or the Discord read failed, and for
        // any mode other than discord_db.
        try (Connection conn = getAuthConnection()) {
            if ("auto".equals(mode)) {
                // The table-existence lookup runs once and is then reused until init or close
                // clears it.
                if (cachedUsersTableExistsInAuthDb == null) {
                    cachedUsersTableExistsInAuthDb = tableExists(conn, cfg.usersTable);
                }
                if (Boolean.TRUE.equals(cachedUsersTableExistsInAuthDb)) {
                    DiscordLevelRecord direct = queryUsersTable(conn, cfg.usersTable, "id", false, discordId);
                    // A miss in the direct users table falls back to the sync table rather than
                    // returning notFound.
                    if (direct.found()) {
                        return direct;
                    }
                }
            }

            // The sync table is created on demand, so a first lookup returns notFound instead of
            // failing.
            ensureSyncTableExists(conn, cfg.syncTable);
            return queryUsersTable(conn, cfg.syncTable, "discord_id", true, discordId);
        } catch (SQLException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed fetching Discord level from auth DB: {}", e.getMessage());
            return DiscordLevelRecord.unavailable(discordId);
        }
    }

    /**
     * The table and column names are joined into the SQL text. Only the id value is bound as a
     * parameter.
     */
    private DiscordLevelRecord queryUsersTable(Connection conn, String tableName, String idColumn, boolean filterExcluded, String discordId) throws SQLException {
        String sql = "SELECT username, points, level, experience, total_messages FROM " + tableName +
                " WHERE " + idColumn + " = ? LIMIT 1";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, discordId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return DiscordLevelRecord.notFound(discordId);
                }
                String username = rs.getString("username");
                // Negative values in points, experience and total_messages are clamped to zero.
                int points = Math.max(0, rs.getInt("points"));
                long experience = Math.max(0L, rs.getLong("experience"));
                int totalMessages = Math.max(0, rs.getInt("total_messages"));

                int computedLevel = Math.max(1, DiscordLevelMath.levelFromTotalXp(experience));
                int storedLevel = Math.max(1, rs.getInt("level"));
                // The higher of the two levels wins, with a minimum of 1. If the formula gives 3
                // and the column holds 5, the record reports level 5.
                int effectiveLevel = Math.max(computedLevel, storedLevel);

                // Ranking is 1 + number of entries with more experience; 0 if it cannot be computed
                int ranking = 1;
                // Only the sync table is filtered on excluded. Because the comparison is strict,
                // players with equal experience share a rank: if four rows have more experience,
                // ranking is 5.
                String rankSql = filterExcluded
                        ? "SELECT COUNT(*) FROM " + tableName + " WHERE excluded = 0 AND experience > ?"
                        : "SELECT COUNT(*) FROM " + tableName + " WHERE experience > ?";
                try (PreparedStatement rps = conn.prepareStatement(rankSql)) {
                    rps.setLong(1, experience);
                    try (ResultSet rrs = rps.executeQuery()) {
                        if (rrs.next()) {
                            ranking = rrs.getInt(1) + 1;
                        }
                    }
                } catch (SQLException ignored) {
                    ranking = 0;
                }

                // Both flags are true for a found row. A null username becomes an empty string.
                return new DiscordLevelRecord(true, true, discordId, username != null ? username : "", experience, points, effectiveLevel, totalMessages, ranking);
            }
        }
    }

    @Override
    public Set<String> getClaimedRewardKeys(UUID playerUuid, @Nullable String discordId) {
        // An empty set is returned for a null UUID and also after a query error, so callers cannot
        // tell "nothing claimed" from a failure.
        Set<String> claimed = new HashSet<>();
        if (playerUuid == null) return claimed;

        String table = getClaimedTable();
        boolean hasDiscord = discordId != null && !discordId.isBlank();
        // With a Discord id, claims made under any UUID linked to that id count. DISTINCT, and
        // then the set, drop repeated keys.
        String sql = hasDiscord
                ? "SELECT DISTINCT reward_key FROM " + table + " WHERE uuid = ? OR discord_id = ?"
                : "SELECT reward_key FROM " + table + " WHERE uuid = ?";

        try (Connection conn = getAuthConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, playerUuid.toString());
            if (hasDiscord) {
                // The id is trimmed here and in tryRecordClaim, so stored and queried values
                // match.
                ps.setString(2, discordId.trim());
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String key = rs.getString("reward_key");
                    // Null or blank keys are skipped.
                    if (key != null && !key.isBlank()) {
                        claimed.add(key);
                    }
                }
            }
        } catch (SQLException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Error querying claimed rewards: {}", e.getMessage());
        }

        return claimed;
    }

    @Override
    public boolean tryRecordClaim(UUID playerUuid, String discordId, String rewardKey, String rewardType) {
        // A Discord id is required here, even though reading claims accepts null.
        if (playerUuid == null || discordId == null || discordId.isBlank() || rewardKey == null || rewardKey.isBlank()) {
            return false;
        }

        String table = getClaimedTable();
        // A reward is refused if it was already claimed by this UUID or by any account with the
        // same Discord id. FOR UPDATE locks the matching rows for the rest of the transaction.
        String checkSql = "SELECT 1 FROM " + table + " WHERE reward_key = ? AND (uuid = ? OR discord_id = ?) LIMIT 1 FOR UPDATE";
        String insertSql = "INSERT INTO " + table + " (uuid, discord_id, reward_key, reward_type) VALUES (?, ?, ?, ?)";

        try (Connection conn = getAuthConnection()) {
            // Manual commit keeps the check and the insert in one transaction.
            conn.setAutoCommit(false);
            try {
                try (PreparedStatement checkPs = conn.prepareStatement(checkSql)) {
                    checkPs.setString(1, rewardKey);
                    checkPs.setString(2, playerUuid.toString());
                    checkPs.setString(3, discordId.trim());
                    try (ResultSet rs = checkPs.executeQuery()) {
                        if (rs.next()) {
                            // Already claimed: the transaction is rolled back and the call returns
                            // false without writing.
                            conn.rollback();
                            return false;
                        }
                    }
                }

                try (PreparedStatement insertPs = conn.prepareStatement(insertSql)) {
                    insertPs.setString(1, playerUuid.toString());
                    insertPs.setString(2, discordId.trim());
                    insertPs.setString(3, rewardKey);
                    // A null reward type is stored as "level".
                    insertPs.setString(4, rewardType != null ? rewardType : "level");
                    insertPs.executeUpdate();
                }
                conn.commit();
                return true;
            } catch (SQLIntegrityConstraintViolationException dup) {
                try {
                    conn.rollback();
                } catch (SQLException ignored) {
                }
                return false;
            } catch (SQLException ex) {
                try {
                    conn.rollback();
                } catch (SQLException ignored) {
                }
                throw ex;
            } finally {
                try {
                    // Autocommit is restored on every path before try-with-resources closes the
                    // connection.
                    conn.setAutoCommit(true);
                } catch (SQLException ignored) {
                }
            }
        } catch (SQLException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Error recording reward claim '{}': {}", rewardKey, e.getMessage());
            return false;
        }
    }

    @Override
    public int resetPlayerClaims(UUID playerUuid) {
        if (playerUuid == null) return 0;
        String table = getClaimedTable();
        // Only rows for this UUID are deleted. Rows under other UUIDs with the same Discord id
        // stay, so getClaimedRewardKeys can still report those keys. The return value is the
        // deleted row count, or 0 on null input or error.
        String sql = "DELETE FROM " + table + " WHERE uuid = ?";
        try (Connection conn = getAuthConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, playerUuid.toString());
            return ps.executeUpdate();
        } catch (SQLException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Error resetting claims for {}: {}", playerUuid, e.getMessage());
            return 0;
        }
    }
}
