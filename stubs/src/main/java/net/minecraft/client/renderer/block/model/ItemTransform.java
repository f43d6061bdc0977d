// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.ItemTransform (1.21.1): a display transform; only the identity exists here.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

public class ItemTransform {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform();

    private ItemTransform() {}

    public void apply(boolean leftHand, PoseStack poseStack) {}
}
