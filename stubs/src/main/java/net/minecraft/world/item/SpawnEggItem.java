// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem (1.21.1): an egg for an entity type (neither the type nor the colours are kept).
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
    }
}
