/*
 * Sends a banner announcement to the client: a style, a title, a message, a sound id and a display
 * time in seconds. The four strings and the int are encoded in the order of the record components.
 * On the client thread, the handler gives the packet to ClientTaskRegistry.handleAnnouncement.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.client.ClientTaskRegistry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CAnnouncementPacket(
        String style, String title, String message, String soundId, int durationSeconds
) implements CustomPacketPayload {
    public static final Type<S2CAnnouncementPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons",
            "announcement_banner"));
    /**
     * The duration is written as a VarInt, so small positive values take one or two bytes. A
     * negative value would take five bytes and still decode as the same number.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CAnnouncementPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CAnnouncementPacket::style,
            ByteBufCodecs.STRING_UTF8, S2CAnnouncementPacket::title,
            ByteBufCodecs.STRING_UTF8, S2CAnnouncementPacket::message,
            ByteBufCodecs.STRING_UTF8, S2CAnnouncementPacket::soundId,
            ByteBufCodecs.VAR_INT, S2CAnnouncementPacket::durationSeconds,
            S2CAnnouncementPacket::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Display work is put on the client thread, because payload handlers may be called off the
     * main thread.
     */
    public static void handle(S2CAnnouncementPacket message, IPayloadContext context) {
        context.enqueueWork(() -> ClientTaskRegistry.handleAnnouncement(message));
    }
}
