// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (1.21.1): finds resources by id.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    /** Every resource under {@code <namespace>/<path>/} (any namespace) whose id passes the filter, by id. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
