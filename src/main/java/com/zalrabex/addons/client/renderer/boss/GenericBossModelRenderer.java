/*
 * Draws an arena boss from a compiled model found by name, animating it from the entity's synced
 * animation id and start tick with a short cross-fade from the previous animation. render
 * interpolates body and head angles, builds a pose modifier that turns an optional head bone and
 * then passes every bone to an overridable hook, and draws under a body yaw rotation. Protected
 * hooks add tint, bone changes and extra drawing. A ring appears while the entity reports a
 * shockwave radius.
 */
package com.zalrabex.addons.client.renderer.boss;

import com.zalrabex.addons.client.boss.BossModelManager;
import com.zalrabex.addons.entity.boss.AbstractArenaBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class GenericBossModelRenderer<T extends AbstractArenaBossEntity> extends EntityRenderer<T> {

    protected static final ResourceLocation WHITE_TEX = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    private final String modelName;
    /**
     * Bone that follows head yaw and pitch; null turns head tracking off.
     */
    @Nullable
    private final String headBoneName;
    /**
     * Only returned by getTextureLocation; render does not read it.
     */
    private final ResourceLocation fallbackTexture;

    public GenericBossModelRenderer(EntityRendererProvider.Context context, String modelName,
            @Nullable String headBoneName, ResourceLocation fallbackTexture, float shadowRadius) {
        super(context);
        this.modelName = modelName;
        this.headBoneName = headBoneName;
        this.fallbackTexture = fallbackTexture;
        this.shadowRadius = shadowRadius;
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return fallbackTexture;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        // Looked up on every frame. With no model found, render returns before super.render, so
        // nothing at all is drawn for the entity.
        BossModelManager.CompiledModel model = BossModelManager.getModel(modelName);
        if (model == null) {
            return;
        }

        float bodyYaw = net.minecraft.util.Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);
        // Head yaw is made relative to the body because the whole model is later rotated by
        // bodyYaw.
        float headYaw = net.minecraft.util.Mth.rotLerp(partialTicks, entity.yHeadRotO, entity.yHeadRot) - bodyYaw;
        float headPitch = net.minecraft.util.Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());

        int curAnimId = entity.getAnimId();
        String curAnimName = entity.getAnimName(curAnimId);
        // Seconds into the current animation at 20 ticks per second. For example, 30 ticks past
        // the start tick plus 0.5 partial gives 1.525 s. A start tick ahead of tickCount clamps to
        // 0.
        float curSec = Math.max(0f, (entity.tickCount - entity.getAnimStartTick() + partialTicks) / 20f);

        String prevAnimName = entity.getAnimName(entity.clientPrevAnimId);
        // The previous animation is held at the time it had when the switch happened, so the blend
        // mixes from a still pose.
        float prevSec = entity.clientPrevAnimFrozenSec;
        float blendTicks = entity.tickCount - entity.clientAnimSwitchTick + partialTicks;
        // The cross-fade lasts 3.5 ticks: 1.75 ticks after clientAnimSwitchTick gives alpha 0.5,
        // and from 3.5 ticks on it is 1, the current animation alone.
        float blendAlpha = isInstantAnimation(entity, curAnimId)
                ? 1f
                : Mth.clamp(blendTicks / 3.5f, 0f, 1f);

        // The hurt flag in the overlay gives the damage flash while hurtTime is above 0.
        int overlay = OverlayTexture.pack(OverlayTexture.u(0f), entity.hurtTime > 0);
        int tint = getCustomTint(entity, partialTicks);

        // Yaw clamped to ±45 times 0.65 (at most 29.25 degrees) and pitch clamped to ±25 times
        // 0.55 (at most 13.75) are added to the head bone's animated rotation. Then every bone,
        // head included, goes to modifyBonePose.
        BossModelManager.ProceduralPoseModifier poseModifier = (bone, tf) -> {
            if (headBoneName != null && headBoneName.equals(bone)) {
                tf.ry += net.minecraft.util.Mth.clamp(headYaw, -45f, 45f) * 0.65f;
                tf.rx += net.minecraft.util.Mth.clamp(headPitch, -25f, 25f) * 0.55f;
            }
            modifyBonePose(entity, bone, tf, partialTicks);
        };

        poseStack.pushPose();
        // 180 minus body yaw turns the model to face the body direction; everything up to popPose
        // shares this rotation.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - bodyYaw));
        BossModelManager.renderCompiledModel(model, curAnimName, curSec, prevAnimName, prevSec, blendAlpha,
                poseModifier, null, poseStack, bufferSource, packedLight, overlay, tint, entity.tickCount);
        renderExtraInBodySpace(entity, curAnimId, curSec, partialTicks, poseStack, bufferSource, packedLight);
        poseStack.popPose();

        // Called after popPose, so this hook sees the pose stack without the body rotation.
        renderExtraInWorldSpace(entity, partialTicks, poseStack, bufferSource, packedLight);

        float ringRadius = entity.getShockwaveRadius();
        // Below 0.2 no ring is drawn; 0.2 is also the smallest inner radius the ring uses.
        if (ringRadius > 0.2f) {
            renderJumpableShockwaveRing(ringRadius, poseStack, bufferSource);
        }

        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /** Skip cross-fade while the arena intro is active. */
    protected boolean isInstantAnimation(T entity, int animId) {
        return entity.isArenaIntroActive();
    }

    /**
     * The result is the tint passed to the model draw. Stunned-and-vulnerable wins over phase: the
     * two middle bytes pulse together between 130 and 240, with the high and low bytes at 0xFF.
     * From phase 3 the two low bytes swing between 195 and 255 under the fixed 0xFFFF top half.
     * Otherwise all bytes are 0xFF.
     */
    protected int getCustomTint(T entity, float partialTicks) {
        if (entity.getInvulnMode() == AbstractArenaBossEntity.STATE_STUNNED_VULNERABLE) {
            int pulse = 185 + (int) (55f * Mth.sin((entity.tickCount + partialTicks) * 0.6f));
            return 0xFF000000 | (pulse << 16) | (pulse << 8) | 0xFF;
        }
        if (entity.getPhase() >= 3) {
            int g = 225 + (int) (30f * Mth.sin((entity.tickCount + partialTicks) * 0.35f));
            return 0xFFFF0000 | (g << 8) | g;
        }
        return 0xFFFFFFFF;
    }

    /**
     * Called for every bone on each frame, after the head adjustment; empty by default.
     */
    protected void modifyBonePose(T entity, String bone, BossModelManager.BoneTransform tf, float partialTicks) {
    }

    /**
     * Runs inside the yaw-rotated pose, so anything drawn here turns with the body.
     */
    protected void renderExtraInBodySpace(T entity, int animId, float animSec, float partialTicks,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
    }

    /**
     * Runs after the body rotation is popped, in the entity's unrotated frame.
     */
    protected void renderExtraInWorldSpace(T entity, float partialTicks, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
    }

    /**
     * Draws a sloped band of 40 quads, raised 0.32. Each quad's inner edge lies at y 0 and is
     * nearly transparent, while its outer edge sits 0.35 higher and is mostly opaque. For radius 1
     * the inner edge is at 0.45 and the outer edge at 1.35.
     */
    protected void renderJumpableShockwaveRing(float radius, PoseStack poseStack, MultiBufferSource bufferSource) {
        poseStack.pushPose();
        poseStack.translate(0f, 0.32f, 0f);

        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityTranslucentEmissive(WHITE_TEX));
        Matrix4f mat = poseStack.last().pose();
        int segs = 40;
        float innerR = Math.max(0.2f, radius - 0.55f);
        float outerR = radius + 0.35f;

        for (int i = 0; i < segs; i++) {
            float a0 = (float) i / segs * Mth.TWO_PI;
            float a1 = (float) (i + 1) / segs * Mth.TWO_PI;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1), s1 = Mth.sin(a1);

            vc.addVertex(mat, c0 * innerR, 0f, s0 * innerR).setColor(1f, 0.15f, 0.25f, 0.15f).setUv(0f, 0f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
            vc.addVertex(mat, c0 * outerR, 0.35f, s0 * outerR).setColor(1f, 0.65f, 0.2f, 0.9f).setUv(1f, 0f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
            vc.addVertex(mat, c1 * outerR, 0.35f, s1 * outerR).setColor(1f, 0.65f, 0.2f, 0.9f).setUv(1f, 1f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
            vc.addVertex(mat, c1 * innerR, 0f, s1 * innerR).setColor(1f, 0.15f, 0.25f, 0.15f).setUv(0f, 1f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(0f, 1f, 0f);
        }

        poseStack.popPose();
    }
}
