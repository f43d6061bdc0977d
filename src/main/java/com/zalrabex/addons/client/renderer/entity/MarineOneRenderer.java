/*
 * Renders MarineOneEntity with the shared VehicleRenderer and a new MarineOneModel, assigning
 * f_114477_ the value 0.5 and keeping scaleHeight and scaleWidth at 1 so the model's own
 * proportions are used.
 */
package com.zalrabex.addons.client.renderer.entity;

import com.atsuishio.superbwarfare.client.renderer.entity.VehicleRenderer;
import com.zalrabex.addons.client.model.vehicle.MarineOneModel;
import com.zalrabex.addons.entity.vehicle.MarineOneEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class MarineOneRenderer extends VehicleRenderer<MarineOneEntity> {
    public MarineOneRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new MarineOneModel());
        this.f_114477_ = 0.5F;
        this.scaleHeight = 1F;
        this.scaleWidth = 1F;
    }
}
