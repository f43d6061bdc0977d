// Stand-in for Minecraft's net.minecraft.client.DeltaTracker (1.21.1): the partial tick handed to renderers.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** A tracker whose partial tick is always 1 (a whole tick has passed). */
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
