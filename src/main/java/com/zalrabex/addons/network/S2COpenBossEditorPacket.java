/*
 * Tells the client to open the boss editor, carrying a single storage-mode string. Its codec is
 * built with StreamCodec.composite from one UTF-8 string codec, the record accessor and the
 * constructor. handle passes the packet to ClientTaskRegistry on the main thread.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.client.ClientTaskRegistry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2COpenBossEditorPacket(String storageMode) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2COpenBossEditorPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "open_boss_editor"));

    /**
     * Wire format is just one UTF-8 string, read back straight into the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenBossEditorPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2COpenBossEditorPacket::storageMode,
            S2COpenBossEditorPacket::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2COpenBossEditorPacket packet, IPayloadContext context) {
        // Deferred with enqueueWork so the editor opens on the main client thread.
        context.enqueueWork(() -> ClientTaskRegistry.handleOpenBossEditor(packet));
    }
}
