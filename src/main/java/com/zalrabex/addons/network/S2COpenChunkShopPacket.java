/*
 * Carries claim counts and an action result for the chunk claim shop GUI. forOpen builds the
 * packet for first opening the window, and forFeedback builds one to update an already open window
 * after an action. Both copy used, default, bonus and total claim counts from a ClaimStats. The
 * codec writes four VarInts, two booleans and a string, and decode reads them back in that order.
 * handle hands the packet to ClientTaskRegistry on the main thread.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.client.ClientTaskRegistry;
import com.zalrabex.addons.server.OpacClaimsManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Opens chunk claim shop GUI on the client.
 */
public record S2COpenChunkShopPacket(int usedClaims, int defaultClaims, int bonusClaims, int totalClaims,
                                     boolean updateOnly, boolean actionSuccess, String feedbackMessage) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2COpenChunkShopPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "open_chunk_shop"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenChunkShopPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public S2COpenChunkShopPacket decode(RegistryFriendlyByteBuf buf) {
            // Constructor arguments are evaluated left to right, so these reads fill the record in
            // the same order encode writes it.
            return new S2COpenChunkShopPacket(
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readUtf()
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, S2COpenChunkShopPacket pkt) {
            buf.writeVarInt(pkt.usedClaims);
            buf.writeVarInt(pkt.defaultClaims);
            buf.writeVarInt(pkt.bonusClaims);
            buf.writeVarInt(pkt.totalClaims);
            buf.writeBoolean(pkt.updateOnly);
            buf.writeBoolean(pkt.actionSuccess);
            // A null message is written as an empty string, so the client never sees null.
            buf.writeUtf(pkt.feedbackMessage != null ? pkt.feedbackMessage : "");
        }
    };

    /**
     * Opening packet: updateOnly false and actionSuccess true with an empty message, since no
     * action has happened yet.
     */
    public static S2COpenChunkShopPacket forOpen(OpacClaimsManager.ClaimStats stats) {
        return new S2COpenChunkShopPacket(stats.usedClaims(), stats.defaultClaims(), stats.bonusClaims(), stats.totalClaims(),
            false, true, "");
    }

    /**
     * Update packet after an action: updateOnly true, with the caller's success flag and message,
     * where a null message becomes empty.
     */
    public static S2COpenChunkShopPacket forFeedback(OpacClaimsManager.ClaimStats stats, boolean success, String message) {
        return new S2COpenChunkShopPacket(stats.usedClaims(), stats.defaultClaims(), stats.bonusClaims(), stats.totalClaims(),
            true, success, message != null ? message : "");
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2COpenChunkShopPacket packet, IPayloadContext context) {
        // enqueueWork moves the GUI update off the network thread onto the main client thread.
        context.enqueueWork(() -> ClientTaskRegistry.handleChunkShopPacket(packet));
    }
}
