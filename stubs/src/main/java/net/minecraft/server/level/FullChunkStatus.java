// Stand-in for Minecraft's net.minecraft.server.level.FullChunkStatus (1.21.1): the states the mod reads, in the game's order.
package net.minecraft.server.level;

public enum FullChunkStatus {
    FULL, ENTITY_TICKING;

    public boolean isOrAfter(FullChunkStatus status) { return ordinal() >= status.ordinal(); }
}
