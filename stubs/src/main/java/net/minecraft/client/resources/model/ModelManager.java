// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager (1.21.1): baked models by id; nothing is baked here, so every model is the missing one.
package net.minecraft.client.resources.model;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
    /** Standalone models asked for through ModelEvent.RegisterAdditional. */
    public final Set<ModelResourceLocation> additionalModels = new LinkedHashSet<>();

    /**
     * Draws no faces, unlike Minecraft's missing model, which is a full cube.
     */
    private final BakedModel missingModel = new BakedModel() {
        private final TextureAtlasSprite sprite = new TextureAtlas().getSprite(ResourceLocation.withDefaultNamespace("missingno"));

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) { return List.of(); }

        @Override
        public TextureAtlasSprite getParticleIcon() { return sprite; }

        @Override
        public ItemTransforms getTransforms() { return ItemTransforms.NO_TRANSFORMS; }
    };

    /**
     * Ignores the location; Minecraft returns the baked model for it when one exists.
     */
    public BakedModel getModel(ModelResourceLocation location) { return missingModel; }

    public BakedModel getMissingModel() { return missingModel; }
}
