/*
 * Runs a multi-phase arena boss on the server: a scripted fall-and-roar entrance, then a per-tick
 * loop that counts down cooldowns, fires health milestones, plays the running skill frame by frame
 * and otherwise picks a new skill or chases a target. Skills are timelines keyed on ticks elapsed
 * since their animation began. tick counts down stateTicks, tickActiveSkillTimeline acts on set
 * frames of currentActionAnim, and onSkillFinished chains slices, starts the whirlwind after its
 * windup and turns the cataclysm into a stun. Thresholds at 85, 70, 52, 35 and 16 percent health
 * summon skeleton waves, change phase, raise a shield held until its linked wizards die, and end
 * in a meteor cataclysm. hurt caps each hit, fills a rage meter that forces a rage skill at 100,
 * and refuses damage in invulnerable modes. Entrance stage, rage, wizard count and shockwave
 * radius reach clients as synched data, and the milestone flags are saved with the entity.
 */
package com.zalrabex.addons.entity.boss;

import com.zalrabex.addons.boss.BloodfuryArenaManager;
import com.zalrabex.addons.config.BossCombatConfig;
import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.init.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

/**
 * Warlord Kragan — mini-boss de arena (Bloodfury Arena).
 *
 * <ul>
 *   <li>Skill-set: slash combos, whirlwind, leaping slash, Hellblade</li>
 *   <li>3 fases + ola de esqueletos a 85% + mecánica escudo de magos al 52%</li>
 *   <li>Recompensas por participación (peakParticipants)</li>
 * </ul>
 */
public class WarlordKraganEntity extends AbstractArenaBossEntity {

    /* ═══════════════════════════════════════════════════════════════
       ANIMACIÓN (el orden coincide con ANIM_NAMES)
       ═══════════════════════════════════════════════════════════════ */
    public static final int ANIM_IDLE             = 0;
    public static final int ANIM_WALK             = 1;
    public static final int ANIM_SPAWN            = 2;
    public static final int ANIM_RAGE             = 3;
    public static final int ANIM_SLICE1           = 4;
    public static final int ANIM_SLICE2           = 5;
    public static final int ANIM_SLICE3           = 6;
    public static final int ANIM_JUMP_COMBO       = 7;
    public static final int ANIM_WHIRLWIND_WINDUP = 8;
    public static final int ANIM_WHIRLWIND        = 9;
    public static final int ANIM_LEAPING_SLASH    = 10;
    public static final int ANIM_HELLBLADE        = 11;
    public static final int ANIM_DEATH            = 12;
    /**
     * Indexed by the ANIM_ ids above and handed out by getAnimationNames, so each name must sit at
     * its id's position; ANIM_DEATH = 12 is the last of the 13 entries.
     */
    private static final String[] ANIM_NAMES = {
            "idle","walk","spawn","rage","slice1","slice2","slice3",
            "jump_combo","whirlwind_windup","whirlwind","leaping_slash","hellblade","death"
    };

    /* ═══════════════════════════════════════════════════════════════
       INTRO ÉPICA EN ARENA — estado sincronizado al cliente.
       La barra de vida en pantalla no se muestra hasta la etapa de revelación.
       ═══════════════════════════════════════════════════════════════ */
    public static final int ARENA_INTRO_NONE   = 0;
    public static final int ARENA_INTRO_FALL   = 1;  // cae desde el cielo
    public static final int ARENA_INTRO_IMPACT = 2;  // impacto en el suelo
    public static final int ARENA_INTRO_PRONE  = 3;  // tumbado boca abajo
    public static final int ARENA_INTRO_RISE   = 4;  // se incorpora
    public static final int ARENA_INTRO_ROAR   = 5;  // ola de impacto + grito
    public static final int ARENA_INTRO_BAR_REVEAL = 6;  // revelación de la barra de vida
    /**
     * Stage lengths in ticks. A stage ends on the tick its elapsed count reaches its length, and
     * the next stage starts at elapsed 0 on the following tick, so each stage lasts its length
     * plus one tick and the whole entrance about 46 + 14 + 44 + 38 + 32 + 34 + 6 = 214 ticks.
     */
    public static final int ARENA_FALL_TICKS   = 46;
    public static final int ARENA_IMPACT_TICKS = 14;
    public static final int ARENA_PRONE_TICKS  = 44;
    public static final int ARENA_RISE_TICKS   = 38;
    public static final int ARENA_ROAR_TICKS   = 32;
    public static final int ARENA_BAR_REVEAL_TICKS = 34;
    /**
     * Blocks above arenaGroundY where the fall begins; the FALL stage eases down from this height
     * to the floor.
     */
    public static final double ARENA_FALL_HEIGHT = 30.0;

    /* Mecánica escudo de magos */
    public static final int INVULN_WIZARD_SHIELD = 3;

    /* Synched data */
    private static final EntityDataAccessor<Integer> DATA_RAGE_PCT =
            SynchedEntityData.defineId(WarlordKraganEntity.class, EntityDataSerializers.INT);
    /**
     * Number of shield wizards still alive, rewritten every tick of the shield phase and shown in
     * the status banner and the shielded action-bar message.
     */
    private static final EntityDataAccessor<Integer> DATA_SHIELD_WIZARDS =
            SynchedEntityData.defineId(WarlordKraganEntity.class, EntityDataSerializers.INT);
    /** Etapa de la intro épica de arena (0 = ninguna) */
    private static final EntityDataAccessor<Integer> DATA_ARENA_INTRO_STAGE =
            SynchedEntityData.defineId(WarlordKraganEntity.class, EntityDataSerializers.INT);
    /** tickCount al iniciar la etapa actual */
    private static final EntityDataAccessor<Integer> DATA_ARENA_INTRO_START_TICK =
            SynchedEntityData.defineId(WarlordKraganEntity.class, EntityDataSerializers.INT);

    /* Séquito de magos del escudo activo */
    private final List<UUID> shieldWizardUuids = new ArrayList<>();

    /** Suelo de la arena donde aterriza Kragan (actualizado en triggerArenaEntrance). */
    private double arenaGroundY = BloodfuryArenaManager.BOSS_SPAWN_POS.y;

    /* IA principal */
    private int globalSkillCooldown = 30;
    /**
     * Per-skill cooldowns in ticks, each counted down once per combat tick; they gate their own
     * skill while globalSkillCooldown blocks every new skill.
     */
    private int leapCooldown        = 0;
    private int whirlwindCooldown   = 0;
    private int jumpComboCooldown   = 0;
    private int hellbladeCooldown   = 0;
    /**
     * Starts at 220, so no periodic wave comes in the first 220 combat ticks; later waves reset it
     * to 340, or 260 in phase 3.
     */
    private int waveSummonCooldown  = 220;
    /**
     * While above zero the boss stands idle and vulnerable, and tick returns before any milestone,
     * skill or chase runs.
     */
    private int stunnedTicks        = 0;

    // Hitos
    private boolean spawnedWave85       = false;
    /**
     * Milestone flags, each set the moment its threshold fires so that threshold never repeats;
     * saved and restored in the NBT methods at the end.
     */
    private boolean triggeredPhase2     = false;
    private boolean triggeredShieldLink50 = false;
    private boolean triggeredPhase3     = false;
    private boolean triggeredCataclysm15 = false;
    /**
     * Guards the single reward call in tickDeath; it is not written to NBT.
     */
    private boolean rewardsGranted      = false;

    public WarlordKraganEntity(EntityType<? extends WarlordKraganEntity> type, Level level) {
        // Red boss bar split into ten notches, titled with the translated entity name.
        super(type, level,
                Component.translatable("entity.minefield_mods_addons.warlord_kragan"),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
        // Experience dropped on death.
        this.xpReward = 500;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Attribute defaults; knockback resistance 1.0 means hits never shove the boss.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1200.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.ATTACK_DAMAGE, 13.0)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0)
                .add(Attributes.FOLLOW_RANGE, 72.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.25);
    }

    @Override protected String[] getAnimationNames() { return ANIM_NAMES; }

    /* ── Scaling ─────────────────────────────────────────────────── */

    @Override
    protected double getBaseHealthConfig() {
        // Each scaling getter looks up the warlord_kragan combat entry on every call instead of
        // keeping a copy in this class.
        return BossConfigManager.getCombatConfig("warlord_kragan").baseHealth;
    }

    @Override
    protected double getHealthMultiplierPerExtraPlayer() {
        return BossConfigManager.getCombatConfig("warlord_kragan").healthMultiplierPerExtraPlayer;
    }

    @Override
    protected double getBaseAttackDamageConfig() {
        return BossConfigManager.getCombatConfig("warlord_kragan").baseAttackDamage;
    }

    @Override
    protected double getDamageMultiplierPerExtraPlayer() {
        return BossConfigManager.getCombatConfig("warlord_kragan").damageMultiplierPerExtraPlayer;
    }

    @Override
    protected double getMaxDamageMultiplier() {
        return BossConfigManager.getCombatConfig("warlord_kragan").maxDamageMultiplier;
    }

    /* ── Synched data ────────────────────────────────────────────── */

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The parent's entries are defined first; these four start at zero rage, no shield wizards
        // and no entrance stage.
        super.defineSynchedData(builder);
        builder.define(DATA_RAGE_PCT, 0);
        builder.define(DATA_SHIELD_WIZARDS, 0);
        builder.define(DATA_ARENA_INTRO_STAGE, ARENA_INTRO_NONE);
        builder.define(DATA_ARENA_INTRO_START_TICK, 0);
    }

    /* ── IA ──────────────────────────────────────────────────────── */

    @Override
    protected void registerGoals() {
        // Only floating and looking goals run; movement, attacks and skills are driven from tick
        // through the navigation directly.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 24.0F));
        // Retaliates against whoever hurts it but ignores damage from VolcanicSkeletonEntity, so
        // its own summons never become targets.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, VolcanicSkeletonEntity.class));
        // The false argument means a player need not be visible to be chosen.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    /* ── Entrada de arena ─────────────────────────────────────────── */

    @Override
    public void triggerSpawnIntro() {
        // Spawn intro outside the falling entrance: a 58-tick spawn animation under INVULN_INTRO,
        // which onSkillFinished clears when the animation ends.
        super.triggerSpawnIntro();
        playActionAnim(ANIM_SPAWN, 58);
        setInvulnMode(INVULN_INTRO);
    }

    /** Intro de arena usando la altura de {@link com.zalrabex.addons.boss.BloodfuryArenaManager#BOSS_SPAWN_POS} como suelo. */
    public void triggerArenaEntrance() {
        // Uses the arena's boss spawn height as the landing floor.
        triggerArenaEntrance(com.zalrabex.addons.boss.BloodfuryArenaManager.BOSS_SPAWN_POS.y);
    }

    @Override
    public void triggerArenaEntrance(double groundY) {
        // Stored first because every entrance stage pins the boss to this height.
        this.arenaGroundY = groundY;
        super.triggerSpawnIntro();
        setInvulnMode(INVULN_INTRO);
        // AI and gravity are off so the setPos calls in tickArenaIntro alone control the descent;
        // finishArenaEntrance turns both back on.
        setNoAi(true);
        setNoGravity(true);
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        setTarget(null);
        this.currentActionAnim = ANIM_IDLE;
        this.stateTicks = 0;
        this.globalSkillCooldown = 120; // sin skills durante la intro
        // Idle is written straight into the synched animation data, so clients show the idle pose
        // from this tick.
        entityData.set(DATA_ANIM_ID, ANIM_IDLE);
        entityData.set(DATA_ANIM_START_TICK, tickCount);
        // Setting FALL makes isArenaIntroActive true, which sends every later tick to
        // tickArenaIntro until the stages run out.
        setArenaIntroStage(ARENA_INTRO_FALL);
    }

    private void setArenaIntroStage(int stage) {
        entityData.set(DATA_ARENA_INTRO_STAGE, stage);
        // Stage and start tick are always written together. The start is the next tick, since the
        // tick count goes up before each tick, so every stage runs its elapsed-0 step.
        entityData.set(DATA_ARENA_INTRO_START_TICK, tickCount + 1);
    }

    public int getArenaIntroStage() {
        return entityData.get(DATA_ARENA_INTRO_STAGE);
    }

    public int getArenaIntroElapsed() {
        // Clamped at zero because right after a stage change the stored start is one tick ahead of
        // tickCount, which would give -1.
        return Math.max(0, tickCount - entityData.get(DATA_ARENA_INTRO_START_TICK));
    }

    @Override
    public boolean isArenaIntroActive() {
        // Any stage other than NONE counts as active; while true, tick runs only the entrance.
        return getArenaIntroStage() != ARENA_INTRO_NONE;
    }

    private void tickArenaIntro(ServerLevel sl) {
        // Runs once per server tick of the entrance; each stage acts on its elapsed count and
        // hands over to the next when elapsed reaches its length.
        int stage = getArenaIntroStage();
        int e = getArenaIntroElapsed();
        // Navigation and motion are cleared and the boss is turned to yaw 180 every tick, so
        // nothing moves or turns it during the scripted sequence.
        getNavigation().stop();
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        yBodyRot = 180f;
        yHeadRot = 180f;
        setYRot(180f);

        switch (stage) {
            case ARENA_INTRO_FALL -> {
                // Ease-in fall: height above the floor is 30 × (1 − t²) with t = (e + 0.5) / 46.
                // At e = 0 that is about 29.996 blocks, at e = 22 about 22.8, at e = 45 about
                // 0.65, so the descent speeds up near the ground.
                float t = Mth.clamp((e + 0.5f) / (float) ARENA_FALL_TICKS, 0f, 1f);
                double y = arenaGroundY + ARENA_FALL_HEIGHT * (1f - t * t);
                setPos(getX(), y, getZ());
                // Sounds play only on the stage's first tick, which the one-tick start offset in
                // setArenaIntroStage makes sure is run.
                if (e == 0) {
                    sl.playSound(null, blockPosition(), SoundEvents.ENDER_DRAGON_FLAP,
                            SoundSource.HOSTILE, 1.5f, 0.55f);
                    sl.playSound(null, blockPosition(), SoundEvents.WARDEN_ROAR,
                            SoundSource.HOSTILE, 0.9f, 0.6f);
                }
                // Smoke and flame every fourth tick from e = 4 on, leaving the first ticks of the
                // fall clear.
                if (e % 4 == 0 && e > 2) {
                    sl.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.8, getZ(),
                            8, 0.55, 0.35, 0.55, 0.015);
                    sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1.4, getZ(),
                            5, 0.45, 0.25, 0.45, 0.01);
                }
                // Snaps exactly to the floor before switching, since the eased curve stays a
                // little above it.
                if (e >= ARENA_FALL_TICKS) {
                    setPos(getX(), arenaGroundY, getZ());
                    setArenaIntroStage(ARENA_INTRO_IMPACT);
                }
            }
            case ARENA_INTRO_IMPACT -> {
                // Later stages pin the height every tick because gravity is still off.
                setPos(getX(), arenaGroundY, getZ());
                if (e == 0) {
                    sl.playSound(null, blockPosition(), SoundEvents.ANVIL_LAND,
                            SoundSource.HOSTILE, 1.7f, 0.55f);
                    sl.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                            SoundSource.HOSTILE, 1.5f, 0.65f);
                    sl.playSound(null, blockPosition(), SoundEvents.RAVAGER_ROAR,
                            SoundSource.HOSTILE, 1.6f, 0.6f);
                    sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 0.35, getZ(),
                            3, 0.7, 0.2, 0.7, 0.0);
                    emitRingParticles(sl, new net.minecraft.world.phys.Vec3(getX(), arenaGroundY + 0.15, getZ()),
                            6.0, 48, CRIMSON_PARTICLE);
                    // Pushes each arena player within 24 blocks straight away from the landing
                    // point.
                    for (Player p : getArenaPlayers(24.0)) {
                        net.minecraft.world.phys.Vec3 away = p.position().subtract(position());
                        // Distance is held at 1 or more so a player standing on the boss is not
                        // divided by near zero: a player 3 blocks east gets (1.55, 0.68, 0), one
                        // 0.5 blocks east only (0.775, 0.68, 0).
                        double dist = Math.max(1.0, away.horizontalDistance());
                        net.minecraft.world.phys.Vec3 kb = new net.minecraft.world.phys.Vec3(
                                away.x / dist, 0.0, away.z / dist).scale(1.55);
                        p.push(kb.x, 0.68, kb.z);
                        // hurtMarked makes the server send the new velocity to the client, and
                        // fallDistance is reset so the launch starts with no stored fall.
                        p.hurtMarked = true;
                        p.fallDistance = 0.0F;
                    }
                }
                // The ring grows from 1.5 to 19.5 blocks over the 14-tick stage, 10.5 at e = 7;
                // clients draw it from DATA_SHOCKWAVE_RADIUS.
                float ring = 1.5f + Mth.clamp(e / (float) ARENA_IMPACT_TICKS, 0f, 1f) * 18f;
                entityData.set(DATA_SHOCKWAVE_RADIUS, ring);
                if (e % 3 == 0) {
                    emitRingParticles(sl, new net.minecraft.world.phys.Vec3(getX(), arenaGroundY + 0.18, getZ()),
                            ring, 34, GOLD_WARNING_PARTICLE);
                }
                if (e >= ARENA_IMPACT_TICKS) {
                    // Cleared on the way out so clients stop drawing the ring.
                    entityData.set(DATA_SHOCKWAVE_RADIUS, 0f);
                    setArenaIntroStage(ARENA_INTRO_PRONE);
                }
            }
            case ARENA_INTRO_PRONE -> {
                setPos(getX(), arenaGroundY, getZ());
                // A small smoky ring every sixth tick while the boss lies on the ground.
                if (e % 6 == 0) {
                    sl.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.35, getZ(),
                            6, 0.9, 0.12, 0.9, 0.01);
                    emitRingParticles(sl, new net.minecraft.world.phys.Vec3(getX(), arenaGroundY + 0.12, getZ()),
                            3.2, 20, CRIMSON_PARTICLE);
                }
                if (e >= ARENA_PRONE_TICKS) {
                    setArenaIntroStage(ARENA_INTRO_RISE);
                }
            }
            case ARENA_INTRO_RISE -> {
                setPos(getX(), arenaGroundY, getZ());
                if (e == 0) {
                    sl.playSound(null, blockPosition(), SoundEvents.ENDER_DRAGON_FLAP,
                            SoundSource.HOSTILE, 1.25f, 0.48f);
                }
                // Gold rings every seventh tick mark the rise.
                if (e % 7 == 0) {
                    emitRingParticles(sl, new net.minecraft.world.phys.Vec3(getX(), arenaGroundY + 0.14, getZ()),
                            4.5, 22, GOLD_WARNING_PARTICLE);
                }
                if (e >= ARENA_RISE_TICKS) {
                    setArenaIntroStage(ARENA_INTRO_ROAR);
                }
            }
            case ARENA_INTRO_ROAR -> {
                setPos(getX(), arenaGroundY, getZ());
                // The roar ring grows from 2 to 19 blocks over 32 ticks, 10.5 at e = 16.
                float t = Mth.clamp(e / (float) ARENA_ROAR_TICKS, 0f, 1f);
                float ring = 2f + t * 17f;
                entityData.set(DATA_SHOCKWAVE_RADIUS, ring);
                if (e == 0) {
                    sl.playSound(null, blockPosition(), SoundEvents.WARDEN_ROAR,
                            SoundSource.HOSTILE, 1.8f, 0.62f);
                    sl.playSound(null, blockPosition(), SoundEvents.RAVAGER_ROAR,
                            SoundSource.HOSTILE, 1.5f, 0.72f);
                    sl.playSound(null, blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                            SoundSource.HOSTILE, 1.25f, 0.8f);
                    sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 3.0, getZ(),
                            2, 0.8, 0.7, 0.8, 0.0);
                }
                if (e % 3 == 0) {
                    // Alternates colours: ticks divisible by 6 draw gold, the other multiples of 3
                    // crimson.
                    DustParticleOptions dust = (e % 6 == 0)
                            ? GOLD_WARNING_PARTICLE : CRIMSON_PARTICLE;
                    emitRingParticles(sl, new net.minecraft.world.phys.Vec3(getX(), arenaGroundY + 0.5, getZ()),
                            ring, 36, dust);
                }
                if (e >= ARENA_ROAR_TICKS) {
                    entityData.set(DATA_SHOCKWAVE_RADIUS, 0f);
                    setArenaIntroStage(ARENA_INTRO_BAR_REVEAL);
                }
            }
            case ARENA_INTRO_BAR_REVEAL -> {
                setPos(getX(), arenaGroundY, getZ());
                // The reveal stage only waits while the bar fades in on the client through
                // getBossBarRevealFactor.
                if (e >= ARENA_BAR_REVEAL_TICKS) {
                    finishArenaEntrance();
                }
            }
            // Any unknown stage value ends the entrance at once.
            default -> finishArenaEntrance();
        }
    }

    private void finishArenaEntrance() {
        // Clearing the stage makes isArenaIntroActive false, so the next tick runs normal combat.
        setArenaIntroStage(ARENA_INTRO_NONE);
        setInvulnMode(INVULN_NONE);
        setNoAi(false);
        setNoGravity(false);
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        setPos(getX(), arenaGroundY, getZ());
        setTarget(null);
        // A 35-tick wait before the first skill after landing.
        this.globalSkillCooldown = 35;
        entityData.set(DATA_SHOCKWAVE_RADIUS, 0f);
        setLocomotionAnim(ANIM_IDLE);
    }

    /**
     * Rage from 0 to 100, raised in hurt and spent in trySelectAndStartSkill.
     */
    @Override
    public int getRagePct() { return entityData.get(DATA_RAGE_PCT); }
    public int getShieldWizardsCount() { return entityData.get(DATA_SHIELD_WIZARDS); }

    /* ── Boss bar / HUD ──────────────────────────────────────────── */

    @Override
    public boolean shouldHideCustomBossBar() {
        // Hidden for stages FALL through ROAR (1 to 5); during BAR_REVEAL and after the entrance
        // the bar shows.
        int stage = getArenaIntroStage();
        return stage != ARENA_INTRO_NONE && stage < ARENA_INTRO_BAR_REVEAL;
    }

    @Override
    public float getBossBarRevealFactor(float partialTicks) {
        // Fades the bar in over the 34-tick reveal: 17 elapsed ticks give 0.5; outside the reveal
        // the factor stays 1.
        if (getArenaIntroStage() == ARENA_INTRO_BAR_REVEAL) {
            float total = ARENA_BAR_REVEAL_TICKS;
            return Mth.clamp((getArenaIntroElapsed() + partialTicks) / total, 0f, 1f);
        }
        return 1f;
    }

    @Override
    public String getBossBarTitleText(String phaseRoman) {
        // The phase numeral is filled into the translated title.
        return Component.translatable("gui.minefield.kragan.bossbar_title", phaseRoman).getString();
    }

    @Override
    @Nullable
    public String getBossBarStatusBanner() {
        // Banner text for each invulnerability or stun mode; null for any other mode, including
        // normal combat.
        return switch (getInvulnMode()) {
            case INVULN_INTRO -> Component.translatable("gui.minefield.kragan.status.intro").getString();
            case INVULN_PHASE_TRANSITION -> Component.translatable("gui.minefield.kragan.status.phase_shift").getString();
            case INVULN_WIZARD_SHIELD -> Component.translatable("gui.minefield.kragan.status.wizard_shield", getShieldWizardsCount()).getString();
            case INVULN_CATACLYSM -> Component.translatable("gui.minefield.kragan.status.cataclysm").getString();
            case STATE_STUNNED_VULNERABLE -> Component.translatable("gui.minefield.kragan.status.stunned").getString();
            default -> null;
        };
    }

    @Override
    public boolean matchesVanillaBossBarTitle(String title) {
        // A null title never matches.
        if (title == null) {
            return false;
        }
        String expectedEs = Component.translatable("entity.minefield_mods_addons.warlord_kragan").getString();
        // Matches the translated entity name ignoring case, or any title containing the English
        // name.
        return title.equalsIgnoreCase(expectedEs) || title.contains("Warlord Kragan");
    }

    /* ── Tick ────────────────────────────────────────────────────── */

    @Override
    public void tick() {
        // Base tick first; all boss logic below runs only on the server and only while alive.
        super.tick();
        if (level().isClientSide || !isAlive()) return;

        // During the entrance nothing else runs: no hazards, cooldowns or milestones.
        if (isArenaIntroActive()) {
            if (level() instanceof ServerLevel sl) {
                tickArenaIntro(sl);
            }
            return;
        }

        // Delayed hazards are advanced before any early return below, so they keep running during
        // stuns, the shield phase and skills.
        tickDelayedHazards();

        // Cooldowns tick down before the stun check, so they keep recovering while the boss is
        // stunned.
        if (globalSkillCooldown > 0) globalSkillCooldown--;
        if (leapCooldown > 0) leapCooldown--;
        if (whirlwindCooldown > 0) whirlwindCooldown--;
        if (jumpComboCooldown > 0) jumpComboCooldown--;
        if (hellbladeCooldown > 0) hellbladeCooldown--;
        if (waveSummonCooldown > 0) waveSummonCooldown--;
        // A stun freezes the boss idle, shows crit particles every fifth tick, and clears the stun
        // mode on the tick the count reaches zero.
        if (stunnedTicks > 0) {
            stunnedTicks--;
            getNavigation().stop();
            setLocomotionAnim(ANIM_IDLE);
            if (level() instanceof ServerLevel sl && (stunnedTicks % 5) == 0) {
                sl.sendParticles(ParticleTypes.CRIT, getX(), getY() + 3.8, getZ(),
                        6, 0.6, 0.3, 0.6, 0.05);
            }
            if (stunnedTicks == 0) setInvulnMode(INVULN_NONE);
            return;
        }

        // The shield phase has its own loop and skips milestones and skills until its wizards are
        // gone.
        if (getInvulnMode() == INVULN_WIZARD_SHIELD) {
            tickWizardShieldPhase();
            return;
        }

        // Fraction of health left; with 1200 max health, 0.85 is 1020 HP.
        float hpPct = getHealth() / getMaxHealth();
        // Milestones are checked only when no skill runs or during the first two slices, so they
        // can cut into those but wait for any other skill to end.
        if (stateTicks <= 0 || currentActionAnim == ANIM_SLICE1 || currentActionAnim == ANIM_SLICE2) {
            // The else-if chain fires one milestone per tick at most. The 85% wave does not
            // return, so combat goes on that tick; the others start an action and return. Phase 2
            // must come before the 52% shield and the 35% phase 3, so a big drop is handled one
            // step per check.
            if (!spawnedWave85 && hpPct <= 0.85f) {
                spawnedWave85 = true;
                summonTacticalWave(1);
            } else if (!triggeredPhase2 && hpPct <= 0.70f) {
                startPhase2Transition();
                return;
            } else if (triggeredPhase2 && !triggeredShieldLink50 && hpPct <= 0.52f) {
                startWizardShieldMechanic();
                return;
            } else if (triggeredPhase2 && !triggeredPhase3 && hpPct <= 0.35f) {
                startPhase3Transition();
                return;
            } else if (triggeredPhase3 && !triggeredCataclysm15 && hpPct <= 0.16f) {
                startCataclysm15Special();
                return;
            }
        }

        // A running skill plays one frame, then stateTicks counts down; when it reaches zero
        // onSkillFinished decides what follows.
        if (stateTicks > 0) {
            tickActiveSkillTimeline();
            stateTicks--;
            if (stateTicks == 0) onSkillFinished();
            return;
        }

        // With no target the boss stands idle until an arena player comes within range.
        LivingEntity target = resolveCombatTarget();
        if (target == null) {
            getNavigation().stop();
            setLocomotionAnim(ANIM_IDLE);
            return;
        }

        // Periodic waves come only while fewer skeletons are nearby than the cap allows.
        if (waveSummonCooldown <= 0
                && countActiveSkeletons() < getMaxAllowedSkeletons()) {
            waveSummonCooldown = getPhase() == 3 ? 260 : 340;
            summonTacticalWave(getPhase());
        }

        // Distance in blocks, used by the skill ranges and the chase check.
        double dist = Math.sqrt(distanceToSqr(target));
        getLookControl().setLookAt(target, 30f, 30f);

        // A new skill can start only when the shared cooldown is zero; if none fits, the boss
        // falls through to chasing.
        if (globalSkillCooldown <= 0) {
            if (trySelectAndStartSkill(target, dist)) return;
        }

        // Speed 1.0 in phase 1, 1.14 in phase 2 and 1.28 in phase 3.
        double chaseSpeed = 1.0 + (getPhase() - 1) * 0.14;
        boolean currentlyWalking = (getAnimId() == ANIM_WALK);
        // Two thresholds keep the animation from flickering: a walking boss keeps walking until
        // within 3.0 blocks, an idle one starts again only beyond 3.8.
        if (dist > (currentlyWalking ? 3.0 : 3.8)) {
            getNavigation().moveTo(target, chaseSpeed);
            setLocomotionAnim(ANIM_WALK);
        } else {
            getNavigation().stop();
            setLocomotionAnim(ANIM_IDLE);
        }
    }

    @Nullable
    private LivingEntity resolveCombatTarget() {
        // Keeps the current target while it is alive and not a creative or spectator player.
        LivingEntity cur = getTarget();
        if (cur != null && cur.isAlive() && !(cur instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            return cur;
        }
        // Otherwise picks a random arena player within 64 blocks and makes it the target; null
        // when none is in range.
        List<Player> players = getArenaPlayers(64.0);
        if (players.isEmpty()) return null;
        Player chosen = players.get(random.nextInt(players.size()));
        setTarget(chosen);
        return chosen;
    }

    private boolean trySelectAndStartSkill(LivingEntity target, double dist) {
        // Checks run in a fixed priority order and the first that fits starts; each sets its own
        // cooldown and the shared one and returns true.
        int phase = getPhase();

        // A full rage meter beats every other skill: it is emptied and spent on a 38-tick rage
        // roar under INVULN_RAGE.
        if (getRagePct() >= 100) {
            entityData.set(DATA_RAGE_PCT, 0);
            setInvulnMode(INVULN_RAGE);
            playActionAnim(ANIM_RAGE, 38);
            globalSkillCooldown = 50;
            return true;
        }

        // The leap covers mid range, 10 to 30 blocks, and needs the boss on the ground.
        if (dist >= 10.0 && dist <= 30.0 && leapCooldown <= 0 && onGround()) {
            leapCooldown = phase == 3 ? 70 : 105;
            globalSkillCooldown = 46;
            playActionAnim(ANIM_LEAPING_SLASH, 35);
            return true;
        }

        // Hellblade is phase 3 only, within 16 blocks.
        if (phase >= 3 && dist <= 16.0 && hellbladeCooldown <= 0 && onGround()) {
            hellbladeCooldown = 210;
            globalSkillCooldown = 75;
            playActionAnim(ANIM_HELLBLADE, 60);
            return true;
        }

        // The whirlwind begins with a 23-tick windup, after which onSkillFinished starts the
        // 96-tick spin.
        if (phase >= 2 && dist <= 8.5 && whirlwindCooldown <= 0 && onGround()) {
            whirlwindCooldown = phase == 3 ? 175 : 220;
            globalSkillCooldown = 135;
            playActionAnim(ANIM_WHIRLWIND_WINDUP, 23);
            return true;
        }

        // Checked after the whirlwind, so at 6 blocks in phase 2 the jump combo runs only while
        // the whirlwind is on cooldown.
        if (phase >= 2 && dist <= 6.5 && jumpComboCooldown <= 0 && onGround()) {
            jumpComboCooldown = 155;
            globalSkillCooldown = 80;
            playActionAnim(ANIM_JUMP_COMBO, 67);
            return true;
        }

        // Melee range opens the slice combo; onSkillFinished may chain it into slices 2 and 3.
        if (dist <= 5.2) {
            globalSkillCooldown = phase == 3 ? 42 : 54;
            playActionAnim(ANIM_SLICE1, 19);
            return true;
        }

        // From phase 2, a target between 5.2 and 10 blocks gets a 35% chance per check of a lone
        // third slice.
        if (phase >= 2 && dist > 5.2 && dist < 10.0 && random.nextFloat() < 0.35f) {
            globalSkillCooldown = 40;
            playActionAnim(ANIM_SLICE3, 26);
            return true;
        }

        // No skill fits; tick then walks toward the target.
        return false;
    }

    /* ── Timeline de skills (frame-gated) ─────────────────────────── */

    private void tickActiveSkillTimeline() {
        if (!(level() instanceof ServerLevel sl)) return;
        // Frames count from the animation start tick, so elapsed 8 means 8 ticks after the skill's
        // animation began.
        int elapsed = tickCount - getAnimStartTick();
        // The target is resolved each frame, so a new random player can take over mid-skill if the
        // old one died.
        LivingEntity target = resolveCombatTarget();

        // Phase transitions and the cataclysm play ANIM_RAGE but run their own timelines, chosen
        // by invulnerability mode.
        if (getInvulnMode() == INVULN_PHASE_TRANSITION) {
            tickPhaseTransitionTimeline(sl, elapsed);
            return;
        }
        if (getInvulnMode() == INVULN_CATACLYSM) {
            tickCataclysmTimeline(sl, elapsed);
            return;
        }

        switch (currentActionAnim) {
            case ANIM_SPAWN -> {
                getNavigation().stop();
                // The spawn burst comes 6 ticks in.
                if (elapsed == 6) {
                    sl.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                            SoundSource.HOSTILE, 1.4f, 0.7f);
                    sl.playSound(null, blockPosition(), SoundEvents.RAVAGER_ROAR,
                            SoundSource.HOSTILE, 1.5f, 0.65f);
                    sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 0.2, getZ(),
                            2, 0.4, 0.1, 0.4, 0.0);
                    emitRingParticles(sl, position(), 5.5, 36, CRIMSON_PARTICLE);
                }
            }
            case ANIM_RAGE -> {
                getNavigation().stop();
                if (elapsed == 16) {
                    sl.playSound(null, blockPosition(), SoundEvents.RAVAGER_ROAR,
                            SoundSource.HOSTILE, 1.6f, 0.6f);
                    sl.playSound(null, blockPosition(), SoundEvents.WARDEN_ROAR,
                            SoundSource.HOSTILE, 1.1f, 0.85f);
                    emitRingParticles(sl, position(), 6.0, 42, CRIMSON_PARTICLE);
                    // The rage roar knocks back and damages arena players within 6.2 blocks, then
                    // gives the boss 160 ticks of Speed I.
                    for (Player p : getArenaPlayers(6.2)) {
                        net.minecraft.world.phys.Vec3 kb = p.position().subtract(position()).normalize().scale(1.55);
                        p.push(kb.x, 0.48, kb.z);
                        p.hurtMarked = true;
                        p.hurt(sl.damageSources().mobAttack(this), scaledDamage(0.65f));
                    }
                    addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 160, 0, false, false));
                }
            }
            case ANIM_SLICE1 -> {
                getNavigation().stop();
                // Faces the target for the first 7 frames, then keeps that facing so players can
                // sidestep before the hit on frame 8.
                if (target != null && elapsed < 7) lookAtTargetInstant(target);
                if (elapsed == 8) {
                    // Slice 1: 4.9-block reach, 130° arc, 0.90× damage.
                    performSwordCleave(sl, 4.9, 130.0, 0.90f, false);
                }
            }
            case ANIM_SLICE2 -> {
                getNavigation().stop();
                if (target != null && elapsed < 7) lookAtTargetInstant(target);
                if (elapsed == 8) {
                    // Slice 2 reaches further, sweeps wider and hits harder than slice 1.
                    performSwordCleave(sl, 5.2, 145.0, 1.05f, false);
                }
            }
            case ANIM_SLICE3 -> {
                getNavigation().stop();
                if (target != null && elapsed < 8) lookAtTargetInstant(target);
                if (elapsed == 9) {
                    // Slice 3 breaks shields; from phase 2 it also throws a blood wave at a point
                    // one block above the target's feet, and in phase 3 two more turned ±0.28
                    // radians (about 16°) with ±18° roll.
                    performSwordCleave(sl, 5.5, 160.0, 1.30f, true);
                    if (getPhase() >= 2 && target != null) {
                        fireBloodWaveTowards(target.position().add(0, 1.0, 0), 0.95, 1.35f, 0, true);
                        if (getPhase() == 3) {
                            net.minecraft.world.phys.Vec3 baseAim = target.position().add(0, 1.0, 0).subtract(position());
                            fireBloodWaveDirection(baseAim.yRot(0.28f), 0.92, 1.10f, 18f, false);
                            fireBloodWaveDirection(baseAim.yRot(-0.28f), 0.92, 1.10f, -18f, false);
                        }
                    }
                }
            }
            case ANIM_JUMP_COMBO -> {
                getNavigation().stop();
                // Frame 9 leaps straight up and launches nearby players with it, breaking raised
                // shields.
                if (elapsed == 9) {
                    setDeltaMovement(0.0, 1.05, 0.0);
                    sl.playSound(null, blockPosition(), SoundEvents.IRON_GOLEM_ATTACK,
                            SoundSource.HOSTILE, 1.4f, 0.65f);
                    emitRingParticles(sl, position(), 5.8, 30, CRIMSON_PARTICLE);
                    for (Player p : getArenaPlayers(6.0)) {
                        if (p.isBlocking()) p.disableShield();
                        p.hurt(sl.damageSources().mobAttack(this), scaledDamage(0.70f));
                        // Players keep 30% of their horizontal speed and rise at 1.02.
                        p.setDeltaMovement(p.getDeltaMovement().x * 0.3, 1.02, p.getDeltaMovement().z * 0.3);
                        p.hurtMarked = true;
                    }
                } else if (elapsed >= 22 && elapsed <= 42) {
                    setDeltaMovement(0.0, 0.04, 0.0);
                    if (elapsed % 5 == 0) {
                        sl.playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                                SoundSource.HOSTILE, 1.2f, 0.75f);
                        for (Player p : getArenaPlayers(6.5)) {
                            net.minecraft.world.phys.Vec3 pull = position().add(0, 1.5, 0)
                                    .subtract(p.position()).scale(0.18);
                            p.setDeltaMovement(pull.x, Math.max(-0.05, pull.y), pull.z);
                            p.hurtMarked = true;
                            // Resetting invulnerableTime lets every pull deal damage although
                            // pulls are only 5 ticks apart.
                            p.invulnerableTime = 0;
                            p.hurt(sl.damageSources().mobAttack(this), scaledDamage(0.42f));
                        }
                    }
                } else if (elapsed == 46) {
                    // Frame 46 slams down and drags nearby players down with it, clearing their
                    // fall distance.
                    setDeltaMovement(0.0, -1.85, 0.0);
                    for (Player p : getArenaPlayers(6.5)) {
                        p.setDeltaMovement(p.getDeltaMovement().x, -1.65, p.getDeltaMovement().z);
                        p.fallDistance = 0.0F;
                        p.hurtMarked = true;
                    }
                } else if (elapsed == 53) {
                    // Frame 53 is the landing hit for 1.15×, with fall distance cleared first.
                    sl.playSound(null, blockPosition(), SoundEvents.ANVIL_LAND,
                            SoundSource.HOSTILE, 1.1f, 0.55f);
                    sl.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                            SoundSource.HOSTILE, 1.2f, 0.8f);
                    emitRingParticles(sl, position(), 6.2, 44, CRIMSON_PARTICLE);
                    for (Player p : getArenaPlayers(6.2)) {
                        p.fallDistance = 0.0F;
                        p.hurt(sl.damageSources().mobAttack(this), scaledDamage(1.15f));
                    }
                }
            }
            case ANIM_WHIRLWIND_WINDUP -> {
                getNavigation().stop();
                // The windup only warns: one sound, and a gold ring every fourth frame at the
                // whirlwind's 7.2-block reach.
                if (elapsed == 1) {
                    sl.playSound(null, blockPosition(), SoundEvents.TRIDENT_RETURN,
                            SoundSource.HOSTILE, 1.4f, 0.6f);
                }
                if (elapsed % 4 == 0) {
                    emitRingParticles(sl, position(), 7.2, 36, GOLD_WARNING_PARTICLE);
                }
            }
            case ANIM_WHIRLWIND -> {
                // The spin drifts toward the target at 0.18 blocks per tick, 0.24 in phase 3,
                // keeping its vertical motion.
                if (target != null) {
                    net.minecraft.world.phys.Vec3 chase = target.position().subtract(position())
                            .normalize().scale(getPhase() == 3 ? 0.24 : 0.18);
                    setDeltaMovement(chase.x, getDeltaMovement().y, chase.z);
                }
                // Every 8th frame hits all players within 7.2 blocks, breaking shields, and fires
                // blood waves outward.
                if (elapsed % 8 == 0) {
                    sl.playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                            SoundSource.HOSTILE, 1.2f, 0.65f);
                    emitRingParticles(sl, position().add(0, 1.2, 0), 7.0, 28, CRIMSON_PARTICLE);
                    for (Player p : getArenaPlayers(7.2)) {
                        if (p.isBlocking()) p.disableShield();
                        p.hurt(sl.damageSources().mobAttack(this), scaledDamage(0.65f));
                    }
                    // The spiral turns 0.55 radians per frame; two waves fire opposite each other,
                    // or three 120° apart in phase 3.
                    double spiralAng = elapsed * 0.55;
                    for (int k = 0; k < (getPhase() == 3 ? 3 : 2); k++) {
                        double a = spiralAng + k * (Math.PI * (getPhase() == 3 ? (2.0 / 3.0) : 1.0));
                        net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(Math.cos(a), 0, Math.sin(a));
                        fireBloodWaveDirection(dir, 0.78, 1.15f, 0, false);
                    }
                }
            }
            case ANIM_LEAPING_SLASH -> {
                // Frame 8 jumps at the target: horizontal speed is 0.13 per block of distance,
                // capped at 2.1, so 12 blocks give 1.56 and 20 blocks hit the cap; a ground hazard
                // is placed where the target stood.
                if (elapsed == 8 && target != null) {
                    lookAtTargetInstant(target);
                    sl.playSound(null, blockPosition(), SoundEvents.ENDER_DRAGON_FLAP,
                            SoundSource.HOSTILE, 1.3f, 0.7f);
                    net.minecraft.world.phys.Vec3 delta = target.position().subtract(position());
                    net.minecraft.world.phys.Vec3 leap = new net.minecraft.world.phys.Vec3(delta.x, 0, delta.z)
                            .normalize().scale(Math.min(2.1, delta.horizontalDistance() * 0.13));
                    setDeltaMovement(leap.x, 0.92, leap.z);
                    scheduleGroundHazard(target.position(), 5.0f, 17, scaledDamage(1.25f), true);
                } else if (elapsed == 21 && target != null) {
                    net.minecraft.world.phys.Vec3 dive = target.position().subtract(position())
                            .normalize().scale(1.1);
                    setDeltaMovement(dive.x, -1.35, dive.z);
                } else if (elapsed == 26) {
                    sl.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                            SoundSource.HOSTILE, 1.1f, 0.85f);
                    emitRingParticles(sl, position(), 5.0, 32, CRIMSON_PARTICLE);
                }
            }
            case ANIM_HELLBLADE -> {
                // Candidates are the arena players within 28 blocks, fetched every frame.
                List<Player> candidates = getArenaPlayers(28.0);
                if (elapsed == 8 || elapsed == 22) {
                    if (!candidates.isEmpty()) {
                        // Victims are picked by frame modulo player count: with 3 players frame 8
                        // takes index 2 and frame 22 index 1; with 1 or 2 players both hops take
                        // index 0.
                        Player victim = candidates.get(elapsed % candidates.size());
                        lookAtTargetInstant(victim);
                        net.minecraft.world.phys.Vec3 hop = victim.position().subtract(position())
                                .normalize().scale(1.45);
                        setDeltaMovement(hop.x, 0.85, hop.z);
                        sl.playSound(null, blockPosition(), SoundEvents.BLAZE_SHOOT,
                                SoundSource.HOSTILE, 1.3f, 0.7f);
                        performSwordCleave(sl, 5.0, 180.0, 0.85f, true);
                    }
                } else if (elapsed == 35 && !candidates.isEmpty()) {
                    // The final slam picks a random player and leaves an 8.5-block hazard where
                    // they stood.
                    Player finalVictim = candidates.get(random.nextInt(candidates.size()));
                    lookAtTargetInstant(finalVictim);
                    net.minecraft.world.phys.Vec3 slam = finalVictim.position().subtract(position())
                            .normalize().scale(1.65);
                    setDeltaMovement(slam.x, -1.55, slam.z);
                    scheduleGroundHazard(finalVictim.position(), 8.5f, 12, scaledDamage(1.45f), true);
                } else if (elapsed == 47) {
                    sl.playSound(null, blockPosition(), SoundEvents.TRIDENT_THUNDER.value(),
                            SoundSource.HOSTILE, 1.4f, 0.75f);
                    // Frame 47 fires eight shield-breaking blood waves 45° apart.
                    for (int i = 0; i < 8; i++) {
                        double a = i * (Math.PI / 4.0);
                        fireBloodWaveDirection(new net.minecraft.world.phys.Vec3(Math.cos(a), 0, Math.sin(a)),
                                0.85, 1.30f, 0, true);
                    }
                }
            }
            default -> { }
        }
    }

    private void onSkillFinished() {
        // Saved before the reset because the chaining below depends on which skill ended.
        int finished = currentActionAnim;
        currentActionAnim = ANIM_IDLE;

        // Ending an invulnerable action clears its mode and the shockwave ring; a finished
        // cataclysm leads instead into a 65-tick stun that takes extra damage.
        if (getInvulnMode() == INVULN_INTRO || getInvulnMode() == INVULN_RAGE
                || getInvulnMode() == INVULN_PHASE_TRANSITION || getInvulnMode() == INVULN_CATACLYSM) {
            entityData.set(DATA_SHOCKWAVE_RADIUS, 0f);
            boolean wasCataclysm = getInvulnMode() == INVULN_CATACLYSM;
            setInvulnMode(INVULN_NONE);
            if (wasCataclysm) {
                stunnedTicks = 65;
                setInvulnMode(STATE_STUNNED_VULNERABLE);
                return;
            }
        }

        LivingEntity target = resolveCombatTarget();
        // The windup always flows into the 96-tick whirlwind, whatever the distance.
        if (finished == ANIM_WHIRLWIND_WINDUP) {
            playActionAnim(ANIM_WHIRLWIND, 96);
            return;
        }
        // Slices chain only while the target is within √42, about 6.5 blocks.
        if (target != null && distanceToSqr(target) <= 42.0) {
            if (finished == ANIM_SLICE1) { playActionAnim(ANIM_SLICE2, 24); return; }
            if (finished == ANIM_SLICE2) { playActionAnim(ANIM_SLICE3, 26); return; }
        }
        setLocomotionAnim(ANIM_IDLE);
    }

    /* ── Transiciones de fase y mecánica escudo ───────────────────── */

    private void startPhase2Transition() {
        // The flag is set first so the milestone never fires again; the 100-tick rage animation
        // runs the phase 2 timeline under INVULN_PHASE_TRANSITION.
        triggeredPhase2 = true;
        entityData.set(DATA_PHASE, 2);
        setInvulnMode(INVULN_PHASE_TRANSITION);
        teleportNearCenter();
        playActionAnim(ANIM_RAGE, 100);
        summonTacticalWave(2);
    }

    private void startPhase3Transition() {
        // Works like phase 2 with a longer 130-tick timeline and a tier 3 wave.
        triggeredPhase3 = true;
        entityData.set(DATA_PHASE, 3);
        setInvulnMode(INVULN_PHASE_TRANSITION);
        teleportNearCenter();
        playActionAnim(ANIM_RAGE, 130);
        summonTacticalWave(3);
    }

    private void startCataclysm15Special() {
        // No phase change here; the cataclysm is a 110-tick rage action under INVULN_CATACLYSM,
        // followed by a stun.
        triggeredCataclysm15 = true;
        setInvulnMode(INVULN_CATACLYSM);
        teleportNearCenter();
        playActionAnim(ANIM_RAGE, 110);
    }

    private void teleportNearCenter() {
        // Teleports to homeCenter only inside the arena level; elsewhere the boss just stops where
        // it is.
        if (BloodfuryArenaManager.isArenaLevel(level())) {
            teleportTo(homeCenter.getX() + 0.5, homeCenter.getY(), homeCenter.getZ() + 0.5);
        }
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        getNavigation().stop();
    }

    private void tickPhaseTransitionTimeline(ServerLevel sl, int elapsed) {
        // The boss is held still for the whole transition.
        getNavigation().stop();
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);

        if (elapsed == 1) {
            sl.playSound(null, blockPosition(), SoundEvents.WITHER_SPAWN,
                    SoundSource.HOSTILE, 1.2f, getPhase() == 3 ? 0.65f : 0.85f);
        }
        // Animation switching: idle at 45; in phase 3 a second rage animation starts at 80 and
        // ends at 125.
        if (elapsed == 45) {
            setLocomotionAnim(ANIM_IDLE);
        } else if (getPhase() == 3 && elapsed == 80) {
            entityData.set(DATA_ANIM_ID, ANIM_RAGE);
            entityData.set(DATA_ANIM_START_TICK, tickCount);
        } else if (getPhase() == 3 && elapsed == 125) {
            setLocomotionAnim(ANIM_IDLE);
        }

        // Phase 2 places three widening rings of eruptions at frames 10, 34 and 58 (radii 4.5, 10
        // and 15.5 with 6, 10 and 14 points), the last also marking every player within 40 blocks.
        if (getPhase() == 2) {
            if (elapsed == 10) {
                scheduleRingEruptions(sl, position(), 4.5, 6, 3.2f, 22);
            } else if (elapsed == 34) {
                scheduleRingEruptions(sl, position(), 10.0, 10, 3.5f, 22);
            } else if (elapsed == 58) {
                scheduleRingEruptions(sl, position(), 15.5, 14, 3.8f, 22);
                for (Player p : getArenaPlayers(40.0)) {
                    scheduleGroundHazard(p.position(), 3.2f, 22, scaledDamage(1.15f), true);
                }
            }
        } else {
            // Phase 3 repeats a 40-frame shockwave cycle.
            int waveCycle = elapsed % 40;
            if (waveCycle == 4) {
                sl.playSound(null, blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                        SoundSource.HOSTILE, 1.2f, 0.7f);
            }
            if (waveCycle >= 5 && waveCycle <= 35) {
                // The ring grows 0.85 per frame, from 1.5 at cycle 5 to 27 at cycle 35, and is 0
                // for the rest of the cycle.
                float r = 1.5f + (waveCycle - 5) * 0.85f;
                entityData.set(DATA_SHOCKWAVE_RADIUS, r);
                checkJumpableShockwaveHit(sl, r);
            } else {
                entityData.set(DATA_SHOCKWAVE_RADIUS, 0f);
            }
            // Four blood waves in a cross at frames 25, 65 and 105; the volley at 65 is turned 45°
            // to fill the gaps.
            if (elapsed == 25 || elapsed == 65 || elapsed == 105) {
                double offset = (elapsed == 65) ? Math.PI / 4.0 : 0.0;
                for (int i = 0; i < 4; i++) {
                    double a = offset + i * (Math.PI / 2.0);
                    fireBloodWaveDirection(new net.minecraft.world.phys.Vec3(Math.cos(a), 0.0, Math.sin(a)),
                            0.85, 1.4f, 0, true);
                }
            }
        }
    }

    private void tickCataclysmTimeline(ServerLevel sl, int elapsed) {
        getNavigation().stop();
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);

        // Hellblade animation from frame 45, idle at 105.
        if (elapsed == 45) {
            entityData.set(DATA_ANIM_ID, ANIM_HELLBLADE);
            entityData.set(DATA_ANIM_START_TICK, tickCount);
        } else if (elapsed == 105) {
            setLocomotionAnim(ANIM_IDLE);
        }

        // Meteor volleys on frames 4, 20, 36, 52, 68 and 84: each player within 45 blocks gets a
        // hazard and a meteor aimed where they will be if they keep their velocity for 6 ticks.
        if (elapsed % 16 == 4 && elapsed <= 84) {
            for (Player p : getArenaPlayers(45.0)) {
                net.minecraft.world.phys.Vec3 lead = p.position().add(p.getDeltaMovement().scale(6.0));
                scheduleGroundHazard(lead, 3.0f, 20, scaledDamage(1.10f), false);
                BossProjectileEntity meteor =
                        new BossProjectileEntity(ModEntities.BOSS_PROJECTILE.get(), sl);
                meteor.setOwner(this);
                // Meteors start 16 blocks above the aim point, shifted up to 1.5 blocks on each
                // horizontal axis.
                meteor.setPos(lead.x + (random.nextDouble() - 0.5) * 3.0, lead.y + 16.0,
                        lead.z + (random.nextDouble() - 0.5) * 3.0);
                meteor.configure(2, scaledDamage(0.95f), 1.3f, 0f, 35, true);
                // Starting velocity is one twentieth of the offset to the aim point.
                meteor.setDeltaMovement(lead.subtract(meteor.position()).scale(0.05));
                sl.addFreshEntity(meteor);
            }
        }

        // A last ring from frame 75 to 105 grows 0.9 per frame, from 1.5 to 28.5 blocks.
        if (elapsed >= 75 && elapsed <= 105) {
            float r = 1.5f + (elapsed - 75) * 0.9f;
            entityData.set(DATA_SHOCKWAVE_RADIUS, r);
            checkJumpableShockwaveHit(sl, r);
        } else {
            entityData.set(DATA_SHOCKWAVE_RADIUS, 0f);
        }
    }

    private void checkJumpableShockwaveHit(ServerLevel sl, float ringRadius) {
        // Players are fetched 3 blocks past the ring, then filtered exactly below.
        for (Player p : getArenaPlayers(ringRadius + 3.0)) {
            double horizDist = Math.hypot(p.getX() - getX(), p.getZ() - getZ());
            double heightAboveFloor = p.getY() - getY();
            // Hits only players within 0.95 blocks of the ring edge and under 0.75 above the
            // boss's feet, so jumping the ring avoids it: with the ring at 10, a grounded player
            // 10.5 blocks out is hit, one at 12 is not.
            if (Math.abs(horizDist - ringRadius) <= 0.95 && heightAboveFloor < 0.75) {
                p.hurt(sl.damageSources().mobAttack(this), scaledDamage(0.85f));
                p.push(0, 0.42, 0);
                p.hurtMarked = true;
            }
        }
    }

    private void startWizardShieldMechanic() {
        // The flag is set first so the milestone fires once; teleport and the shield mode come
        // before spawning so the wizards ring the center.
        triggeredShieldLink50 = true;
        teleportNearCenter();
        setInvulnMode(INVULN_WIZARD_SHIELD);
        setLocomotionAnim(ANIM_IDLE);
        shieldWizardUuids.clear();

        // Wizards are spawned only when the level is a ServerLevel.
        if (!(level() instanceof ServerLevel sl)) return;
        sl.playSound(null, blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.HOSTILE, 1.5f, 0.65f);

        // Wizards grow by one per two extra participants, from 2 up to 4: peak 1 or 2 gives 2, 3
        // or 4 gives 3, 5 or more gives 4.
        int wizardCount = Math.min(4, 2 + (peakParticipants - 1) / 2);
        double spawnRadius = 13.5;
        for (int i = 0; i < wizardCount; i++) {
            // Wizards stand evenly on a 13.5-block circle, each with a tank or warrior guard 2.2
            // blocks closer to the boss, alternating by index.
            double ang = 2.0 * Math.PI * i / wizardCount;
            Vec3 wPos = findArenaFloorNear(position().add(
                    Math.cos(ang) * spawnRadius, 0, Math.sin(ang) * spawnRadius));
            // Only wizards get the shield link and are tracked by UUID.
            VolcanicSkeletonEntity wiz = spawnSingleSkeleton(sl, SkeletonRole.WIZARD, wPos, true);
            shieldWizardUuids.add(wiz.getUUID());

            SkeletonRole guardRole = (i % 2 == 0) ? SkeletonRole.TANK : SkeletonRole.WARRIOR;
            Vec3 gPos = findArenaFloorNear(wPos.add(-Math.cos(ang) * 2.2, 0, -Math.sin(ang) * 2.2));
            spawnSingleSkeleton(sl, guardRole, gPos, false);
        }
        entityData.set(DATA_SHIELD_WIZARDS, shieldWizardUuids.size());
    }

    private void tickWizardShieldPhase() {
        if (!(level() instanceof ServerLevel sl)) return;
        getNavigation().stop();
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);

        // Wizards that died or can no longer be found in the level drop off the list each tick.
        shieldWizardUuids.removeIf(uuid -> {
            Entity e = sl.getEntity(uuid);
            return e == null || !e.isAlive();
        });
        entityData.set(DATA_SHIELD_WIZARDS, shieldWizardUuids.size());

        // When the last wizard is gone the shield breaks into a 70-tick vulnerable stun; tick
        // clears the mode when the stun ends.
        if (shieldWizardUuids.isEmpty()) {
            sl.playSound(null, blockPosition(), SoundEvents.TOTEM_USE,
                    SoundSource.HOSTILE, 1.4f, 0.75f);
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 2.5, getZ(),
                    2, 0.5, 0.5, 0.5, 0.0);
            stunnedTicks = 70;
            setInvulnMode(STATE_STUNNED_VULNERABLE);
            return;
        }

        // Counts on the entity's own tickCount rather than from the shield's start, so the first
        // strike can come anywhere within 48 ticks; each strike shows a slash pose and marks every
        // player within 42 blocks, idle again at cycle 26.
        int cycle = tickCount % 48;
        if (cycle == 0) {
            entityData.set(DATA_ANIM_ID, ANIM_SLICE3);
            entityData.set(DATA_ANIM_START_TICK, tickCount);
            for (Player p : getArenaPlayers(42.0)) {
                scheduleGroundHazard(p.position(), 3.2f, 24, scaledDamage(0.95f), false);
            }
        } else if (cycle == 26) {
            setLocomotionAnim(ANIM_IDLE);
        }
    }

    /* ── Sistema de invocaciones (peakParticipants cap) ──────────── */

    private int countActiveSkeletons() {
        // Counts living volcanic skeletons within 72 blocks of the bounding box, whoever spawned
        // them.
        return level().getEntitiesOfClass(VolcanicSkeletonEntity.class,
                getBoundingBox().inflate(72.0), Entity::isAlive).size();
    }

    private int getMaxAllowedSkeletons() {
        BossCombatConfig cfg = BossConfigManager.getCombatConfig("warlord_kragan");
        // The cap is the base minion count plus the per-player extra for each participant beyond
        // the first; with a base of 6, an extra of 2 and 3 participants it is 10.
        return cfg.maxActiveMinionsBase
                + Math.max(0, peakParticipants - 1) * cfg.extraMinionCapPerPlayer;
    }

    private void summonTacticalWave(int phaseTier) {
        if (!(level() instanceof ServerLevel sl)) return;

        int current = countActiveSkeletons();
        int cap = getMaxAllowedSkeletons();
        // No wave at all once the cap is reached.
        if (current >= cap) return;

        List<SkeletonRole> roster = new ArrayList<>();
        // Each tier has a fixed core roster plus one skeleton per extra peak participant: tier 1
        // alternates footman and warrior, tier 2 swordman and wizard, tier 3 cycles through the
        // roles in enum order.
        if (phaseTier == 1) {
            roster.add(SkeletonRole.FOOTMAN);
            roster.add(SkeletonRole.SWORDMAN);
            roster.add(SkeletonRole.ARCHER);
            for (int extra = 1; extra < peakParticipants; extra++) {
                roster.add((extra % 2 == 0) ? SkeletonRole.WARRIOR : SkeletonRole.FOOTMAN);
            }
        } else if (phaseTier == 2) {
            roster.add(SkeletonRole.WARRIOR);
            roster.add(SkeletonRole.HALBERDIER);
            roster.add(SkeletonRole.ARCHER);
            roster.add(SkeletonRole.TANK);
            for (int extra = 1; extra < peakParticipants; extra++) {
                roster.add((extra % 2 == 0) ? SkeletonRole.WIZARD : SkeletonRole.SWORDMAN);
            }
        } else {
            roster.add(SkeletonRole.TANK);
            roster.add(SkeletonRole.HALBERDIER);
            roster.add(SkeletonRole.WIZARD);
            roster.add(SkeletonRole.ARCHER);
            roster.add(SkeletonRole.SWORDMAN);
            for (int extra = 1; extra < peakParticipants; extra++) {
                roster.add(SkeletonRole.values()[extra % SkeletonRole.values().length]);
            }
        }

        // Only as many as fit under the cap spawn, taken from the front of the roster: with 3
        // participants tier 1 lists 5, but 2 free slots spawn only the footman and swordman.
        int budget = Math.min(roster.size(), cap - current);
        sl.playSound(null, blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                SoundSource.HOSTILE, 1.4f, 0.7f);

        for (int i = 0; i < budget; i++) {
            // Spread evenly around the boss with up to 0.4 radians of jitter, 7.5 to 13 blocks
            // out.
            double ang = 2.0 * Math.PI * i / budget + random.nextDouble() * 0.4;
            double dist = 7.5 + random.nextDouble() * 5.5;
            Vec3 pos = findArenaFloorNear(position().add(Math.cos(ang) * dist, 0, Math.sin(ang) * dist));
            spawnSingleSkeleton(sl, roster.get(i), pos, false);
        }
    }

    private VolcanicSkeletonEntity spawnSingleSkeleton(ServerLevel sl, SkeletonRole role,
                                                         Vec3 pos, boolean linkShield) {
        // The entity type depends on the role.
        EntityType<VolcanicSkeletonEntity> type = ModEntities.getSkeletonTypeForRole(role);
        VolcanicSkeletonEntity skel = new VolcanicSkeletonEntity(type, sl, role);
        skel.moveTo(pos.x, pos.y, pos.z, random.nextFloat() * 360f, 0f);
        // Skeleton stats scale by 18% per extra participant: 4 participants give 1.54.
        skel.applyRoleAttributes(role, 1.0 + 0.18 * (peakParticipants - 1));
        // The cinematic spawn is set up before the entity is added to the level.
        skel.triggerCinematicSpawn(this, linkShield);
        sl.addFreshEntity(skel);
        return skel;
    }

    /* ── FX helpers ──────────────────────────────────────────────── */

    private void scheduleRingEruptions(ServerLevel sl, Vec3 center, double ringRadius,
                                        int points, float blastRadius, int delayTicks) {
        // Eruptions are spaced evenly around the circle and snapped to the arena floor, each at
        // 1.05× damage after the given delay.
        for (int i = 0; i < points; i++) {
            double a = 2.0 * Math.PI * i / points;
            Vec3 p = findArenaFloorNear(center.add(Math.cos(a) * ringRadius, 0, Math.sin(a) * ringRadius));
            scheduleGroundHazard(p, blastRadius, delayTicks, scaledDamage(1.05f), true);
        }
    }

    private void performSwordCleave(ServerLevel sl, double reach, double arcDegrees,
                                    float dmgMult, boolean breakShield) {
        net.minecraft.world.phys.Vec3 look = getLookAngle();
        // Cosine of half the arc: 130° gives about 0.423, 180° gives 0, which takes in the whole
        // front half.
        double cosHalf = Math.cos(Math.toRadians(arcDegrees * 0.5));
        float dmg = scaledDamage(dmgMult);

        sl.playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE, 1.35f, 0.6f);

        Vec3 front = position().add(look.x * 2.4, 1.8, look.z * 2.4);
        sl.sendParticles(ParticleTypes.SWEEP_ATTACK, front.x, front.y, front.z,
                3, 0.7, 0.2, 0.7, 0.0);
        sl.sendParticles(CRIMSON_PARTICLE, front.x, front.y, front.z,
                18, 1.1, 0.4, 1.1, 0.05);

        // Fetches a little wider than the reach, then filters by flat distance so height does not
        // count.
        for (Player p : getArenaPlayers(reach + 1.0)) {
            net.minecraft.world.phys.Vec3 toP = p.position().subtract(position());
            double dist = toP.horizontalDistance();
            if (dist > reach) continue;
            net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(toP.x, 0, toP.z).normalize();
            net.minecraft.world.phys.Vec3 flatLook = new net.minecraft.world.phys.Vec3(look.x, 0, look.z).normalize();
            // muy cerca golpea siempre; si no, solo dentro del arco frontal
            if (dist < 1.8 || dir.dot(flatLook) >= cosHalf) {
                if (breakShield && p.isBlocking()) {
                    p.disableShield();
                    sl.playSound(null, p.blockPosition(), SoundEvents.SHIELD_BREAK,
                            SoundSource.HOSTILE, 1.1f, 0.9f);
                }
                p.hurt(sl.damageSources().mobAttack(this), dmg);
                // Each player hit is pushed 0.55 away from the boss and slightly up.
                p.push(dir.x * 0.55, 0.22, dir.z * 0.55);
                p.hurtMarked = true;
            }
        }
    }

    private void fireBloodWaveTowards(net.minecraft.world.phys.Vec3 targetPoint, double speed,
                                       float scale, float rollDeg, boolean breakShield) {
        // Aims from 1.8 blocks above the boss's feet to the target point.
        fireBloodWaveDirection(targetPoint.subtract(position().add(0, 1.8, 0)),
                speed, scale, rollDeg, breakShield);
    }

    private void fireBloodWaveDirection(net.minecraft.world.phys.Vec3 dir, double speed,
                                         float scale, float rollDeg, boolean breakShield) {
        BossProjectileEntity wave =
                new BossProjectileEntity(ModEntities.BOSS_PROJECTILE.get(), level());
        wave.setOwner(this);
        // A near-zero direction falls back to where the boss is looking.
        net.minecraft.world.phys.Vec3 norm = dir.lengthSqr() > 1.0e-4 ? dir.normalize() : getLookAngle();
        // Spawns 1.6 blocks out in the firing direction at a height of 1.65.
        wave.setPos(getX() + norm.x * 1.6, getY() + 1.65, getZ() + norm.z * 1.6);
        // Every blood wave deals 0.85× scaled damage whatever the caller; only scale, roll and
        // shield breaking vary.
        wave.configure(0, scaledDamage(0.85f), scale, rollDeg, 65, breakShield);
        wave.setDeltaMovement(norm.scale(speed));
        level().addFreshEntity(wave);
        level().playSound(null, blockPosition(), SoundEvents.TRIDENT_THROW.value(),
                SoundSource.HOSTILE, 1.0f, 0.65f);
    }

    private void lookAtTargetInstant(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // Turns the flat offset into a yaw: atan2 measures from +X, and the 90° shift makes a
        // target due south (+Z) give yaw 0.
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90f;
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    /* ── Daño ────────────────────────────────────────────────────── */

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage caused by its own skeletons or by another boss of this class is refused outright.
        if (source.getEntity() instanceof VolcanicSkeletonEntity
                || source.getEntity() instanceof WarlordKraganEntity) {
            return false;
        }
        // Invulnerable modes refuse all damage except types that bypass invulnerability, with a
        // clang; during the shield the attacking player also sees how many wizards remain.
        if (isCombatInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (!level().isClientSide) {
                level().playSound(null, blockPosition(), SoundEvents.ANVIL_PLACE,
                        SoundSource.HOSTILE, 0.55f, 1.75f);
                if (getInvulnMode() == INVULN_WIZARD_SHIELD
                        && source.getEntity() instanceof ServerPlayer sp) {
                    sp.displayClientMessage(Component.translatable(
                            "actionbar.minefield.kragan.shielded", getShieldWizardsCount()), true);
                }
            }
            return false;
        }
        // Stunned, hits do 35% more and are uncapped; otherwise one hit takes at most 8% of max
        // health, 96 on 1200 HP.
        if (getInvulnMode() == STATE_STUNNED_VULNERABLE) {
            amount *= 1.35f;
        } else {
            amount = Math.min(amount, getMaxHealth() * 0.08f);
        }
        boolean didHurt = super.hurt(source, amount);
        // Rage grows only from hits landed outside every special mode: 3 per hit, 5 in phase 3,
        // capped at 100, so 34 hits fill it in phases 1 and 2 and 20 in phase 3.
        if (didHurt && !level().isClientSide && isAlive() && getInvulnMode() == INVULN_NONE) {
            int gain = getPhase() == 3 ? 5 : 3;
            entityData.set(DATA_RAGE_PCT, Math.min(100, getRagePct() + gain));
        }
        return didHurt;
    }

    @Override
    public void die(DamageSource damageSource) {
        // Base death handling first; then, on the server, entrance, shockwave and invulnerability
        // state are reset and the 56-tick death animation plays.
        super.die(damageSource);
        if (!level().isClientSide) {
            entityData.set(DATA_SHOCKWAVE_RADIUS, 0f);
            setArenaIntroStage(ARENA_INTRO_NONE);
            setNoAi(false);
            setNoGravity(false);
            setInvulnMode(INVULN_NONE);
            playActionAnim(ANIM_DEATH, 56);
            level().playSound(null, blockPosition(), SoundEvents.WITHER_DEATH,
                    SoundSource.HOSTILE, 1.5f, 0.7f);
        }
    }

    /**
     * Cadáver: concede las recompensas en el tick 52 y elimina la entidad en el tick 56.
     */
    @Override
    protected void tickDeath() {
        // Replaces the base death countdown: rewards go out once at tick 52 with the peak
        // participant count, and at 56 the body is removed after sending entity event 60, the one
        // vanilla sends before removing a dead mob.
        deathTime++;
        if (deathTime == 52 && !level().isClientSide && !rewardsGranted) {
            rewardsGranted = true;
            if (level() instanceof ServerLevel sl) {
                BloodfuryArenaManager.onKraganDefeated(sl, this, peakParticipants);
            }
        }
        if (deathTime >= 56 && !level().isClientSide && !isRemoved()) {
            level().broadcastEntityEvent(this, (byte) 60);
            remove(net.minecraft.world.entity.Entity.RemovalReason.KILLED);
        }
    }

    /* ── Persistencia ────────────────────────────────────────────── */

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only the milestone flags are written, so thresholds already passed are not run again
        // after a reload; cooldowns and the wizard list are not written here.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Wave85", spawnedWave85);
        tag.putBoolean("TrigP2", triggeredPhase2);
        tag.putBoolean("TrigShield50", triggeredShieldLink50);
        tag.putBoolean("TrigP3", triggeredPhase3);
        tag.putBoolean("TrigCat15", triggeredCataclysm15);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as false, so an entity without them starts with every milestone open.
        spawnedWave85        = tag.getBoolean("Wave85");
        triggeredPhase2      = tag.getBoolean("TrigP2");
        triggeredShieldLink50 = tag.getBoolean("TrigShield50");
        triggeredPhase3      = tag.getBoolean("TrigP3");
        triggeredCataclysm15 = tag.getBoolean("TrigCat15");
    }
}
