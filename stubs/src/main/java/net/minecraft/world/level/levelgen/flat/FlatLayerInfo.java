// Stand-in for Minecraft's net.minecraft.world.level.levelgen.flat.FlatLayerInfo (1.21.1): one layer of a flat world.
package net.minecraft.world.level.levelgen.flat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public record FlatLayerInfo(int height, Block block) {
    /**
     * Height takes any int here; Minecraft's codec limits it to a range.
     */
    public static final Codec<FlatLayerInfo> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("height").forGetter(FlatLayerInfo::height),
            Codec.STRING.fieldOf("block").forGetter(l -> BuiltInRegistries.BLOCK.getKey(l.block()).toString())
    ).apply(i, (h, b) -> new FlatLayerInfo(h, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(b)))));
}
