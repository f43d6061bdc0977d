// Stand-in for Minecraft's net.minecraft.client.renderer.culling.Frustum (1.21.1): the view volume; everything is visible here.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) { return true; }
}
