package com.zalrabex.addons.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.GeoVehicleEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class UH60Entity extends GeoVehicleEntity {
    public UH60Entity(EntityType<?> pEntityType, Level pLevel) {
        // The raw cast passes any EntityType through unchecked.
        super((EntityType) pEntityType, pLevel);
    }
}
