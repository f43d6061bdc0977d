/*
 * Asks the server to deposit into the ATM for a named chain, optionally taking funds from the
 * player's inventory. The handler forwards both values to the player's open ATMMenu, which does
 * the deposit; with any other menu open the packet does nothing.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.menu.ATMMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SDepositPacket(String chain, boolean fromInventory) implements CustomPacketPayload {
    /**
     * Shorthand for the common case where the deposit is not taken from the inventory.
     */
    public C2SDepositPacket(String chain) { this(chain, false); }
    public static final Type<C2SDepositPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "atm_deposit"));

    /**
     * Wire order is the chain string, then the boolean flag, matching the record's field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SDepositPacket> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, C2SDepositPacket::chain,
        ByteBufCodecs.BOOL, C2SDepositPacket::fromInventory,
        C2SDepositPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(final C2SDepositPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only acts while an ATMMenu is open, so a packet arriving after the menu has closed
            // is ignored.
            if (context.player().containerMenu instanceof ATMMenu menu) {
                menu.handleDeposit(packet.chain, packet.fromInventory);
            }
        });
    }
}
