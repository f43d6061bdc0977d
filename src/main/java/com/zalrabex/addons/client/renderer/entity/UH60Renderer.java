/*
 * Hooks UH60Entity into the shared VehicleRenderer with a new UH60Model, setting f_114477_ to 0.5
 * and both scale factors to 1; these assignments run once per renderer instance.
 */
package com.zalrabex.addons.client.renderer.entity;

import com.atsuishio.superbwarfare.client.renderer.entity.VehicleRenderer;
import com.zalrabex.addons.client.model.vehicle.UH60Model;
import com.zalrabex.addons.entity.vehicle.UH60Entity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class UH60Renderer extends VehicleRenderer<UH60Entity> {
    public UH60Renderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new UH60Model());
        this.f_114477_ = 0.5F;
        this.scaleHeight = 1F;
        this.scaleWidth = 1F;
    }
}
