// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (1.21.1): the spawn category of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, MISC
}
