// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property (1.21.1): a named block-state property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract Collection<T> getPossibleValues();

    /** The value as written in a block-state string, e.g. "north" or "true". */
    public abstract String getName(T value);

    /** Parses a value written as getName gives it; empty if this property has no such value. */
    public Optional<T> getValue(String value) {
        for (T candidate : getPossibleValues()) {
            if (getName(candidate).equals(value)) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }
}
