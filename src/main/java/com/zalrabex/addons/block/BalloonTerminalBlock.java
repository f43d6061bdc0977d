/*
 * A plain block whose right-click hands the player to BalloonManager.openMenu on the server; the
 * client only reports the click.
 */
package com.zalrabex.addons.block;

import com.zalrabex.addons.server.BalloonManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The balloon terminal. Right-clicking it opens the balloon selection menu.
 */
public class BalloonTerminalBlock extends Block {

    public BalloonTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server side opens the menu. On the client the player is not a ServerPlayer, so
        // the check skips it.
        if (player instanceof ServerPlayer serverPlayer) {
            BalloonManager.openMenu(serverPlayer);
        }
        // Both sides report the click as handled, SUCCESS on the client and CONSUME on the server,
        // so no further use handling runs for it.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
