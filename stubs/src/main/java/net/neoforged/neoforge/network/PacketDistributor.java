// Stand-in for NeoForge's PacketDistributor: sends payloads through the stand-in NetworkRegistry.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.send(player, payload, true);
        for (CustomPacketPayload p : payloads) NetworkRegistry.send(player, p, true);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // This stub sends as the local server player and drops payloads when there is none,
        // whereas NeoForge sends over the client's connection.
        ServerPlayer local = Main.localServerPlayer();
        if (local == null) return;
        NetworkRegistry.send(local, payload, false);
        for (CustomPacketPayload p : payloads) NetworkRegistry.send(local, p, false);
    }
}
