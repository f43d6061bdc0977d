/*
 * Renders the crate chest block entity with the same tiered "crate_<tier>" models as the reward
 * crate. The tier is clamped to 1..4, and the model is turned to the block's FACING. Closed, it
 * loops "idle" on the block entity's animation tick. While opening, the smoothed open progress
 * picks a time inside a per-tier window of the "open" animation. The model is centred in the block
 * and drawn at 0.92 scale.
 */
package com.zalrabex.addons.client.renderer.boss;

import com.zalrabex.addons.block.CrateChestBlock;
import com.zalrabex.addons.block.entity.CrateChestBlockEntity;
import com.zalrabex.addons.client.boss.BossModelManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

public class CrateChestBlockEntityRenderer implements BlockEntityRenderer<CrateChestBlockEntity> {
    public CrateChestBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Per-tier start and end times, in seconds, within "open", indexed by tier - 1.
     */
    private static final float[] OPEN_START = new float[]{0.88f, 0.64f, 0.36f, 0.84f};
    private static final float[] OPEN_END = new float[]{1.68f, 1.20f, 1.56f, 1.56f};

    @Override
    public void render(CrateChestBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Clamping keeps tier - 1 a valid index into OPEN_START and OPEN_END.
        int tier = Mth.clamp(blockEntity.getTier(), 1, 4);
        BossModelManager.CompiledModel model = BossModelManager.getModel("crate_" + tier);
        if (model == null) {
            return;
        }
        // Falls back to NORTH when the block state has no FACING property.
        Direction facing = blockEntity.getBlockState().hasProperty(CrateChestBlock.FACING)
                ? blockEntity.getBlockState().getValue(CrateChestBlock.FACING)
                : Direction.NORTH;

        float open = blockEntity.getOpenProgress(partialTick);
        // Smoothstep: open 0.25 gives 0.15625 and 0.5 gives 0.5, so motion eases at both ends.
        float smooth = open * open * (3F - 2F * open); // smoothstep
        String animName;
        float animSec;
        // Below 0.001 the chest counts as closed and plays "idle".
        if (open <= 0.001f) {
            animName = "idle";
            animSec = (blockEntity.getAnimTick() + partialTick) / 20f;
        } else {
            animName = "open";
            // Tier 2 at half progress gives 0.64 + 0.5 × 0.56 = 0.92 s.
            animSec = Mth.lerp(smooth, OPEN_START[tier - 1], OPEN_END[tier - 1]);
        }

        poseStack.pushPose();
        // Moves the origin to the centre of the block before rotating.
        poseStack.translate(0.5F, 0F, 0.5F);
        // 180 - toYRot turns the model so its front matches the block's FACING.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        poseStack.scale(0.92f, 0.92f, 0.92f);
        BossModelManager.renderCompiledModel(
                model,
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
                packedOverlay,
                -1,
                blockEntity.getAnimTick()
        );
        poseStack.popPose();
    }
}
