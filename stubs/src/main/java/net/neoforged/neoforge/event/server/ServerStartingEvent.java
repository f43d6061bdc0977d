// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStartingEvent: game-bus event, the levels are loaded and the server is about to start.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
