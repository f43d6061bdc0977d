// Stand-in for Minecraft's net.minecraft.world.entity.Pose (1.21.1): an entity's body pose.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
