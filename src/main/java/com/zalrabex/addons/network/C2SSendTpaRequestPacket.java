/*
 * Asks the server to send a teleport request from the sending player to the player with the given
 * UUID. The codec writes and reads the UUID with the buffer's own UUID methods rather than as a
 * string, so encode and decode must keep that same binary form. The handler runs on the main
 * thread and passes the sender and the UUID to TeleportManager; contexts whose player is not a
 * ServerPlayer are ignored.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.server.TeleportManager;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SSendTpaRequestPacket(UUID targetUuid) implements CustomPacketPayload {

    public static final Type<C2SSendTpaRequestPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "send_tpa_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSendTpaRequestPacket> STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, C2SSendTpaRequestPacket>() {
                @Override
                public C2SSendTpaRequestPacket decode(RegistryFriendlyByteBuf buf) {
                    return new C2SSendTpaRequestPacket(buf.readUUID());
                }
                @Override
                public void encode(RegistryFriendlyByteBuf buf,
                                   C2SSendTpaRequestPacket pkt) {
                    buf.writeUUID(pkt.targetUuid);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2SSendTpaRequestPacket pkt, IPayloadContext ctx) {
        // This handler does no check of its own on the UUID, so whatever value the client sent
        // reaches TeleportManager.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sender) {
                TeleportManager.sendTpaRequestByUuid(sender, pkt.targetUuid);
            }
        });
    }
}
