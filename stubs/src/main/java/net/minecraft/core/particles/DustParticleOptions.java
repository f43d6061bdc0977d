// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions (1.21.1): a coloured dust particle (RGB 0..1 and scale).
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public DustParticleOptions(Vector3f color, float scale) {
    }
}
