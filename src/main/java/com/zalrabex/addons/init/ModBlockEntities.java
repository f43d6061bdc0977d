/*
 * Registers a single block entity type, CrateChestBlockEntity, shared by four crate chest block
 * variants. register must be given the mod event bus during setup for the deferred entry to take
 * effect.
 */
package com.zalrabex.addons.init;

import com.zalrabex.addons.ModBlocks;
import com.zalrabex.addons.block.entity.CrateChestBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "minefield_mods_addons");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrateChestBlockEntity>> CRATE_CHEST =
            BLOCK_ENTITIES.register("crate_chest", () -> BlockEntityType.Builder.of(
                    CrateChestBlockEntity::new,
                    ModBlocks.CRATE_CHEST_1.get(),
                    ModBlocks.CRATE_CHEST_2.get(),
                    ModBlocks.CRATE_CHEST_3.get(),
                    ModBlocks.CRATE_CHEST_4.get()
            ).build(null));

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
