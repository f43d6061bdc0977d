// Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens (1.21.1): the screen constructor for each menu type.
package net.minecraft.client.gui.screens;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    /** Filled by RegisterMenuScreensEvent. */
    public static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    static {
        // vanilla's own screen for the chest menu (the mod opens it for its crates)
        register(MenuType.GENERIC_9x3, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        SCREENS.put(type, factory);
    }

    /**
     * What the client does when the server opens a menu: makes the client's copy of the menu the local player's open menu,
     * builds the screen registered for the type around it and shows it. Returns false (and opens nothing) when no screen is
     * registered for the type or there is no local player.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> boolean openScreen(MenuType<T> type, T menu, Component title) {
        Minecraft minecraft = Minecraft.getInstance();
        ScreenConstructor<T, ?> factory = (ScreenConstructor<T, ?>) SCREENS.get(type);
        if (factory == null || minecraft.player == null) return false;
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(factory.create(menu, minecraft.player.getInventory(), title));
        return true;
    }

    /**
     * Minecraft bounds U by {@code Screen & MenuAccess<T>}; with that intersection bound javac cannot type the mod's implicitly
     * typed lambda in ClientSetupEvents, so U is bounded by Screen alone here.
     */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
