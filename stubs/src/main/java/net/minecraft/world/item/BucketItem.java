// Stand-in for Minecraft's net.minecraft.world.item.BucketItem (1.21.1): a bucket (the mod only tests for this class; no fluids here).
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Item.Properties properties) {
        super(properties);
    }
}
