/*
 * Renders a HumveeEntity with the humvee_presidencial geometry and texture. It takes the same
 * entity type as HumveeModel, so this class does not decide which of the two models is used.
 */
package com.zalrabex.addons.client.model.vehicle;

import com.atsuishio.superbwarfare.client.model.entity.VehicleModel;
import com.zalrabex.addons.entity.vehicle.HumveeEntity;

import net.minecraft.resources.ResourceLocation;

public class HumveePresidencialModel extends VehicleModel<HumveeEntity> {
    @Override
    public ResourceLocation getModelResource(HumveeEntity object) {
        return new ResourceLocation("minefield_mods_addons", "geo/humvee_presidencial.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HumveeEntity object) {
        return new ResourceLocation("minefield_mods_addons", "textures/entity/humvee_presidencial.png");
    }

    /**
     * No animation file is named, and the method returns null.
     */
    @Override
    public ResourceLocation getAnimationResource(HumveeEntity animatable) {
        return null;
    }
}
