/*
 * Gives X47BEntity the shared VehicleRenderer with a new X47BModel, setting f_114477_ to 0.5 and
 * scaleHeight and scaleWidth to 1, all fixed at construction for every X47B drawn.
 */
package com.zalrabex.addons.client.renderer.entity;

import com.atsuishio.superbwarfare.client.renderer.entity.VehicleRenderer;
import com.zalrabex.addons.client.model.vehicle.X47BModel;
import com.zalrabex.addons.entity.vehicle.X47BEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class X47BRenderer extends VehicleRenderer<X47BEntity> {
    public X47BRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new X47BModel());
        this.f_114477_ = 0.5F;
        this.scaleHeight = 1F;
        this.scaleWidth = 1F;
    }
}
