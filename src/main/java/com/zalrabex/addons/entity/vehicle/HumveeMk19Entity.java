/*
 * Extends GeoVehicleEntity with a synced steering angle. Each m_6075_ call turns the angle with
 * left or right input, clamped to ±45, and eases it towards zero while moving with no single input
 * held. It then turns the vehicle's heading in proportion to angle and horizontal speed. The angle
 * is saved and loaded under "SteeringAngle"; the previous value is kept locally for animation.
 */
package com.zalrabex.addons.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.GeoVehicleEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class HumveeMk19Entity extends GeoVehicleEntity {
    /**
     * A synced float entry. It is defined in m_8097_ before any get or set and is shared between
     * server and client.
     */
    private static final EntityDataAccessor<Float> STEERING_ANGLE = SynchedEntityData.m_135353_(HumveeMk19Entity.class, EntityDataSerializers.f_135029_);
    /**
     * Neither synced nor saved; it holds the angle as it stood at the start of the latest m_6075_
     * call.
     */
    private float prevSteeringAngle = 0.0f;

    public HumveeMk19Entity(EntityType<?> pEntityType, Level pLevel) {
        super((EntityType) pEntityType, pLevel);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the entry with default 0 after the parent's entries, so a fresh entity starts
        // with straight steering.
        this.f_19804_.m_135372_(STEERING_ANGLE, 0.0f);
    }

    public float getSteeringAngle() {
        return this.f_19804_.m_135370_(STEERING_ANGLE);
    }

    public void setSteeringAngle(float angle) {
        this.f_19804_.m_135381_(STEERING_ANGLE, angle);
    }

    public float getPrevSteeringAngle() {
        return prevSteeringAngle;
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("SteeringAngle", getSteeringAngle());
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // A tag without the key leaves the angle at its default or current value instead of
        // forcing it to zero.
        if (compound.m_128441_("SteeringAngle")) {
            setSteeringAngle(compound.m_128457_("SteeringAngle"));
        }
    }

    @Override
    public void m_6075_() {
        super.m_6075_();

        // Store previous steering value for animation
        prevSteeringAngle = getSteeringAngle();
        float currentAngle = getSteeringAngle();
        // Speed uses only the f_82479_ and f_82481_ components of m_20184_, leaving the third
        // component out.
        double speed = Math.sqrt(this.m_20184_().f_82479_ * this.m_20184_().f_82479_ + this.m_20184_().f_82481_ * this.m_20184_().f_82481_);
        boolean isMoving = speed > 0.05;

        boolean turningLeft = this.leftInputDown();
        boolean turningRight = this.rightInputDown();

        // Pressing both inputs or neither skips both turning branches. Steering from 0 with left
        // held gives 2.2, 4.4, … 44 after 20 calls, and the 21st call clamps 46.2 to 45.
        if (turningLeft && !turningRight) {
            currentAngle += 2.2f;
            currentAngle = Math.min(45.0f, currentAngle);
            setSteeringAngle(currentAngle);
        } else if (turningRight && !turningLeft) {
            currentAngle -= 2.2f;
            currentAngle = Math.max(-45.0f, currentAngle);
            setSteeringAngle(currentAngle);
        } else if (isMoving && Math.abs(currentAngle) > 0.5f) {

            // Centring happens only while moving, so a stopped vehicle keeps its angle. For
            // example 10 becomes 9 and then 8.1; angles within 0.5 of zero stay put.
            currentAngle *= 0.9f;
            setSteeringAngle(currentAngle);
        }

        // Angles between 0.5 and 1.0 no longer turn the vehicle. At angle 45 and speed 0.5 the
        // value added to m_146908_ is 45 × 0.009 × 0.5 = 0.2025 per call, and positive angles from
        // left input add to it.
        if (isMoving && Math.abs(currentAngle) > 1.0f) {
            // Calculate rotation amount based on current speed and steering angle
            float turnAmount = (currentAngle * 0.009f) * (float) speed;
            this.m_146922_(this.m_146908_() + turnAmount);
        }
    }
}
