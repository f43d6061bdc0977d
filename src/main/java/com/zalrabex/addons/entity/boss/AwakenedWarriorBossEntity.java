/*
 * Drives a server-side arena boss through a hand-written state machine that runs inside tick()
 * rather than through AI goals. Each tick counts down the cooldowns, the Bloodbound Barrier timer
 * and the stun timer, checks the phase health thresholds, advances the active skill one step, or
 * picks a new skill in trySelectSkill. Skill effects fire on exact elapsed-tick values in
 * tickActiveSkill, so the timing of animations, VFX and damage depends on skillElapsed counting up
 * by one per tick. hurt() works together with the barrier state: player hits count the barrier
 * down, and breaking it stuns the boss and raises the damage it takes.
 */
package com.zalrabex.addons.entity.boss;

import com.zalrabex.addons.ModSounds;
import com.zalrabex.addons.config.BossCombatConfig;
import com.zalrabex.addons.config.BossConfigManager;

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
import net.minecraft.sounds.SoundEvent;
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
 * EL GUERRERO DESPERTADO.
 * Mecánicas: Barrera de Sangre (se rompe con 5 golpes de jugadores y deja al boss
 * aturdido y vulnerable), Vicious Strike con grietas de piso, Strike of Fury
 * (4 slashes; en fase 3 termina con salto y Rupture).
 */
public class AwakenedWarriorBossEntity extends AbstractArenaBossEntity {

	/**
	 * Used both as the key for the combat config lookup in cfg() and as the boss bar style id.
	 */
	public static final String BOSS_ID = "awakened_warrior";

	/**
	 * Animation ids are indices into ANIM_NAMES, so each constant must equal the position of its
	 * name in that array.
	 */
	public static final int ANIM_IDLE = 0;
	public static final int ANIM_WALK = 1;
	public static final int ANIM_RUN = 2;
	public static final int ANIM_IDLE_PREBATTLE = 3;
	public static final int ANIM_START_COMBAT = 4;
	public static final int ANIM_BULWARK = 5;
	public static final int ANIM_C1 = 6;
	public static final int ANIM_C2 = 7;
	public static final int ANIM_C3 = 8;
	public static final int ANIM_C4 = 9;
	public static final int ANIM_C5 = 10;
	public static final int ANIM_BERSERKER_LEAP = 11;
	public static final int ANIM_WHIRLWIND_SPIN = 12;
	public static final int ANIM_WHIRLWIND_PIERCE = 13;
	public static final int ANIM_BLOODBOUND_BARRIER = 14;
	public static final int ANIM_VICIOUS_STRIKE = 15;
	public static final int ANIM_STRIKE_FURY_1 = 16;
	public static final int ANIM_STRIKE_FURY_2 = 17;
	public static final int ANIM_DASH_FRONT = 18;
	public static final int ANIM_DASH_LEFT = 19;
	public static final int ANIM_DASH_RIGHT = 20;
	public static final int ANIM_DASH_BACK = 21;
	public static final int ANIM_FLINCH = 22;
	public static final int ANIM_DEATH = 23;

	/**
	 * Order matters: the entry at index N is the animation played for id N, from idle at 0 through
	 * death at 23, which makes 24 entries.
	 */
	private static final String[] ANIM_NAMES = {
		"idle", "walk", "run", "idle_prebattle", "start_combat", "bulwark_instinct",
		"c1", "c2", "c3", "c4", "c5", "berserker_leap", "relentless_whirlwind_spin",
		"relentless_whirlwind_pierce", "bloodbound_barrier", "vicious_strike",
		"strike_of_fury_1", "strike_of_fury_2", "dash_front", "dash_left", "dash_right",
		"dash_back", "flinch", "death"
	};

	/**
	 * Exactly one skill is active at a time in activeSkill. SKILL_NONE means the boss is free to
	 * chase or choose a new skill.
	 */
	private static final int SKILL_NONE = 0;
	private static final int SKILL_INTRO = 1;
	private static final int SKILL_COMBO = 2;
	private static final int SKILL_BULWARK = 3;
	private static final int SKILL_BERSERKER_LEAP = 4;
	private static final int SKILL_WHIRLWIND = 5;
	private static final int SKILL_VICIOUS_STRIKE = 6;
	private static final int SKILL_STRIKE_FURY = 7;
	private static final int SKILL_DASH = 8;
	private static final int SKILL_BARRIER_CAST = 9;

	/**
	 * Remaining player hits needed to break the barrier. It is synced entity data so the count is
	 * available on both sides for the boss bar banner.
	 */
	private static final EntityDataAccessor<Integer> DATA_BARRIER_HITS =
		SynchedEntityData.defineId(AwakenedWarriorBossEntity.class, EntityDataSerializers.INT);

	/**
	 * Dust colour as RGB in 0..1 plus particle scale, used for the Bulwark ring and the Vicious
	 * Strike crack trail.
	 */
	private static final DustParticleOptions EMBER_ORANGE =
		new DustParticleOptions(new Vector3f(1.0f, 0.42f, 0.08f), 1.45f);
	private static final DustParticleOptions BLOOD_RED =
		new DustParticleOptions(new Vector3f(0.95f, 0.08f, 0.08f), 1.55f);

	// Skill runtime
	private int activeSkill = SKILL_NONE;
	/**
	 * skillElapsed is incremented before tickActiveSkill runs, so the first skill tick sees 1,
	 * never 0. skillDuration is the elapsed value at which the skill ends.
	 */
	private int skillElapsed = 0;
	private int skillDuration = 0;
	/**
	 * Set to 5 from phase 2 on. This gates the fourth and fifth combo hits and picks a combo
	 * duration of 64 ticks instead of 40.
	 */
	private int comboMaxHits = 3;
	private boolean whirlwindWithPierce = false;
	private boolean strikeFuryFull = false;
	private int dashDir = 0; // 0 front,1 left,2 right,3 back

	// Cooldowns (ticks restantes)
	private int globalCooldown = 25;
	/**
	 * Per-skill cooldowns in ticks, counted down every tick in tick(), including while a skill
	 * runs or the boss is stunned. The global cooldown set by startSkill starts at 25, which
	 * delays the first skill choice after spawning.
	 */
	private int cdBulwark = 0;
	private int cdLeap = 0;
	private int cdWhirlwind = 0;
	private int cdVicious = 0;
	private int cdStrikeFury = 0;
	private int cdDash = 0;

	// Barrera de sangre
	private int barrierDurationTicks = 0;
	/**
	 * The barrier VFX is tracked by UUID and looked up again through the level each time, so the
	 * reference stays valid only while that entity still exists there.
	 */
	@Nullable
	private UUID barrierVfxUuid;
	/**
	 * While positive, tick() returns early after counting down, so no skill, phase check or chase
	 * runs during the stun.
	 */
	private int stunnedTicks = 0;

	/**
	 * These flags make each phase transition and its barrier fire only once. They are saved with
	 * the entity so a reload does not trigger them again.
	 */
	private boolean triggeredPhase2 = false;
	private boolean triggeredPhase3 = false;

	/**
	 * The boss bar is red with the 12-notch overlay. Killing the boss awards 600 experience.
	 */
	public AwakenedWarriorBossEntity(EntityType<? extends AwakenedWarriorBossEntity> type, Level level) {
		super(type, level, Component.translatable("entity.minefield_mods_addons.awakened_warrior"),
			BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_12);
		this.xpReward = 600;
	}

	/**
	 * A knockback resistance of 1.0 cancels knockback entirely. These are the registered defaults,
	 * and the config-driven base values from the overrides below may differ.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
			.add(Attributes.MAX_HEALTH, 1050.0)
			.add(Attributes.MOVEMENT_SPEED, 0.34)
			.add(Attributes.ATTACK_DAMAGE, 14.0)
			.add(Attributes.ARMOR, 14.0)
			.add(Attributes.ARMOR_TOUGHNESS, 8.0)
			.add(Attributes.FOLLOW_RANGE, 68.0)
			.add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
			.add(Attributes.STEP_HEIGHT, 1.25);
	}

	/**
	 * The barrier hit counter must be defined here, after the parent's entries, before entityData
	 * can read or write it.
	 */
	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_BARRIER_HITS, 0);
	}

	@Override
	protected String[] getAnimationNames() { return ANIM_NAMES; }

	@Override
	public String getBossBarStyleId() { return BOSS_ID; }

	/**
	 * Looked up again on every call, so each getter reflects the current config for this boss id.
	 */
	private BossCombatConfig cfg() { return BossConfigManager.getCombatConfig(BOSS_ID); }

	/**
	 * These values feed the base class's health and damage scaling by player count, which
	 * scaledDamage() uses for every attack below.
	 */
	@Override protected double getBaseHealthConfig() { return cfg().baseHealth; }
	@Override protected double getHealthMultiplierPerExtraPlayer() { return cfg().healthMultiplierPerExtraPlayer; }
	@Override protected double getBaseAttackDamageConfig() { return cfg().baseAttackDamage; }
	@Override protected double getDamageMultiplierPerExtraPlayer() { return cfg().damageMultiplierPerExtraPlayer; }
	@Override protected double getMaxDamageMultiplier() { return cfg().maxDamageMultiplier; }

	/**
	 * Only floating and looking at players are goals. All movement and attacks are driven by hand
	 * in tick(), and the target goals just supply getTarget().
	 */
	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 24.0f));

		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	/**
	 * The intro runs as a 32-tick skill with INVULN_INTRO set. tick() clears that mode when the
	 * skill ends, but only if the mode has not been changed in the meantime.
	 */
	@Override
	public void triggerSpawnIntro() {
		super.triggerSpawnIntro();
		if (!level().isClientSide) {
			setInvulnMode(INVULN_INTRO);
			startSkill(SKILL_INTRO, ANIM_START_COMBAT, 32, 35);
			level().playSound(null, blockPosition(), SoundEvents.MACE_SMASH_GROUND_HEAVY,
				SoundSource.HOSTILE, 1.3f, 0.9f);
		}
	}

	/**
	 * The barrier text reads the synced hit counter, so it counts down 5, 4, 3… as players land
	 * hits.
	 */
	@Override
	@Nullable
	public String getBossBarStatusBanner() {
		switch (getInvulnMode()) {
			case INVULN_INTRO: return "DESPERTAR DEL CAMPEÓN";
			case INVULN_SHIELD: return "BARRERA DE SANGRE — GOLPEA (" + entityData.get(DATA_BARRIER_HITS) + " RESTANTES)";
			case STATE_STUNNED_VULNERABLE: return "GUARDIA ROTA (+35% DAÑO CRÍTICO)";
			default: return null;
		}
	}

	/**
	 * Order of steps: hazards and timers first, then the barrier expiry, the stun, phase triggers,
	 * the active skill, and finally skill choice or chase. Each early return skips everything
	 * after it for that tick.
	 */
	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide || !isAlive()) return;
		if (!(level() instanceof ServerLevel sl)) return;

		// Delayed ground hazards, such as the one scheduled by the phase 3 Strike of Fury, keep
		// resolving even while the boss is stunned or busy.
		tickDelayedHazards();
		if (globalCooldown > 0) globalCooldown--;
		if (cdBulwark > 0) cdBulwark--;
		if (cdLeap > 0) cdLeap--;
		if (cdWhirlwind > 0) cdWhirlwind--;
		if (cdVicious > 0) cdVicious--;
		if (cdStrikeFury > 0) cdStrikeFury--;
		if (cdDash > 0) cdDash--;

		// Barrera de sangre: expira sola despues de unos segundos
		if (barrierDurationTicks > 0) {
			barrierDurationTicks--;
			// Expiry without enough hits clears the barrier quietly and returns to INVULN_NONE
			// with no stun. The mode check skips this when the barrier was already broken.
			if (barrierDurationTicks == 0 && getInvulnMode() == INVULN_SHIELD) {
				clearBarrier(sl, false);
			}
		}

		if (stunnedTicks > 0) {
			stunnedTicks--;
			getNavigation().stop();
			// The vulnerable state ends only if nothing else has changed the mode during the stun.
			if (stunnedTicks == 0 && getInvulnMode() == STATE_STUNNED_VULNERABLE) setInvulnMode(INVULN_NONE);
			return;
		}

		// Triggers de fase + activacion de barrera de sangre
		float hpPct = getHealth() / Math.max(1f, getMaxHealth());
		// Dividing by at least 1 avoids a division by zero. A trigger waits until the mode is
		// INVULN_NONE, so with 1050 max health phase 2 fires at 735 HP or below. Because of the
		// return, phase 3 can only fire on a later tick once the phase 2 barrier is over.
		if (!triggeredPhase2 && hpPct <= 0.70f && getInvulnMode() == INVULN_NONE) {
			triggeredPhase2 = true;
			setPhase(2);
			activateBloodboundBarrier(sl);
			return;
		}
		if (!triggeredPhase3 && hpPct <= 0.35f && getInvulnMode() == INVULN_NONE) {
			triggeredPhase3 = true;
			setPhase(3);
			activateBloodboundBarrier(sl);
			return;
		}

		// While a skill runs, pathing is stopped every tick so the skill's own setDeltaMovement
		// calls control movement.
		if (activeSkill != SKILL_NONE) {
			skillElapsed++;
			getNavigation().stop();
			tickActiveSkill(sl);
			// Intro invulnerability is lifted here and nowhere else, once the intro skill reaches
			// its duration.
			if (skillElapsed >= skillDuration) {
				if (activeSkill == SKILL_INTRO && getInvulnMode() == INVULN_INTRO) setInvulnMode(INVULN_NONE);
				activeSkill = SKILL_NONE;
				skillElapsed = 0;
			}
			return;
		}

		// With no valid target the boss stands idle and skips skill choice entirely.
		LivingEntity target = acquireTarget();
		if (target == null) {
			setLocomotionAnim(ANIM_IDLE);
			return;
		}
		double dist = distanceTo(target);
		getLookControl().setLookAt(target, 35.0f, 35.0f);

		// A skill is only tried once the global cooldown from the previous skill has run out. If
		// none qualifies, the boss falls through to chasing.
		if (globalCooldown <= 0 && trySelectSkill(sl, target, dist)) return;

		// Persecucion
		boolean running = dist > 5.5;
		// Farther than 5.5 blocks the boss runs at a 1.45 speed modifier, otherwise it walks at
		// 0.95. The animation is chosen from actual horizontal speed, where a squared speed above
		// 0.002 is roughly 0.045 blocks per tick.
		getNavigation().moveTo(target, running ? 1.45 : 0.95);
		boolean moving = getDeltaMovement().horizontalDistanceSqr() > 0.002;
		setLocomotionAnim(moving ? (running ? ANIM_RUN : ANIM_WALK) : ANIM_IDLE);
	}

	/**
	 * Starts a 200-tick barrier needing 5 player hits and plays a 30-tick cast animation as a
	 * skill. The barrier timer runs separately from the cast, so the shield lasts well past the
	 * animation.
	 */
	private void activateBloodboundBarrier(ServerLevel sl) {
		setInvulnMode(INVULN_SHIELD);
		entityData.set(DATA_BARRIER_HITS, 5);
		barrierDurationTicks = 200; // 10s
		startSkill(SKILL_BARRIER_CAST, ANIM_BLOODBOUND_BARRIER, 30, 32);
		playSfx(sl, ModSounds.WARRIOR_AIRDASH.get(), 1.2f, 0.55f);
		BossVfxEntity vfx = BossVfxEntity.spawnFollowing(sl, this, 0.25f, false,
				"warrior_bloodbound_barrier", "idle_bloodbound_barrier", 200, 1.05f);
		// The UUID is kept so clearBarrier and hurt can find this VFX again to discard it or play
		// its hit animation.
		barrierVfxUuid = vfx.getUUID();
	}

	/**
	 * Shared by expiry, breaking and death. It always resets the counter and removes the VFX, and
	 * only a player break applies the stun.
	 */
	private void clearBarrier(ServerLevel sl, boolean brokenByPlayers) {
		barrierDurationTicks = 0;
		entityData.set(DATA_BARRIER_HITS, 0);
		// The VFX may already be gone, for example unloaded, in which case the lookup finds
		// nothing and only the UUID is cleared.
		if (barrierVfxUuid != null && sl.getEntity(barrierVfxUuid) instanceof BossVfxEntity vfx) {
			vfx.discard();
		}
		barrierVfxUuid = null;
		// Breaking cancels any running skill and stuns for 50 ticks. The flinch animation runs for
		// the same 50 ticks, and hurt() multiplies incoming damage during this state.
		if (brokenByPlayers) {
			// Rotura: stagger largo + castigo critico
			setInvulnMode(STATE_STUNNED_VULNERABLE);
			stunnedTicks = 50;
			activeSkill = SKILL_NONE;
			playActionAnim(ANIM_FLINCH, 50);
			sl.playSound(null, blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.6f, 0.65f);
			sl.sendParticles(BLOOD_RED, getX(), getY() + 1.5, getZ(), 45, 1.4, 1.0, 1.4, 0.08);
		} else {
			setInvulnMode(INVULN_NONE);
		}
	}

	/**
	 * Skills are tried in a fixed priority, and the first whose cooldown, range and chance all
	 * pass is started. Strike of Fury and Vicious Strike are phase 2 and later only, Bulwark and
	 * Dash also roll a random chance, and the basic combo has no cooldown of its own.
	 */
	private boolean trySelectSkill(ServerLevel sl, LivingEntity target, double dist) {
		int phase = getPhase();
		// Cooldowns and global cooldowns shrink with phase. For example the Strike of Fury
		// cooldown of 380 becomes (int)(380*0.85) = 323 in phase 2 and (int)(380*0.72) = 273 in
		// phase 3.
		float cdScale = phase == 3 ? 0.72f : (phase == 2 ? 0.85f : 1.0f);

		if (phase >= 2 && cdStrikeFury <= 0 && dist <= 15.0) {
			faceInstant(target);
			strikeFuryFull = phase >= 3; // P3 = la Ultimate que SI se completa
			// The full phase 3 version runs 124 ticks instead of 74. The global cooldown is
			// shorter than that, 72 ticks in phase 3, so it has already run out by the time the
			// skill ends.
			startSkill(SKILL_STRIKE_FURY, ANIM_STRIKE_FURY_1, strikeFuryFull ? 124 : 74,
				(int) (100 * cdScale));
			cdStrikeFury = (int) (380 * cdScale);
			return true;
		}
		if (phase >= 2 && cdVicious <= 0 && dist <= 18.0) {
			faceInstant(target);
			startSkill(SKILL_VICIOUS_STRIKE, ANIM_VICIOUS_STRIKE, 96, (int) (85 * cdScale));
			cdVicious = (int) (300 * cdScale);
			return true;
		}
		if (cdWhirlwind <= 0 && dist <= 10.5) {
			faceInstant(target);
			// From phase 2 the whirlwind adds a pullback and two piercing lunges, which lengthens
			// it from 46 to 72 ticks.
			whirlwindWithPierce = phase >= 2;
			startSkill(SKILL_WHIRLWIND, ANIM_WHIRLWIND_SPIN,
				whirlwindWithPierce ? 72 : 46, (int) (60 * cdScale));
			cdWhirlwind = (int) (260 * cdScale);
			return true;
		}
		if (cdLeap <= 0 && dist >= 4.5 && dist <= 18.0) {
			faceInstant(target);
			startSkill(SKILL_BERSERKER_LEAP, ANIM_BERSERKER_LEAP, 58, (int) (55 * cdScale));
			cdLeap = (int) (220 * cdScale);
			return true;
		}
		// Bulwark has no facing step and only a 25% chance per eligible tick. A failed roll lets
		// the checks below it run on the same tick.
		if (cdBulwark <= 0 && dist <= 16.0 && random.nextFloat() < 0.25f) {
			startSkill(SKILL_BULWARK, ANIM_BULWARK, 30, 35);
			cdBulwark = (int) (320 * cdScale);
			return true;
		}
		// Within 5.5 blocks the combo is the fallback whenever the stronger skills are on
		// cooldown. Its global cooldown, for example (int)(34*0.85) = 28 in phase 2, is shorter
		// than its duration.
		if (dist <= 5.5) {
			faceInstant(target);
			comboMaxHits = phase >= 2 ? 5 : 3;
			int dur = comboMaxHits == 5 ? 64 : 40;
			startSkill(SKILL_COMBO, ANIM_C1, dur, (int) (34 * cdScale));
			return true;
		}
		// The dash direction is random among the four. Its cooldown of 65 ticks is not scaled by
		// phase.
		if (cdDash <= 0 && dist >= 3.0 && dist <= 8.0 && random.nextFloat() < 0.45f) {
			faceInstant(target);
			dashDir = random.nextInt(4);
			int anim = switch (dashDir) {
				case 0 -> ANIM_DASH_FRONT;
				case 1 -> ANIM_DASH_LEFT;
				case 2 -> ANIM_DASH_RIGHT;
				default -> ANIM_DASH_BACK;
			};
			startSkill(SKILL_DASH, anim, 14, 16);
			cdDash = 65;
			return true;
		}
		return false;
	}

	/**
	 * Resets the elapsed counter and sets the global cooldown at the moment the skill starts, so
	 * cooldown time overlaps with the skill itself.
	 */
	private void startSkill(int skill, int animId, int duration, int gcd) {
		activeSkill = skill;
		skillElapsed = 0;
		skillDuration = duration;
		globalCooldown = gcd;
		playActionAnim(animId, duration);
	}

	/**
	 * Each case fires effects on exact skillElapsed values. Changing a skill's duration in
	 * trySelectSkill without moving these ticks can cut later steps off or leave idle time at the
	 * end.
	 */
	private void tickActiveSkill(ServerLevel sl) {
		LivingEntity target = getTarget();
		switch (activeSkill) {
			// The pattern is lunge and VFX, then the damage cone two ticks later, with hits
			// landing at 6, 19 and 31. Hits four and five at 42 and 56 only happen when
			// comboMaxHits is 5, within the 64-tick duration.
			case SKILL_COMBO -> {
				// Golpe 1 (tick 6): slash corto
				if (skillElapsed == 4) {
					lungeForward(target, 0.45);
					BossVfxEntity.spawnFollowing(sl, this, 1.3f, true,
						"warrior_brutal_combo", "slash_right_diag", 12, 1.0f);
					playSfx(sl, ModSounds.WARRIOR_SLASH.get(), 1.0f, 1.0f);
				} else if (skillElapsed == 6) meleeCone(sl, 4.2, 130, 0.90f, 0.25);
				// Golpe 2 (tick 13)
				else if (skillElapsed == 13) {
					if (target != null) faceInstant(target);
					playActionAnim(ANIM_C2, 14);
				} else if (skillElapsed == 17) {
					lungeForward(target, 0.45);
					BossVfxEntity.spawnFollowing(sl, this, 1.3f, true,
						"warrior_brutal_combo", "slash_left_diag", 12, 1.0f);
					playSfx(sl, ModSounds.WARRIOR_SLASH.get(), 1.0f, 1.05f);
				} else if (skillElapsed == 19) meleeCone(sl, 4.2, 130, 0.95f, 0.25);
				// Golpe 3 (tick 25)
				else if (skillElapsed == 25) {
					if (target != null) faceInstant(target);
					playActionAnim(ANIM_C3, 15);
				} else if (skillElapsed == 29) {
					lungeForward(target, 0.55);
					BossVfxEntity.spawnFollowing(sl, this, 1.3f, true,
						"warrior_brutal_combo", "pierce", 12, 1.0f);
					playSfx(sl, ModSounds.WARRIOR_PIERCE.get(), 1.0f, 1.0f);
				} else if (skillElapsed == 31) meleeCone(sl, 5.2, 85, 1.15f, 0.45);
				// Golpes 4-5 solo desde fase 2 (ticks 37+)
				else if (comboMaxHits >= 5 && skillElapsed == 37) {
					if (target != null) faceInstant(target);
					playActionAnim(ANIM_C4, 15);
				} else if (comboMaxHits >= 5 && skillElapsed == 42) {
					BossVfxEntity.spawnFollowing(sl, this, 1.1f, true,
						"warrior_brutal_combo", "slash_up", 12, 1.0f);
					playSfx(sl, ModSounds.WARRIOR_SLASH.get(), 1.1f, 0.85f);
					meleeCone(sl, 4.6, 120, 1.10f, 0.55);
				} else if (comboMaxHits >= 5 && skillElapsed == 50) {
					if (target != null) faceInstant(target);
					playActionAnim(ANIM_C5, 16);
				} else if (comboMaxHits >= 5 && skillElapsed == 56) {
					BossVfxEntity.spawnFollowing(sl, this, 1.2f, true,
						"warrior_brutal_combo", "strike", 14, 1.1f);
					playSfx(sl, ModSounds.WARRIOR_HIT_BIG.get(), 1.2f, 0.9f);
					meleeCone(sl, 5.2, 150, 1.40f, 0.35);
				}
			}
			case SKILL_BULWARK -> {
				if (skillElapsed == 12) {
					playSfx(sl, ModSounds.WARRIOR_AIRDASH.get(), 1.1f, 0.75f);
					// Resistance with amplifier 1 (level II) for 180 ticks, with ambient and
					// particle flags off.
					addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 180, 1, false, false));
					emitRingParticles(sl, position().add(0, 0.15, 0), 1.6, 26, EMBER_ORANGE);
				}
			}
			// Opens with a ground slash at tick 15, restarts the leap animation at 24, jumps
			// toward the target at 33, slams down at 43 and resolves the impact at 49.
			case SKILL_BERSERKER_LEAP -> {
				if (skillElapsed == 15) {
					if (target != null) faceInstant(target);
					playSfx(sl, ModSounds.WARRIOR_SLASH.get(), 1.0f, 0.95f);
					playSfx(sl, ModSounds.WARRIOR_RUPTURE_QUICK.get(), 1.0f, 1.0f);
					BossVfxEntity.spawn(sl,
						position().add(getFlatLook().scale(0.8)), yBodyRot,
						"warrior_berserker_leap", "animation", 40, 1.0f);
					meleeCone(sl, 5.5, 95, 1.0f, 0.35);
				} else if (skillElapsed == 24) {
					// Replaying the animation at tick 24 for 36 ticks makes it end together with
					// the skill at 58 + 2.
					playActionAnim(ANIM_BERSERKER_LEAP, 36);
				} else if (skillElapsed == 33) {
					Vec3 dir = target != null
						? target.position().subtract(position()).multiply(1, 0, 1).normalize()
						: getFlatLook();
					// Horizontal speed 1.15 toward the target with 0.85 upward speed. A missing
					// target falls back to the current facing.
					setDeltaMovement(dir.x * 1.15, 0.85, dir.z * 1.15);
					playSfx(sl, ModSounds.WARRIOR_MOVE.get(), 1.0f, 0.9f);
				} else if (skillElapsed == 43) {
					setDeltaMovement(getDeltaMovement().x * 0.4, -1.45, getDeltaMovement().z * 0.4);
					playSfx(sl, ModSounds.WARRIOR_AIRDASH.get(), 1.0f, 1.0f);
				} else if (skillElapsed == 49) {
					// Impacto con rupture
					Vec3 impact = findArenaFloorNear(position().add(getFlatLook().scale(1.8)));
					playSfx(sl, ModSounds.WARRIOR_RUPTURE_QUICK.get(), 1.3f, 0.95f);
					BossVfxEntity.spawn(sl, impact.add(0, 0.06, 0),
						yBodyRot, "warrior_earthquake_rupture", "skill", 60, 0.7f);
					BossVfxEntity.spawn(sl, impact.add(0, 0.06, 0),
						yBodyRot, "warrior_rubbles", "skill", 40, 1.0f);
					sl.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
						impact.x, impact.y + 0.2, impact.z, 12, 1.2, 0.2, 1.2, 0.02);
					// A player must be in the radius-6 arena query and also within 4.6 blocks of
					// the impact point, which lies 1.8 blocks ahead of the boss.
					for (Player p : getArenaPlayers(6.0)) {
						if (p.position().distanceTo(impact) <= 4.6) {
							p.hurt(sl.damageSources().mobAttack(this), scaledDamage(1.35f));
							p.push(0, 0.45, 0);
							p.hurtMarked = true;
						}
					}
				}
			}
			// Between ticks 10 and 38 the boss drifts toward the target at 0.32 per tick. The spin
			// sound plays every 6 ticks, at 12, 18, 24, 30 and 36, and damage pulses every 7
			// ticks, at 14, 21, 28 and 35.
			case SKILL_WHIRLWIND -> {
				// Giros (ticks 10-38): persecucion lenta + dano continuo
				if (skillElapsed == 10) BossVfxEntity.spawnFollowing(sl, this, 1.25f, true,
						"warrior_whirlwind", "spin2", 32, 1.0f);
				if (skillElapsed >= 10 && skillElapsed <= 38) {
					if (target != null) {
						faceInstant(target);
						Vec3 dir = target.position().subtract(position()).multiply(1, 0, 1).normalize();
						setDeltaMovement(dir.x * 0.32, getDeltaMovement().y, dir.z * 0.32);
					}
					if (skillElapsed % 6 == 0) {
						playSfx(sl, ModSounds.WARRIOR_WHEEL_SPIN.get(), 1.0f, 0.95f);
					}
					if (skillElapsed % 7 == 0) {
						for (Player p : getArenaPlayers(4.8)) {
							p.hurt(sl.damageSources().mobAttack(this), scaledDamage(0.45f));
							playSfx(sl, ModSounds.WARRIOR_HIT_THUD.get(), 0.7f, 1.0f);
						}
					}
				} else if (whirlwindWithPierce && skillElapsed == 42) {
					// Transicion al piercing (pullback)
					playActionAnim(ANIM_WHIRLWIND_PIERCE, 28);
					// A short backward hop of 0.75 opposite the facing sets up the two piercing
					// lunges at ticks 51 and 60.
					Vec3 back = getFlatLook().scale(-0.75);
					setDeltaMovement(back.x, 0.05, back.z);
					playSfx(sl, ModSounds.WARRIOR_MOVE.get(), 1.0f, 0.75f);
				} else if (whirlwindWithPierce && (skillElapsed == 51 || skillElapsed == 60)) {
					if (target != null) faceInstant(target);
					lungeForward(target, 0.75);
					BossVfxEntity.spawnFollowing(sl, this, 1.2f, true,
						"warrior_whirlwind", "dash_pierce", 12, 1.0f);
					playSfx(sl, ModSounds.WARRIOR_PIERCE.get(), 1.1f, 0.85f);
					meleeCone(sl, 6.5, 70, 1.15f, 0.30);
				}
			}
			// The boss keeps turning toward the target until tick 70, which leaves players a few
			// ticks before the strike at 73 locks in a direction.
			case SKILL_VICIOUS_STRIKE -> {
				// Carga: encara al objetivo hasta el tick 70
				if (skillElapsed == 1 || skillElapsed == 24 || skillElapsed == 48) {
					BossVfxEntity.spawnFollowing(sl, this, 1.2f, true,
						"warrior_vicious_charge", "charge", 26, 1.0f);
					// The pitch rises with each charge pulse: about 0.954 at tick 1, 1.046 at 24
					// and 1.142 at 48.
					playSfx(sl, ModSounds.WARRIOR_STOMP_CHARGE.get(), 1.1f, 0.95f + skillElapsed * 0.004f);
				}
				if (skillElapsed < 70 && target != null) {
					faceInstant(target);
				}
				if (skillElapsed == 73) {
					// Impacto en linea recta de ~15 bloques con grietas dirigidas
					Vec3 look = getFlatLook();
					BossVfxEntity.spawn(sl,
						position().add(look.scale(0.8)), yBodyRot, "warrior_vicious_strike", "animation", 42, 1.0f);
					playSfx(sl, ModSounds.WARRIOR_STOMP.get(), 1.3f, 0.95f);
					playSfx(sl, ModSounds.WARRIOR_RUPTURE_BIG.get(), 1.4f, 0.95f);
					// Ember bursts land at 2, 5, 8, 11 and 14 blocks along the facing, each
					// snapped to the arena floor.
					for (int step = 2; step <= 14; step += 3) {
						Vec3 p = findArenaFloorNear(position().add(look.scale(step)));
						sl.sendParticles(EMBER_ORANGE, p.x, p.y + 0.5, p.z, 14, 0.9, 0.5, 0.9, 0.05);
					}
					for (Player p : getArenaPlayers(15.5)) {
						Vec3 rel = p.position().subtract(position());
						// along is the distance forward along the facing and side is the
						// perpendicular distance. With the facing (0,0,1), a player at offset
						// (0,0,10) gives along 10 and side 0 and is hit, while (3,0,5) gives side
						// 3 and is missed.
						double along = rel.x * look.x + rel.z * look.z;
						double side = Math.abs(rel.x * (-look.z) + rel.z * look.x);
						if (along >= 0.5 && along <= 14.5 && side <= 2.6) {
							if (p.isBlocking()) p.disableShield();
							p.hurt(sl.damageSources().mobAttack(this), scaledDamage(1.85f));
							p.push(look.x * 1.2, 0.45, look.z * 1.2);
							p.hurtMarked = true;
						}
					}
				}
			}
			// Levitation lasts 38 ticks, ending just before the first slash at 40. Slashes land
			// every 5 ticks through 55, and only the phase 3 version continues with the jump at
			// 65, the slam at 77 and the impact at 85.
			case SKILL_STRIKE_FURY -> {
				// Telegrafo con levitacion, luego 4 slashes
				if (skillElapsed == 1) {
					playSfx(sl, ModSounds.WARRIOR_CHARGE.get(), 1.2f, 1.0f);
					addEffect(new MobEffectInstance(MobEffects.LEVITATION, 38, 0, false, false));
					BossVfxEntity.spawnFollowing(sl, this, 1.25f, true,
						"warrior_strike_of_fury", "charge_sword", strikeFuryFull ? 96 : 64, 1.0f);
				} else if (skillElapsed == 40 || skillElapsed == 45 || skillElapsed == 50 || skillElapsed == 55) {
					if (target != null) faceInstant(target);
					// Ticks 40 and 50 use slash1 and ticks 45 and 55 use slash2. The sound pitch
					// steps 0.75, 0.85, 0.95, 1.05.
					String slashAnim = skillElapsed % 10 == 0 ? "sword_slash1" : "sword_slash2";
					BossVfxEntity.spawnFollowing(sl, this, 1.25f, true,
						"warrior_strike_of_fury", slashAnim, 10, 1.0f);
					playSfx(sl, ModSounds.WARRIOR_SLASH_ULT.get(), 1.15f, 0.75f + (skillElapsed - 40) * 0.02f);
					meleeCone(sl, 6.2, 160, 1.15f, 0.25);
				} else if (strikeFuryFull && skillElapsed == 65) {
					// Solo P3: salto -> caida hacia el objetivo -> rupture
					playActionAnim(ANIM_STRIKE_FURY_2, 58);
					Vec3 dir = target != null
						? target.position().subtract(position()).multiply(1, 0, 1).normalize()
						: getFlatLook();
					setDeltaMovement(dir.x * 1.10, 1.15, dir.z * 1.10);
					playSfx(sl, ModSounds.WARRIOR_MOVE.get(), 1.2f, 0.75f);
				} else if (strikeFuryFull && skillElapsed == 77) {
					setDeltaMovement(getDeltaMovement().x * 0.30, -1.80, getDeltaMovement().z * 0.30);
					playSfx(sl, ModSounds.WARRIOR_AIRDASH.get(), 1.2f, 1.0f);
				} else if (strikeFuryFull && skillElapsed == 85) {
					Vec3 impact = findArenaFloorNear(position());
					playSfx(sl, ModSounds.WARRIOR_ULT_STOMP.get(), 1.6f, 0.95f);
					playSfx(sl, ModSounds.WARRIOR_RUPTURE_QUICK.get(), 1.4f, 0.70f);
					BossVfxEntity.spawn(sl, impact.add(0, 0.06, 0),
						yBodyRot, "warrior_strike_of_fury", "floor_crack", 70, 1.0f);
					BossVfxEntity.spawn(sl, impact.add(0, 0.06, 0),
						yBodyRot, "warrior_earthquake_rupture", "skill", 70, 1.0f);
					// On top of the immediate hit to every player in the radius-6 arena query, a
					// 5.5 radius hazard is scheduled at the impact point for later.
					scheduleGroundHazard(impact, 5.5f, 20, scaledDamage(1.65f), true);
					for (Player p : getArenaPlayers(6.0)) {
						if (p.isBlocking()) p.disableShield();
						p.hurt(sl.damageSources().mobAttack(this), scaledDamage(1.50f));
						p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
					}
				}
			}
			// The boss moves 0.55 per tick for ticks 2 through 9, eight ticks in all, relative to
			// its facing at each tick.
			case SKILL_DASH -> {
				if (skillElapsed == 2) {
					playSfx(sl, ModSounds.WARRIOR_MOVE.get(), 1.0f, 0.95f);
				}
				if (skillElapsed >= 2 && skillElapsed <= 9) {
					Vec3 fwd = getFlatLook();
					// side is forward rotated a quarter turn. For a forward of (0,0,1) it is
					// (-1,0,0), which is the facing's right in Minecraft, so direction 2 moves
					// right and direction 1 moves left.
					Vec3 side = new Vec3(-fwd.z, 0, fwd.x);
					Vec3 dir = switch (dashDir) {
						case 0 -> fwd;
						case 1 -> side.scale(-1);
						case 2 -> side;
						default -> fwd.scale(-1);
					};
					setDeltaMovement(dir.x * 0.55, getDeltaMovement().y, dir.z * 0.55);
				}
			}
			default -> { }
		}
	}

	/** Golpe cuerpo a cuerpo en cono frontal; a menos de 1.6 bloques golpea en cualquier direccion. */
	private void meleeCone(ServerLevel sl, double reach, double arcDeg, float mult, double liftY) {
		// Damage is computed once and applied to every player caught. The arc is the full width,
		// so 130 degrees accepts any player whose direction is within cos(65°) ≈ 0.42 of the
		// facing.
		Vec3 look = getFlatLook();
		double cosHalf = Math.cos(Math.toRadians(arcDeg * 0.5));
		float dmg = scaledDamage(mult);
		// The arena query is padded by one block, and the horizontal distance check below enforces
		// the real reach.
		for (Player p : getArenaPlayers(reach + 1.0)) {
			Vec3 toP = p.position().subtract(position());
			double d = toP.horizontalDistance();
			if (d > reach) continue;
			Vec3 dir = new Vec3(toP.x, 0, toP.z).normalize();
			// Players closer than 1.6 blocks skip the angle test. Each hit pushes the player 0.45
			// horizontally away from the boss plus the given lift.
			if (d < 1.6 || dir.dot(look) >= cosHalf) {
				p.hurt(sl.damageSources().mobAttack(this), dmg);
				p.push(dir.x * 0.45, liftY, dir.z * 0.45);
				p.hurtMarked = true;
				playSfx(sl, ModSounds.WARRIOR_HIT_THUD.get(), 0.75f, 0.95f + random.nextFloat() * 0.20f);
			}
		}
	}

	/**
	 * Only horizontal velocity is replaced, and the current vertical motion is kept. With no
	 * target it lunges along the current facing.
	 */
	private void lungeForward(@Nullable LivingEntity target, double speed) {
		Vec3 dir = target != null
			? target.position().subtract(position()).multiply(1, 0, 1).normalize()
			: getFlatLook();
		setDeltaMovement(dir.x * speed, getDeltaMovement().y, dir.z * speed);
	}

	private void playSfx(ServerLevel sl, SoundEvent sound, float vol, float pitch) {
		sl.playSound(null, blockPosition(), sound, SoundSource.HOSTILE, vol, pitch);
	}

	/**
	 * The current target is kept if it is alive and not a creative or spectator player. Otherwise
	 * the first player from the radius-48 arena query becomes the new target.
	 */
	private LivingEntity acquireTarget() {
		LivingEntity t = getTarget();
		if (t != null && t.isAlive() && (!(t instanceof Player p) || (!p.isCreative() && !p.isSpectator()))) {
			return t;
		}
		List<Player> players = getArenaPlayers(48.0);
		if (!players.isEmpty()) {
			setTarget(players.get(0));
			return players.get(0);
		}
		return null;
	}

	private void faceInstant(LivingEntity target) {
		double dx = target.getX() - getX();
		double dz = target.getZ() - getZ();
		// Converts the offset into Minecraft yaw, where 0 faces +Z. A target straight along +Z
		// gives atan2 = 90° and a yaw of 0, and one along +X gives a yaw of -90.
		float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
		setYRot(yaw);
		yBodyRot = yaw;
		yHeadRot = yaw;
	}

	/**
	 * getLookAngle includes pitch, so the vertical part is dropped and the rest normalized.
	 * Looking almost straight up or down falls back to +Z to avoid a zero vector.
	 */
	private Vec3 getFlatLook() {
		Vec3 l = getLookAngle();
		Vec3 flat = new Vec3(l.x, 0, l.z);
		return flat.lengthSqr() > 1.0e-4 ? flat.normalize() : new Vec3(0, 0, 1);
	}

	/**
	 * Order matters: the barrier absorbs hits first, then general combat invulnerability, then the
	 * damage is modified. Damage marked as bypassing invulnerability skips both invulnerability
	 * checks.
	 */
	@Override
	public boolean hurt(DamageSource source, float amount) {
		// Barrera de sangre: ventana de castigo (solo el jugador activa los golpes)
		if (getInvulnMode() == INVULN_SHIELD && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			// Only player-caused hits count down the barrier, though every absorbed hit returns
			// false, including hits from other sources.
			if (level() instanceof ServerLevel sl && source.getEntity() instanceof Player) {
				// Counting from 5, the fifth player hit reaches 0 and breaks the barrier. The
				// stored value is clamped so it never shows below 0.
				int left = entityData.get(DATA_BARRIER_HITS) - 1;
				entityData.set(DATA_BARRIER_HITS, Math.max(0, left));
				sl.playSound(null, blockPosition(), SoundEvents.ELDER_GUARDIAN_HURT,
					SoundSource.HOSTILE, 0.9f, 1.25f);
				emitRingParticles(sl, position().add(0, 0.25, 0), 5.0, 32, BLOOD_RED);
				if (barrierVfxUuid != null && sl.getEntity(barrierVfxUuid)
						instanceof BossVfxEntity vfx) vfx.playAnim("hit");
				// Cada golpe daña y empuja a los jugadores cercanos
				for (Player p : getArenaPlayers(5.5)) {
					// Each counted hit also deals 0.45× scaled damage to players within 5.5 blocks
					// and pushes them 0.65 horizontally away from the boss.
					p.hurt(sl.damageSources().mobAttack(this), scaledDamage(0.45f));
					Vec3 away = p.position().subtract(position()).multiply(1, 0, 1).normalize();
					p.push(away.x * 0.65, 0.20, away.z * 0.65);
					p.hurtMarked = true;
				}
				if (left <= 0) clearBarrier(sl, true);
			}
			return false; // los golpes no dañan al boss mientras la barrera aguante
		}
		if (isCombatInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			return false;
		}
		// In the stun window damage is raised by 35%, so 20 becomes 27. Otherwise a single hit is
		// capped at 8% of max health, which is 84 of 1050, so a 200-damage hit deals 84.
		if (getInvulnMode() == STATE_STUNNED_VULNERABLE) {
			amount *= 1.35f; // castigo por romper la barrera de sangre
		} else {
			// Maximo 8% de HP max por golpe.
			amount = Math.min(amount, getMaxHealth() * 0.08f);
		}
		return super.hurt(source, amount);
	}

	/**
	 * The barrier is cleared without a stun so its VFX does not outlive the boss. The death
	 * animation runs 77 ticks, matching the removal in tickDeath.
	 */
	@Override
	public void die(DamageSource source) {
		super.die(source);
		if (level() instanceof ServerLevel sl) {
			clearBarrier(sl, false);
			setInvulnMode(INVULN_NONE);
			activeSkill = SKILL_NONE;
			playActionAnim(ANIM_DEATH, 77);
			sl.playSound(null, blockPosition(), SoundEvents.TRIAL_SPAWNER_OMINOUS_ACTIVATE,
				SoundSource.HOSTILE, 1.4f, 0.6f);
		}
	}

	@Override
	protected void tickDeath() {
		this.deathTime++;
		// Smoke bursts fall on every fourth tick from 12 to 72, sixteen bursts in all.
		if (deathTime >= 10 && deathTime <= 72 && deathTime % 4 == 0
				&& level() instanceof ServerLevel sl) {
			sl.sendParticles(ParticleTypes.SMOKE,
				getX(), getY() + 0.8, getZ(), 12, 0.6, 0.4, 0.6, 0.03);
		}
		// Removal happens only on the server, once the 77-tick death animation is done. The
		// isRemoved check keeps it from running more than once.
		if (deathTime >= 77 && !level().isClientSide && !isRemoved()) {
			level().broadcastEntityEvent(this, (byte) 60);
			this.remove(Entity.RemovalReason.KILLED);
		}
	}

	/**
	 * Only the phase trigger flags are written here. Barrier, stun, skill and cooldown state start
	 * fresh after a reload.
	 */
	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putBoolean("TrigP2", triggeredPhase2);
		tag.putBoolean("TrigP3", triggeredPhase3);
	}

	/**
	 * A missing key reads as false, so an entity saved without these flags can trigger both phases
	 * again.
	 */
	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		triggeredPhase2 = tag.getBoolean("TrigP2");
		triggeredPhase3 = tag.getBoolean("TrigP3");
	}
}
