// Stand-in for Minecraft's net.minecraft.core.particles.ColorParticleOption (1.21.1): a particle tinted with an ARGB colour.
package net.minecraft.core.particles;

public class ColorParticleOption implements ParticleOptions {
    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) {
        return new ColorParticleOption(type, argb);
    }
}
