// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess (1.21.1): a 16x16 column of blocks.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess implements LevelHeightAccessor {
    protected final ChunkPos chunkPos;
    /** Blocks by y from the bottom of the world, for the whole column (the flat layers). */
    protected BlockState[] layers = new BlockState[0];
    /** Blocks set one by one, by packed local position; they win over the layers. */
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);

    protected ChunkAccess(ChunkPos pos) {
        this.chunkPos = pos;
    }

    public ChunkPos getPos() { return chunkPos; }
    @Override public int getMinBuildHeight() { return -64; }
    @Override public int getHeight() { return 384; }

    /** Fills the column with one block per height, from the bottom of the world up (flat worlds). */
    public void setLayers(BlockState[] layers) { this.layers = layers.clone(); }

    private static long key(BlockPos pos) {
        return BlockPos.asLong(pos.getX() & 15, pos.getY(), pos.getZ() & 15);
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState set = blocks.get(key(pos));
        if (set != null) return set;
        int i = pos.getY() - getMinBuildHeight();
        return i >= 0 && i < layers.length && layers[i] != null ? layers[i] : Blocks.AIR.defaultBlockState();
    }

    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = getBlockState(pos);
        blocks.put(key(pos), state);
        return old;
    }

    /** The blocks set one by one, as absolute positions (for saving). */
    public Map<BlockPos, BlockState> setBlocks() {
        Map<BlockPos, BlockState> out = new HashMap<>();
        blocks.forEach((k, s) -> out.put(BlockPos.of(k).offset(chunkPos.getMinBlockX(), 0, chunkPos.getMinBlockZ()), s));
        return out;
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }
}
