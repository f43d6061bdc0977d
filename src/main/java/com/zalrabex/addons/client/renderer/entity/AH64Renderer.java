/*
 * Binds AH64Entity to the shared VehicleRenderer with a new AH64Model, setting f_114477_ to 0.5
 * and both scaleHeight and scaleWidth to 1, so any size change for this vehicle belongs in these
 * assignments.
 */
package com.zalrabex.addons.client.renderer.entity;

import com.atsuishio.superbwarfare.client.renderer.entity.VehicleRenderer;
import com.zalrabex.addons.client.model.vehicle.AH64Model;
import com.zalrabex.addons.entity.vehicle.AH64Entity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class AH64Renderer extends VehicleRenderer<AH64Entity> {
    public AH64Renderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new AH64Model());
        this.f_114477_ = 0.5F;
        this.scaleHeight = 1F;
        this.scaleWidth = 1F;
    }
}
