/*
 * Draws the warlord boss by filling three hooks of the generic boss model renderer. The first is a
 * staged arena intro that bends individual bones, driven by the entity's intro stage and the ticks
 * elapsed in it. The second is a translucent, full-light slash arc drawn in body space for some
 * animation ids. The third is a spinning shield model drawn in world space during two
 * invulnerability modes. Every extra draw pushes the pose stack before its own transforms and pops
 * it afterwards, so nothing leaks into the caller's transforms.
 */
package com.zalrabex.addons.client.renderer.boss;

import com.zalrabex.addons.client.boss.BossModelManager;
import com.zalrabex.addons.entity.boss.WarlordKraganEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class WarlordKraganRenderer extends GenericBossModelRenderer<WarlordKraganEntity> {

    private static final ResourceLocation FALLBACK_TEX = ResourceLocation.fromNamespaceAndPath(
            "minefield_mods_addons",
            "textures/entity/bosses/warlord_kragan_the_bloodfury.png");

    public WarlordKraganRenderer(EntityRendererProvider.Context context) {
        // The generic renderer receives the model key, a bone name, the fallback texture and a
        // float factor; what each one controls is defined in that class.
        super(context, "warlord_kragan", "hi_head_rotation", FALLBACK_TEX, 1.65F);
    }

    @Override
    protected boolean isInstantAnimation(WarlordKraganEntity entity, int animId) {
        // Returns true for ids 2 and 12, and for every id while the arena intro is active.
        return animId == 2 || animId == 12 || entity.isArenaIntroActive();
    }

    @Override
    protected void modifyBonePose(WarlordKraganEntity entity, String bone,
                                  BossModelManager.BoneTransform tf, float partialTicks) {
        // All per-bone changes come from the intro pose, which returns at once when no intro stage
        // is set.
        applyArenaIntroPose(entity, bone, tf, partialTicks);
    }

    @Override
    protected void renderExtraInBodySpace(WarlordKraganEntity entity, int animId, float animSec,
                                          float partialTicks, PoseStack poseStack,
                                          MultiBufferSource bufferSource, int packedLight) {
        // Only these four ids reach the arc method, which then narrows further by animation time
        // unless the id is 9.
        if (animId == 4 || animId == 5 || animId == 6 || animId == 9) {
            renderSwordSlashArc(entity, animId, animSec, poseStack, bufferSource);
        }
    }

    @Override
    protected void renderExtraInWorldSpace(WarlordKraganEntity entity, float partialTicks,
                                           PoseStack poseStack, MultiBufferSource bufferSource,
                                           int packedLight) {
        int invMode = entity.getInvulnMode();
        // Any other invulnerability mode returns before the pose stack is touched, so the push/pop
        // pair below stays balanced.
        if (invMode != WarlordKraganEntity.INVULN_WIZARD_SHIELD && invMode != WarlordKraganEntity.INVULN_PHASE_TRANSITION) {
            return;
        }
        BossModelManager.CompiledModel shieldModel = BossModelManager.getModel("wizard_shield");
        // A shield model that has not been compiled or loaded is skipped instead of being drawn.
        if (shieldModel == null) {
            return;
        }

        poseStack.pushPose();
        poseStack.translate(0, 0.8f, 0);
        // The shield spins at 4.5 degrees per tick, which is 90 degrees per second at 20 ticks per
        // second.
        poseStack.mulPose(Axis.YP.rotationDegrees((entity.tickCount + partialTicks) * 4.5f));
        poseStack.scale(2.35f, 2.35f, 2.35f);
        // Ticks are converted to seconds for the "spawn" animation; for example, tickCount 40 with
        // partialTicks 0.5 gives 2.025 s.
        float shieldSec = (entity.tickCount + partialTicks) / 20f;
        // A constant packed light is used here instead of packedLight, so the shield's brightness
        // ignores the surrounding light; the argument after the light is a fixed tint color.
        BossModelManager.renderCompiledModel(shieldModel, "spawn", shieldSec,
                null, 0f, 1f, null, null,
                poseStack, bufferSource, 15_728_880, OverlayTexture.NO_OVERLAY,
                0xCCFF8844, entity.tickCount);
        poseStack.popPose();
    }

    /**
     * Turns the intro stage into five weights and then adds them to the named bone's transform.
     * prone lowers and tilts the body, spread opens the arms and lifts the cape, roar pulls the
     * torso and head back, and rootStretch and rootSquash rescale the root bone.
     */
    private void applyArenaIntroPose(WarlordKraganEntity entity, String bone,
                                     BossModelManager.BoneTransform tf, float partialTicks) {
        int stage = entity.getArenaIntroStage();
        // Stage 0 means no intro is running, so the transform is left unchanged.
        if (stage == 0) {
            return;
        }

        float prone = 0f;
        float spread = 0f;
        float roar = 0f;
        float rootStretch = 0f;
        float rootSquash = 0f;

        switch (stage) {
            case 1 -> {
                float p = arenaStageProgress(entity, 46, partialTicks);
                rootStretch = p;
                // sin(p·π) is 0 at both ends and 1 at p = 0.5, so spread goes 0.75 → 1.0 → 0.75
                // over 46 ticks.
                spread = 0.75f + 0.25f * Mth.sin(p * (float) Math.PI);
            }
            case 2 -> {
                float p = arenaStageProgress(entity, 14, partialTicks);
                prone = 1f;
                spread = 1f;
                // The squash starts full and releases over 14 ticks; for example, 7 elapsed ticks
                // give 0.5.
                rootSquash = 1f - p;
            }
            case 3 -> {
                prone = 1f;
                // This case uses tickCount rather than stage progress, so the breathing sway (0.55
                // ± 0.08, period about 28.6 ticks) continues for as long as stage 3 lasts.
                spread = 0.55f + 0.08f * Mth.sin((entity.tickCount + partialTicks) * 0.22f);
            }
            case 4 -> {
                float p = arenaStageProgress(entity, 38, partialTicks);
                // Smoothstep 3p² − 2p³ starts and ends with zero slope; p = 0.25 gives 0.156 and p
                // = 0.5 gives 0.5.
                float eased = p * p * (3f - 2f * p);
                prone = 1f - eased;
                spread = 0.65f;
            }
            case 5 -> {
                float p = arenaStageProgress(entity, 32, partialTicks);
                roar = 1f;
                // Three half-waves over 32 ticks make spread swing between 0.85 and 1.15.
                spread = 1f + 0.15f * Mth.sin(p * (float) Math.PI * 3f);
            }
            case 6 -> {
                float p = arenaStageProgress(entity, 34, partialTicks);
                // The roar fades linearly from 0.35 at p = 0 to 0 at p = 1.
                roar = 0.35f * (1f - p);
                spread = 0.25f;
            }
            default -> {
                // An unknown stage returns before the bone switch, so no bone is changed.
                return;
            }
        }

        boolean playingRageAnim = entity.getAnimId() == 3;
        // While animation 3 plays, the torso, head and arm roar offsets are zeroed; the sword
        // still uses the raw roar value.
        float roarOverlay = playingRageAnim ? 0f : roar;

        switch (bone) {
            case "warlord_kragan_the_bloodfury" -> {
                // At full stretch the root rises 3 units, sy grows by 1.08 and sx/sz shrink by
                // 0.96; at full squash sy becomes 0.82 and sx/sz become 1.12.
                tf.py += prone * -8f + rootStretch * 3f;
                tf.sy *= 1f + rootStretch * 0.08f - rootSquash * 0.18f;
                tf.sx *= 1f - rootStretch * 0.04f + rootSquash * 0.12f;
                tf.sz *= 1f - rootStretch * 0.04f + rootSquash * 0.12f;
            }
            case "body_root" -> {
                tf.rx += prone * 22f - roarOverlay * 10f;
                tf.py += prone * -4f;
            }
            case "upper_body" -> {
                tf.rx += prone * 20f - roarOverlay * 22f;
                tf.ry += roarOverlay * 8f * Mth.sin((entity.tickCount + partialTicks) * 0.35f);
            }
            // Both head bone names receive the same pitch offset.
            case "hi_head", "hi_head_rotation" -> {
                tf.rx += prone * -24f - roarOverlay * 20f;
            }
            case "left_arm" -> {
                tf.rx += prone * 18f - roarOverlay * 14f;
                // The arms use mirrored signs, so at spread 1 each arm rolls 24 degrees and shifts
                // 3 units away from the body.
                tf.rz -= spread * 24f;
                tf.px += spread * 3f;
            }
            case "right_arm" -> {
                tf.rx += prone * 18f - roarOverlay * 14f;
                tf.rz += spread * 24f;
                tf.px -= spread * 3f;
            }
            case "left_leg" -> {
                // The legs share the pitch but shift in opposite z directions, 4 units each at
                // full prone.
                tf.rx -= prone * 22f;
                tf.pz += prone * 4f;
            }
            case "right_leg" -> {
                tf.rx -= prone * 22f;
                tf.pz -= prone * 4f;
            }
            case "left_knee", "right_knee" -> {
                tf.rx += prone * 24f;
            }
            case "cape_root" -> {
                tf.rx += prone * 22f - spread * 32f;
            }
            case "warlord_kragans_sword" -> {
                tf.ry += roar * 25f;
            }
            default -> {}
        }
    }

    private static float arenaStageProgress(WarlordKraganEntity entity, int durationTicks, float partialTicks) {
        // Elapsed ticks plus partialTicks, divided by the stage length and clamped to [0, 1]; for
        // example, 23 ticks of 46 gives 0.5, and anything past the length stays at 1.
        return Mth.clamp((entity.getArenaIntroElapsed() + partialTicks) / durationTicks, 0f, 1f);
    }

    /**
     * Draws a flat ring sector in the local XZ plane as 18 quads between radius 2.4 and an outer
     * radius of 4.6, or 5.8 for id 9.
     */
    private void renderSwordSlashArc(WarlordKraganEntity entity, int animId, float sec,
                                     PoseStack poseStack, MultiBufferSource bufferSource) {
        // Id 9 draws for its whole length; the other ids draw only while sec is between 0.28 and
        // 0.72.
        if (animId != 9 && (sec < 0.28f || sec > 0.72f)) {
            return;
        }

        poseStack.pushPose();
        poseStack.translate(0f, 1.85f, 0f);

        // Ids 4 and 5 tilt the arc in opposite directions around Z, id 9 spins 720 degrees per
        // second around Y, and id 6 stays untilted.
        if (animId == 4) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(-18f));
        } else if (animId == 5) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(22f));
        } else if (animId == 9) {
            poseStack.mulPose(Axis.YP.rotationDegrees(sec * 720f));
        }

        // The texture is plain white, so the vertex colors alone give the arc its tint; the
        // emissive translucent type lets alpha fade it.
        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityTranslucentEmissive(WHITE_TEX));
        Matrix4f mat = poseStack.last().pose();
        int segs = 18;
        // With x = sin(a) and z = −cos(a), angle 0 points along −Z; non-9 arcs span ±1.25 rad
        // (about 143°) around that direction, and id 9 covers the full circle.
        float ang0 = animId == 9 ? 0f : -1.25f;
        float ang1 = animId == 9 ? (float) Math.PI * 2f : 1.25f;
        float r0 = 2.4f;
        float r1 = animId == 9 ? 5.8f : 4.6f;
        // (sec − 0.28)/0.44 maps the visible window onto 0..1, so alpha rises from 0 to a peak of
        // 0.75 at sec 0.5 and falls back to 0; id 9 stays at a constant 0.62.
        float flash = animId == 9 ? 0.62f : 0.75f * Mth.sin((sec - 0.28f) / 0.44f * (float) Math.PI);
        boolean phase3 = entity.getPhase() == 3;
        float fr = 1f;
        // Phase 3 lowers the green channel and raises the blue channel of the tint.
        float fg = phase3 ? 0.12f : 0.28f;
        float fb = phase3 ? 0.24f : 0.12f;

        for (int i = 0; i < segs; i++) {
            // Each segment spans (ang1 − ang0)/18, which is about 0.139 rad for the ±1.25 rad arc.
            float a0 = Mth.lerp((float) i / segs, ang0, ang1);
            float a1 = Mth.lerp((float) (i + 1) / segs, ang0, ang1);
            float x0i = Mth.sin(a0) * r0;
            float z0i = -Mth.cos(a0) * r0;
            float x0o = Mth.sin(a0) * r1;
            float z0o = -Mth.cos(a0) * r1;
            float x1o = Mth.sin(a1) * r1;
            float z1o = -Mth.cos(a1) * r1;
            float x1i = Mth.sin(a1) * r0;
            float z1i = -Mth.cos(a1) * r0;

            // The vertices go inner, outer, outer, inner to form each quad; the inner edge is held
            // at alpha 0.05, so the arc brightens toward its outer rim.
            vc.addVertex(mat, x0i, 0f, z0i).setColor(fr, fg, fb, 0.05f).setUv(0, 0)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15_728_880).setNormal(0, 1, 0);
            vc.addVertex(mat, x0o, 0f, z0o).setColor(fr, fg, fb, flash).setUv(1, 0)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15_728_880).setNormal(0, 1, 0);
            vc.addVertex(mat, x1o, 0f, z1o).setColor(fr, fg, fb, flash).setUv(1, 1)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15_728_880).setNormal(0, 1, 0);
            vc.addVertex(mat, x1i, 0f, z1i).setColor(fr, fg, fb, 0.05f).setUv(0, 1)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15_728_880).setNormal(0, 1, 0);
        }
        poseStack.popPose();
    }
}
