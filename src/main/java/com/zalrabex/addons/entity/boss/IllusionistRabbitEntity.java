/*
 * A hostile rabbit minion that hunts a player, primes itself once within 2.3 blocks, and after a
 * short countdown hurts and launches nearby players before removing itself. All behaviour runs in
 * the server-side tick, which has two states keyed on fuseTicks: chasing while it is -1, and a
 * stationary countdown once it is 0 or more. The current animation id and the tick it began are
 * held in synced entity data, so clients can read getAnimId and getAnimStartTick to play the
 * matching clip. Hits whose attacker is the boss or another rabbit are refused.
 */
package com.zalrabex.addons.entity.boss;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class IllusionistRabbitEntity extends Monster {
    /**
     * These ids index ANIM_NAMES, so the two must keep the same order.
     */
    public static final int ANIM_IDLE = 0;
    public static final int ANIM_WALK = 1;
    public static final int ANIM_EXPLOSION = 2;
    public static final int ANIM_DEATH = 3;

    private static final String[] ANIM_NAMES = {"idle", "walk", "explosion", "death"};
    private static final EntityDataAccessor<Integer> DATA_ANIM_ID = SynchedEntityData.defineId(IllusionistRabbitEntity.class, EntityDataSerializers.INT);
    /**
     * Holds tickCount from the moment the animation id last changed.
     */
    private static final EntityDataAccessor<Integer> DATA_ANIM_START = SynchedEntityData.defineId(IllusionistRabbitEntity.class, EntityDataSerializers.INT);

    /**
     * -1 means not primed; from 0 it counts ticks since priming, and the blast fires when it
     * reaches 16.
     */
    private int fuseTicks = -1;
    /**
     * Damage given to each player caught in the blast; setExplosionDamage only matters if called
     * before the detonation tick reads it.
     */
    private float explosionDamage = 9.0F;

    public IllusionistRabbitEntity(EntityType<? extends IllusionistRabbitEntity> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.36D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 40.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5D);
    }

    public void setExplosionDamage(float dmg) {
        this.explosionDamage = dmg;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ANIM_ID, ANIM_IDLE);
        builder.define(DATA_ANIM_START, 0);
    }

    @Override
    protected void registerGoals() {
        // No melee or movement goal is registered: chasing and attacking are done by hand in tick,
        // and goals only supply floating, looking and targets.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        // Retaliation at priority 1 wins over the nearest-player search at priority 2.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public int getAnimId() {
        return this.entityData.get(DATA_ANIM_ID);
    }

    public int getAnimStartTick() {
        return this.entityData.get(DATA_ANIM_START);
    }

    public String getAnimName(int id) {
        // Out-of-range ids are clamped rather than thrown, e.g. 7 gives "death" and -2 gives
        // "idle".
        return ANIM_NAMES[Mth.clamp(id, 0, ANIM_NAMES.length - 1)];
    }

    private void setAnim(int id) {
        // The start tick is written only on a real change, so it marks the first tick of the
        // current clip; writing it every tick would make clients restart the clip constantly.
        if (this.entityData.get(DATA_ANIM_ID) != id) {
            this.entityData.set(DATA_ANIM_ID, id);
            this.entityData.set(DATA_ANIM_START, this.tickCount);
        }
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Returning false drops the hit entirely, so the boss's own attacks and other rabbits
        // never damage this one.
        if (source.getEntity() instanceof IllusionistBossEntity || source.getEntity() instanceof IllusionistRabbitEntity) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients do nothing here beyond super.tick; they see only the synced animation values.
        if (this.level().isClientSide || !this.isAlive()) return;
        if (!(this.level() instanceof ServerLevel sl)) return;

        // While primed, navigation is stopped every tick and the early return skips retargeting
        // and the walk/idle update, so the explosion animation stays set.
        if (this.fuseTicks >= 0) {
            this.fuseTicks++;
            this.getNavigation().stop();
            // The fuse is set to 0 on the priming tick and rises by one per tick, so detonation
            // comes 16 ticks later, under one second.
            if (this.fuseTicks == 16) {
                sl.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.2F, 1.1F);
                sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 0.6, this.getZ(), 1, 0.2, 0.2, 0.2, 0.0);
                // The box inflated by 3.5 is a coarse search; the 3.4-block distance check below
                // sets the real radius, and creative or spectator players are skipped.
                for (Player p : sl.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(3.5), e -> e.isAlive() && !e.isCreative() && !e.isSpectator())) {
                    if (p.distanceTo(this) <= 3.4) {
                        p.hurt(sl.damageSources().explosion(this, this), this.explosionDamage);
                        p.push(0.0, 0.4, 0.0);
                        // Setting hurtMarked makes the server send the new velocity, so the client
                        // sees the upward push.
                        p.hurtMarked = true;
                    }
                }
                // The rabbit is removed outright rather than killed, so die below does not run and
                // no death animation or sound plays.
                this.discard();
            }
            return;
        }

        LivingEntity target = this.getTarget();
        // When the goals leave no live target, the single nearest player within 36 blocks is
        // tried; if that player is creative or a spectator, no other player is tried this tick.
        if (target == null || !target.isAlive()) {
            Player nearest = this.level().getNearestPlayer(this, 36.0D);
            if (nearest != null && !nearest.isCreative() && !nearest.isSpectator()) {
                this.setTarget(nearest);
                target = nearest;
            }
        }

        if (target != null && target.isAlive()) {
            double dist = this.distanceTo(target);
            this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // Within 2.3 blocks it primes, and returning at once keeps the walk/idle update below
            // from overwriting the explosion animation.
            if (dist <= 2.3D) {
                this.fuseTicks = 0;
                this.setAnim(ANIM_EXPLOSION);
                sl.playSound(null, this.blockPosition(), SoundEvents.CREEPER_PRIMED, SoundSource.HOSTILE, 1.0F, 1.4F);
                return;
            }
            // 1.25 multiplies the 0.36 movement-speed attribute.
            this.getNavigation().moveTo(target, 1.25D);
            // A hop sound plays once every 20 ticks, and only while grounded.
            if ((this.tickCount % 20) == 0 && this.onGround()) {
                sl.playSound(null, this.blockPosition(), SoundEvents.RABBIT_JUMP, SoundSource.HOSTILE, 0.8F, 1.0F);
            }
        }

        // 0.002 is a squared speed, about 0.045 blocks per tick horizontally, below which the
        // rabbit counts as idle.
        boolean moving = this.getDeltaMovement().horizontalDistanceSqr() > 0.002D;
        this.setAnim(moving ? ANIM_WALK : ANIM_IDLE);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Synced data is set only on the server; the client receives the death animation id from
        // it.
        if (!this.level().isClientSide) {
            this.setAnim(ANIM_DEATH);
            this.level().playSound(null, this.blockPosition(), SoundEvents.RABBIT_DEATH, SoundSource.HOSTILE, 1.0F, 0.8F);
        }
    }
}
