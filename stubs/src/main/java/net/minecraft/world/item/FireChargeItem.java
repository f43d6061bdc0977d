// Stand-in for Minecraft's net.minecraft.world.item.FireChargeItem (1.21.1): the fire charge item (the mod only tests for this class).
package net.minecraft.world.item;

public class FireChargeItem extends Item {
    public FireChargeItem(Item.Properties properties) {
        super(properties);
    }
}
