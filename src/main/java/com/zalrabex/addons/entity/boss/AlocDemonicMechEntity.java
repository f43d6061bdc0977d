/*
 * Runs server-side combat for a stationary arena boss. Each tick, tick() pins horizontal motion,
 * counts down cooldowns and grows any shockwave ring. It then runs one of four branches: a stun
 * countdown, a phase-transition cast at 70% and 35% health, the running skill via tickActiveSkill,
 * or picking a new skill with trySelectSkill. startSkill resets actionElapsed and the global
 * cooldown, and tickActiveSkill fires damage, projectiles and effects on exact actionElapsed
 * frames. hurt rejects damage while isCombatInvulnerable() is true, caps each hit at 8% of max
 * health otherwise, and adds 35% while stunned.
 */
package com.zalrabex.addons.entity.boss;

import com.zalrabex.addons.config.BossCombatConfig;
import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.init.ModEntities;

import java.util.List;

import javax.annotation.Nullable;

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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Aloc — Robô Demoníaco. Boss estacionário de arena.
 *
 * FASES:
 * 1  (100–70%) : Melee + short fireball + roar
 * 2  (70–35%)  : Cast invulnerável na transição + spin fireball + fireball tripla
 * 3  (35–0%)   : Cast invulnerável na transição + cooldowns menores + mais fireballs orbitais
 *
 * Após o cast de transição o núcleo fica sobrecarregado (atordoado, +35% de dano recebido).
 */
public class AlocDemonicMechEntity extends AbstractArenaBossEntity {

    /**
     * Key passed to BossConfigManager by cfg() for every health and damage setting.
     */
    public static final String BOSS_ID = "aloc_demonic_mech";

    /**
     * Each id is the index of its name in ANIM_NAMES (ANIM_IDLE 0 is "idle", ANIM_DEATH 13 is
     * "death"), so a new animation must be appended to both at the same position.
     */
    public static final int ANIM_IDLE              = 0;
    public static final int ANIM_SPAWN_START       = 1;
    public static final int ANIM_ATTACK            = 2;
    public static final int ANIM_ATTACK_REV        = 3;
    public static final int ANIM_ATTACK2           = 4;
    public static final int ANIM_SHORT_FIREBALL    = 5;
    public static final int ANIM_FIREBALL          = 6;
    public static final int ANIM_SPIN_FIREBALL     = 7;
    public static final int ANIM_SPIN_FIREBALL_REV = 8;
    public static final int ANIM_ROAR              = 9;
    public static final int ANIM_CAST              = 10;
    public static final int ANIM_SPRING            = 11;
    public static final int ANIM_HURT1             = 12;
    public static final int ANIM_DEATH             = 13;

    /**
     * Returned by getAnimationNames. Its order must match the ANIM_ ids above.
     */
    private static final String[] ANIM_NAMES = {
            "idle", "spawn_start", "attack", "attack_reverse", "attack2",
            "short_fireball", "fireball", "spin_fireball", "spin_fireball_reverse",
            "roar", "cast", "spring", "hurt1", "death"
    };

    /**
     * Orange-red dust of size 1.7, sent as ten particles on every accepted hit in hurt.
     */
    private static final net.minecraft.core.particles.DustParticleOptions MECH_FIRE =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1f, 0.25f, 0.08f), 1.7f);

    /**
     * Starts at 40 so the boss waits 40 ticks before its first skill. The per-skill cooldowns
     * below are set in trySelectSkill and count down every tick, even during skills and stuns.
     */
    private int globalCooldown = 40;
    private int cdMelee        = 0;
    private int cdShortFb      = 0;
    private int cdFireball     = 0;
    private int cdSpinFb       = 0;
    private int cdRoar         = 0;

    /**
     * Ticks since the current skill began. tick() increments it before tickActiveSkill, so the
     * first frame a skill sees is 1, never 0.
     */
    private int actionElapsed = 0;
    /**
     * Set to 65 when a transition cast ends. While positive, tick() only moves the shockwave and
     * cooldowns, then returns.
     */
    private int stunnedTicks  = 0;
    @Nullable
    private java.util.UUID baseVfxUuid;
    /**
     * Each flag makes its phase transition fire once. Both are saved in addAdditionalSaveData.
     */
    private boolean triggeredPhase2 = false;
    private boolean triggeredPhase3 = false;

    public AlocDemonicMechEntity(EntityType<? extends AlocDemonicMechEntity> type, Level level) {
        // Passes the translation key for the name and a red, 20-notch boss bar to the arena base.
        super(type, level, Component.translatable("entity.minefield_mods_addons.aloc_demonic_mech"),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_20);
        // Experience dropped on death.
        this.xpReward = 650;
    }

    /**
     * The tiny movement speed and full knockback resistance suit a boss that tick() also holds in
     * place.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1300.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.010D)
                .add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.ARMOR, 16.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0D)
                .add(Attributes.FOLLOW_RANGE, 80.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    @Override protected String[] getAnimationNames() { return ANIM_NAMES; }
    @Override public String getBossBarStyleId()       { return "aloc"; }

    /**
     * Looked up again on every call, so each getter below reads the current config entry.
     */
    private BossCombatConfig cfg() { return BossConfigManager.getCombatConfig(BOSS_ID); }
    @Override protected double getBaseHealthConfig()             { return cfg().baseHealth; }
    @Override protected double getHealthMultiplierPerExtraPlayer(){ return cfg().healthMultiplierPerExtraPlayer; }
    @Override protected double getBaseAttackDamageConfig()       { return cfg().baseAttackDamage; }
    @Override protected double getDamageMultiplierPerExtraPlayer(){ return cfg().damageMultiplierPerExtraPlayer; }
    @Override protected double getMaxDamageMultiplier()          { return cfg().maxDamageMultiplier; }

    /**
     * Only a look goal and target goals are registered. All attacking comes from tick(), which
     * does not depend on pathing.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 48.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void triggerSpawnIntro() {
        super.triggerSpawnIntro();
        if (this.level() instanceof ServerLevel sl) {
            setInvulnMode(INVULN_INTRO);
            playActionAnim(ANIM_SPAWN_START, 115);
            actionElapsed = 0;
            sl.playSound(null, this.blockPosition(), SoundEvents.WARDEN_AMBIENT, SoundSource.HOSTILE, 2f, 0.4f);
            sl.playSound(null, this.blockPosition(), SoundEvents.LAVA_EXTINGUISH, SoundSource.HOSTILE, 1.6f, 0.5f);
            ensureBasePedestal(sl);
        }
    }

    /**
     * Does nothing while the tracked entity still exists in the level. Otherwise it spawns a new
     * following effect and stores its UUID. It runs from the intro and every 40 ticks from tick().
     */
    private void ensureBasePedestal(ServerLevel sl) {
        if (baseVfxUuid != null && sl.getEntity(baseVfxUuid) != null) return;
        BossVfxEntity base = BossVfxEntity.spawnFollowing(
                sl, this, 0f, false, "aloc_base", "", 24000, 1f);
        baseVfxUuid = base.getUUID();
    }

    @Override
    @Nullable
    public String getBossBarStatusBanner() {
        // A null result means no banner is shown.
        return switch (getInvulnMode()) {
            case INVULN_INTRO -> "INICIALIZANDO NÚCLEO DEMONÍACO";
            case INVULN_PHASE_TRANSITION -> "SOBRECARGA DE REACTOR — INVULNERABLE";
            case STATE_STUNNED_VULNERABLE -> "NÚCLEO SOBRECALENTADO (+35% DAÑO)";
            default -> null;
        };
    }

    @Override
    public void tick() {
        super.tick();
        // All combat runs on the server and stops once the boss is dead.
        if (this.level().isClientSide || !this.isAlive()) return;
        if (!(this.level() instanceof ServerLevel sl)) return;

        // Clears X and Z and keeps only downward Y, so the boss can fall but not be lifted. For
        // example, a Y of 0.3 becomes 0, while -0.2 stays.
        this.setDeltaMovement(0, this.getDeltaMovement().y < 0 ? this.getDeltaMovement().y : 0, 0);

        if (tickCount % 40 == 0) ensureBasePedestal(sl);

        tickDelayedHazards();

        // Tick cooldowns
        if (globalCooldown > 0) globalCooldown--;
        if (cdMelee > 0)        cdMelee--;
        if (cdShortFb > 0)      cdShortFb--;
        if (cdFireball > 0)     cdFireball--;
        if (cdSpinFb > 0)       cdSpinFb--;
        if (cdRoar > 0)         cdRoar--;

    // Shockwave
    float sw = getShockwaveRadius();
    if (sw > 0) {
      float nextSw = sw + 0.9F;
      if (nextSw > 24F) {
        setShockwaveRadius(0F);
      } else {
        setShockwaveRadius(nextSw);
        // The query radius reaches 2 blocks past the new edge so the band's outer 0.7 margin is
        // covered.
        for (Player p : getArenaPlayers(nextSw + 2)) {
          double d = Math.hypot(p.getX() - this.getX(), p.getZ() - this.getZ());
          if (d >= Math.max(0.5, sw - 0.7) && d <= nextSw + 0.7 && p.getY() < this.getY() + 1.35) {
            p.hurt(sl.damageSources().mobAttack(this), scaledDamage(0.95F));
            p.push(0, 0.5, 0);
            p.hurtMarked = true;
          }
        }
      }
    }

        // A stun skips phase checks, skills and targeting. When it reaches 0, invulnerability
        // returns to INVULN_NONE only if the stun mode is still set.
        if (stunnedTicks > 0) {
            stunnedTicks--;
            setLocomotionAnim(0);
            if (stunnedTicks == 0 && getInvulnMode() == STATE_STUNNED_VULNERABLE) setInvulnMode(INVULN_NONE);
            return;
        }

        // Phase transitions
        float hpPct = this.getHealth() / Math.max(1f, this.getMaxHealth());
        // With 1300 max health this triggers at 910 HP or below. It fires only from INVULN_NONE.
        // If health is already under 35%, phase 2 still runs first, and phase 3 follows once its
        // cast and stun are over.
        if (!triggeredPhase2 && hpPct <= 0.70f && getInvulnMode() == INVULN_NONE) {
            triggeredPhase2 = true;
            setPhase(2);
            setInvulnMode(INVULN_PHASE_TRANSITION);
            // Cast lasts 110 ticks with a 115-tick global cooldown. The stateTicks branch turns
            // its end into the 65-tick stun.
            startSkill(ANIM_CAST, 110, 115);
            return;
        }
        // With 1300 max health this triggers at 455 HP or below.
        if (!triggeredPhase3 && hpPct <= 0.35f && getInvulnMode() == INVULN_NONE) {
            triggeredPhase3 = true;
            setPhase(3);
            setInvulnMode(INVULN_PHASE_TRANSITION);
            startSkill(ANIM_CAST, 110, 115);
            return;
        }

        // A running action blocks new targeting and skills. The skill is ticked before the zero
        // check, so effects on its last frame still fire.
        if (stateTicks > 0) {
            stateTicks--;
            actionElapsed++;
            tickActiveSkill(sl);
            if (stateTicks == 0) {
                if (getInvulnMode() == INVULN_INTRO) setInvulnMode(INVULN_NONE);
                else if (getInvulnMode() == INVULN_PHASE_TRANSITION) {
                    setInvulnMode(STATE_STUNNED_VULNERABLE);
                    stunnedTicks = 65;
                }
            }
            return;
        }

    // Reached only when no action, stun or transition is in progress.
    LivingEntity target = acquireTarget();
    if (target == null) { setLocomotionAnim(0); return; }
    faceInstant(target);

        double dist = this.distanceTo(target);

        // If no skill is ready, the boss idles and retries next tick.
        if (globalCooldown <= 0) {
            if (trySelectSkill(sl, target, dist)) return;
        }
        setLocomotionAnim(0);
    }

    /**
     * Skills are checked in fixed priority: melee in range, spin fireball, long fireball, short
     * fireball, roar. The first whose cooldown is 0 wins. cdScale shortens cooldowns in later
     * phases. For phase 3 melee, the cooldown is (int)(90×0.72)=64 and the global cooldown is
     * (int)(55×0.72)=39. That is shorter than ATTACK2's 47 ticks, so the next skill can start
     * right after it ends.
     */
    private boolean trySelectSkill(ServerLevel sl, LivingEntity target, double dist) {
        int phase = getPhase();
        float cdScale = phase == 3 ? 0.72f : phase == 2 ? 0.85f : 1f;

        // Melee em range
        if (dist <= 14 && cdMelee <= 0) {
            // In phase 3 ATTACK2 has a 50% chance. The rest split evenly between ATTACK and
            // ATTACK_REV.
            int anim = phase >= 3 && random.nextBoolean() ? ANIM_ATTACK2 :
                       random.nextBoolean() ? ANIM_ATTACK : ANIM_ATTACK_REV;
            int dur  = anim == ANIM_ATTACK2 ? 47 : 38;
            startSkill(anim, dur, (int)(55 * cdScale));
            cdMelee = (int)(90 * cdScale);
            sl.playSound(null, this.blockPosition(), SoundEvents.WARDEN_ROAR,
                    SoundSource.HOSTILE, 1.8f, 0.45f);
            return true;
        }

        // Spin fireball (fase 2+)
        if (phase >= 2 && cdSpinFb <= 0) {
            int anim = random.nextBoolean() ? ANIM_SPIN_FIREBALL : ANIM_SPIN_FIREBALL_REV;
            startSkill(anim, 140, (int)(145 * cdScale));
            cdSpinFb = (int)(280 * cdScale);
            sl.playSound(null, this.blockPosition(), SoundEvents.POLAR_BEAR_WARNING,
                    SoundSource.HOSTILE, 1.8f, 0.35f);
            return true;
        }

        // Fireball longa (fase 2+)
        if (phase >= 2 && cdFireball <= 0) {
            startSkill(ANIM_FIREBALL, 120, (int)(125 * cdScale));
            cdFireball = (int)(220 * cdScale);
            sl.playSound(null, this.blockPosition(), SoundEvents.BREEZE_IDLE_GROUND,
                    SoundSource.HOSTILE, 1.8f, 0.3f);
            return true;
        }

        // Short fireball (sempre)
        if (cdShortFb <= 0) {
            startSkill(ANIM_SHORT_FIREBALL, 90, (int)(95 * cdScale));
            cdShortFb = (int)(150 * cdScale);
            sl.playSound(null, this.blockPosition(), SoundEvents.POLAR_BEAR_WARNING,
                    SoundSource.HOSTILE, 1.5f, 0.4f);
            return true;
        }

        // Roar
        if (cdRoar <= 0) {
            startSkill(ANIM_ROAR, 85, (int)(90 * cdScale));
            cdRoar = (int)(200 * cdScale);
            return true;
        }

        // Returned when nothing is ready, so tick() idles.
        return false;
    }

    /**
     * actionElapsed and globalCooldown are reset before the animation starts. The duration passed
     * to playActionAnim is what the stateTicks branch of tick() counts down.
     */
    private void startSkill(int animId, int duration, int gcd) {
        actionElapsed = 0;
        globalCooldown = gcd;
        playActionAnim(animId, duration);
    }

    /**
     * Effects are keyed to exact frames, so changing a skill's duration in trySelectSkill must
     * keep these frames inside it.
     */
    private void tickActiveSkill(ServerLevel sl) {
        LivingEntity target = getTarget();

        switch (currentActionAnim) {

            case ANIM_SPAWN_START -> {
                if (actionElapsed == 45 || actionElapsed == 85) {
                    sl.playSound(null, this.blockPosition(), SoundEvents.WARDEN_ROAR,
                            SoundSource.HOSTILE, 2f, 0.4f);
                    sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 3, getZ(),
                            40, 2.5, 1.5, 2.5, 0.12);
                }
            }

            // ATTACK and ATTACK_REV hit at frame 16, and ATTACK2 hits again at 32. Each hit
            // damages every arena player within 16 blocks regardless of facing, disables raised
            // shields and pushes players away horizontally with a small lift.
            case ANIM_ATTACK, ANIM_ATTACK_REV, ANIM_ATTACK2 -> {
                if (actionElapsed == 16 || (currentActionAnim == ANIM_ATTACK2 && actionElapsed == 32)) {
                    sl.playSound(null, this.blockPosition(), SoundEvents.IRON_GOLEM_ATTACK,
                            SoundSource.HOSTILE, 2f, 0.6f);
                    BossVfxEntity.spawn(sl, this.position().add(getFlatLook().scale(3.5)).add(0, 1.5, 0),
                            this.yBodyRot, "aloc_blades", "", 18, 1.3f);
                    for (Player p : getArenaPlayers(16)) {
                        if (p.isBlocking()) p.disableShield();
                        p.hurt(sl.damageSources().mobAttack(this),
                                scaledDamage(currentActionAnim == ANIM_ATTACK2 ? 1.45f : 1.15f));
                        Vec3 away = p.position().subtract(this.position()).multiply(1, 0, 1).normalize();
                        p.push(away.x * 1.1, 0.45, away.z * 1.1);
                        p.hurtMarked = true;
                    }
                }
            }

            // The boss keeps snapping to the target while shots leave at frames 35, 55 and 75,
            // three in its 90 ticks.
            case ANIM_SHORT_FIREBALL -> {
                if (target != null) faceInstant(target);
                if (actionElapsed == 35 || actionElapsed == 55 || actionElapsed == 75) {
                    fireMechFireball(sl, target, 0);
                }
            }

            case ANIM_FIREBALL -> {
                if (target != null) faceInstant(target);
                // Frames 30, 45 … 105 give six volleys of three shots at −14°, 0° and +14°, for 18
                // projectiles.
                if (actionElapsed >= 30 && actionElapsed <= 105 && actionElapsed % 15 == 0) {
                    // 3 disparos em spread
                    fireMechFireball(sl, target, -14);
                    fireMechFireball(sl, target, 0);
                    fireMechFireball(sl, target, 14);
                }
            }

            case ANIM_SPIN_FIREBALL, ANIM_SPIN_FIREBALL_REV -> {
                // Five bursts per cast. Phase 3 fires 8 shots 45° apart, otherwise 6 shots 60°
                // apart, totaling 40 or 30.
                if (actionElapsed == 43 || actionElapsed == 66 || actionElapsed == 83
                        || actionElapsed == 108 || actionElapsed == 130) {
                    sl.playSound(null, this.blockPosition(), SoundEvents.BLAZE_SHOOT,
                            SoundSource.HOSTILE, 1.6f, 0.65f);
                    // 6-8 fireballs orbitais
                    int count = getPhase() >= 3 ? 8 : 6;
                    // The ring's start angle follows the frame, so each burst is rotated against
                    // the last. At frame 43 the start is 6.45 radians.
                    double baseAng = actionElapsed * 0.15;
                    for (int i = 0; i < count; i++) {
                        double ang = baseAng + (i / (double) count) * Math.PI * 2;
                        // A slight downward Y makes the orbitals dip toward the floor as they
                        // travel.
                        Vec3 dir = new Vec3(Math.cos(ang), -0.05, Math.sin(ang));
                        spawnFireProjectile(sl, dir, 1.1);
                    }
                    BossVfxEntity.spawn(sl, this.position().add(0, 2.5, 0), this.yBodyRot,
                            "aloc_fireball", "idle", 16, 1.4f);
                }
            }

            case ANIM_ROAR -> {
                // Roar deals no direct damage. It pushes players within 24 blocks outward and
                // starts the shockwave ring that does the damage.
                if (actionElapsed == 25) {
                    sl.playSound(null, this.blockPosition(), SoundEvents.WARDEN_ROAR,
                            SoundSource.HOSTILE, 2f, 0.45f);
                    setShockwaveRadius(1.5f);
                    for (Player p : getArenaPlayers(24)) {
                        Vec3 away = p.position().subtract(this.position()).multiply(1, 0, 1).normalize();
                        p.push(away.x * 1.25, 0.42, away.z * 1.25);
                        p.hurtMarked = true;
                    }
                }
            }

            case ANIM_CAST -> {
                // Three pulses each schedule a ground hazard at every arena player's current
                // position within 36 blocks. The last pulse also starts a shockwave that continues
                // into the stun.
                if (actionElapsed == 20 || actionElapsed == 55 || actionElapsed == 85) {
                    sl.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(),
                            SoundSource.HOSTILE, 1.8f, 0.65f);
                    BossVfxEntity.spawn(sl, this.position().add(0, 2, 0), random.nextFloat() * 360f,
                            "aloc_shrapnel", "idle", 28, 1.2f);
                    for (Player p : getArenaPlayers(36)) {
                        scheduleGroundHazard(p.position(), 3.6f, 34, scaledDamage(1.25f), true);
                    }
                    if (actionElapsed == 85) setShockwaveRadius(1.5f);
                }
            }

            default -> {}
        }
    }

    /**
     * Aims from the muzzle, 3 blocks above the feet, to 1 block above the target's feet. With no
     * target it fires along the flat look direction.
     */
    private void fireMechFireball(ServerLevel sl, @Nullable LivingEntity target, double yawOffsetDeg) {
        Vec3 dir = target != null
                ? target.position().add(0, 1.0, 0).subtract(this.position().add(0, 3, 0)).normalize()
                : getFlatLook();

        // Rotates the aim about the vertical axis and keeps Y. For dir (1,0,0) and 14°, the result
        // is about (0.970, 0, 0.242).
        double rad = Math.toRadians(yawOffsetDeg);
        Vec3 rotated = new Vec3(
                dir.x * Math.cos(rad) - dir.z * Math.sin(rad),
                dir.y,
                dir.x * Math.sin(rad) + dir.z * Math.cos(rad)
        ).normalize();

        spawnFireProjectile(sl, rotated, 1.25);
        sl.playSound(null, this.blockPosition(), SoundEvents.BLAZE_SHOOT,
                SoundSource.HOSTILE, 1.4f, 0.7f);
    }

    /**
     * Spawns the projectile 2.5 blocks out along dir at muzzle height, owned by the boss, with
     * damage of 0.95 scaled.
     */
    private void spawnFireProjectile(ServerLevel sl, Vec3 dir, double speed) {
        BossProjectileEntity proj = new BossProjectileEntity(
                ModEntities.BOSS_PROJECTILE.get(), sl);
        proj.setOwner(this);
        proj.setPos(this.getX() + dir.x * 2.5, this.getY() + 3.0, this.getZ() + dir.z * 2.5);
        proj.configure(1, scaledDamage(0.95f), 1.35f, 0, 70, true);
        proj.setDeltaMovement(dir.scale(speed));
        sl.addFreshEntity(proj);
    }

    /**
     * Keeps the current target while it is alive and not a creative or spectator player. Otherwise
     * it takes the first player from getArenaPlayers(56) and stores it as the new target. It
     * returns null when that list is empty.
     */
    private LivingEntity acquireTarget() {
        LivingEntity t = this.getTarget();
        if (t != null && t.isAlive() && !(t instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            return t;
        }
        List<Player> players = getArenaPlayers(56);
        if (!players.isEmpty()) {
            this.setTarget(players.get(0));
            return players.get(0);
        }
        return null;
    }

    /**
     * Converts the direction to Minecraft yaw, where 0 faces +Z: a target due +Z gives atan2 of
     * 90° minus 90 = 0, and one due +X gives −90.
     */
    private void faceInstant(LivingEntity target) {
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        float yaw = (float)(Mth.atan2(dz, dx) * (180F / Math.PI)) - 90F;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    /**
     * Falls back to +Z when the boss looks almost straight up or down and the flat vector would be
     * near zero length.
     */
    private Vec3 getFlatLook() {
        Vec3 l = this.getLookAngle();
        Vec3 flat = new Vec3(l.x, 0, l.z);
        return flat.lengthSqr() > 0.0001 ? flat.normalize() : new Vec3(0, 0, 1);
    }

    /**
     * While invulnerable, damage is rejected with a clank sound unless the source bypasses
     * invulnerability. Otherwise, with 1300 max health, a normal hit is capped at 104, so 150
     * becomes 104. A stunned hit is boosted and uncapped, so 150 becomes 202.5.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isCombatInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (!this.level().isClientSide) {
                this.level().playSound(null, this.blockPosition(), SoundEvents.ANVIL_PLACE,
                        SoundSource.HOSTILE, 0.6f, 1.5f);
            }
            return false;
        }

        if (getInvulnMode() == STATE_STUNNED_VULNERABLE) amount *= 1.35f;
        else {
            float per = this.getMaxHealth() * 0.08f;
            amount = Math.min(amount, per);
        }

        boolean hit = super.hurt(source, amount);

        // The sound and particles play only when super.hurt accepted the hit.
        if (hit && this.level() instanceof ServerLevel sl) {
            sl.playSound(null, this.blockPosition(), SoundEvents.TRIAL_SPAWNER_OMINOUS_ACTIVATE,
                    SoundSource.HOSTILE, 0.7f, 1.8f);
            sl.sendParticles(MECH_FIRE, getX(), getY() + 2.5, getZ(), 10, 1.2, 0.8, 1.2, 0.05);
        }
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (this.level() instanceof ServerLevel sl) {
            setShockwaveRadius(0f);
            setInvulnMode(INVULN_NONE);
            if (baseVfxUuid != null && sl.getEntity(baseVfxUuid) instanceof BossVfxEntity base) base.discard();
            playActionAnim(ANIM_DEATH, 140);
            sl.playSound(null, this.blockPosition(), SoundEvents.WARDEN_DEATH,
                    SoundSource.HOSTILE, 2f, 0.5f);
        }
    }

    @Override
    protected void tickDeath() {
        this.deathTime++;
        if (this.level() instanceof ServerLevel sl) {
            if (deathTime % 12 == 0 && deathTime < 130) {
                sl.sendParticles(ParticleTypes.EXPLOSION,
                        getX() + (random.nextDouble() - 0.5) * 4,
                        getY() + 1.5 + random.nextDouble() * 3,
                        getZ() + (random.nextDouble() - 0.5) * 4,
                        2, 0.3, 0.3, 0.3, 0.0);
                sl.playSound(null, this.blockPosition(),
                        SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1f, 0.8f);
            }
            if (deathTime == 135) {
                sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 2, getZ(), 4, 1.5, 1, 1.5, 0);
            }
        }
        if (deathTime >= 140 && !this.level().isClientSide && !this.isRemoved()) {
            this.level().broadcastEntityEvent(this, (byte) 60);
            this.remove(RemovalReason.KILLED);
        }
    }

    /**
     * Only the phase flags are written here. Cooldowns, stun and skill timers restart from their
     * field defaults after a reload.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("TrigP2", triggeredPhase2);
        tag.putBoolean("TrigP3", triggeredPhase3);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // A tag without these keys reads as false, so both transitions are still pending.
        super.readAdditionalSaveData(tag);
        triggeredPhase2 = tag.getBoolean("TrigP2");
        triggeredPhase3 = tag.getBoolean("TrigP3");
    }
}
