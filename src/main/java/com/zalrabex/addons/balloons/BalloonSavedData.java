/*
 * Persists every player's balloon data in one SavedData object, kept in the overworld's data
 * storage and mapping player UUIDs to PlayerBalloonData. get returns the stored instance or
 * creates it, load rebuilds it from the "Players" compound, and save writes each entry back under
 * its UUID string.
 */
package com.zalrabex.addons.balloons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class BalloonSavedData extends SavedData {

    private static final String DATA_NAME = "minefield_mods_addons_balloons";

    private final Map<UUID, PlayerBalloonData> players = new HashMap<>();

    public static BalloonSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(BalloonSavedData::new, BalloonSavedData::load), DATA_NAME);
    }

    public static BalloonSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        BalloonSavedData data = new BalloonSavedData();
        CompoundTag playersTag = tag.getCompound("Players");
        // Keys that are not valid UUID strings make UUID.fromString throw and are skipped, so one
        // bad entry does not stop the rest from loading.
        for (String key : playersTag.getAllKeys()) {
            try {
                UUID uuid = UUID.fromString(key);
                PlayerBalloonData pData = new PlayerBalloonData();
                pData.fromTag(playersTag.getCompound(key));
                data.players.put(uuid, pData);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag playersTag = new CompoundTag();
        for (Map.Entry<UUID, PlayerBalloonData> entry : players.entrySet()) {
            playersTag.put(entry.getKey().toString(), entry.getValue().toTag());
        }
        tag.put("Players", playersTag);
        return tag;
    }

    /**
     * Missing entries are created without calling setDirty, so edits made directly to the returned
     * object are not flagged for saving here.
     */
    public PlayerBalloonData getOrCreate(UUID uuid) {
        return players.computeIfAbsent(uuid, k -> new PlayerBalloonData());
    }

    /**
     * Copies into the existing instance rather than replacing it. Passing that same instance back
     * makes copyFrom return early, yet setDirty still runs, so in-place edits get flagged this way
     * too.
     */
    public void putAndSave(UUID uuid, PlayerBalloonData data) {
        PlayerBalloonData target = getOrCreate(uuid);
        target.copyFrom(data);
        setDirty();
    }
}
