package com.zalrabex.addons.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.GeoVehicleEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MarineOneEntity extends GeoVehicleEntity {
    public MarineOneEntity(EntityType<?> pEntityType, Level pLevel) {
        // The raw cast passes any EntityType through unchecked, without verification.
        super((EntityType) pEntityType, pLevel);
    }
}
