package com.zalrabex.addons.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the client to open the boss summoning screen. It carries nothing; the handler registered in
 * Networking runs the "open_boss_summoning" task.
 */
public record S2COpenBossSummoningGUIPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2COpenBossSummoningGUIPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "open_boss_summoning_gui"));
    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenBossSummoningGUIPacket> STREAM_CODEC =
        StreamCodec.unit(new S2COpenBossSummoningGUIPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
