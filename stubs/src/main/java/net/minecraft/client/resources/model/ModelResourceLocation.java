// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelResourceLocation (1.21.1): a model id plus variant.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    /** NeoForge's variant for models loaded on their own (not from a block state or item). */
    public static final String STANDALONE_VARIANT = "standalone";

    public static ModelResourceLocation standalone(ResourceLocation id) {
        return new ModelResourceLocation(id, STANDALONE_VARIANT);
    }

    @Override
    public String toString() { return id + "#" + variant; }
}
