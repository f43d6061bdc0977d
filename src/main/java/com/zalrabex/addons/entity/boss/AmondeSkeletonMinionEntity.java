/*
 * A skeleton minion monster whose combat runs from its own server-side tick logic instead of
 * attack goals. Timed actions (emerging, attacking, dying) hold it still until their countdown
 * ends; otherwise it chases the nearest eligible player and swings at close range. The current
 * animation id and its start tick live in synced entity data, and the client copies them into its
 * own fields to track the previous animation and when it switched. triggerEmergeSpawn rescales
 * health and damage, sets the shield-linked flag and starts the emerge animation.
 */
package com.zalrabex.addons.entity.boss;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AmondeSkeletonMinionEntity extends Monster {

    /**
     * These ids index ANIM_NAMES, so their values and that array's order must stay in step.
     */
    public static final int ANIM_IDLE = 0;
    public static final int ANIM_WALK = 1;
    public static final int ANIM_ATK = 2;
    public static final int ANIM_SPAWN = 3;
    public static final int ANIM_DEATH = 4;

    private static final String[] ANIM_NAMES = {
        "idle", "walk", "atk", "spawn", "death"
    };

    /**
     * Stores the server tickCount at the moment the current animation began, so a new start tick
     * restarts the animation even when the id is unchanged.
     */
    private static final EntityDataAccessor<Integer> DATA_ANIM_ID =
        SynchedEntityData.defineId(AmondeSkeletonMinionEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ANIM_START =
        SynchedEntityData.defineId(AmondeSkeletonMinionEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_SHIELD_LINKED =
        SynchedEntityData.defineId(AmondeSkeletonMinionEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * A nonzero value means a timed action is running; tick stops navigation and skips targeting
     * until it counts down to zero.
     */
    private int actionTicks = 0;
    private int attackCooldown = 0;
    /**
     * Makes sure each attack animation lands at most one strike; playActionAnim resets it.
     */
    private boolean hitDealt = false;
    @Nullable
    private UUID masterBossUuid;

    /**
     * Client-only bookkeeping, written only in the client branch of tick.
     */
    public int clientLastAnimId = 0;
    public int clientPrevAnimId = 0;
    public float clientPrevAnimFrozenSec = 0f;
    public int clientAnimSwitchTick = 0;

    public AmondeSkeletonMinionEntity(EntityType<? extends AmondeSkeletonMinionEntity> type, Level level) {
        super(type, level);
        this.xpReward = 15;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 45.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.25D)
            .add(Attributes.ATTACK_DAMAGE, 7.0D)
            .add(Attributes.ARMOR, 4.0D)
            .add(Attributes.FOLLOW_RANGE, 48.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.25D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ANIM_ID, ANIM_IDLE);
        builder.define(DATA_ANIM_START, 0);
        builder.define(DATA_SHIELD_LINKED, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Health is set both as the new maximum and as the current value, so the minion spawns full.
     * Example: shieldLinked with statScale 1.5 gives 105 health and 10.5 damage. Damage scaling is
     * capped at 1.8, so statScale 2.0 gives 12.6 damage but 140 health.
     */
    public void triggerEmergeSpawn(@Nullable AmondeSkeletonBossEntity master, boolean shieldLinked, double statScale) {
        this.masterBossUuid = master != null ? master.getUUID() : null;
        this.entityData.set(DATA_SHIELD_LINKED, shieldLinked);
        AttributeInstance hpAttr = this.getAttribute(Attributes.MAX_HEALTH);
        if (hpAttr != null) {
            double hp = (shieldLinked ? 70.0D : 45.0D) * statScale;
            hpAttr.setBaseValue(hp);
            this.setHealth((float) hp);
        }
        AttributeInstance dmgAttr = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmgAttr != null) {
            dmgAttr.setBaseValue(7.0D * Math.min(1.8D, statScale));
        }
        playActionAnim(ANIM_SPAWN, 60);
        if (this.level() instanceof ServerLevel sl) {
            sl.playSound(null, this.blockPosition(), SoundEvents.MUD_PLACE, SoundSource.HOSTILE, 1.0F, 0.7F);
            sl.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.3D, this.getZ(), 12, 0.3D, 0.2D, 0.3D, 0.03D);
        }
    }

    public boolean isShieldLinked() {
        return this.entityData.get(DATA_SHIELD_LINKED);
    }

    public int getAnimId() {
        return this.entityData.get(DATA_ANIM_ID);
    }

    public int getAnimStartTick() {
        return this.entityData.get(DATA_ANIM_START);
    }

    public String getAnimName(int id) {
        // Out-of-range ids are clamped rather than throwing, so 7 yields "death" and -1 yields
        // "idle".
        return ANIM_NAMES[Mth.clamp(id, 0, ANIM_NAMES.length - 1)];
    }

    /**
     * Always restamps the start tick and resets the hit flag, so replaying the same action
     * restarts it from frame zero.
     */
    private void playActionAnim(int animId, int duration) {
        this.actionTicks = duration;
        this.hitDealt = false;
        this.entityData.set(DATA_ANIM_ID, animId);
        this.entityData.set(DATA_ANIM_START, this.tickCount);
    }

    /**
     * Writes only when the id changes, so a looping walk or idle is not restarted every tick.
     */
    private void setLocomotionAnim(int animId) {
        if (this.entityData.get(DATA_ANIM_ID) != animId) {
            this.entityData.set(DATA_ANIM_ID, animId);
            this.entityData.set(DATA_ANIM_START, this.tickCount);
        }
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The boss and fellow minions cannot damage this minion.
        if (source.getEntity() instanceof AmondeSkeletonBossEntity || source.getEntity() instanceof AmondeSkeletonMinionEntity) {
            return false;
        }
        // The emerge action lasts 60 ticks, so the minion ignores damage while actionTicks is 60
        // down to 16, about the first 45 ticks.
        if (this.getAnimId() == ANIM_SPAWN && this.actionTicks > 15) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            int cur = this.getAnimId();
            if (cur != this.clientLastAnimId) {
                this.clientPrevAnimId = this.clientLastAnimId;
                // Records how long the previous animation had played, in seconds at 20 ticks per
                // second; a switch 30 ticks after the last one gives 1.5.
                this.clientPrevAnimFrozenSec = Math.max(0f, (this.tickCount - this.clientAnimSwitchTick) / 20f);
                this.clientLastAnimId = cur;
                this.clientAnimSwitchTick = this.tickCount;
            }
            // Shield-linked minions emit a witch particle every fourth tick as a client-side
            // marker.
            if (this.isShieldLinked() && this.isAlive() && this.tickCount % 4 == 0) {
                this.level().addParticle(ParticleTypes.WITCH, this.getX(), this.getY() + 1.4D, this.getZ(), 0.0D, 0.06D, 0.0D);
            }
            return;
        }

        // After death no AI runs, so the death action's actionTicks is never counted down here;
        // tickDeath handles removal instead.
        if (!this.isAlive()) {
            return;
        }
        // The cooldown keeps counting during actions, so the 36-tick cooldown outlasts the 30-tick
        // attack by only 6 ticks.
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        if (this.actionTicks > 0) {
            this.actionTicks--;
            this.getNavigation().stop();
            int anim = this.getAnimId();
            // During emerging, a small puff appears every 8 ticks.
            if (anim == ANIM_SPAWN && this.actionTicks % 8 == 0 && this.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.2D, this.getZ(), 4, 0.25D, 0.15D, 0.25D, 0.02D);
            } else if (anim == ANIM_ATK && !this.hitDealt && this.actionTicks <= 17) {
                this.hitDealt = true;
                performMeleeStrike();
            }
            return;
        }

        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            // 인식 거리 안의 가장 가까운 플레이어를 대상으로
            Player nearest = this.level().getNearestPlayer(this, 40.0D);
            // Creative and spectator players are never chosen as targets here.
            if (nearest != null && !nearest.isCreative() && !nearest.isSpectator()) {
                this.setTarget(nearest);
                target = nearest;
            }
        }

        if (target != null && target.isAlive()) {
            double dist = this.distanceTo(target);
            this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // The minion swings only within 2.4 blocks once its cooldown has expired. Returning
            // straight after keeps the locomotion update below from overwriting the attack
            // animation.
            if (dist <= 2.4D && this.attackCooldown <= 0) {
                this.attackCooldown = 36;
                playActionAnim(ANIM_ATK, 30);
                this.level().playSound(null, this.blockPosition(), SoundEvents.WITCH_THROW, SoundSource.HOSTILE, 0.8F, 1.8F);
                return;
            }
            this.getNavigation().moveTo(target, 1.15D);
        }

        // A squared horizontal speed of 0.002, about 0.045 blocks per tick, is the cutoff between
        // the walk and idle animations.
        boolean moving = this.getDeltaMovement().horizontalDistanceSqr() > 0.002D;
        setLocomotionAnim(moving ? ANIM_WALK : ANIM_IDLE);
    }

    /**
     * The inflated box is only a coarse prefilter; the real reach is 2.6 blocks horizontally. A
     * player is hit if closer than 1.2 blocks in any direction, or otherwise if the dot product
     * with the flattened facing exceeds 0.2, roughly within 78 degrees of straight ahead. Every
     * qualifying player is hit, not just the target.
     */
    private void performMeleeStrike() {
        if (this.level() instanceof ServerLevel sl) {
            float dmg = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
            Vec3 look = new Vec3(this.getLookAngle().x, 0.0D, this.getLookAngle().z).normalize();
            for (Player p : sl.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(2.8D), e -> e.isAlive() && !e.isCreative() && !e.isSpectator())) {
                Vec3 toP = p.position().subtract(this.position());
                if (toP.horizontalDistance() <= 2.6D) {
                    Vec3 dir = new Vec3(toP.x, 0.0D, toP.z).normalize();
                    if (toP.horizontalDistance() < 1.2D || dir.dot(look) > 0.2D) {
                        p.hurt(sl.damageSources().mobAttack(this), dmg);
                    }
                }
            }
        }
    }

    @Override
    public void die(DamageSource source) {
        // The 65-tick death animation matches the tick at which tickDeath removes the body.
        super.die(source);
        if (!this.level().isClientSide) {
            playActionAnim(ANIM_DEATH, 65);
            this.level().playSound(null, this.blockPosition(), SoundEvents.SKELETON_CONVERTED_TO_STRAY, SoundSource.HOSTILE, 0.8F, 1.2F);
        }
    }

    @Override
    protected void tickDeath() {
        // Replaces the default death handling so the body stays for the full animation: a burst of
        // particles at tick 58, and removal on the server once deathTime reaches 65.
        this.deathTime++;
        if (this.deathTime == 58 && this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.9D, this.getZ(), 20, 0.4D, 0.5D, 0.4D, 0.04D);
        }
        if (this.deathTime >= 65 && !this.level().isClientSide && !this.isRemoved()) {
            this.remove(Entity.RemovalReason.KILLED);
        }
    }
}
