/*
 * Drives an arena boss entirely from its server tick. Each tick advances delayed hazards,
 * chained-player pulls, per-skill cooldowns and an expanding shockwave ring, then handles any
 * post-transition stun. It then checks the 70% and 35% health thresholds for phase changes and
 * advances the running skill's timeline. With no skill running, it picks a target and either
 * starts a skill or walks toward the target. A skill starts through startSkill, which resets
 * actionElapsed, and tickActiveSkill fires its effects on fixed frames while stateTicks counts
 * down. hurt adds invulnerability gating, a counterattack, a per-hit damage cap and a stun bonus,
 * and the phase flags go into NBT so each transition fires once.
 */
package com.zalrabex.addons.entity.boss;

import com.zalrabex.addons.config.BossCombatConfig;
import com.zalrabex.addons.config.BossConfigManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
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

public class FuracasBossEntity extends AbstractArenaBossEntity {
    public static final String BOSS_ID = "furacas";
    /**
     * Each animation id is the index of its name in ANIM_NAMES, so ids and array order must stay
     * in step.
     */
    public static final int ANIM_IDLE = 0, ANIM_WALK = 1, ANIM_SPAWN = 2, ANIM_DEATH = 3;
    public static final int ANIM_SKILL1 = 4, ANIM_SKILL2 = 5, ANIM_SKILL3 = 6, ANIM_SKILL4 = 7;
    public static final int ANIM_SKILL5 = 8, ANIM_SKILL6 = 9, ANIM_SKILL7 = 10, ANIM_SKILL8 = 11;
    /**
     * Order must match the ANIM_ constants above: index 0 is idle, 4 is skill1, and so on.
     */
    private static final String[] ANIM_NAMES = {"idle", "walk", "spawn", "death",
            "skill1", "skill2", "skill3", "skill4",
            "skill5", "skill6", "skill7", "skill8"};
    // Verde tóxico claro y oscuro
    private static final DustParticleOptions TOXIC_BRIGHT = new DustParticleOptions(new Vector3f(0.81F, 1.0F, 0.63F), 1.6F);
    /**
     * TOXIC_DARK colours the phase 2 aura and the K2 strike, and TOXIC_BRIGHT the phase 3 aura and
     * most other effects.
     */
    private static final DustParticleOptions TOXIC_DARK = new DustParticleOptions(new Vector3f(0.07F, 0.28F, 0.11F), 1.5F);
    
    // Cooldowns independientes por habilidad
    private int globalCooldown = 30;
    /**
     * Every counter drops by one per server tick in tick, including during stuns and running
     * skills. tryStartSkill needs globalCooldown at zero or below and then the skill's own
     * counter. globalCooldown starts at 30, so no skill can start in the first 30 ticks of
     * fighting. cdSkill3 is used only by the counterattack in hurt.
     */
    private int cdSkill1 = 0, cdSkill2 = 0, cdSkill3 = 0, cdSkill4 = 0;
    private int cdSkill5 = 0, cdSkill6 = 0, cdSkill7 = 0;

    /**
     * Ticks since the current action began. It is reset to 0 by startSkill, the intro and both
     * phase transitions, and it is 1 on the first tickActiveSkill call, so a frame check like 37
     * always lands on the same moment of the animation.
     */
    private int actionElapsed = 0;
    /**
     * Set to 60 when a phase-transition action ends. While positive, tick stops navigation and
     * skips the phase checks, the skill timeline and the AI.
     */
    private int stunnedTicks = 0;
    /**
     * Chosen when K4 or K5 starts. K4 steers toward it every dash tick, so it must be set before
     * the dash frames begin.
     */
    private Vec3 lockedDashTarget = Vec3.ZERO;
    /**
     * Each flag makes its phase transition fire at most once. They are saved to NBT so a reload
     * does not replay the transition.
     */
    private boolean triggeredPhase2 = false, triggeredPhase3 = false;
    /**
     * Player UUID mapped to remaining chain ticks. K6 writes 45 here, so a second hit resets the
     * timer rather than stacking it. tickChainedPlayers counts the entries down and removes them.
     */
    private final Map<UUID, Integer> chainedPlayers = new HashMap<>();

    public FuracasBossEntity(EntityType<? extends FuracasBossEntity> type, Level level) {
        super(type, level, Component.translatable("entity.minefield_mods_addons.furacas"),
                BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);
        this.xpReward = 550;
    }

    /**
     * Base attribute values. Phase 3 later raises the MOVEMENT_SPEED base from 0.28 to 0.35 in
     * tick.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1100.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.ATTACK_DAMAGE, 12.0D)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 68.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.STEP_HEIGHT, 1.25D);
    }

    @Override protected String[] getAnimationNames() { return ANIM_NAMES; }
    @Override public String getBossBarStyleId() { return "furacas"; }
    /**
     * Fetched on each call rather than kept in a field, so every getter below reads whatever the
     * manager returns at that moment.
     */
    private BossCombatConfig cfg() { return BossConfigManager.getCombatConfig("furacas"); }
    @Override protected double getBaseHealthConfig() { return cfg().baseHealth; }
    @Override protected double getHealthMultiplierPerExtraPlayer() { return cfg().healthMultiplierPerExtraPlayer; }
    @Override protected double getBaseAttackDamageConfig() { return cfg().baseAttackDamage; }
    @Override protected double getDamageMultiplierPerExtraPlayer() { return cfg().damageMultiplierPerExtraPlayer; }
    @Override protected double getMaxDamageMultiplier() { return cfg().maxDamageMultiplier; }

    /**
     * Only floating, looking and targeting use goals. Movement and attacks are driven by tick, so
     * no melee or wander goal is added.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Server only. INVULN_INTRO is cleared in tick once stateTicks for the spawn action reaches 0,
     * and actionElapsed is reset so the spawn ring particles fire every 6th frame from the start.
     */
    @Override
    public void triggerSpawnIntro() {
        super.triggerSpawnIntro();
        if (!level().isClientSide) {
            setInvulnMode(INVULN_INTRO);
            playActionAnim(ANIM_SPAWN, 72);
            actionElapsed = 0;
            level().playSound(null, blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.5F, 0.85F);
        }
    }

    @Nullable
    @Override
    public String getBossBarStatusBanner() {
        // Returns null for any mode not listed. The 35% text matches the 1.35 multiplier applied
        // in hurt.
        return switch (getInvulnMode()) {
            case INVULN_INTRO -> "EMERGIENDO DEL ABISMO";
            case INVULN_PHASE_TRANSITION -> "DESPERTAR CORRUPTO — INVULNERABLE";
            case STATE_STUNNED_VULNERABLE -> "NÚCLEO EXPUESTO (+35% DAÑO)";
            default -> null;
        };
    }

    @Override
    protected void emitClientPhaseAura() {
        // Runs on every other tick from phase 2 onward. It emits one particle within a
        // 2.2-block-wide box, 0.4 to 3.2 blocks above the feet, dark in phase 2 and bright in
        // phase 3.
        if (getPhase() >= 2 && this.tickCount % 2 == 0) {
            level().addParticle(getPhase() == 3 ? TOXIC_BRIGHT : TOXIC_DARK,
                    getX() + (this.random.nextDouble() - 0.5D) * 2.2D,
                    getY() + 0.4D + this.random.nextDouble() * 2.8D,
                    getZ() + (this.random.nextDouble() - 0.5D) * 2.2D,
                    0.0D, 0.05D, 0.0D);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below is server-side and stops once the boss is dead.
        if (level().isClientSide || !isAlive()) return;
        if (!(level() instanceof ServerLevel sl)) return;

        // Peligros retardados / estados activos
        tickDelayedHazards();
        // Hazards and chains run before every early return below, so they keep advancing during
        // stuns, transitions and skills.
        tickChainedPlayers(sl);

        if (globalCooldown > 0) globalCooldown--;
        if (cdSkill1 > 0) cdSkill1--;
        if (cdSkill2 > 0) cdSkill2--;
        if (cdSkill3 > 0) cdSkill3--;
        if (cdSkill4 > 0) cdSkill4--;
        if (cdSkill5 > 0) cdSkill5--;
        if (cdSkill6 > 0) cdSkill6--;
        if (cdSkill7 > 0) cdSkill7--;

        // Onda sísmica
        float sw = getShockwaveRadius();
        // The radius grows 0.85 per tick, and each tick damages the band between the old and new
        // radius. Started at 1.2, it damages on 19 ticks, reaching 17.35 after the last one, then
        // resets to 0 because the next step (18.2) passes 18.
        if (sw > 0) {
            float nextSw = sw + 0.85F;
            if (nextSw > 18f) setShockwaveRadius(0f);
            else {
                setShockwaveRadius(nextSw);
                damageShockwaveRing(sl, sw, nextSw, scaledDamage(0.85F));
            }
        }

        // Aturdimiento tras la transición de fase
        if (stunnedTicks > 0) {
            // While stunned, the boss stands idle and returns early. On the last stun tick it
            // drops STATE_STUNNED_VULNERABLE, restoring normal damage rules.
            stunnedTicks--;
            getNavigation().stop();
            setLocomotionAnim(ANIM_IDLE);
            if (stunnedTicks == 0 && getInvulnMode() == STATE_STUNNED_VULNERABLE) setInvulnMode(INVULN_NONE);
            return;
        }

        // Transiciones de fase
        float hpPct = getHealth() / Math.max(1.0F, getMaxHealth());
        // Both thresholds need INVULN_NONE, so neither fires during the intro, a transition or a
        // stun. hurt caps normal hits at 8% of max health, and phase 3 is only checked on a later
        // tick once phase 2 has fully resolved. The Math.max guard keeps the division safe if max
        // health is ever below 1.
        if (!triggeredPhase2 && hpPct <= 0.70F && getInvulnMode() == INVULN_NONE) {
            triggeredPhase2 = true;
            setPhase(2);
            setInvulnMode(INVULN_PHASE_TRANSITION);
            playActionAnim(ANIM_SKILL7, 100);
            actionElapsed = 0;
            // The transition itself plays ANIM_SKILL7, which runs the K7 effect at frame 32, so
            // this cooldown keeps K7 from being cast again right after.
            cdSkill7 = 480;
            return;
        }
        if (!triggeredPhase3 && hpPct <= 0.35F && getInvulnMode() == INVULN_NONE) {
            triggeredPhase3 = true;
            setPhase(3);
            setInvulnMode(INVULN_PHASE_TRANSITION);
            // ANIM_SKILL8 is started only here. Its timeline in tickActiveSkill raises the pillar
            // ring at frame 15 and a shockwave at frame 55.
            playActionAnim(ANIM_SKILL8, 70);
            actionElapsed = 0;
            AttributeInstance spd = getAttribute(Attributes.MOVEMENT_SPEED);
            if (spd != null) spd.setBaseValue(0.35D);
            return;
        }

        // Habilidad en curso
        if (stateTicks > 0) {
            // An action ending under INVULN_INTRO makes the boss vulnerable. One ending under
            // INVULN_PHASE_TRANSITION starts a 60-tick vulnerable stun instead. A normal skill
            // ending changes nothing here.
            stateTicks--;
            actionElapsed++;
            getNavigation().stop();
            tickActiveSkill(sl);
            if (stateTicks == 0) {
                if (getInvulnMode() == INVULN_INTRO) {
                    setInvulnMode(INVULN_NONE);
                } else if (getInvulnMode() == INVULN_PHASE_TRANSITION) {
                    setInvulnMode(STATE_STUNNED_VULNERABLE);
                    stunnedTicks = 60;
                }
            }
            return;
        }

        // ── IA de selección ──
        LivingEntity target = acquireTarget();
        // With no valid target the boss idles without moving.
        if (target == null) { setLocomotionAnim(ANIM_IDLE); return; }
        double dist = distanceTo(target);
        getLookControl().setLookAt(target, 30.0F, 30.0F);

        // Skill selection is tried only once globalCooldown has expired. If no skill qualifies,
        // the boss walks toward the target, faster in phase 3.
        if (globalCooldown <= 0 && tryStartSkill(sl, target, dist)) return;
        getNavigation().moveTo(target, getPhase() >= 3 ? 1.25D : 1.05D);
        // 0.002 is a squared horizontal speed, about 0.045 blocks per tick, below which the walk
        // animation is not shown.
        boolean moving = getDeltaMovement().horizontalDistanceSqr() > 0.002D;
        setLocomotionAnim(moving ? ANIM_WALK : ANIM_IDLE);
    }

    /**
     * Checks run in a fixed priority and the first match wins, so a ready K7 or K6 always goes
     * before K4 or melee. cdScale shortens cooldowns by phase, for example K4's 240 becomes
     * (int)(240*0.85)=204 in phase 2 and (int)(240*0.72)=172 in phase 3.
     */
    private boolean tryStartSkill(ServerLevel sl, LivingEntity target, double dist) {
        int phase = getPhase();
        float cdScale = phase == 3 ? 0.72F : (phase == 2 ? 0.85F : 1.0F);
        
        // 1. K7 (solo fase 2+)
        if (phase >= 2 && cdSkill7 <= 0 && dist <= 13.0) { // Requiere target cerca para iniciar
            // K7 is only cast with the target within 13 blocks. Its 100-tick action matches the
            // phase 2 transition.
            startSkill(ANIM_SKILL7, 100, (int) (105 * cdScale));
            cdSkill7 = (int) (720 * cdScale);
            return true;
        }
        
        // 2. K6 (solo fase 2+) - media distancia
        if (phase >= 2 && cdSkill6 <= 0 && dist >= 5.0 && dist <= 22.0) {
            faceInstant(target);
            startSkill(ANIM_SKILL6, 120, (int) (125 * cdScale));
            cdSkill6 = (int) (360 * cdScale);
            sl.playSound(null, blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.4F, 0.75F);
            return true;
        }
        
        // 3. K5 (solo fase 2+) - larga distancia
        if (phase >= 2 && cdSkill5 <= 0 && dist >= 7.0) {
            faceInstant(target);
            // The landing point is snapped to the arena floor under the target. The hazard's 55
            // equals the frame on which K5 slams in tickActiveSkill.
            lockedDashTarget = findArenaFloorNear(target.position());
            BossVfxEntity.spawn(sl, lockedDashTarget.add(0, 0.08, 0), this.yBodyRot, "furacas_target", "", 95, 2.5f);
            scheduleGroundHazard(lockedDashTarget, 4.2F, 55, scaledDamage(1.3F), true);
            startSkill(ANIM_SKILL5, 112, (int) (118 * cdScale));
            cdSkill5 = (int) (260 * cdScale);
            sl.playSound(null, blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.4F, 0.8F);
            return true;
        }

        // 4. K4: embestida (gap closer)
        if (cdSkill4 <= 0 && dist >= 7.5) {
            faceInstant(target);
            Vec3 dir = target.position().subtract(position()).multiply(1,0,1).normalize();
            // The dash overshoots the target by 4 blocks, capped at 18. At a distance of 10 it
            // aims 14 blocks ahead, and at 20 it aims 18 ahead.
            lockedDashTarget = position().add(dir.scale(Math.min(18.0, dist + 4.0)));
            BossVfxEntity.spawn(sl, findArenaFloorNear(lockedDashTarget).add(0, 0.08, 0), this.yBodyRot, "furacas_target", "", 85, 2.2f);
            startSkill(ANIM_SKILL4, 95, (int) (100 * cdScale));
            cdSkill4 = (int) (240 * cdScale);
            sl.playSound(null, blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.HOSTILE, 1.5F, 0.9F);
            return true;
        }

        // 5. K1 / K2: cuerpo a cuerpo
        if (dist <= 5.5) {
            // Alternar entre K1 y K2 si están listos
            if (cdSkill1 <= 0 && (cdSkill2 > 0 || random.nextBoolean())) {
                // With only K1 ready, K1 is used. With both ready, a coin flip picks K1, and on
                // tails the else branch picks K2. With only K2 ready, K2 is used.
                faceInstant(target);
                startSkill(ANIM_SKILL1, 90, (int) (92 * cdScale));
                cdSkill1 = (int) (140 * cdScale);
                sl.playSound(null, blockPosition(), SoundEvents.WITHER_HURT, SoundSource.HOSTILE, 1.3F, 0.7F);
                return true;
            } else if (cdSkill2 <= 0) {
                faceInstant(target);
                startSkill(ANIM_SKILL2, 90, (int) (92 * cdScale));
                cdSkill2 = (int) (140 * cdScale);
                sl.playSound(null, blockPosition(), SoundEvents.WITHER_HURT, SoundSource.HOSTILE, 1.3F, 0.9F);
                return true;
            }
        }
        // Returning false makes tick walk toward the target instead.
        return false;
    }

    /**
     * Every skill start goes through here so actionElapsed restarts at 0 and the shared cooldown
     * is set together with the animation.
     */
    private void startSkill(int animId, int duration, int gcd) {
        actionElapsed = 0;
        globalCooldown = gcd;
        playActionAnim(animId, duration);
    }

    private void tickActiveSkill(ServerLevel sl) {
        // Effects fire on exact actionElapsed frames. A running action whose id has no case here,
        // such as K3, only waits out its stateTicks.
        switch (currentActionAnim) {
            case ANIM_SPAWN -> {
                if (actionElapsed % 6 == 0) emitRingParticles(sl, position().add(0, 0.25, 0), 3.0, 18, TOXIC_BRIGHT);
            }
            case ANIM_SKILL1 -> {
                // The hit lands 2 blocks ahead of the boss and reaches players within 5 blocks of
                // the boss and 3.8 of that point. A raised shield is disabled before the 1.35x
                // damage and knockback.
                if (actionElapsed == 37) {
                    Vec3 front = position().add(getFlatLook().scale(2.0));
                    BossVfxEntity.spawn(sl, front, this.yBodyRot, "furacas_target", "", 10, 2.2f);
                    sl.playSound(null, blockPosition(), SoundEvents.MACE_SMASH_AIR, SoundSource.HOSTILE, 1.5F, 0.8F);
                    sl.sendParticles(TOXIC_BRIGHT, front.x, front.y + 1.0, front.z, 35, 1.6, 0.8, 1.6, 0.08);
                    for (Player p : getArenaPlayers(5.0)) {
                        if (p.position().distanceTo(front) <= 3.8) {
                            if (p.isBlocking()) p.disableShield();
                            p.hurt(sl.damageSources().mobAttack(this), scaledDamage(1.35F));
                            Vec3 push = p.position().subtract(position()).multiply(1, 0, 1).normalize();
                            p.push(push.x * 1.4, 0.65, push.z * 1.4);
                            // Marking hurtMarked makes the server send the new velocity to the
                            // client.
                            p.hurtMarked = true;
                        }
                    }
                }
            }
            case ANIM_SKILL2 -> {
                // It uses the same frame and shape as K1 with a smaller reach. Amplifier 1 means
                // Slowness II and Poison II, each lasting 100 ticks.
                if (actionElapsed == 37) {
                    Vec3 front = position().add(getFlatLook().scale(2.0));
                    BossVfxEntity.spawn(sl, front, this.yBodyRot, "furacas_target", "", 10, 2.0f);
                    sl.playSound(null, blockPosition(), SoundEvents.PUFFER_FISH_STING, SoundSource.HOSTILE, 1.5F, 0.7F);
                    sl.sendParticles(TOXIC_DARK, front.x, front.y + 1.0, front.z, 32, 1.5, 0.6, 1.5, 0.05);
                    for (Player p : getArenaPlayers(4.8)) {
                        if (p.position().distanceTo(front) <= 3.4) {
                            p.hurt(sl.damageSources().mobAttack(this), scaledDamage(1.15F));
                            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
                            p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0));
                            p.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1));
                        }
                    }
                }
            }
            case ANIM_SKILL4 -> {
                if (actionElapsed == 35) sl.playSound(null, blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.6F, 0.85F);
                // Frames 35 to 57 give 23 ticks of dash at 0.95 blocks per tick toward the locked
                // point. Within 0.5 blocks of it (0.25 squared), the boss keeps going along its
                // facing.
                if (actionElapsed >= 35 && actionElapsed <= 57) {
                    Vec3 toTarget = lockedDashTarget.subtract(position());
                    Vec3 dir = toTarget.horizontalDistanceSqr() > 0.25 ? new Vec3(toTarget.x, 0, toTarget.z).normalize() : getFlatLook();
                    setDeltaMovement(dir.x * 0.95, getDeltaMovement().y, dir.z * 0.95);
                    // Multiples of 3 in 35..57 give 8 damage pulses, at frames 36, 39, and so on
                    // up to 57.
                    if (actionElapsed % 3 == 0) {
                        sl.sendParticles(ParticleTypes.SONIC_BOOM, getX(), getY() + 1.6, getZ(), 1, 0, 0, 0, 0);
                        for (Player p : getArenaPlayers(3.6)) {
                            p.hurt(sl.damageSources().mobAttack(this), scaledDamage(0.55F));
                            p.push(0, 0.45, 0);
                            p.hurtMarked = true;
                        }
                    }
                }
            }
            case ANIM_SKILL5 -> {
                if (actionElapsed == 55) {
                    sl.playSound(null, blockPosition(), SoundEvents.MACE_SMASH_GROUND_HEAVY, SoundSource.HOSTILE, 1.8F, 0.7F);
                    BossVfxEntity.spawn(sl, position(), this.yBodyRot, "furacas_pro", "spawn", 32, 1.0F);
                    setShockwaveRadius(1.2F); // Inicia la onda expansiva
                    for (Player p : getArenaPlayers(16.0)) {
                        // Only grounded players take the slam. The shockwave started just above
                        // then sweeps outward from 1.2 through tick, where jumping high enough
                        // also dodges it.
                        if (p.onGround()) {
                            p.hurt(sl.damageSources().mobAttack(this), scaledDamage(0.90F));
                            p.push(0, 0.40, 0);
                            p.hurtMarked = true;
                        }
                    }
                }
            }
            case ANIM_SKILL6 -> {
                if (actionElapsed == 43 || actionElapsed == 55 || actionElapsed == 67) {
                    sl.playSound(null, blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.HOSTILE, 1.5F, 0.8F);
                    // Crea prisiones tóxicas en línea recta frente al Furacas
                    Vec3 look = getFlatLook();
                    // Frames 43, 55 and 67 map to steps 1, 2 and 3. The prisons land 4.5, 9 and
                    // 13.5 blocks ahead, and the model alternates chain1, chain2, chain1.
                    int step = (actionElapsed - 43) / 12 + 1; // 1, 2, 3
                    Vec3 spawnPos = findArenaFloorNear(position().add(look.scale(step * 4.5)));
                    String model = step % 2 == 0 ? "furacas_chain2" : "furacas_chain1";
                    BossVfxEntity.spawn(sl, spawnPos, this.yBodyRot, model, "spawn", 75, 1.15f);
                    
                    sl.sendParticles(TOXIC_BRIGHT, spawnPos.x, spawnPos.y + 0.5, spawnPos.z, 22, 1.2, 0.6, 1.2, 0.04);
                    for (Player p : getArenaPlayers(24.0)) {
                        if (p.position().distanceTo(spawnPos) <= 3.6) {
                            p.hurt(sl.damageSources().mobAttack(this), scaledDamage(0.75F));
                            chainedPlayers.put(p.getUUID(), 45); // Encadena al jugador 45 ticks
                        }
                    }
                }
            }
            case ANIM_SKILL7 -> {
                if (actionElapsed == 32) {
                    sl.playSound(null, blockPosition(), SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 1.4F, 1.1F);
                    // The particle ring radius 8.5 equals the radius value handed to the following
                    // effect.
                    BossVfxEntity power = BossVfxEntity.spawnFollowing(sl, this, 0.35F, false, "furacas_power", "spawn", 300, 1.0f);
                    power.setBehavior(this, 1, 8.5F, scaledDamage(0.55F));
                    emitRingParticles(sl, position().add(0, 0.3, 0), 8.5, 42, TOXIC_BRIGHT);
                }
            }
            case ANIM_SKILL8 -> {
                if (actionElapsed == 15) {
                    sl.playSound(null, blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.HOSTILE, 1.8F, 0.85F);
                    sl.sendParticles(ParticleTypes.CRIMSON_SPORE, getX(), getY() + 2.0, getZ(), 60, 2.5, 1.8, 2.5, 0.05);
                    // This strips every effect, good or bad, from all players within 32 blocks.
                    for (Player p : getArenaPlayers(32.0)) p.removeAllEffects();
                    // Círculo de 12 pilares alrededor del jefe
                    for (int i = 0; i < 12; i++) {
                        // Twelve pillars sit 30 degrees apart on a 10.5-block circle, each turned
                        // to its own angle.
                        double ang = (i / 12.0) * Math.PI * 2.0;
                        Vec3 pillarPos = findArenaFloorNear(position().add(Math.cos(ang) * 10.5, 0, Math.sin(ang) * 10.5));
                        BossVfxEntity.spawn(sl, pillarPos, (float) Math.toDegrees(ang), "furacas_aura", "spawn", 260, 0.95f);
                        scheduleGroundHazard(pillarPos, 3.0F, 38, scaledDamage(1.1F), true);
                    }
                }
                // Frame 55 starts a shockwave from 1.5 that tick then expands.
                if (actionElapsed == 55) {
                    sl.playSound(null, blockPosition(), SoundEvents.TOTEM_USE, SoundSource.HOSTILE, 1.6F, 0.85F);
                    setShockwaveRadius(1.5F);
                }
            }
        }
    }

    /**
     * The timer is decremented before use, so a fresh entry of 45 pulls on 44 ticks and is removed
     * on the 45th. Entries for missing, dead or creative players still count down but apply no
     * pull.
     */
    private void tickChainedPlayers(ServerLevel sl) {
        if (chainedPlayers.isEmpty()) return;
        Iterator<Map.Entry<UUID, Integer>> it = chainedPlayers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            int left = e.getValue() - 1;
            if (left <= 0) {
                it.remove();
                continue;
            }
            e.setValue(left);
            Entity ent = sl.getEntity(e.getKey());
            if (ent instanceof Player p && p.isAlive() && !p.isCreative()) {
                Vec3 pull = position().subtract(p.position());
                // A player within 2.4 blocks horizontally is left alone. Farther players are
                // nudged 0.22 toward the boss each tick with a small lift.
                if (pull.horizontalDistance() > 2.4) {
                    Vec3 dir = new Vec3(pull.x, 0, pull.z).normalize();
                    p.push(dir.x * 0.22, 0.04, dir.z * 0.22);
                    p.hurtMarked = true;
                }
                // Particles show on every fifth remaining tick.
                if (left % 5 == 0) {
                    sl.sendParticles(TOXIC_BRIGHT, p.getX(), p.getY() + 1.0, p.getZ(), 5, 0.3, 0.5, 0.3, 0.02);
                }
            }
        }
    }

    /**
     * The hit band is padded 0.6 on each side, so r0 1.2 and r1 2.05 cover 0.6 to 2.65.
     * Consecutive bands overlap, so a player standing still can fall in two or three of them.
     * Players 1.25 or more above the boss's feet are skipped, which lets a jump dodge the ring.
     */
    private void damageShockwaveRing(ServerLevel sl, float r0, float r1, float dmg) {
        for (Player p : getArenaPlayers(r1 + 2.0)) {
            double dist = Math.hypot(p.getX() - getX(), p.getZ() - getZ());
            if (dist < Math.max(0.5, r0 - 0.6) || dist > r1 + 0.6) continue;
            if (p.getY() >= getY() + 1.25) continue;
            p.hurt(sl.damageSources().mobAttack(this), dmg);
            p.push(0, 0.45, 0);
            p.hurtMarked = true;
        }
    }

    /**
     * The current target is kept if it is alive and not a creative or spectator player, and
     * non-player targets are kept too. Otherwise the first player from getArenaPlayers(48) becomes
     * the target.
     */
    private LivingEntity acquireTarget() {
        LivingEntity t = getTarget();
        if (t != null && t.isAlive() && !(t instanceof Player p && (p.isCreative() || p.isSpectator()))) return t;
        List<Player> players = getArenaPlayers(48.0);
        if (!players.isEmpty()) { setTarget(players.get(0)); return players.get(0); }
        return null;
    }

    /**
     * The yaw comes from atan2 minus 90 degrees to match the game's yaw convention. Body, head and
     * rotation are all set so that getFlatLook and yBodyRot-based effects point at the target in
     * the same tick.
     */
    private void faceInstant(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        float yaw = (float) (Mth.atan2(dz, dx) * (180D / Math.PI)) - 90.0f;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    private Vec3 getFlatLook() {
        Vec3 l = getLookAngle();
        Vec3 flat = new Vec3(l.x, 0, l.z);
        // When looking straight up or down, the flat vector is near zero, so it falls back to +Z
        // instead of normalizing it.
        return flat.lengthSqr() > 0.0001 ? flat.normalize() : new Vec3(0, 0, 1);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // While combat-invulnerable, hits are refused with an anvil sound unless the damage type
        // bypasses invulnerability.
        if (isCombatInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (!level().isClientSide) level().playSound(null, blockPosition(), SoundEvents.ANVIL_PLACE, SoundSource.HOSTILE, 0.5F, 1.6F);
            return false;
        }
        // Contraataque (K3) cuando un jugador golpea al jefe; anula ese golpe
        if (!level().isClientSide && cdSkill3 <= 0 && stateTicks <= 0 && getInvulnMode() == INVULN_NONE && source.getEntity() instanceof Player attacker && !attacker.isCreative()) {
            cdSkill3 = 220;
            startSkill(ANIM_SKILL3, 40, 45);
            level().playSound(null, blockPosition(), SoundEvents.ENDER_DRAGON_HURT, SoundSource.HOSTILE, 1.4F, 0.85F);
            // Golpe de contraataque de 0.85x (mínimo 4)
            attacker.hurt(level().damageSources().mobAttack(this), Math.max(4.0f, scaledDamage(0.85F)));
            Vec3 away = attacker.position().subtract(position()).multiply(1, 0, 1).normalize();
            attacker.push(away.x * 0.9, 0.35, away.z * 0.9);
            attacker.hurtMarked = true;
            return false; 
        }
        // While stunned, hits do 1.35x damage. Otherwise each hit is capped at 8% of max health,
        // so at 1100 health a hit deals at most 88.
        if (getInvulnMode() == STATE_STUNNED_VULNERABLE) amount *= 1.35F; 
        else amount = Math.min(amount, getMaxHealth() * 0.08f);
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        // Shockwave, chains and invulnerability are cleared so nothing keeps hurting players
        // during the 42-tick death animation.
        super.die(source);
        if (!level().isClientSide) {
            setShockwaveRadius(0f);
            setInvulnMode(INVULN_NONE);
            chainedPlayers.clear();
            playActionAnim(ANIM_DEATH, 42);
            level().playSound(null, blockPosition(), SoundEvents.WARDEN_DEATH, SoundSource.HOSTILE, 1.5F, 0.8F);
        }
    }

    @Override
    protected void tickDeath() {
        // This replaces the default death timing. The burst comes at tick 38 and removal at tick
        // 42, matching the death animation length set in die.
        ++this.deathTime;
        if (this.deathTime == 38 && level() instanceof ServerLevel sl) {
            sl.sendParticles(TOXIC_BRIGHT, getX(), getY() + 1.5, getZ(), 65, 2.2, 1.8, 2.2, 0.08);
        }
        if (this.deathTime >= 42 && !this.level().isClientSide && !this.isRemoved()) {
            this.level().broadcastEntityEvent(this, (byte) 60);
            this.remove(RemovalReason.KILLED);
        }
    }

    /**
     * Only the phase flags are written here. Cooldowns, stun and chains start from their field
     * initial values after a reload.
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
        // A missing key reads as false, so older saves start with both transitions still pending.
        triggeredPhase2 = tag.getBoolean("TrigP2");
        triggeredPhase3 = tag.getBoolean("TrigP3");
    }
}
