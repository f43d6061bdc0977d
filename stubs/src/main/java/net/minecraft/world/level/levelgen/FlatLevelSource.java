// Stand-in for Minecraft's net.minecraft.world.level.levelgen.FlatLevelSource (1.21.1): a generator that lays the same layers in every chunk.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public class FlatLevelSource extends ChunkGenerator {
    public static final MapCodec<FlatLevelSource> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            FlatLevelGeneratorSettings.CODEC.fieldOf("settings").forGetter(FlatLevelSource::settings)
    ).apply(i, FlatLevelSource::new));

    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        this.settings = settings;
    }

    public FlatLevelGeneratorSettings settings() { return settings; }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                       StructureManager structureManager, ChunkAccess chunk) {
        chunk.setLayers(settings.getLayers().toArray(new BlockState[0]));
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int getSpawnHeight(LevelHeightAccessor level) {
        // Unlike the real method, this does not cap the layer count at the level's height. With a
        // min build height of -64 and a height of 384, 400 layers give 336 here where the real
        // method gives 320.
        return level.getMinBuildHeight() + settings.getLayers().size();
    }
}
