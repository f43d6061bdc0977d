/*
 * A Minecraft projectile entity that plays one of three boss attacks, chosen by a synced integer
 * type. After construction, configure sets the type, visual scale, roll, damage, lifetime and
 * shield-breaking. Type, scale and roll are synced to clients, which only draw trail particles,
 * while the server handles hits. Each server tick the blood wave damages every living entity in a
 * widened box once and ends at a wall. The other types ray-test their movement and, on a hit or on
 * expiry, detonate with area damage and fire. Save and load carry the configured values across
 * reloads.
 */
package com.zalrabex.addons.entity.boss;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Unified boss projectile: blood wave, wizard fireball or pyro meteor.
 */
public class BossProjectileEntity extends Projectile {

    /**
     * The code only compares against TYPE_BLOOD_WAVE and TYPE_PYRO_METEOR, so any other value
     * behaves like TYPE_WIZARD_FIREBALL.
     */
    public static final int TYPE_BLOOD_WAVE = 0;
    public static final int TYPE_WIZARD_FIREBALL = 1;
    public static final int TYPE_PYRO_METEOR = 2;

    /**
     * These are synced to clients so that client particles and rendering use the server's chosen
     * type, scale and roll; defaults are set in defineSynchedData.
     */
    private static final EntityDataAccessor<Integer> DATA_PROJ_TYPE =
            SynchedEntityData.defineId(BossProjectileEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.defineId(BossProjectileEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Float> DATA_ROLL_DEG =
            SynchedEntityData.defineId(BossProjectileEntity.class, EntityDataSerializers.FLOAT);

    /**
     * A red dust particle of size 1.4, used for the blood wave trail and for its burst when it
     * hits a wall.
     */
    private static final DustParticleOptions BLOOD_DUST =
            new DustParticleOptions(new Vector3f(0.92f, 0.1f, 0.2f), 1.4f);

    /**
     * Damage, lifetime and shield-breaking are not synced, so they live only on the server
     * instance. The defaults (10 damage, 80 ticks) apply until configure or load replaces them.
     */
    private float damage = 10f;
    private int maxLifeTicks = 80;
    private boolean breakShield = false;
    /**
     * UUIDs the blood wave has already damaged, so each target is hurt at most once per
     * projectile. The set is not saved, so after a reload those entities can be hit again.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    public BossProjectileEntity(EntityType<? extends BossProjectileEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_PROJ_TYPE, TYPE_BLOOD_WAVE);
        builder.define(DATA_SCALE, 1.0f);
        builder.define(DATA_ROLL_DEG, 0f);
    }

    /**
     * The first three values travel to clients through entity data; damage, maxLifeTicks and
     * breakShield stay in plain fields on this instance.
     */
    public void configure(int projType, float damage, float scale, float rollDeg,
                          int maxLifeTicks, boolean breakShield) {
        this.entityData.set(DATA_PROJ_TYPE, projType);
        this.entityData.set(DATA_SCALE, scale);
        this.entityData.set(DATA_ROLL_DEG, rollDeg);
        this.damage = damage;
        this.maxLifeTicks = maxLifeTicks;
        this.breakShield = breakShield;
    }

    public int getProjType() {
        return this.entityData.get(DATA_PROJ_TYPE);
    }

    public float getVisualScale() {
        return this.entityData.get(DATA_SCALE);
    }

    public float getRollDeg() {
        return this.entityData.get(DATA_ROLL_DEG);
    }

    /**
     * Returning false keeps the projectile out of ray picks such as a player's crosshair target.
     */
    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 vel = this.getDeltaMovement();

        // With maxLifeTicks 80, the projectile acts on ticks up to 80 and ends when tickCount
        // reaches 81. On expiry, non-wave types explode where they are on the server, while the
        // wave simply disappears.
        if (this.tickCount > this.maxLifeTicks) {
            if (!this.level().isClientSide && getProjType() != TYPE_BLOOD_WAVE) {
                detonateImpact(this.position());
            }
            this.discard();
            return;
        }

        int type = getProjType();
        // The client only spawns trail particles. Hit detection and damage run on the server
        // branches, and the movement at the end of the method runs on both sides.
        if (this.level().isClientSide) {
            if (type == TYPE_BLOOD_WAVE) {
                this.level().addParticle(BLOOD_DUST, this.getX(), this.getY() + 0.25, this.getZ(), 0, 0.01, 0);
            } else {
                this.level().addParticle(ParticleTypes.FLAME,
                        this.getX(), this.getY() + 0.2, this.getZ(),
                        (this.random.nextDouble() - 0.5) * 0.06,
                        0.02,
                        (this.random.nextDouble() - 0.5) * 0.06);
                this.level().addParticle(ParticleTypes.LARGE_SMOKE,
                        this.getX(), this.getY() + 0.2, this.getZ(), 0, 0.01, 0);
            }
        } else if (type == TYPE_BLOOD_WAVE) {
            // The sweep widens with the visual scale. At scale 1 the box grows 1.45 blocks on each
            // horizontal side and always 0.65 vertically.
            double halfWidth = 1.45 * this.getVisualScale();
            AABB sweep = this.getBoundingBox().inflate(halfWidth, 0.65, halfWidth);
            Entity owner = this.getOwner();
            List<LivingEntity> targets = this.level().getEntitiesOfClass(LivingEntity.class, sweep, e ->
                    e.isAlive()
                            && e != owner
                            && !(e instanceof WarlordKraganEntity)
                            && !(e instanceof VolcanicSkeletonEntity));
            for (LivingEntity target : targets) {
                // add returns false for a UUID already present, which prevents repeat damage. The
                // wave keeps moving through targets instead of stopping on them.
                if (hitEntities.add(target.getUUID())) {
                    applyDirectHit(target);
                }
            }
            // Only the block at the next position is checked. The wave ends on blocks that block
            // motion, not on entities.
            var wallProbe = checkWallCollision(vel);
            if (wallProbe.hit) {
                if (this.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(BLOOD_DUST,
                            this.getX(), this.getY() + 0.3, this.getZ(),
                            10, 0.3, 0.3, 0.3, 0.05);
                }
                this.discard();
                return;
            }
        } else {
            // Fireball and meteor test the segment from the current position to the position plus
            // velocity, filtered by canHitTarget. onHit discards the projectile, so the move below
            // is skipped.
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitTarget);
            if (hit.getType() != HitResult.Type.MISS) {
                onHit(hit);
                return;
            }
        }

        // The position advances by the velocity directly; this method applies no gravity or drag.
        this.setPos(this.getX() + vel.x, this.getY() + vel.y, this.getZ() + vel.z);

        ProjectileUtil.rotateTowardsMovement(this, 0.5f);
    }

    private record BlockPosCheckResult(boolean hit) {}

    /**
     * Reports a hit when the block containing the next position is not air and blocks motion.
     */
    private BlockPosCheckResult checkWallCollision(Vec3 vel) {
        Vec3 next = this.position().add(vel);
        BlockState state = this.level().getBlockState(BlockPos.containing(next));
        return new BlockPosCheckResult(!state.isAir() && state.blocksMotion());
    }

    /**
     * Excludes dead entities, spectators, the owner, the two boss-side entity types and other boss
     * projectiles, so allied projectiles pass through each other.
     */
    private boolean canHitTarget(Entity candidate) {
        if (!candidate.isAlive() || candidate.isSpectator()) {
            return false;
        }
        if (candidate == this.getOwner()) {
            return false;
        }
        return !(candidate instanceof WarlordKraganEntity)
                && !(candidate instanceof VolcanicSkeletonEntity)
                && !(candidate instanceof BossProjectileEntity);
    }

    @Override
    protected void onHit(HitResult result) {
        // The client returns early; only the server applies damage, explodes and discards.
        if (this.level().isClientSide) {
            return;
        }
        // A directly struck entity takes full damage here and is then also inside the blast, so it
        // can receive blast damage as well.
        if (result instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity living) {
            applyDirectHit(living);
        }
        detonateImpact(result.getLocation());
        this.discard();
    }

    private void applyDirectHit(LivingEntity target) {
        Entity owner = this.getOwner();
        // Attributed to the owner when the owner is living; otherwise the damage counts as magic.
        DamageSource src = owner instanceof LivingEntity livingOwner
                ? this.level().damageSources().mobAttack(livingOwner)
                : this.level().damageSources().magic();
        // With breakShield set, a blocking player's shield is disabled before the hurt call below.
        if (breakShield && target instanceof Player player && player.isBlocking()) {
            player.disableShield();
        }
        target.hurt(src, damage);
        // Only fireball and meteor set the target alight, for 4 seconds.
        if (getProjType() != TYPE_BLOOD_WAVE) {
            target.igniteForSeconds(4f);
        }
    }

    private void detonateImpact(Vec3 loc) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        int type = getProjType();
        // A meteor blasts 4.2 blocks; every other type blasts 3.6.
        float radius = type == TYPE_PYRO_METEOR ? 4.2f : 3.6f;
        serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                loc.x, loc.y + 0.3, loc.z, 1, 0, 0, 0, 0);
        serverLevel.sendParticles(ParticleTypes.FLAME,
                loc.x, loc.y + 0.4, loc.z, 28, 0.8, 0.5, 0.8, 0.14);
        serverLevel.sendParticles(ParticleTypes.LAVA,
                loc.x, loc.y + 0.4, loc.z, 12, 0.6, 0.4, 0.6, 0.08);
        serverLevel.playSound(null, loc.x, loc.y, loc.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.95f, 1.05f);

        Entity owner = this.getOwner();
        DamageSource src = owner instanceof LivingEntity livingOwner
                ? serverLevel.damageSources().mobAttack(livingOwner)
                : serverLevel.damageSources().onFire();
        // The box is 2r wide and 1.6r tall, so it only gathers candidates; the distance check
        // below makes the reach spherical.
        AABB box = AABB.ofSize(loc, radius * 2, radius * 1.6, radius * 2);
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, box, this::canHitTarget)) {
            double dist = Math.sqrt(target.position().distanceToSqr(loc));
            if (dist <= radius) {
                // Damage falls with distance but never below 45%. At radius 3.6: dist 0 gives 1.0,
                // dist 2 gives 1 − 2/4.4 ≈ 0.545 (5.45 of 10 damage), and dist 3 gives 0.318,
                // which is raised to 0.45.
                float falloff = (float) Math.max(0.45, 1.0 - dist / (radius + 0.8));
                // The blast breaks shields only within 2.2 blocks of the centre.
                if (breakShield && target instanceof Player player && player.isBlocking() && dist < 2.2) {
                    player.disableShield();
                }
                target.hurt(src, damage * falloff);
                // Targets closer than 2 blocks burn for 6 seconds; the rest burn for 3.
                target.igniteForSeconds(dist < 2.0 ? 6f : 3f);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // Key names must match those read in readAdditionalSaveData.
        compound.putInt("ProjType", getProjType());
        compound.putFloat("Damage", this.damage);
        compound.putFloat("Scale", this.getVisualScale());
        compound.putFloat("Roll", this.getRollDeg());
        compound.putInt("MaxLife", this.maxLifeTicks);
        compound.putBoolean("BreakShield", this.breakShield);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // ProjType, Damage and BreakShield are read without a contains check, so a missing key
        // yields 0 or false, which means a blood wave with zero damage. Scale, Roll and MaxLife
        // keep their current values when absent.
        this.entityData.set(DATA_PROJ_TYPE, compound.getInt("ProjType"));
        this.damage = compound.getFloat("Damage");
        if (compound.contains("Scale")) {
            this.entityData.set(DATA_SCALE, compound.getFloat("Scale"));
        }
        if (compound.contains("Roll")) {
            this.entityData.set(DATA_ROLL_DEG, compound.getFloat("Roll"));
        }
        if (compound.contains("MaxLife")) {
            this.maxLifeTicks = compound.getInt("MaxLife");
        }
        this.breakShield = compound.getBoolean("BreakShield");
    }
}
