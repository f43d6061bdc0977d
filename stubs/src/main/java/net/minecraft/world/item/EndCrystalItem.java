// Stand-in for Minecraft's net.minecraft.world.item.EndCrystalItem (1.21.1): the end crystal item (the mod only tests for this class).
package net.minecraft.world.item;

public class EndCrystalItem extends Item {
    public EndCrystalItem(Item.Properties properties) {
        super(properties);
    }
}
