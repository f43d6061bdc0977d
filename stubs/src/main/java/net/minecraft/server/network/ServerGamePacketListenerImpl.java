// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl (1.21.1): a player's connection.
package net.minecraft.server.network;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final SocketAddress address;

    public ServerGamePacketListenerImpl(ServerPlayer player, String ip) {
        this.player = player;
        this.address = new InetSocketAddress(ip, 25565);
    }

    public SocketAddress getRemoteAddress() { return address; }

    /** Vanilla packets only refresh what the client already shows; nothing to do here. */
    public void send(Packet<?> packet) {}

    public void disconnect(Component reason) {
        Main.print("[" + player.getGameProfile().getName() + "] disconnected: " + reason.getString());
        player.server.getPlayerList().remove(player);
    }
}
