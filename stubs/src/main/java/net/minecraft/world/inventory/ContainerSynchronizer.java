// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerSynchronizer (1.21.1): told by broadcastChanges which slots changed (the engine mirrors them to the client).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);
}
