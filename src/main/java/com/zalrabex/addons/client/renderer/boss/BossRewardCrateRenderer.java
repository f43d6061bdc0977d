/*
 * Renders the boss reward crate entity from the compiled model "crate_<tier>", driven by the crate
 * state and the time since the state began. While closed the crate idles and bobs. While opening
 * it plays "open" from the state start and, for the first 1.4 s, animates a tier-specific key
 * model that drops in, turns in the lock and lifts out. Opened and disappearing crates hold the
 * open pose; a disappearing crate shrinks away over 20 ticks. Outside the disappearing state a
 * billboard label is drawn above the crate, but only within 48 blocks.
 */
package com.zalrabex.addons.client.renderer.boss;

import com.zalrabex.addons.client.boss.BossModelManager;
import com.zalrabex.addons.entity.boss.BossRewardCrateEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class BossRewardCrateRenderer extends EntityRenderer<BossRewardCrateEntity> {

    private static final ResourceLocation FALLBACK_TEX = ResourceLocation.fromNamespaceAndPath(
            "minefield_mods_addons",
            "textures/entity/crates/crate_4.png"
    );

    // Lock center points in Blockbench coordinates (pixels).
    private static final float[][] KEY_CENTERS = new float[][]{
            {8f, 5.25f, 9f},    // Tier 1
            {8f, 2.00f, -0.5f}, // Tier 2
            {1f, 0.50f, -0.75f},   // Tier 3
            {8f, 2.00f, -0.6f}  // Tier 4
    };

    public BossRewardCrateRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.95f;
    }

    @Override
    public ResourceLocation getTextureLocation(BossRewardCrateEntity entity) {
        return FALLBACK_TEX;
    }

    @Override
    public void render(BossRewardCrateEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        int tier = entity.getTier();
        // The model name depends on the tier; if no model is loaded for that tier, nothing is
        // drawn, including the shadow and base rendering.
        BossModelManager.CompiledModel crateModel = BossModelManager.getModel("crate_" + tier);
        if (crateModel == null) {
            return;
        }

        int state = entity.getCrateState();
        // Ticks since the current state began, clamped at 0; used for the opening time and for the
        // disappearing fade.
        float elapsedTicks = Math.max(0f, (float) (entity.tickCount - entity.getStateStartTick()) + partialTicks);
        float elapsedSec = elapsedTicks / 20f;

        float modelScale = 1.28f;
        float yBob = 0f;
        String animName;
        float animSec;

        // 1 = opening, 2 = opened, 3 = disappearing
        switch (state) {
            case 1 -> {
                animName = "open";
                animSec = elapsedSec;
            }
            case 2 -> {
                animName = "open";
                // The opened pose uses a fixed 10 s into "open", so it stays the same each frame
                // instead of advancing.
                animSec = 10.0f;
            }
            case 3 -> {
                animName = "open";
                animSec = 10.0f;
                // The fade runs from 1 to 0 over 20 ticks, and the scale follows its square; at 10
                // ticks the scale is 1.28 × 0.25 = 0.32.
                float fade = 1f - Mth.clamp(elapsedTicks / 20f, 0f, 1f);
                modelScale *= (fade * fade);
            }
            default -> {
                animName = "idle";
                animSec = ((float) entity.tickCount + partialTicks) / 20f;
                // A bob of 0.03 blocks, with a period of 2π / 0.1 ≈ 63 ticks.
                yBob = 0.03f * Mth.sin(((float) entity.tickCount + partialTicks) * 0.1f);
            }
        }

        // While disappearing, the scale drops to 0.01 or below once fade ≤ ~0.088, about 18.2
        // ticks in. From then on nothing is drawn.
        if (modelScale <= 0.01f) {
            return;
        }

        float yaw = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        poseStack.pushPose();
        poseStack.translate(0.0f, yBob, 0.0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - yaw));
        poseStack.scale(modelScale, modelScale, modelScale);
        BossModelManager.renderCompiledModel(
                crateModel,
                animName,
                animSec,
                null,
                0f,
                1f,
                null,
                null,
                poseStack,
                bufferSource,
                packedLight,
                OverlayTexture.NO_OVERLAY,
                0xFFFFFFFF,
                entity.tickCount
        );

        // The key is drawn before popPose, so it takes on the crate's bob, yaw and scale. 1.4 s
        // matches the end of the key's last phase.
        if (state == 1 && elapsedSec <= 1.4f) {
            renderAnimatedUnlockKey(tier, elapsedSec, poseStack, bufferSource, entity.tickCount);
        }
        poseStack.popPose();

        // The label is drawn after popPose, so the crate's rotation and scale do not apply to it.
        if (state != 3) {
            renderFloatingLabel(entity, state, poseStack, bufferSource, packedLight);
        }

        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Three timed phases: a drop with tumble until 0.55 s, insert and turn until 1.0 s, then lift,
     * spin and shrink until 1.4 s.
     */
    private void renderAnimatedUnlockKey(int tier, float sec, PoseStack poseStack, MultiBufferSource bufferSource, int tickCount) {
        BossModelManager.CompiledModel keyModel = BossModelManager.getModel("key_" + tier);
        if (keyModel == null) {
            return;
        }
        // The tier is clamped, so a tier outside 1..4 uses the nearest row.
        float[] center = KEY_CENTERS[Mth.clamp(tier - 1, 0, 3)];

        float keyY;
        float keyZ;
        float spinYaw;
        float lockRoll = 0f;
        float keyScale = 1.15f;

        if (sec < 0.55f) {
            // Falls in front of lock with tumble.
            float t = sec / 0.55f;
            // Cubic ease-out: t = 0.5 gives 0.875, so the key slows as it reaches the lock.
            float ease = 1f - (1f - t) * (1f - t) * (1f - t);
            keyY = Mth.lerp(ease, 1.85f, 0.66f);
            keyZ = -1.05f;
            spinYaw = Mth.lerp(ease, 0f, 360f);
        } else if (sec < 1.0f) {
            // Inserts into lock, then rotates to unlock.
            float t = (sec - 0.55f) / 0.45f;
            // Smoothstep easing for the push into the lock.
            float ease = t * t * (3f - 2f * t);
            keyY = 0.66f;
            keyZ = Mth.lerp(ease, -1.05f, -0.68f);
            spinYaw = 0f;
            // The turn waits until t = 0.35 (sec ≈ 0.7075) and reaches 90 degrees at t = 1.
            lockRoll = Mth.lerp(Math.max(0f, (t - 0.35f) / 0.65f), 0f, 90f);
        } else {
            // Remove from lock: lift out, spin and shrink.
            float t = (sec - 1.0f) / 0.40f;
            // t runs 0..1 over 0.4 s; at sec 1.2, t = 0.5, so the key rises 0.14 and its scale is
            // 1.15 × 0.5 = 0.575.
            keyY = 0.66f + t * 0.28f;
            keyZ = -0.68f;
            spinYaw = t * 180f;
            lockRoll = 90f;
            keyScale *= Math.max(0f, 1f - t);
        }
        // Skips the near-invisible last moments, roughly t ≥ 0.983.
        if (keyScale <= 0.02f) {
            return;
        }

        poseStack.pushPose();
        poseStack.translate(0.0f, keyY, keyZ);
        poseStack.mulPose(Axis.YP.rotationDegrees(spinYaw));
        poseStack.mulPose(Axis.ZP.rotationDegrees(lockRoll));
        poseStack.scale(keyScale, keyScale, keyScale);
        // The centre offset is applied last, so spin, roll and scale all turn about the key's lock
        // centre, converted from pixels to blocks.
        poseStack.translate(-(center[0] / 16f), -(center[1] / 16f), -(center[2] / 16f));
        BossModelManager.renderCompiledModel(
                keyModel,
                null,
                0f,
                null,
                0f,
                1f,
                null,
                null,
                poseStack,
                bufferSource,
                0xF000F0,
                OverlayTexture.NO_OVERLAY,
                0xFFFFFFFF,
                tickCount
        );
        poseStack.popPose();
    }

    private void renderFloatingLabel(BossRewardCrateEntity entity, int state, PoseStack poseStack,
                                     MultiBufferSource bufferSource, int packedLight) {
        // The label is skipped when the camera is more than 48 blocks away, compared as a squared
        // distance.
        double distSq = this.entityRenderDispatcher.distanceToSqr(entity);
        if (distSq > 48d * 48d) {
            return;
        }

        Component topLine = Component.translatable("gui.minefield.crate.hologram_title");
        Component subLine;
        if (state == 2) {
            int rem = entity.getDespawnSecondsRemaining();
            // Remaining seconds shown as mm:ss; 125 becomes "02:05".
            subLine = Component.literal(String.format(Locale.ROOT, "§aAbierto • Desaparece en %02d:%02d", rem / 60, rem % 60));
        } else if (state == 1) {
            subLine = Component.literal("§e✦ Desbloqueando con llave... ✦");
        } else {
            subLine = Component.literal("§eClic Derecho para abrir");
        }

        Font font = Minecraft.getInstance().font;
        poseStack.pushPose();
        // Lifts the label 2.35 blocks and faces it to the camera. The negative Y scale flips the
        // text so it reads upright.
        poseStack.translate(0.0, 2.35, 0.0);
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        poseStack.scale(0.025F, -0.025F, 0.025F);
        Matrix4f mat = poseStack.last().pose();

        // A negative half width centres each line on the entity.
        float w1 = -font.width(topLine) / 2.0F;
        float w2 = -font.width(subLine) / 2.0F;
        // Background opacity from the player's options, with 0.35 as the default, shifted into the
        // alpha byte.
        int bg = (int) (Minecraft.getInstance().options.getBackgroundOpacity(0.35f) * 255.0f) << 24;

        // The title is drawn above and the status line below, both at full-bright light.
        font.drawInBatch(topLine, w1, -10.0f, 0xFFFFD166, false, mat, bufferSource, Font.DisplayMode.NORMAL, bg, 0xF000F0);
        font.drawInBatch(subLine, w2, 1.0f, 0xFFFFFFFF, false, mat, bufferSource, Font.DisplayMode.NORMAL, bg, 0xF000F0);
        poseStack.popPose();
    }
}
