// Stand-in for Minecraft's net.minecraft.world.entity.RelativeMovement (1.21.1): which teleport coordinates are relative.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}
