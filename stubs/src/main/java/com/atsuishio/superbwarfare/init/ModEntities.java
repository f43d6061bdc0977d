// Stand-in for SuperbWarfare's com.atsuishio.superbwarfare.init.ModEntities: its entity types, here one vehicle.
package com.atsuishio.superbwarfare.init;

import com.atsuishio.superbwarfare.Mod;
import com.atsuishio.superbwarfare.entity.vehicle.base.GeoVehicleEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(Registries.ENTITY_TYPE, Mod.MODID);

    public static final DeferredHolder<EntityType<?>, EntityType<GeoVehicleEntity>> VEHICLE = REGISTRY.register("vehicle",
            () -> EntityType.Builder.<GeoVehicleEntity>of(GeoVehicleEntity::new, MobCategory.MISC).sized(3.0F, 2.0F).build("vehicle"));

    private ModEntities() {}
}
