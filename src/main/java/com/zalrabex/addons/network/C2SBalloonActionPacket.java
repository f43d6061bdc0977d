/*
 * Sends one balloon request from client to server, with an action code, a balloon id, a custom RGB
 * colour, a keep-open flag and one free-form extra string. On arrival the server hands the whole
 * packet, on the main thread, to BalloonManager, which interprets the fields for each action.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.server.BalloonManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SBalloonActionPacket(int action, String balloonId, int customRgb, boolean keepOpen, String extraParam) implements CustomPacketPayload {

    /**
     * Action codes travel as a varint; their meaning is defined here and used by BalloonManager
     * when it reads the packet.
     */
    public static final int ACTION_EQUIP_OR_TOGGLE = 0;
    public static final int ACTION_UNEQUIP_ONE = 1;
    public static final int ACTION_UNEQUIP_ALL = 2;
    public static final int ACTION_APPLY_EQUIP = 3;
    public static final int ACTION_TOGGLE_ROPE = 4;
    public static final int ACTION_SET_ANIMATION = 5;
    public static final int ACTION_SET_PARTICLE = 6;
    public static final int ACTION_SET_SOUND = 7;

    // Convenience constructor with an empty extraParam
    public C2SBalloonActionPacket(int action, String balloonId, int customRgb, boolean keepOpen) {
        // Callers that need no extra value get an empty string, never null.
        this(action, balloonId, customRgb, keepOpen, "");
    }

    public static final Type<C2SBalloonActionPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "balloon_action"));

    /**
     * Encode and decode must keep the same field order: varint action, id, 4-byte int colour,
     * boolean, extra string. Null strings are written as empty, so a decoded packet always holds
     * non-null strings.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SBalloonActionPacket> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public C2SBalloonActionPacket decode(RegistryFriendlyByteBuf buf) {
                return new C2SBalloonActionPacket(buf.readVarInt(), buf.readUtf(), buf.readInt(), buf.readBoolean(), buf.readUtf());
            }
            @Override
            public void encode(RegistryFriendlyByteBuf buf, C2SBalloonActionPacket pkt) {
                buf.writeVarInt(pkt.action);
                buf.writeUtf(pkt.balloonId != null ? pkt.balloonId : "");
                buf.writeInt(pkt.customRgb);
                buf.writeBoolean(pkt.keepOpen);
                buf.writeUtf(pkt.extraParam != null ? pkt.extraParam : "");
            }
        };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final C2SBalloonActionPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server-side player is handled; on any other context the packet is dropped
            // silently.
            if (context.player() instanceof ServerPlayer sp) {
                BalloonManager.handleClientAction(sp, packet);
            }
        });
    }
}
