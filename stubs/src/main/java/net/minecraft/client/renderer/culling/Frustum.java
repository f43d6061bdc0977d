// Stand-in for Minecraft's net.minecraft.client.renderer.culling.Frustum (1.21.1): the view volume; everything is visible here.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

public class Frustum {
    public Frustum(Matrix4f frustum, Matrix4f projection) {}

    public boolean isVisible(AABB box) { return true; }
}
