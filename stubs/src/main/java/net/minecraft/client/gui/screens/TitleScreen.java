// Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen (1.21.1): the main menu (the mod's mixin cancels its panorama).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    protected void renderPanorama(GuiGraphics guiGraphics, float partialTick) {}
}
