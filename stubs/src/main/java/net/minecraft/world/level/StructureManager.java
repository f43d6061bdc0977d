// Stand-in for Minecraft's net.minecraft.world.level.StructureManager (1.21.1): no structures are generated.
package net.minecraft.world.level;

public class StructureManager {}
