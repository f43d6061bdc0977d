// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (1.21.1): a loaded chunk of a level, with its block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    /**
     * Always FULL in this stub, while Minecraft's LevelChunk reports the chunk's current status.
     */
    public FullChunkStatus getFullStatus() { return FullChunkStatus.FULL; }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.immutable()); }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(level);
        blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
    }

    /**
     * Unlike Minecraft, which returns null when the state is unchanged and calls onPlace on the
     * new state on the server, this stub returns the old state and never calls onPlace.
     */
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = super.setBlockState(pos, state, isMoving);
        if (old != state && !level.isClientSide) old.onRemove(level, pos, state, isMoving);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos.immutable());
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity be = entityBlock.newBlockEntity(pos.immutable(), state);
                if (be != null) setBlockEntity(be);
            }
        }
        return old;
    }
}
