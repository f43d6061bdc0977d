// Stand-in for Minecraft's net.minecraft.world.item.HangingEntityItem (1.21.1): paintings and item frames (the mod only tests for this class).
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;

public class HangingEntityItem extends Item {
    public HangingEntityItem(EntityType<?> type, Item.Properties properties) {
        super(properties);
    }
}
