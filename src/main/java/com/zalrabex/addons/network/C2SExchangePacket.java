/*
 * Carries an exchange command and a chain string from client to server as two UTF-8 strings in
 * that order. On receipt it runs on the server's main thread and hands both strings to the ATM
 * menu the sender has open. If the sender has any other menu open, the packet is dropped without a
 * reply.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.menu.ATMMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SExchangePacket(String command, String chain) implements CustomPacketPayload {
    public static final Type<C2SExchangePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "atm_exchange")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SExchangePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SExchangePacket::command,
            ByteBufCodecs.STRING_UTF8, C2SExchangePacket::chain,
            C2SExchangePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(C2SExchangePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The menu check runs inside the queued task, so it sees the menu as it is when the
            // work runs on the main thread, not as it was when the packet arrived.
            if (context.player().containerMenu instanceof ATMMenu menu) {
                menu.handleExchangeCommand(packet.command, packet.chain);
            }
        });
    }
}
