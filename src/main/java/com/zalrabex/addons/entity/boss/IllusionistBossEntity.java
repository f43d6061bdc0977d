/*
 * Runs a three-phase arena boss whose combat is driven entirely from the server-side tick() rather
 * than AI goals. Each tick, tick() counts down the cooldowns, checks the health thresholds for
 * phase changes, and then either advances the current action through tickActiveSkill or picks a
 * new skill in trySelectSkill. Skill effects fire on fixed actionElapsed frames. Invulnerability
 * modes gate the intro, the transitions and the stunned window, and hurt() reads those same modes
 * to block, cap or amplify damage. Only the two phase-trigger flags are written to NBT by this
 * class.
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
import net.minecraft.sounds.SoundEvent;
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
 * ILLUSIONIST BOSS (bl_illusionist) — mago de circo con dagas, rayos, caja, cartas y conejos.
 *
 * 3 FASES:
 *  - F1 (100–70%): cuchillazo, rayo mágico, dagas arrojadizas, caja y conejos.
 *  - F2 (70%): transición invulnerable con el acto de naipes; se suma la lluvia de cartas.
 *  - F3 (35%): regeneración invulnerable; al terminar queda aturdido y recibe +35% de daño.
 *
 * Anims propios: 0 idle · 1 walk · 2 active(spawn) · 3 attack_cuchillazo · 4 attack_rayo ·
 * 5 attack_dagger · 6 attack_box · 7 summon_rabbits · 8 phase_cards · 9 attack_cards ·
 * 10 regeneration · 11 death.
 *
 * Cada skill sigue la convención: anim → tick "driver" → efecto al frame de golpe →
 * cooldown propio + gcd global.
 */
public class IllusionistBossEntity extends AbstractArenaBossEntity {

    public static final String BOSS_ID = "bl_illusionist";

    public static final int ANIM_IDLE = 0;
    public static final int ANIM_WALK = 1;
    public static final int ANIM_ACTIVE = 2;
    public static final int ANIM_ATTACK = 3;       // cuchillazo (combo)
    public static final int ANIM_ATTACK2 = 4;      // rayo mágico
    public static final int ANIM_ATTACK_DAGGER = 5;
    public static final int ANIM_ATTACK_BOX = 6;   // caja
    public static final int ANIM_SUMMON_RABBITS = 7;
    public static final int ANIM_PHASE_CARDS = 8;  // transición a fase 2
    public static final int ANIM_ATTACK_CARDS = 9; // lluvia de cartas
    public static final int ANIM_REGENERATION = 10; // transición a fase 3
    public static final int ANIM_DEATH = 11;

    /**
     * Indexed by the ANIM_ ids above, so the order here must match those constants.
     */
    private static final String[] ANIM_NAMES = {
            "idle", "walk", "active", "attack", "attack2", "attack_dagger",
            "attack_box", "summon_rabbits", "phase_cards", "attack_cards",
            "regeneration", "death"};

    /**
     * RGB dust at size 1.5; crimson marks phase 2 and the rabbit spawns, gold marks phase 3 and
     * the regeneration rings.
     */
    private static final DustParticleOptions CIRCUS_CRIMSON =
            new DustParticleOptions(new Vector3f(0.88F, 0.12F, 0.30F), 1.5F);
    private static final DustParticleOptions CIRCUS_GOLD =
            new DustParticleOptions(new Vector3f(0.98F, 0.78F, 0.18F), 1.5F);

    /** gcd global entre skills (no tirar todo de golpe). */
    private int globalCooldown = 30;
    /**
     * Per-skill cooldowns in ticks, each decremented once per server tick and independent of
     * globalCooldown; a skill needs both at zero to be chosen.
     */
    private int cdMelee = 0, cdRay = 0, cdDagger = 0, cdBox = 0, cdRabbits = 0, cdCards = 0;
    /**
     * Ticks since the current action started; startSkill and the intro reset it, and
     * tickActiveSkill compares it against hit frames.
     */
    private int actionElapsed = 0;
    /**
     * Counts down the post-regeneration stun; while positive, tick() does nothing but hold the
     * boss still.
     */
    private int stunnedTicks = 0;
    /**
     * Captured when the box skill is chosen, so the box lands where the target stood then, not
     * where they are at frame 18.
     */
    private Vec3 boxTargetPos = Vec3.ZERO;

    /**
     * Set once when each threshold fires so a phase never replays, even after a reload.
     */
    private boolean triggeredPhase2 = false;
    private boolean triggeredPhase3 = false;

    public IllusionistBossEntity(EntityType<? extends IllusionistBossEntity> type, Level level) {
        super(type, level, Component.translatable("entity.minefield_mods_addons.bl_illusionist"),
                BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.NOTCHED_10);
        this.xpReward = 580;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // KNOCKBACK_RESISTANCE 1.0 is full knockback immunity.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.ATTACK_DAMAGE, 12.5D)
                .add(Attributes.ARMOR, 10.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 64.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.STEP_HEIGHT, 1.25D);
    }

    @Override
    protected String[] getAnimationNames() { return ANIM_NAMES; }

    @Override
    public String getBossBarStyleId() { return "illusionist"; }

    /**
     * Looks the config up again on every call, so each getter below reads the current values for
     * BOSS_ID.
     */
    private BossCombatConfig cfg() { return BossConfigManager.getCombatConfig(BOSS_ID); }
    @Override protected double getBaseHealthConfig() { return cfg().baseHealth; }
    @Override protected double getHealthMultiplierPerExtraPlayer() { return cfg().healthMultiplierPerExtraPlayer; }
    @Override protected double getBaseAttackDamageConfig() { return cfg().baseAttackDamage; }
    @Override protected double getDamageMultiplierPerExtraPlayer() { return cfg().damageMultiplierPerExtraPlayer; }
    @Override protected double getMaxDamageMultiplier() { return cfg().maxDamageMultiplier; }

    @Override
    protected void registerGoals() {
        // Only floating, looking and targeting are goals; tick() handles all movement and attacks
        // itself.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ==========================================================
    // INTRO: "QUE COMIENCE EL ESPECTÁCULO"
    // ==========================================================

    @Override
    public void triggerSpawnIntro() {
        super.triggerSpawnIntro();
        // The intro state is only set on the server; super still runs on both sides.
        if (!(level() instanceof ServerLevel sl)) return;
        // Cleared by tick() when stateTicks reaches zero at the end of the intro action.
        setInvulnMode(INVULN_INTRO);
        playActionAnim(ANIM_ACTIVE, 36);
        actionElapsed = 0;
        playSfx(sl, ModSounds.ILLUSIONIST_CIRCUS_FOCUS.get(), 1.5F, 0.85F);
        playSfx(sl, ModSounds.ILLUSIONIST_BOX.get(), 1.4F, 1.0F);
    }

    // ==========================================================
    // SINCRONÍA CLIENTE (banner + aura de circo)
    // ==========================================================

    @Nullable
    @Override
    public String getBossBarStatusBanner() {
        // Maps each invulnerability state to its banner text; any other mode, including none,
        // shows no banner.
        return switch (getInvulnMode()) {
            case INVULN_INTRO -> "QUE COMIENCE EL ESPECTÁCULO";
            case INVULN_PHASE_TRANSITION -> "ACTO DE NAIPES — INVULNERABLE";
            case 3 -> "ILUSIÓN REGENERATIVA — INVULNERABLE";
            case STATE_STUNNED_VULNERABLE -> "TRUCO REVELADO (+35% DAÑO)";
            default -> null;
        };
    }

    @Override
    protected void emitClientPhaseAura() {
        // Phase 1 has no aura; from phase 2 one dust particle spawns every third tick inside a 2×2
        // column 0.5 to 3.5 blocks above the feet, drifting upward.
        if (getPhase() < 2 || tickCount % 3 != 0) return;
        level().addParticle(getPhase() == 3 ? CIRCUS_GOLD : CIRCUS_CRIMSON,
                getX() + (random.nextDouble() - 0.5D) * 2.0D,
                getY() + 0.5D + random.nextDouble() * 3.0D,
                getZ() + (random.nextDouble() - 0.5D) * 2.0D,
                0.0D, 0.05D, 0.0D);
    }

    // ==========================================================
    // BUCLE DE COMBATE AUTORITATIVO
    // ==========================================================

    @Override
    public void tick() {
        super.tick();
        // The combat loop is server-only; clients just run super.tick() for visuals.
        if (level().isClientSide || !isAlive()) return;
        if (!(level() instanceof ServerLevel sl)) return;

        // Runs before the stun and action early-returns, so already scheduled hazards still
        // resolve while the boss is stunned or animating.
        tickDelayedHazards();

        // Cooldowns keep dropping during stun and actions too, so the time spent there counts
        // toward them.
        if (globalCooldown > 0) globalCooldown--;
        if (cdMelee > 0) cdMelee--;
        if (cdRay > 0) cdRay--;
        if (cdDagger > 0) cdDagger--;
        if (cdBox > 0) cdBox--;
        if (cdRabbits > 0) cdRabbits--;
        if (cdCards > 0) cdCards--;

        // While stunned, no phase checks or skills run; when the count hits zero, the mode returns
        // to none only if it is still the stunned state.
        if (stunnedTicks > 0) { // tras la regeneración: REVELADO y aturdido
            stunnedTicks--;
            getNavigation().stop();
            setLocomotionAnim(ANIM_IDLE);
            if (stunnedTicks == 0 && getInvulnMode() == STATE_STUNNED_VULNERABLE) setInvulnMode(INVULN_NONE);
            return;
        }

        // Clamping the divisor to at least 1 keeps the ratio finite if max health were zero.
        float hpPct = getHealth() / Math.max(1.0F, getMaxHealth());

        // --- Transición de fase (sin daño) ---
        if (!triggeredPhase2 && hpPct <= 0.70F && getInvulnMode() == INVULN_NONE) {
            triggeredPhase2 = true;
            setPhase(2);
            setInvulnMode(INVULN_PHASE_TRANSITION); // invulnerable durante el acto de cartas
            startSkill(ANIM_PHASE_CARDS, 36, 40);
            return;
        }
        // Phase 3 uses gcd 122 for a 118-tick action, which leaves 4 ticks that the 65-tick stun
        // then clears, so skills are free as soon as the stun ends.
        if (!triggeredPhase3 && hpPct <= 0.35F && getInvulnMode() == INVULN_NONE) {
            triggeredPhase3 = true;
            setPhase(3);
            setInvulnMode(3);
            startSkill(ANIM_REGENERATION, 118, 122);
            playSfx(sl, ModSounds.ILLUSIONIST_REGENERATION.get(), 1.6F, 1.0F);
            return;
        }

        // --- Mientras una action anim manda ---
        if (stateTicks > 0) {
            stateTicks--;
            actionElapsed++;
            getNavigation().stop();
            tickActiveSkill(sl);
            if (stateTicks == 0) {
                if (getInvulnMode() == INVULN_INTRO || getInvulnMode() == INVULN_PHASE_TRANSITION) {
                    setInvulnMode(INVULN_NONE);
                } else if (getInvulnMode() == 3) {
                    // Fin de la regeneración: se revela (queda aturdido y vulnerable)
                    setInvulnMode(STATE_STUNNED_VULNERABLE);
                    stunnedTicks = 65;
                }
            }
            return;
        }

        // With no valid target the boss idles in place instead of pathing.
        LivingEntity target = acquireTarget();
        if (target == null) { setLocomotionAnim(ANIM_IDLE); return; }
        double dist = distanceTo(target);
        getLookControl().setLookAt(target, 30.0F, 30.0F);

        if (globalCooldown <= 0) {
            // A successful pick returns, so the boss does not walk on the same tick it starts a
            // skill.
            if (trySelectSkill(sl, target, dist)) return;
        }

        // Sin habilidad lista: se acerca paseando.
        getNavigation().moveTo(target, getPhase() >= 3 ? 1.2D : 1.0D);
        // A squared horizontal speed of 0.002 is about 0.045 blocks per tick; below that the idle
        // animation plays.
        boolean moving = getDeltaMovement().horizontalDistanceSqr() > 0.002D;
        setLocomotionAnim(moving ? ANIM_WALK : ANIM_IDLE);
    }

    /** Elige y lanza la siguiente habilidad según fase y distancia. */
    private boolean trySelectSkill(ServerLevel sl, LivingEntity target, double dist) {
        // Later phases shorten every cooldown and gcd; e.g. cards in phase 2 give gcd
        // (int)(72×0.85)=61 and cooldown 204, and in phase 3 they give 51 and 172.
        int phase = getPhase();
        float cdScale = phase == 3 ? 0.72F : (phase == 2 ? 0.85F : 1.0F);

        // Lluvia de cartas (fase 2+, daño en área).
        if (phase >= 2 && cdCards <= 0 && dist <= 22.0D) {
            faceInstant(target);
            startSkill(ANIM_ATTACK_CARDS, 67, (int) (72 * cdScale));
            cdCards = (int) (240 * cdScale);
            playSfx(sl, ModSounds.ILLUSIONIST_CARDS_WHOOSH.get(), 1.5F, 1.0F);
            return true;
        }
        // Caja (ralentiza + daño en área).
        if (cdBox <= 0 && dist <= 16.0D) {
            faceInstant(target);
            boxTargetPos = findArenaFloorNear(target.position());
            startSkill(ANIM_ATTACK_BOX, 44, (int) (55 * cdScale));
            cdBox = (int) (260 * cdScale);
            playSfx(sl, ModSounds.ILLUSIONIST_BOX.get(), 1.5F, 1.0F);
            return true;
        }
        // Conejos (máximo 4 vivos).
        if (cdRabbits <= 0 && countRabbits(sl) < 4) {
            startSkill(ANIM_SUMMON_RABBITS, 67, (int) (72 * cdScale));
            cdRabbits = (int) (320 * cdScale);
            playSfx(sl, ModSounds.ILLUSIONIST_SUMMON_RABBITS.get(), 1.5F, 1.0F);
            return true;
        }
        // Daga arrojadiza.
        if (cdDagger <= 0 && dist >= 5.0D && dist <= 20.0D) {
            faceInstant(target);
            startSkill(ANIM_ATTACK_DAGGER, 65, (int) (68 * cdScale));
            cdDagger = (int) (180 * cdScale);
            return true;
        }
        // Rayo mágico (a corta distancia).
        if (cdRay <= 0 && dist <= 7.0D) {
            faceInstant(target);
            startSkill(ANIM_ATTACK2, 45, (int) (48 * cdScale));
            cdRay = (int) (140 * cdScale);
            return true;
        }
        // Cuchillazo (combo cercano).
        if (cdMelee <= 0 && dist <= 5.0D) {
            faceInstant(target);
            startSkill(ANIM_ATTACK, 45, (int) (48 * cdScale));
            cdMelee = (int) (85 * cdScale);
            return true;
        }
        return false;
    }

    /**
     * Every skill funnels through here so the frame counter and global cooldown are reset together
     * with the animation start.
     */
    private void startSkill(int animId, int duration, int gcd) {
        actionElapsed = 0;
        globalCooldown = gcd;
        playActionAnim(animId, duration);
    }

    /** Ejecuta según frame el efecto de la skill activa. */
    private void tickActiveSkill(ServerLevel sl) {
        LivingEntity target = getTarget();
        // Branches on the inherited currentActionAnim; hit frames are compared to actionElapsed,
        // which is already 1 on the first tick after startSkill.
        switch (currentActionAnim) {
            case ANIM_ATTACK -> { // cuchillazo de combo (45t)
                if (actionElapsed == 5) playSfx(sl, ModSounds.ILLUSIONIST_WHOOSH.get(), 1.3F, 1.0F);
                // Hits players within 3 blocks of a point 2.5 blocks ahead; the 5.2 radius only
                // pre-filters candidates around the boss.
                if (actionElapsed == 18) {
                    Vec3 front = position().add(getFlatLook().scale(2.5D));
                    for (Player p : getArenaPlayers(5.2D)) {
                        if (p.position().distanceTo(front) <= 3.0D) {
                            // Knocks the shield down before the hit so that the same hit cannot be
                            // blocked by it.
                            if (p.isBlocking()) p.disableShield();
                            p.hurt(sl.damageSources().mobAttack(this), scaledDamage(1.15F));
                            Vec3 push = p.position().subtract(position()).multiply(1, 0, 1).normalize();
                            // Pushes horizontally away from the boss with a small lift; hurtMarked
                            // makes the server send the new velocity to the client.
                            p.push(push.x * 0.85D, 0.35D, push.z * 0.85D);
                            p.hurtMarked = true;
                        }
                    }
                }
            }
            case ANIM_ATTACK2 -> { // rayo mágico
                if (actionElapsed == 16) playSfx(sl, ModSounds.ILLUSIONIST_WHOOSH.get(), 1.3F, 0.85F);
                if (actionElapsed == 18) {
                    playSfx(sl, ModSounds.ILLUSIONIST_MAGICAL_RAY.get(), 1.5F, 1.0F);
                    Vec3 rayPos = position().add(getFlatLook().scale(2.2D));
                    BossVfxEntity.spawn(sl, rayPos, yBodyRot, "bl_illusionist_vfx_attack2",
                            "spawn", 16, 1.0F);
                    for (Player p : getArenaPlayers(7.5D)) {
                        // Radius 3.2 around a point 2.2 blocks ahead; it pops targets straight up
                        // rather than back.
                        if (p.position().distanceTo(rayPos) <= 3.2D) {
                            if (p.isBlocking()) p.disableShield();
                            p.hurt(sl.damageSources().mobAttack(this), scaledDamage(1.25F));
                            p.push(0.0D, 0.45D, 0.0D);
                            p.hurtMarked = true;
                        }
                    }
                }
            }
            case ANIM_ATTACK_DAGGER -> { // daga arrojadiza (65t)
                if (actionElapsed == 28) playSfx(sl, ModSounds.ILLUSIONIST_SWING_DAGGER.get(), 1.4F, 1.0F);
                if (actionElapsed == 35) {
                    // Fase 3: triple abanico; fases 1-2: daga directa.
                    Vec3 dir = (target != null)
                            ? target.position().add(0, 1.0D, 0).subtract(position().add(0, 1.8D, 0)).normalize()
                            : getFlatLook();
                    int shots = getPhase() >= 3 ? 3 : 1;
                    for (int i = 0; i < shots; i++) {
                        // Offsets are centred on zero: for 3 shots i=0,1,2 gives −0.16, 0 and
                        // +0.16 radians (about ±9°), rotated in the XZ plane while the vertical
                        // part stays the same.
                        double spread = (i - (shots - 1) * 0.5D) * 0.16D;
                        Vec3 d = new Vec3(
                                dir.x * Math.cos(spread) - dir.z * Math.sin(spread), dir.y,
                                dir.x * Math.sin(spread) + dir.z * Math.cos(spread)).normalize();
                        BossProjectileEntity proj = new BossProjectileEntity(
                                ModEntities.BOSS_PROJECTILE.get(), sl);
                        proj.setOwner(this);
                        proj.setPos(getX() + d.x * 1.4D, getY() + 1.8D, getZ() + d.z * 1.4D);
                        proj.configure(0, scaledDamage(0.95F), 0.9F, 0.0F, 55, false);
                        proj.setDeltaMovement(d.scale(1.45D));
                        sl.addFreshEntity(proj);
                    }
                    BossVfxEntity.spawn(sl, position().add(dir.scale(2.0D)).add(0, 1.5D, 0),
                            yBodyRot, "bl_illusionist_dagger", "idle", 14, 1.1F);
                }
            }
            case ANIM_ATTACK_BOX -> { // caja (44t)
                if (actionElapsed == 18) {
                    // La caja abre sus espadas: dos golpes de área encadenados sobre el mismo punto.
                    BossVfxEntity.spawn(sl, boxTargetPos, yBodyRot, "bl_illusionist_box",
                            "attack_swords", 115, 1.05F);
                    // Two hazards on the same spot, identical except for the third argument (22
                    // and 52), which matches the comment above about two chained hits.
                    scheduleGroundHazard(boxTargetPos, 2.8F, 22, scaledDamage(1.1F), false);
                    scheduleGroundHazard(boxTargetPos, 2.8F, 52, scaledDamage(1.1F), false);
                    // Debuffo: los cercanos quedan lentos.
                    for (Player p : getArenaPlayers(20.0D)) {
                        if (p.position().distanceTo(boxTargetPos) <= 3.0D) {
                            // Amplifier 2 is Slowness III, for 70 ticks (3.5 seconds), applied
                            // only to players already within 3 blocks of the box at frame 18.
                            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 70, 2));
                        }
                    }
                }
            }
            case ANIM_SUMMON_RABBITS -> { // invocación de conejos
                // Two waves at frames 28 and 46, each with 1 rabbit (2 in phase 3); the cap of 4
                // is rechecked before every spawn, so a wave can come up short.
                if (actionElapsed == 28 || actionElapsed == 46) {
                    int count = getPhase() >= 3 ? 2 : 1;
                    for (int i = 0; i < count && countRabbits(sl) < 4; i++) {
                        double ang = random.nextDouble() * Math.PI * 2.0D;
                        // Picks a random point on a 4.5-block ring around the boss and snaps it to
                        // the arena floor.
                        Vec3 pos = findArenaFloorNear(position().add(Math.cos(ang) * 4.5D, 0,
                                Math.sin(ang) * 4.5D));
                        IllusionistRabbitEntity rabbit = new IllusionistRabbitEntity(
                                com.zalrabex.addons.init.ModEntities.ILLUSIONIST_RABBIT.get(), sl);
                        rabbit.moveTo(pos.x, pos.y, pos.z, random.nextFloat() * 360.0F, 0.0F);
                        rabbit.setExplosionDamage(scaledDamage(0.95F));
                        sl.addFreshEntity(rabbit);
                        sl.sendParticles(CIRCUS_CRIMSON, pos.x, pos.y + 0.5D, pos.z,
                                25, 0.5D, 0.5D, 0.5D, 0.04D);
                    }
                }
            }
            case ANIM_PHASE_CARDS -> { // acto de naipes: 4 ondas de cartas
                // Four cards at frames 4, 10, 16 and 22 placed around a 3.5-block ring by
                // elapsed/22 of a full turn, so frame 22 lands back at angle 0; only frame 16 is
                // divisible by 8, so it gets the red card and the others are black.
                if (actionElapsed == 4 || actionElapsed == 10 || actionElapsed == 16 || actionElapsed == 22) {
                    playSfx(sl, ModSounds.ILLUSIONIST_CARD.get(), 1.5F, 1.0F);
                    double ang = (actionElapsed / 22.0D) * Math.PI * 2.0D;
                    Vec3 p = position().add(Math.cos(ang) * 3.5D, 1.6D, Math.sin(ang) * 3.5D);
                    String cardModel = (actionElapsed % 8 == 0)
                            ? "bl_illusionist_red_card" : "bl_illusionist_black_card";
                    BossVfxEntity.spawn(sl, p, (float) Math.toDegrees(ang), cardModel, "idle", 40, 1.2F);
                }
            }
            case ANIM_ATTACK_CARDS -> { // lluvia de cartas sobre jugadores (67t)
                // Two volleys at frames 22 and 42, each placing a hazard under every arena
                // player's current position, so a player who stands still is hit by both.
                if (actionElapsed == 22 || actionElapsed == 42) {
                    playSfx(sl, ModSounds.ILLUSIONIST_CARDS_FELL.get(), 1.5F, 1.0F);
                    for (Player p : getArenaPlayers(26.0D)) {
                        Vec3 cp = findArenaFloorNear(p.position());
                        BossVfxEntity.spawn(sl, cp.add(0, 0.2D, 0), random.nextFloat() * 360.0F,
                                "bl_illusionist_cards", "drop_cards", 55, 1.3F);
                        scheduleGroundHazard(cp, 3.2F, 24, scaledDamage(1.1F), true);
                    }
                }
            }
            case ANIM_REGENERATION -> { // regeneración de fase 3: recupera vida a lo largo del acto
                // Over the 118-tick duration, elapsed runs from 1 to 118 and hits 15, 30 … 105,
                // which gives seven heals of 1.5% each, or 10.5% of max health in total.
                if (actionElapsed % 15 == 0) {
                    heal(getMaxHealth() * 0.015F);
                    emitRingParticles(sl, position().add(0, 0.3D, 0), 3.2D, 24, CIRCUS_GOLD);
                }
            }
            default -> { }
        }
    }

    private int countRabbits(ServerLevel sl) {
        // Counts every living IllusionistRabbitEntity within 40 blocks of the boss's box, not just
        // rabbits this boss summoned.
        return sl.getEntitiesOfClass(IllusionistRabbitEntity.class,
                getBoundingBox().inflate(40.0D), LivingEntity::isAlive).size();
    }

    private void playSfx(ServerLevel sl, SoundEvent sound, float vol, float pitch) {
        // A null player means no listener is excluded; the sound plays at the boss's block in the
        // hostile category.
        sl.playSound(null, blockPosition(), sound, SoundSource.HOSTILE, vol, pitch);
    }

    private LivingEntity acquireTarget() {
        LivingEntity t = getTarget();
        // Keeps the current target if it is alive and not a creative or spectator player;
        // otherwise the first player returned by getArenaPlayers(48) becomes the target.
        if (t != null && t.isAlive()
                && (!(t instanceof Player p) || (!p.isCreative() && !p.isSpectator()))) return t;
        List<Player> players = getArenaPlayers(48.0D);
        if (!players.isEmpty()) { setTarget(players.get(0)); return players.get(0); }
        return null;
    }

    private void faceInstant(LivingEntity target) {
        double dx = target.getX() - getX(), dz = target.getZ() - getZ();
        // Converts atan2 to Minecraft yaw, where 0 faces +Z: a target straight at +Z gives
        // atan2=90°, so yaw is 0, and one at +X gives −90.
        float yaw = (float) (Mth.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
        setYRot(yaw);
        // Body and head are set together so hit frames that use yBodyRot or the look vector point
        // at the target at once, without waiting for the body to turn.
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    private Vec3 getFlatLook() {
        Vec3 l = getLookAngle();
        Vec3 flat = new Vec3(l.x, 0, l.z);
        // Falls back to +Z when the look is nearly vertical, since normalizing a near-zero flat
        // vector would give no direction.
        return flat.lengthSqr() > 0.0001D ? flat.normalize() : new Vec3(0, 0, 1);
    }

    // ==========================================================
    // DAÑO
    // ==========================================================

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Los conejos propios y el propio jefe no dañan al jefe.
        if (source.getEntity() instanceof IllusionistRabbitEntity) return false;
        // Rabbit explosions and the boss's own projectiles or hazards cannot damage it.
        if (source.getEntity() instanceof IllusionistBossEntity) return false;
        // Damage types tagged to bypass invulnerability still land during intro and transition
        // states.
        if (isCombatInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        if (getInvulnMode() == STATE_STUNNED_VULNERABLE) {
            amount *= 1.35F; // aturdido tras la regeneración: el jefe acusa los golpes
        } else if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Outside the revealed state, one hit that does not bypass invulnerability removes at
            // most 8% of max health (80 of 1000).
            // Crossing 70% → 35% therefore always takes several hits.
            amount = Math.min(amount, getMaxHealth() * 0.08F);
        }
        return super.hurt(source, amount);
    }

    // ==========================================================
    // MUERTE
    // ==========================================================

    @Override
    public void die(DamageSource source) {
        // Super runs first; the rest only runs on the server, where it clears any invulnerability
        // state and starts the 140-tick death animation.
        super.die(source);
        if (!(level() instanceof ServerLevel sl)) return;
        setInvulnMode(INVULN_NONE);
        playActionAnim(ANIM_DEATH, 140);
        playSfx(sl, ModSounds.ILLUSIONIST_MAGICAL_DEATH.get(), 1.8F, 1.0F);
    }

    @Override
    protected void tickDeath() {
        // Replaces the default death countdown, so the body stays for the full 140-tick animation
        // instead of the usual 20 ticks.
        this.deathTime++;
        // One witch-particle burst fires 8 ticks before removal.
        if (this.deathTime == 132 && level() instanceof ServerLevel sl) { // poco antes de la baja
            sl.sendParticles(ParticleTypes.WITCH, getX(), getY() + 1.8D, getZ(),
                    60, 1.8D, 1.5D, 1.8D, 0.08D);
        }
        if (this.deathTime >= 140 && !level().isClientSide && !isRemoved()) {
            // Entity event 60 is the living-entity death event, which clients handle by spawning
            // poof particles; the isRemoved check keeps removal from repeating.
            level().broadcastEntityEvent(this, (byte) 60);
            remove(Entity.RemovalReason.KILLED);
        }
    }

    // ==========================================================
    // NBT
    // ==========================================================

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the phase flags are written here, so phases that have already passed do not replay
        // after a reload.
        tag.putBoolean("TrigP2", triggeredPhase2);
        tag.putBoolean("TrigP3", triggeredPhase3);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getBoolean returns false for a missing key, so older saves start with no phase
        // triggered.
        triggeredPhase2 = tag.getBoolean("TrigP2");
        triggeredPhase3 = tag.getBoolean("TrigP3");
    }
}
