/*
 * Handles a client request to buy extra chunk claims with brass coins at one coin per chunk. The
 * handler checks the amount, counts the coins held, and either refuses or removes the coins and
 * adds bonus claims through OpacClaimsManager. Either way it answers with a chat message, a sound
 * and an S2COpenChunkShopPacket carrying the current claim stats and a success flag, so the open
 * shop screen can update.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.ModItems;
import com.zalrabex.addons.server.OpacClaimsManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SBuyChunkClaimsPacket(int amount) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SBuyChunkClaimsPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "buy_chunk_claims"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SBuyChunkClaimsPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, C2SBuyChunkClaimsPacket::amount,
            C2SBuyChunkClaimsPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final C2SBuyChunkClaimsPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                int requested = packet.amount;
                // Amounts outside 1..1000 are ignored without any reply.
                if (requested <= 0 || requested > 1000) {
                    return;
                }

                int cost = requested; // 1:1 ratio - every chunk bought costs the same chunk amount in brass coins.
                int ownedBrassCoins = 0;
                // Sums brass coins over every slot the inventory reports, so coins split across
                // several stacks count together.
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack stack = player.getInventory().getItem(i);
                    if (stack.is(ModItems.BRASS_COIN.get())) {
                        ownedBrassCoins += stack.getCount();
                    }
                }

                // Refusal path. Example: requesting 5 with 3 coins shows a shortfall of 2 in the
                // shop screen, while chat gets both the cost of 5 and the 3 held. Stats are read
                // unchanged for the feedback packet.
                if (ownedBrassCoins < cost) {
                    OpacClaimsManager.ClaimStats currentStats = OpacClaimsManager.getClaimStats(player);
                    Component errComp = Component.translatable("gui.minefield.chunk_shop.msg.insufficient_coins", cost - ownedBrassCoins);
                    player.sendSystemMessage(Component.translatable("chat.minefield.chunk_shop.insufficient_coins", cost, ownedBrassCoins));
                    player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.7f, 1.0f);
                    PacketDistributor.sendToPlayer(player, S2COpenChunkShopPacket.forFeedback(currentStats, false, errComp.getString()));
                    return;
                }

                // The count check above ensures at least cost coins exist, so exactly cost coins
                // are removed before any claims are granted.
                player.getInventory().clearOrCountMatchingItems(stack -> stack.is(ModItems.BRASS_COIN.get()), cost, player.getInventory());
                // Pushes the changed slots to the client so the coin count updates at once.
                player.containerMenu.broadcastChanges();

                // The returned stats already include the new bonus, so the messages below show the
                // post-purchase totals.
                OpacClaimsManager.ClaimStats updatedStats = OpacClaimsManager.addBonusClaims(player, requested);
                Component okMsg = Component.translatable("gui.minefield.chunk_shop.msg.purchase_success", requested, updatedStats.totalClaims());
                player.sendSystemMessage(Component.translatable("chat.minefield.chunk_shop.purchase_success", requested, updatedStats.defaultClaims(), updatedStats.bonusClaims(), updatedStats.totalClaims()));
                player.level().playSound(null, player.blockPosition(), SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, SoundSource.PLAYERS, 0.9f, 1.05f);
                player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6f, 1.25f);
                // Sent last, with success true, so the shop screen shows the updated stats and the
                // success text.
                PacketDistributor.sendToPlayer(player, S2COpenChunkShopPacket.forFeedback(updatedStats, true, okMsg.getString()));
            }
        });
    }
}
