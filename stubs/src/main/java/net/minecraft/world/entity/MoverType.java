// Stand-in for Minecraft's net.minecraft.world.entity.MoverType (1.21.1): what caused a move.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
