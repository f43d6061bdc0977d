/*
 * Draws a visual-effect entity using whatever compiled model the entity names, and draws nothing
 * if the name is empty or the model is not loaded. It plays the entity's animation from its start
 * tick and turns the model to the interpolated yaw. It scales only when the scale differs from 1
 * and always draws at full brightness. The shadow radius is set to 0.
 */
package com.zalrabex.addons.client.renderer.boss;

import com.zalrabex.addons.client.boss.BossModelManager;
import com.zalrabex.addons.entity.boss.BossVfxEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class BossVfxRenderer extends EntityRenderer<BossVfxEntity> {

    private static final ResourceLocation FALLBACK_TEX = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    public BossVfxRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0f;
    }

    @Override
    public ResourceLocation getTextureLocation(BossVfxEntity entity) {
        return FALLBACK_TEX;
    }

    @Override
    public void render(BossVfxEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        String modelName = entity.getModelName();
        if (modelName == null || modelName.isEmpty()) {
            return;
        }
        BossModelManager.CompiledModel model = BossModelManager.getModel(modelName);
        if (model == null) {
            return;
        }

        float yaw = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        // Seconds since the animation start: (tickCount - start + partial) / 20, clamped at 0; 40
        // ticks give 2.0 s.
        float animSec = Math.max(0f, ((float) (entity.tickCount - entity.getAnimStartTick()) + partialTicks) / 20f);
        float scale = entity.getVfxScale();

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - yaw));
        // Scale is applied only if it differs from 1 by more than 0.001.
        if (Math.abs(scale - 1.0f) > 0.001f) {
            poseStack.scale(scale, scale, scale);
        }
        // Full-bright light and a tint of -1, which is opaque white ARGB.
        BossModelManager.renderCompiledModel(
                model,
                entity.getAnimName(),
                animSec,
                null,
                0f,
                1f,
                null,
                null,
                poseStack,
                bufferSource,
                0xF000F0,
                OverlayTexture.NO_OVERLAY,
                -1,
                entity.tickCount
        );
        poseStack.popPose();
    }
}
