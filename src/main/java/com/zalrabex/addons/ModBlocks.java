/*
 * Declares the mod's eight blocks as deferred entries in the block registry. A listener on the
 * item RegisterEvent separately creates one BlockItem per block under the same id. Each field is a
 * Supplier that returns a block only after the block registry has fired. register attaches the
 * block entries to the bus, and registerBlockItems must also be called or the blocks get no item
 * forms.
 */
package com.zalrabex.addons;

import com.zalrabex.addons.block.ATMBlock;
import com.zalrabex.addons.block.BalloonTerminalBlock;
import com.zalrabex.addons.block.BossTerminalBlock;
import com.zalrabex.addons.block.CrateChestBlock;
import com.zalrabex.addons.block.WarTableBlock;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ModBlocks {

    /**
     * Each lambda below runs once, when NeoForge fires the block RegisterEvent, and the resulting
     * ids land in the minefield_mods_addons namespace.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "minefield_mods_addons");

    // ── ATM Machine ───────────────────────────────────────────────────────────
    public static final Supplier<Block> ATM = BLOCKS.register("atm", () ->
            new ATMBlock(BlockBehaviour.Properties.of()
                    .strength(3.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));

    // ── Boss Terminal ─────────────────────────────────────────────────────────
    public static final Supplier<Block> BOSS_TERMINAL = BLOCKS.register("boss_terminal",
            () -> new BossTerminalBlock(
                BlockBehaviour.Properties.of()
                    .strength(3.5f, 6.0f)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 7)
                    .noOcclusion()));

    /**
     * Unlike the ATM and the boss terminal, this block has no requiresCorrectToolForDrops, so it
     * drops even when broken by hand. lightLevel returns 8 for every state, and noOcclusion stops
     * it from culling adjacent block faces.
     */
    public static final Supplier<Block> WAR_TABLE = BLOCKS.register("war_table",
            () -> new WarTableBlock(
                BlockBehaviour.Properties.of()
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .lightLevel(state -> 8)
                    .noOcclusion()));

    /**
     * Same setup as the war table, but the constant light level is 6, and it also drops without
     * the correct tool.
     */
    public static final Supplier<Block> BALLOON_TERMINAL = BLOCKS.register("balloon_terminal",
            () -> new BalloonTerminalBlock(
                BlockBehaviour.Properties.of()
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .lightLevel(state -> 6)
                    .noOcclusion()));

    // ── Crate chests ──────────────────────────────────────────────────────────
    // Four tiers; the tier number is passed to the block.
    public static final Supplier<Block> CRATE_CHEST_1 = BLOCKS.register("crate_chest_1",
            () -> new CrateChestBlock(1, BlockBehaviour.Properties.of()
                    .strength(2.5f, 6f).sound(SoundType.WOOD).noOcclusion()));
    public static final Supplier<Block> CRATE_CHEST_2 = BLOCKS.register("crate_chest_2",
            () -> new CrateChestBlock(2, BlockBehaviour.Properties.of()
                    .strength(2.5f, 6f).sound(SoundType.WOOD).noOcclusion()));
    /**
     * From tier 3 the crate switches to metal sound with a higher destroy time (3.0, then 3.5 for
     * tier 4). Explosion resistance stays 6 for all four tiers.
     */
    public static final Supplier<Block> CRATE_CHEST_3 = BLOCKS.register("crate_chest_3",
            () -> new CrateChestBlock(3, BlockBehaviour.Properties.of()
                    .strength(3.0f, 6f).sound(SoundType.METAL).noOcclusion()));
    public static final Supplier<Block> CRATE_CHEST_4 = BLOCKS.register("crate_chest_4",
            () -> new CrateChestBlock(4, BlockBehaviour.Properties.of()
                    .strength(3.5f, 6f).sound(SoundType.METAL).noOcclusion()));

    /**
     * Must be called with the mod event bus before the registries fire, so the DeferredRegister
     * can add its block entries when the block RegisterEvent arrives.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }

    /**
     * Registers a BlockItem for each of our blocks when the item registry
     * fires its RegisterEvent.
     */
    public static void registerBlockItems(IEventBus modEventBus) {
        // Subscribe to the RegisterEvent, then filter on the item registry key.
        modEventBus.addListener(RegisterEvent.class, event -> {
            // The listener receives a RegisterEvent for every registry, and this check limits the
            // work to the item registry's event.
            if (event.getRegistryKey() == Registries.ITEM) {
                // Blocks are registered before items, so each block supplier resolves by now. Each
                // ResourceLocation reuses its block's id, so every item id equals its block id.
                event.register(Registries.ITEM, helper -> {
                    // stacksTo(64) is the default maximum and changes nothing. A new block needs
                    // its own line here or it has no item form, and a line in ModCreativeTab to
                    // appear in the tab.
                    helper.register(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "atm"),
                            new BlockItem(ModBlocks.ATM.get(), new Item.Properties().stacksTo(64)));
                    helper.register(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "boss_terminal"),
                            new BlockItem(ModBlocks.BOSS_TERMINAL.get(), new Item.Properties().stacksTo(64)));
                    helper.register(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "war_table"),
                            new BlockItem(ModBlocks.WAR_TABLE.get(), new Item.Properties().stacksTo(64)));
                    helper.register(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "balloon_terminal"),
                            new BlockItem(ModBlocks.BALLOON_TERMINAL.get(), new Item.Properties().stacksTo(64)));
                    helper.register(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "crate_chest_1"),
                            new BlockItem(ModBlocks.CRATE_CHEST_1.get(), new Item.Properties().stacksTo(64)));
                    helper.register(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "crate_chest_2"),
                            new BlockItem(ModBlocks.CRATE_CHEST_2.get(), new Item.Properties().stacksTo(64)));
                    helper.register(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "crate_chest_3"),
                            new BlockItem(ModBlocks.CRATE_CHEST_3.get(), new Item.Properties().stacksTo(64)));
                    helper.register(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "crate_chest_4"),
                            new BlockItem(ModBlocks.CRATE_CHEST_4.get(), new Item.Properties().stacksTo(64)));
                });
            }
        });
    }
}
