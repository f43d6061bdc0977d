/*
 * A plain block whose right-click sends the player a packet that opens the chunk claim shop on the
 * client; no server-side menu is involved.
 */
package com.zalrabex.addons.block;

import com.zalrabex.addons.network.S2COpenChunkShopPacket;
import com.zalrabex.addons.server.OpacClaimsManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The war table. Right-clicking it opens the territory (chunk claim) shop with the player's
 * current claim counts.
 */
public class WarTableBlock extends Block {

    public WarTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server side holds the claim data and a connection to send on. On the client the
        // check fails and nothing is sent.
        if (player instanceof ServerPlayer serverPlayer) {
            // The stats are read at click time, so each opening shows the current counts.
            PacketDistributor.sendToPlayer(serverPlayer, S2COpenChunkShopPacket.forOpen(OpacClaimsManager.getClaimStats(serverPlayer)));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
