// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry (1.21.1): a registry whose unknown ids answer with a default entry (air, pig).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * A class in this stub, whereas Minecraft's DefaultedRegistry is an interface implemented by
 * DefaultedMappedRegistry.
 */
public class DefaultedRegistry<T> extends MappedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        super(key);
        this.defaultKey = defaultKey;
    }

    @Override
    public T get(@Nullable ResourceLocation id) {
        return getOptional(id).orElseGet(() -> getOptional(defaultKey).orElse(null));
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }
}
