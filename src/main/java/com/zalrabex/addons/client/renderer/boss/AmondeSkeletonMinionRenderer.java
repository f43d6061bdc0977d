/*
 * Draws the skeleton minion from the compiled model "amonde_skeleton_minion", and skips the frame
 * while that model is not loaded. Each frame it interpolates the body and head angles and works
 * out how far the current animation has run from the entity's start tick. It cross-fades from the
 * previous animation, held at its frozen time, over 3 ticks. A pose modifier turns the "hi_head"
 * bone toward where the entity looks. The body rotation sits inside push/pop, so it is undone
 * before the base render call.
 */
package com.zalrabex.addons.client.renderer.boss;

import com.zalrabex.addons.client.boss.BossModelManager;
import com.zalrabex.addons.entity.boss.AmondeSkeletonMinionEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class AmondeSkeletonMinionRenderer extends EntityRenderer<AmondeSkeletonMinionEntity> {

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/entity/bosses/skeleton_minion.png");

    public AmondeSkeletonMinionRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.55F;
    }

    @Override
    public ResourceLocation getTextureLocation(AmondeSkeletonMinionEntity entity) {
        return TEX;
    }

    @Override
    public void render(AmondeSkeletonMinionEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        BossModelManager.CompiledModel model = BossModelManager.getModel("amonde_skeleton_minion");
        if (model == null) return;

        float bodyYaw = Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);
        // Head yaw is taken relative to the body and wrapped into -180..180; for example, body 170
        // and head -170 give 20 rather than -340.
        float headYaw = Mth.wrapDegrees(Mth.rotLerp(partialTicks, entity.yHeadRotO, entity.yHeadRot) - bodyYaw);
        float headPitch = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());

        int curAnimId = entity.getAnimId();
        String curAnim = entity.getAnimName(curAnimId);
        // Seconds into the current animation, as (ticks since start + partial tick) / 20; 30 ticks
        // plus 0.5 gives 1.525 s. It is clamped at 0 in case the start tick is ahead of the local
        // tick count.
        float curSec = Math.max(0f, ((float) (entity.tickCount - entity.getAnimStartTick()) + partialTicks) / 20f);

        String prevAnim = entity.getAnimName(entity.clientPrevAnimId);
        float prevSec = entity.clientPrevAnimFrozenSec;
        // Blend weight rises linearly from 0 to 1 over 3 ticks after the client saw the switch;
        // 1.5 ticks after the switch it is 0.5.
        float blend = Mth.clamp(((float) (entity.tickCount - entity.clientAnimSwitchTick) + partialTicks) / 3f, 0f, 1f);

        // Sets the red hurt flash in the overlay while hurtTime is positive.
        int overlay = OverlayTexture.pack(OverlayTexture.u(0), entity.hurtTime > 0);
        // ARGB tint: a lavender tint while the shield link is active, otherwise opaque white.
        int tint = entity.isShieldLinked() ? 0xFFD0A0FF : 0xFFFFFFFF;

        BossModelManager.ProceduralPoseModifier mod = (boneKey, tf) -> {
            if ("hi_head".equals(boneKey)) {
                // Yaw is limited to ±40 and scaled by 0.65, so the head turns at most 26 degrees;
                // pitch is limited to ±25 at half strength, so at most 12.5 degrees.
                tf.ry += Mth.clamp(headYaw, -40f, 40f) * 0.65f;
                tf.rx += Mth.clamp(headPitch, -25f, 25f) * 0.50f;
            }
        };

        poseStack.pushPose();
        // 180 - bodyYaw turns the model to match the entity's facing in world space.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - bodyYaw));
        BossModelManager.renderCompiledModel(model, curAnim, curSec, prevAnim, prevSec, blend, mod, null,
                poseStack, bufferSource, packedLight, overlay, tint, entity.tickCount);
        poseStack.popPose();

        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
