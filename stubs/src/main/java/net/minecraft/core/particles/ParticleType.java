// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType (1.21.1): a kind of particle (the engine draws none).
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }
}
