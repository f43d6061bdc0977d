// Stand-in for Minecraft's net.minecraft.stats.ServerStatsCounter (1.21.1): a player's statistics, saved with the player.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public int getValue(Stat<?> stat) { return values.getOrDefault(stat, 0); }

    public void increment(Stat<?> stat, int by) { values.merge(stat, by, Integer::sum); }

    /** The custom and block-mined statistics, as the player's saved data holds them. */
    public CompoundTag save() {
        // Writes an NBT tag holding only custom and block-mined stats; the real class saves every
        // stat type as JSON in a per-player stats file.
        CompoundTag tag = new CompoundTag();
        values.forEach((stat, v) -> {
            if (stat.getValue() instanceof ResourceLocation id) tag.putInt(id.toString(), v);
            if (stat.getValue() instanceof Block block) tag.putInt("mined/" + BuiltInRegistries.BLOCK.getKey(block), v);
        });
        return tag;
    }

    public void load(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            values.put(key.startsWith("mined/") ? Stats.BLOCK_MINED.get(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(key.substring(6))))
                    : Stats.CUSTOM.get(ResourceLocation.parse(key)), tag.getInt(key));
        }
    }
}
