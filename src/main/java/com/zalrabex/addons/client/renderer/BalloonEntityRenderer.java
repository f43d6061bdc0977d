/*
 * Draws a floating balloon entity each frame. It derives a bob offset, sway angles and scale from
 * the entity's tick count and animation settings, then layers one of three effects on top:
 * popping, spawning or stress. The transformed pose goes to BalloonModelRenderer for the 3D model.
 * When the rope is enabled, resolveRopeTarget picks the far end (a fixed anchor in static mode,
 * otherwise the owning player) and renderLeashLine draws a two-strip leash to it, with
 * addVertexPair emitting each segment. shouldRender reuses the same target so a balloon whose rope
 * is on screen is still drawn while its body is not.
 */
package com.zalrabex.addons.client.renderer;

import com.zalrabex.addons.entity.BalloonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class BalloonEntityRenderer extends EntityRenderer<BalloonEntity> {
    public BalloonEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0f;
        this.shadowStrength = 0.0f;
    }

    @Override
    public boolean shouldRender(BalloonEntity entity, Frustum frustum, double x, double y, double z) {
        // The default check only covers the entity's own box, so a balloon can fall back to
        // testing its rope. The rope end is taken at partial tick 1.0 because this method receives
        // no partial tick.
        if (super.shouldRender(entity, frustum, x, y, z)) return true;
        if (entity.isShowRope()) {
            Vec3 holdPos = resolveRopeTarget(entity, 1.0F);
            if (holdPos != null) {
                // The box spans the balloon position and the rope end, grown by half a block on
                // every side so the thin rope near an edge still counts as visible.
                AABB aabb = new AABB(entity.position(), holdPos).inflate(0.5);
                return frustum.isVisible(aabb);
            }
        }
        return false;
    }

    @Override
    public void render(BalloonEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The slot index shifts the phase by 19 ticks per slot, so balloons with different slot
        // indices bob and sway out of step.
        float ticks = entity.tickCount + partialTick + entity.getSlotIndex() * 19.0F;
        float amp = entity.getBobAmplitude();
        float speed = entity.getBobSpeed();
        String anim = entity.getAnimPreset();

        float bob;
        if ("bouncy".equals(anim)) {
            // The absolute sine never drops below the rest height and runs at 1.4 times the speed;
            // with amplitude 0.1 the peak is 0.135.
            bob = Math.abs(Mth.sin(ticks * speed * 1.4F)) * amp * 1.35F;
        } else {
            bob = Mth.sin(ticks * speed) * amp;
        }

        double dx = entity.getX() - entity.xo;
        double dz = entity.getZ() - entity.zo;

        float sway = entity.getSwayAmplitude();
        // Horizontal movement adds a tilt of 50 degrees per block per tick. Moving 0.1 blocks
        // along +z gives -5 degrees of pitch, and the clamp caps it at 24 degrees, which is
        // reached at 0.48 blocks per tick.
        float pitch = Mth.sin(ticks * 0.06F) * sway + (float) Mth.clamp(-dz * 50.0, -24.0, 24.0);
        float roll = Mth.cos(ticks * 0.055F) * sway + (float) Mth.clamp(dx * 50.0, -24.0, 24.0);

        float scale = entity.getBalloonScale();
        if ("pulse".equals(anim)) {
            // The pulse preset varies the size by up to 7 percent either way.
            scale *= 1.0F + 0.07F * Mth.sin(ticks * 0.12F);
        }

        float stress = entity.getStressLevel();
        int pop = entity.getPoppingTicks();
        int spawn = entity.getSpawnAnimTicks();

        float shakeX = 0.0F;
        float shakeZ = 0.0F;
        float spawnLift = 0.0F;
        float squashXZ = 1.0F;
        float squashY = 1.0F;

        // Only one effect applies, in the order pop, then spawn, then stress. A stress level of
        // 0.05 or below is ignored.
        if (pop > 0) {
            // At intensity 1 the balloon is 52 percent larger, 16 percent wider and 10 percent
            // flatter, and it shakes and tilts by up to 16 degrees.
            float intensity = Mth.clamp((pop + partialTick) / BalloonEntity.POP_ANIM_DURATION, 0.0F, 1.0F);
            scale *= 1.0F + 0.52F * intensity * intensity;
            squashXZ = 1.0F + 0.16F * intensity;
            squashY = 1.0F - 0.1F * intensity;
            shakeX = Mth.sin(ticks * 3.4F) * 0.085F * intensity;
            shakeZ = Mth.cos(ticks * 3.9F) * 0.085F * intensity;
            pitch += Mth.sin(ticks * 2.8F) * 16.0F * intensity;
            roll += Mth.cos(ticks * 3.1F) * 16.0F * intensity;
        } else if (spawn > 0) {
            // t is 0 when spawnAnimTicks equals SPAWN_ANIM_DURATION and approaches 1 as it nears
            // zero.
            float t = Mth.clamp(1.0F - (spawn - partialTick) / BalloonEntity.SPAWN_ANIM_DURATION, 0.0F, 1.0F);
            // Overshoot is 0 at t=0 and 1 at t=1, and it passes above 1 in between. For example,
            // at t=0.5 it is 1 - 0.275 + 0.3 = 1.025.
            float overshoot = 1.0F + 2.2F * (t - 1.0F) * (t - 1.0F) * (t - 1.0F) + 1.2F * (t - 1.0F) * (t - 1.0F);
            float ease = 1.0F - (1.0F - t) * (1.0F - t) * (1.0F - t);
            // Maps overshoot onto 8 percent to full size, so 0 gives 0.08 and 1.025 gives about
            // 1.023, a brief over-inflation.
            float inflate = Mth.lerp(Mth.clamp(overshoot, 0.0F, 1.14F), 0.08F, 1.0F);
            scale *= inflate;
            float wobble = Mth.sin(t * (float) Math.PI);
            squashY = 1.0F + 0.2F * wobble;
            squashXZ = 1.0F - 0.1F * wobble;
            // Ease-out cubic, so the balloon starts 0.42 blocks low and rises to rest quickly at
            // first, then slowly.
            spawnLift = -0.42F * (1.0F - ease);
            roll += (1.0F - t) * 12.0F * Mth.sin(t * 8.5F);
            pitch += (1.0F - t) * 8.0F * Mth.cos(t * 7.0F);
        } else if (stress > 0.05F) {
            scale *= 1.0F + 0.14F * stress;
            shakeX = Mth.sin(ticks * 2.4F) * 0.035F * stress;
            shakeZ = Mth.cos(ticks * 2.7F) * 0.035F * stress;
            pitch += Mth.sin(ticks * 1.9F) * 6.5F * stress;
            roll += Mth.cos(ticks * 2.1F) * 6.5F * stress;
        }

        // The same vertical offset is passed to the rope so the rope starts where the shifted
        // balloon is drawn.
        float totalBob = bob + spawnLift;

        poseStack.pushPose();
        poseStack.translate(shakeX, totalBob, shakeZ);

        float yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        poseStack.mulPose(Axis.ZP.rotationDegrees(roll));

        // The squash factors are 1 outside the pop and spawn effects, so the scale call is only
        // needed in those two cases.
        if (pop > 0 || spawn > 0) {
            poseStack.scale(squashXZ, squashY, squashXZ);
        }

        BalloonModelRenderer.renderBalloon3D(
            entity.getModelId(),
            entity.getTextureId(),
            entity.getTintRgb(),
            scale,
            poseStack,
            bufferSource,
            packedLight
        );
        // The pose is restored before the rope so the balloon's rotation, shake and scale do not
        // bend the rope.
        poseStack.popPose();

        if (entity.isShowRope()) {
            Vec3 holdPos = resolveRopeTarget(entity, partialTick);
            if (holdPos != null) {
                renderLeashLine(entity, partialTick, totalBob, poseStack, bufferSource, holdPos);
            }
        }

        // The base class still draws its own parts, such as the name tag.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Nullable
    private Vec3 resolveRopeTarget(BalloonEntity entity, float partialTick) {
        if (entity.isStaticMode()) return entity.getAnchorPos();
        var uuid = entity.getOwnerUuid();
        if (uuid == null) return null;
        var owner = entity.level().getPlayerByUUID(uuid);
        if (owner == null) return null;
        Minecraft mc = Minecraft.getInstance();
        // For the local player in first person, the rope end is placed at 55 percent of the
        // player's height instead of the player's rope-hold position.
        if (owner == mc.player && mc.options.getCameraType().isFirstPerson()) {
            return owner.getPosition(partialTick).add(0, owner.getBbHeight() * 0.55, 0);
        }
        return owner.getRopeHoldPosition(partialTick);
    }

    private void renderLeashLine(BalloonEntity entity, float partialTick, float bobOffset, PoseStack poseStack, MultiBufferSource bufferSource, Vec3 holdPos) {
        poseStack.pushPose();
        double balloonX = Mth.lerp(partialTick, entity.xo, entity.getX());
        // The 0.02 lift matches the translate below, so the deltas are measured from the point
        // where the rope's pose starts.
        double balloonY = Mth.lerp(partialTick, entity.yo, entity.getY()) + bobOffset + 0.02;
        double balloonZ = Mth.lerp(partialTick, entity.zo, entity.getZ());
        poseStack.translate(0, bobOffset + 0.02, 0);

        float deltaX = (float)(holdPos.x - balloonX);
        float deltaY = (float)(holdPos.y - balloonY);
        float deltaZ = (float)(holdPos.z - balloonZ);

        VertexConsumer buf = bufferSource.getBuffer(RenderType.leash());
        Matrix4f mat = poseStack.last().pose();

        float offX1;
        float offZ1;
        float offX2;
        float offZ2;
        float horizSq = deltaX * deltaX + deltaZ * deltaZ;
        if (horizSq > 0.0001F) {
            // Scales the perpendicular (-deltaZ, deltaX) to a length of 0.0125, giving a strip
            // 0.025 wide. For a rope running 2 blocks along +x, offZ is 0.0125 and offX is 0.
            float inv = Mth.invSqrt(horizSq) * 0.025F / 2.0F;
            offX1 = deltaZ * inv;
            offZ1 = deltaX * inv;
            offX2 = offX1;
            offZ2 = offZ1;
        } else {
            // Rope is almost vertical: use fixed perpendicular offsets for the two strips
            offX1 = 0.015F;
            offZ1 = 0.0F;
            offX2 = 0.0F;
            offZ2 = 0.015F;
        }

        // Light is sampled at the balloon's eye and at the rope end, then blended per segment.
        BlockPos blockPos = BlockPos.containing(entity.getEyePosition(partialTick));
        BlockPos holdBlock = BlockPos.containing(holdPos);
        int blockLightStart = this.getBlockLightLevel(entity, blockPos);
        int blockLightEnd = this.getBlockLightLevel(entity, holdBlock);
        int skyLightStart = entity.level().getBrightness(LightLayer.SKY, blockPos);
        int skyLightEnd = entity.level().getBrightness(LightLayer.SKY, holdBlock);

        // Each loop emits 25 vertex pairs for segments 0 to 24. The first strip runs from the
        // balloon to the holder and the second runs back, with the vertical offsets swapped so the
        // two strips cross into a rope with thickness.
        for (int seg = 0; seg <= 24; ++seg) {
            addVertexPair(buf, mat, deltaX, deltaY, deltaZ, blockLightStart, blockLightEnd, skyLightStart, skyLightEnd, 0.025F, 0.025F, offX1, offZ1, seg, false);
        }
        for (int seg = 24; seg >= 0; --seg) {
            addVertexPair(buf, mat, deltaX, deltaY, deltaZ, blockLightStart, blockLightEnd, skyLightStart, skyLightEnd, 0.025F, 0.0F, offX2, offZ2, seg, true);
        }
        poseStack.popPose();
    }

    private static void addVertexPair(VertexConsumer buf, Matrix4f mat, float startX, float startY, float startZ,
                                       int blockLightStart, int blockLightEnd, int skyLightStart, int skyLightEnd,
                                       float zOffset, float eyeOffset, float offX, float offZ, int seg, boolean reverse) {
        // t is the fraction along the rope, so segment 12 gives 0.5. Light is blended linearly and
        // truncated to an int.
        float t = (float) seg / 24.0F;
        int blockLight = (int) Mth.lerp(t, blockLightStart, blockLightEnd);
        int skyLight = (int) Mth.lerp(t, skyLightStart, skyLightEnd);
        int packed = LightTexture.pack(blockLight, skyLight);
        // Darkening alternates by segment, with even segments darker on the first strip and odd
        // ones on the second, so the stripes interleave.
        float darken = seg % 2 == (reverse ? 1 : 0) ? 0.7F : 1.0F;
        float r = 0.5F * darken;
        float g = 0.4F * darken;
        float b = 0.3F * darken;
        float x = startX * t;
        // Both branches sag below a straight line. With startY=2 at t=0.5, y is 0.5 rather than 1,
        // and with startY=-2 it is -1.5 rather than -1.
        float y = startY > 0.0F ? startY * t * t : startY - startY * (1.0F - t) * (1.0F - t);
        float z = startZ * t;
        buf.addVertex(mat, x - offX, y + eyeOffset, z + offZ)
           .setColor(r, g, b, 1.0F).setLight(packed);
        buf.addVertex(mat, x + offX, y + zOffset - eyeOffset, z - offZ)
           .setColor(r, g, b, 1.0F).setLight(packed);
    }

    @Override
    public ResourceLocation getTextureLocation(BalloonEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
