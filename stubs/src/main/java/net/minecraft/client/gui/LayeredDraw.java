// Stand-in for Minecraft's net.minecraft.client.gui.LayeredDraw (1.21.1): only its Layer type (one HUD layer).
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
