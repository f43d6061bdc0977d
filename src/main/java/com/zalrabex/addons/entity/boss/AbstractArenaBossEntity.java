/*
 * Provides the shared base for arena bosses built on Monster. Animation id and start tick, phase,
 * invulnerability mode, scaled player count and shockwave radius live in synced entity data, so
 * the server writes them and clients read them for rendering. The server copies health into a boss
 * bar that is shown only to players currently tracking the entity. Difficulty scaling is computed
 * once from the number of nearby survival players and re-applied from the saved peak count on
 * load. Ground hazards are queued as immutable records and detonate against players inside their
 * radius; this class's tick never advances them, so they only count down when tickDelayedHazards
 * is called.
 */
package com.zalrabex.addons.entity.boss;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public abstract class AbstractArenaBossEntity extends Monster {
    /**
     * Values stored in DATA_INVULN_MODE; isCombatInvulnerable reports true only for 1 through 5,
     * so modes 0 and 6 both count as hittable.
     */
    public static final int INVULN_NONE = 0;
    public static final int INVULN_INTRO = 1;
    public static final int INVULN_PHASE_TRANSITION = 2;
    public static final int INVULN_SHIELD = 3;
    public static final int INVULN_RAGE = 4;
    public static final int INVULN_CATACLYSM = 5;
    /** Stunned state: not counted as combat-invulnerable. */
    public static final int STATE_STUNNED_VULNERABLE = 6;

    /**
     * Each accessor below is written on the server and read on clients; defineSynchedData gives
     * the starting values.
     */
    protected static final EntityDataAccessor<Integer> DATA_ANIM_ID =
            SynchedEntityData.defineId(AbstractArenaBossEntity.class, EntityDataSerializers.INT);
    /**
     * Holds the server tickCount at which the current animation began, so clients can work out how
     * far into it they are.
     */
    protected static final EntityDataAccessor<Integer> DATA_ANIM_START_TICK =
            SynchedEntityData.defineId(AbstractArenaBossEntity.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(AbstractArenaBossEntity.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Integer> DATA_INVULN_MODE =
            SynchedEntityData.defineId(AbstractArenaBossEntity.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Integer> DATA_SCALED_PLAYERS =
            SynchedEntityData.defineId(AbstractArenaBossEntity.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Float> DATA_SHOCKWAVE_RADIUS =
            SynchedEntityData.defineId(AbstractArenaBossEntity.class, EntityDataSerializers.FLOAT);

    protected static final DustParticleOptions CRIMSON_PARTICLE =
            new DustParticleOptions(new Vector3f(0.86f, 0.12f, 0.22f), 1.6f);
    protected static final DustParticleOptions GOLD_WARNING_PARTICLE =
            new DustParticleOptions(new Vector3f(0.98f, 0.72f, 0.18f), 1.45f);

    /**
     * Players join and leave this bar in startSeenByPlayer and stopSeenByPlayer, and its progress
     * is refreshed on every server tick.
     */
    protected final ServerBossEvent bossEvent;
    /**
     * Pending ground hazards; tickDelayedHazards replaces the whole contents on each call.
     */
    protected final List<DelayedHazard> activeHazards = new ArrayList<>();

    /**
     * Stays at (0, 80, 0) until setHomeCenter is called; findArenaFloorNear uses its Y as a lower
     * bound for the floor search, and it is saved as a packed long.
     */
    protected BlockPos homeCenter = new BlockPos(0, 80, 0);
    /**
     * Kept at 1 or more by every writer, so the scaling formulas never see a negative number of
     * extra players.
     */
    protected int peakParticipants = 1;
    protected boolean scalingInitialized = false;
    /**
     * Not saved; applyScalingFromPeak recomputes it after initialization and after load.
     */
    protected double damageScaleMultiplier = 1.0;
    /**
     * playActionAnim sets this to the action's duration; nothing in this class counts it down.
     */
    protected int stateTicks = 0;
    protected int currentActionAnim = 0;

    /**
     * Client-only animation blending state, updated in the client branch of tick whenever the
     * synced anim id changes.
     */
    public int clientLastAnimId = 0;
    public int clientPrevAnimId = 0;
    public float clientPrevAnimFrozenSec = 0f;
    public int clientAnimSwitchTick = 0;

    protected AbstractArenaBossEntity(EntityType<? extends Monster> type, Level level, Component bossBarTitle, BossEvent.BossBarColor barColor, BossEvent.BossBarOverlay barOverlay) {
        super(type, level);
        this.bossEvent = new ServerBossEvent(bossBarTitle, barColor, barOverlay);
        // Together with removeWhenFarAway returning false, this keeps the boss from despawning.
        this.setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ANIM_ID, 0);
        builder.define(DATA_ANIM_START_TICK, 0);
        // Phase starts at 1; setPhase and the load path both clamp it to at least 1.
        builder.define(DATA_PHASE, 1);
        builder.define(DATA_INVULN_MODE, INVULN_NONE);
        builder.define(DATA_SCALED_PLAYERS, 1);
        builder.define(DATA_SHOCKWAVE_RADIUS, 0f);
    }

    protected abstract String[] getAnimationNames();

    /**
     * Overridable scaling inputs; applyScalingFromPeak turns them into maximum health and a damage
     * multiplier.
     */
    protected double getBaseHealthConfig() {
        return 1000.0D;
    }

    protected double getHealthMultiplierPerExtraPlayer() {
        return 0.5D;
    }

    protected double getBaseAttackDamageConfig() {
        return 12.0D;
    }

    protected double getDamageMultiplierPerExtraPlayer() {
        return 0.12D;
    }

    protected double getMaxDamageMultiplier() {
        return 1.85D;
    }

    public void setHomeCenter(BlockPos center) {
        // A null center becomes BlockPos.ZERO, not the (0, 80, 0) default.
        this.homeCenter = center != null ? center : BlockPos.ZERO;
    }

    public BlockPos getHomeCenter() {
        return homeCenter;
    }

    /**
     * Scales at most once, counting living non-spectator, non-creative players within 68 blocks of
     * the bounding box; zero players still yields a peak of 1.
     */
    public void triggerSpawnIntro() {
        if (!this.scalingInitialized) {
            initializeDifficultyForPlayers(getArenaPlayers(68.0D).size());
        }
    }

    /**
     * groundY is unused here; the base behaviour is just the spawn intro.
     */
    public void triggerArenaEntrance(double groundY) {
        triggerSpawnIntro();
    }

    public boolean isArenaIntroActive() {
        return false;
    }

    /**
     * Always rewrites the start tick, so replaying the same id restarts it on clients; the
     * duration goes into stateTicks.
     */
    public void playActionAnim(int animId, int durationTicks) {
        this.currentActionAnim = animId;
        this.stateTicks = durationTicks;
        this.entityData.set(DATA_ANIM_ID, animId);
        this.entityData.set(DATA_ANIM_START_TICK, this.tickCount);
    }

    /**
     * Writes only when the id changes, so calling it every tick with the same id does not restart
     * a looping animation.
     */
    protected void setLocomotionAnim(int animId) {
        if (this.entityData.get(DATA_ANIM_ID) != animId) {
            this.entityData.set(DATA_ANIM_ID, animId);
            this.entityData.set(DATA_ANIM_START_TICK, this.tickCount);
        }
    }

    public int getAnimId() {
        return this.entityData.get(DATA_ANIM_ID);
    }

    public int getAnimStartTick() {
        return this.entityData.get(DATA_ANIM_START_TICK);
    }

    public String getAnimName(int id) {
        // Ids out of range clamp to the ends: id 9 with four names gives names[3], and a negative
        // id gives names[0]; a null or empty array yields "idle".
        String[] names = getAnimationNames();
        if (names == null || names.length == 0) {
            return "idle";
        }
        return names[Mth.clamp(id, 0, names.length - 1)];
    }

    public int getPhase() {
        return this.entityData.get(DATA_PHASE);
    }

    protected void setPhase(int phase) {
        this.entityData.set(DATA_PHASE, Math.max(1, phase));
    }

    public int getInvulnMode() {
        return this.entityData.get(DATA_INVULN_MODE);
    }

    public void setInvulnMode(int mode) {
        this.entityData.set(DATA_INVULN_MODE, mode);
    }

    public int getScaledPlayersCount() {
        return this.entityData.get(DATA_SCALED_PLAYERS);
    }

    public float getShockwaveRadius() {
        return this.entityData.get(DATA_SHOCKWAVE_RADIUS);
    }

    protected void setShockwaveRadius(float radius) {
        this.entityData.set(DATA_SHOCKWAVE_RADIUS, radius);
    }

    public boolean isCombatInvulnerable() {
        int m = getInvulnMode();
        // STATE_STUNNED_VULNERABLE (6) and INVULN_NONE fall outside 1 to 5 and return false.
        return m >= INVULN_INTRO && m <= INVULN_CATACLYSM;
    }

    /** 0–1 boss bar reveal fraction. */
    public float getBossBarRevealFactor(float partialTicks) {
        return 1.0f;
    }

    public boolean shouldHideCustomBossBar() {
        return false;
    }

    /** Bossbar shock jitter (0 = still). */
    public float getBossBarShakeAmp() {
        // Phase transition shakes at 1.8 and rage at 1.0; otherwise the bar shakes at 1.0 only
        // while hurtTime is above 6, just after taking damage.
        int invMode = getInvulnMode();
        if (invMode == INVULN_PHASE_TRANSITION || invMode == INVULN_RAGE) {
            return invMode == INVULN_PHASE_TRANSITION ? 1.8f : 1.0f;
        }
        return this.hurtTime > 6 ? 1.0f : 0f;
    }

    /** -1 when there is no rage percentage to show. */
    public int getRagePct() {
        return -1;
    }

    @Nullable
    public String getBossBarStatusBanner() {
        return null;
    }

    public String getBossBarTitleText(String phaseRoman) {
        // With phaseRoman "II" this gives the display name followed by " • II".
        return this.getDisplayName().getString() + " • " + phaseRoman;
    }

    public String getBossBarStyleId() {
        return "kragan";
    }

    public boolean matchesVanillaBossBarTitle(String title) {
        // Compares case-insensitively with the entity type's description; a null title never
        // matches.
        return title != null && title.equalsIgnoreCase(this.getType().getDescription().getString());
    }

    public void initializeDifficultyForPlayers(int playerCount) {
        // Skips the client and any call after the first, so later player counts cannot rescale the
        // boss.
        if (this.level().isClientSide || this.scalingInitialized) {
            return;
        }
        this.peakParticipants = Math.max(1, playerCount);
        this.scalingInitialized = true;
        applyScalingFromPeak(true);
    }

    /**
     * Called with true on first initialization to fill health, and with false after load to keep
     * the current health fraction.
     */
    protected void applyScalingFromPeak(boolean resetHealthToFull) {
        this.entityData.set(DATA_SCALED_PLAYERS, this.peakParticipants);
        double baseHp = getBaseHealthConfig();
        // Example with 3 players and the defaults: 1000 × (1 + 0.5 × 2) = 2000 max health, and
        // damage min(1.85, 1 + 0.12 × 2) = 1.24; from 9 players up, 1 + 0.12 × 8 = 1.96 is capped
        // at 1.85.
        double targetMaxHp = baseHp * (1.0D + getHealthMultiplierPerExtraPlayer() * (this.peakParticipants - 1));
        this.damageScaleMultiplier = Math.min(getMaxDamageMultiplier(), 1.0D + getDamageMultiplierPerExtraPlayer() * (this.peakParticipants - 1));
        AttributeInstance hpAttr = this.getAttribute(Attributes.MAX_HEALTH);
        // The 1.0 tolerance leaves an attribute that already matches untouched; when it does
        // change without a reset, health keeps its ratio, so 500 of 1000 becomes 1000 of 2000,
        // floored at 1.
        if (hpAttr != null && Math.abs(hpAttr.getBaseValue() - targetMaxHp) > 1.0D) {
            float prevRatio = this.getMaxHealth() > 0 ? this.getHealth() / this.getMaxHealth() : 1.0f;
            hpAttr.setBaseValue(targetMaxHp);
            this.setHealth(resetHealthToFull ? (float) targetMaxHp : Math.max(1.0f, (float) targetMaxHp * prevRatio));
        } else if (resetHealthToFull) {
            this.setHealth(this.getMaxHealth());
        }
    }

    protected List<Player> getArenaPlayers(double radius) {
        // inflate grows the box by radius on every axis, so the search covers a box rather than a
        // sphere.
        return this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(radius), p -> p.isAlive() && !p.isSpectator() && !p.isCreative());
    }

    protected float scaledDamage(float baseMultiplier) {
        // Example: baseMultiplier 1.5 with base 12 and scale 1.24 gives 12 × 1.5 × 1.24 = 22.32.
        return (float) (getBaseAttackDamageConfig() * baseMultiplier * damageScaleMultiplier);
    }

    @Override public boolean fireImmune() {
        return true;
    }

    @Override public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override public boolean removeWhenFarAway(double dist) {
        return false;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The boss bar is visible only to players who are tracking this entity.
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            int curAnim = getAnimId();
            if (curAnim != this.clientLastAnimId) {
                this.clientPrevAnimId = this.clientLastAnimId;
                // Records how long the previous animation had run at 20 ticks per second: a switch
                // at tick 100 after one at tick 40 freezes it at 3.0 seconds.
                this.clientPrevAnimFrozenSec = Math.max(0f, (this.tickCount - this.clientAnimSwitchTick) / 20f);
                this.clientLastAnimId = curAnim;
                this.clientAnimSwitchTick = this.tickCount;
            }
            if (this.isAlive()) emitClientPhaseAura();
        } else {
            // Dividing by at least 1 avoids division by zero, and the clamp keeps progress between
            // 0 and 1.
            this.bossEvent.setProgress(Mth.clamp(this.getHealth() / Math.max(1.0F, this.getMaxHealth()), 0.0F, 1.0F));
        }
    }

    protected void emitClientPhaseAura() {
        // Spawns one particle every other tick: crimson dust in phase 3, flame in phase 2 or any
        // phase above 3, and nothing in phase 1.
        if (this.getPhase() >= 2 && this.tickCount % 2 == 0) {
            this.level().addParticle(
                    this.getPhase() == 3 ? CRIMSON_PARTICLE : ParticleTypes.FLAME,
                    this.getX() + (this.random.nextDouble() - 0.5D) * 1.8D,
                    this.getY() + 0.4D + this.random.nextDouble() * 3.2D,
                    this.getZ() + (this.random.nextDouble() - 0.5D) * 1.8D,
                    0.0D, 0.04D, 0.0D);
        }
    }

    protected void scheduleGroundHazard(Vec3 pos, float radius, int delayTicks, float damage, boolean launchUp) {
        // The position snaps to the arena floor, and ticksLeft and totalTicks both start at
        // delayTicks.
        activeHazards.add(new DelayedHazard(findArenaFloorNear(pos), radius, delayTicks, delayTicks, damage, launchUp));
    }

    protected void clearHazards() {
        activeHazards.clear();
    }

    protected void tickDelayedHazards() {
        if (!(this.level() instanceof ServerLevel sl) || activeHazards.isEmpty()) {
            return;
        }
        // Records are immutable, so survivors are copied with ticksLeft reduced by one and
        // detonated hazards are simply left out.
        List<DelayedHazard> nextList = new ArrayList<>(activeHazards.size());
        for (DelayedHazard h : activeHazards) {
            // A hazard detonates on the call that finds ticksLeft at 1 or below: delay 5 goes 5,
            // 4, 3, 2, then detonates on the fifth call, and a delay of 0 or 1 detonates on the
            // first call.
            if (h.ticksLeft() > 1) {
                // The warning ring and flames appear only when the remaining ticks are a multiple
                // of 3.
                if (h.ticksLeft() % 3 == 0) {
                    emitRingParticles(sl, h.pos().add(0, 0.12D, 0), h.radius(), 20, GOLD_WARNING_PARTICLE);
                    sl.sendParticles(ParticleTypes.FLAME, h.pos().x, h.pos().y + 0.15D, h.pos().z,
                            3, h.radius() * 0.35D, 0.05D, h.radius() * 0.35D, 0.01D);
                }
                nextList.add(new DelayedHazard(h.pos(), h.radius(), h.ticksLeft() - 1, h.totalTicks(), h.damage(), h.launchUp()));
                continue;
            }
            onHazardDetonate(sl, h);
        }
        activeHazards.clear();
        activeHazards.addAll(nextList);
    }

    protected void onHazardDetonate(ServerLevel sl, DelayedHazard h) {
        sl.playSound(null, h.pos().x, h.pos().y, h.pos().z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.9F, 1.1F);
        sl.sendParticles(ParticleTypes.LAVA, h.pos().x, h.pos().y + 0.5D, h.pos().z, 14, h.radius() * 0.4D, 0.8D, h.radius() * 0.4D, 0.1D);
        sl.sendParticles(ParticleTypes.FLAME, h.pos().x, h.pos().y + 1.2D, h.pos().z, 32, h.radius() * 0.45D, 1.6D, h.radius() * 0.45D, 0.08D);
        emitRingParticles(sl, h.pos().add(0, 0.15D, 0), h.radius(), 24, CRIMSON_PARTICLE);
        // The box reaches from 0.8 below the floor to 3.8 above it; the check below then limits
        // hits to a horizontal circle of the hazard radius.
        AABB hitBox = new AABB(h.pos().x - h.radius(), h.pos().y - 0.8D, h.pos().z - h.radius(),
                h.pos().x + h.radius(), h.pos().y + 3.8D, h.pos().z + h.radius());
        for (Player p : sl.getEntitiesOfClass(Player.class, hitBox, Entity::isAlive)) {
            if (Math.hypot(p.getX() - h.pos().x, p.getZ() - h.pos().z) <= h.radius()) {
                // Blocking does not stop the hit: the shield is disabled and the damage still
                // applies.
                if (p.isBlocking()) {
                    p.disableShield();
                }
                p.hurt(sl.damageSources().mobAttack(this), h.damage());
                p.igniteForSeconds(4.0F);
                if (h.launchUp()) {
                    p.push(0.0D, 0.58D, 0.0D);
                    // hurtMarked makes the server send the upward push to the player's client.
                    p.hurtMarked = true;
                }
            }
        }
    }

    protected Vec3 findArenaFloorNear(Vec3 pos) {
        // The search starts at the higher of the boss's Y and the home center's Y.
        BlockPos base = BlockPos.containing(pos.x, Math.max(this.getY(), homeCenter.getY()), pos.z);
        // Scans from 4 above down to 6 below and returns the top of the first solid block with air
        // directly above it; if none is found, it falls back to the starting height.
        for (int dy = 4; dy >= -6; dy--) {
            BlockPos check = base.offset(0, dy, 0);
            if (!this.level().getBlockState(check).isAir() && this.level().getBlockState(check.above()).isAir()) {
                return new Vec3(pos.x, check.getY() + 1.0D, pos.z);
            }
        }
        return new Vec3(pos.x, Math.max(this.getY(), homeCenter.getY()), pos.z);
    }

    protected static void emitRingParticles(ServerLevel sl, Vec3 center, double radius, int points,
            DustParticleOptions opt) {
        for (int i = 0; i < points; i++) {
            // Points are spaced evenly around the circle, so 20 points sit 18 degrees apart.
            double ang = (i / (double) points) * Math.PI * 2.0D;
            double px = center.x + Math.cos(ang) * radius;
            double pz = center.z + Math.sin(ang) * radius;
            sl.sendParticles(opt, px, center.y, pz, 1, 0.0D, 0.02D, 0.0D, 0.0D);
        }
    }

    /**
     * pos is the floor-level center, and damage is applied in full to each player caught inside
     * the radius.
     */
    protected record DelayedHazard(Vec3 pos, float radius, int ticksLeft, int totalTicks, float damage, boolean launchUp) {}

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Phase, peak participants, the scaling flag and the home center are saved; the damage
        // multiplier is rebuilt from the peak count on load.
        tag.putInt("Phase", getPhase());
        tag.putInt("PeakParticipants", this.peakParticipants);
        tag.putBoolean("ScalingInit", this.scalingInitialized);
        tag.putLong("HomeCenter", this.homeCenter.asLong());
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing Phase key leaves the default of 1 in place.
        if (tag.contains("Phase")) this.entityData.set(DATA_PHASE, Math.max(1, tag.getInt("Phase")));
        if (tag.contains("PeakParticipants")) this.peakParticipants = Math.max(1, tag.getInt("PeakParticipants"));
        // A tag without ScalingInit reads as false, which leaves scaling to the next
        // triggerSpawnIntro.
        this.scalingInitialized = tag.getBoolean("ScalingInit");
        // Re-applies scaling on the server without refilling health, which also restores
        // damageScaleMultiplier.
        if (this.scalingInitialized && !this.level().isClientSide) applyScalingFromPeak(false);
        if (tag.contains("HomeCenter")) this.homeCenter = BlockPos.of(tag.getLong("HomeCenter"));
    }
}
