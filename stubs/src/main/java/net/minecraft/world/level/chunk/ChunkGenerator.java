// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator (1.21.1): fills new chunks.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.MapCodec;
import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public abstract class ChunkGenerator {
    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                                StructureManager structureManager, ChunkAccess chunk);

    public int getSpawnHeight(LevelHeightAccessor level) { return 64; }
}
