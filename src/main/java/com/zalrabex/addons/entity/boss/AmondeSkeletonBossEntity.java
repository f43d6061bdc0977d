/*
 * Runs the server-side fight for a colossal skeleton boss. Each server tick, tick() first runs
 * delayed hazards and checks the shield minions, counts down cooldowns and grows a phase-3
 * shockwave. It then stops at the first of these that applies: a stun, a health-triggered phase
 * change, an action already playing, or choosing a target and a skill. startSkill begins an
 * action, and tickActiveSkill fires its effects on exact tick counts, sharing actionElapsed,
 * globalCooldown and the per-skill cooldowns. Phase 2 raises a shield held up by summoned minions,
 * and killing them all stuns the boss. hurt() caps or boosts incoming damage, and the phase flags,
 * shield and stun are saved and loaded.
 */
package com.zalrabex.addons.entity.boss;

import com.zalrabex.addons.config.BossCombatConfig;
import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.init.ModEntities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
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
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Coloso esqueleto Amondé (servidor)
 * <p>Kit colosal pesado: barridos en cono, pisotones y trampas reactivas,
 * rugido cataclísmico con invocación, escudo de esbirros invocados en fase 2,
 * aliento venenoso en fase 2/3 y ondas de choque en el rugido durante fase 3.
 */
public class AmondeSkeletonBossEntity extends AbstractArenaBossEntity {

    /**
     * Key for the combat config that cfg() looks up.
     */
    public static final String BOSS_ID = "amonde_skeleton_boss";

    /**
     * Each id equals the position of its name in ANIM_NAMES (0 is "idle", 8 is "death"), so the
     * ids and the array must change together.
     */
    public static final int ANIM_IDLE = 0;
    public static final int ANIM_WALK = 1;
    public static final int ANIM_RSWIPE = 2;
    public static final int ANIM_LSWIPE = 3;
    public static final int ANIM_ROAR = 4;
    public static final int ANIM_RSTOMP = 5;
    public static final int ANIM_LSTOMP = 6;
    public static final int ANIM_POISON_BREATH = 7;
    public static final int ANIM_DEATH = 8;

    private static final String[] ANIM_NAMES = {
            "idle", "walk", "atk_rswipe", "atk_lswipe", "skl_roar", "skl_rstomp", "skl_lstomp", "skl_poisonbreath", "death"
    };

    /**
     * Synced count of living shield minions, written by tickShieldMinions and by the shield roar,
     * and read by getBossBarStatusBanner for the bar text.
     */
    private static final EntityDataAccessor<Integer> DATA_SHIELD_MINIONS = SynchedEntityData.defineId(AmondeSkeletonBossEntity.class, EntityDataSerializers.INT);

    /**
     * The purple dust is used for the phase-3 aura, the shield break burst and the roar ring; the
     * green dust is the phase-2 aura.
     */
    private static final DustParticleOptions NECRO_PURPLE = new DustParticleOptions(new Vector3f(0.62F, 0.20F, 0.90F), 1.60F);
    private static final DustParticleOptions VENOM_GREEN = new DustParticleOptions(new Vector3f(0.28F, 0.88F, 0.22F), 1.55F);

    /**
     * UUIDs of the minions spawned by the phase-2 shield roar; tickShieldMinions removes dead or
     * missing ones, and an empty list ends the shield.
     */
    private final List<UUID> shieldMinionUuids = new ArrayList<>();

    /**
     * Starts at 30, so a new boss waits 30 ticks before its first skill; after that startSkill
     * sets it to each skill's gcd value.
     */
    private int globalCooldown = 30;
    /**
     * Per-skill cooldowns in ticks, each lowered by one per server tick, including during stuns
     * and actions.
     */
    private int cdSwipe = 0;
    private int cdStomp = 0;
    private int cdRoar = 0;
    private int cdPoison = 0;
    /**
     * Ticks since the current action began; startSkill and triggerSpawnIntro reset it, and
     * tickActiveSkill keys every effect on its exact value.
     */
    private int actionElapsed = 0;
    /**
     * While above zero, tick() freezes movement, phase checks and skill choice.
     */
    private int stunnedTicks = 0;
    /**
     * True from the phase-2 trigger until tick 30 of that roar; it keeps tickShieldMinions from
     * seeing the still-empty list and breaking the shield before any minion exists.
     */
    private boolean shieldRoarPending = false;
    /**
     * Each flag makes its phase transition happen only once, even if health later rises back above
     * the threshold.
     */
    private boolean triggeredPhase2 = false;
    private boolean triggeredPhase3 = false;

    public AmondeSkeletonBossEntity(EntityType<? extends AmondeSkeletonBossEntity> type, Level level) {
        super(type, level, Component.translatable("entity.minefield_mods_addons.amonde_skeleton_boss"),
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
        // Experience dropped on death.
        this.xpReward = 580;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance 1.0 makes the boss ignore knockback, and step height 1.25 lets it
        // walk up full blocks.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1150.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 13.5)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ARMOR_TOUGHNESS, 7.0)
                .add(Attributes.FOLLOW_RANGE, 68.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.25);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts at zero minions until a shield roar fills the list.
        builder.define(DATA_SHIELD_MINIONS, 0);
    }

    @Override
    protected String[] getAnimationNames() {
        return ANIM_NAMES;
    }

    @Override
    public String getBossBarStyleId() {
        return "amonde";
    }

    // ── Configuración reactiva ───────────────────────────────────────────

    private BossCombatConfig cfg() {
        // Fetched on every call, not cached in a field.
        return BossConfigManager.getCombatConfig(BOSS_ID);
    }

    /**
     * These getters give the base class the health and damage figures it scales by player count.
     */
    @Override protected double getBaseHealthConfig() { return cfg().baseHealth; }
    @Override protected double getHealthMultiplierPerExtraPlayer() { return cfg().healthMultiplierPerExtraPlayer; }
    @Override protected double getBaseAttackDamageConfig() { return cfg().baseAttackDamage; }
    @Override protected double getDamageMultiplierPerExtraPlayer() { return cfg().damageMultiplierPerExtraPlayer; }
    @Override protected double getMaxDamageMultiplier() { return cfg().maxDamageMultiplier; }

    @Override
    protected void registerGoals() {
        // The goals only handle floating, looking and choosing targets; movement and attacks are
        // driven by tick() itself.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void triggerSpawnIntro() {
        super.triggerSpawnIntro();
        // Only the server sets the intro invulnerability and the 90-tick roar. Clearing
        // shieldRoarPending means the roar branch in tickActiveSkill can summon only ordinary
        // minions during the intro.
        if (!this.level().isClientSide) {
            this.setInvulnMode(INVULN_INTRO);
            this.playActionAnim(ANIM_ROAR, 90);
            this.actionElapsed = 0;
            this.shieldRoarPending = false;
        }
    }

    // ── VFX cliente ──────────────────────────────────────────────────────

    @Override
    @Nullable
    public String getBossBarStatusBanner() {
        // The shield banner includes the synced minion count, for example "(3)" while three shield
        // minions remain.
        return switch (this.getInvulnMode()) {
            case INVULN_INTRO -> "DESPERTAR DEL COLOSO ÓSEO";
            case INVULN_PHASE_TRANSITION -> "RUGIDO CATACLÍSMICO — INVULNERABLE";
            case INVULN_SHIELD -> "ESCUDO NECROMÁNTICO — ELIMINA LOS ESBIRROS (" + this.entityData.get(DATA_SHIELD_MINIONS) + ")";
            case STATE_STUNNED_VULNERABLE -> "COLOSO QUEBRANTADO (+35% DAÑO)";
            default -> null;
        };
    }

    @Override
    protected void emitClientPhaseAura() {
        // Spawns a particle every second tick from phase 2 on: green in phase 2, purple in phase
        // 3, within ±1.5 blocks horizontally and 0.5 to 4.3 blocks above the feet.
        if (this.getPhase() >= 2 && this.tickCount % 2 == 0) {
            this.level().addParticle(this.getPhase() == 3 ? NECRO_PURPLE : VENOM_GREEN,
                    getX() + (random.nextDouble() - 0.5) * 3.0,
                    getY() + 0.5 + random.nextDouble() * 3.8,
                    getZ() + (random.nextDouble() - 0.5) * 3.0,
                    0, 0.05, 0);
        }
    }

    // ── Tick principal del cerebro ───────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        // All decision logic is server-only and stops once the boss is dead.
        if (this.level().isClientSide || !this.isAlive() || !(this.level() instanceof ServerLevel sl)) {
            return;
        }

        // These two run before the stun and action early returns, so hazards keep resolving and
        // the shield can still break during any action.
        tickDelayedHazards();
        tickShieldMinions(sl);

        // Cooldowns globales
        if (globalCooldown > 0) globalCooldown--;
        // Cooldowns are lowered before the early returns, so they keep running through stuns,
        // phase roars and skills.
        if (cdSwipe > 0) cdSwipe--;
        if (cdStomp > 0) cdStomp--;
        if (cdRoar > 0) cdRoar--;
        if (cdPoison > 0) cdPoison--;

        // Ambiente tenebroso ocasional
        if (tickCount % 205 == 0) {
            // A low-pitched wither ambient sound every 205 ticks.
            sl.playSound(null, blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 0.8F, 0.6F);
        }

        // Onda de choque del rugido expandiéndose (fase 3)
        float sw = getShockwaveRadius();
        // The ring grows 0.8 per tick from the 1.5 set by the phase-3 roar and resets past 18, so
        // it lasts 21 ticks. Each tick it hits players whose horizontal distance lies between
        // max(0.5, sw-0.6) and nextSw+0.6 and who are less than 1.25 above the boss's feet.
        // Example: sw 5.5 gives a band of 4.9 to 6.9. The band is 2.0 wide but moves only 0.8 per
        // tick, so a player standing at distance 6 is hit on two ticks in a row.
        if (sw > 0.0F) {
            float nextSw = sw + 0.8F;
            if (nextSw > 18.0F) {
                setShockwaveRadius(0.0F);
            } else {
                setShockwaveRadius(nextSw);
                // The query radius nextSw+2 covers the outer edge of the band.
                for (Player p : getArenaPlayers(nextSw + 2.0)) {
                    double d = Math.hypot(p.getX() - getX(), p.getZ() - getZ());
                    if (d >= Math.max(0.5, sw - 0.6) && d <= nextSw + 0.6 && p.getY() < getY() + 1.25) {
                        p.hurt(sl.damageSources().mobAttack(this), scaledDamage(0.85F));
                        p.push(0.0, 0.45, 0.0);
                        // Marking the player as hurt sends the upward push to their client.
                        p.hurtMarked = true;
                    }
                }
            }
        }

        // Stun tras romper escudo
        if (stunnedTicks > 0) {
            // During the stun, the boss stands idle and returns before phase checks, actions and
            // skills. When the count hits zero, only the stunned mode is cleared, not any other
            // mode.
            stunnedTicks--;
            getNavigation().stop();
            setLocomotionAnim(ANIM_IDLE);
            if (stunnedTicks == 0 && getInvulnMode() == STATE_STUNNED_VULNERABLE) {
                setInvulnMode(INVULN_NONE);
            }
            return;
        }

        // Transiciones de fase por vida
        float hpPct = getHealth() / Math.max(1.0F, getMaxHealth());
        // With 1150 max health, phase 2 starts at 805 HP or below. It only starts with no
        // invulnerability active, so never during the intro or a stun. It raises the shield and
        // defers minion spawning to tick 30 of the roar, then returns so the roar starts on the
        // next tick.
        if (!triggeredPhase2 && hpPct <= 0.70F && getInvulnMode() == INVULN_NONE) {
            this.triggeredPhase2 = true;
            this.setPhase(2);
            this.setInvulnMode(INVULN_SHIELD);
            this.shieldRoarPending = true;
            startSkill(ANIM_ROAR, 90, 95);
            this.cdRoar = 320;
            return;
        }
        // Phase 3 starts at 402.5 HP or below for a 1150 max. Because it also needs no
        // invulnerability, it cannot start while the shield or stun is up. A single hit from above
        // 70% to below 35% triggers phase 2 first, and phase 3 only after the shield breaks and
        // the stun ends.
        if (!triggeredPhase3 && hpPct <= 0.35F && getInvulnMode() == INVULN_NONE) {
            this.triggeredPhase3 = true;
            this.setPhase(3);
            this.setInvulnMode(INVULN_PHASE_TRANSITION);
            this.shieldRoarPending = false;
            startSkill(ANIM_ROAR, 90, 95);
            this.cdRoar = 280;
            return;
        }

        // Animación de acción / invulnerabilidad en curso
        if (stateTicks > 0) {
            stateTicks--;
            actionElapsed++;
            getNavigation().stop();
            tickActiveSkill(sl);
            if (stateTicks == 0 && (getInvulnMode() == INVULN_INTRO || getInvulnMode() == INVULN_PHASE_TRANSITION)) {
                setInvulnMode(INVULN_NONE);
            }
            return;
        }

        // Selección de objetivo e IA
        LivingEntity target = acquireTarget();
        if (target == null) {
            setLocomotionAnim(ANIM_IDLE);
            return;
        }
        double dist = distanceTo(target);
        getLookControl().setLookAt(target, 30.0F, 30.0F);

        // A skill is tried only once the global cooldown is zero; if none fits, the boss walks
        // toward the target, faster (1.2) in phase 3.
        if (globalCooldown <= 0 && trySelectSkill(sl, target, dist)) {
            return;
        }

        getNavigation().moveTo(target, getPhase() >= 3 ? 1.2D : 1.0D);
        // The threshold 0.002 on squared horizontal speed is about 0.045 blocks per tick; below it
        // the idle animation plays.
        boolean moving = getDeltaMovement().horizontalDistanceSqr() > 0.002;
        setLocomotionAnim(moving ? ANIM_WALK : ANIM_IDLE);
    }

    // ── Esbirros de escudo (fase 2) ──────────────────────────────────────

    private void tickShieldMinions(ServerLevel sl) {
        // Skipped while unshielded, or while the roar has not yet spawned minions, because an
        // empty list would otherwise break the shield at once.
        if (getInvulnMode() != INVULN_SHIELD || shieldRoarPending) {
            return;
        }
        // A minion the level cannot find, or that is dead, is dropped from the list.
        Iterator<UUID> it = shieldMinionUuids.iterator();
        while (it.hasNext()) {
            Entity e = sl.getEntity(it.next());
            if (e == null || !e.isAlive()) {
                it.remove();
            }
        }
        entityData.set(DATA_SHIELD_MINIONS, shieldMinionUuids.size());
        // Once the last minion is gone, the boss enters the stunned state for 80 ticks, during
        // which hurt() multiplies damage by 1.35.
        if (shieldMinionUuids.isEmpty()) {
            setInvulnMode(STATE_STUNNED_VULNERABLE);
            stunnedTicks = 80;
            sl.playSound(null, blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.5F, 0.7F);
            sl.sendParticles(NECRO_PURPLE, getX(), getY() + 2.0, getZ(), 50, 1.8, 1.5, 1.8, 0.08);
        }
    }

    // ── Selección de skills ──────────────────────────────────────────────

    private boolean trySelectSkill(ServerLevel sl, LivingEntity target, double dist) {
        // Skills are tried in a fixed priority order (poison, roar, stomp, swipe), and the first
        // eligible one wins. cdScale shortens cooldowns in later phases. Example: a phase-3 stomp
        // sets cdStomp to (int)(220*0.75) = 165 and the global cooldown to (int)(68*0.75) = 51.
        int phase = getPhase();
        float cdScale = phase == 3 ? 0.75F : (phase == 2 ? 0.88F : 1.0F);

        // Poison breath is only available from phase 2 on, with the target within 12 blocks.
        if (phase >= 2 && cdPoison <= 0 && dist <= 12.0) {
            faceInstant(target);
            startSkill(ANIM_POISON_BREATH, 60, (int) (65 * cdScale));
            cdPoison = (int) (300 * cdScale);
            return true;
        }
        // The roar is only chosen while living minions are below the cap. Clearing
        // shieldRoarPending makes it summon ordinary minions, not shield minions.
        if (cdRoar <= 0 && dist <= 18.0 && countNearbyMinions(sl) < getMinionCap()) {
            this.shieldRoarPending = false;
            startSkill(ANIM_ROAR, 90, (int) (95 * cdScale));
            cdRoar = (int) (340 * cdScale);
            return true;
        }
        if (cdStomp <= 0 && dist <= 18.0) {
            faceInstant(target);
            startSkill(random.nextBoolean() ? ANIM_RSTOMP : ANIM_LSTOMP, 60, (int) (68 * cdScale));
            cdStomp = (int) (220 * cdScale);
            return true;
        }
        // The selection range of 7.5 is wider than the swipe cone's 6.8 reach, so a target at 7
        // blocks can trigger a swipe that misses it.
        if (cdSwipe <= 0 && dist <= 7.5) {
            faceInstant(target);
            startSkill(random.nextBoolean() ? ANIM_RSWIPE : ANIM_LSWIPE, 50, (int) (55 * cdScale));
            cdSwipe = (int) (75 * cdScale);
            return true;
        }
        return false;
    }

    /**
     * Resetting actionElapsed makes the tick-exact timings in tickActiveSkill count from the start
     * of this action.
     */
    private void startSkill(int animId, int duration, int gcd) {
        this.actionElapsed = 0;
        this.globalCooldown = gcd;
        playActionAnim(animId, duration);
    }

    // ── Ejecución de skills (por frames) ─────────────────────────────────

    private void tickActiveSkill(ServerLevel sl) {
        // actionElapsed is incremented before this call, so the first tick of an action sees 1,
        // and frame 0 effects can never fire.
        switch (currentActionAnim) {
            case ANIM_RSWIPE, ANIM_LSWIPE -> {
                if (actionElapsed == 15) {
                    sl.playSound(null, blockPosition(), SoundEvents.SKELETON_STEP, SoundSource.HOSTILE, 1.8F, 0.35F);
                } else if (actionElapsed == 25) {
                    sl.playSound(null, blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.HOSTILE, 1.5F, 0.35F);
                    sl.playSound(null, blockPosition(), SoundEvents.SKELETON_CONVERTED_TO_STRAY, SoundSource.HOSTILE, 1.4F, 0.5F);
                    // A 180° arc gives cosHalf = cos 90° = 0, so the swipe hits anyone in the
                    // front half within 6.8 blocks, plus anyone closer than 2.2 blocks.
                    coneSwipeDamage(sl, 6.8, 180.0, 1.15F, 1.15, 0.55);
                }
            }
            case ANIM_RSTOMP, ANIM_LSTOMP -> {
                if (actionElapsed == 15) {
                    sl.playSound(null, blockPosition(), SoundEvents.SKELETON_STEP, SoundSource.HOSTILE, 1.8F, 0.30F);
                } else if (actionElapsed == 25) {
                    sl.playSound(null, blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.HOSTILE, 1.6F, 0.30F);
                    coneSwipeDamage(sl, 6.5, 180.0, 1.10F, 0.70, 0.40);
                    // Each arena player within 22 blocks gets a trap placed on the floor near
                    // them, with a random rotation.
                    for (Player p : getArenaPlayers(22.0)) {
                        Vec3 trapPos = findArenaFloorNear(p.position());
                        BossVfxEntity trap = BossVfxEntity.spawn(sl, trapPos, random.nextFloat() * 360.0F,
                                "amonde_trap_vfx", "spawn", 80, 1.00F);
                        trap.setBehavior(this, 3, 1.90F, scaledDamage(0.45F));
                        sl.playSound(null, trap.blockPosition(), SoundEvents.SKELETON_CONVERTED_TO_STRAY,
                                SoundSource.HOSTILE, 1.2F, 0.3F);
                    }
                    // From phase 2, four delayed ground hazards land 8.5 blocks out, one per
                    // quarter turn, each shifted by up to one radian at random.
                    if (getPhase() >= 2) {
                        for (int i = 0; i < 4; i++) {
                            double ang = i / 4.0 * Math.PI * 2.0 + random.nextDouble();
                            Vec3 hz = findArenaFloorNear(position().add(Math.cos(ang) * 8.5, 0.0, Math.sin(ang) * 8.5));
                            scheduleGroundHazard(hz, 3.2F, 36, scaledDamage(1.0F), true);
                        }
                    }
                }
            }
            case ANIM_POISON_BREATH -> {
                if (actionElapsed == 15) {
                    sl.playSound(null, blockPosition(), SoundEvents.SKELETON_STEP, SoundSource.HOSTILE, 1.8F, 0.3F);
                    // The breath effect spawns at tick 15 at the boss's feet, facing its body yaw,
                    // which faceInstant aligned with the target when the skill started.
                    BossVfxEntity poison = BossVfxEntity.spawn(sl, position(), this.yBodyRot, "amonde_poison_vfx", "spawn", 190, 1.15F);
                    poison.setBehavior(this, 2, 7.2F, scaledDamage(0.55F));
                } else if (actionElapsed == 25) {
                    sl.playSound(null, blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.HOSTILE, 1.5F, 0.35F);
                }
            }
            case ANIM_ROAR -> {
                // In phase 3 the roar starts the shockwave at radius 1.5, which tick() then grows
                // every tick.
                if (actionElapsed == 20) {
                    sl.playSound(null, blockPosition(), SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 1.8F, 1.35F);
                    if (getPhase() >= 3) {
                        setShockwaveRadius(1.5F);
                    }
                }
                // Ola cataclísmica alrededor del Amondé
                if (actionElapsed >= 26 && actionElapsed <= 66 && actionElapsed % 8 == 0) {
                    emitRingParticles(sl, position().add(0.0, 0.4, 0.0), 6.5, 28, NECRO_PURPLE);
                    for (Player p : getArenaPlayers(6.5)) {
                        Vec3 away = p.position().subtract(position()).multiply(1.0, 0.0, 1.0).normalize();
                        p.push(away.x * 0.55, 0.32, away.z * 0.55);
                        p.hurtMarked = true;
                    }
                }
                // The shield minions spawn at tick 30: min(5, 3 + extra players), so 3 for one
                // player, 4 for two and 5 for three or more. They are spaced evenly on a 6.5-block
                // ring, and their UUIDs replace any earlier list.
                if (shieldRoarPending && actionElapsed == 30) {
                    this.shieldRoarPending = false;
                    this.shieldMinionUuids.clear();
                    int count = Math.min(5, 3 + Math.max(0, peakParticipants - 1));
                    for (int i = 0; i < count; i++) {
                        double ang = (double) i / count * Math.PI * 2.0;
                        Vec3 pos = findArenaFloorNear(position().add(Math.cos(ang) * 6.5, 0.0, Math.sin(ang) * 6.5));
                        AmondeSkeletonMinionEntity m = spawnMinion(sl, pos, true);
                        shieldMinionUuids.add(m.getUUID());
                    }
                    entityData.set(DATA_SHIELD_MINIONS, shieldMinionUuids.size());
                } else if (!shieldRoarPending && (actionElapsed == 25 || actionElapsed == 45 || actionElapsed == 65)
                        && countNearbyMinions(sl) < getMinionCap()) {
                    double ang = random.nextDouble() * Math.PI * 2.0;
                    double dist = 5.0 + random.nextDouble() * 4.5;
                    Vec3 pos = findArenaFloorNear(position().add(Math.cos(ang) * dist, 0.0, Math.sin(ang) * dist));
                    spawnMinion(sl, pos, false);
                }
            }
            default -> {
            }
        }
    }

    /**
     * The last emerge argument grows 0.16 per extra peak participant, for example 1.32 with three
     * players.
     */
    private AmondeSkeletonMinionEntity spawnMinion(ServerLevel sl, Vec3 pos, boolean shieldLinked) {
        AmondeSkeletonMinionEntity m = new AmondeSkeletonMinionEntity(ModEntities.AMONDE_SKELETON_MINION.get(), sl);
        m.moveTo(pos.x, pos.y, pos.z, random.nextFloat() * 360.0F, 0.0F);
        // The minion is set up before addFreshEntity puts it into the level.
        m.triggerEmergeSpawn(this, shieldLinked, 1.0 + 0.16 * (peakParticipants - 1));
        sl.addFreshEntity(m);
        return m;
    }

    /**
     * Counts every living minion of this type within 48 blocks of the boss's box, shield minions
     * included, for comparison with getMinionCap.
     */
    private int countNearbyMinions(ServerLevel sl) {
        return sl.getEntitiesOfClass(AmondeSkeletonMinionEntity.class,
                this.getBoundingBox().inflate(48.0), LivingEntity::isAlive).size();
    }

    private int getMinionCap() {
        BossCombatConfig c = cfg();
        // Config base plus the per-player extra for each participant beyond the first, never below
        // 2.
        return Math.max(2, c.maxActiveMinionsBase + c.extraMinionCapPerPlayer * Math.max(0, peakParticipants - 1));
    }

    /**
     * The look direction is flattened and damage is scaled once, then each arena player within
     * reach+1 is tested by horizontal distance and angle.
     */
    private void coneSwipeDamage(ServerLevel sl, double reach, double arcDeg, float dmgMult, double knockHoriz, double knockUp) {
        Vec3 look = getFlatLook();
        double cosHalf = Math.cos(Math.toRadians(arcDeg * 0.5));
        float dmg = scaledDamage(dmgMult);
        for (Player p : getArenaPlayers(reach + 1.0)) {
            Vec3 toP = p.position().subtract(position());
            double d = toP.horizontalDistance();
            if (d > reach) continue;
            Vec3 dir = new Vec3(toP.x, 0.0, toP.z).normalize();
            // Margen pegado al cuerpo + arco frontal
            if (d < 2.2 || dir.dot(look) >= cosHalf) {
                // A raised shield is disabled before the hit lands.
                if (p.isBlocking()) {
                    p.disableShield();
                }
                p.hurt(sl.damageSources().mobAttack(this), dmg);
                p.push(dir.x * knockHoriz, knockUp, dir.z * knockHoriz);
                p.hurtMarked = true;
            }
        }
    }

    // ── Navegación y orientación ─────────────────────────────────────────

    private LivingEntity acquireTarget() {
        // The current target is kept if it is alive and is not a creative or spectator player.
        // Otherwise the first arena player within 48 blocks is chosen. If there is none, null is
        // returned and the old target is left in place.
        LivingEntity t = getTarget();
        if (t != null && t.isAlive() && (!(t instanceof Player p) || (!p.isCreative() && !p.isSpectator()))) {
            return t;
        }
        List<Player> players = getArenaPlayers(48.0);
        if (!players.isEmpty()) {
            this.setTarget(players.get(0));
            return players.get(0);
        }
        return null;
    }

    private void faceInstant(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // atan2 gives the angle from +x, and subtracting 90 converts it to the game's yaw.
        // Example: a target straight along +z gives atan2(1,0) = 90°, so yaw is 0, which faces +z.
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    private Vec3 getFlatLook() {
        Vec3 l = getLookAngle();
        Vec3 flat = new Vec3(l.x, 0.0, l.z);
        // If the look is nearly vertical, the flattened vector is too short to normalize, so +z is
        // used.
        return flat.lengthSqr() > 0.0001 ? flat.normalize() : new Vec3(0.0, 0.0, 1.0);
    }

    // ── Daño recibido ────────────────────────────────────────────────────

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Minions and bosses of this type cannot damage the boss, and these hits play no sound.
        if (source.getEntity() instanceof AmondeSkeletonMinionEntity
                || source.getEntity() instanceof AmondeSkeletonBossEntity) {
            return false;
        }
        // While combat-invulnerable, only damage that bypasses invulnerability gets through;
        // blocked hits make an anvil clink on the server.
        if (isCombatInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (!this.level().isClientSide) {
                this.level().playSound(null, blockPosition(), SoundEvents.ANVIL_PLACE, SoundSource.HOSTILE, 0.55F, 1.6F);
            }
            return false;
        }
        // Stunned hits are raised by 35% with no cap. Otherwise each hit is capped at 8% of max
        // health, which is 92 for 1150 HP.
        if (getInvulnMode() == STATE_STUNNED_VULNERABLE) {
            amount *= 1.35F; // Coloso quebrantado
        } else {
            amount = Math.min(amount, getMaxHealth() * 0.08F); // Blindaje masivo
        }
        boolean hit = super.hurt(source, amount);
        if (hit && !this.level().isClientSide) {
            this.level().playSound(null, blockPosition(), SoundEvents.WITHER_HURT, SoundSource.HOSTILE, 0.6F, 0.7F);
        }
        return hit;
    }

    // ── Muerte ───────────────────────────────────────────────────────────

    @Override
    public void die(DamageSource source) {
        // After the base death handling, the server stops the shockwave, drops any invulnerability
        // and plays the 125-tick death animation that tickDeath follows.
        super.die(source);
        if (!this.level().isClientSide) {
            setShockwaveRadius(0.0F);
            setInvulnMode(INVULN_NONE);
            playActionAnim(ANIM_DEATH, 125);
            this.level().playSound(null, blockPosition(), SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 1.2F, 0.6F);
        }
    }

    @Override
    protected void tickDeath() {
        // This replaces the default death countdown: crumble sounds and dust at ticks 30, 60, 70
        // and 90, death cries at 115, a large dust burst at 120, and removal at 125.
        this.deathTime++;
        if (this.level() instanceof ServerLevel sl) {
            if (deathTime == 30 || deathTime == 60 || deathTime == 70 || deathTime == 90) {
                sl.playSound(null, blockPosition(), SoundEvents.SKELETON_STEP, SoundSource.HOSTILE, 1.2F, 0.3F);
                sl.playSound(null, blockPosition(), SoundEvents.MUD_BREAK, SoundSource.HOSTILE, 1.2F, 0.3F);
                sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 2.0, getZ(), 14, 1.2, 1.2, 1.2, 0.04);
            } else if (deathTime == 115) {
                sl.playSound(null, blockPosition(), SoundEvents.WITHER_SKELETON_DEATH, SoundSource.HOSTILE, 1.5F, 0.3F);
                sl.playSound(null, blockPosition(), SoundEvents.SKELETON_DEATH, SoundSource.HOSTILE, 1.5F, 0.3F);
            } else if (deathTime == 120) {
                sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.2, getZ(), 85, 2.2, 0.6, 2.2, 0.06);
            }
        }
        // The isRemoved check stops entity event 60 and the removal from being repeated.
        if (this.deathTime >= 125 && !this.level().isClientSide && !this.isRemoved()) {
            this.level().broadcastEntityEvent(this, (byte) 60);
            this.remove(Entity.RemovalReason.KILLED);
        }
    }

    // ── Persistencia ─────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The phase-trigger flags are stored here, so a reloaded boss never replays a phase
        // transition. The shield with its minions and the stun are stored too; cooldowns and a
        // roar still to spawn the minions are not written.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("TrigP2", triggeredPhase2);
        tag.putBoolean("TrigP3", triggeredPhase3);
        // The mode is saved as a raw int and restored on load only under the conditions checked
        // there.
        tag.putInt("InvulnMode", getInvulnMode());
        tag.putInt("StunTicks", stunnedTicks);
        ListTag minions = new ListTag();
        for (UUID id : shieldMinionUuids) {
            minions.add(NbtUtils.createUUID(id));
        }
        tag.put("ShieldMinions", minions);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.triggeredPhase2 = tag.getBoolean("TrigP2");
        this.triggeredPhase3 = tag.getBoolean("TrigP3");
        this.stunnedTicks = tag.getInt("StunTicks");
        this.shieldMinionUuids.clear();
        // The element type must match what NbtUtils.createUUID writes, an int array, or the list
        // reads back empty.
        for (Tag t : tag.getList("ShieldMinions", Tag.TAG_INT_ARRAY)) {
            this.shieldMinionUuids.add(NbtUtils.loadUUID(t));
        }
        // Only a shield whose minions stand, or the stun after it broke, comes back.
        int mode = tag.getInt("InvulnMode");
        if ((mode == INVULN_SHIELD && !shieldMinionUuids.isEmpty()) || (mode == STATE_STUNNED_VULNERABLE && stunnedTicks > 0)) {
            setInvulnMode(mode);
        }
    }
}
