// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.GuiLayerManager (21.1): the HUD's named layers, drawn bottom first.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

public class GuiLayerManager {
    private final List<NamedLayer> layers = new ArrayList<>();

    public GuiLayerManager add(ResourceLocation name, LayeredDraw.Layer layer) {
        layers.add(new NamedLayer(name, layer));
        return this;
    }

    /** The layers in drawing order (mutable: RegisterGuiLayersEvent inserts into it). */
    public List<NamedLayer> layers() { return layers; }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (NamedLayer layer : List.copyOf(layers)) layer.layer().render(guiGraphics, deltaTracker);
    }

    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {}
}
