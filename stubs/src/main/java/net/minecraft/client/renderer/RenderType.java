// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType (1.21.1): a named render state for a texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    /**
     * Builds a new object each call, unlike Minecraft, which reuses one per texture.
     */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull[" + texture + "]");
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive[" + texture + "]");
    }

    public static RenderType leash() {
        return new RenderType("leash");
    }

    @Override
    public String toString() { return name; }
}
