/*
 * Sets the contract for a store that keeps reward claims per player UUID and looks up Discord
 * level records. Callers check isAvailable and work with claims by key.
 */
package com.zalrabex.addons.server;

import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface RewardsStorage {
    /**
     * found and dbAvailable together tell a missing record from a store that could not be reached.
     */
    record DiscordLevelRecord(
        boolean found,
        boolean dbAvailable,
        String discordId,
        String username,
        long experience,
        int points,
        int level,
        int totalMessages,
        int ranking
    ) {
        /**
         * The two factories differ only in dbAvailable. Both turn a null id into "" and use level
         * 1 with zero counters.
         */
        public static DiscordLevelRecord unavailable(String discordId) {
            return new DiscordLevelRecord(false, false, discordId != null ? discordId : "", "", 0L, 0, 1, 0, 0);
        }

        public static DiscordLevelRecord notFound(String discordId) {
            return new DiscordLevelRecord(false, true, discordId != null ? discordId : "", "", 0L, 0, 1, 0, 0);
        }
    }

    void init();
    void close();
    boolean isAvailable();
    DiscordLevelRecord fetchDiscordLevel(String discordId);
    Set<String> getClaimedRewardKeys(UUID playerUuid, @Nullable String rewardScope);
    boolean tryRecordClaim(UUID playerUuid, String rewardKey, String rewardType, String detail);
    int resetPlayerClaims(UUID playerUuid);

    /**
     * An implementation that doesn't override this reports false.
     */
    default boolean setLocalTestXp(UUID playerUuid, String playerName, long xp) {
        return false;
    }
}
