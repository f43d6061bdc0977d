/*
 * Gives MarineOneEntity its marine_one geometry and texture, and turns the propeller bones "VINT"
 * and "VINT2" from the entity's propeller rotation. Other bones use VehicleModel's transforms, and
 * no animation file is named.
 */
package com.zalrabex.addons.client.model.vehicle;

import com.atsuishio.superbwarfare.client.model.entity.VehicleModel;
import com.zalrabex.addons.entity.vehicle.MarineOneEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public class MarineOneModel extends VehicleModel<MarineOneEntity> {

    @Override
    public @Nullable TransformContext<MarineOneEntity> collectTransform(String bone) {
        return switch (bone) {
            // Mth.m_14179_ is given the frame's partial tick plus the previous and current
            // propeller rotation. Its result goes to setRotY as is, without the 0.017453292 factor
            // that HumveeMk19Model applies.
            case "VINT" -> ((poseStack, entity, animationState) -> {
                poseStack.setRotY(Mth.m_14179_(animationState.getPartialTick(), entity.getPropellerRotO(), entity.getPropellerRot()));
            });
            // Uses the same propeller value as VINT, applied about X instead of Y.
            case "VINT2" -> ((poseStack, entity, animationState) -> {
                poseStack.setRotX(Mth.m_14179_(animationState.getPartialTick(), entity.getPropellerRotO(), entity.getPropellerRot()));
            });
            default -> super.collectTransform(bone);
        };
    }

    @Override
    public ResourceLocation getModelResource(MarineOneEntity object) {
        return new ResourceLocation("minefield_mods_addons", "geo/marine_one.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MarineOneEntity object) {
        return new ResourceLocation("minefield_mods_addons", "textures/entity/marine_one.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MarineOneEntity animatable) {
        return null;
    }
}
