// Stand-in for Minecraft's net.minecraft.world.item.BoneMealItem (1.21.1): the bone meal item (the mod only tests for this class).
package net.minecraft.world.item;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }
}
