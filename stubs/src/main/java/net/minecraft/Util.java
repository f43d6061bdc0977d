// Stand-in for Minecraft's net.minecraft.Util (1.21.1): the millisecond clock.
package net.minecraft;

public final class Util {
    private Util() {}

    /** Milliseconds from a monotonic clock, as the game's timers use. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
