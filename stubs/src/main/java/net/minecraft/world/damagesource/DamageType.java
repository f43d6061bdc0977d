// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType (1.21.1): a damage kind with its message id.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
