/*
 * Keeps the arena state in the overworld's data storage: each player's return position and a
 * last-summon timestamp. get() loads the data or creates it, each change marks it dirty so that
 * save() writes it out, and load() rebuilds it from the same tag keys.
 */
package com.zalrabex.addons.boss;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistencia por-mundo del estado de la arena:
 *  - Posiciones de retorno de los jugadores (cuando se teleportean al lobby).
 *  - Timestamp de la ultima invocacion.
 */
public class BloodfuryArenaSavedData extends SavedData {
    /**
     * This storage name identifies the saved file, so changing it leaves existing data unread.
     */
    private static final String DATA_NAME = "minefield_bloodfury_arena";

    public record ReturnLocation(ResourceKey<Level> dimension, double x, double y, double z,
                                 float yaw, float pitch) {}

    private final Map<UUID, ReturnLocation> returnLocations = new HashMap<>();
    private long lastBossSummonEpochMs = 0L;

    /**
     * The data is always taken from the overworld, so callers in any dimension share one instance.
     */
    public static BloodfuryArenaSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BloodfuryArenaSavedData::new, BloodfuryArenaSavedData::load),
                DATA_NAME
        );
    }

    public long getLastBossSummonEpochMs() {
        return lastBossSummonEpochMs;
    }

    /**
     * Negative timestamps are stored as 0.
     */
    public void setLastBossSummonEpochMs(long epochMs) {
        this.lastBossSummonEpochMs = Math.max(0L, epochMs);
        setDirty();
    }

    public void putReturnLocation(UUID playerId, ReturnLocation loc) {
        returnLocations.put(playerId, loc);
        setDirty();
    }

    /**
     * The data is marked dirty only when an entry was actually removed.
     */
    public ReturnLocation popReturnLocation(UUID playerId) {
        ReturnLocation removed = returnLocations.remove(playerId);
        if (removed != null) {
            setDirty();
        }
        return removed;
    }

    /**
     * Entries without a Uuid are skipped, an unparseable Dim falls back to the overworld, and
     * missing numeric keys read as 0. If the same UUID appears twice, the later entry wins.
     */
    public static BloodfuryArenaSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        BloodfuryArenaSavedData data = new BloodfuryArenaSavedData();
        data.lastBossSummonEpochMs = Math.max(0L, tag.getLong("LastBossSummonEpochMs"));

        ListTag list = tag.getList("ReturnLocations", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (!entry.hasUUID("Uuid")) continue;
            UUID uuid = entry.getUUID("Uuid");
            ResourceLocation dimRl = ResourceLocation.tryParse(entry.getString("Dim"));
            if (dimRl == null) dimRl = Level.OVERWORLD.location();
            ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION, dimRl);
            data.returnLocations.put(uuid, new ReturnLocation(
                    dimKey,
                    entry.getDouble("X"),
                    entry.getDouble("Y"),
                    entry.getDouble("Z"),
                    entry.getFloat("Yaw"),
                    entry.getFloat("Pitch")
            ));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Keys and types match those read by load, so the data survives a save and reload.
        tag.putLong("LastBossSummonEpochMs", lastBossSummonEpochMs);
        ListTag list = new ListTag();
        for (var e : returnLocations.entrySet()) {
            CompoundTag entry = new CompoundTag();
            var loc = e.getValue();
            entry.putUUID("Uuid", e.getKey());
            entry.putString("Dim", loc.dimension().location().toString());
            entry.putDouble("X", loc.x());
            entry.putDouble("Y", loc.y());
            entry.putDouble("Z", loc.z());
            entry.putFloat("Yaw", loc.yaw());
            entry.putFloat("Pitch", loc.pitch());
            list.add(entry);
        }
        tag.put("ReturnLocations", list);
        return tag;
    }
}
