// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent (21.1): places HUD layers among the Gui's layers.
package net.neoforged.neoforge.client.event;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<GuiLayerManager.NamedLayer> layers;

    /** Registers into the layers of Minecraft.getInstance().gui. */
    public RegisterGuiLayersEvent() {
        this.layers = Minecraft.getInstance().gui.getLayers().layers();
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) { register(1, other, id, layer); }
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { register(layers.size(), null, id, layer); }

    /** Inserts at index (no anchor) or at the anchor's index plus offset. */
    private void register(int indexOrOffset, @Nullable ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        for (GuiLayerManager.NamedLayer named : layers) {
            if (named.name().equals(id)) throw new IllegalStateException("Layer already registered: " + id);
        }
        int index = indexOrOffset;
        if (other != null) {
            index = -1;
            for (int i = 0; i < layers.size(); i++) if (layers.get(i).name().equals(other)) index = i;
            if (index < 0) throw new IllegalArgumentException("Attempted to order against an unregistered layer: " + other);
            index += indexOrOffset;
        }
        layers.add(index, new GuiLayerManager.NamedLayer(id, layer));
    }
}
