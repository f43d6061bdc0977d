// Stand-in for Minecraft's net.minecraft.world.MenuProvider (1.21.1): a titled factory for a menu that a player opens.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
