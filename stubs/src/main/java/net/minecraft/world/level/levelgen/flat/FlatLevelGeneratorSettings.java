// Stand-in for Minecraft's net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings (1.21.1): the layers of a flat world.
package net.minecraft.world.level.levelgen.flat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.BlockState;

public class FlatLevelGeneratorSettings {
    /**
     * Only layers are encoded here; Minecraft's codec also has biome, features and lakes.
     */
    public static final Codec<FlatLevelGeneratorSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
            FlatLayerInfo.CODEC.listOf().fieldOf("layers").forGetter(FlatLevelGeneratorSettings::getLayersInfo)
    ).apply(i, FlatLevelGeneratorSettings::fromLayers));

    private final List<BlockState> layers;

    /** One block state per height, from the bottom of the world up. */
    public FlatLevelGeneratorSettings(List<BlockState> layers) {
        this.layers = List.copyOf(layers);
    }

    private static FlatLevelGeneratorSettings fromLayers(List<FlatLayerInfo> infos) {
        List<BlockState> layers = new ArrayList<>();
        for (FlatLayerInfo info : infos) {
            for (int n = 0; n < info.height(); n++) layers.add(info.block().defaultBlockState());
        }
        return new FlatLevelGeneratorSettings(layers);
    }

    public List<BlockState> getLayers() { return layers; }

    /**
     * Adjacent same-block layers come back merged here; Minecraft returns its stored list.
     */
    public List<FlatLayerInfo> getLayersInfo() {
        List<FlatLayerInfo> out = new ArrayList<>();
        for (BlockState s : layers) {
            if (!out.isEmpty() && out.getLast().block() == s.getBlock()) {
                out.set(out.size() - 1, new FlatLayerInfo(out.getLast().height() + 1, s.getBlock()));
            } else {
                out.add(new FlatLayerInfo(1, s.getBlock()));
            }
        }
        return out;
    }
}
