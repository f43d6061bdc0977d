package com.zalrabex.addons.block;

import com.zalrabex.addons.menu.ATMMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The ATM machine. Right-clicking it opens the ATM menu, which stays valid while the player is
 * within 8 blocks of this block.
 */
public class ATMBlock extends Block {

    public ATMBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The position written here is what ATMMenu.createClient reads on the client.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inventory, p) -> ATMMenu.createServer(id, inventory, pos), getName()),
                    buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
