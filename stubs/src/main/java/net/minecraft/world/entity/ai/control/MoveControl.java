// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl (1.21.1): walks a mob toward a wanted point, or strafes.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedZ;
    protected double speedModifier;
    protected float strafeForwards;
    protected float strafeRight;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * The y argument is ignored here; Minecraft stores it and uses it to decide when the mob must
     * jump.
     */
    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.operation = Operation.MOVE_TO;
    }

    public void strafe(float forward, float right) {
        this.operation = Operation.STRAFE;
        this.strafeForwards = forward;
        this.strafeRight = right;
    }

    /** Sets the mob's horizontal motion for this tick: movement speed times the speed modifier, in blocks per tick. */
    public void tick() {
        // Minecraft sets the mob's speed and forward or strafe input and leaves travel to turn
        // them into motion; this stub writes the horizontal delta movement directly.
        double speed = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * (speedModifier > 0.0D ? speedModifier : 1.0D);
        if (operation == Operation.STRAFE) {
            operation = Operation.WAIT;
            float len = Math.max(1.0F, (float) Math.sqrt(strafeForwards * strafeForwards + strafeRight * strafeRight));
            double yaw = mob.getYRot() * (Math.PI / 180.0D);
            double f = strafeForwards / len * speed, r = strafeRight / len * speed;
            double sin = Math.sin(yaw), cos = Math.cos(yaw);
            mob.setDeltaMovement(r * cos - f * sin, mob.getDeltaMovement().y, f * cos + r * sin);
        } else if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < 1.0E-4D) return;
            float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
            mob.setYRot(mob.getYRot() + Mth.clamp(Mth.wrapDegrees(yaw - mob.getYRot()), -90.0F, 90.0F));
            double step = Math.min(speed, dist);
            mob.setDeltaMovement(dx / dist * step, mob.getDeltaMovement().y, dz / dist * step);
        }
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE
    }
}
