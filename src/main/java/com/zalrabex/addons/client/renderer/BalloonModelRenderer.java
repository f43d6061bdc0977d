/*
 * Makes standalone balloon models available and draws them retextured in the world and in GUI
 * screens. On model registration it registers the default model plus every JSON found under
 * models/balloons, and a reload listener empties the cache of prepared models. getOrBake
 * normalizes the model and texture ids, looks up the baked model (falling back to the default),
 * collects its quads and moves the UVs of the primary-sprite quads onto the chosen texture. It
 * also builds a glow layer when a matching "_e" texture exists. Both render helpers position the
 * model through its display transforms, then pass the quads to renderQuads for a normal pass and
 * an optional fullbright pass.
 */
package com.zalrabex.addons.client.renderer;

import com.zalrabex.addons.MineFieldModsAddons;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.model.IQuadTransformer;

/**
 * Shared baked-model renderer/cache for Bloons balloon models.
 *
 * <p>Loads balloon models as standalone model resources, then swaps model UVs to
 * the configured texture region at bake time.</p>
 */
@EventBusSubscriber(modid = "minefield_mods_addons", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class BalloonModelRenderer {

    /**
     * Returned by normalizeModelId for null, blank or unparseable input, and used in place of any
     * requested model that resolves to the missing model.
     */
    public static final ResourceLocation DEFAULT_MODEL =
            ResourceLocation.fromNamespaceAndPath("bloons", "balloons/classic");
    /**
     * Returned by normalizeTextureId for null, blank or unparseable input.
     */
    public static final ResourceLocation DEFAULT_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("bloons", "balloons/balloon_dyeable");

    /**
     * quads is the retextured main layer, emissiveQuads is empty when no "_e" sprite exists, and
     * hasHeadTransform decides which display transform and offsets the 3D render uses.
     */
    private record CachedBalloonModel(BakedModel baseModel,
                                      List<BakedQuad> quads,
                                      List<BakedQuad> emissiveQuads,
                                      boolean hasHeadTransform) {
    }

    /**
     * Keyed by "modelId|textureId" after normalization, so different spellings of the same ids
     * share one entry; emptied on every client resource reload.
     */
    private static final Map<String, CachedBalloonModel> MODEL_CACHE = new ConcurrentHashMap<>();

    private BalloonModelRenderer() {}

    @SubscribeEvent
    public static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        // Always register the default model, then every balloon model found in resources.
        event.register(ModelResourceLocation.standalone(DEFAULT_MODEL));

        // Any failure while scanning is only logged, leaving just the default model registered.
        try {
            ResourceManager rm = Minecraft.getInstance().getResourceManager();
            if (rm != null) {
                // Matches JSON files in every namespace, with keys such as
                // "models/balloons/red.json".
                Map<ResourceLocation, Resource> discovered =
                        rm.listResources("models/balloons", rl -> rl.getPath().endsWith(".json"));
                int count = 0;
                for (ResourceLocation fullPath : discovered.keySet()) {
                    String path = fullPath.getPath(); // models/balloons/...json
                    // Focus only on models dir entries.
                    if (!path.startsWith("models/") || !path.endsWith(".json")) continue;
                    // Strips the folder prefix and extension, so "models/balloons/red.json"
                    // becomes the model id "balloons/red" in the file's own namespace.
                    String modelPath = path.substring("models/".length(), path.length() - ".json".length());
                    ResourceLocation modelId = ResourceLocation.fromNamespaceAndPath(fullPath.getNamespace(), modelPath);
                    event.register(ModelResourceLocation.standalone(modelId));
                    count++;
                }
                MineFieldModsAddons.LOGGER.info("[MineField Mods Addons] Registered {} standalone balloon model(s).", count);
            }
        } catch (Throwable t) {
            MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Could not scan dynamic balloon models: {}", t.getMessage());
        }
    }

    @SubscribeEvent
    public static void onRegisterClientReloadListeners(RegisterClientReloadListenersEvent event) {
        // Cached quads point at sprites of the atlas that was current when they were built, so
        // they are dropped whenever resources reload.
        event.registerReloadListener((ResourceManagerReloadListener) rm -> MODEL_CACHE.clear());
    }

    /**
     * Forces every balloon to be rebuilt on its next render.
     */
    public static void clearCache() {
        MODEL_CACHE.clear();
    }

    // -------------------------------------------------------------------------
    // ID normalization
    // -------------------------------------------------------------------------

    public static ResourceLocation normalizeModelId(@Nullable String raw) {
        // Bare names get the bloons namespace and balloons folder: "red" and "balloons/red" both
        // become "bloons:balloons/red", while "foo:models/x.json" becomes "foo:x".
        if (raw == null || raw.isBlank()) return DEFAULT_MODEL;
        String s = raw.trim();
        if (!s.contains(":")) {
            s = s.startsWith("balloons/") ? "bloons:" + s : "bloons:balloons/" + s;
        }
        ResourceLocation parsed = ResourceLocation.tryParse(s);
        if (parsed == null) return DEFAULT_MODEL;

        String path = parsed.getPath();
        if (path.startsWith("models/")) path = path.substring("models/".length());
        if (path.endsWith(".json")) path = path.substring(0, path.length() - ".json".length());
        return ResourceLocation.fromNamespaceAndPath(parsed.getNamespace(), path);
    }

    /**
     * Same rules as normalizeModelId but stripping "textures/" and ".png", so "foo:textures/x.png"
     * becomes "foo:x", the form the block atlas lookup expects.
     */
    public static ResourceLocation normalizeTextureId(@Nullable String raw) {
        if (raw == null || raw.isBlank()) return DEFAULT_TEXTURE;
        String s = raw.trim();
        if (!s.contains(":")) {
            s = s.startsWith("balloons/") ? "bloons:" + s : "bloons:balloons/" + s;
        }
        ResourceLocation parsed = ResourceLocation.tryParse(s);
        if (parsed == null) return DEFAULT_TEXTURE;

        String path = parsed.getPath();
        if (path.startsWith("textures/")) path = path.substring("textures/".length());
        if (path.endsWith(".png")) path = path.substring(0, path.length() - ".png".length());
        return ResourceLocation.fromNamespaceAndPath(parsed.getNamespace(), path);
    }

    // -------------------------------------------------------------------------
    // Bake + texture remap
    // -------------------------------------------------------------------------

    private static CachedBalloonModel getOrBake(String rawModelId, String rawTextureId) {
        ResourceLocation modelId = normalizeModelId(rawModelId);
        ResourceLocation textureId = normalizeTextureId(rawTextureId);
        String cacheKey = modelId + "|" + textureId;

        // The bake runs only the first time a key is requested; later calls reuse the stored
        // result until the cache is cleared.
        return MODEL_CACHE.computeIfAbsent(cacheKey, k -> {
            Minecraft mc = Minecraft.getInstance();
            ModelManager modelManager = mc.getModelManager();

            BakedModel missing = modelManager.getMissingModel();
            BakedModel base = modelManager.getModel(ModelResourceLocation.standalone(modelId));
            // An unregistered model comes back as the missing model, so it is swapped for the
            // default; the default itself is never retried.
            if (base == missing && !modelId.equals(DEFAULT_MODEL)) {
                base = modelManager.getModel(ModelResourceLocation.standalone(DEFAULT_MODEL));
            }

            List<BakedQuad> sourceQuads = collectAllQuads(base);

            TextureAtlasSprite targetSprite = mc.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(textureId);
            // Quads drawn with this sprite are treated as the balloon's recolorable surface;
            // without a particle icon, the first quad's sprite stands in.
            TextureAtlasSprite primaryBaseSprite = base.getParticleIcon();
            if (primaryBaseSprite == null && !sourceQuads.isEmpty()) {
                primaryBaseSprite = sourceQuads.getFirst().getSprite();
            }

            List<BakedQuad> finalQuads = new ArrayList<>(sourceQuads.size());
            // A texture that is not in the block atlas resolves to the missingno sprite, and in
            // that case every quad keeps its original texture.
            boolean canRemap = targetSprite != null
                    && !targetSprite.contents().name().getPath().equals("missingno");

            // Emissive texture: <textureId>_e
            ResourceLocation emissiveTextureId = ResourceLocation.fromNamespaceAndPath(
                    textureId.getNamespace(), textureId.getPath() + "_e");
            TextureAtlasSprite emissiveSprite = mc.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(emissiveTextureId);
            boolean hasEmissive = emissiveSprite != null
                    && !emissiveSprite.contents().name().getPath().equals("missingno");
            // The immutable empty list is only read, because quads are added to it only when
            // hasEmissive is true.
            List<BakedQuad> emissiveQuads = hasEmissive ? new ArrayList<>(sourceQuads.size()) : List.of();

            for (BakedQuad quad : sourceQuads) {
                TextureAtlasSprite quadSprite = quad.getSprite();
                // When no primary sprite could be found, every quad that has a sprite counts as a
                // primary face.
                boolean isPrimaryFace = quadSprite != null && (
                    primaryBaseSprite == null
                        || quadSprite.contents().name().equals(primaryBaseSprite.contents().name())
                );

                // A quad already on the target sprite is kept as is instead of being rebuilt.
                if (canRemap && isPrimaryFace && !quadSprite.contents().name().equals(targetSprite.contents().name())) {
                    finalQuads.add(remapQuadSprite(quad, targetSprite));
                } else {
                    finalQuads.add(quad);
                }

                // Collect emissive quads: same face quads remapped to the _e sprite
                if (hasEmissive && isPrimaryFace) {
                    // Built from the source quad rather than the remapped one, so it keeps the
                    // model's original UV layout on the "_e" sprite.
                    emissiveQuads.add(remapQuadSprite(quad, emissiveSprite));
                }
            }

            boolean hasHead = base.getTransforms().hasTransform(ItemDisplayContext.HEAD);
            // Immutable copies, because the lists are shared by every render call that uses this
            // cache entry.
            return new CachedBalloonModel(base, List.copyOf(finalQuads), List.copyOf(emissiveQuads), hasHead);
        });
    }

    private static List<BakedQuad> collectAllQuads(BakedModel model) {
        List<BakedQuad> out = new ArrayList<>();
        // Resetting the seed to 42 before each face makes models with random variants give the
        // same quads on every bake.
        RandomSource rand = RandomSource.create(42L);
        // The null direction returns the unculled quads, and the loop then adds the quads culled
        // to each of the six faces.
        out.addAll(model.getQuads(null, null, rand));
        for (Direction dir : Direction.values()) {
            rand.setSeed(42L);
            out.addAll(model.getQuads(null, dir, rand));
        }
        return out;
    }

    private static BakedQuad remapQuadSprite(BakedQuad quad, TextureAtlasSprite newSprite) {
        // Working on a copy leaves the baked model's own vertex data untouched.
        int[] verts = quad.getVertices().clone();
        TextureAtlasSprite oldSprite = quad.getSprite();

        final int stride = IQuadTransformer.STRIDE;
        final int uv0 = IQuadTransformer.UV0;

        // Each vertex occupies stride ints of the packed array, and its texture U and V sit as
        // float bits at UV0 and UV0 + 1.
        for (int v = 0; v < 4; v++) {
            int offset = v * stride + uv0;
            float oldU = Float.intBitsToFloat(verts[offset]);
            float oldV = Float.intBitsToFloat(verts[offset + 1]);

            // getUOffset turns the atlas coordinate back into a position within the old sprite,
            // and getU maps that position into the new sprite, so a point in the middle of the old
            // sprite lands in the middle of the new one.
            float normU = oldSprite.getUOffset(oldU);
            float normV = oldSprite.getVOffset(oldV);

            verts[offset] = Float.floatToRawIntBits(newSprite.getU(normU));
            verts[offset + 1] = Float.floatToRawIntBits(newSprite.getV(normV));
        }

        // Tint index, face, shading and ambient occlusion carry over, so only the texture changes.
        return new BakedQuad(verts, quad.getTintIndex(), quad.getDirection(), newSprite,
            quad.isShade(), quad.hasAmbientOcclusion());
    }

    // -------------------------------------------------------------------------
    // Public render helpers
    // -------------------------------------------------------------------------

    /**
     * Renders a balloon in 3D.
     */
    public static void renderBalloon3D(String modelId,
                                       String textureId,
                                       int tintRgb,
                                       float scale,
                                       PoseStack poseStack,
                                       MultiBufferSource bufferSource,
                                       int packedLight) {
        CachedBalloonModel cached = getOrBake(modelId, textureId);

        poseStack.pushPose();
        // A head transform gets a lift of 0.42 and a 0.625 scale, otherwise the FIXED transform
        // with 0.45 and 0.85; at scale 2 the head case lifts by 0.84 and scales by 1.25.
        if (cached.hasHeadTransform()) {
            poseStack.translate(0.0f, 0.42f * scale, 0.0f);
            poseStack.scale(0.625f * scale, 0.625f * scale, 0.625f * scale);
            cached.baseModel().getTransforms().getTransform(ItemDisplayContext.HEAD).apply(false, poseStack);
        } else {
            poseStack.translate(0.0f, 0.45f * scale, 0.0f);
            poseStack.scale(0.85f * scale, 0.85f * scale, 0.85f * scale);
            cached.baseModel().getTransforms().getTransform(ItemDisplayContext.FIXED).apply(false, poseStack);
        }

        // Baked model coordinates span 0 to 1, so this centers the model on the transformed
        // origin.
        poseStack.translate(-0.5f, -0.5f, -0.5f);
        renderQuads(cached.quads(), tintRgb, 1.0f, false, poseStack, bufferSource, packedLight);

        // Emissive pass - fullbright
        if (!cached.emissiveQuads().isEmpty()) {
            // Grows the glow layer by 0.2 percent around the model's center so it sits just
            // outside the base surface rather than at the same depth.
            poseStack.pushPose();
            poseStack.translate(0.5f, 0.5f, 0.5f);
            poseStack.scale(1.002f, 1.002f, 1.002f);
            poseStack.translate(-0.5f, -0.5f, -0.5f);
            // 0xF000F0 packs full block and sky light, so the glow ignores the world light level.
            renderQuads(cached.emissiveQuads(), tintRgb, 1.0f, true, poseStack, bufferSource, 0xF000F0);
            poseStack.popPose();
        }

        poseStack.popPose();
    }

    /**
     * Renders balloon model as a GUI icon.
     */
    public static void renderBalloonGuiIcon(GuiGraphics g,
                                            String modelId,
                                            String textureId,
                                            int tintRgb,
                                            float x,
                                            float y,
                                            float size,
                                            boolean dimmed) {
        CachedBalloonModel cached = getOrBake(modelId, textureId);

        // Draws pending GUI content before changing lighting and depth state; the closing flush
        // draws these quads while that state and the pose are still set.
        g.flush();
        Lighting.setupFor3DItems();
        RenderSystem.enableDepthTest();

        PoseStack pose = g.pose();
        pose.pushPose();
        // The z of 100 lifts the icon above the flat GUI layer, and the negative y scale turns the
        // model upright because GUI y grows downward.
        pose.translate(x + size * 0.5f, y + size * 0.5f, 100.0f);
        pose.scale(size, -size, size);

        cached.baseModel().getTransforms().getTransform(ItemDisplayContext.GUI).apply(false, pose);
        pose.translate(-0.5f, -0.5f, -0.5f);

        // Dimmed icons are drawn at 55 percent brightness, applied to both passes.
        float brightness = dimmed ? 0.55f : 1.0f;
        renderQuads(cached.quads(), tintRgb, brightness, false, pose, g.bufferSource(), 0xF000F0);

        // Emissive pass - fullbright
        if (!cached.emissiveQuads().isEmpty()) {
            pose.pushPose();
            pose.translate(0.5f, 0.5f, 0.5f);
            pose.scale(1.002f, 1.002f, 1.002f);
            pose.translate(-0.5f, -0.5f, -0.5f);
            renderQuads(cached.emissiveQuads(), tintRgb, brightness, true, pose, g.bufferSource(), 0xF000F0);
            pose.popPose();
        }

        g.flush();
        pose.popPose();
    }

    private static void renderQuads(List<BakedQuad> quads,
                                    int tintRgb,
                                    float brightness,
                                    boolean emissive,
                                    PoseStack poseStack,
                                    MultiBufferSource bufferSource,
                                    int packedLight) {
        // Emissive quads use the translucent emissive type so glow texture alpha blends; the main
        // layer is cutout with no backface culling.
        RenderType renderType = emissive
            ? RenderType.entityTranslucentEmissive(TextureAtlas.LOCATION_BLOCKS)
            : RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS);
        VertexConsumer vc = bufferSource.getBuffer(renderType);
        PoseStack.Pose last = poseStack.last();

        // A negative tintRgb means no tint; otherwise each byte is scaled to 0..1, so 0xFF8000
        // gives 1.0, about 0.502 and 0.
        float tr = (tintRgb >= 0) ? ((tintRgb >> 16) & 0xFF) / 255.0f : 1.0f;
        float tg = (tintRgb >= 0) ? ((tintRgb >> 8)  & 0xFF) / 255.0f : 1.0f;
        float tb = (tintRgb >= 0) ? (tintRgb & 0xFF) / 255.0f : 1.0f;

        for (BakedQuad quad : quads) {
            float r, g, b;
            // Only quads with a tint index take the color; the rest are drawn as plain gray at the
            // given brightness.
            if (quad.isTinted() && tintRgb >= 0) {
                r = tr * brightness;
                g = tg * brightness;
                b = tb * brightness;
            } else {
                r = g = b = brightness;
            }
            // Alpha is always 1 and no damage overlay is applied.
            vc.putBulkData(last, quad, r, g, b, 1.0f, packedLight, OverlayTexture.NO_OVERLAY);
        }
    }
}
