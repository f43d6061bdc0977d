// Stand-in for Minecraft's net.minecraft.world.inventory.ClickType (1.21.1): the kinds of slot click.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
