/*
 * Serves as a static front for the authentication store, which load() picks once: MySQL when the
 * config asks for it, otherwise file storage. Every other method reads the shared storage field,
 * so load() must run first. Until it does, or after a failed MySQL connection, each call returns a
 * fixed fallback such as false, null, 0, -1 or an empty list. Tokens are never stored; AuthCrypto
 * hashes them with a fresh salt, and verification recomputes the hash against the stored salt.
 */
package com.zalrabex.addons.server;

import com.zalrabex.addons.auth.AuthCrypto;
import com.zalrabex.addons.config.AuthConfig;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AuthManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthManager.class);
    /**
     * Null before load() and after a MySQL connection failure; every public method checks it
     * first.
     */
    private static AuthStorage storage;
    private static boolean available;

    private AuthManager() {
    }

    /**
     * Reloads AuthConfig, installs the chosen backend and clears any leftover auth codes in it.
     */
    public static void load() {
        AuthConfig.load();
        if (AuthConfig.useMysql()) {
            MysqlAuthStorage mysql = new MysqlAuthStorage();
            mysql.init();

            // A failed MySQL connection does not fall back to file storage; storage stays null, so
            // every later call takes its null branch.
            if (!mysql.isAvailable()) {
                LOGGER.error("\033[31m[MineField Mods Addons]\033[0m MySQL is configured but connection failed. Authentication system is DISABLED.");
                LOGGER.error("\033[31m[MineField Mods Addons]\033[0m No players will be able to join until the database connection is fixed.");
                storage = null;
                available = false;
                return;
            }

            storage = mysql;
            LOGGER.info("\033[36m[MineField Mods Addons]\033[0m Auth storage: MySQL");
            available = true;
            storage.clearAuthCodes();
            return;
        }

        FileAuthStorage file = new FileAuthStorage();
        file.init();
        storage = file;
        available = true;
        LOGGER.info("\033[36m[MineField Mods Addons]\033[0m Auth storage: File");
        storage.clearAuthCodes();
    }

    /**
     * Delegates to the backend's own availability check, and returns false when there is no
     * backend.
     */
    public static boolean ensureAvailable() {
        if (storage == null) return false;
        return storage.ensureAvailable();
    }

    public static boolean isRegistered(UUID uuid) {
        if (storage == null) return false;
        return storage.isRegistered(uuid);
    }

    /**
     * Each registration gets a new salt, so equal tokens yield different stored hashes. The method
     * returns true once savePlayer is called and does not check its outcome.
     */
    public static boolean registerPlayer(UUID uuid, String name, String token) {
        if (storage == null) return false;

        String salt = AuthCrypto.generateSalt();
        String hash = AuthCrypto.hashToken(token, salt);

        storage.savePlayer(new AuthStorage.StoredPlayer(
                uuid.toString(),
                name,
                hash,
                salt
        ));

        LOGGER.info("\033[36m[MineField Mods Addons]\033[0m Registered new player: {} ({})", name, uuid);
        return true;
    }

    /**
     * Each failure cause is logged separately, while the caller only receives false.
     */
    public static boolean verifyPlayer(UUID uuid, String token) {
        if (storage == null) {
            LOGGER.warn("\033[33m[MineField Mods Addons]\033[0m verifyPlayer failed for {}: storage is null", uuid);
            return false;
        }

        AuthStorage.StoredPlayer player = storage.getPlayer(uuid);
        if (player == null) {
            LOGGER.warn("\033[33m[MineField Mods Addons]\033[0m verifyPlayer failed for {}: player not found in storage", uuid);
            return false;
        }

        // An empty or null hash marks an account invalidated by unregisterPlayer, which fails
        // before any hashing.
        if (player.tokenHash() == null || player.tokenHash().isEmpty()) {
            LOGGER.warn("\033[33m[MineField Mods Addons]\033[0m verifyPlayer failed for {}: account is invalidated (empty token_hash)", uuid);
            return false;
        }

        boolean matches = AuthCrypto.verifyToken(token, player.salt(), player.tokenHash());
        if (!matches) {
            LOGGER.warn("\033[33m[MineField Mods Addons]\033[0m verifyPlayer failed for {}: token hash does not match", uuid);
        }
        return matches;
    }

    /**
     * Invalidates the account instead of removing it, then writes an audit entry naming the
     * author. Unknown players return false without logging.
     */
    public static boolean unregisterPlayer(UUID uuid, String author) {
        if (storage == null) return false;
        if (!storage.isRegistered(uuid)) return false;

        storage.invalidatePlayer(uuid);
        storage.appendLog(uuid, "unregister", "Account unregistered via /unregister command", author);

        LOGGER.info("\033[36m[MineField Mods Addons]\033[0m Unregistered player: {}", uuid);
        return true;
    }

    public static void appendLog(UUID uuid, String type, String text, String author) {
        if (storage == null) return;
        storage.appendLog(uuid, type, text, author);
    }

    public static void updateIp(UUID uuid, String ip) {
        if (storage == null) return;
        storage.updateIp(uuid, ip);
    }

    public static String getPlayerIp(UUID uuid) {
        if (storage == null) return null;
        return storage.getPlayerIp(uuid);
    }

    public static int countAccountsByIp(String ip) {
        if (storage == null) return 0;
        return storage.countAccountsByIp(ip);
    }

    public static boolean hasDiscordLinked(UUID uuid) {
        if (storage == null) return true; // treated as linked when storage is unavailable
        return storage.hasDiscordLinked(uuid);
    }

    public static String getDiscordId(UUID uuid) {
        if (storage != null && uuid != null) {
            return storage.getDiscordId(uuid);
        }
        return null;
    }

    public static String getRegisterDate(UUID uuid) {
        if (storage != null && uuid != null) {
            return storage.getRegisterDate(uuid);
        }
        return null;
    }

    public static void setDiscordId(UUID uuid, String discordId) {
        if (storage != null && uuid != null) {
            storage.setDiscordId(uuid, discordId);
        }
    }

    /**
     * Issues a random UUID string as the new token and stores only its salted hash. The plain
     * token is returned so the caller can hand it to the player.
     */
    public static String refreshPlayerToken(UUID uuid) {
        if (storage == null) return null;

        AuthStorage.StoredPlayer current = storage.getPlayer(uuid);
        // Keeps the stored name. A player with no record is saved with an empty name.
        String name = (current != null) ? current.name() : "";

        String newToken = UUID.randomUUID().toString();
        String salt = AuthCrypto.generateSalt();
        String hash = AuthCrypto.hashToken(newToken, salt);

        storage.savePlayer(new AuthStorage.StoredPlayer(
                uuid.toString(),
                name,
                hash,
                salt
        ));

        LOGGER.info("\033[36m[MineField Mods Addons]\033[0m Token refreshed for player: {}", uuid);
        return newToken;
    }

    public static int generateAuthCode(UUID uuid) {
        if (storage == null) return -1;
        // nextInt(90000000) yields 0 to 89,999,999, so the code always has eight digits, between
        // 10,000,000 and 99,999,999.
        int code = 10000000 + new SecureRandom().nextInt(90000000);
        storage.setAuthCode(uuid, code);
        return code;
    }

    public static List<String> getAllPlayerNames() {
        if (storage == null) return Collections.emptyList();
        return storage.allPlayerNames();
    }

    public static UUID findPlayerByName(String name) {
        if (storage == null) return null;
        return storage.findPlayerByName(name);
    }
}
