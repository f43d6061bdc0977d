/*
 * Draws the illusionist rabbit from one fixed compiled model, playing the entity's current
 * animation under a yaw rotation toward the body, with no cross-fade, head tracking or pose
 * changes and a plain white tint.
 */
package com.zalrabex.addons.client.renderer.boss;

import com.zalrabex.addons.client.boss.BossModelManager;
import com.zalrabex.addons.entity.boss.IllusionistRabbitEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class IllusionistRabbitRenderer extends EntityRenderer<IllusionistRabbitEntity> {

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "minefield_mods_addons", "textures/entity/bosses/bl_illusionist_rabbit_first.png");

    public IllusionistRabbitRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.4f;
    }

    @Override
    public ResourceLocation getTextureLocation(IllusionistRabbitEntity entity) {
        return TEX;
    }

    @Override
    public void render(IllusionistRabbitEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        // With the model missing, render returns before super.render, so nothing is drawn for the
        // entity.
        BossModelManager.CompiledModel model = BossModelManager.getModel("bl_illusionist_rabbit");
        if (model == null) {
            return;
        }

        float bodyYaw = Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);
        String curAnim = entity.getAnimName(entity.getAnimId());
        // Seconds since the animation's start tick at 20 ticks per second, clamped at 0 if the
        // start tick lies ahead.
        float curSec = Math.max(0f, (entity.tickCount - entity.getAnimStartTick() + partialTicks) / 20f);
        // The hurt flag gives the damage flash while hurtTime is above 0.
        int overlay = OverlayTexture.pack(OverlayTexture.u(0f), entity.hurtTime > 0);

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - bodyYaw));
        // A null previous animation with blend alpha 1 shows the current animation alone.
        BossModelManager.renderCompiledModel(model, curAnim, curSec, null, 0f, 1f,
                null, null, poseStack, bufferSource, packedLight, overlay, 0xFFFFFFFF, entity.tickCount);
        poseStack.popPose();

        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
