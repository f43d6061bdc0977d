// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext (1.21.1): where an item model is shown.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    HEAD,
    GUI,
    FIXED
}
