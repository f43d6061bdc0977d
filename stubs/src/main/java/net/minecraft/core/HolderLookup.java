// Stand-in for Minecraft's net.minecraft.core.HolderLookup (1.21.1): read access to registry entries by key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    /** What saving and loading are handed; the engine passes one around. */
    interface Provider {
    }
}
