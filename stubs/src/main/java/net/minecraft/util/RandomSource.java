// Stand-in for Minecraft's net.minecraft.util.RandomSource (1.21.1): a seeded random number source.
package net.minecraft.util;

import java.util.Random;

/**
 * Each call is passed straight to a java.util.Random held in Simple, and create() without a seed
 * takes Java's own seeding.
 */
public interface RandomSource {
    static RandomSource create() {
        return new Simple(new Random());
    }

    static RandomSource create(long seed) {
        return new Simple(new Random(seed));
    }

    void setSeed(long seed);

    int nextInt(int bound);

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** java.util.Random behind the interface. */
    final class Simple implements RandomSource {
        private final Random random;

        private Simple(Random random) { this.random = random; }

        @Override public void setSeed(long seed) { random.setSeed(seed); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
    }
}
