/*
 * Holds the crate's items in a SimpleContainer subclass that forwards change notices to the block
 * entity, checks reach against the block entity, and turns menu opening and closing into changes
 * of openCount. On the server, changeOpenCount plays the chest sounds and broadcasts the count. On
 * the client, triggerEvent stores that count and clientTick steps the lid progress that the
 * renderer reads through getOpenProgress and getAnimTick. Items are saved and loaded as a full
 * 27-slot list.
 */
package com.zalrabex.addons.block.entity;

import com.zalrabex.addons.block.CrateChestBlock;
import com.zalrabex.addons.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The crate's 27 slots and its animation state. The server counts the players with the crate open
 * and passes the count to the client with block event 1, as a chest does; the client moves the
 * lid towards open while the count is above zero.
 */
public class CrateChestBlockEntity extends BlockEntity {

    /**
     * Block event id. The event's second value carries the open count itself.
     */
    private static final int EVENT_OPEN_COUNT = 1;

    private final SimpleContainer items = new SimpleContainer(27) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Forwarding marks the block entity dirty, so item changes made through the menu are
            // saved with the chunk.
            CrateChestBlockEntity.this.setChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            return Container.stillValidBlockEntity(CrateChestBlockEntity.this, player);
        }

        @Override
        public void startOpen(Player player) {
            changeOpenCount(1);
        }

        @Override
        public void stopOpen(Player player) {
            changeOpenCount(-1);
        }
    };

    /**
     * On the server, the number of players with the menu open. On the client, the last count
     * received by block event.
     */
    private int openCount;
    /** Client side: lid progress 0..1 this tick and the tick before, for smooth frames. */
    private float openProgress;
    private float prevOpenProgress;
    /** Client side: ticks since the crate was loaded; drives the idle animation. */
    private int animTick;

    public CrateChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRATE_CHEST.get(), pos, state);
    }

    public int getTier() {
        // Falls back to tier 1 if the state's block is not a crate.
        return getBlockState().getBlock() instanceof CrateChestBlock crate ? crate.getTier() : 1;
    }

    public Container getContainer() {
        return items;
    }

    public float getOpenProgress(float partialTick) {
        // Example: prev 0.3, current 0.4 and partialTick 0.5 give 0.35.
        return Mth.lerp(partialTick, prevOpenProgress, openProgress);
    }

    public int getAnimTick() {
        return animTick;
    }

    /**
     * The lid takes 10 ticks to open or close fully.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, CrateChestBlockEntity crate) {
        crate.animTick++;
        crate.prevOpenProgress = crate.openProgress;
        // Each tick moves progress by 0.1 and clamps it to 0..1. From closed, the lid reaches 1
        // after ten ticks while the count stays above zero.
        crate.openProgress = crate.openCount > 0
                ? Math.min(1.0F, crate.openProgress + 0.1F)
                : Math.max(0.0F, crate.openProgress - 0.1F);
    }

    private void changeOpenCount(int delta) {
        int before = openCount;
        // Clamped at zero, so an extra stopOpen cannot drive the count negative.
        openCount = Math.max(0, openCount + delta);
        // Sounds play only on the edges: the first viewer opening plays the open sound, and the
        // last one leaving plays the close sound. A second viewer joining or leaving is silent.
        if (before == 0 && openCount > 0) {
            level.playSound(null, worldPosition, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 0.5F, 1.0F);
        } else if (before > 0 && openCount == 0) {
            level.playSound(null, worldPosition, SoundEvents.CHEST_CLOSE, SoundSource.BLOCKS, 0.5F, 1.0F);
        }
        // The event goes out on every change, so clients always hold the current count.
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_OPEN_COUNT, openCount);
    }

    @Override
    public boolean triggerEvent(int id, int type) {
        if (id == EVENT_OPEN_COUNT) {
            openCount = type;
            return true;
        }
        return super.triggerEvent(id, type);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Starts from 27 empty stacks, so slots absent from the tag end up empty and every slot of
        // the container is overwritten.
        NonNullList<ItemStack> stacks = NonNullList.withSize(items.getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, stacks, registries);
        for (int i = 0; i < stacks.size(); i++) {
            items.setItem(i, stacks.get(i));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        NonNullList<ItemStack> stacks = NonNullList.withSize(items.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < items.getContainerSize(); i++) {
            stacks.set(i, items.getItem(i));
        }
        ContainerHelper.saveAllItems(tag, stacks, registries);
    }
}
