// Stand-in for Minecraft's net.minecraft.world.ItemInteractionResult (1.21.1): the outcome of using an item on a block.
package net.minecraft.world;

public enum ItemInteractionResult {
    PASS_TO_DEFAULT_BLOCK_INTERACTION
}
