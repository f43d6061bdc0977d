// Stand-in for Minecraft's net.minecraft.client.renderer.texture.SpriteContents (1.21.1): the named image of a sprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;

    public SpriteContents(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation name() { return name; }
}
