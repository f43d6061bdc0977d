/*
 * Gives HumveeMk19Entity its geometry, texture and animation files and two bone transforms. The
 * "cannon" bone turns about Y with the turret. The "barrel" bone pitches with the turret, less the
 * weighted hull pitch and roll. Other bones use VehicleModel's transforms.
 */
package com.zalrabex.addons.client.model.vehicle;

import com.atsuishio.superbwarfare.client.model.entity.VehicleModel;
import com.zalrabex.addons.entity.vehicle.HumveeMk19Entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public class HumveeMk19Model extends VehicleModel<HumveeMk19Entity> {

    @Override
    public @Nullable TransformContext<HumveeMk19Entity> collectTransform(String bone) {
        return switch (bone) {
            case "cannon" -> ((poseStack, entity, animationState) -> {
                float turretYRot = getTurretYRot();
                poseStack.setRotY(turretYRot * 0.017453292F);
            });
            case "barrel" -> {
                // The yaw and both components are fixed when collectTransform runs and are
                // captured by the lambda, while turret X rotation, pitch and roll are read on each
                // call.
                float turretYaw = getTurretYaw();
                // 计算在Y方向上的分量
                float yComponent = (Mth.m_14154_(turretYaw) - 90) / 90;

                // Once the first test fails, the sign of the yaw picks the branch: 120 gives (180
                // - 120) / 90 ≈ 0.67, and -120 gives about -0.67.
                float zComponent;
                // 计算在Z方向上的分量
                if (Mth.m_14154_(turretYaw) <= 90) {
                    zComponent = turretYaw / 90.0f;
                } else if (turretYaw < 0) {
                    zComponent = -(180 + turretYaw) / 90.0f;
                } else {
                    zComponent = (180 - turretYaw) / 90.0f;
                }
                yield (poseStack, entity, animationState) -> {
                    // The result is bounded through Mth.m_14036_ by the turret pitch limits, then
                    // scaled by 0.017453292 from degrees to radians.
                    poseStack.setRotX(Mth.m_14036_(-getTurretXRot() - yComponent * getPitch() - zComponent * getRoll(), entity.getTurretMinPitch(), entity.getTurretMaxPitch()) * 0.017453292F);
                };
            }
            default -> super.collectTransform(bone);
        };
    }

    @Override
    public ResourceLocation getModelResource(HumveeMk19Entity object) {
        return new ResourceLocation("minefield_mods_addons", "geo/humvee_mk19.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HumveeMk19Entity object) {
        return new ResourceLocation("minefield_mods_addons", "textures/entity/humvee_mk19.png");
    }

    @Override
    public ResourceLocation getAnimationResource(HumveeMk19Entity animatable) {
        return new ResourceLocation("minefield_mods_addons", "animations/humvee.animation.json");
    }
}
