// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ModelEvent (21.1): model loading events.
package net.neoforged.neoforge.client.event;

import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    /** Asks for extra standalone models; they go into the ModelManager's additionalModels. */
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        private final Set<ModelResourceLocation> models;

        public RegisterAdditional() {
            this.models = Minecraft.getInstance().getModelManager().additionalModels;
        }

        public void register(ModelResourceLocation model) {
            models.add(model);
        }
    }
}
