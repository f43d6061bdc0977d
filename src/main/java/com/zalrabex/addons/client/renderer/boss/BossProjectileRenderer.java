/*
 * Renders boss projectiles in one of two looks, chosen by getProjType. Type 0 is a crescent blade
 * built from vertices, translucent and emissive, aimed along the velocity and rolled by
 * getRollDeg. Any other type draws the "wizard_fireball" compiled model, spinning on two axes at
 * full brightness. Both paths lift the origin by 0.25 and scale by getVisualScale inside a single
 * push/pop. render never calls the base render.
 */
package com.zalrabex.addons.client.renderer.boss;

import com.zalrabex.addons.client.boss.BossModelManager;
import com.zalrabex.addons.entity.boss.BossProjectileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class BossProjectileRenderer extends EntityRenderer<BossProjectileEntity> {

    private static final ResourceLocation WHITE_TEX = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    public BossProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(BossProjectileEntity entity) {
        return WHITE_TEX;
    }

    @Override
    public void render(BossProjectileEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        float scale = entity.getVisualScale();
        int type = entity.getProjType();

        poseStack.pushPose();
        if (type == 0) {
            // Una sola cuchilla en arco orientada según la velocidad.
            Vec3 vel = entity.getDeltaMovement();
            // atan2(x, z) gives the heading about Y, with zero along +Z; a velocity of (1, 0, 0)
            // gives 90 degrees.
            float yaw = (float) (Mth.atan2(vel.x, vel.z) * (180.0 / Math.PI));
            poseStack.translate(0.0, 0.25, 0.0);
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
            // Roll is applied after yaw, so it turns the blade within its travel-aligned frame.
            poseStack.mulPose(Axis.ZP.rotationDegrees(entity.getRollDeg()));
            poseStack.scale(scale, scale, scale);
            renderBloodCrescentBlade(poseStack, bufferSource);
        } else {
            // WIZARD FIREBALL: modelo giratorio.
            BossModelManager.CompiledModel fbModel = BossModelManager.getModel("wizard_fireball");
            // 18 degrees per tick is a full turn per second at 20 ticks; the X axis turns at 0.7
            // of that rate, so the two spins never line up.
            float spin = ((float) entity.tickCount + partialTicks) * 18f;
            poseStack.translate(0.0, 0.25, 0.0);
            poseStack.scale(scale * 1.25f, scale * 1.25f, scale * 1.25f);
            poseStack.mulPose(Axis.YP.rotationDegrees(spin));
            poseStack.mulPose(Axis.XP.rotationDegrees(spin * 0.7f));
            // The model is drawn only if it is loaded and has root bones.
            if (fbModel != null && !fbModel.roots().isEmpty()) {
                // This comes after the rotations, so the model is shifted inside the spinning
                // frame and turns about the origin set above. In 1/16-block pixels the offsets are
                // 6.5, 14.5 and 5.
                poseStack.translate(0.40625, -0.90625, 0.3125);
                // No animation at time 0, full-bright light 0xF000F0, no overlay and an opaque
                // white tint.
                BossModelManager.renderCompiledModel(fbModel, null, 0.0f, null, 0.0f, 1.0f, null, null,
                        poseStack, bufferSource, 0xF000F0, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, entity.tickCount);
            }
        }
        poseStack.popPose();
    }

    private void renderBloodCrescentBlade(PoseStack poseStack, MultiBufferSource bufferSource) {
        // A white texture with an emissive translucent type means the vertex colours and alphas
        // alone decide the look.
        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityTranslucentEmissive(WHITE_TEX));
        Matrix4f mat = poseStack.last().pose();
        // 14 quads cover 1.65 radians (about 94.5 degrees) of a ring between radius 0.85 and 1.75.
        int segs = 14;
        float arcSpan = 1.65f;
        float innerR = 0.85f;
        float outerR = 1.75f;
        for (int i = 0; i < segs; i++) {
            // u runs from -0.5 to +0.5 across the arc, so the angles span -0.825..0.825 rad,
            // centred on +Z.
            float u0 = (float) i / segs - 0.5f;
            float u1 = (float) (i + 1) / segs - 0.5f;
            float a0 = u0 * arcSpan;
            float a1 = u1 * arcSpan;
            // Taper is 1 at the centre and falls to 1 - 0.925 = 0.075 at the ends; the outer alpha
            // then becomes max(0.1, 0.069) = 0.1.
            float taper0 = 1.0f - Math.abs(u0 * 1.85f);
            float taper1 = 1.0f - Math.abs(u1 * 1.85f);
            float x0i = Mth.sin(a0) * innerR;
            // The -0.80 shift sets the arc's middle between z = 0.05 (inner) and z = 0.95 (outer),
            // just ahead of the origin.
            float z0i = Mth.cos(a0) * innerR - 0.80f;
            float x0o = Mth.sin(a0) * outerR;
            float z0o = Mth.cos(a0) * outerR - 0.80f;
            float x1o = Mth.sin(a1) * outerR;
            float z1o = Mth.cos(a1) * outerR - 0.80f;
            float x1i = Mth.sin(a1) * innerR;
            float z1i = Mth.cos(a1) * innerR - 0.80f;
            // Each quad goes inner0, outer0, outer1, inner1. The inner edge stays dark red at
            // alpha 0.15, and the outer edge is brighter and fades by the taper.
            vc.addVertex(mat, x0i, 0f, z0i).setColor(0.65f, 0.02f, 0.12f, 0.15f).setUv(0f, 0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(0f, 1f, 0f);
            vc.addVertex(mat, x0o, 0f, z0o).setColor(1f, 0.16f, 0.26f, Math.max(0.1f, 0.92f * taper0)).setUv(1f, 0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(0f, 1f, 0f);
            vc.addVertex(mat, x1o, 0f, z1o).setColor(1f, 0.16f, 0.26f, Math.max(0.1f, 0.92f * taper1)).setUv(1f, 1f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(0f, 1f, 0f);
            vc.addVertex(mat, x1i, 0f, z1i).setColor(0.65f, 0.02f, 0.12f, 0.15f).setUv(0f, 1f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(0f, 1f, 0f);
        }
    }
}
