// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent (21.1): registers sky/fog effects by id.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterDimensionSpecialEffectsEvent extends Event implements IModBusEvent {
    /** Registers into DimensionSpecialEffects.EFFECTS. */
    public RegisterDimensionSpecialEffectsEvent() {}

    public void register(ResourceLocation id, DimensionSpecialEffects effects) {
        DimensionSpecialEffects.EFFECTS.put(id, effects);
    }
}
