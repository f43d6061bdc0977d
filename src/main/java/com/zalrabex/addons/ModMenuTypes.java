/*
 * Registers the ATM menu type under the mod namespace and exposes it as a Supplier for code that
 * opens that menu.
 */
package com.zalrabex.addons;

import com.zalrabex.addons.menu.ATMMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "minefield_mods_addons");

    /**
     * IMenuTypeExtension.create lets the client-side factory read extra data that the server
     * writes into the open-menu buffer.
     */
    public static final Supplier<MenuType<ATMMenu>> ATM = MENU_TYPES.register("atm",
            () -> IMenuTypeExtension.create(ATMMenu::createClient));

    public static void register(IEventBus modEventBus) {
        MENU_TYPES.register(modEventBus);
    }
}
