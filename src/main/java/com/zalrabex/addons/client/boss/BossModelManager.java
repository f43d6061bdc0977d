/*
 * Loads boss models from JSON resources, compiles them into nested records and draws them with
 * keyframe animation. getModel parses "models/bosses/<name>.json" on first request and caches the
 * result by name until the next client resource reload clears the cache. The compiled form holds a
 * texture list, a bone tree whose cubes are baked into quads in block units, and per-bone keyframe
 * tracks. renderCompiledModel walks the bone tree on the PoseStack and builds each bone's pose
 * from the active animation, an optional blend from a previous animation and an optional
 * procedural modifier. It sorts the transformed quads into per-texture buckets and then emits
 * solid quads, their emissive overlays, and last the pure-emissive textures.
 */
package com.zalrabex.addons.client.boss;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrabex.addons.MineFieldModsAddons;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Subscribes on the mod event bus on the client side only, which is how onRegisterReloadListener
 * receives the reload-listener registration event.
 */
@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BossModelManager {
    // ═══════════════════════════════════════════════════════════════════════
    // Compiled Data Structures (all positions in game-blocks, not pixels)
    // ═══════════════════════════════════════════════════════════════════════

    public record TextureDef(ResourceLocation texture, @Nullable ResourceLocation emissiveTexture, int frames, int frameTime, boolean isPureEmissive) {}

    /**
     * Both arrays use the same corner order, so corner i pairs pos[3i..3i+2] with uv[2i..2i+1]. u
     * is used as is, while v is read as a position within one animation frame and is rescaled in
     * emitQuad.
     */
    public record BakedQuadFace(
        int texIndex,
        float[] pos,   // 12 floats: 4 corners × (x, y, z) in game-block coords
        float nx, float ny, float nz,  // flat face normal
        float[] uv     // 8 floats: 4 corners × (u, v)
    ) {}

    /**
     * Origin is in blocks and rotation in degrees; hasRotation is true only when some rotation
     * component exceeds 1e-4 degrees, and only then are origin and rotation applied.
     */
    public record BakedCube(
        float ox, float oy, float oz,          // cube pivot / origin
        float rx, float ry, float rz,          // static cube rotation in degrees
        boolean hasRotation,
        List<BakedQuadFace> faces
    ) {}

    /**
     * Pivot values are the JSON pixel values divided by 16, while rotations stay in degrees;
     * children form the subtree that inherits this bone's matrix.
     */
    public record CompiledBone(
        String name,
        float ox, float oy, float oz,          // bone pivot in game-block coords
        float rx, float ry, float rz,          // base rotation in degrees
        List<BakedCube> cubes,
        List<CompiledBone> children
    ) {}

    /**
     * time is compared directly against the seconds passed to renderCompiledModel; catmullRom is
     * set for both "catmullrom" and "bezier" interpolation.
     */
    public record Keyframe(float time, float x, float y, float z, boolean catmullRom) {}

    /**
     * A channel missing from the JSON is an empty list, which the sampler skips.
     */
    public record BoneChannelTrack(List<Keyframe> rotation, List<Keyframe> position, List<Keyframe> scale) {}

    /**
     * boneTracks is keyed by bone name and matched against CompiledBone.name during rendering.
     */
    public record CompiledAnimation(String name, float length, boolean loop, Map<String, BoneChannelTrack> boneTracks) {}

    /**
     * animations is keyed by the JSON object keys, and those keys are the names passed to
     * renderCompiledModel.
     */
    public record CompiledModel(
        String name,
        List<TextureDef> textures,
        List<CompiledBone> roots,
        Map<String, CompiledAnimation> animations
    ) {}

    // ── Bone pose output from animation + procedural layer ──────────────────
    public static final class BoneTransform {
        /**
         * Rotation in degrees. It is added to the bone's base rotation with x and y negated.
         */
        public float rx, ry, rz;
        /**
         * Offset in pixels, divided by 16 when applied; px is applied negated.
         */
        public float px, py, pz;
        /**
         * Scale multipliers around the bone pivot; 1 means unchanged.
         */
        public float sx = 1f, sy = 1f, sz = 1f;
        /**
         * Set by a ProceduralPoseModifier to skip this bone and its whole subtree for the current
         * frame.
         */
        public boolean hidden = false;
    }

    @FunctionalInterface
    public interface ProceduralPoseModifier {
        /**
         * Called once per drawn bone after sampling and blending. The same instance arrives for
         * every bone and is reset before each one, so changes affect only the named bone.
         */
        void modify(String boneName, BoneTransform out);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Resource reload integration
    // ═══════════════════════════════════════════════════════════════════════

    private static final Map<String, CompiledModel> CACHE = new ConcurrentHashMap<>();

    /**
     * Only static members are used, so no instance is ever created.
     */
    private BossModelManager() {}

    @SubscribeEvent
    public static void onRegisterReloadListener(RegisterClientReloadListenersEvent event) {
        // Empties the cache on every client resource reload, so the next getModel call parses the
        // reloaded JSON.
        event.registerReloadListener((ResourceManagerReloadListener) rm -> CACHE.clear());
    }

    @Nullable
    public static CompiledModel getModel(String modelName) {
        // Loading runs inside computeIfAbsent. A null result stores no entry, so a model that
        // failed to load is attempted again on each later call.
        return CACHE.computeIfAbsent(modelName, BossModelManager::loadModelInternal);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Load & compile JSON → CompiledModel
    // ═══════════════════════════════════════════════════════════════════════

    @Nullable
    private static CompiledModel loadModelInternal(String modelName) {
        // For the name "golem" this resolves to minefield_mods_addons:models/bosses/golem.json.
        ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(
            "minefield_mods_addons", "models/bosses/" + modelName + ".json");
        try {
            // Reading the resource manager requires the client instance to exist.
            Optional<Resource> opt = Minecraft.getInstance().getResourceManager().getResource(rl);
            // A missing file is logged and yields null, which the caller must handle.
            if (opt.isEmpty()) {
                MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Boss model resource missing: {}", rl);
                return null;
            }
            // try-with-resources closes the stream even when parsing throws.
            try (var reader = new InputStreamReader(
                    opt.get().open(), StandardCharsets.UTF_8)) {
                // The top-level JSON value must be an object; anything else throws and is handled
                // by the outer catch.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

                // ── Textures ──────────────────────────────────────────────────
                List<TextureDef> textures = new ArrayList<>();
                // "textures" is required: a missing array throws while iterating and the load
                // returns null. List order defines the slot index that faces refer to with "tex".
                for (JsonElement te : root.getAsJsonArray("textures")) {
                    JsonObject to = te.getAsJsonObject();
                    // Invalid strings fall back to a white texture instead of failing the load.
                    ResourceLocation baseRl = parseTextureRl(to.get("path").getAsString());
                    ResourceLocation emRl = to.has("emissivePath")
                        ? parseTextureRl(to.get("emissivePath").getAsString()) : null;
                    // frames and frameTime are clamped to at least 1, which keeps the frame
                    // division in renderCompiledModel from dividing by zero; frameTime defaults to
                    // 2 ticks.
                    int frames = to.has("frames") ? Math.max(1, to.get("frames").getAsInt()) : 1;
                    int frameTime = to.has("frameTime") ? Math.max(1, to.get("frameTime").getAsInt()) : 2;
                    // Pure-emissive textures are drawn only in the full-bright glow pass, never as
                    // solid geometry.
                    boolean pureEm = to.has("emissive") && to.get("emissive").getAsBoolean();
                    textures.add(new TextureDef(baseRl, emRl, frames, frameTime, pureEm));
                }

                // ── Bones ─────────────────────────────────────────────────────
                List<CompiledBone> roots = new ArrayList<>();
                // "bones" is required; each entry is a root, and parseBone recurses into its
                // children.
                for (JsonElement be : root.getAsJsonArray("bones")) {
                    roots.add(parseBone(be.getAsJsonObject()));
                }

                // ── Animations ────────────────────────────────────────────────
                Map<String, CompiledAnimation> anims = new HashMap<>();
                // "animations" is optional; without it the map stays empty and models render in
                // their base pose.
                if (root.has("animations")) {
                    JsonObject ao = root.getAsJsonObject("animations");
                    for (var entry : ao.entrySet()) {
                        anims.put(entry.getKey(),
                            parseAnimation(entry.getKey(), entry.getValue().getAsJsonObject()));
                    }
                }

                return new CompiledModel(modelName, textures, roots, anims);
            }
        } catch (Exception e) {
            // Any malformed field throws somewhere in parsing; it is logged with its stack trace
            // and the load returns null.
            MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Error loading boss model {}: {}", modelName, e.getMessage(), e);
            return null;
        }
    }

    private static ResourceLocation parseTextureRl(String raw) {
        // tryParse returns null for strings that are not valid resource locations, such as ones
        // with spaces or upper-case letters, and the vanilla white texture is used instead.
        ResourceLocation parsed = ResourceLocation.tryParse(raw);
        return parsed != null ? parsed : ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }

    // ── Parsing ───────────────────────────────────────────────────────────────

    private static CompiledBone parseBone(JsonObject obj) {
        // name, origin, rot, cubes and children are all required; leaf bones need empty arrays.
        String name = obj.get("name").getAsString();
        JsonArray orig = obj.getAsJsonArray("origin");
        JsonArray rot  = obj.getAsJsonArray("rot");
        // Pixels become blocks, e.g. an origin x of 24 gives 1.5.
        float ox = orig.get(0).getAsFloat() / 16f;
        float oy = orig.get(1).getAsFloat() / 16f;
        float oz = orig.get(2).getAsFloat() / 16f;
        // Rotations are kept in degrees and converted only when drawn.
        float rx = rot.get(0).getAsFloat();
        float ry = rot.get(1).getAsFloat();
        float rz = rot.get(2).getAsFloat();

        List<BakedCube> cubes = new ArrayList<>();
        for (JsonElement ce : obj.getAsJsonArray("cubes")) {
            cubes.add(bakeCube(ce.getAsJsonObject()));
        }

        List<CompiledBone> children = new ArrayList<>();
        for (JsonElement ch : obj.getAsJsonArray("children")) {
            // Recursion builds the subtree depth-first in file order.
            children.add(parseBone(ch.getAsJsonObject()));
        }

        return new CompiledBone(name, ox, oy, oz, rx, ry, rz, cubes, children);
    }

    /**
     * The six faces are baked once here into fixed corner positions and UVs, so rendering only has
     * to transform them.
     */
    private static BakedCube bakeCube(JsonObject cObj) {
        JsonArray from = cObj.getAsJsonArray("from");
        JsonArray to_  = cObj.getAsJsonArray("to");

        // inflate grows the box by the same number of pixels on every side before conversion, e.g.
        // from 0 to 4 with inflate 0.5 gives -0.03125 to 0.28125 blocks.
        float inf = cObj.has("inflate") ? cObj.get("inflate").getAsFloat() : 0f;

        float x1 = (from.get(0).getAsFloat() - inf) / 16f;
        float y1 = (from.get(1).getAsFloat() - inf) / 16f;
        float z1 = (from.get(2).getAsFloat() - inf) / 16f;
        float x2 = (to_.get(0).getAsFloat() + inf) / 16f;
        float y2 = (to_.get(1).getAsFloat() + inf) / 16f;
        float z2 = (to_.get(2).getAsFloat() + inf) / 16f;

        // The origin default of zero matters only when a rotation is present, because the origin
        // is used only as a rotation pivot.
        float ox = 0f, oy = 0f, oz = 0f;
        float rx = 0f, ry = 0f, rz = 0f;
        boolean hasRot = false;
        if (cObj.has("origin")) {
            JsonArray o = cObj.getAsJsonArray("origin");
            ox = o.get(0).getAsFloat() / 16f;
            oy = o.get(1).getAsFloat() / 16f;
            oz = o.get(2).getAsFloat() / 16f;
        }
        if (cObj.has("rot")) {
            JsonArray r = cObj.getAsJsonArray("rot");
            rx = r.get(0).getAsFloat();
            ry = r.get(1).getAsFloat();
            rz = r.get(2).getAsFloat();
            // A cube whose rotations are all within 1e-4 of zero is treated as unrotated, so
            // rendering skips its pivot transform.
            hasRot = Math.abs(rx) > 1e-4f || Math.abs(ry) > 1e-4f || Math.abs(rz) > 1e-4f;
        }

        // "faces" is required, but any single direction may be left out.
        JsonObject facesObj = cObj.getAsJsonObject("faces");

        // Normals for each axis-aligned face
        // NORTH = -Z
        // SOUTH = +Z
        // EAST  = +X
        // WEST  = -X
        // UP    = +Y
        // DOWN  = -Y
        List<BakedQuadFace> faces = new ArrayList<>(6);
        // On each side face the first two corners lie on the top edge y2, so with no UV rotation
        // v1 maps to the top of the texture region.
        addFaceIfPresent(faces, facesObj, "north",
            new float[]{x2,y2,z1, x1,y2,z1, x1,y1,z1, x2,y1,z1},  0f, 0f,-1f);
        addFaceIfPresent(faces, facesObj, "south",
            new float[]{x1,y2,z2, x2,y2,z2, x2,y1,z2, x1,y1,z2},  0f, 0f, 1f);
        addFaceIfPresent(faces, facesObj, "east",
            new float[]{x2,y2,z2, x2,y2,z1, x2,y1,z1, x2,y1,z2},  1f, 0f, 0f);
        addFaceIfPresent(faces, facesObj, "west",
            new float[]{x1,y2,z1, x1,y2,z2, x1,y1,z2, x1,y1,z1}, -1f, 0f, 0f);
        addFaceIfPresent(faces, facesObj, "up",
            new float[]{x2,y2,z2, x1,y2,z2, x1,y2,z1, x2,y2,z1},  0f, 1f, 0f);
        addFaceIfPresent(faces, facesObj, "down",
            new float[]{x2,y1,z1, x1,y1,z1, x1,y1,z2, x2,y1,z2},  0f,-1f, 0f);

        return new BakedCube(ox, oy, oz, rx, ry, rz, hasRot, faces);
    }

    private static void addFaceIfPresent(List<BakedQuadFace> out, JsonObject facesObj, String dir,
            float[] pos, float nx, float ny, float nz) {
        // Absent directions emit no quad, so a cube yields zero to six faces.
        if (!facesObj.has(dir)) return;
        JsonObject f = facesObj.getAsJsonObject(dir);
        // The texture index is not checked here; out-of-range indices are dropped in
        // collectBoneQuads.
        int texIdx = f.get("tex").getAsInt();
        // rot is in degrees; integer division drops any part that is not a multiple of 90.
        int rot = f.has("rot") ? f.get("rot").getAsInt() : 0;
        JsonArray uvArr = f.getAsJsonArray("uv");
        float u1 = uvArr.get(0).getAsFloat(), v1 = uvArr.get(1).getAsFloat();
        float u2 = uvArr.get(2).getAsFloat(), v2 = uvArr.get(3).getAsFloat();

        // Base quad order: (u1,v1), (u2,v1), (u2,v2), (u1,v2); rotated by "rot" in 90° steps
        float[] rawUv = {u1,v1, u2,v1, u2,v2, u1,v2};
        // Normalises to 0..3 quarter turns even for negative input, e.g. 90 gives 1, -90 gives 3
        // and 450 gives 1.
        int shift = ((rot / 90) % 4 + 4) % 4;
        float[] finalUv = new float[8];
        for (int i = 0; i < 4; i++) {
            // Corner i takes raw corner i-shift wrapped by the mask, e.g. with shift 1 corner 0
            // takes raw corner 3 (u1,v2) and corner 1 takes (u1,v1).
            int src = ((i - shift) & 3) * 2;
            finalUv[i * 2]     = rawUv[src];
            finalUv[i * 2 + 1] = rawUv[src + 1];
        }
        out.add(new BakedQuadFace(texIdx, pos, nx, ny, nz, finalUv));
    }

    private static CompiledAnimation parseAnimation(String name, JsonObject ao) {
        // "length" (seconds) and "loop" are required for every animation.
        float length = ao.get("length").getAsFloat();
        boolean loop   = ao.get("loop").getAsBoolean();
        Map<String, BoneChannelTrack> tracks = new HashMap<>();

        // Each key is a bone name; bones without an entry keep their base pose for this animation.
        JsonObject bonesObj = ao.getAsJsonObject("bones");
        for (var be : bonesObj.entrySet()) {
            JsonObject bo = be.getValue().getAsJsonObject();
            tracks.put(be.getKey(), new BoneChannelTrack(
                parseKeyframes(bo, "rotation"),
                parseKeyframes(bo, "position"),
                parseKeyframes(bo, "scale")
            ));
        }
        return new CompiledAnimation(name, length, loop, tracks);
    }

    private static List<Keyframe> parseKeyframes(JsonObject bo, String channel) {
        // A missing channel gives an empty immutable list, which the sampler skips.
        if (!bo.has(channel)) return List.of();
        JsonArray arr = bo.getAsJsonArray(channel);
        List<Keyframe> list = new ArrayList<>(arr.size());
        for (JsonElement el : arr) {
            JsonObject ko = el.getAsJsonObject();
            // Keyframes are kept in file order, and sampleTrack expects them in ascending time.
            float t = ko.get("t").getAsFloat();
            JsonArray v = ko.getAsJsonArray("v");
            String interp = ko.has("i") ? ko.get("i").getAsString() : "linear";
            // Both "catmullrom" and "bezier" use the spline path; any other value, or none, is
            // linear.
            boolean spline = "catmullrom".equalsIgnoreCase(interp) || "bezier".equalsIgnoreCase(interp);
            // Only the first three entries of "v" are read.
            list.add(new Keyframe(t, v.get(0).getAsFloat(), v.get(1).getAsFloat(), v.get(2).getAsFloat(), spline));
        }
        return list;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Render compiled model with animations
    // ═══════════════════════════════════════════════════════════════════════

    public static void renderCompiledModel(
            CompiledModel model,
            @Nullable String activeAnimName, float animSeconds,
            @Nullable String prevAnimName,   float prevAnimSeconds, float blendAlpha,
            @Nullable ProceduralPoseModifier proceduralModifier,
            @Nullable Set<String> hiddenBones,
            PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay, int tintArgb, int animTick
    ) {
        // An unknown or null name gives no animation, and every bone draws in its base pose apart
        // from procedural changes.
        CompiledAnimation activeAnim = activeAnimName != null
            ? model.animations().get(activeAnimName) : null;
        // The previous animation is only looked up while blending is unfinished; at 0.999 or above
        // the active animation is used alone.
        CompiledAnimation prevAnim = (prevAnimName != null && blendAlpha < 0.999f)
            ? model.animations().get(prevAnimName) : null;

        // Unpacks ARGB to 0..1 channels, e.g. 0x80FF0000 gives r 1, g 0, b 0 and a about 0.502.
        float tr = ((tintArgb >>> 16) & 0xFF) / 255f;
        float tg = ((tintArgb >>> 8)  & 0xFF) / 255f;
        float tb = (tintArgb          & 0xFF) / 255f;
        float ta = ((tintArgb >>> 24) & 0xFF) / 255f;

        // ── Pass 1: collect all baked quads sorted by texture slot ───────────
        List<List<PreparedQuad>> solidBuckets    = new ArrayList<>(model.textures().size());
        // One bucket per texture slot, so a face's texIndex doubles as its bucket index.
        List<List<PreparedQuad>> emissiveBuckets = new ArrayList<>(model.textures().size());
        for (int i = 0; i < model.textures().size(); i++) {
            solidBuckets.add(new ArrayList<>());
            emissiveBuckets.add(new ArrayList<>());
        }

        // A single scratch transform serves the whole traversal; collectBoneQuads resets it before
        // each bone.
        BoneTransform scratch = new BoneTransform();
        // Every push in collectBoneQuads is matched by a pop, so the stack ends as it started.
        for (CompiledBone root : model.roots()) {
            collectBoneQuads(root, activeAnim, animSeconds, prevAnim, prevAnimSeconds, blendAlpha,
                proceduralModifier, hiddenBones, poseStack,
                solidBuckets, emissiveBuckets, model.textures(), scratch);
        }

        // ── Pass 2: emit vertices per texture ────────────────────────────────
        for (int t = 0; t < model.textures().size(); t++) {
            TextureDef td = model.textures().get(t);
            // Pure-emissive slots are drawn in pass 3; their solid buckets are always empty
            // anyway.
            if (td.isPureEmissive()) continue;
            List<PreparedQuad> list = solidBuckets.get(t);
            if (list.isEmpty()) continue;

            // Cutout with no back-face culling, so both sides of each quad render.
            VertexConsumer vc = bufferSource.getBuffer(RenderType.entityCutoutNoCull(td.texture()));
            // Picks the vertical frame strip, e.g. frameTime 2 and 3 frames: tick 7 gives 3 % 3 =
            // 0, tick 9 gives 1.
            int frameIdx = (td.frames() > 1) ? (animTick / td.frameTime()) % td.frames() : 0;
            // Scales v so each frame occupies 1/frames of the texture height.
            float invFrames = 1.0f / td.frames();

            for (PreparedQuad pq : list) {
                emitQuad(vc, pq, frameIdx, invFrames, tr, tg, tb, ta, packedLight, packedOverlay);
            }
            // The emissive overlay redraws the same quads with the same frame, white colour and
            // full-bright light 0xF000F0, keeping only the tint alpha.
            if (td.emissiveTexture() != null) {
                VertexConsumer evc = bufferSource.getBuffer(
                    RenderType.entityTranslucentEmissive(td.emissiveTexture()));
                for (PreparedQuad pq : list) {
                    emitQuad(evc, pq, frameIdx, invFrames, 1f, 1f, 1f, ta, 0xF000F0, packedOverlay);
                }
            }
        }

        // ── Pass 3: pure-emissive textures (glow overlays) ───────────────────
        // Emitted after all solid content, at full brightness.
        for (int t = 0; t < model.textures().size(); t++) {
            // Pure-emissive textures are drawn in a separate pass after every solid texture.
            TextureDef td = model.textures().get(t);
            if (!td.isPureEmissive()) continue;
            List<PreparedQuad> list = emissiveBuckets.get(t);
            if (list.isEmpty()) continue;

            VertexConsumer evc = bufferSource.getBuffer(
                RenderType.entityTranslucentEmissive(td.texture()));
            // Uses the same frame selection as the solid pass.
            int frameIdx = (td.frames() > 1) ? (animTick / td.frameTime()) % td.frames() : 0;
            float invFrames = 1.0f / td.frames();

            for (PreparedQuad pq : list) {
                emitQuad(evc, pq, frameIdx, invFrames, 1f, 1f, 1f, ta, 0xF000F0, packedOverlay);
            }
        }
    }

    // ── Quad emission helper ──────────────────────────────────────────────────

    private record PreparedQuad(Matrix4f poseMatrix, Matrix3f normalMatrix, BakedQuadFace face) {}

    /**
     * The matrices were captured while walking the bones, so emission here needs no PoseStack
     * state.
     */
    private static void emitQuad(
            VertexConsumer vc, PreparedQuad pq,
            int frameIdx, float invFrames,
            float r, float g, float b, float a,
            int light, int overlay
    ) {
        BakedQuadFace f = pq.face();
        float[] p  = f.pos();
        float[] uv = f.uv();
        // One normal serves all four vertices. It is renormalised because scaling in the normal
        // matrix can change its length.
        Vector3f norm = new Vector3f(f.nx(), f.ny(), f.nz())
            .mul(pq.normalMatrix()).normalize();

        for (int v = 0; v < 4; v++) {
            float vx = p[v * 3], vy = p[v * 3 + 1], vz = p[v * 3 + 2];
            float u  = uv[v * 2];
            // Maps v into the current frame, e.g. 4 frames, frame 2 and v 0.5 give 2.5 * 0.25 =
            // 0.625.
            float vCoord = (frameIdx + uv[v * 2 + 1]) * invFrames;
            // Positions stay in model space here; addVertex applies the stored pose matrix.
            vc.addVertex(pq.poseMatrix(), vx, vy, vz)
              .setColor(r, g, b, a)
              .setUv(u, vCoord)
              .setOverlay(overlay)
              .setLight(light)
              .setNormal(norm.x, norm.y, norm.z);
        }
    }

    // ── Bone tree traversal ───────────────────────────────────────────────────

    private static void collectBoneQuads(
            CompiledBone bone,
            @Nullable CompiledAnimation activeAnim, float animSec,
            @Nullable CompiledAnimation prevAnim,   float prevSec, float blend,
            @Nullable ProceduralPoseModifier procMod,
            @Nullable Set<String> hiddenBones,
            PoseStack poseStack,
            List<List<PreparedQuad>> solidBuckets,
            List<List<PreparedQuad>> emissiveBuckets,
            List<TextureDef> textures,
            BoneTransform tf
    ) {
        // A bone in the set is skipped with its whole subtree, before any matrix is pushed.
        if (hiddenBones != null && hiddenBones.contains(bone.name())) return;

        // 1. Reset transform
        tf.rx = 0f; tf.ry = 0f; tf.rz = 0f;
        tf.px = 0f; tf.py = 0f; tf.pz = 0f;
        tf.sx = 1f; tf.sy = 1f; tf.sz = 1f;
        // Clearing hidden and every channel keeps the previous bone's values, or a hide from the
        // modifier, from leaking into this bone.
        tf.hidden = false;

        // 2. Sample current animation
        sampleAnimationForBone(bone.name(), activeAnim, animSec, tf, 1f);

        // 3. Blend with previous animation
        if (prevAnim != null && blend < 0.999f) {
            // A separate instance is needed because tf already holds the active animation's
            // sample.
            BoneTransform prevTf = new BoneTransform();
            sampleAnimationForBone(bone.name(), prevAnim, prevSec, prevTf, 1f);
            // Wrap-safe angle lerp
            tf.rx = prevTf.rx + Mth.wrapDegrees(tf.rx - prevTf.rx) * blend;
            // Each axis takes the short way round, e.g. prev 350 and active 10 with blend 0.5:
            // wrapDegrees(-340) is 20, giving 360 rather than 180.
            tf.ry = prevTf.ry + Mth.wrapDegrees(tf.ry - prevTf.ry) * blend;
            tf.rz = prevTf.rz + Mth.wrapDegrees(tf.rz - prevTf.rz) * blend;
            // Position and scale blend linearly; blend 0 yields the previous pose and 1 the active
            // one.
            tf.px = Mth.lerp(blend, prevTf.px, tf.px);
            tf.py = Mth.lerp(blend, prevTf.py, tf.py);
            tf.pz = Mth.lerp(blend, prevTf.pz, tf.pz);
            tf.sx = Mth.lerp(blend, prevTf.sx, tf.sx);
            tf.sy = Mth.lerp(blend, prevTf.sy, tf.sy);
            tf.sz = Mth.lerp(blend, prevTf.sz, tf.sz);
        }

        // 4. Procedural modifier (applies on top of the animation pose)
        if (procMod != null) procMod.modify(bone.name(), tf);

        // A hide set by the modifier drops this bone and all its children.
        if (tf.hidden) return;

        // 5. Push bone matrix
        poseStack.pushPose();
        // Offsets are in pixels and become blocks here; x is applied negated while y and z are
        // applied as given.
        poseStack.translate(bone.ox() - tf.px / 16f, bone.oy() + tf.py / 16f, bone.oz() + tf.pz / 16f);

        // Rotation order: rz then ry then rx
        float totalRx = bone.rx() - tf.rx;
        // Animated x and y rotations are subtracted from the base rotation, while z is added.
        float totalRy = bone.ry() - tf.ry;
        float totalRz = bone.rz() + tf.rz;

        // Each mulPose post-multiplies, so vertices are effectively rotated about X first, then Y,
        // then Z. Near-zero angles are skipped.
        if (Math.abs(totalRz) > 1e-4f) poseStack.mulPose(Axis.ZP.rotationDegrees( totalRz));
        if (Math.abs(totalRy) > 1e-4f) poseStack.mulPose(Axis.YP.rotationDegrees( totalRy));
        if (Math.abs(totalRx) > 1e-4f) poseStack.mulPose(Axis.XP.rotationDegrees( totalRx));

        // Scaling is skipped when all three factors are within 1e-4 of 1.
        if (Math.abs(tf.sx - 1f) > 1e-4f || Math.abs(tf.sy - 1f) > 1e-4f || Math.abs(tf.sz - 1f) > 1e-4f) {
            poseStack.scale(tf.sx, tf.sy, tf.sz);
        }

        // Moving back from the pivot makes rotation and scale act around the bone origin and
        // leaves the stack in model coordinates, so child pivots are absolute model positions.
        poseStack.translate(-bone.ox(), -bone.oy(), -bone.oz());

        // 6. Cube faces
        for (BakedCube cube : bone.cubes()) {
            // Each cube gets its own push and pop so its rotation affects neither sibling cubes
            // nor child bones.
            poseStack.pushPose();
            if (cube.hasRotation()) {
                poseStack.translate(cube.ox(), cube.oy(), cube.oz());
                if (Math.abs(cube.rz()) > 1e-4f) poseStack.mulPose(Axis.ZP.rotationDegrees( cube.rz()));
                if (Math.abs(cube.ry()) > 1e-4f) poseStack.mulPose(Axis.YP.rotationDegrees( cube.ry()));
                if (Math.abs(cube.rx()) > 1e-4f) poseStack.mulPose(Axis.XP.rotationDegrees( cube.rx()));
                poseStack.translate(-cube.ox(), -cube.oy(), -cube.oz());
            }
            // The current matrices are copied because the PoseStack entry changes after the pop,
            // and the quads are emitted later.
            Matrix4f mat = new Matrix4f(poseStack.last().pose());
            Matrix3f normMat = new Matrix3f(poseStack.last().normal());
            for (BakedQuadFace face : cube.faces()) {
                int ti = face.texIndex();
                // Faces pointing outside the texture list are dropped silently.
                if (ti < 0 || ti >= textures.size()) continue;
                PreparedQuad pq = new PreparedQuad(mat, normMat, face);
                if (textures.get(ti).isPureEmissive()) {
                    emissiveBuckets.get(ti).add(pq);
                } else {
                    solidBuckets.get(ti).add(pq);
                }
            }
            poseStack.popPose();
        }

        // 7. Recurse children
        for (CompiledBone child : bone.children()) {
            // Children reuse tf, since the parent's pose is already in the PoseStack and tf is no
            // longer needed.
            collectBoneQuads(child, activeAnim, animSec, prevAnim, prevSec, blend,
                procMod, hiddenBones, poseStack, solidBuckets, emissiveBuckets, textures, tf);
        }

        // Matches the push made before this bone's translate.
        poseStack.popPose();
    }

    // ── Animation sampling ────────────────────────────────────────────────────

    /**
     * Samples a single animation for one bone and adds results into {@code out}.
     * {@code weight} scales the contribution.
     */
    private static void sampleAnimationForBone(
            String boneName, @Nullable CompiledAnimation anim,
            float rawSeconds, BoneTransform out, float weight
    ) {
        // With no animation or no track for this bone, out keeps its reset values: zero rotation
        // and offset, unit scale.
        if (anim == null) return;
        BoneChannelTrack track = anim.boneTracks().get(boneName);
        if (track == null) return;

        // Maps raw time into the clip, e.g. length 2 and raw 5.5 give 1.5 when looping and 2
        // otherwise; a near-zero length always samples time 0.
        float t = anim.length() <= 1e-4f ? 0f
            : anim.loop() ? (rawSeconds % anim.length()) : Math.min(rawSeconds, anim.length());

        if (!track.rotation().isEmpty()) {
            Vector3f r = sampleTrack(track.rotation(), t, 0f);
            // Rotation and position are added with weight, while scale below replaces out by a
            // lerp from 1; every caller here passes weight 1.
            out.rx += r.x * weight; out.ry += r.y * weight; out.rz += r.z * weight;
        }
        if (!track.position().isEmpty()) {
            Vector3f p = sampleTrack(track.position(), t, 0f);
            out.px += p.x * weight; out.py += p.y * weight; out.pz += p.z * weight;
        }
        if (!track.scale().isEmpty()) {
            Vector3f s = sampleTrack(track.scale(), t, 1f);
            out.sx = Mth.lerp(weight, 1f, s.x); out.sy = Mth.lerp(weight, 1f, s.y); out.sz = Mth.lerp(weight, 1f, s.z);
        }
    }

    /**
     * Returns the track value at time t, holding the end values outside the keyframe range.
     */
    private static Vector3f sampleTrack(List<Keyframe> kfs, float t, float defVal) {
        int n = kfs.size();
        // An empty track gives the default, 0 for rotation and position and 1 for scale.
        if (n == 0) return new Vector3f(defVal, defVal, defVal);
        // A single keyframe, or a time at or before the first, holds the first value.
        if (n == 1 || t <= kfs.get(0).time()) {
            Keyframe k = kfs.get(0); return new Vector3f(k.x(), k.y(), k.z());
        }
        // A time at or after the last keyframe holds the last value.
        if (t >= kfs.get(n - 1).time()) {
            Keyframe k = kfs.get(n - 1); return new Vector3f(k.x(), k.y(), k.z());
        }

        int i1 = 0;
        // Linear search for the first segment containing t, which relies on ascending keyframe
        // times.
        for (int i = 0; i < n - 1; i++) {
            if (t >= kfs.get(i).time() && t <= kfs.get(i + 1).time()) { i1 = i; break; }
        }
        Keyframe k1 = kfs.get(i1), k2 = kfs.get(i1 + 1);
        // The lower bound keeps duplicate times from dividing by zero.
        float span = Math.max(1e-5f, k2.time() - k1.time());
        float u = Mth.clamp((t - k1.time()) / span, 0f, 1f);

        // A segment is a spline if either end is flagged; k0 and k3 are clamped to the list ends,
        // so at the edges they repeat k1 or k2.
        if (k1.catmullRom() || k2.catmullRom()) {
            Keyframe k0 = kfs.get(Math.max(0, i1 - 1));
            Keyframe k3 = kfs.get(Math.min(n - 1, i1 + 2));
            return new Vector3f(
                clampedHermite(u, k0.time(), k1.time(), k2.time(), k3.time(), k0.x(), k1.x(), k2.x(), k3.x()),
                clampedHermite(u, k0.time(), k1.time(), k2.time(), k3.time(), k0.y(), k1.y(), k2.y(), k3.y()),
                clampedHermite(u, k0.time(), k1.time(), k2.time(), k3.time(), k0.z(), k1.z(), k2.z(), k3.z())
            );
        }
        // Plain linear interpolation within the segment.
        return new Vector3f(Mth.lerp(u, k1.x(), k2.x()), Mth.lerp(u, k1.y(), k2.y()), Mth.lerp(u, k1.z(), k2.z()));
    }

    /**
     * Cubic Hermite between v1 and v2, with tangents taken as the harmonic mean of neighbouring
     * slopes, so the curve does not overshoot between keys.
     */
    private static float clampedHermite(
            float u, float t0, float t1, float t2, float t3, float v0, float v1, float v2, float v3
    ) {
        // d1 is the slope of the current segment, with its duration floored at 1e-4.
        float dt1 = Math.max(1e-4f, t2 - t1);
        float d1  = (v2 - v1) / dt1;
        float m1;
        // When both adjacent slopes exist and share a sign, the tangent is their harmonic mean. A
        // sign change or zero gives a flat tangent. A missing neighbour, such as k0 equal to k1,
        // falls back to d1.
        if (t1 - t0 > 1e-4f) {
            float d0 = (v1 - v0) / (t1 - t0);
            m1 = (d0 * d1 <= 0f) ? 0f : (2f * d0 * d1 / (d0 + d1));
        } else m1 = d1;
        float m2;
        if (t3 - t2 > 1e-4f) {
            float d2 = (v3 - v2) / (t3 - t2);
            m2 = (d1 * d2 <= 0f) ? 0f : (2f * d1 * d2 / (d1 + d2));
        } else m2 = d1;

        // Hermite basis weights; e.g. times 0,1,2,3 and values 0,1,3,4 give m1 = m2 = 4/3, and at
        // u 0.5 the result is 0.5 + 0.1667 + 1.5 - 0.1667 = 2.0.
        float u2 = u * u, u3 = u2 * u;
        float h00 =  2f*u3 - 3f*u2 + 1f;
        float h10 =       u3 - 2f*u2 + u;
        float h01 = -2f*u3 + 3f*u2;
        float h11 =       u3 -    u2;
        // Tangents are per-second slopes, so they are multiplied by the segment duration to match
        // the 0..1 parameter u.
        return h00*v1 + h10*(m1*dt1) + h01*v2 + h11*(m2*dt1);
    }
}
