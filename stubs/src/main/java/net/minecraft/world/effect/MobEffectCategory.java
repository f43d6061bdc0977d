// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectCategory (1.21.1): whether an effect helps or harms.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL
}
