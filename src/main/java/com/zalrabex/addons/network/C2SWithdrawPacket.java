/*
 * Carries a withdrawal request from client to server: an amount and a chain string. On the server,
 * the handler looks at the menu the player has open and passes both values to
 * ATMMenu.handleWithdraw on the main thread.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.menu.ATMMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SWithdrawPacket(long amount, String chain) implements CustomPacketPayload {
    /**
     * The channel id must be the same on both sides, and Networking must register it, or the
     * payload cannot be sent.
     */
    public static final Type<C2SWithdrawPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "atm_withdraw"));
    /**
     * The amount goes on the wire as a variable-length long and the chain as a UTF-8 string, in
     * that order. Decoding uses the record constructor with the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SWithdrawPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, C2SWithdrawPacket::amount, ByteBufCodecs.STRING_UTF8, C2SWithdrawPacket::chain, C2SWithdrawPacket::new
    );
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
    public static void handle(C2SWithdrawPacket msg, IPayloadContext ctx) {
        // The menu is read inside the queued work, so the check sees the menu open when the task
        // runs. If that menu is not an ATMMenu, the request is dropped without any reply.
        ctx.enqueueWork(() -> {
            AbstractContainerMenu menu = ctx.player().containerMenu;
            if (menu instanceof ATMMenu atmMenu) atmMenu.handleWithdraw(msg.amount, msg.chain);
        });
    }
}
