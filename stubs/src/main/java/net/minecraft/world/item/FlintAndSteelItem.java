// Stand-in for Minecraft's net.minecraft.world.item.FlintAndSteelItem (1.21.1): the flint and steel item (the mod only tests for this class).
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) {
        super(properties);
    }
}
