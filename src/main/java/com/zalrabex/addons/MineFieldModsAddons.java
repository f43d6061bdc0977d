/*
 * Entry point that the mod loader constructs with the mod event bus. The constructor only hands
 * that bus to each registry holder, so their deferred entries and the block-item listener are
 * created later, when the registry events fire.
 */
package com.zalrabex.addons;

import com.zalrabex.addons.init.ModAttachments;
import com.zalrabex.addons.init.ModBlockEntities;
import com.zalrabex.addons.init.ModChunkGenerators;
import com.zalrabex.addons.init.ModEntities;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This id must match MOD_ID and the namespace passed to every DeferredRegister, because
 * DeferredRegister places each entry under the namespace it was given.
 */
@Mod("minefield_mods_addons")
public class MineFieldModsAddons {

    public static final Logger LOGGER    = LoggerFactory.getLogger(MineFieldModsAddons.class);
    public static final String MOD_ID      = "minefield_mods_addons";
    public static final String MOD_NAME    = "MineField Mods Addons";
    public static final String MOD_VERSION = "7.3.6";

    public MineFieldModsAddons(IEventBus modEventBus) {
        ModItems.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntities.register(modEventBus);
        ModAttachments.register(modEventBus);
        ModChunkGenerators.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModCreativeTab.register(modEventBus);
        ModSounds.register(modEventBus);
        ModBlocks.registerBlockItems(modEventBus); // registers the BlockItems on RegisterEvent
    }
}
