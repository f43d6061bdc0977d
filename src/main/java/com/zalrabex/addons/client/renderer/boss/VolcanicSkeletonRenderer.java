/*
 * Draws a volcanic skeleton whose model comes from its role, posed entirely by SkeletonAnimator
 * from walk, head and action state rather than by a named animation. A dying wizard switches to a
 * separate death model when one is loaded; other deaths tip the normal model over. On top of the
 * body come a fiery disc during the spawn action, a spinning shield model for a shielded wizard
 * and a crossed beam to a linked boss entity. Each of these is drawn after the body pose is
 * popped.
 */
package com.zalrabex.addons.client.renderer.boss;

import com.zalrabex.addons.client.boss.BossModelManager;
import com.zalrabex.addons.client.boss.SkeletonAnimator;
import com.zalrabex.addons.entity.boss.SkeletonRole;
import com.zalrabex.addons.entity.boss.VolcanicSkeletonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class VolcanicSkeletonRenderer extends EntityRenderer<VolcanicSkeletonEntity> {

    /**
     * Only returned by getTextureLocation; the model draws do not read it.
     */
    private static final ResourceLocation FALLBACK_TEX = ResourceLocation.fromNamespaceAndPath(
            "minefield_mods_addons", "textures/entity/bosses/em_dskeleton_warrior_cinder.png");
    private static final ResourceLocation WHITE_TEX = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    public VolcanicSkeletonRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.55f;
    }

    @Override
    public ResourceLocation getTextureLocation(VolcanicSkeletonEntity entity) {
        return FALLBACK_TEX;
    }

    @Override
    public void render(VolcanicSkeletonEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        SkeletonRole role = entity.getSkeletonRole();
        int overlay = OverlayTexture.pack(OverlayTexture.u(0f), entity.hurtTime > 0);
        float bodyYaw = Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);

        // A dying wizard plays the death model's animation timed from deathTime and returns early,
        // skipping the fissure, shield, tether and super.render. If that model is missing, it
        // falls through to the tipping-over path below.
        if (role == SkeletonRole.WIZARD && entity.deathTime > 0) {
            BossModelManager.CompiledModel deathModel = BossModelManager.getModel("wizard_death");
            if (deathModel != null) {
                poseStack.pushPose();
                poseStack.mulPose(Axis.YP.rotationDegrees(180f - bodyYaw));
                float deathSec = (entity.deathTime + partialTicks) / 20f;
                BossModelManager.renderCompiledModel(deathModel, "death", deathSec, null, 0f, 1f,
                        null, null, poseStack, bufferSource, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, entity.tickCount);
                poseStack.popPose();
                return;
            }
        }

        // No model for the role means nothing at all is drawn.
        BossModelManager.CompiledModel model = BossModelManager.getModel(role.getModelName());
        if (model == null) {
            return;
        }

        float headYaw = Mth.rotLerp(partialTicks, entity.yHeadRotO, entity.yHeadRot) - bodyYaw;
        float headPitch = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
        float walkSpeed = entity.walkAnimation.speed(partialTicks);
        float walkPos = entity.walkAnimation.position(partialTicks);
        int actionId = entity.getActionId();
        // Ticks since the action began, including the partial tick and clamped at 0. This value
        // drives the bow-bone hiding, the pose modifier and the fissure timing.
        float actionTicks = Math.max(0f, entity.tickCount - entity.getActionStartTick() + partialTicks);
        float ageInTicks = entity.tickCount + partialTicks;

        // Bones in this set are left out of the draw for the current action and time.
        Set<String> hiddenBones = SkeletonAnimator.computeHiddenBowBones(role, actionId, actionTicks);
        BossModelManager.ProceduralPoseModifier poseMod = SkeletonAnimator.buildPoseModifier(
                role, ageInTicks, walkPos, walkSpeed, headYaw, headPitch, actionId, actionTicks);

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - bodyYaw));
        if (entity.deathTime > 0) {
            // Other deaths, or a wizard without its death model, tip the body sideways, reaching
            // the full 88 degrees at 18 ticks. For example, deathTime 9 gives 0.5 and 44 degrees.
            float fall = Mth.clamp((entity.deathTime + partialTicks) / 18f, 0f, 1f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(fall * 88f));
        }
        // A null animation name at time 0 leaves the whole pose to poseMod.
        BossModelManager.renderCompiledModel(model, null, 0f, null, 0f, 1f,
                poseMod, hiddenBones, poseStack, bufferSource, packedLight, overlay, 0xFFFFFFFF, entity.tickCount);
        poseStack.popPose();

        // Action 1 shows the fissure disc for its first 28 ticks, with progress running from 0 to
        // 1.
        if (actionId == 1 && actionTicks < 28f) {
            renderSpawnFissureDisc(actionTicks / 28f, ageInTicks, poseStack, bufferSource);
        }

        if (role == SkeletonRole.WIZARD && entity.hasSelfShield() && entity.isAlive()) {
            BossModelManager.CompiledModel shield = BossModelManager.getModel("wizard_shield");
            if (shield != null) {
                poseStack.pushPose();
                poseStack.translate(0f, 0.25f, 0f);
                poseStack.mulPose(Axis.YP.rotationDegrees(ageInTicks * 6f));
                // The shield spins 6 degrees per tick, raised 0.25, and uses a fixed light value
                // in place of packedLight.
                BossModelManager.renderCompiledModel(shield, "spawn", ageInTicks / 20f, null, 0f, 1f,
                        null, null, poseStack, bufferSource, 15728880, OverlayTexture.NO_OVERLAY, 0xDDFFAA33, entity.tickCount);
                poseStack.popPose();
            }
        }

        // A negative id means no linked boss. The entity is looked up each frame, and the beam is
        // drawn only while both entities are alive.
        int bossId = entity.getLinkedBossEntityId();
        if (bossId >= 0 && entity.isAlive()) {
            Entity boss = entity.level().getEntity(bossId);
            if (boss != null && boss.isAlive()) {
                renderShieldTetherBeam(entity, boss, partialTicks, ageInTicks, poseStack, bufferSource);
            }
        }

        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * The radius follows half a sine wave: 0 at progress 0, 1.25 at 0.5 and back to 0 at 1.
     * Meanwhile the centre alpha falls from 0.85 to about 0.30. Each of the 20 segments is a quad
     * whose first and last vertex are both the centre, so it renders as a triangle. Rim vertices
     * have alpha 0, which fades the disc outward.
     */
    private void renderSpawnFissureDisc(float progress, float time, PoseStack poseStack, MultiBufferSource bufferSource) {
        poseStack.pushPose();
        poseStack.translate(0f, 0.04f, 0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 8f));

        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityTranslucentEmissive(WHITE_TEX));
        Matrix4f mat = poseStack.last().pose();
        float radius = 1.25f * Mth.sin(progress * (float) Math.PI);
        float alpha = 0.85f * (1f - progress * 0.65f);
        int segs = 20;
        for (int i = 0; i < segs; i++) {
            float a0 = (float) i / segs * Mth.TWO_PI;
            float a1 = (float) (i + 1) / segs * Mth.TWO_PI;
            vc.addVertex(mat, 0f, 0f, 0f).setColor(1f, 0.45f, 0.08f, alpha).setUv(0.5f, 0.5f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
            vc.addVertex(mat, Mth.cos(a0) * radius, 0f, Mth.sin(a0) * radius).setColor(0.85f, 0.12f, 0.05f, 0f)
                    .setUv(0f, 0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
            vc.addVertex(mat, Mth.cos(a1) * radius, 0f, Mth.sin(a1) * radius).setColor(0.85f, 0.12f, 0.05f, 0f)
                    .setUv(1f, 0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
            vc.addVertex(mat, 0f, 0f, 0f).setColor(1f, 0.45f, 0.08f, alpha).setUv(0.5f, 0.5f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
        }
        poseStack.popPose();
    }

    private void renderShieldTetherBeam(VolcanicSkeletonEntity wizard, Entity boss, float partialTicks, float time,
            PoseStack poseStack, MultiBufferSource bufferSource) {
        // The beam ends are taken 1.55 above the wizard and 2.85 above the boss at their
        // interpolated positions. Translating by the same 1.55 puts the local origin at the start
        // point, so delta is the far end in local coordinates.
        Vec3 from = wizard.getPosition(partialTicks).add(0, 1.55, 0);
        Vec3 to = boss.getPosition(partialTicks).add(0, 2.85, 0);
        Vec3 delta = to.subtract(from);
        poseStack.pushPose();
        poseStack.translate(0f, 1.55f, 0f);
        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityTranslucentEmissive(WHITE_TEX));
        Matrix4f mat = poseStack.last().pose();
        // The pulse runs from 0.3 to 1.0, so the half width w runs from 0.042 to 0.14.
        float pulse = 0.65f + 0.35f * Mth.sin(time * 0.45f);
        float w = 0.14f * pulse;
        float dx = (float) delta.x, dy = (float) delta.y, dz = (float) delta.z;

        // Two quads follow the same line, one spread along x and one along y, so the beam stays
        // visible from more directions. The colour shifts from orange near the wizard to red near
        // the boss.
        vc.addVertex(mat, -w, 0f, 0f).setColor(1f, 0.55f, 0.12f, 0.85f).setUv(0f, 0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
        vc.addVertex(mat, w, 0f, 0f).setColor(1f, 0.55f, 0.12f, 0.85f).setUv(1f, 0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
        vc.addVertex(mat, dx + w, dy, dz).setColor(1f, 0.15f, 0.22f, 0.85f).setUv(1f, 1f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
        vc.addVertex(mat, dx - w, dy, dz).setColor(1f, 0.15f, 0.22f, 0.85f).setUv(0f, 1f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);

        vc.addVertex(mat, 0f, -w, 0f).setColor(1f, 0.85f, 0.35f, 0.85f).setUv(0f, 0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
        vc.addVertex(mat, 0f, w, 0f).setColor(1f, 0.85f, 0.35f, 0.85f).setUv(1f, 0f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
        vc.addVertex(mat, dx, dy + w, dz).setColor(1f, 0.25f, 0.25f, 0.85f).setUv(1f, 1f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
        vc.addVertex(mat, dx, dy - w, dz).setColor(1f, 0.25f, 0.25f, 0.85f).setUv(0f, 1f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
        poseStack.popPose();
    }
}
