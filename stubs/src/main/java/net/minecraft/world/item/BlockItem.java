// Stand-in for Minecraft's net.minecraft.world.item.BlockItem (1.21.1): the item form of a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /** A block item is named after its block ("block.<namespace>.<path>"). */
    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
