// Stand-in for Minecraft's net.minecraft.world.level.levelgen.blending.Blender (1.21.1): no blending with old chunks.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender empty() { return EMPTY; }
}
