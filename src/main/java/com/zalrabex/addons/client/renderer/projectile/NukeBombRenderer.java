/*
 * Renders NukeBombEntity through GeckoLib with NukeBombModel, applying its two stored angles to
 * the pose before the inherited drawing runs. getRenderType builds the render type from the
 * entity's own texture. m_7392_ encloses the angle changes and the super call between m_85836_ and
 * m_85849_, so the orientation stays local to this entity.
 */
package com.zalrabex.addons.client.renderer.projectile;

import com.zalrabex.addons.client.model.projectile.NukeBombModel;
import com.zalrabex.addons.entity.projectile.NukeBombEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class NukeBombRenderer extends GeoEntityRenderer<NukeBombEntity> {
    public NukeBombRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new NukeBombModel());
    }

    @Override
    public RenderType getRenderType(NukeBombEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The texture argument goes unused; the type is built by RenderType.m_110473_ from what
        // m_5478_ returns for the entity.
        return RenderType.m_110473_(this.m_5478_(animatable));
    }

    @Override
    public void m_7392_(NukeBombEntity entityIn, float entityYaw, float partialTicks, PoseStack poseStack, @NotNull MultiBufferSource bufferIn, int packedLightIn) {
        poseStack.m_85836_();
        // Angles are Mth.m_14179_ of partialTicks, the stored previous field and the current
        // getter; the first is negated before the first Axis constant's conversion.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14179_(partialTicks, entityIn.f_19859_, entityIn.m_146908_())));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partialTicks, entityIn.f_19860_, entityIn.m_146909_())));

        super.m_7392_(entityIn, entityYaw, partialTicks, poseStack, bufferIn, packedLightIn);
        // Closes the m_85836_ at the top; if it were missing, these angles would apply to
        // everything drawn after.
        poseStack.m_85849_();
    }
}
