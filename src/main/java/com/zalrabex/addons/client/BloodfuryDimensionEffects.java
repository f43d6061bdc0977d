/*
 * Replaces the arena dimension's sky and fog with a themed, animated sky that is drawn every
 * frame. A static mod-bus listener registers one instance under EFFECTS_ID. The renderer then
 * calls renderSky each frame. That method picks a target palette from the client boss encounter
 * state and eases the instance's cur* fields toward it. It then draws gradient bands, glowing
 * rings below, an eclipse overhead and drifting embers from those eased values.
 * getBrightnessDependentFogColor reads the same curFog values, so fog colour only moves as sky
 * frames advance the transition, and encounter phase and timeout flags speed up, thicken and
 * flicker the scene.
 */
package com.zalrabex.addons.client;

import com.zalrabex.addons.client.boss.ClientBossEncounterState;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class BloodfuryDimensionEffects extends DimensionSpecialEffects {
    /**
     * The effects id under which this sky is registered; a dimension type must name this id as its
     * effects to get this sky.
     */
    public static final ResourceLocation EFFECTS_ID = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "bloodfury_arena");

    /**
     * Elevations in degrees, from straight down to straight up. Consecutive pairs bound the seven
     * sky bands, and each of the eight entries pairs with the same index in a palette's bands, so
     * both arrays must keep eight entries.
     */
    private static final float[] ELEV_DEG = { -90f, -55f, -22f, -4f, 6f, 28f, 60f, 90f };

    /**
     * Target colours and animation speeds for one sky theme. Colour triples are 0–255 RGB, while
     * fog holds 0–1 floats because it is returned directly as a fog colour.
     */
    private static final class SkyThemePalette {
        /**
         * One RGB colour per ELEV_DEG entry. Band b takes entry b at its lower edge and entry b+1
         * at its upper edge, and the strip blends between them.
         */
        final int[][] bands;
        final float[] fog;
        final int[] ringInner, ringOuter, coronaInner, coronaOuter, coreInner, coreOuter;
        final int[] starPrimary, starSecondary;
        /**
         * ringSpeed scales ring spin in degrees per tick and starSpeed scales ember drift.
         * spikeFreq is rounded to the number of corona lobes, and spikeAmp is their radial size in
         * sky units.
         */
        final float ringSpeed, starSpeed, spikeFreq, spikeAmp;

        SkyThemePalette(
                int[][] bands, float[] fog,
                int[] ringInner, int[] ringOuter,
                int[] coronaInner, int[] coronaOuter,
                int[] coreInner, int[] coreOuter,
                int[] starPrimary, int[] starSecondary,
                float ringSpeed, float starSpeed, float spikeFreq, float spikeAmp
        ) {
            this.bands = bands;
            this.fog = fog;
            this.ringInner = ringInner;
            this.ringOuter = ringOuter;
            this.coronaInner = coronaInner;
            this.coronaOuter = coronaOuter;
            this.coreInner = coreInner;
            this.coreOuter = coreOuter;
            this.starPrimary = starPrimary;
            this.starSecondary = starSecondary;
            this.ringSpeed = ringSpeed;
            this.starSpeed = starSpeed;
            this.spikeFreq = spikeFreq;
            this.spikeAmp = spikeAmp;
        }
    }

    /**
     * Themes are keyed by lowercase name. "idle" is used outside an encounter and "bloodfury" for
     * any unknown theme name during one, so both keys must stay present.
     */
    private static final Map<String, SkyThemePalette> PALETTES = Map.of(
            "idle", new SkyThemePalette(
                    new int[][] {
                            {28, 34, 72}, {18, 22, 52},
                            {14, 18, 40}, {38, 48, 96},
                            {30, 40, 82}, {18, 22, 50},
                            {11, 13, 30}, {6, 8, 18}
                    },
                    new float[]{0.08f, 0.10f, 0.22f},
                    new int[]{85,165,245}, new int[]{60,45,150},
                    new int[]{120,195,255}, new int[]{55,65,160},
                    new int[]{10,14,28}, new int[]{24,34,68},
                    new int[]{170,220,255}, new int[]{185,145,255},
                    0.22f, 0.025f, 6.0f, 1.4f
            ),
            "bloodfury", new SkyThemePalette(
                    new int[][] {
                            {165, 36, 18}, {96, 16, 24},
                            {62, 10, 20}, {168, 38, 32},
                            {130, 24, 34}, {54, 9, 22},
                            {26, 5, 14}, {14, 3, 9}
                    },
                    new float[]{0.24f, 0.045f, 0.075f},
                    new int[]{255, 85, 35}, new int[]{180, 20, 30},
                    new int[]{255, 70, 50}, new int[]{180, 15, 30},
                    new int[]{16, 3, 8}, new int[]{45, 6, 14},
                    new int[]{255, 185, 75}, new int[]{255, 65, 55},
                    0.42f, 0.055f, 8.0f, 2.3f
            ),
            "void_abyss", new SkyThemePalette(
                    new int[][] {
                            {92, 22, 145}, {54, 14, 92},
                            {34, 10, 60}, {116, 38, 178},
                            {84, 26, 134}, {34, 12, 62},
                            {16, 6, 32}, {8, 3, 16}
                    },
                    new float[]{0.16f, 0.05f, 0.28f},
                    new int[]{195, 80, 255}, new int[]{90, 20, 175},
                    new int[]{205, 95, 255}, new int[]{95, 20, 165},
                    new int[]{8, 2, 16}, new int[]{40, 10, 72},
                    new int[]{225, 145, 255}, new int[]{105, 225, 255},
                    0.50f, 0.048f, 10.0f, 2.8f
            ),
            "frost_eclipse", new SkyThemePalette(
                    new int[][] {
                            {45, 128, 195}, {22, 68, 124},
                            {16, 44, 86}, {72, 175, 232},
                            {46, 128, 185}, {20, 54, 96},
                            {10, 26, 52}, {6, 14, 30}
                    },
                    new float[]{0.08f, 0.19f, 0.30f},
                    new int[]{120, 235, 255}, new int[]{35, 110, 210},
                    new int[]{155, 242, 255}, new int[]{50, 135, 225},
                    new int[]{8, 20, 38}, new int[]{24, 62, 104},
                    new int[]{210, 248, 255}, new int[]{115, 205, 255},
                    0.32f, 0.038f, 12.0f, 1.9f
            ),
            "toxic_containment", new SkyThemePalette(
                    new int[][] {
                            {65, 148, 32}, {32, 82, 24},
                            {20, 52, 18}, {96, 196, 44},
                            {56, 134, 34}, {24, 58, 22},
                            {12, 28, 14}, {6, 15, 9}
                    },
                    new float[]{0.09f, 0.22f, 0.07f},
                    new int[]{135, 255, 65}, new int[]{35, 130, 35},
                    new int[]{155, 255, 85}, new int[]{40, 150, 45},
                    new int[]{8, 18, 8}, new int[]{24, 64, 22},
                    new int[]{170, 255, 95}, new int[]{245, 215, 65},
                    0.46f, 0.045f, 7.0f, 2.1f
            ),
            "solar_forge", new SkyThemePalette(
                    new int[][] {
                            {220, 118, 22}, {145, 62, 16},
                            {92, 34, 14}, {245, 158, 42},
                            {198, 102, 28}, {84, 32, 16},
                            {38, 14, 10}, {18, 6, 8}
                    },
                    new float[]{0.30f, 0.16f, 0.04f},
                    new int[]{255, 210, 75}, new int[]{215, 85, 18},
                    new int[]{255, 225, 110}, new int[]{235, 110, 20},
                    new int[]{255, 242, 190}, new int[]{245, 165, 45},
                    new int[]{255, 240, 145}, new int[]{255, 145, 55},
                    0.48f, 0.052f, 9.0f, 2.5f
            )
    );

    // Current animated state (exponentially eased toward target palette)
    private final float[][] curBands = new float[8][3];
    /**
     * These starting values equal the idle palette, while curBands starts at zero. None of them
     * show, because the first stepTransition call copies the target over every field.
     */
    private final float[] curFog = {0.08f, 0.10f, 0.22f};
    private final float[] curRingIn = {85, 165, 245};
    private final float[] curRingOut = {60, 45, 150};
    private final float[] curCoronaIn = {120, 195, 255};
    private final float[] curCoronaOut = {55, 65, 160};
    private final float[] curCoreIn = {10, 14, 28};
    private final float[] curCoreOut = {24, 34, 68};
    private final float[] curStar1 = {170, 220, 255};
    private final float[] curStar2 = {185, 145, 255};
    private float curRingSpeed = 0.22f;
    private float curStarSpeed = 0.025f;
    private float curSpikeFreq = 6.0f;
    private float curSpikeAmp = 1.4f;
    /**
     * Stays false until the first stepTransition, which then snaps straight to the target instead
     * of fading in.
     */
    private boolean initialized = false;

    public BloodfuryDimensionEffects() {
        // The NaN cloud level turns off vanilla clouds and SkyType.NONE leaves the vanilla sky
        // unused, since renderSky draws its own. There is no forced bright lightmap and no
        // constant ambient light.
        super(Float.NaN, true, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    /**
     * Runs once on the client mod bus. The single instance holds all eased state, so every level
     * using this effects id animates from the same fields.
     */
    @SubscribeEvent
    public static void onRegisterDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(EFFECTS_ID, new BloodfuryDimensionEffects());
    }

    /**
     * Outside an encounter this returns idle. Inside one, the theme name is lowercased and
     * trimmed, so " Void_Abyss " maps to void_abyss, and any unmatched name falls back to
     * bloodfury.
     */
    private SkyThemePalette resolveTargetPalette() {
        if (!ClientBossEncounterState.isActive()) {
            return PALETTES.get("idle");
        }
        String key = ClientBossEncounterState.getSkyTheme().toLowerCase(Locale.ROOT).trim();
        return PALETTES.getOrDefault(key, PALETTES.get("bloodfury"));
    }

    /**
     * Moves every eased value a fraction rate of its remaining gap toward the target. renderSky
     * calls it once per frame with 0.045, so the gap shrinks as 0.955^n: after 50 frames about 10%
     * is left, and ring speed going from 0.22 toward 0.42 reaches roughly 0.40.
     */
    private void stepTransition(SkyThemePalette target, float rate) {
        // The first call snaps to the target so the first frame never shows zeroed bands or idle
        // colours during an encounter.
        if (!initialized) {
            for (int i = 0; i < 8; i++) {
                curBands[i][0] = target.bands[i][0];
                curBands[i][1] = target.bands[i][1];
                curBands[i][2] = target.bands[i][2];
            }
            System.arraycopy(target.fog, 0, curFog, 0, 3);
            copyRgb(target.ringInner, curRingIn);
            copyRgb(target.ringOuter, curRingOut);
            copyRgb(target.coronaInner, curCoronaIn);
            copyRgb(target.coronaOuter, curCoronaOut);
            copyRgb(target.coreInner, curCoreIn);
            copyRgb(target.coreOuter, curCoreOut);
            copyRgb(target.starPrimary, curStar1);
            copyRgb(target.starSecondary, curStar2);
            curRingSpeed = target.ringSpeed;
            curStarSpeed = target.starSpeed;
            curSpikeFreq = target.spikeFreq;
            curSpikeAmp = target.spikeAmp;
            initialized = true;
            return;
        }

        // No clamping is needed here: with rate between 0 and 1 each lerp stays between its two
        // in-range ends.
        for (int i = 0; i < 8; i++) {
            lerpRgb(curBands[i], target.bands[i], rate);
        }
        for (int c = 0; c < 3; c++) {
            curFog[c] = Mth.lerp(rate, curFog[c], target.fog[c]);
        }
        lerpRgb(curRingIn, target.ringInner, rate);
        lerpRgb(curRingOut, target.ringOuter, rate);
        lerpRgb(curCoronaIn, target.coronaInner, rate);
        lerpRgb(curCoronaOut, target.coronaOuter, rate);
        lerpRgb(curCoreIn, target.coreInner, rate);
        lerpRgb(curCoreOut, target.coreOuter, rate);
        lerpRgb(curStar1, target.starPrimary, rate);
        lerpRgb(curStar2, target.starSecondary, rate);
        curRingSpeed = Mth.lerp(rate, curRingSpeed, target.ringSpeed);
        curStarSpeed = Mth.lerp(rate, curStarSpeed, target.starSpeed);
        curSpikeFreq = Mth.lerp(rate, curSpikeFreq, target.spikeFreq);
        curSpikeAmp = Mth.lerp(rate, curSpikeAmp, target.spikeAmp);
    }

    private static void copyRgb(int[] src, float[] dst) {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
    }

    /**
     * Eases one colour in place toward an int target. Mth.lerp takes the fraction first, then
     * start, then end.
     */
    private static void lerpRgb(float[] cur, int[] target, float rate) {
        cur[0] = Mth.lerp(rate, cur[0], target[0]);
        cur[1] = Mth.lerp(rate, cur[1], target[1]);
        cur[2] = Mth.lerp(rate, cur[2], target[2]);
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 biomeFogColor, float daylight) {
        Minecraft mc = Minecraft.getInstance();
        float pulse = 0.9f + 0.1f * Mth.sin((mc.level != null ? mc.level.getGameTime() : 0L) * 0.03f);
        return new Vec3(curFog[0] * pulse, curFog[1] * pulse, curFog[2] * pulse);
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        // Returning false means no column of this dimension gets vanilla's thick fog.
        return false;
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelViewMatrix, Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        SkyThemePalette target = resolveTargetPalette();
        stepTransition(target, 0.045f);

        // Phase is 0 outside an encounter. Inside one it is raised to at least 1, so a reported 0
        // or negative phase still counts as the first.
        int phase = ClientBossEncounterState.isActive()
                ? Math.max(1, ClientBossEncounterState.getBossPhase())
                : 0;
        boolean timeoutEnding = ClientBossEncounterState.isActive() && ClientBossEncounterState.isTimeoutEnding();

        // Phase 1 gives 1.0 and phase 3 gives 1.36. Because intensity scales both time and ring
        // spin, later phases animate faster.
        float intensity = 1.0f + Math.max(0, phase - 1) * 0.18f;
        float time = (ticks + partialTick) * 0.02f * intensity;
        // pulse swings between 0.7 and 1.0, and a timeout ending raises its rate from 1.4 to 4.2.
        // collapseFade then flickers everything between 0.2 and 0.9 instead of holding at 1.0.
        float pulse = 0.85f + 0.15f * Mth.sin(time * (timeoutEnding ? 4.2f : 1.4f));
        float collapseFade = timeoutEnding ? (0.55f + 0.35f * Mth.sin(time * 5.0f)) : 1.0f;

        // Depth writes are off so the sky never hides world geometry. Blending serves the faded
        // ring edges and embers, and culling is off because the strips are seen from inside.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        // Seeded with the renderer's model-view matrix so all sky geometry is placed around the
        // viewer.
        PoseStack poseStack = new PoseStack();
        poseStack.mulPose(modelViewMatrix);

        Tesselator tesselator = Tesselator.getInstance();

        int slices = 24;
        float radius = 95.0f;

        // Each of the seven bands is a 24-slice triangle strip on a sphere of radius 95. For
        // example, band 0 runs from the bottom pole (r=0, y=-95) up to -55°, where y≈-77.8 and
        // r≈54.5.
        for (int b = 0; b < ELEV_DEG.length - 1; b++) {
            float e0 = ELEV_DEG[b] * ((float) Math.PI / 180.0f);
            float e1 = ELEV_DEG[b + 1] * ((float) Math.PI / 180.0f);
            float y0 = Mth.sin(e0) * radius;
            float r0 = Mth.cos(e0) * radius;
            float y1 = Mth.sin(e1) * radius;
            float r1 = Mth.cos(e1) * radius;

            // Only edges at index 4 and below (6° and lower) pulse, so the upper sky stays steady.
            // collapseFade darkens all edges during a timeout, and colours are clamped after
            // scaling.
            float m0 = (b <= 4 ? pulse : 1.0f) * collapseFade;
            float m1 = (b + 1 <= 4 ? pulse : 1.0f) * collapseFade;
            int cr0 = Mth.clamp((int) (curBands[b][0] * m0), 0, 255);
            int cg0 = Mth.clamp((int) (curBands[b][1] * m0), 0, 255);
            int cb0 = Mth.clamp((int) (curBands[b][2] * m0), 0, 255);
            int cr1 = Mth.clamp((int) (curBands[b + 1][0] * m1), 0, 255);
            int cg1 = Mth.clamp((int) (curBands[b + 1][1] * m1), 0, 255);
            int cb1 = Mth.clamp((int) (curBands[b + 1][2] * m1), 0, 255);

            BufferBuilder buf = tesselator.begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
            Matrix4f mat = poseStack.last().pose();
            // s runs through slices inclusive, so the final pair repeats angle 2π and closes the
            // seam.
            for (int s = 0; s <= slices; s++) {
                float ang = (float) s / slices * ((float) Math.PI * 2.0f);
                float ca = Mth.cos(ang);
                float sa = Mth.sin(ang);
                buf.addVertex(mat, ca * r0, y0, sa * r0).setColor(cr0, cg0, cb0, 255);
                buf.addVertex(mat, ca * r1, y1, sa * r1).setColor(cr1, cg1, cb1, 255);
            }
            BufferUploader.drawWithShader(buf.buildOrThrow());
        }

        // Switches blending for the glowing rings and corona. defaultBlendFunc is restored before
        // the opaque core is drawn.
        RenderSystem.blendFuncSeparate(770, 1, 1, 0);

        int riR = Mth.clamp((int) curRingIn[0], 0, 255);
        int riG = Mth.clamp((int) curRingIn[1], 0, 255);
        int riB = Mth.clamp((int) curRingIn[2], 0, 255);
        int roR = Mth.clamp((int) curRingOut[0], 0, 255);
        int roG = Mth.clamp((int) curRingOut[1], 0, 255);
        int roB = Mth.clamp((int) curRingOut[2], 0, 255);

        // Phase 2 and later add a fourth ring.
        int ringCount = phase >= 2 ? 4 : 3;
        for (int ring = 0; ring < ringCount; ring++) {
            poseStack.pushPose();
            // Even rings spin one way at curRingSpeed and odd rings spin the other way 1.25 times
            // faster. Each ring is offset 45° more so their patterns do not line up.
            float speedDir = ((ring % 2 == 0) ? 1.0f : -1.25f) * curRingSpeed * intensity;
            poseStack.mulPose(Axis.YP.rotationDegrees((ticks + partialTick) * speedDir + ring * 45.0f));
            Matrix4f rMat = poseStack.last().pose();
            // Rings sit below the viewer. Ring 0 spans radius 16–20.8 at y=-73 and ring 3 spans
            // 61–65.8 at y=-64. Inner alpha drops 115, 95, 75, 55 (times pulse), and every ring's
            // outer edge has alpha 0, so it fades out.
            float innerR = 16.0f + ring * 15.0f;
            float outerR = innerR + 4.8f;
            float yAbyss = -73.0f + ring * 3.0f;
            int alpha = Mth.clamp((int) ((115 - ring * 20) * pulse), 0, 255);

            BufferBuilder rBuf = tesselator.begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
            for (int s = 0; s <= 32; s++) {
                float ang = s / 32.0f * ((float) Math.PI * 2.0f);
                // A ±8% ripple with six bumps travels round the ring with time. Both edges share
                // it, so the width ripples too.
                float wave = 1.0f + 0.08f * Mth.sin(ang * 6.0f + time * 2.2f);
                float ca = Mth.cos(ang);
                float sa = Mth.sin(ang);
                rBuf.addVertex(rMat, ca * innerR * wave, yAbyss, sa * innerR * wave).setColor(riR, riG, riB, alpha);
                rBuf.addVertex(rMat, ca * outerR * wave, yAbyss, sa * outerR * wave).setColor(roR, roG, roB, 0);
            }
            BufferUploader.drawWithShader(rBuf.buildOrThrow());
            poseStack.popPose();
        }

        // The eclipse frame is tilted 32° about X, then spun about Y by time*4.5 degrees. The
        // corona and core share this matrix.
        poseStack.pushPose();
        poseStack.mulPose(Axis.XP.rotationDegrees(-32.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 4.5f));
        Matrix4f moonMat = poseStack.last().pose();

        float eclipseY = 78.0f;
        // The fan has a centre at alpha 185*pulse that fades to alpha 0 at the spiked rim.
        BufferBuilder corona = tesselator.begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        corona.addVertex(moonMat, 0.0f, eclipseY, 0.0f)
                .setColor(Mth.clamp((int) curCoronaIn[0], 0, 255), Mth.clamp((int) curCoronaIn[1], 0, 255), Mth.clamp((int) curCoronaIn[2], 0, 255), Mth.clamp((int) (185.0f * pulse), 0, 255));
        for (int s = 0; s <= 36; s++) {
            float ang = s / 36.0f * ((float) Math.PI * 2.0f);
            // spikeFreq is rounded so the lobe count is whole and the wave meets itself at 2π.
            // Bloodfury, for example, gives 8 lobes with a rim radius of 15.2±2.3, so 12.9 to
            // 17.5.
            float spike = 15.2f + curSpikeAmp * Mth.sin(ang * Math.round(curSpikeFreq) - time * 3.0f);
            corona.addVertex(moonMat, Mth.cos(ang) * spike, eclipseY, Mth.sin(ang) * spike)
                    .setColor(Mth.clamp((int) curCoronaOut[0], 0, 255), Mth.clamp((int) curCoronaOut[1], 0, 255), Mth.clamp((int) curCoronaOut[2], 0, 255), 0);
        }
        BufferUploader.drawWithShader(corona.buildOrThrow());

        // With normal blending and alpha 255, the core is drawn after the corona, so it paints
        // over the corona's middle out to radius 7.8.
        RenderSystem.defaultBlendFunc();
        BufferBuilder core = tesselator.begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        core.addVertex(moonMat, 0.0f, eclipseY - 0.2f, 0.0f)
                .setColor(Mth.clamp((int) curCoreIn[0], 0, 255), Mth.clamp((int) curCoreIn[1], 0, 255), Mth.clamp((int) curCoreIn[2], 0, 255), 255);
        for (int s = 0; s <= 32; s++) {
            float ang = s / 32.0f * ((float) Math.PI * 2.0f);
            core.addVertex(moonMat, Mth.cos(ang) * 7.8f, eclipseY - 0.2f, Mth.sin(ang) * 7.8f)
                    .setColor(Mth.clamp((int) curCoreOut[0], 0, 255), Mth.clamp((int) curCoreOut[1], 0, 255), Mth.clamp((int) curCoreOut[2], 0, 255), 255);
        }
        BufferUploader.drawWithShader(core.buildOrThrow());
        // Popping returns to the plain model-view matrix used for the embers.
        poseStack.popPose();

        RenderSystem.blendFuncSeparate(770, 1, 1, 0);
        // The fixed seed gives the same sequence every frame, so each ember keeps its base
        // position, size and speed and moves only through time. Each ember consumes six nextFloat
        // calls in a fixed order, so adding or reordering a call reshuffles the whole field.
        RandomSource rand = RandomSource.create(77193L);
        BufferBuilder embers = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        Matrix4f starMat = poseStack.last().pose();

        // Because the sequence is fixed, the first 140 embers are identical in both counts, and
        // phase 2 only adds 35 more.
        int count = phase >= 2 ? 175 : 140;
        for (int i = 0; i < count; i++) {
            float baseYaw = rand.nextFloat() * ((float) Math.PI * 2.0f);
            // Base elevation runs from -0.55 to 1.30 radians and distance from 70 to 88, inside
            // the radius-95 bands. Drift speed lies between curStarSpeed and twice that, plus a
            // random 0–10 offset.
            float baseElev = -0.55f + rand.nextFloat() * 1.85f;
            float drift = time * (curStarSpeed + rand.nextFloat() * curStarSpeed) + rand.nextFloat() * 10.0f;
            float elev = baseElev + 0.06f * Mth.sin(drift * 2.0f);
            float yaw = baseYaw + drift * 0.14f;
            float dist = 70.0f + rand.nextFloat() * 18.0f;
            float cx = Mth.cos(elev) * Mth.cos(yaw) * dist;
            float cy = Mth.sin(elev) * dist;
            float cz = Mth.cos(elev) * Mth.sin(yaw) * dist;
            float sz = 0.22f + rand.nextFloat() * 0.36f;
            // The i*1.7 offset makes neighbouring embers twinkle out of step. Alpha peaks at 190
            // and is scaled by collapseFade.
            float twinkle = 0.5f + 0.5f * Mth.sin(time * 3.5f + i * 1.7f);
            int a = Mth.clamp((int) (190.0f * twinkle * collapseFade), 0, 255);
            // One ember in three (i divisible by 3) takes the primary colour; the rest take the
            // secondary.
            float[] col = (i % 3 == 0) ? curStar1 : curStar2;
            int er = Mth.clamp((int) col[0], 0, 255);
            int eg = Mth.clamp((int) col[1], 0, 255);
            int eb = Mth.clamp((int) col[2], 0, 255);

            // Quad spans the yaw and elevation tangents, so it always faces the viewer.
            float ux = -Mth.sin(yaw) * sz, uz = Mth.cos(yaw) * sz;
            float vx = -Mth.sin(elev) * Mth.cos(yaw) * sz, vy = Mth.cos(elev) * sz, vz = -Mth.sin(elev) * Mth.sin(yaw) * sz;
            embers.addVertex(starMat, cx - ux - vx, cy - vy, cz - uz - vz).setColor(er, eg, eb, a);
            embers.addVertex(starMat, cx + ux - vx, cy - vy, cz + uz - vz).setColor(er, eg, eb, a);
            embers.addVertex(starMat, cx + ux + vx, cy + vy, cz + uz + vz).setColor(er, eg, eb, a);
            embers.addVertex(starMat, cx - ux + vx, cy + vy, cz - uz + vz).setColor(er, eg, eb, a);
        }
        BufferUploader.drawWithShader(embers.buildOrThrow());

        // Restores the default render state the rest of the frame expects. setupFog re-applies fog
        // after the sky pass.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        setupFog.run();
        return true;
    }
}
