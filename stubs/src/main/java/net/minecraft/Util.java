// Stand-in for Minecraft's net.minecraft.Util (1.21.1): the millisecond clock and description ids.
package net.minecraft;

import net.minecraft.resources.ResourceLocation;

public final class Util {
    private Util() {}

    /** Milliseconds from a monotonic clock, as the game's timers use. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    /** "type.namespace.path" (slashes become dots), as items, blocks and entities name their translation keys. */
    public static String makeDescriptionId(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
