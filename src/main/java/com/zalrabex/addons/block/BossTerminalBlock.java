package com.zalrabex.addons.block;

import com.zalrabex.addons.boss.BossEncounterManager;
import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.network.S2CBossConfigSyncPacket;
import com.zalrabex.addons.network.S2COpenBossSummoningGUIPacket;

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
 * The boss terminal. Right-clicking it opens the boss summoning screen.
 */
public class BossTerminalBlock extends Block {

    public BossTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The boss list and the encounter state (active boss, cooldown) go first on the same
            // connection, so the screen opens with current data.
            PacketDistributor.sendToPlayer(serverPlayer, new S2CBossConfigSyncPacket(BossConfigManager.getBossDataMap()));
            BossEncounterManager.syncToPlayer(serverPlayer, serverPlayer.serverLevel());
            PacketDistributor.sendToPlayer(serverPlayer, new S2COpenBossSummoningGUIPacket());
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
