// Stand-in for Minecraft's net.minecraft.network.PacketListener (1.21.1): the receiving side of a connection's packets.
package net.minecraft.network;

public interface PacketListener {
}
