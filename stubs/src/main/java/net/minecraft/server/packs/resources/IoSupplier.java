// Stand-in for Minecraft's net.minecraft.server.packs.resources.IoSupplier (1.21.1): opens something that may throw IOException.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
