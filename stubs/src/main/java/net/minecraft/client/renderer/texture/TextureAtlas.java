// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlas (1.21.1): a stitched atlas; none are loaded, so every lookup is the missing sprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private final TextureAtlasSprite missing =
            new TextureAtlasSprite(new SpriteContents(ResourceLocation.withDefaultNamespace("missingno")), 0f, 1f, 0f, 1f);

    public TextureAtlasSprite getSprite(ResourceLocation name) { return missing; }
}
