/*
 * Reports to the client the result of a boss editor save or delete: a success flag, the id of the
 * boss the editor should select, and a message. The codec writes the flag and then the two
 * strings. On the client thread, the handler sends the packet to
 * ClientTaskRegistry.handleBossEditorFeedback.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.client.ClientTaskRegistry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CBossEditorFeedbackPacket(
        boolean success, String selectedBossId, String message
) implements CustomPacketPayload {
    public static final Type<S2CBossEditorFeedbackPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons",
            "boss_editor_feedback"));
    /**
     * Order on the wire: success, selectedBossId, message. The two strings share a type, so their
     * order must match the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CBossEditorFeedbackPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2CBossEditorFeedbackPacket::success,
            ByteBufCodecs.STRING_UTF8, S2CBossEditorFeedbackPacket::selectedBossId,
            ByteBufCodecs.STRING_UTF8, S2CBossEditorFeedbackPacket::message,
            S2CBossEditorFeedbackPacket::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(S2CBossEditorFeedbackPacket message, IPayloadContext context) {
        context.enqueueWork(() -> ClientTaskRegistry.handleBossEditorFeedback(message));
    }
}
