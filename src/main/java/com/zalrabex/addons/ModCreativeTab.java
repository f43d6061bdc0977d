/*
 * Registers one creative-mode tab that lists the mod's coins, keys, icon items, blocks and spawn
 * eggs in a fixed order. The builder runs when the tab registry fires. icon and displayItems are
 * callbacks evaluated later, once the item suppliers are populated, so their get() calls find
 * registered items. Blocks appear through the BlockItems that ModBlocks.registerBlockItems
 * creates.
 */
package com.zalrabex.addons;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTab {

    /**
     * Tab ids share the minefield_mods_addons namespace used by the other registers.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "minefield_mods_addons");

    /**
     * The icon is wrapped in a supplier, so its ItemStack is only made when the tab needs it,
     * after the items exist. The title is a translation key, so its text comes from the language
     * files.
     */
    public static final Supplier<CreativeModeTab> MINEFIELD_MODS_ITEMS = CREATIVE_MODE_TABS.register(
            "minefield_mods_items", () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(ModItems.MINE_FIELD_MODS_ICON.get()))
                    .title(Component.translatable("item_group.minefield_mods_addons.mine_field_mods_tab"))
                    .displayItems((parameters, output) -> {
                        // Entries show in the order accepted: 1 icon, 8 coins, 6 keys, 2 world
                        // items, 8 blocks and 16 spawn eggs, 41 in all. An item that is not
                        // accepted here is absent from this tab.
                        output.accept(ModItems.MINE_FIELD_MODS_ICON.get());
                        // Coins
                        output.accept(ModItems.BRASS_COIN.get());
                        // The coin order here (brass, copper, iron and so on) differs from the
                        // declaration order in ModItems, and only this list decides the order
                        // shown in the tab.
                        output.accept(ModItems.COPPER_COIN.get());
                        output.accept(ModItems.IRON_COIN.get());
                        output.accept(ModItems.GOLD_COIN.get());
                        output.accept(ModItems.DIAMOND_COIN.get());
                        output.accept(ModItems.EMERALD_COIN.get());
                        output.accept(ModItems.NETHERITE_COIN.get());
                        output.accept(ModItems.ZINC_COIN.get());
                        // Elemental Keys
                        output.accept(ModItems.FIRE_KEY.get());
                        output.accept(ModItems.WATER_KEY.get());
                        output.accept(ModItems.EARTH_KEY.get());
                        output.accept(ModItems.WIND_KEY.get());
                        output.accept(ModItems.CHRISMA_KEY.get());
                        output.accept(ModItems.EVIL_KEY.get());
                        // World items
                        output.accept(ModItems.POTUS_ICON.get());
                        output.accept(ModItems.WHITE_HOUSE_ICON.get());
                        // Blocks
                        output.accept(ModBlocks.ATM.get());
                        output.accept(ModBlocks.BOSS_TERMINAL.get());
                        output.accept(ModBlocks.WAR_TABLE.get());
                        output.accept(ModBlocks.BALLOON_TERMINAL.get());
                        output.accept(ModBlocks.CRATE_CHEST_1.get());
                        output.accept(ModBlocks.CRATE_CHEST_2.get());
                        output.accept(ModBlocks.CRATE_CHEST_3.get());
                        output.accept(ModBlocks.CRATE_CHEST_4.get());
                        // Spawn eggs
                        output.accept(ModItems.WARLORD_KRAGAN_SPAWN_EGG.get());
                        output.accept(ModItems.VOLCANIC_FOOTMAN_SPAWN_EGG.get());
                        output.accept(ModItems.VOLCANIC_SWORDMAN_SPAWN_EGG.get());
                        output.accept(ModItems.VOLCANIC_WARRIOR_SPAWN_EGG.get());
                        output.accept(ModItems.VOLCANIC_HALBERDIER_SPAWN_EGG.get());
                        output.accept(ModItems.VOLCANIC_TANK_SPAWN_EGG.get());
                        output.accept(ModItems.VOLCANIC_ARCHER_SPAWN_EGG.get());
                        output.accept(ModItems.VOLCANIC_WIZARD_SPAWN_EGG.get());
                        output.accept(ModItems.FURACAS_SPAWN_EGG.get());
                        output.accept(ModItems.AWAKENED_WARRIOR_SPAWN_EGG.get());
                        output.accept(ModItems.AMONDE_SKELETON_BOSS_SPAWN_EGG.get());
                        output.accept(ModItems.AMONDE_SKELETON_MINION_SPAWN_EGG.get());
                        output.accept(ModItems.ALOC_DEMONIC_MECH_SPAWN_EGG.get());
                        output.accept(ModItems.BL_ILLUSIONIST_SPAWN_EGG.get());
                        output.accept(ModItems.ILLUSIONIST_RABBIT_SPAWN_EGG.get());
                        output.accept(ModItems.AWAKENED_ARCHER_SPAWN_EGG.get());
                    })
                    .build()
    );

    /**
     * Call with the mod event bus so the tab is added when the creative-tab registry fires.
     */
    public static void register(IEventBus modEventBus) {
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
