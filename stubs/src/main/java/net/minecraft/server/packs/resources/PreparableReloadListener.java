// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener (1.21.1): something reloaded with the resources.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
