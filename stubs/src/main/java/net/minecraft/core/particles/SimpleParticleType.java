// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType (1.21.1): a particle type without parameters, its own options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    protected SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }
}
