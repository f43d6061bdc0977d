/*
 * Tells the client the result of an ATM request: a success flag, a deposit-or-not flag, a message
 * key and an amount string that the server has already formatted. The codec writes the two
 * booleans and then the two strings, in the order of the record components. On the client thread,
 * the handler passes the whole record to ClientTaskRegistry.handleAtmFeedback.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.client.ClientTaskRegistry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CATMFeedbackPacket(
        boolean success,
        boolean isDeposit,
        String messageKey,
        String formattedAmount
) implements CustomPacketPayload {
    public static final Type<S2CATMFeedbackPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons",
            "atm_feedback"));
    /**
     * Pairs sharing a type must keep the same order as the constructor parameters. Swapping the
     * two BOOL or the two STRING_UTF8 entries would still compile, but it would quietly swap those
     * values on the client.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CATMFeedbackPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2CATMFeedbackPacket::success,
            ByteBufCodecs.BOOL, S2CATMFeedbackPacket::isDeposit,
            ByteBufCodecs.STRING_UTF8, S2CATMFeedbackPacket::messageKey,
            ByteBufCodecs.STRING_UTF8, S2CATMFeedbackPacket::formattedAmount,
            S2CATMFeedbackPacket::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    public static void handle(S2CATMFeedbackPacket msg, IPayloadContext ctx) {
        // Client-side handling goes through ClientTaskRegistry
        ctx.enqueueWork(() -> ClientTaskRegistry.handleAtmFeedback(msg));
    }
}
