// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType (1.21.1): a block's sound set (the engine plays nothing).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F);
    public static final SoundType METAL = new SoundType(1.0F, 1.5F);

    public SoundType(float volume, float pitch) {
    }
}
