/*
 * Sends the key of a level reward the client wants to claim; on the server's main thread the
 * handler passes the player and key to ProfileRewardsManager, which does all checking and
 * granting.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.server.ProfileRewardsManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SClaimLevelRewardPacket(String rewardKey) implements CustomPacketPayload {
    public static final Type<C2SClaimLevelRewardPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "claim_level_reward"));

    /**
     * The key is a single UTF-8 string; it is not checked here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SClaimLevelRewardPacket> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, C2SClaimLevelRewardPacket::rewardKey,
        C2SClaimLevelRewardPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2SClaimLevelRewardPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Packets from a context without a server player are dropped.
            if (context.player() instanceof ServerPlayer player) {
                ProfileRewardsManager.handleClaimReward(player, packet.rewardKey());
            }
        });
    }
}
