/*
 * Declares the mod's plain items and spawn eggs as deferred entries in the item registry: eight
 * coins, three icon items, six keys and sixteen spawn eggs. Each Supplier resolves only after the
 * item registry fires, and register must be called with the mod event bus for any of them to
 * exist. The spawn eggs link to entity types from ModEntities, and ModCreativeTab reads these
 * suppliers to fill its tab.
 */
package com.zalrabex.addons;

import com.zalrabex.addons.init.ModEntities;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {

    /**
     * Items here are namespaced minefield_mods_addons. Block items are not added here but by
     * ModBlocks.registerBlockItems, into the same item registry.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "minefield_mods_addons");

    // ── Currency Coins ────────────────────────────────────────────────────────
    public static final Supplier<Item> NETHERITE_COIN   = ITEMS.register("netheritecoin",
            () -> new Item(new Item.Properties().stacksTo(64)));
    /**
     * Coin registry ids have no underscore (goldcoin, not gold_coin), and model, texture and
     * language keys must use that same spelling.
     */
    public static final Supplier<Item> GOLD_COIN        = ITEMS.register("goldcoin",
            () -> new Item(new Item.Properties().stacksTo(64)));
    /**
     * stacksTo(64) matches the default maximum, so coins stack like ordinary items.
     */
    public static final Supplier<Item> COPPER_COIN      = ITEMS.register("coppercoin",
            () -> new Item(new Item.Properties().stacksTo(64)));
    /**
     * Inventories and worlds store the id string, not the field name. The field can be renamed
     * freely, but changing the string loses existing stacks.
     */
    public static final Supplier<Item> DIAMOND_COIN     = ITEMS.register("diamondcoin",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final Supplier<Item> BRASS_COIN       = ITEMS.register("brasscoin",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final Supplier<Item> IRON_COIN        = ITEMS.register("ironcoin",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final Supplier<Item> EMERALD_COIN     = ITEMS.register("emeraldcoin",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final Supplier<Item> ZINC_COIN        = ITEMS.register("zinccoin",
            () -> new Item(new Item.Properties().stacksTo(64)));

    // ── Icons / Misc ──────────────────────────────────────────────────────────
    public static final Supplier<Item> MINE_FIELD_MODS_ICON = ITEMS.register("mine_field_mods_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    /**
     * Like the tab icon, these are plain items with no behaviour of their own, stackable to 64.
     * ModCreativeTab lists them as world items.
     */
    public static final Supplier<Item> POTUS_ICON = ITEMS.register("potus_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final Supplier<Item> WHITE_HOUSE_ICON = ITEMS.register("white_house_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));

    // ── Elemental Keys ────────────────────────────────────────────────────────
    public static final Supplier<Item> FIRE_KEY    = ITEMS.register("fire_key",
            () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * Every key stacks to 1, so each key takes its own inventory slot.
     */
    public static final Supplier<Item> WATER_KEY   = ITEMS.register("water_key",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> EARTH_KEY   = ITEMS.register("earth_key",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> WIND_KEY    = ITEMS.register("wind_key",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> CHRISMA_KEY = ITEMS.register("chrisma_key",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> EVIL_KEY    = ITEMS.register("evil_key",
            () -> new Item(new Item.Properties().stacksTo(1)));

    // ── Spawn eggs ────────────────────────────────────────────────────────────
    public static final Supplier<Item> WARLORD_KRAGAN_SPAWN_EGG = ITEMS.register(
            "warlord_kragan_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.WARLORD_KRAGAN, 0x2A0808, 0xFF4500,
                    new Item.Properties()));
    /**
     * DeferredSpawnEggItem takes the entity type as a supplier, so the egg can be built before
     * that entity entry is resolved. The two ints are the egg's base colour and spot colour as
     * 0xRRGGBB.
     */
    public static final Supplier<Item> VOLCANIC_FOOTMAN_SPAWN_EGG = ITEMS.register(
            "volcanic_footman_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.VOLCANIC_FOOTMAN, 0x3A2E2A, 0xD95B26,
                    new Item.Properties()));
    /**
     * Default Item.Properties, so eggs stack to 64, unlike the keys.
     */
    public static final Supplier<Item> VOLCANIC_SWORDMAN_SPAWN_EGG = ITEMS.register(
            "volcanic_swordman_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.VOLCANIC_SWORDMAN, 0x3A2622, 0xE86F24,
                    new Item.Properties()));
    public static final Supplier<Item> VOLCANIC_WARRIOR_SPAWN_EGG = ITEMS.register(
            "volcanic_warrior_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.VOLCANIC_WARRIOR, 0x40201C, 0xFF7B1A,
                    new Item.Properties()));
    public static final Supplier<Item> VOLCANIC_HALBERDIER_SPAWN_EGG = ITEMS.register(
            "volcanic_halberdier_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.VOLCANIC_HALBERDIER, 0x2E2220, 0xF29F38,
                    new Item.Properties()));
    public static final Supplier<Item> VOLCANIC_TANK_SPAWN_EGG = ITEMS.register(
            "volcanic_tank_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.VOLCANIC_TANK, 0x241B19, 0xC83E1D,
                    new Item.Properties()));
    /**
     * The colour values only affect how the egg item is drawn, not the entity it spawns.
     */
    public static final Supplier<Item> VOLCANIC_ARCHER_SPAWN_EGG = ITEMS.register(
            "volcanic_archer_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.VOLCANIC_ARCHER, 0x362C24, 0xFFB347,
                    new Item.Properties()));
    public static final Supplier<Item> VOLCANIC_WIZARD_SPAWN_EGG = ITEMS.register(
            "volcanic_wizard_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.VOLCANIC_WIZARD, 0x2A1636, 0xFF5522,
                    new Item.Properties()));
    public static final Supplier<Item> FURACAS_SPAWN_EGG = ITEMS.register(
            "furacas_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.FURACAS, 0x102814, 0xA8FF68,
                    new Item.Properties()));
    public static final Supplier<Item> AWAKENED_WARRIOR_SPAWN_EGG = ITEMS.register(
            "awakened_warrior_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.AWAKENED_WARRIOR, 0x261010, 0xFF5A1F,
                    new Item.Properties()));
    public static final Supplier<Item> AMONDE_SKELETON_BOSS_SPAWN_EGG = ITEMS.register(
            "amonde_skeleton_boss_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.AMONDE_SKELETON_BOSS, 0x241B2F, 0x9C55FF,
                    new Item.Properties()));
    public static final Supplier<Item> AMONDE_SKELETON_MINION_SPAWN_EGG = ITEMS.register(
            "amonde_skeleton_minion_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.AMONDE_SKELETON_MINION, 0x353238, 0x7CF26B,
                    new Item.Properties()));
    public static final Supplier<Item> ALOC_DEMONIC_MECH_SPAWN_EGG = ITEMS.register(
            "aloc_demonic_mech_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.ALOC_DEMONIC_MECH, 0x1C1418, 0xFF3322,
                    new Item.Properties()));
    public static final Supplier<Item> BL_ILLUSIONIST_SPAWN_EGG = ITEMS.register(
            "bl_illusionist_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.BL_ILLUSIONIST, 0x290C24, 0xF59E0B,
                    new Item.Properties()));
    public static final Supplier<Item> ILLUSIONIST_RABBIT_SPAWN_EGG = ITEMS.register(
            "illusionist_rabbit_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.ILLUSIONIST_RABBIT, 0x3E1222, 0xF43F5E,
                    new Item.Properties()));
    /**
     * A new egg needs a matching entity in ModEntities, plus an accept line in ModCreativeTab to
     * appear in the tab.
     */
    public static final Supplier<Item> AWAKENED_ARCHER_SPAWN_EGG = ITEMS.register(
            "awakened_archer_spawn_egg",
            () -> new DeferredSpawnEggItem(
                    ModEntities.AWAKENED_ARCHER, 0x0C2330, 0x38BDF8,
                    new Item.Properties()));

    /**
     * Hooks the item register to the mod event bus. Without this call none of the suppliers above
     * is ever filled, and get() on them fails.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
