// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener (1.21.1): a reload listener run in one step.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
