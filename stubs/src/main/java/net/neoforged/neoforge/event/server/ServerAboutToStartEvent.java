// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerAboutToStartEvent: game-bus event, the server is about to load its levels.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
