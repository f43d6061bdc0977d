// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (1.21.1): the set of registries, also usable as a HolderLookup.Provider.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The built-in registries (not in the game: the engine's one registry access). */
    Frozen BUILTIN = fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

    /** Registries found in a registry of registries, such as BuiltInRegistries.REGISTRY. */
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
        };
    }

    interface Frozen extends RegistryAccess {
    }
}
