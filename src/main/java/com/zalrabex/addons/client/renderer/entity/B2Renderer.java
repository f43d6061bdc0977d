/*
 * Connects B2Entity to the shared VehicleRenderer through a new B2Model, with f_114477_ at 0.5 and
 * both scaleHeight and scaleWidth at 1; adjust these three fields to change how it is drawn.
 */
package com.zalrabex.addons.client.renderer.entity;

import com.atsuishio.superbwarfare.client.renderer.entity.VehicleRenderer;
import com.zalrabex.addons.client.model.vehicle.B2Model;
import com.zalrabex.addons.entity.vehicle.B2Entity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class B2Renderer extends VehicleRenderer<B2Entity> {
    public B2Renderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new B2Model());
        this.f_114477_ = 0.5F;
        this.scaleHeight = 1F;
        this.scaleWidth = 1F;
    }
}
