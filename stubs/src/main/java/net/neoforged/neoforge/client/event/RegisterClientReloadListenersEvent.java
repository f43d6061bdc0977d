// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent (21.1): adds listeners to the client's resource reload.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final ReloadableResourceManager resourceManager;

    /** Registers into Minecraft.getInstance()'s resource manager; Minecraft.reloadResourcePacks() runs them. */
    public RegisterClientReloadListenersEvent() {
        this.resourceManager = (ReloadableResourceManager) Minecraft.getInstance().getResourceManager();
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        resourceManager.registerReloadListener(listener);
    }
}
