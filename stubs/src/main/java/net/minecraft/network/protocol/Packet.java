// Stand-in for Minecraft's net.minecraft.network.protocol.Packet (1.21.1): a vanilla packet sent over a connection.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
