/*
 * Points HumveeEntity at its humvee geometry and texture in the minefield_mods_addons namespace,
 * with no bone transforms of its own.
 */
package com.zalrabex.addons.client.model.vehicle;

import com.atsuishio.superbwarfare.client.model.entity.VehicleModel;
import com.zalrabex.addons.entity.vehicle.HumveeEntity;

import net.minecraft.resources.ResourceLocation;

public class HumveeModel extends VehicleModel<HumveeEntity> {
    @Override
    public ResourceLocation getModelResource(HumveeEntity object) {
        return new ResourceLocation("minefield_mods_addons", "geo/humvee.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HumveeEntity object) {
        return new ResourceLocation("minefield_mods_addons", "textures/entity/humvee.png");
    }

    /**
     * Returns null instead of an animation location, unlike HumveeMk19Model, which names
     * humvee.animation.json.
     */
    @Override
    public ResourceLocation getAnimationResource(HumveeEntity animatable) {
        return null;
    }
}
