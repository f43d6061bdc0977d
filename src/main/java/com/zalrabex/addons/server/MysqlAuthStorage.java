/*
 * Keeps per-player authentication records in one MySQL table through JDBC, opening a fresh
 * connection for each operation and closing it with try-with-resources. init loads the driver and
 * creates the table, setting the available flag that ensureAvailable reads and retries;
 * getConnection clears that flag whenever connecting fails, so the next ensureAvailable call runs
 * init again. Query methods catch SQLException, log it and return false, null, 0 or a list instead
 * of throwing, so callers cannot tell a database error from a missing row. The table name is read
 * from AuthConfig on every call and concatenated into the SQL, while row values are bound as
 * parameters.
 */
package com.zalrabex.addons.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.config.AuthConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * MySQL-backed auth storage implementation.
 * Uses JDBC to persist player authentication data in a MySQL database.
 * The table is created on init if it does not exist.
 */
public final class MysqlAuthStorage implements AuthStorage {

	/**
	 * Used only by appendLog, to parse and rewrite the JSON array kept in the logs column.
	 */
	private static final Gson GSON = new GsonBuilder().create();

	/** Whether the last connection attempt succeeded. */
	private boolean available;

	/**
	 * Returns early with available false when the driver class is missing, without trying to
	 * connect; otherwise opens one connection only to create the table, and closes it at once.
	 */
	@Override
	public void init() {
		try {
			Class.forName("com.mysql.cj.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL driver not found. Install MySQL Connector/J on the server.");
			available = false;
			return;
		}
		try (Connection conn = getConnection()) {
			createTableIfNotExists(conn);
			// Set only after the CREATE succeeds, so a reachable server that rejects the statement
			// still counts as unavailable.
			available = true;
			MineFieldModsAddons.LOGGER.info("\u001b[36m[MineField Mods Addons]\u001b[0m MySQL auth storage connected successfully.");
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m Failed to connect to MySQL: {}", e.getMessage());
			available = false;
		}
	}

	@Override
	public void close() {
		// Connections are opened/closed per-operation; nothing to clean up.
	}

	/**
	 * A true flag is trusted without touching the database; only a false flag triggers a full
	 * init, which loads the driver class again and re-runs the CREATE.
	 */
	@Override
	public boolean ensureAvailable() {
		if (available) {
			return true;
		}
		// Try to reconnect
		MineFieldModsAddons.LOGGER.info("\u001b[36m[MineField Mods Addons]\u001b[0m Attempting to reconnect to MySQL...");
		init();
		return available;
	}

	/**
	 * Reads the flag without any reconnect attempt, unlike ensureAvailable.
	 */
	public boolean isAvailable() {
		return available;
	}

	// ── Connection management ────────────────────────────────────────────

	private Connection getConnection() throws SQLException {
		// URL and credentials are read from AuthConfig on each call, so changed settings apply to
		// the next operation; on failure the flag is cleared before rethrowing so ensureAvailable
		// will retry.
		try {
			return DriverManager.getConnection(AuthConfig.getJdbcUrl(),
					AuthConfig.getDbUsername(), AuthConfig.getDbPassword());
		} catch (SQLException e) {
			available = false;
			throw e;
		}
	}

	private void createTableIfNotExists(Connection conn) throws SQLException {
		String table = AuthConfig.getDbTable();
		// uuid is 36 characters wide to hold the hyphenated UUID text form (8-4-4-4-12 plus four
		// hyphens); register defaults to insert time and savePlayer never writes it, so it keeps
		// the first insert's time across later upserts.
		String sql = "CREATE TABLE IF NOT EXISTS " + table + " ("
				+ "uuid VARCHAR(36) NOT NULL, "
				+ "name VARCHAR(16) NOT NULL, "
				+ "token_hash VARCHAR(64) NOT NULL, "
				+ "salt VARCHAR(32) NOT NULL, "
				+ "discordid VARCHAR(50) NULL DEFAULT NULL, "
				+ "register DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP, "
				+ "logs LONGTEXT NULL DEFAULT NULL, "
				+ "ip VARCHAR(50) NULL DEFAULT NULL, "
				+ "auth_code INT NULL DEFAULT NULL, "
				+ "PRIMARY KEY (uuid)"
				+ ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4";
		try (Statement stmt = conn.createStatement()) {
			stmt.execute(sql);
		}
	}

	// ── AuthStorage implementation ───────────────────────────────────────

	@Override
	public boolean isRegistered(UUID uuid) {
		String table = AuthConfig.getDbTable();
		// A row whose token_hash was blanked by invalidatePlayer counts as unregistered though it
		// still exists; uuid is the primary key, so the count is 0 or 1.
		String sql = "SELECT COUNT(*) FROM " + table + " WHERE uuid = ? AND token_hash != ''";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, uuid.toString());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL isRegistered error: {}", e.getMessage());
			return false;
		}
	}

	@Override
	public StoredPlayer getPlayer(UUID uuid) {
		String table = AuthConfig.getDbTable();
		// No token_hash filter here, so an invalidated player still yields a StoredPlayer with
		// empty hash and salt; null means no row or an error.
		String sql = "SELECT uuid, name, token_hash, salt FROM " + table + " WHERE uuid = ?";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, uuid.toString());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					return new StoredPlayer(
							rs.getString("uuid"),
							rs.getString("name"),
							rs.getString("token_hash"),
							rs.getString("salt"));
				}
				return null;
			}
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL getPlayer error: {}", e.getMessage());
			return null;
		}
	}

	@Override
	public void savePlayer(StoredPlayer player) {
		String table = AuthConfig.getDbTable();
		// Upsert keyed on the uuid primary key: an existing row keeps its discordid, register,
		// logs, ip and auth_code, and only name, token_hash and salt are overwritten.
		String sql = "INSERT INTO " + table + " (uuid, name, token_hash, salt)"
				+ " VALUES (?, ?, ?, ?)"
				+ " ON DUPLICATE KEY UPDATE name = VALUES(name), token_hash = VALUES(token_hash), salt = VALUES(salt)";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, player.uuid());
			ps.setString(2, player.name());
			ps.setString(3, player.tokenHash());
			ps.setString(4, player.salt());
			ps.executeUpdate();
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL savePlayer error: {}", e.getMessage());
		}
	}

	@Override
	public boolean removePlayer(UUID uuid) {
		String table = AuthConfig.getDbTable();
		// True only when a row was actually deleted; an unknown uuid and an error both give false.
		String sql = "DELETE FROM " + table + " WHERE uuid = ?";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, uuid.toString());
			return ps.executeUpdate() > 0;
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL removePlayer error: {}", e.getMessage());
			return false;
		}
	}

	@Override
	public void invalidatePlayer(UUID uuid) {
		String table = AuthConfig.getDbTable();
		// Empty strings rather than NULL because both columns are NOT NULL; isRegistered then
		// reports false for this uuid.
		String sql = "UPDATE " + table + " SET token_hash = '', salt = '' WHERE uuid = ?";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, uuid.toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL invalidatePlayer error: {}", e.getMessage());
		}
	}

	/**
	 * Read-modify-write of the JSON log in one transaction; FOR UPDATE locks the row so two
	 * appends for the same player run one after the other instead of one overwriting the other's
	 * entry.
	 */
	@Override
	public void appendLog(UUID uuid, String type, String text, String author) {
		String table = AuthConfig.getDbTable();

		// Read existing logs, append, write back
		String selectSql = "SELECT logs FROM " + table + " WHERE uuid = ? FOR UPDATE";
		String updateSql = "UPDATE " + table + " SET logs = ? WHERE uuid = ?";

		try (Connection conn = getConnection();
		     PreparedStatement selectPs = conn.prepareStatement(selectSql);
		     PreparedStatement updatePs = conn.prepareStatement(updateSql)) {

			// Autocommit must be off before the SELECT runs, or the row lock would be released
			// right after it instead of being held until commit.
			conn.setAutoCommit(false);
			List<Map<String, String>> logs;
			selectPs.setString(1, uuid.toString());
			try (ResultSet rs = selectPs.executeQuery()) {
				if (rs.next()) {
					String existing = rs.getString("logs");
					// A NULL or empty column starts a fresh list; otherwise the text is read as an
					// array of objects whose values are strings.
					if (existing != null && !existing.isEmpty()) {
						logs = GSON.fromJson(existing, new TypeToken<List<Map<String, String>>>() {}.getType());
					} else {
						logs = new ArrayList<>();
					}
				} else {
					// An unknown uuid writes nothing, so log entries are only ever added to
					// existing rows.
					return; // player not found
				}
			}

			// LinkedHashMap keeps insertion order, so each JSON object is written with keys
			// datetime, type, text, author, source in that order.
			Map<String, String> entry = new LinkedHashMap<>();
			// Instant.toString gives ISO-8601 in UTC ending in Z, independent of the server's time
			// zone.
			entry.put("datetime", Instant.now().toString());
			entry.put("type", type);
			entry.put("text", text);
			entry.put("author", author);
			entry.put("source", "minecraft");
			logs.add(entry);

			// The whole list is re-serialized, so the column grows with every entry and earlier
			// entries are rewritten as parsed.
			updatePs.setString(1, GSON.toJson(logs));
			updatePs.setString(2, uuid.toString());
			updatePs.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL appendLog error: {}", e.getMessage());
		}
	}

	@Override
	public void clearAuthCodes() {
		String table = AuthConfig.getDbTable();
		// No WHERE clause: every row's code is cleared in one statement.
		String sql = "UPDATE " + table + " SET auth_code = NULL";
		try (Connection conn = getConnection();
		     Statement stmt = conn.createStatement()) {
			stmt.executeUpdate(sql);
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL clearAuthCodes error: {}", e.getMessage());
		}
	}

	@Override
	public void setAuthCode(UUID uuid, int code) {
		String table = AuthConfig.getDbTable();
		// An unknown uuid updates zero rows and is not reported to the caller.
		String sql = "UPDATE " + table + " SET auth_code = ? WHERE uuid = ?";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setInt(1, code);
			ps.setString(2, uuid.toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL setAuthCode error: {}", e.getMessage());
		}
	}

	@Override
	public void updateIp(UUID uuid, String ip) {
		String table = AuthConfig.getDbTable();
		String sql = "UPDATE " + table + " SET ip = ? WHERE uuid = ?";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, ip);
			ps.setString(2, uuid.toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL updateIp error: {}", e.getMessage());
		}
	}

	@Override
	public String getPlayerIp(UUID uuid) {
		String table = AuthConfig.getDbTable();
		String sql = "SELECT ip FROM " + table + " WHERE uuid = ?";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, uuid.toString());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					return rs.getString("ip");
				}
			}
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL getPlayerIp error: {}", e.getMessage());
		}
		return null;
	}

	@Override
	public int countAccountsByIp(String ip) {
		// A null address returns 0 without a query; the count includes the asking player's own row
		// when its ip matches.
		if (ip == null) return 0;
		String table = AuthConfig.getDbTable();
		String sql = "SELECT COUNT(*) FROM " + table + " WHERE ip = ?";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, ip);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) return rs.getInt(1);
			}
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL countAccountsByIp error: {}", e.getMessage());
		}
		return 0;
	}

	@Override
	public boolean hasDiscordLinked(UUID uuid) {
		// getDiscordId already maps blank values to null, so this check repeats that rule for
		// callers that only need a yes or no.
		String discordId = getDiscordId(uuid);
		return discordId != null && !discordId.isBlank();
	}

	@Override
	public String getDiscordId(UUID uuid) {
		String table = AuthConfig.getDbTable();
		String sql = "SELECT discordid FROM " + table + " WHERE uuid = ?";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, uuid.toString());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					String id = rs.getString("discordid");
					// A stored " 123 " returns "123"; a value of only spaces returns null, the
					// same as NULL.
					return id != null && !id.trim().isEmpty() ? id.trim() : null;
				}
			}
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL getDiscordId error: {}", e.getMessage());
		}
		return null;
	}

	@Override
	public String getRegisterDate(UUID uuid) {
		String table = AuthConfig.getDbTable();
		String sql = "SELECT register FROM " + table + " WHERE uuid = ?";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, uuid.toString());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					Timestamp ts = rs.getTimestamp("register");
					// The timestamp is read in the JVM default time zone and the time of day is
					// dropped, giving yyyy-MM-dd text.
					if (ts != null) return ts.toLocalDateTime().toLocalDate().toString();
				}
			}
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL getRegisterDate error: {}", e.getMessage());
		}
		return null;
	}

	@Override
	public void setDiscordId(UUID uuid, String discordId) {
		String table = AuthConfig.getDbTable();
		// Stored exactly as given, untrimmed; getDiscordId trims when reading back.
		String sql = "UPDATE " + table + " SET discordid = ? WHERE uuid = ?";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, discordId);
			ps.setString(2, uuid.toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL setDiscordId error: {}", e.getMessage());
		}
	}

	@Override
	public List<String> allPlayerNames() {
		String table = AuthConfig.getDbTable();
		// Includes invalidated rows, in no guaranteed order since there is no ORDER BY; on an
		// error the names read before it are still returned.
		String sql = "SELECT name FROM " + table;
		List<String> names = new ArrayList<>();
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql);
		     ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				names.add(rs.getString("name"));
			}
		} catch (SQLException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL allPlayerNames error: {}", e.getMessage());
		}
		return names;
	}

	@Override
	public UUID findPlayerByName(String name) {
		String table = AuthConfig.getDbTable();
		// Case-insensitive match; if several rows match, the first one returned wins, with no
		// ordering to fix which.
		String sql = "SELECT uuid FROM " + table + " WHERE LOWER(name) = LOWER(?)";
		try (Connection conn = getConnection();
		     PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					return UUID.fromString(rs.getString("uuid"));
				}
			}
		} catch (SQLException | IllegalArgumentException e) {
			MineFieldModsAddons.LOGGER.error("\u001b[31m[MineField Mods Addons]\u001b[0m MySQL findPlayerByName error: {}", e.getMessage());
		}
		return null;
	}
}
