// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (1.21.1): the chunks a server level has loaded.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk when it is loaded; loads nothing. */
    @Nullable
    public LevelChunk getChunkNow(int x, int z) { return level.loadedChunk(x, z); }
}
