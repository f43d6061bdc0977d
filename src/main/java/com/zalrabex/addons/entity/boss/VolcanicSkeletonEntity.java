/*
 * Runs the server-side fighting of a hostile skeleton mob whose size, stats and tactics all come
 * from one synced role value. The constructor sets the role, which rewrites base attributes and
 * refills health; triggerCinematicSpawn then starts a 28-tick frozen, damage-immune intro and can
 * arm a wizard with a three-charge shield. Each server tick counts down the spawn, action and
 * cooldown timers, picks a target, and runs one role branch that moves, blocks, casts or strikes.
 * Action id and start tick sit in synced entity data readable through getters, and hurt filters
 * ally damage, frontal blocks and shield charges before the superclass applies what is left.
 */
package com.zalrabex.addons.entity.boss;

import com.zalrabex.addons.init.ModEntities;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Undead minions of Warlord Kragan with role-based combat behaviour (footman, swordsman,
 * warrior, halberdier, tank, archer, wizard). Wizards carry a three-hit self shield.
 */
public class VolcanicSkeletonEntity extends Monster {

    /**
     * Stored as the enum ordinal; getSkeletonRole clamps it, so an out-of-range value maps to the
     * first or last role instead of throwing.
     */
    private static final EntityDataAccessor<Integer> DATA_ROLE =
            SynchedEntityData.defineId(VolcanicSkeletonEntity.class, EntityDataSerializers.INT);
    /**
     * Current action id, where 0 is idle; a timed action falls back to 0 when its countdown ends,
     * except id 4 (shield raised), which only combat code clears.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION_ID =
            SynchedEntityData.defineId(VolcanicSkeletonEntity.class, EntityDataSerializers.INT);
    /**
     * Entity tickCount at the moment the current action began, so a reader can compute how far
     * into the action the mob is.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION_START_TICK =
            SynchedEntityData.defineId(VolcanicSkeletonEntity.class, EntityDataSerializers.INT);
    /**
     * Network entity id of the boss a wizard's shield was linked to, -1 when unlinked; only
     * triggerCinematicSpawn sets it and it is not written to save data.
     */
    private static final EntityDataAccessor<Integer> DATA_LINKED_BOSS_ID =
            SynchedEntityData.defineId(VolcanicSkeletonEntity.class, EntityDataSerializers.INT);
    /**
     * Synced flag for the wizard shield; the server-only selfShieldCharges count decides when hurt
     * turns it off.
     */
    private static final EntityDataAccessor<Boolean> DATA_HAS_SELF_SHIELD =
            SynchedEntityData.defineId(VolcanicSkeletonEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * While positive, tick stops navigation and horizontal motion and skips all AI, and hurt
     * rejects damage that does not bypass invulnerability.
     */
    private int spawnTicksRemaining = 0;
    /**
     * Remaining ticks of the current action; this countdown, like both cooldowns, does not run
     * during the spawn freeze because tick returns before reaching it.
     */
    private int actionTicksRemaining = 0;
    /**
     * Shared cooldown for each role's special move; starting at 30 keeps specials off for the
     * first 30 ticks of active AI.
     */
    private int abilityCooldown = 30;
    /**
     * Shared basic-attack timer; archer and wizard treat the exact values 18 and 16 as wind-up
     * cues, which works because tick lowers it by one per tick.
     */
    private int attackCooldown = 20;
    /**
     * Either 1 or -1, flipped to alternate the footman's side hops and the archer's strafe
     * direction.
     */
    private int strafeDir = 1;
    /**
     * Archer shot counter; every third shot becomes a three-arrow fan.
     */
    private int volleyCounter = 0;
    /**
     * Hits the wizard shield can still absorb; each non-bypassing hit spends one.
     */
    private int selfShieldCharges = 0;
    /**
     * Set from the master in triggerCinematicSpawn and carried through save and load.
     */
    @Nullable
    private UUID masterBossUuid = null;

    /**
     * Used when only type and level are given, giving the footman role.
     */
    public VolcanicSkeletonEntity(EntityType<? extends VolcanicSkeletonEntity> type, Level level) {
        this(type, level, SkeletonRole.FOOTMAN);
    }

    /**
     * Setting the role here applies that role's attributes and full health on the server, so each
     * new skeleton starts with role stats at scale 1.0.
     */
    public VolcanicSkeletonEntity(EntityType<? extends VolcanicSkeletonEntity> type, Level level, SkeletonRole defaultRole) {
        super(type, level);
        this.xpReward = 12;
        setSkeletonRole(defaultRole);
    }

    /**
     * Type-wide defaults; applyRoleAttributes later replaces the health, speed, damage, armor and
     * knockback bases, while follow range stays at 56.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 45.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.ARMOR, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 56.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.25D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ROLE, 0);
        builder.define(DATA_ACTION_ID, 0);
        builder.define(DATA_ACTION_START_TICK, 0);
        // -1 means no linked boss; every other field starts at zero or false.
        builder.define(DATA_LINKED_BOSS_ID, -1);
        builder.define(DATA_HAS_SELF_SHIELD, false);
    }

    /**
     * Goals cover only floating, idle wandering and looking; all chasing and attacking comes from
     * tickRoleCombatAI in tick. The retaliation goal ignores the boss class and this class, so
     * friendly fire never makes skeletons turn on allies.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.85D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, WarlordKraganEntity.class, VolcanicSkeletonEntity.class));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    public SkeletonRole getSkeletonRole() {
        // Clamping guards against a synced value outside the enum range.
        int idx = Mth.clamp(this.entityData.get(DATA_ROLE), 0, SkeletonRole.values().length - 1);
        return SkeletonRole.values()[idx];
    }

    /**
     * Dimensions are refreshed because getDefaultDimensions reads the role. On the server it also
     * rebuilds attributes at scale 1.0 and refills health, so calling it mid-fight fully heals the
     * mob.
     */
    public void setSkeletonRole(SkeletonRole role) {
        this.entityData.set(DATA_ROLE, role.ordinal());
        this.refreshDimensions();
        if (!level().isClientSide) {
            applyRoleAttributes(role, 1.0D);
        }
    }

    /**
     * Health scales linearly with playerScaleMult, damage by min(1.5, 0.85 + 0.15 × mult), and
     * speed, armor and knockback resistance are not scaled. Example: mult 1 gives a damage factor
     * of 1.0, mult 3 gives 1.3, and mult 5 would give 1.6, capped to 1.5. Missing attributes are
     * skipped, and health is always refilled to the new maximum.
     */
    public void applyRoleAttributes(SkeletonRole role, double playerScaleMult) {
        AttributeInstance hp = getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance spd = getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance dmg = getAttribute(Attributes.ATTACK_DAMAGE);
        AttributeInstance arm = getAttribute(Attributes.ARMOR);
        AttributeInstance kbr = getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (hp != null) hp.setBaseValue(role.getMaxHealth() * playerScaleMult);
        if (spd != null) spd.setBaseValue(role.getMoveSpeed());
        if (dmg != null) dmg.setBaseValue(role.getAttackDamage() * Math.min(1.5D, 0.85D + 0.15D * playerScaleMult));
        if (arm != null) arm.setBaseValue(role.getArmor());
        if (kbr != null) kbr.setBaseValue(role.getKnockbackResistance());
        setHealth(getMaxHealth());
    }

    public void triggerCinematicSpawn(@Nullable WarlordKraganEntity master, boolean linkShieldToBoss) {
        // Freezes AI for 28 ticks; the action countdown of the same length only begins once the
        // freeze is over.
        this.spawnTicksRemaining = 28;
        // action 1: spawn animation
        startAction(1, 28);
        if (master != null) {
            this.masterBossUuid = master.getUUID();
            // Only wizards get the linked shield, and only when the caller asks for it; the boss's
            // network id is stored so it can be looked up by entity id.
            if (linkShieldToBoss && getSkeletonRole() == SkeletonRole.WIZARD) {
                this.entityData.set(DATA_LINKED_BOSS_ID, master.getId());
                this.selfShieldCharges = 3;
                this.entityData.set(DATA_HAS_SELF_SHIELD, true);
            }
        }
        // Effects are sent from the server level so nearby clients see them; a client-side call
        // skips them.
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.LAVA, getX(), getY() + 0.1D, getZ(), 14, 0.45D, 0.15D, 0.45D, 0.08D);
            sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.2D, getZ(), 22, 0.45D, 0.6D, 0.45D, 0.06D);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.1D, getZ(), 14, 0.4D, 0.3D, 0.4D, 0.03D);
            sl.playSound(null, blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 0.9F, 0.65F);
            if (getSkeletonRole() == SkeletonRole.TANK || getSkeletonRole() == SkeletonRole.WARRIOR) {
                sl.playSound(null, blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.65F, 0.75F);
            }
        }
    }

    /**
     * Overwrites any running action, including a raised shield; the start tick is synced, the
     * duration is kept only on the server.
     */
    public void startAction(int actionId, int durationTicks) {
        this.entityData.set(DATA_ACTION_ID, actionId);
        this.entityData.set(DATA_ACTION_START_TICK, this.tickCount);
        this.actionTicksRemaining = durationTicks;
    }

    public int getActionId() {
        return this.entityData.get(DATA_ACTION_ID);
    }

    public int getActionStartTick() {
        return this.entityData.get(DATA_ACTION_START_TICK);
    }

    public int getLinkedBossEntityId() {
        return this.entityData.get(DATA_LINKED_BOSS_ID);
    }

    public boolean hasSelfShield() {
        return this.entityData.get(DATA_HAS_SELF_SHIELD);
    }

    /**
     * Size follows the role, so it changes whenever refreshDimensions runs after a role change.
     */
    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        SkeletonRole r = getSkeletonRole();
        return EntityDimensions.scalable(r.getWidth(), r.getHeight());
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    /**
     * The mob is never removed for being far from players.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Treats the boss and every skeleton of this class as allies; anything else falls back to the
     * superclass rule.
     */
    @Override
    public boolean isAlliedTo(Entity other) {
        if (other instanceof WarlordKraganEntity || other instanceof VolcanicSkeletonEntity) {
            return true;
        }
        return super.isAlliedTo(other);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only spawn a smoke puff every 5 ticks at about 62% of body height, then return,
        // so all AI and timers run on the server alone.
        if (level().isClientSide) {
            if (isAlive() && tickCount % 5 == 0) {
                level().addParticle(ParticleTypes.SMOKE,
                        getX() + (random.nextDouble() - 0.5D) * 0.35D,
                        getY() + getBbHeight() * 0.62D,
                        getZ() + (random.nextDouble() - 0.5D) * 0.35D, 0.0D, 0.02D, 0.0D);
            }
            return;
        }

        // Spawn freeze: each tick stops pathing and keeps only vertical motion, so the mob stays
        // in place but can still fall.
        if (spawnTicksRemaining > 0) {
            spawnTicksRemaining--;
            getNavigation().stop();
            setDeltaMovement(0, getDeltaMovement().y, 0);
            // At 18 remaining, 10 ticks into the 28-tick intro, tanks and warriors shove players
            // within 2.8 blocks outward by 0.65 and up by 0.28; setting hurtMarked makes the
            // server send the new velocity to that player.
            if (spawnTicksRemaining == 18 && (getSkeletonRole() == SkeletonRole.TANK || getSkeletonRole() == SkeletonRole.WARRIOR)) {
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(), getY() + 0.1D, getZ(),
                            14, 0.8D, 0.1D, 0.8D, 0.04D);
                    for (Player p : sl.getEntitiesOfClass(Player.class, getBoundingBox().inflate(2.8D))) {
                        Vec3 push = p.position().subtract(position()).normalize().scale(0.65D);
                        p.push(push.x, 0.28D, push.z);
                        p.hurtMarked = true;
                    }
                }
            }
            return;
        }

        // Timed actions end here; id 4 is exempt so a raised shield survives its timer.
        if (actionTicksRemaining > 0) {
            actionTicksRemaining--;
            // action 4 (shield raised) persists until explicitly cleared
            if (actionTicksRemaining == 0 && getActionId() != 4) {
                this.entityData.set(DATA_ACTION_ID, 0);
            }
        }
        if (attackCooldown > 0) attackCooldown--;
        if (abilityCooldown > 0) abilityCooldown--;
        // Timers still count down on a dead mob, but it takes no combat decisions.
        if (!isAlive()) return;

        // A missing, dead or spectating target is replaced by the nearest player within 48 blocks,
        // skipping creative and spectator players; if none qualifies the target stays as it was.
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || (target instanceof Player p && p.isSpectator())) {
            Player nearest = level().getNearestPlayer(this, 48.0D);
            if (nearest != null && !nearest.isCreative() && !nearest.isSpectator()) {
                setTarget(nearest);
                target = nearest;
            }
        }
        // With no target at all, a raised shield is lowered so the warrior does not stay blocking
        // while idle.
        if (target != null) {
            tickRoleCombatAI(target);
        } else if (getActionId() == 4) {
            this.entityData.set(DATA_ACTION_ID, 0);
        }
    }

    /**
     * Runs every server tick while a target exists; the real distance is derived once from the
     * squared distance and every range check below compares against it.
     */
    private void tickRoleCombatAI(LivingEntity target) {
        SkeletonRole role = getSkeletonRole();
        double distSq = distanceToSqr(target);
        double dist = Math.sqrt(distSq);
        getLookControl().setLookAt(target, 30.0F, 30.0F);

        // action ids: 2 melee, 3 heavy, 4 shield, 5 ranged, 6 wizard cast, 7 wizard buff
        switch (role) {
            // Footman: chases at 1.15. Within 3.5 blocks, every 45 ticks it hops sideways: (-dz,
            // 0, dx) is the target direction turned 90 degrees in the horizontal plane, scaled by
            // 0.45 with alternating sign and lifted by 0.18. It strikes within 2.35 blocks every
            // 16 ticks.
            case FOOTMAN -> {
                getNavigation().moveTo(target, 1.15D);
                if (dist <= 3.5D && abilityCooldown <= 0) {
                    abilityCooldown = 45;
                    strafeDir = -strafeDir;
                    Vec3 side = new Vec3(-(target.getZ() - getZ()), 0, target.getX() - getX()).normalize()
                            .scale(0.45D * strafeDir);
                    setDeltaMovement(getDeltaMovement().add(side.x, 0.18D, side.z));
                }
                if (dist <= 2.35D && attackCooldown <= 0) {
                    performMeleeStrike(target, 1.0F, false, true);
                    attackCooldown = 16;
                }
            }
            // Swordsman: at 3.5 to 8.5 blocks and on the ground it dashes toward the target at
            // 1.25 horizontal and 0.32 up, every 85 ticks. The dash sets attackCooldown 18, and
            // the else-if keeps a strike from landing in the same tick as a dash.
            case SWORDMAN -> {
                getNavigation().moveTo(target, 1.08D);
                if (dist >= 3.5D && dist <= 8.5D && abilityCooldown <= 0 && onGround()) {
                    abilityCooldown = 85;
                    attackCooldown = 18;
                    startAction(2, 14);
                    Vec3 dash = target.position().subtract(position()).normalize().scale(1.25D);
                    setDeltaMovement(dash.x, 0.32D, dash.z);
                    level().playSound(null, blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.9F, 1.15F);
                    if (level() instanceof ServerLevel sl) {
                        sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1.0D, getZ(), 16, 0.35D, 0.4D, 0.35D, 0.08D);
                    }
                } else if (dist <= 2.55D && attackCooldown <= 0) {
                    performMeleeStrike(target, 1.1F, false, true);
                    attackCooldown = 20;
                }
            }
            // Warrior: raises the shield (action 4) between 3 and 16 blocks once attackCooldown is
            // 8 or less, but only from idle so another action is not overwritten, and drops it
            // when the condition fails. While blocking it moves at 0.85, and hurt cuts frontal
            // damage to 30% instead of 65%.
            case WARRIOR -> {
                boolean shouldBlock = dist > 3.0D && dist < 16.0D && attackCooldown <= 8;
                if (shouldBlock && getActionId() == 0) {
                    this.entityData.set(DATA_ACTION_ID, 4);
                } else if (!shouldBlock && getActionId() == 4) {
                    this.entityData.set(DATA_ACTION_ID, 0);
                }
                getNavigation().moveTo(target, shouldBlock ? 0.85D : 1.05D);
                if (dist <= 2.5D && attackCooldown <= 0) {
                    // Every 70 ticks the strike becomes a shield bash at 0.9× damage that disables
                    // a blocking player's shield, does not ignite, and knocks the target back 0.95
                    // and up 0.32.
                    if (abilityCooldown <= 0) {
                        abilityCooldown = 70;
                        performMeleeStrike(target, 0.9F, true, false);
                        Vec3 kb = target.position().subtract(position()).normalize().scale(0.95D);
                        target.push(kb.x, 0.32D, kb.z);
                        target.hurtMarked = true;
                        level().playSound(null, blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.0F, 0.8F);
                    } else {
                        performMeleeStrike(target, 1.0F, false, true);
                    }
                    attackCooldown = 22;
                }
            }
            // Halberdier: within 3.7 blocks the special is an arc cleave with 3.8 reach at 1.25×
            // damage every 68 ticks; otherwise it strikes within 3.5 blocks and disables shields.
            case HALBERDIER -> {
                getNavigation().moveTo(target, 1.02D);
                if (dist <= 3.7D && abilityCooldown <= 0) {
                    abilityCooldown = 68;
                    attackCooldown = 26;
                    startAction(3, 18);
                    performArcCleave(3.8D, 1.25F, true);
                } else if (dist <= 3.5D && attackCooldown <= 0) {
                    performMeleeStrike(target, 1.05F, true, true);
                    attackCooldown = 24;
                }
            }
            case TANK -> {
                // Tank: if a wizard is found, the target is within 7 blocks of it (49 is 7
                // squared) and the tank is over 3 blocks from it (9 is 3 squared), the tank walks
                // back to the wizard instead of chasing.
                VolcanicSkeletonEntity allyWizard = findNearbyWizardToGuard();
                if (allyWizard != null && allyWizard.distanceToSqr(target) < 49.0D && distanceToSqr(allyWizard) > 9.0D) {
                    getNavigation().moveTo(allyWizard, 1.15D);
                } else {
                    getNavigation().moveTo(target, 0.95D);
                }
                // The slam needs ground contact and a target within 4.2 blocks, which matches the
                // slam's own search radius; it repeats every 95 ticks.
                if (dist <= 4.2D && abilityCooldown <= 0 && onGround()) {
                    abilityCooldown = 95;
                    attackCooldown = 30;
                    startAction(3, 18);
                    performTankSeismicSlam();
                } else if (dist <= 2.8D && attackCooldown <= 0) {
                    performMeleeStrike(target, 1.15F, true, true);
                    attackCooldown = 28;
                }
            }
            // Archer: holds a 6 to 16.5 block band. Closer in it backs off 5 blocks unless it can
            // strike at 2.4, farther out it approaches, and inside the band it stops and strafes
            // sideways, flipping direction every 35 ticks.
            case ARCHER -> {
                if (dist < 6.0D) {
                    if (dist <= 2.4D && attackCooldown <= 0) {
                        performMeleeStrike(target, 0.85F, false, true);
                        attackCooldown = 18;
                    } else {
                        Vec3 retreat = position().subtract(target.position()).normalize().scale(5.0D);
                        getNavigation().moveTo(getX() + retreat.x, getY(), getZ() + retreat.z, 1.12D);
                    }
                } else if (dist > 16.5D) {
                    getNavigation().moveTo(target, 1.05D);
                } else {
                    getNavigation().stop();
                    if (tickCount % 35 == 0) strafeDir = -strafeDir;
                    getMoveControl().strafe(0.0F, 0.45F * strafeDir);
                }
                // Firing needs sight of the target at 2.6 to 28 blocks. After a shot sets 44, the
                // countdown reaches 18 after 26 ticks and starts the 18-tick draw (action 5), then
                // fires at 0; if the cooldown is already at 0 when the target comes into range,
                // the shot fires without a draw.
                if (dist > 2.6D && dist <= 28.0D && hasLineOfSight(target)) {
                    if (attackCooldown == 18) {
                        startAction(5, 18);
                        level().playSound(null, blockPosition(), SoundEvents.CROSSBOW_LOADING_MIDDLE.value(),
                                SoundSource.HOSTILE, 0.7F, 1.1F);
                    } else if (attackCooldown <= 0) {
                        volleyCounter++;
                        // Shots 3, 6, 9 and so on fire three arrows; all others fire one.
                        boolean fanVolley = volleyCounter % 3 == 0;
                        shootVolcanicArrows(target, fanVolley ? 3 : 1);
                        attackCooldown = 44;
                    }
                }
            }
            // Wizard: keeps 7.5 to 18 blocks away, fleeing 6 blocks when close, approaching when
            // far, and standing still in between.
            case WIZARD -> {
                if (dist < 7.5D) {
                    Vec3 away = position().subtract(target.position()).normalize().scale(6.0D);
                    getNavigation().moveTo(getX() + away.x, getY(), getZ() + away.z, 1.05D);
                } else if (dist > 18.0D) {
                    getNavigation().moveTo(target, 1.0D);
                } else {
                    getNavigation().stop();
                }
                // Re-arming the shield has priority: once it has broken and the 180-tick cooldown
                // is over, three charges are restored and attackCooldown 28 delays the next
                // fireball.
                if (!hasSelfShield() && abilityCooldown <= 0) {
                    abilityCooldown = 180;
                    attackCooldown = 28;
                    startAction(7, 26);
                    selfShieldCharges = 3;
                    this.entityData.set(DATA_HAS_SELF_SHIELD, true);
                    level().playSound(null, blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.0F, 1.35F);
                } else if (dist <= 26.0D && attackCooldown == 16) {
                    startAction(6, 24);
                    level().playSound(null, blockPosition(), SoundEvents.BLAZE_AMBIENT, SoundSource.HOSTILE, 0.85F, 1.3F);
                } else if (dist <= 26.0D && attackCooldown <= 0) {
                    castWizardFireball(target);
                    attackCooldown = 56;
                }
            }
        }
    }

    /**
     * Picks the first living wizard, other than this skeleton, in a box 16 blocks larger on each
     * side; the list is not sorted by distance, so it is not necessarily the closest.
     */
    @Nullable
    private VolcanicSkeletonEntity findNearbyWizardToGuard() {
        List<VolcanicSkeletonEntity> list = level().getEntitiesOfClass(VolcanicSkeletonEntity.class,
                getBoundingBox().inflate(16.0D),
                s -> s != this && s.isAlive() && s.getSkeletonRole() == SkeletonRole.WIZARD);
        return list.isEmpty() ? null : list.getFirst();
    }

    /**
     * Callers check range; this always starts action 2 for 12 ticks, replacing any running action.
     * Damage is attack damage × dmgMult, for example 8 × 1.1 = 8.8. A blocking player's shield is
     * disabled before the hit so the hit is not blocked, and fire for 3 seconds is applied only if
     * hurt reported success.
     */
    private void performMeleeStrike(LivingEntity target, float dmgMult, boolean disableShield, boolean ignite) {
        startAction(2, 12);
        float base = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * dmgMult;
        if (disableShield && target instanceof Player p && p.isBlocking()) {
            p.disableShield();
        }
        if (target.hurt(level().damageSources().mobAttack(this), base) && ignite) {
            target.igniteForSeconds(3f);
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY() + 1.0D, target.getZ(),
                        8, 0.25D, 0.35D, 0.25D, 0.05D);
            }
        }
        level().playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 0.8F, 0.9F);
    }

    /**
     * Server only. Hits living players in a box grown by range whose unit direction has a dot
     * product with the look vector above -0.15, roughly within 98.6 degrees of facing, so a little
     * more than the front half. Fire and knockback are applied even if the hurt call is rejected.
     */
    private void performArcCleave(double range, float dmgMult, boolean disableShield) {
        if (!(level() instanceof ServerLevel sl)) return;
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * dmgMult;
        Vec3 look = getLookAngle();
        sl.playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.1F, 0.65F);
        sl.sendParticles(ParticleTypes.SWEEP_ATTACK, getX() + look.x * 1.8D, getY() + 1.2D, getZ() + look.z * 1.8D,
                2, 0.4D, 0.1D, 0.4D, 0.0D);
        sl.sendParticles(ParticleTypes.FLAME, getX() + look.x * 1.8D, getY() + 1.1D, getZ() + look.z * 1.8D,
                16, 0.9D, 0.2D, 0.9D, 0.06D);
        for (Player p : sl.getEntitiesOfClass(Player.class, getBoundingBox().inflate(range), Entity::isAlive)) {
            Vec3 toP = p.position().subtract(position()).normalize();
            if (toP.dot(look) > -0.15D) {
                if (disableShield && p.isBlocking()) p.disableShield();
                p.hurt(sl.damageSources().mobAttack(this), dmg);
                p.igniteForSeconds(3f);
                p.push(toP.x * 0.65D, 0.22D, toP.z * 0.65D);
                p.hurtMarked = true;
            }
        }
    }

    /**
     * Server only. Every living player in a box grown by 4.2 has any raised shield disabled, takes
     * 1.2× attack damage, gets Slowness amplifier 1 for 60 ticks, and is pushed 0.75 outward and
     * 0.35 up.
     */
    private void performTankSeismicSlam() {
        if (!(level() instanceof ServerLevel sl)) return;
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.20F;
        sl.playSound(null, blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.85F, 0.6F);
        sl.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.65F, 1.2F);
        sl.sendParticles(ParticleTypes.LAVA, getX(), getY() + 0.2D, getZ(), 16, 1.6D, 0.2D, 1.6D, 0.08D);
        sl.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(), getY() + 0.15D, getZ(), 20, 1.8D, 0.15D, 1.8D, 0.03D);
        for (Player p : sl.getEntitiesOfClass(Player.class, getBoundingBox().inflate(4.2D), Entity::isAlive)) {
            if (p.isBlocking()) p.disableShield();
            p.hurt(sl.damageSources().mobAttack(this), dmg);
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            Vec3 push = p.position().subtract(position()).normalize().scale(0.75D);
            p.push(push.x, 0.35D, push.z);
            p.hurtMarked = true;
        }
    }

    /**
     * Aims from 1.55 above the feet to 45% of the target's height, adding horiz × 0.14 of lift
     * against arrow drop; at 10 blocks that adds 1.4. For a three-arrow volley, i = 0, 1, 2 give
     * yaw offsets of -9.5, 0 and +9.5 degrees; a single arrow goes straight.
     */
    private void shootVolcanicArrows(LivingEntity target, int count) {
        double dx = target.getX() - getX();
        double dy = target.getY(0.45D) - (getY() + 1.55D);
        double dz = target.getZ() - getZ();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        for (int i = 0; i < count; i++) {
            Arrow arrow = new Arrow(level(), this, new ItemStack(Items.ARROW), null);
            arrow.setPos(getX(), getY() + 1.55D, getZ());
            // Base damage is 3.2 + 0.35 × attack damage, so 8 attack gives 6.0.
            arrow.setBaseDamage(3.2D + getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.35D);
            arrow.igniteForSeconds(100f);
            float spreadYaw = count == 1 ? 0 : (i - 1) * 9.5F;
            Vec3 dir = new Vec3(dx, dy + horiz * 0.14D, dz).yRot((float) Math.toRadians(spreadYaw));
            // Arrows beyond 12 blocks horizontally launch at 2.1 instead of 1.75, with inaccuracy
            // 1.2.
            arrow.shoot(dir.x, dir.y, dir.z, horiz > 12.0D ? 2.1F : 1.75F, 1.2F);
            level().addFreshEntity(arrow);
        }
        level().playSound(null, blockPosition(), SoundEvents.SKELETON_SHOOT, SoundSource.HOSTILE, 1.0F, 0.9F);
    }

    /**
     * Spawns a boss projectile owned by this mob, carrying 1.25× attack damage, and aims it at 45%
     * of the target's height with a fixed velocity of 0.82 blocks per tick.
     */
    private void castWizardFireball(LivingEntity target) {
        BossProjectileEntity proj = new BossProjectileEntity(ModEntities.BOSS_PROJECTILE.get(), level());
        proj.setOwner(this);
        proj.setPos(getX(), getY() + 1.55D, getZ());
        proj.configure(1, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.25F,
                1.0F, 0, 90, false);
        Vec3 aim = target.position().add(0, target.getBbHeight() * 0.45D, 0).subtract(proj.position())
                .normalize().scale(0.82D);
        proj.setDeltaMovement(aim);
        level().addFreshEntity(proj);
        level().playSound(null, blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.1F, 0.85F);
    }

    /**
     * Filters run in order: spawn immunity, ally immunity, frontal block, then wizard shield, and
     * the reduced amount goes to the superclass. Damage whose source entity is the boss or another
     * skeleton, including arrows or projectiles they own, is rejected.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (spawnTicksRemaining > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        if (source.getEntity() instanceof WarlordKraganEntity || source.getEntity() instanceof VolcanicSkeletonEntity) {
            return false;
        }
        SkeletonRole role = getSkeletonRole();

        // Warriors and tanks block hits whose source position lies within about 75 degrees of
        // their facing (dot above 0.25): 10 damage becomes 3 with the shield raised, or 6.5
        // otherwise. Sources without a position are never blocked.
        if ((role == SkeletonRole.WARRIOR || role == SkeletonRole.TANK) && source.getSourcePosition() != null) {
            Vec3 incoming = source.getSourcePosition().subtract(position()).normalize();
            if (incoming.dot(getLookAngle()) > 0.25D) {
                amount *= getActionId() == 4 ? 0.30F : 0.65F;
                level().playSound(null, blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 0.8F, 0.9F);
            }
        }

        // Each non-bypassing hit on a shielded wizard deals 35% and spends a charge; the third hit
        // still lands reduced, then clears the synced flag so the combat AI can re-arm later.
        if (role == SkeletonRole.WIZARD && hasSelfShield() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            amount *= 0.35F;
            selfShieldCharges--;
            level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 1.0F, 1.5F);
            if (selfShieldCharges <= 0) {
                this.entityData.set(DATA_HAS_SELF_SHIELD, false);
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1.1D, getZ(), 28, 0.8D, 0.8D, 0.8D, 0.12D);
                    sl.playSound(null, blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.1F, 0.7F);
                }
            }
        }

        return super.hurt(source, amount);
    }

    @Override
    protected void tickDeath() {
        // Wizards take 55 ticks to die, every other role 20; once the count is reached the server
        // removes the entity with fire and smoke.
        int maxDeath = getSkeletonRole() == SkeletonRole.WIZARD ? 55 : 20;
        this.deathTime++;
        if (this.deathTime >= maxDeath && !level().isClientSide() && !this.isRemoved()) {
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.8D, getZ(), 18, 0.35D, 0.5D, 0.35D, 0.08D);
                sl.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.8D, getZ(), 16, 0.35D, 0.5D, 0.35D, 0.04D);
            }
            this.level().broadcastEntityEvent(this, (byte) 60);
            this.remove(RemovalReason.KILLED);
        }
    }

    /**
     * The role is saved by constant name rather than ordinal. Only the role and master UUID are
     * added, so shield charges, timers and the linked boss id start from field defaults after a
     * reload.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("SkeletonRole", getSkeletonRole().name());
        if (masterBossUuid != null) {
            tag.putUUID("MasterBoss", masterBossUuid);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // An unknown name makes valueOf throw IllegalArgumentException, which is swallowed,
        // leaving the role the constructor set.
        if (tag.contains("SkeletonRole")) {
            try {
                // Attributes and health were already restored by the superclass, so only the role
                // and dimensions are set here.
                SkeletonRole role = SkeletonRole.valueOf(tag.getString("SkeletonRole"));
                this.entityData.set(DATA_ROLE, role.ordinal());
                this.refreshDimensions();
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (tag.hasUUID("MasterBoss")) {
            this.masterBossUuid = tag.getUUID("MasterBoss");
        }
    }
}
