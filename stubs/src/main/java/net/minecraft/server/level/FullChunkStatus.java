// Stand-in for Minecraft's net.minecraft.server.level.FullChunkStatus (1.21.1).
package net.minecraft.server.level;

public enum FullChunkStatus {
    INACCESSIBLE, FULL, BLOCK_TICKING, ENTITY_TICKING;

    public boolean isOrAfter(FullChunkStatus status) { return ordinal() >= status.ordinal(); }
}
