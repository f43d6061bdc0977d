// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.ItemTransforms (1.21.1): a model's transforms per display context (none here).
package net.minecraft.client.renderer.block.model;

import net.minecraft.world.item.ItemDisplayContext;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();

    private ItemTransforms() {}

    public boolean hasTransform(ItemDisplayContext context) { return false; }

    public ItemTransform getTransform(ItemDisplayContext context) { return ItemTransform.NO_TRANSFORM; }
}
