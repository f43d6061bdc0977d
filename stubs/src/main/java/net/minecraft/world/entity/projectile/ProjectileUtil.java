// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil (1.21.1): what a projectile's move meets, and turning it along its flight.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The first entity (matching the filter) or solid block along this tick's motion, or a MISS at its end. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Level level = projectile.level();
        Vec3 from = projectile.position();
        Vec3 to = from.add(motion);
        BlockHitResult block = clipBlocks(level, from, to);
        if (block != null) to = block.getLocation();
        AABB bb = projectile.getBoundingBox();
        AABB sweep = new AABB(Math.min(bb.minX, bb.minX + motion.x), Math.min(bb.minY, bb.minY + motion.y), Math.min(bb.minZ, bb.minZ + motion.z),
                Math.max(bb.maxX, bb.maxX + motion.x), Math.max(bb.maxY, bb.maxY + motion.y), Math.max(bb.maxZ, bb.maxZ + motion.z)).inflate(1.0D);
        float margin = Math.max(0.0F, Math.min(0.3F, (projectile.tickCount - 2) / 20.0F));
        EntityHitResult entity = getEntityHitResult(level, projectile, from, to, sweep, filter, margin);
        if (entity != null) return entity;
        return block != null ? block : BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        for (Entity candidate : level.getEntities(projectile, box, filter)) {
            double t = clip(candidate.getBoundingBox().inflate(margin), from, to);
            if (t >= 0.0D && t < best) {
                best = t;
                hit = candidate;
            }
        }
        if (hit == null) return null;
        return new EntityHitResult(hit, new Vec3(Mth.lerp(best, from.x, to.x), Mth.lerp(best, from.y, to.y), Mth.lerp(best, from.z, to.z)));
    }

    /** Turns the entity's rotation toward its motion by the given fraction. */
    public static void rotateTowardsMovement(Entity projectile, float rotationSpeed) {
        Vec3 motion = projectile.getDeltaMovement();
        if (motion.lengthSqr() == 0.0D) return;
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        projectile.setYRot((float) (Math.atan2(motion.z, motion.x) * (180.0D / Math.PI)) + 90.0F);
        projectile.setXRot((float) (Math.atan2(horizontal, motion.y) * (180.0D / Math.PI)) - 90.0F);
        while (projectile.getXRot() - projectile.xRotO < -180.0F) projectile.xRotO -= 360.0F;
        while (projectile.getXRot() - projectile.xRotO >= 180.0F) projectile.xRotO += 360.0F;
        while (projectile.getYRot() - projectile.yRotO < -180.0F) projectile.yRotO -= 360.0F;
        while (projectile.getYRot() - projectile.yRotO >= 180.0F) projectile.yRotO += 360.0F;
        projectile.setXRot(Mth.lerp(rotationSpeed, projectile.xRotO, projectile.getXRot()));
        projectile.setYRot(Mth.lerp(rotationSpeed, projectile.yRotO, projectile.getYRot()));
    }

    /** Fraction along from->to where the segment enters the box (0 if it starts inside), or -1. */
    private static double clip(AABB box, Vec3 from, Vec3 to) {
        double tMin = 0.0D, tMax = 1.0D;
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) < 1.0E-9D) {
                if (start[i] < min[i] || start[i] > max[i]) return -1.0D;
                continue;
            }
            double t1 = (min[i] - start[i]) / delta[i], t2 = (max[i] - start[i]) / delta[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return -1.0D;
        }
        return tMin;
    }

    /** Walks the segment in short steps; the first solid block gives a hit on the face it was entered through. */
    @Nullable
    private static BlockHitResult clipBlocks(Level level, Vec3 from, Vec3 to) {
        double length = from.distanceTo(to);
        int steps = Math.max(1, (int) Math.ceil(length / 0.2D));
        BlockPos previous = BlockPos.containing(from.x, from.y, from.z);
        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            Vec3 at = new Vec3(Mth.lerp(t, from.x, to.x), Mth.lerp(t, from.y, to.y), Mth.lerp(t, from.z, to.z));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (pos.equals(previous)) continue;
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && state.blocksMotion()) {
                // When one step changes more than one axis, Y is checked before X and X before Z,
                // so a diagonal entry can report a face the real ray-cast would not.
                Direction face = pos.getY() < previous.getY() ? Direction.UP : pos.getY() > previous.getY() ? Direction.DOWN
                        : pos.getX() > previous.getX() ? Direction.WEST : pos.getX() < previous.getX() ? Direction.EAST
                        : pos.getZ() > previous.getZ() ? Direction.NORTH : Direction.SOUTH;
                return new BlockHitResult(at, face, pos, false);
            }
            previous = pos;
        }
        return null;
    }
}
