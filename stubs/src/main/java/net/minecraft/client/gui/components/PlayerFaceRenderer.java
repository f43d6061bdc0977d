// Stand-in for Minecraft's net.minecraft.client.gui.components.PlayerFaceRenderer (1.21.1): draws a skin's face (a no-op here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerFaceRenderer {
    public static void draw(GuiGraphics guiGraphics, PlayerSkin skin, int x, int y, int size) {}
}
