// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation (1.21.1): straight-line walking to a point or an entity.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    @Nullable private Entity targetEntity;
    @Nullable private Vec3 targetPos;
    private double speedModifier;
    private boolean done = true;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    /**
     * Always returns true and plans no path; tick steers straight at the point, where the game
     * searches for a path and returns false if none is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetPos = new Vec3(x, y, z);
        this.speedModifier = speed;
        this.done = false;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.targetEntity = entity;
        this.targetPos = null;
        this.speedModifier = speed;
        this.done = false;
        return true;
    }

    public boolean isDone() { return done; }

    public void stop() {
        this.done = true;
        this.targetEntity = null;
        this.targetPos = null;
    }

    /** Points the move control at the goal; finishes when the mob is within reach of it. */
    public void tick() {
        if (done) return;
        if (targetEntity != null && (targetEntity.isRemoved() || targetEntity.level() != mob.level())) {
            stop();
            return;
        }
        Vec3 goal = targetEntity != null ? targetEntity.position() : targetPos;
        float width = mob.getBbWidth();
        double reach = width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
        if (targetEntity != null) reach += targetEntity.getBbWidth() / 2.0F;
        double dx = goal.x - mob.getX(), dz = goal.z - mob.getZ();
        if (dx * dx + dz * dz <= reach * reach) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speedModifier);
    }
}
