// Stand-in for SuperbWarfare's com.atsuishio.superbwarfare.entity.vehicle.base.GeoVehicleEntity: a vehicle whose riders each sit in a numbered seat (seat 0 drives).
package com.atsuishio.superbwarfare.entity.vehicle.base;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GeoVehicleEntity extends Entity {
    /** Seats one behind the other, 3 blocks apart, so the back seat is more than 5 blocks from the vehicle's origin. */
    private static final double SEAT_SPACING = 3.0D;
    private final Entity[] seats = new Entity[getMaxPassengers()];

    public GeoVehicleEntity(EntityType<? extends GeoVehicleEntity> type, Level level) {
        super(type, level);
    }

    public int getMaxPassengers() {
        return 3;
    }

    /** The seat the entity sits in, or -1 when it does not ride this vehicle. */
    public int getSeatIndex(Entity entity) {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == entity) return i;
        }
        return -1;
    }

    /** Moves a rider to a free seat; false when the seat is taken or out of range. */
    public boolean changeSeat(Entity entity, int index) {
        int from = getSeatIndex(entity);
        if (from < 0 || index < 0 || index >= seats.length || seats[index] != null) return false;
        seats[from] = null;
        seats[index] = entity;
        positionRider(entity);
        return true;
    }

    /** A new rider takes the first free seat. */
    @Override
    protected void addPassenger(Entity passenger) {
        super.addPassenger(passenger);
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == null) {
                seats[i] = passenger;
                return;
            }
        }
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        int seat = getSeatIndex(passenger);
        if (seat >= 0) seats[seat] = null;
    }

    @Override
    public void positionRider(Entity passenger) {
        int seat = getSeatIndex(passenger);
        if (seat < 0) {
            super.positionRider(passenger);
        } else if (hasPassenger(passenger)) {
            passenger.setPos(getX() - seat * SEAT_SPACING, getY() + getBbHeight(), getZ());
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
