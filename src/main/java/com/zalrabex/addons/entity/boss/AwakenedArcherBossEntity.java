/*
 * Runs a ranged arena boss entirely from its server-side tick: cooldowns count down, a running
 * stun or action is advanced, phase thresholds are checked, and otherwise a target is chosen and
 * the boss either starts a skill or repositions. A skill begins through startSkill, which plays an
 * action animation and sets the global cooldown. While stateTicks is positive, tickActiveSkill
 * fires projectiles, ground hazards or a line beam at fixed elapsed-tick marks of that animation.
 * Phase changes at 70% and 35% health run an invulnerable skill followed by a 50-tick stun in
 * which hurt multiplies damage; outside the stun, hurt caps each hit.
 */
package com.zalrabex.addons.entity.boss;

import com.zalrabex.addons.ModSounds;
import com.zalrabex.addons.config.BossCombatConfig;
import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.init.ModEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
 * Arquero Despertado — jefe de arena con ataques a distancia.
 *
 * - P2 (70% de vida) y P3 (35%): habilidad invulnerable seguida de una recarga
 *   aturdida en la que recibe +35% de daño.
 * - Fuera de la recarga, cada golpe queda limitado al 8% de la vida máxima.
 * - Muestra mensaje en la Boss Bar respecto a sus transiciones de estado.
 */
public class AwakenedArcherBossEntity extends AbstractArenaBossEntity {

    public static final String BOSS_ID = "awakened_archer";

    // ── IDs de animación (índices en ANIM_NAMES) ─────────────────────────────
    public static final int ANIM_IDLE            = 0;
    public static final int ANIM_WALK            = 1;
    public static final int ANIM_RUN             = 2;
    public static final int ANIM_START_COMBAT    = 3;
    public static final int ANIM_DASH_FRONT      = 4;
    public static final int ANIM_DASH_LEFT       = 5;
    public static final int ANIM_DASH_RIGHT      = 6;
    public static final int ANIM_DASH_BACK       = 7;
    public static final int ANIM_FLINCH          = 8;
    public static final int ANIM_AMBUSH          = 9;
    public static final int ANIM_C1              = 10;
    public static final int ANIM_C2              = 11;
    public static final int ANIM_C3              = 12;
    public static final int ANIM_C4              = 13;
    public static final int ANIM_C5              = 14;
    public static final int ANIM_EVASIVE_SHOT    = 15;
    public static final int ANIM_VOLLEY_1        = 16;
    public static final int ANIM_VOLLEY_2        = 17;
    public static final int ANIM_PIERCING_SKYFALL = 18;
    public static final int ANIM_RAPID_1         = 19;
    public static final int ANIM_RAPID_2         = 20;
    public static final int ANIM_SHOT_DESTRUCTION = 21;
    public static final int ANIM_DEATH           = 22;

    /**
     * Order must match the ANIM_ constants, since each constant is the index of its name here:
     * ANIM_DEATH = 22 selects "death", and inserting a name shifts every later id.
     */
    private static final String[] ANIM_NAMES = {
        "idle", "walk", "run", "start_combat", "dash_front", "dash_left",
        "dash_right", "dash_back", "flinch", "ambush", "c1", "c2", "c3", "c4", "c5",
        "evasive_shot", "volley_of_arrow1", "volley_of_arrow1_2", "piercing_skyfall",
        "rapid_arrows1", "rapid_arrows1_2", "shot_of_destruction", "death"
    };

    // ── Partículas ──────────────────────────────────────────────────────────
    private static final DustParticleOptions CYAN_ARROW =
        new DustParticleOptions(new Vector3f(0.18f, 0.82f, 0.98f), 1.45f);
    private static final DustParticleOptions SOLAR_GOLD =
        new DustParticleOptions(new Vector3f(1.0f, 0.72f, 0.15f), 1.65f);

    // ── Variables de estado ──────────────────────────────────────────────────
    private int globalCooldown   = 25;
    /**
     * Per-skill cooldowns in ticks, each decremented once per server tick down to zero. A skill is
     * only eligible at zero, while globalCooldown (starting at 25) holds off every skill right
     * after spawn and after each skill.
     */
    private int cdCombo          = 0;
    private int cdEvasive        = 0;
    private int cdVolley         = 0;
    private int cdRapid          = 0;
    private int cdSkyfall        = 0;
    private int cdDestruction    = 0;
    private int cdDash           = 0;

    /**
     * Ticks since the current skill began. startSkill and the intro reset it, and tickActiveSkill
     * keys every effect to exact values of it.
     */
    private int actionElapsed    = 0;
    /**
     * Remaining ticks of the post-transition stun; while it is positive, tick returns before phase
     * checks and skill selection.
     */
    private int stunnedTicks     = 0;
    /**
     * Chosen at random when a dash starts and read on each dash tick to pick the velocity
     * direction.
     */
    private int dashDir          = 0; // 0=izq,1=der,2=atrás

    /**
     * Each is set once so its transition fires only a single time. They are persisted so that
     * reloading a damaged boss does not replay a transition.
     */
    private boolean triggeredPhase2 = false;
    private boolean triggeredPhase3 = false;

    /**
     * Gives the base class a blue, twelve-notch boss bar and sets the experience reward to 600.
     */
    public AwakenedArcherBossEntity(EntityType<? extends AwakenedArcherBossEntity> type, Level level) {
        super(type, level,
              Component.translatable("entity.minefield_mods_addons.awakened_archer"),
              BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_12);
        this.xpReward = 600;
    }

    /**
     * Default attribute values for the entity type; knockback resistance of 1.0 means hits never
     * push the boss back.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH,          980.0D)
            .add(Attributes.MOVEMENT_SPEED,      0.35D)
            .add(Attributes.ATTACK_DAMAGE,       13.0D)
            .add(Attributes.ARMOR,               11.0D)
            .add(Attributes.ARMOR_TOUGHNESS,     6.0D)
            .add(Attributes.FOLLOW_RANGE,        68.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
            .add(Attributes.STEP_HEIGHT,         1.25D);
    }

    @Override protected String[] getAnimationNames() { return ANIM_NAMES; }

    @Override public String getBossBarStyleId() { return BOSS_ID; }

    /**
     * Fetches the combat config by BOSS_ID on every call rather than keeping a copy here, so each
     * getter below reads whatever entry the manager returns at that moment.
     */
    private BossCombatConfig cfg() { return BossConfigManager.getCombatConfig(BOSS_ID); }

    @Override protected double getBaseHealthConfig() { return cfg().baseHealth; }
    @Override protected double getHealthMultiplierPerExtraPlayer() { return cfg().healthMultiplierPerExtraPlayer; }
    @Override protected double getBaseAttackDamageConfig() { return cfg().baseAttackDamage; }
    @Override protected double getDamageMultiplierPerExtraPlayer() { return cfg().damageMultiplierPerExtraPlayer; }
    @Override protected double getMaxDamageMultiplier() { return cfg().maxDamageMultiplier; }

    /**
     * Only floating and idle looking run as movement goals, plus targeting of attackers and the
     * nearest player; all attacks and positioning come from tick.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 28.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Locks the boss in INVULN_INTRO while the 40-tick start_combat animation plays. tick returns
     * the mode to INVULN_NONE when stateTicks reaches zero in that mode, and actionElapsed is
     * reset here because startSkill is not used.
     */
    @Override
    public void triggerSpawnIntro() {
        super.triggerSpawnIntro();
        if (!level().isClientSide) {
            setInvulnMode(INVULN_INTRO);
            playActionAnim(ANIM_START_COMBAT, 40);
            actionElapsed = 0;
            level().playSound(null, blockPosition(), SoundEvents.CROSSBOW_LOADING_END.value(),
                SoundSource.HOSTILE, 1.4f, 0.85f);
        }
    }

    /**
     * Maps the current invulnerability mode to the boss bar text; every other mode, including
     * INVULN_NONE, yields null and so no banner.
     */
    @Override
    @Nullable
    public String getBossBarStatusBanner() {
        return switch (getInvulnMode()) {
            case INVULN_INTRO -> "FIJANDO OBJETIVOS";
            case INVULN_PHASE_TRANSITION -> "LLUVIA CELESTIAL — INVULNERABLE";
            case STATE_STUNNED_VULNERABLE -> "RECARGANDO ARCO (+35% DAÑO)";
            default -> null;
        };
    }

    /**
     * Client-side aura from phase 2 on: one dust particle every third tick inside a 1.4-wide,
     * 1.8-tall box around the body, gold in phase 3 and cyan in phase 2.
     */
    @Override
    protected void emitClientPhaseAura() {
        if (getPhase() < 2 || tickCount % 3 != 0) return;
        level().addParticle(getPhase() == 3 ? SOLAR_GOLD : CYAN_ARROW,
            getX() + (random.nextDouble() - 0.5) * 1.4,
            getY() + 0.4 + random.nextDouble() * 1.8,
            getZ() + (random.nextDouble() - 0.5) * 1.4, 0D, 0.04D, 0D);
    }

    /**
     * Order matters. Cooldowns keep running during stuns and skills, the stun check precedes the
     * phase checks so a transition cannot start mid-stun, and a running skill blocks target
     * selection.
     */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || !isAlive() || !(level() instanceof ServerLevel sl)) return;

        // Advances hazards queued by scheduleGroundHazard before any early return, so pending
        // strikes still progress during stuns and skills.
        tickDelayedHazards();
        if (globalCooldown > 0) globalCooldown--;
        if (cdCombo > 0) cdCombo--;
        if (cdEvasive > 0) cdEvasive--;
        if (cdVolley > 0) cdVolley--;
        if (cdRapid > 0) cdRapid--;
        if (cdSkyfall > 0) cdSkyfall--;
        if (cdDestruction > 0) cdDestruction--;
        if (cdDash > 0) cdDash--;

        // Ondas de choque
        float sw = getShockwaveRadius();
        // The radius set by the destruction shot grows 0.9 per tick until the next value would
        // exceed 18, then resets to 0. Starting at 1.5, it grows for 18 ticks to 17.7 and is
        // cleared on the next.
        if (sw > 0f) {
            float nextSw = sw + 0.9f;
            if (nextSw > 18f) setShockwaveRadius(0f);
            else setShockwaveRadius(nextSw);
        }

        // Recarga táctica
        if (stunnedTicks > 0) {
            // stateTicks is drained here as well and the boss is held in place, so tickActiveSkill
            // does not advance any running action during the stun.
            stunnedTicks--;
            if (stateTicks > 0) stateTicks--;
            getNavigation().stop();
            // Only the stun mode is cleared here; any other mode set in the meantime is left as it
            // is.
            if (stunnedTicks == 0 && getInvulnMode() == STATE_STUNNED_VULNERABLE) {
                setInvulnMode(INVULN_NONE);
            }
            return;
        }

        // ── Transiciones de fase ─────────────────────────────────────────
        float hpPct = getHealth() / Math.max(1f, getMaxHealth());
        // Requiring INVULN_NONE defers a transition during the intro, another transition or the
        // stun. If one hit drops health below both thresholds, phase 2 runs first, and phase 3
        // starts only after its stun has ended.
        if (!triggeredPhase2 && hpPct <= 0.70f && getInvulnMode() == INVULN_NONE) {
            triggeredPhase2 = true;
            setPhase(2);
            setInvulnMode(INVULN_PHASE_TRANSITION);
            // The transition reuses a regular skill animation. When its stateTicks run out, the
            // skill branch below switches the boss into the stun.
            startSkill(ANIM_PIERCING_SKYFALL, 38, 42);
            return;
        }
        if (!triggeredPhase3 && hpPct <= 0.35f && getInvulnMode() == INVULN_NONE) {
            triggeredPhase3 = true;
            setPhase(3);
            setInvulnMode(INVULN_PHASE_TRANSITION);
            startSkill(ANIM_SHOT_DESTRUCTION, 90, 95);
            return;
        }

        // ── Skill activo ─────────────────────────────────────────────────
        if (stateTicks > 0) {
            stateTicks--;
            actionElapsed++;
            getNavigation().stop();
            tickActiveSkill(sl);

            // An intro ends straight into normal play, while a phase transition ends in a 50-tick
            // stun that carries the damage bonus in hurt; regular skills end with no mode change.
            if (stateTicks == 0) {
                if (getInvulnMode() == INVULN_INTRO) {
                    setInvulnMode(INVULN_NONE);
                } else if (getInvulnMode() == INVULN_PHASE_TRANSITION) {
                    setInvulnMode(STATE_STUNNED_VULNERABLE);
                    stunnedTicks = 50;
                    playActionAnim(ANIM_FLINCH, 50);
                }
            }
            return;
        }

        // ── IA táctica ───────────────────────────────────────────────────
        LivingEntity target = acquireTarget();
        if (target == null) { setLocomotionAnim(ANIM_IDLE); return; }

        double dist = distanceTo(target);
        getLookControl().setLookAt(target, 35f, 35f);

        // A started skill ends the tick; when no skill is eligible, the boss falls through to
        // repositioning.
        if (globalCooldown <= 0 && trySelectSkill(sl, target, dist)) return;

        // Reposicionamiento según la distancia al objetivo
        if (dist > 15d) {
            getNavigation().moveTo(target, 1.35d);
            setLocomotionAnim(ANIM_RUN);
        } else if (dist < 6d) {
            // The retreat point is 7 blocks straight away from the target on the horizontal plane,
            // snapped to the arena floor.
            Vec3 away = position().subtract(target.position()).multiply(1d, 0d, 1d).normalize();
            Vec3 dest = findArenaFloorNear(position().add(away.scale(7d)));
            getNavigation().moveTo(dest.x, dest.y, dest.z, 1.25d);
            setLocomotionAnim(ANIM_RUN);
        } else {
            getNavigation().moveTo(target, 0.85d);
            // 0.002 is a squared horizontal speed, about 0.045 blocks per tick, below which the
            // walk animation switches to idle.
            boolean moving = getDeltaMovement().horizontalDistanceSqr() > 0.002d;
            setLocomotionAnim(moving ? ANIM_WALK : ANIM_IDLE);
        }
    }

    /**
     * Tries skills in fixed priority order and starts the first whose cooldown is zero, phase
     * requirement is met and distance is in range. cdScale shortens cooldowns in later phases: in
     * phase 3 the destruction shot gets (int)(340 × 0.72) = 244 ticks and a global cooldown of
     * (int)(95 × 0.72) = 68.
     */
    private boolean trySelectSkill(ServerLevel sl, LivingEntity target, double dist) {
        int phase = getPhase();
        float cdScale = phase == 3 ? 0.72f : (phase == 2 ? 0.85f : 1.0f);

        if (phase >= 3 && cdDestruction <= 0 && dist <= 26d) {
            faceInstant(target);
            startSkill(ANIM_SHOT_DESTRUCTION, 90, (int)(95 * cdScale));
            cdDestruction = (int)(340 * cdScale);
            return true;
        }
        // Available from phase 2, and phase 3 uses the longer 58-tick variant. In phase 2 its
        // cooldown is (int)(210 × 0.85) = 178 ticks.
        if (phase >= 2 && cdRapid <= 0 && dist <= 24d) {
            faceInstant(target);
            int anim = phase >= 3 ? ANIM_RAPID_2 : ANIM_RAPID_1;
            startSkill(anim, anim == ANIM_RAPID_2 ? 58 : 34, (int)(60 * cdScale));
            cdRapid = (int)(210 * cdScale);
            return true;
        }
        if (phase >= 2 && cdSkyfall <= 0 && dist <= 20d) {
            faceInstant(target);
            startSkill(ANIM_PIERCING_SKYFALL, 38, (int)(45 * cdScale));
            cdSkyfall = (int)(260 * cdScale);
            return true;
        }
        // Available in every phase. From phase 2 the 70-tick variant fires three waves instead of
        // one.
        if (cdVolley <= 0 && dist <= 24d) {
            faceInstant(target);
            int anim = phase >= 2 ? ANIM_VOLLEY_2 : ANIM_VOLLEY_1;
            startSkill(anim, anim == ANIM_VOLLEY_2 ? 70 : 36, (int)(55 * cdScale));
            cdVolley = (int)(200 * cdScale);
            return true;
        }
        // Only fires when the target is within 7.5 blocks, pairing a backward leap with a shot.
        if (cdEvasive <= 0 && dist <= 7.5d) {
            faceInstant(target);
            startSkill(ANIM_EVASIVE_SHOT, 36, (int)(40 * cdScale));
            cdEvasive = (int)(140 * cdScale);
            return true;
        }
        // Phase 1 picks among four basic shots and later phases add C5. C5 lasts 40 ticks and the
        // others 22.
        if (cdCombo <= 0 && dist <= 22d) {
            faceInstant(target);
            int[] pool = phase >= 2
                ? new int[] { ANIM_C1, ANIM_C2, ANIM_C3, ANIM_C4, ANIM_C5 }
                : new int[] { ANIM_C1, ANIM_C2, ANIM_C3, ANIM_C4 };
            int anim = pool[random.nextInt(pool.length)];
            startSkill(anim, anim == ANIM_C5 ? 40 : 22, (int)(28 * cdScale));
            cdCombo = (int)(45 * cdScale);
            return true;
        }
        // Last option at close range. Its duration, global cooldown and dash cooldown are fixed
        // values that cdScale does not change.
        if (cdDash <= 0 && dist <= 8d) {
            faceInstant(target);
            dashDir = random.nextInt(3);
            int anim = dashDir == 0 ? ANIM_DASH_LEFT : (dashDir == 1 ? ANIM_DASH_RIGHT : ANIM_DASH_BACK);
            startSkill(anim, 14, 16);
            cdDash = 65;
            return true;
        }
        return false;
    }

    /**
     * Resets actionElapsed so tickActiveSkill timings count from this skill's start, sets the
     * global cooldown that must elapse after it, and plays the animation for duration ticks.
     */
    private void startSkill(int animId, int duration, int gcd) {
        actionElapsed = 0;
        globalCooldown = gcd;
        playActionAnim(animId, duration);
    }

    /**
     * Runs once per tick of the active action and dispatches on currentActionAnim. Each case acts
     * only on specific actionElapsed values, so a skill cut short skips its later effects. target
     * may be null, and every case either checks it or passes it on to fireEnergyArrow.
     */
    private void tickActiveSkill(ServerLevel sl) {
        LivingEntity target = getTarget();
        switch (currentActionAnim) {

            case ANIM_DASH_LEFT, ANIM_DASH_RIGHT, ANIM_DASH_BACK -> {
                if (actionElapsed == 2) sl.playSound(null, blockPosition(), ModSounds.WARRIOR_MOVE.get(),
                    SoundSource.HOSTILE, 0.9f, 1.15f);
                // Eight ticks (elapsed 2 to 9) of horizontal speed 0.65 while vertical motion is
                // kept. side is fwd turned a quarter: for fwd (0,0,1) it is (-1,0,0), so dashDir 0
                // moves along (1,0,0), dashDir 1 along (-1,0,0), and 2 along (0,0,-1).
                if (actionElapsed >= 2 && actionElapsed <= 9) {
                    Vec3 fwd = getFlatLook();
                    Vec3 side = new Vec3(-fwd.z, 0d, fwd.x);
                    Vec3 dir = dashDir == 0 ? side.scale(-1d) : (dashDir == 1 ? side : fwd.scale(-1d));
                    setDeltaMovement(dir.x * 0.65d, getDeltaMovement().y, dir.z * 0.65d);
                }
            }

            case ANIM_C1, ANIM_C2, ANIM_C3, ANIM_C4, ANIM_C5 -> {
                if (target != null) faceInstant(target);
                // C1 to C4 shoot once at elapsed 10, and C5 also shoots at 18 and 28. C4 and C5
                // add two weaker arrows 10 degrees to each side, so C4 fires 3 arrows and C5 fires
                // 9, and only C5's center arrows break shields.
                if (actionElapsed == 10
                    || (currentActionAnim == ANIM_C5 && (actionElapsed == 18 || actionElapsed == 28))) {
                    fireEnergyArrow(sl, target, 0d, 1.55d, 0.95f, currentActionAnim == ANIM_C5);
                    if (currentActionAnim == ANIM_C4 || currentActionAnim == ANIM_C5) {
                        fireEnergyArrow(sl, target, -10d, 1.45d, 0.75f, false);
                        fireEnergyArrow(sl, target, 10d, 1.45d, 0.75f, false);
                    }
                }
            }

            case ANIM_EVASIVE_SHOT -> {
                // At elapsed 6 the boss leaps backward with 0.95 horizontal and 0.42 vertical
                // speed. At 16 it fires a three-arrow fan at ±8 degrees whose faster center arrow
                // breaks shields.
                if (actionElapsed == 6) {
                    Vec3 back = getFlatLook().scale(-0.95d);
                    setDeltaMovement(back.x, 0.42d, back.z);
                    sl.playSound(null, blockPosition(), ModSounds.WARRIOR_AIRDASH.get(),
                        SoundSource.HOSTILE, 1f, 1.25f);
                }
                if (actionElapsed == 16) {
                    if (target != null) faceInstant(target);
                    fireEnergyArrow(sl, target, -8d, 1.6d, 0.85f, false);
                    fireEnergyArrow(sl, target, 0d, 1.7d, 1.1f, true);
                    fireEnergyArrow(sl, target, 8d, 1.6d, 0.85f, false);
                }
            }

            case ANIM_VOLLEY_1, ANIM_VOLLEY_2 -> {
                // Each wave queues a 3.2-radius ground hazard at the position every arena player
                // within 28 blocks holds on that tick. VOLLEY_1 has one wave at 16; VOLLEY_2 has
                // waves at 16, 36 and 54.
                if (actionElapsed == 16
                    || (currentActionAnim == ANIM_VOLLEY_2 && (actionElapsed == 36 || actionElapsed == 54))) {
                    sl.playSound(null, blockPosition(), SoundEvents.ARROW_SHOOT,
                        SoundSource.HOSTILE, 1.5f, 0.75f);
                    for (Player p : getArenaPlayers(28d)) {
                        scheduleGroundHazard(p.position(), 3.2f, 26, scaledDamage(1.1f), true);
                        sl.sendParticles(CYAN_ARROW, p.getX(), p.getY() + 6d, p.getZ(),
                            14, 1.2d, 1.5d, 1.2d, 0.08d);
                    }
                }
            }

            case ANIM_PIERCING_SKYFALL -> {
                // Levitation of amplifier 1 for 22 ticks lifts the boss at elapsed 6. At 22, six
                // hazards are placed 60 degrees apart on a 7.5-block circle around it, each
                // snapped to the floor.
                if (actionElapsed == 6) {
                    addEffect(new MobEffectInstance(MobEffects.LEVITATION, 22, 1, false, false));
                    sl.playSound(null, blockPosition(), ModSounds.WARRIOR_AIRDASH.get(),
                        SoundSource.HOSTILE, 1.3f, 1.1f);
                }
                if (actionElapsed == 22) {
                    sl.playSound(null, blockPosition(), SoundEvents.TRIDENT_THUNDER.value(),
                        SoundSource.HOSTILE, 1.6f, 1.2f);
                    for (int i = 0; i < 6; i++) {
                        // For i = 1 the angle is 60 degrees, giving an offset of about (3.75, 0,
                        // 6.50) from the boss.
                        double ang = (i / 6.0) * Math.PI * 2d;
                        Vec3 pos = findArenaFloorNear(position().add(Math.cos(ang) * 7.5d, 0d, Math.sin(ang) * 7.5d));
                        scheduleGroundHazard(pos, 3.0f, 26, scaledDamage(1.15f), true);
                    }
                }
            }

            case ANIM_RAPID_1, ANIM_RAPID_2 -> {
                if (target != null) faceInstant(target);
                // Shots fire on multiples of 5 from 10 up to maxT: RAPID_1 fires at 10, 15, 20 and
                // 25 (4 arrows), and RAPID_2 at 10 through 50 (9 arrows). Each carries a random
                // yaw jitter within ±3 degrees.
                int maxT = currentActionAnim == ANIM_RAPID_2 ? 50 : 28;
                if (actionElapsed >= 8 && actionElapsed <= maxT && actionElapsed % 5 == 0) {
                    double jitter = (random.nextDouble() - 0.5) * 6d;
                    fireEnergyArrow(sl, target, jitter, 1.65d, 0.65f, false);
                }
            }

            case ANIM_SHOT_DESTRUCTION -> {
                // Tracks the target until elapsed 58 and then holds its facing, so the beam at 62
                // goes where the boss was aiming four ticks earlier; charge cues play at 10 and
                // 32.
                if (actionElapsed < 58 && target != null) faceInstant(target);
                if (actionElapsed == 10 || actionElapsed == 32) {
                    sl.playSound(null, blockPosition(), ModSounds.WARRIOR_CHARGE.get(),
                        SoundSource.HOSTILE, 1.4f, 1.15f);
                    emitRingParticles(sl, position().add(0d, 1.2d, 0d), 2.2d, 24, SOLAR_GOLD);
                }
                if (actionElapsed == 62) {
                    Vec3 look = getFlatLook();
                    sl.playSound(null, blockPosition(), ModSounds.WARRIOR_ULT_STOMP.get(),
                        SoundSource.HOSTILE, 1.8f, 1.0f);
                    setShockwaveRadius(1.5f);
                    for (int step = 2; step <= 22; step += 2) {
                        Vec3 p = position().add(look.scale(step)).add(0d, 1.4d, 0d);
                        sl.sendParticles(SOLAR_GOLD, p.x, p.y, p.z, 12, 0.5d, 0.5d, 0.5d, 0.04d);
                        sl.sendParticles(ParticleTypes.SONIC_BOOM, p.x, p.y, p.z, 1, 0d, 0d, 0d, 0d);
                    }
                    // The hit test works in the boss's flat frame: along is the distance ahead
                    // along look, side the perpendicular distance. With look (0,0,1), a player at
                    // offset (1,0,10) has along 10 and side 1, which lies inside the 0.5 to 22.5
                    // by 2.4 strip, so that player is hit.
                    for (Player p : getArenaPlayers(24d)) {
                        Vec3 rel = p.position().subtract(position());
                        double along = rel.x * look.x + rel.z * look.z;
                        double side  = Math.abs(rel.x * (-look.z) + rel.z * look.x);
                        if (along >= 0.5d && along <= 22.5d && side <= 2.4d) {
                            // The shield is disabled before damage is applied. The player is then
                            // pushed along the beam, and hurtMarked is set so the new velocity is
                            // sent to the client.
                            if (p.isBlocking()) p.disableShield();
                            p.hurt(sl.damageSources().mobAttack(this), scaledDamage(1.9f));
                            p.push(look.x * 1.4d, 0.45d, look.z * 1.4d);
                            p.hurtMarked = true;
                        }
                    }
                }
            }
            default -> {}
        }
    }

    /**
     * Aims from 1.6 above the boss's feet to 1.1 above the target's, or along the flat look when
     * there is no target. It then rotates that direction about the vertical axis by yawOffsetDeg,
     * keeping its vertical part. The projectile spawns 1.2 blocks out in that direction at 1.6
     * height and moves speed blocks per tick.
     */
    private void fireEnergyArrow(ServerLevel sl, @Nullable LivingEntity target,
                                  double yawOffsetDeg, double speed, float dmgMult, boolean breakShield) {
        Vec3 dir = target != null
            ? target.position().add(0d, 1.1d, 0d).subtract(position().add(0d, 1.6d, 0d)).normalize()
            : getFlatLook();
        double rad = Math.toRadians(yawOffsetDeg);
        Vec3 rot = new Vec3(
            dir.x * Math.cos(rad) - dir.z * Math.sin(rad),
            dir.y,
            dir.x * Math.sin(rad) + dir.z * Math.cos(rad)
        ).normalize();

        BossProjectileEntity proj = new BossProjectileEntity(ModEntities.BOSS_PROJECTILE.get(), sl);
        proj.setOwner(this);
        proj.setPos(getX() + rot.x * 1.2d, getY() + 1.6d, getZ() + rot.z * 1.2d);
        proj.configure(0, scaledDamage(dmgMult), 0.75f, 0f, 55, breakShield);
        proj.setDeltaMovement(rot.scale(speed));
        sl.addFreshEntity(proj);
        sl.playSound(null, blockPosition(), SoundEvents.ARROW_SHOOT,
            SoundSource.HOSTILE, 1.1f, 1.0f + random.nextFloat() * 0.25f);
    }

    /**
     * Creative and spectator players are dropped as targets. Otherwise the first entry of
     * getArenaPlayers(48) becomes the new target, so the choice follows that list's order.
     */
    private LivingEntity acquireTarget() {
        LivingEntity t = getTarget();
        if (t != null && t.isAlive() && !(t instanceof Player p && (p.isCreative() || p.isSpectator()))) return t;
        List<Player> players = getArenaPlayers(48d);
        if (!players.isEmpty()) { setTarget(players.get(0)); return players.get(0); }
        return null;
    }

    /**
     * Snaps yaw, body and head to the target in one tick. Yaw is atan2(dz, dx) in degrees minus
     * 90: a target straight along +z gives 90 − 90 = 0.
     */
    private void faceInstant(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        float yaw = (float)(Mth.atan2(dz, dx) * (180d / Math.PI)) - 90f;
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    /**
     * Falls back to +z when the boss looks nearly straight up or down, where the flat part is too
     * short to normalize.
     */
    private Vec3 getFlatLook() {
        Vec3 l = getLookAngle();
        Vec3 flat = new Vec3(l.x, 0d, l.z);
        return flat.lengthSqr() > 1.0E-4d ? flat.normalize() : new Vec3(0d, 0d, 1d);
    }

    /**
     * Invulnerable modes block all damage except bypass types. During the stun a hit of 20 becomes
     * 27; otherwise each hit is capped at 8% of max health, which is 78.4 with 980 max health.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isCombatInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        if (getInvulnMode() == STATE_STUNNED_VULNERABLE) {
            amount *= 1.35f; // Punto débil de la recarga
        } else {
            amount = Math.min(amount, getMaxHealth() * 0.08f);
        }
        return super.hurt(source, amount);
    }

    /**
     * Clears any shockwave and invulnerability mode, and plays the 77-tick death animation that
     * tickDeath waits out before removal.
     */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!level().isClientSide) {
            setShockwaveRadius(0f);
            setInvulnMode(INVULN_NONE);
            playActionAnim(ANIM_DEATH, 77);
            level().playSound(null, blockPosition(), SoundEvents.TRIAL_SPAWNER_OMINOUS_ACTIVATE,
                SoundSource.HOSTILE, 1.3f, 0.65f);
        }
    }

    /**
     * Does not call the base countdown. It emits smoke every 4 ticks from tick 10 to 72 and
     * removes the entity at tick 77, matching the death animation length.
     */
    @Override
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 10 && deathTime <= 72 && deathTime % 4 == 0
            && level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.8d, getZ(), 10, 0.5d, 0.4d, 0.5d, 0.03d);
        }
        if (deathTime >= 77 && !level().isClientSide && !isRemoved()) {
            level().broadcastEntityEvent(this, (byte) 60);
            remove(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * Only the phase flags are stored. Cooldowns, stun and action counters are this class's
     * private fields, so they start again from their initial values after a reload.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("TrigP2", triggeredPhase2);
        tag.putBoolean("TrigP3", triggeredPhase3);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        triggeredPhase2 = tag.getBoolean("TrigP2");
        triggeredPhase3 = tag.getBoolean("TrigP3");
    }
}
