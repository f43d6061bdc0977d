// Stand-in for Minecraft's net.minecraft.client.gui.Gui (1.21.1, NeoForge layers): the in-game HUD, drawn as an ordered list of layers.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.neoforged.neoforge.client.gui.GuiLayerManager;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class Gui {
    private final GuiLayerManager layers = new GuiLayerManager();
    private final BossHealthOverlay bossOverlay;

    public Gui(Minecraft minecraft) {
        this.bossOverlay = new BossHealthOverlay(minecraft);
        layers.add(VanillaGuiLayers.BOSS_OVERLAY, bossOverlay::render);
    }

    /** The HUD layers, vanilla and registered, bottom first; RegisterGuiLayersEvent adds to it. */
    public GuiLayerManager getLayers() { return layers; }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        layers.render(guiGraphics, deltaTracker);
    }
}
