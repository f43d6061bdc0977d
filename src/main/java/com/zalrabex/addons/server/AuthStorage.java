/*
 * Defines the operations an authentication backend provides: lifecycle, lookup and saving of
 * hashed player records, invalidation and name queries. The remaining methods have defaults that
 * do nothing or return neutral values, so a backend overrides only the extras it supports;
 * hasDiscordLinked defaults to true.
 */
package com.zalrabex.addons.server;

import java.util.List;
import java.util.UUID;

public interface AuthStorage {
    void init();
    void close();
    boolean ensureAvailable();

    boolean isRegistered(UUID uuid);
    StoredPlayer getPlayer(UUID uuid);
    void savePlayer(StoredPlayer player);

    boolean removePlayer(UUID uuid);
    
    /**
     * Invalidates an account (makes its token hash empty).
     */
    void invalidatePlayer(UUID uuid);

    List<String> allPlayerNames();
    UUID findPlayerByName(String name);

    default void appendLog(UUID uuid, String type, String text, String author) {
    }

    default void setAuthCode(UUID uuid, int code) {
    }

    default void clearAuthCodes() {
    }

    default void updateIp(UUID uuid, String ip) {
    }

    default String getPlayerIp(UUID uuid) {
        return null;
    }

    default int countAccountsByIp(String ip) {
        return 0;
    }

    default boolean hasDiscordLinked(UUID uuid) {
        return true;
    }

    default String getDiscordId(UUID uuid) {
        return null;
    }

    default String getRegisterDate(UUID uuid) {
        return null;
    }

    default void setDiscordId(UUID uuid, String discordId) {
    }

    /**
     * Holds the uuid as a string alongside the token's hash and salt; the plain token is never
     * part of the record.
     */
    record StoredPlayer(String uuid, String name, String tokenHash, String salt) {
    }
}
