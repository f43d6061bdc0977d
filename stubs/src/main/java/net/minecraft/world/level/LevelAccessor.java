// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor (1.21.1): what block events are given to read the world.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelHeightAccessor {
    BlockState getBlockState(BlockPos pos);
}
