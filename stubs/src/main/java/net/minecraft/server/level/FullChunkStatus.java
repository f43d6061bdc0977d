// Stand-in for Minecraft's net.minecraft.server.level.FullChunkStatus (1.21.1): the state the mod reads.
package net.minecraft.server.level;

public enum FullChunkStatus {
    FULL;

    public boolean isOrAfter(FullChunkStatus status) { return ordinal() >= status.ordinal(); }
}
