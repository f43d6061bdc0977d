/*
 * Places a tiered crate that can face any horizontal direction and ties it to
 * CrateChestBlockEntity. newBlockEntity creates the storage. On the server, useWithoutItem opens a
 * three-row chest menu over that entity's container. onRemove spills the contents when the block
 * is replaced by another block. The tier is fixed per block instance and round-trips through
 * CODEC, and FACING is the only state property, chosen at placement.
 */
package com.zalrabex.addons.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zalrabex.addons.block.entity.CrateChestBlockEntity;
import com.zalrabex.addons.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A crate that holds 27 stacks like a chest. The block itself is not drawn (the BaseEntityBlock
 * default): CrateChestBlockEntityRenderer draws the animated model "crate_<tier>" turned to FACING.
 */
public class CrateChestBlock extends BaseEntityBlock {

    /**
     * Serializes the block as its tier plus the standard block properties and rebuilds it through
     * the (tier, properties) constructor; codec() returns it.
     */
    public static final MapCodec<CrateChestBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.fieldOf("tier").forGetter(CrateChestBlock::getTier),
            propertiesCodec()
    ).apply(instance, CrateChestBlock::new));

    /** Horizontal only. A placed crate faces the player who placed it. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** 1 to 4; it picks the model and the open animation timing. */
    private final int tier;

    public CrateChestBlock(int tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        // Without a placement context, for example when the block is set by command, the crate
        // faces north.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Taking the opposite of the placer's look direction turns the front towards them: a
        // player looking north places a crate facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrateChestBlockEntity(pos, state);
    }

    /**
     * Only the client ticks the crate, to run its idle and lid animation.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The server gets no ticker at all. createTickerHelper also yields null when the given
        // type is not the crate type.
        return level.isClientSide ? createTickerHelper(type, ModBlockEntities.CRATE_CHEST.get(), CrateChestBlockEntity::clientTick) : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Both checks must pass. A client click, or a missing or foreign block entity, opens
        // nothing.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof CrateChestBlockEntity crate) {
            // The menu works directly on the crate's own container, so slot edits land in the
            // block entity, and its startOpen and stopOpen hooks count the viewers for the lid.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inventory, p) -> ChestMenu.threeRows(id, inventory, crate.getContainer()), getName()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Like a chest, a broken crate drops what it holds.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to a different block drops the items; a state change of this same block,
        // such as a new FACING, keeps them.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CrateChestBlockEntity crate) {
            Containers.dropContents(level, pos, crate.getContainer());
        }
        // Dropping runs before super, which removes the block entity and with it the container.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
