// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (1.21.1): the highest block of each column.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types { WORLD_SURFACE_WG, OCEAN_FLOOR_WG }

    private final int[] heights = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        Arrays.fill(heights, chunk.getMinBuildHeight());
    }

    /** Raises the column to just above a solid block placed at y; true when it changed. */
    public boolean update(int x, int y, int z, BlockState state) {
        int i = (x & 15) + (z & 15) * 16;
        if (state.isAir() || y + 1 <= heights[i]) return false;
        heights[i] = y + 1;
        return true;
    }
}
