// Stand-in for Minecraft's net.minecraft.world.item.ArmorStandItem (1.21.1): the armor stand item (the mod only tests for this class).
package net.minecraft.world.item;

public class ArmorStandItem extends Item {
    public ArmorStandItem(Item.Properties properties) {
        super(properties);
    }
}
