// Stand-in for Minecraft's net.minecraft.world.level.LightLayer (1.21.1).
package net.minecraft.world.level;

public enum LightLayer { SKY }
