// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket (1.21.1): resends a menu's slots to a client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.NonNullList;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetContentPacket implements Packet<PacketListener> {
    public ClientboundContainerSetContentPacket(int containerId, int stateId, NonNullList<ItemStack> items, ItemStack carriedItem) {
    }
}
