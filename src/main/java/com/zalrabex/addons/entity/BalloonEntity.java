/*
 * Floats a decorative balloon entity, either following a player owner (player mode) or hanging
 * above a fixed anchor (static mode). All movement and timers run on the server and reach clients
 * through synced data. Configuration calls (applyDefinition, configurePlayerMode or
 * configureStaticMode, applyPlayerCustomization) fill synced accessors and server-only fields.
 * tick then picks the mode's target position and moves toward it, runs the spawn and pop counters,
 * decays stress, and emits ambient particles and sounds. In static mode with rapid-damage popping
 * enabled, hurt counts recent hits until a pop bursts, notifies BalloonManager and discards the
 * entity; clients only interpolate toward positions received in lerpTo.
 */
package com.zalrabex.addons.entity;

import com.zalrabex.addons.config.BalloonConfig;
import com.zalrabex.addons.server.BalloonManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Lightweight balloon entity. Two runtime modes:
 *
 * STATIC — held at an anchor point, floating at the end of a rope.
 *   When rapid-damage popping is enabled, it can be hit until it pops.
 * PLAYER — follows its owner; the owner UUID is synced to the client.
 */
public class BalloonEntity extends Entity {

    // ── Synced data ───────────────────────────────────────────────
    private static final EntityDataAccessor<String>           DATA_BALLOON_ID   = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.STRING);
    /**
     * Model and texture ids are resource-style strings; the defaults in defineSynchedData are
     * overwritten by applyDefinition from the definition's resolved values.
     */
    private static final EntityDataAccessor<String>           DATA_MODEL_ID     = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String>           DATA_TEXTURE_ID   = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.STRING);
    /**
     * -1 means untinted: applyDefinition stores -1 for non-dyeable definitions and a 24-bit RGB
     * value otherwise.
     */
    private static final EntityDataAccessor<Integer>          DATA_TINT_RGB     = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.INT);
    /**
     * Selects the tick branch and also gates damage acceptance, picking, attack handling and
     * whether the entity is saved.
     */
    private static final EntityDataAccessor<Boolean>          DATA_STATIC_MODE  = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Empty in static mode; getOwnerUuid maps empty to null, and a player-mode balloon without an
     * owner discards itself on its next server tick.
     */
    private static final EntityDataAccessor<Optional<UUID>>   DATA_OWNER_UUID   = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Anchor coordinates are stored as floats, so anchors passed as doubles are rounded to float
     * precision.
     */
    private static final EntityDataAccessor<Float>            DATA_ANCHOR_X     = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>            DATA_ANCHOR_Y     = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>            DATA_ANCHOR_Z     = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Added to the anchor Y in computeStaticTargetPos to get the static float height.
     */
    private static final EntityDataAccessor<Float>            DATA_ROPE_LENGTH  = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Slot index and total slot count place the balloon inside a formation; every setter here
     * clamps the index to at least 0 and the total to at least 1.
     */
    private static final EntityDataAccessor<Integer>          DATA_SLOT_INDEX   = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer>          DATA_TOTAL_SLOTS  = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.INT);

    // Animation customization (client renderer + server movement).
    private static final EntityDataAccessor<String>  DATA_ANIM_PRESET   = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Float>   DATA_BOB_AMP       = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>   DATA_BOB_SPEED     = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>   DATA_SWAY_AMP      = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>   DATA_ROT_SPEED     = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>   DATA_SCALE         = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.FLOAT);
    /**
     * triggerPopAnimation sets the pop counter to 1 and tick adds one per server tick; when the
     * counter reads 6 the balloon detonates, so a pop spans six server ticks.
     */
    public static final int POP_ANIM_DURATION   = 6;   // ticks (~0.3s)
    /**
     * startSpawnAnimation sets the spawn counter to 16 and each server tick lowers it by one until
     * it reaches 0.
     */
    public static final int SPAWN_ANIM_DURATION = 16;

    private static final EntityDataAccessor<String>  DATA_AMBIENT_PARTICLE = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_PARTICLE_INTERVAL = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_PARTICLE_COUNT   = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float>   DATA_PARTICLE_SPREAD  = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>   DATA_PARTICLE_SPEED   = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Synced 0..1 value raised by hits, forced to 1 when a pop starts, and lowered by 0.015 per
     * tick otherwise.
     */
    private static final EntityDataAccessor<Float>   DATA_STRESS_LEVEL      = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.FLOAT);
    /**
     * 0 means not popping; any positive value is the current tick of the pop sequence.
     */
    private static final EntityDataAccessor<Integer> DATA_POPPING_TICKS     = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SPAWN_TICKS       = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_SHOW_ROPE         = SynchedEntityData.defineId(BalloonEntity.class, EntityDataSerializers.BOOLEAN);

    // Server-only (non-synced) customization data
    private int     customRgb           = -1;
    /**
     * Color used for dust particles in both ambient emission and the pop burst.
     */
    private int     resolvedParticleColor = 0xFFFFFF;
    /**
     * Blank disables ambient particle emission entirely.
     */
    private String  ambientParticleId   = "";
    private int     particleIntervalTicks = 8;
    private int     particleCount         = 1;
    private double  particleSpread        = 0.25;
    private double  particleSpeed         = 0.01;
    /**
     * Blank disables ambient sound; the interval below is used as a modulus of tickCount.
     */
    private String  ambientSoundId        = "";
    private int     ambientSoundIntervalTicks = 100;
    private float   soundVolume           = 0.85F;
    private float   soundPitch            = 1.05F;
    /**
     * Extra particle in the pop burst; the cloud value adds nothing because detonatePopExplosion
     * skips CLOUD.
     */
    private String  popParticleId         = "minecraft:cloud";
    /**
     * Wall-clock millisecond times of recent accepted hits, oldest first, used by hurt as a
     * sliding window; server-side only and never saved.
     */
    private final Deque<Long> staticDamageTimestamps = new ArrayDeque<>();

    // Client interpolation
    private int    clientLerpSteps = 0;
    private double clientLerpX, clientLerpY, clientLerpZ;
    private float  clientLerpYRot;

    /**
     * The entity ignores physics and gravity and carries the invulnerable flag; whether damage is
     * actually accepted is decided by the isInvulnerableTo and hurt overrides below.
     */
    public BalloonEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Position is written directly each tick, so collision resolution would only interfere.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    /**
     * Animation defaults here match the ones applyDefinition and applyPlayerCustomization fall
     * back to, so a fresh, reset or uncustomized balloon animates the same way.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_BALLOON_ID,  "");
        builder.define(DATA_MODEL_ID,    "bloons:balloons/classic");
        builder.define(DATA_TEXTURE_ID,  "bloons:balloons/balloon_dyeable");
        builder.define(DATA_TINT_RGB,    -1);
        builder.define(DATA_STATIC_MODE, false);
        builder.define(DATA_OWNER_UUID,  Optional.empty());
        builder.define(DATA_ANCHOR_X,    0f);
        builder.define(DATA_ANCHOR_Y,    0f);
        builder.define(DATA_ANCHOR_Z,    0f);
        builder.define(DATA_ROPE_LENGTH, 2.2f);
        builder.define(DATA_SLOT_INDEX,  0);
        builder.define(DATA_TOTAL_SLOTS, 1);
        builder.define(DATA_ANIM_PRESET, "classic");
        builder.define(DATA_BOB_AMP,     0.12f);
        builder.define(DATA_BOB_SPEED,   0.08f);
        builder.define(DATA_SWAY_AMP,    5.5f);
        builder.define(DATA_ROT_SPEED,   0.0f);
        builder.define(DATA_SCALE,       1.0f);
        builder.define(DATA_AMBIENT_PARTICLE, "");
        builder.define(DATA_PARTICLE_INTERVAL, 8);
        builder.define(DATA_PARTICLE_COUNT,    1);
        builder.define(DATA_PARTICLE_SPREAD,   0.22f);
        builder.define(DATA_PARTICLE_SPEED,    0.01f);
        builder.define(DATA_STRESS_LEVEL,      0.0f);
        builder.define(DATA_POPPING_TICKS,     0);
        builder.define(DATA_SPAWN_TICKS,       0);
        builder.define(DATA_SHOW_ROPE,         true);
    }

    // ── Public API ────────────────────────────────────────────────

    /** Applies a balloon definition and resets animation, particle and sound settings to defaults. */
    public void applyDefinition(BalloonConfig.BalloonDefinition def, int customRgb) {
        this.customRgb = customRgb;
        entityData.set(DATA_BALLOON_ID,  def.id);
        entityData.set(DATA_MODEL_ID,    def.getResolvedModel());
        entityData.set(DATA_TEXTURE_ID,  def.getResolvedTexture());
        // Only dyeable definitions get a tint: customRgb 0x12345678 masks to 0x345678, customRgb
        // -1 falls back to the definition's default RGB, and a non-dyeable definition gets -1
        // whatever customRgb is.
        int effectiveTint = def.isDyeable()
            ? (customRgb >= 0 ? customRgb & 0xFFFFFF : def.getDefaultRgb())
            : -1;
        entityData.set(DATA_TINT_RGB, effectiveTint);
        entityData.set(DATA_ANIM_PRESET, "classic");
        entityData.set(DATA_BOB_AMP,     0.12f);
        entityData.set(DATA_BOB_SPEED,   0.08f);
        entityData.set(DATA_SWAY_AMP,    5.5f);
        entityData.set(DATA_ROT_SPEED,   0f);
        entityData.set(DATA_SCALE,       1f);
        // Unlike the tint, this color is resolved even for non-dyeable definitions, so dust
        // particles always get a color.
        this.resolvedParticleColor = customRgb >= 0 ? (customRgb & 0xFFFFFF) : def.getDefaultRgb();
        this.ambientParticleId     = "";
        this.particleIntervalTicks = 10;
        this.particleCount         = 0;
        this.particleSpread        = 0.22;
        this.particleSpeed         = 0.01;
        // The server-side fields are mirrored into synced data so clients see the same particle
        // settings the server uses.
        entityData.set(DATA_AMBIENT_PARTICLE,   ambientParticleId);
        entityData.set(DATA_PARTICLE_INTERVAL, particleIntervalTicks);
        entityData.set(DATA_PARTICLE_COUNT,     particleCount);
        entityData.set(DATA_PARTICLE_SPREAD,   (float) particleSpread);
        entityData.set(DATA_PARTICLE_SPEED,    (float) particleSpeed);
        this.ambientSoundId              = "";
        this.ambientSoundIntervalTicks   = 180;
        this.soundVolume                 = 0.4F;
        this.soundPitch                  = 1.05F;
        this.popParticleId               = "minecraft:cloud";
    }

    /**
     * Switches to follow mode; anchor values are left untouched, and tickPlayerServer discards the
     * balloon unless the owner is online in the same level and BalloonManager still lists this
     * entity for them.
     */
    public void configurePlayerMode(UUID ownerUuid, int slotIndex, int totalSlots) {
        entityData.set(DATA_STATIC_MODE, false);
        entityData.set(DATA_OWNER_UUID, Optional.of(ownerUuid));
        entityData.set(DATA_SLOT_INDEX, Math.max(0, slotIndex));
        entityData.set(DATA_TOTAL_SLOTS, Math.max(1, totalSlots));
    }

    /**
     * Clearing the owner keeps static mode and an absent owner consistent; readAdditionalSaveData
     * also calls this to restore saved static balloons.
     */
    public void configureStaticMode(Vec3 anchor, float ropeLength, int slotIndex, int totalSlots) {
        entityData.set(DATA_STATIC_MODE, true);
        entityData.set(DATA_OWNER_UUID,  Optional.empty());
        entityData.set(DATA_ANCHOR_X,    (float) anchor.x);
        entityData.set(DATA_ANCHOR_Y,    (float) anchor.y);
        entityData.set(DATA_ANCHOR_Z,    (float) anchor.z);
        entityData.set(DATA_ROPE_LENGTH, ropeLength);
        entityData.set(DATA_SLOT_INDEX,  Math.max(0, slotIndex));
        entityData.set(DATA_TOTAL_SLOTS, Math.max(1, totalSlots));
    }

    /** Updates this balloon's slot index and the total slot count of its formation. */
    public void setSlotFormation(int slotIndex, int totalSlots) {
        // Target positions derive from these values each tick, so changing them moves the balloon
        // to its new spot over the following ticks rather than instantly.
        entityData.set(DATA_SLOT_INDEX, Math.max(0, slotIndex));
        entityData.set(DATA_TOTAL_SLOTS, Math.max(1, totalSlots));
    }

    public String getBalloonId()  { return entityData.get(DATA_BALLOON_ID);  }
    public String getModelId()    { return entityData.get(DATA_MODEL_ID);    }
    public String getTextureId()  { return entityData.get(DATA_TEXTURE_ID);  }
    public int    getTintRgb()    { return entityData.get(DATA_TINT_RGB);    }
    public boolean isStaticMode() { return entityData.get(DATA_STATIC_MODE); }
    @Nullable public UUID getOwnerUuid() { return entityData.get(DATA_OWNER_UUID).orElse(null); }
    public float  getAnchorX()    { return entityData.get(DATA_ANCHOR_X);    }
    public float  getAnchorY()    { return entityData.get(DATA_ANCHOR_Y);    }
    public float  getAnchorZ()    { return entityData.get(DATA_ANCHOR_Z);    }
    /**
     * Builds a fresh Vec3 from the float-stored anchor on every call.
     */
    public Vec3   getAnchorPos()  { return new Vec3(getAnchorX(), getAnchorY(), getAnchorZ()); }
    public float  getRopeLength() { return entityData.get(DATA_ROPE_LENGTH); }
    public int    getSlotIndex()  { return entityData.get(DATA_SLOT_INDEX);  }
    public int    getTotalSlots() { return entityData.get(DATA_TOTAL_SLOTS); }

    public String getAnimPreset() { return entityData.get(DATA_ANIM_PRESET); }
    public float  getBobAmplitude() { return entityData.get(DATA_BOB_AMP); }
    public float  getBobSpeed()     { return entityData.get(DATA_BOB_SPEED); }
    public float  getSwayAmplitude(){ return entityData.get(DATA_SWAY_AMP); }
    public float  getRotationSpeed(){ return entityData.get(DATA_ROT_SPEED); }
    public float  getBalloonScale() { return entityData.get(DATA_SCALE); }
    public int    getCustomRgb()    { return customRgb; }
    public String getPopParticleId(){ return popParticleId; }
    public float  getStressLevel()  { return entityData.get(DATA_STRESS_LEVEL); }
    public int    getPoppingTicks() { return entityData.get(DATA_POPPING_TICKS); }
    /**
     * Popping is derived from the pop counter alone; there is no separate flag to keep in step.
     */
    public boolean isPopping()      { return getPoppingTicks() > 0; }
    public int    getSpawnAnimTicks() { return entityData.get(DATA_SPAWN_TICKS); }
    public boolean isShowRope()     { return entityData.get(DATA_SHOW_ROPE); }

    // ── Player customization API ──────────────────────────────────
    public void setShowRope(boolean v) { entityData.set(DATA_SHOW_ROPE, v); }

    /** Applies player-chosen rope visibility, animation, particle and sound options. */
    public void applyPlayerCustomization(
        boolean showRope,
        @Nullable BalloonConfig.AnimationOption anim,
        @Nullable BalloonConfig.ParticleOption  particle,
        @Nullable BalloonConfig.SoundOption     sound
    ) {
        // Only synced; the server logic here does not read rope visibility.
        entityData.set(DATA_SHOW_ROPE, showRope);

        // A null animation option restores the classic preset with the same values
        // defineSynchedData uses.
        if (anim != null) {
            entityData.set(DATA_ANIM_PRESET, anim.preset);
            entityData.set(DATA_BOB_AMP,   anim.bobAmplitude);
            entityData.set(DATA_BOB_SPEED, anim.bobSpeed);
            entityData.set(DATA_SWAY_AMP,  anim.swayAmplitude);
            entityData.set(DATA_ROT_SPEED, anim.rotationSpeed);
            entityData.set(DATA_SCALE,     anim.scale);
        } else {
            entityData.set(DATA_ANIM_PRESET, "classic");
            entityData.set(DATA_BOB_AMP,   0.12f);
            entityData.set(DATA_BOB_SPEED, 0.08f);
            entityData.set(DATA_SWAY_AMP,  5.5f);
            entityData.set(DATA_ROT_SPEED, 0f);
            entityData.set(DATA_SCALE,     1f);
        }

        // Applied only for a non-blank particle id, with clamping: interval 0 becomes 1 (every
        // tick, and never a zero modulus), count -3 becomes 0 (no emission), negative spread or
        // speed becomes 0.
        if (particle != null && particle.particleId != null && !particle.particleId.isBlank()) {
            this.ambientParticleId     = particle.particleId.trim();
            this.particleIntervalTicks = Math.max(1, particle.intervalTicks);
            this.particleCount         = Math.max(0, particle.count);
            this.particleSpread        = Math.max(0.0, particle.spread);
            this.particleSpeed         = Math.max(0.0, particle.speed);
        } else {
            this.ambientParticleId     = "";
            this.particleIntervalTicks = 10;
            this.particleCount         = 1;
            this.particleSpread        = 0.22;
            this.particleSpeed         = 0.01;
        }
        entityData.set(DATA_AMBIENT_PARTICLE,  ambientParticleId);
        entityData.set(DATA_PARTICLE_INTERVAL, particleIntervalTicks);
        entityData.set(DATA_PARTICLE_COUNT,    particleCount);
        entityData.set(DATA_PARTICLE_SPREAD,  (float) particleSpread);
        entityData.set(DATA_PARTICLE_SPEED,   (float) particleSpeed);

        // A sound interval below 10 ticks is raised to 10; volume and pitch are taken as given,
        // and the volume is floored at 0.05 only when played.
        if (sound != null && sound.soundId != null && !sound.soundId.isBlank()) {
            this.ambientSoundId            = sound.soundId.trim();
            this.ambientSoundIntervalTicks = Math.max(10, sound.intervalTicks);
            this.soundVolume               = sound.volume;
            this.soundPitch                = sound.pitch;
        } else {
            this.ambientSoundId            = "";
            this.ambientSoundIntervalTicks = 120;
            this.soundVolume               = 0.85F;
            this.soundPitch                = 1.05F;
        }
    }

    // ── Animation kicks ───────────────────────────────────────────
    public void startSpawnAnimation() {
        // The synced counter lets the client renderer run the pop-in animation; the cloud puff is
        // only sent from the server.
        entityData.set(DATA_SPAWN_TICKS, SPAWN_ANIM_DURATION);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CLOUD,
                getX(), getY() + 0.5, getZ(), 4, 0.14, 0.14, 0.14, 0.02);
        }
    }

    /**
     * Stress only rises here, keeping the larger of the current and new value, and the call is
     * ignored once popping; pitch grows with stress, e.g. 0.5 gives 1.45 + 0.225 = 1.675.
     */
    public void applyDamageStress(float stressRatio) {
        if (isPopping()) return;
        float clamped = Mth.clamp(stressRatio, 0f, 1f);
        entityData.set(DATA_STRESS_LEVEL, Math.max(getStressLevel(), clamped));
        if (level() instanceof ServerLevel sl) {
            double y = getY() + 1.0 * getBalloonScale();
            sl.sendParticles(ParticleTypes.CRIT, getX(), y, getZ(), 4, 0.25, 0.25, 0.25, 0.06);
            sl.playSound(null, getX(), y, getZ(),
                SoundEvents.WOOL_HIT, SoundSource.PLAYERS, 0.55F, 1.45F + (clamped * 0.45F));
        }
    }

    /**
     * Starting at counter 1 makes isPopping true at once, so repeated hits or calls during the
     * sequence are ignored; tick advances the counter from here.
     */
    public void triggerPopAnimation() {
        if (isPopping()) return;
        entityData.set(DATA_STRESS_LEVEL, 1f);
        entityData.set(DATA_POPPING_TICKS, 1);
        if (level() instanceof ServerLevel sl) {
            double y = getY() + 1.0 * getBalloonScale();
            sl.playSound(null, getX(), y, getZ(),
                SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 0.6F, 1.7F);
        }
    }

    // ── Tick ──────────────────────────────────────────────────────
    @Override
    public void tick() {
        super.tick();

        // Clients only smooth toward server positions; movement, timers and effects all run on the
        // server.
        if (level().isClientSide) {
            tickClientInterpolation();
            return;
        }

        if (isStaticMode()) {
            tickStaticServer();
        } else {
            tickPlayerServer();
        }

        if (level() instanceof ServerLevel sl) {
            // Spawn pop-in timer (server-side, replicated to client via synced data)
            int spawnTicks = getSpawnAnimTicks();
            // Counts down to 0 and then stops; the renderer reads this value through synced data.
            if (spawnTicks > 0) {
                entityData.set(DATA_SPAWN_TICKS, spawnTicks - 1);
            }
            // Pop timer counts up; at POP_ANIM_DURATION the balloon bursts and is discarded server-side
            int popTicks = getPoppingTicks();
            // While popping, the early returns below skip stress decay and ambient particles and
            // sound.
            if (popTicks > 0) {
                // Just before disappearing, leave a tiny puff so it doesn't vanish in silence.
                if (popTicks == 3) {
                    sl.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 1.0 * getBalloonScale(), getZ(),
                        6, 0.22, 0.22, 0.22, 0.03);
                }
                // Returning right after detonation avoids any further work on the discarded
                // entity.
                if (popTicks >= POP_ANIM_DURATION) {
                    detonatePopExplosion(sl);
                    return;
                }
                entityData.set(DATA_POPPING_TICKS, popTicks + 1);
                return;
            }

            float stress = getStressLevel();
            if (stress > 0f) {
                // Linear decay: stress 0.95 drops by 0.015 per tick and reaches 0 after 64 ticks.
                float nextStress = Math.max(0f, stress - 0.015F);
                entityData.set(DATA_STRESS_LEVEL, nextStress);
            }
            tickServerAmbientParticles(sl);
            tickServerAmbientSound(sl);
        }
    }

    /** Server-side "boom": multi-particle burst and sounds, followed by discard. */
    private void detonatePopExplosion(ServerLevel sl) {
        // The burst is centered 1.05 × scale above the entity's feet, at the balloon body rather
        // than the base.
        float scale = getBalloonScale();
        double cx = getX();
        double cy = getY() + 1.05 * scale;
        double cz = getZ();

        int rgb = resolvedParticleColor;
        // Unpacks the 24-bit color into 0..1 channels for dust, e.g. 0xFF8000 gives r 1.0, g
        // 128/255 ≈ 0.502, b 0.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >>  8) & 0xFF) / 255f;
        float b = ( rgb        & 0xFF) / 255f;

        sl.sendParticles(ParticleTypes.EXPLOSION, cx, cy, cz, 1, 0, 0, 0, 0);
        sl.sendParticles(new DustParticleOptions(new Vector3f(r, g, b), 1.35f),
            cx, cy, cz, 24, 0.42, 0.42, 0.42, 0.08);
        sl.sendParticles(ParticleTypes.POOF, cx, cy, cz, 12, 0.30, 0.30, 0.30, 0.10);
        sl.sendParticles(ParticleTypes.CRIT, cx, cy, cz, 10, 0.32, 0.32, 0.32, 0.14);

        // For the default "minecraft:cloud" the resolver returns the registered CLOUD instance
        // itself, so the identity check skips a duplicate burst.
        ParticleOptions extra = resolveParticleOptions(popParticleId, rgb);
        if (extra != null && extra != ParticleTypes.CLOUD) {
            sl.sendParticles(extra, cx, cy, cz, 8, 0.30, 0.30, 0.30, 0.06);
        }

        sl.playSound(null, cx, cy, cz, SoundEvents.FIREWORK_ROCKET_BLAST,
            SoundSource.PLAYERS, 1.05f, 1.55f);
        sl.playSound(null, cx, cy, cz, SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.PLAYERS, 0.28f, 1.85f);

        // BalloonManager is told of the pop while this entity is still present, before discard
        // removes it.
        BalloonManager.onBalloonPopped(this);
        discard();
    }

    /**
     * Each tick moves 1/steps of the remaining gap, so the target is reached exactly when steps
     * hits 0: with 3 steps from x 0 to 3 the path is 1, 2, 3. Yaw uses the wrapped difference, so
     * 350° to 10° turns +20°, not -340°.
     */
    private void tickClientInterpolation() {
        if (clientLerpSteps > 0) {
            double nx = getX() + (clientLerpX - getX()) / clientLerpSteps;
            double ny = getY() + (clientLerpY - getY()) / clientLerpSteps;
            double nz = getZ() + (clientLerpZ - getZ()) / clientLerpSteps;
            double dyaw = Mth.wrapDegrees(clientLerpYRot - getYRot());
            float nyaw = getYRot() + (float) dyaw / clientLerpSteps;
            clientLerpSteps--;
            this.setPos(nx, ny, nz);
            this.setYRot(nyaw);
        }
    }

    /**
     * Replaces the default interpolation with this entity's own stored target; pitch is ignored,
     * and steps is at least 1 so the division in tickClientInterpolation never uses zero.
     */
    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        clientLerpX   = x;
        clientLerpY   = y;
        clientLerpZ   = z;
        clientLerpYRot = yRot;
        clientLerpSteps = Math.max(1, steps);
    }

    /**
     * Slots are staggered by 3 ticks: with interval 8, slot 0 emits at tickCount 0, 8, 16 and slot
     * 1 at 5, 13, 21.
     */
    private void tickServerAmbientParticles(ServerLevel sl) {
        if (ambientParticleId == null || ambientParticleId.isBlank()) return;
        int interval = Math.max(1, particleIntervalTicks);
        if (((tickCount + getSlotIndex() * 3) % interval) != 0) return;
        if (particleCount <= 0) return;

        ParticleOptions options = resolveParticleOptions(ambientParticleId, resolvedParticleColor);
        if (options == null) return;

        float scale = getBalloonScale();
        double baseY = getY() + 1.05 * scale;
        // Spread is floored at 0.18 even when the option asks for less.
        double spread = Math.max(0.18, particleSpread);

        sl.sendParticles(
            options,
            getX(), baseY, getZ(),
            particleCount,
            spread, spread, spread,
            particleSpeed
        );
    }

    /**
     * Ids without a namespace get "minecraft:", so "flame" becomes "minecraft:flame". Only simple
     * particle types and dust (colored from rgbColor at size 1.0) are supported; any other result,
     * including unparsable ids, yields null and callers then emit nothing.
     */
    @Nullable
    public static ParticleOptions resolveParticleOptions(@Nullable String rawId, int rgbColor) {
        if (rawId == null || rawId.isBlank()) return null;

        String id = rawId.trim();
        if (!id.contains(":")) id = "minecraft:" + id;

        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return null;

        ParticleType<?> pt = BuiltInRegistries.PARTICLE_TYPE.get(rl);
        if (pt instanceof SimpleParticleType simple) return simple;

        if (pt == ParticleTypes.DUST) {
            float r = ((rgbColor >> 16) & 0xFF) / 255f;
            float g = ((rgbColor >>  8) & 0xFF) / 255f;
            float b = ( rgbColor        & 0xFF) / 255f;
            return new DustParticleOptions(new Vector3f(r, g, b), 1.0f);
        }
        return null;
    }

    /**
     * Plays on exact multiples of the interval after the first tick; a sound id missing from the
     * registry is still sent as a direct variable-range event built from the parsed location.
     */
    private void tickServerAmbientSound(ServerLevel sl) {
        if (ambientSoundId == null || ambientSoundId.isBlank()) return;
        // tickCount <= 0 skips the very first tick, so the sound is not played the moment the
        // entity appears.
        if (tickCount <= 0 || (tickCount % ambientSoundIntervalTicks) != 0) return;

        String id = ambientSoundId.trim();
        if (!id.contains(":")) id = "minecraft:" + id;

        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return;

        var holder = BuiltInRegistries.SOUND_EVENT.getHolder(rl)
            .map(h -> (Holder<SoundEvent>) h)
            .orElseGet(() -> Holder.direct(SoundEvent.createVariableRangeEvent(rl)));

        sl.playSound(null, getX(), getY() + 1.0, getZ(),
            holder, SoundSource.PLAYERS, Math.max(0.05f, soundVolume), soundPitch);
    }

    // ── Server: PLAYER mode follow logic ──────────────────────────
    private void tickPlayerServer() {
        // Player-mode movement: validate the owner, compute the formation spot, nudge it away from
        // siblings, then move and rotate toward it.
        UUID ownerUuid = getOwnerUuid();
        MinecraftServer server = this.getServer();
        if (ownerUuid == null || server == null) { discard(); return; }

        ServerPlayer owner = server.getPlayerList().getPlayer(ownerUuid);
        // Discards when the owner is offline, removed, dead or in another level, or when
        // BalloonManager no longer lists this entity for that owner.
        if (owner == null || owner.isRemoved() || !owner.isAlive()
            || owner.level() != this.level()
            || !BalloonManager.isEntityRegisteredForPlayer(ownerUuid, this)) {
            discard();
            return;
        }

        Vec3 target = computePlayerTargetPos(owner);
        // A single balloon has no siblings to push against, so the entity query is skipped.
        if (getTotalSlots() > 1 && this.level() instanceof ServerLevel sl) {
            target = resolvePlayerSiblingRepulsion(sl, ownerUuid, target);
        }
        // Jarak > batas = langsung snap ke target, selain itu bergerak halus (lerp)
        double maxDist = BalloonConfig.getTeleportDistance();
        double distSq  = this.distanceToSqr(target);
        // Compared in squared form to avoid a square root; with a teleport distance of 8 the
        // balloon snaps once it is more than 8 blocks (64 squared) away.
        if (distSq > maxDist * maxDist) {
            this.setPos(target.x, target.y, target.z);
            this.setDeltaMovement(Vec3.ZERO);
        } else {
            double lerp = 0.25; // 0.25 → halus, 1.0 → nempel instant
            // Each tick closes a quarter of the gap (4 → 3 → 2.25 ...), an eased approach; the
            // step is also set as delta movement.
            double dx = (target.x - this.getX()) * lerp;
            double dy = (target.y - this.getY()) * lerp;
            double dz = (target.z - this.getZ()) * lerp;
            this.setDeltaMovement(dx, dy, dz);
            this.setPos(this.getX() + dx, this.getY() + dy, this.getZ() + dz);
        }
        // Berputar sesuai rotationSpeed, kalau tidak ada ikut arah badan player secara halus.
        float rotSpeed = getRotationSpeed();
        if (Math.abs(rotSpeed) > 0.001F) {
            this.setYRot(Mth.wrapDegrees(this.getYRot() + rotSpeed));
        } else {
            // Without a rotation speed the balloon turns 15% of the wrapped yaw difference toward
            // the owner's body each tick.
            float targetYaw = owner.yBodyRot;
            float diff      = Mth.wrapDegrees(targetYaw - this.getYRot());
            this.setYRot(this.getYRot() + diff * 0.15f);
        }
    }

    /**
     * Dorong balon saat terlalu dekat dengan balon lain milik pemilik yang sama agar tidak menumpuk.
     */
    private Vec3 resolvePlayerSiblingRepulsion(ServerLevel sl, UUID ownerUuid, Vec3 target) {
        // Siblings are found within 3 blocks of the current bounding box, but distances are
        // measured from the target to each sibling's current position.
        double minSep   = 1.15D;
        AABB    probe   = this.getBoundingBox().inflate(3.0D);
        List<BalloonEntity> others = sl.getEntitiesOfClass(BalloonEntity.class, probe, o ->
            o != this && !o.isRemoved() && !o.isStaticMode() && ownerUuid.equals(o.getOwnerUuid()));
        if (others.isEmpty()) return target;

        double px = 0, py = 0, pz = 0;
        for (BalloonEntity o : others) {
            double dx = target.x - o.getX();
            double dy = target.y - o.getY();
            double dz = target.z - o.getZ();
            double dsq = dx * dx + dy * dy + dz * dz;
            // The push is proportional to the overlap: a target 0.5 from a sibling gets (1.15 −
            // 0.5) × 0.75 = 0.4875 along the horizontal direction, with the vertical part scaled
            // by 0.45.
            if (dsq < minSep * minSep) {
                double d = Math.sqrt(dsq);
                // For coincident positions the slot difference × 2.1 radians gives a fixed
                // direction; the two balloons get negated angles, so their z pushes oppose, and d
                // = 1 gives a push of (1.15 − 1) × 0.75 = 0.1125.
                if (d < 0.001D) {
                    double aid = (getSlotIndex() - o.getSlotIndex()) * 2.1D;
                    dx = Math.cos(aid);
                    dz = Math.sin(aid);
                    dy = 0.25D;
                    d = 1.0D;
                }
                double push = (minSep - d) * 0.75D;
                px += (dx / d) * push;
                py += (dy / d) * push * 0.45D;
                pz += (dz / d) * push;
            }
        }
        return target.add(px, py, pz);
    }

    /**
     * Orbit moves 2.4° per tick with slots evenly spaced (3 balloons at 0°, 120°, 240°). Otherwise
     * a single balloon sits at 28°, and several fan over min(200, 72 × (total − 1)) degrees: 3
     * balloons get −72°, 0°, 72°, and 4 are capped at 200° (−100°, −33.3°, 33.3°, 100°).
     */
    private Vec3 computePlayerTargetPos(Player owner) {
        int slot         = getSlotIndex();
        int total        = Math.max(1, getTotalSlots());
        String preset    = getAnimPreset();

        double bodyYawDeg = owner.yBodyRot;
        double offsetDeg;
        if ("orbit".equals(preset)) {
            offsetDeg = tickCount * 2.4 + (360.0 * slot / total);
        } else {
            if (total == 1) {
                offsetDeg = 28.0;
            } else {
                double span = Math.min(200.0, 72.0 * (total - 1));
                offsetDeg = -span * 0.5 + span * slot / (total - 1);
            }
        }

        // The offset (sin, −cos) of the yaw points opposite the facing direction, so offset 0 is
        // directly behind the owner.
        double angleRad = Math.toRadians(bodyYawDeg + offsetDeg);
        // Dengan 4+ balon, slot ganjil digeser ke radius luar agar tidak bertindih.
        double ringExtra = (total >= 4 && (slot % 2) == 1) ? 0.55D : 0.0D;
        // Extra radius for several balloons: with 4 balloons, slot 0 gets 0.48 + 0.16 × 3 = 0.96
        // beyond the follow distance and slot 1 gets 0.55 more, 1.51.
        double radius    = BalloonConfig.getPlayerFollowDistance()
            + (total > 1 ? (0.48 + 0.16 * Math.min(4, total - 1) + ringExtra) : 0.0);
        double tx = owner.getX() + Math.sin(angleRad) * radius;
        double tz = owner.getZ() - Math.cos(angleRad) * radius;
        // Heights are staggered: odd slots add 0.42 and each pair of slots adds 0.22, so slot 3
        // sits 0.64 higher than slot 0.
        double ty = owner.getY() + owner.getBbHeight()
                  + BalloonConfig.getPlayerFollowHeight()
                  + (total > 1 ? (0.42 * (slot % 2) + 0.22 * (slot / 2)) : 0.0);

        // The figure-eight wiggle is added along world X and Z, not relative to the owner's
        // facing.
        if ("figure8".equals(preset)) {
            double ft = tickCount * 0.06 + slot * 1.1;
            tx += Math.sin(ft) * 0.35;
            tz += Math.sin(2 * ft) * 0.2;
        }

        return new Vec3(tx, ty, tz);
    }

    // ── Server: STATIC mode physics ───────────────────────────────
    private void tickStaticServer() {
        // Snaps when more than 2 blocks away (4.0 squared), otherwise closes 22% of the gap per
        // tick; it spins only with a nonzero rotation speed, having no owner to face.
        Vec3 target = computeStaticTargetPos();
        double distSq = this.distanceToSqr(target);

        if (distSq > 4.0) {
            this.setPos(target.x, target.y, target.z);
            this.setDeltaMovement(Vec3.ZERO);
        } else {
            double lerp = 0.22;
            double dx = (target.x - this.getX()) * lerp;
            double dy = (target.y - this.getY()) * lerp;
            double dz = (target.z - this.getZ()) * lerp;
            this.setDeltaMovement(dx, dy, dz);
            this.setPos(this.getX() + dx, this.getY() + dy, this.getZ() + dz);
        }

        float rotSpeed = getRotationSpeed();
        if (Math.abs(rotSpeed) > 0.001f) {
            this.setYRot(Mth.wrapDegrees(this.getYRot() + rotSpeed));
        }
    }

    /**
     * Several balloons share a circle around the anchor: 2 use radius 0.36 at opposite angles, 5
     * use 0.36 × min(1.6, 2) = 0.576, and height steps 0, 0.16, 0.32 by slot % 3.
     */
    public Vec3 computeStaticTargetPos() {
        double ax = getAnchorX();
        double ay = getAnchorY() + getRopeLength();
        double az = getAnchorZ();

        int slot  = getSlotIndex();
        int total = Math.max(1, getTotalSlots());
        String preset = getAnimPreset();

        if (total > 1) {
            double angle  = (Math.PI * 2.0) * slot / total;
            double radius = 0.36 * Math.min(1.6, Math.sqrt(total - 1.0));
            ax += Math.cos(angle) * radius;
            az += Math.sin(angle) * radius;
            ay += 0.16 * (slot % 3);
        }

        if ("orbit".equals(preset)) {
            // Orbit advances 0.04 radians per tick, about 157 ticks per circle, keeping slots
            // evenly phased.
            double oa = tickCount * 0.04 + (Math.PI * 2.0) * slot / total;
            ax += Math.cos(oa) * 0.38;
            az += Math.sin(oa) * 0.38;
        } else if ("figure8".equals(preset)) {
            double ft = tickCount * 0.05 + slot * 1.2;
            ax += Math.sin(ft) * 0.38;
            az += Math.sin(2 * ft) * 0.18;
        }

        return new Vec3(ax, ay, az);
    }

    // ── Interaction ───────────────────────────────────────────────
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // PLAYER mode: never take damage.
        if (!isStaticMode()) return true;
        // STATIC mode (only when popOnRapidDamage is on): allow player/mob/explosion damage.
        if (!BalloonConfig.isPopOnRapidDamage()) return true;
        if (isPopping()) return true; // already popping — ignore further hits
        // Damage with no causing entity is refused unless its type is tagged as an explosion.
        if (source.getEntity() == null && !source.is(DamageTypeTags.IS_EXPLOSION)) return true;
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // hurt repeats the gates of isInvulnerableTo, so it only counts hits on a poppable,
        // non-popping static balloon.
        if (!isStaticMode() || !BalloonConfig.isPopOnRapidDamage() || isPopping()) return false;
        if (amount <= 0f) return false;
        if (source.getEntity() == null && !source.is(DamageTypeTags.IS_EXPLOSION)) return false;
        // Clients report the hit as taken, but only the server counts it.
        if (level().isClientSide) return true;

        // The window is measured in wall-clock time, not ticks. With a 1.5 s window (1500 ms) and
        // 3 hits to pop, hits at 0, 600 and 1400 ms pop; hits at 0 and 1700 ms leave only the
        // second counted.
        long now = System.currentTimeMillis();
        long windowMs = Math.round(BalloonConfig.getRapidDamageWindowSeconds() * 1000f);
        int hitsToPop = BalloonConfig.getRapidDamageHitsToPop();
        while (!staticDamageTimestamps.isEmpty() && (now - staticDamageTimestamps.peekFirst()) > windowMs) {
            staticDamageTimestamps.pollFirst();
        }
        staticDamageTimestamps.addLast(now);
        // With hitsToPop at 1 or less the first accepted hit pops; clearing the deque means a
        // later pop starts counting from zero.
        if (staticDamageTimestamps.size() >= hitsToPop) {
            staticDamageTimestamps.clear();
            triggerPopAnimation();
        } else {
            // Partial progress becomes stress, capped at 0.95 so only a real pop reaches 1: 2 hits
            // of 4 give 0.5.
            float stress = Math.min(0.95f, staticDamageTimestamps.size() / (float) hitsToPop);
            applyDamageStress(stress);
        }
        return true;
    }

    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        // PLAYER mode: invulnerable to explosions. STATIC mode (pop feature off): same.
        // Only when popping-on-rapid-damage is enabled do we let explosions through.
        return !isStaticMode() || !BalloonConfig.isPopOnRapidDamage();
    }

    @Override
    public boolean fireImmune() { return true; }

    @Override
    public boolean isPickable() {
        // Only a poppable static balloon is clickable — everything else is invisible
        // to interactions so it never blocks the player view or swallows their clicks.
        return isStaticMode() && BalloonConfig.isPopOnRapidDamage() && !isPopping();
    }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public boolean canBeCollidedWith() { return false; }

    @Override
    public boolean skipAttackInteraction(net.minecraft.world.entity.Entity entity) {
        // Lets the attack reach hurt() — we then decide there whether to ignore or pop.
        return !isStaticMode() || !BalloonConfig.isPopOnRapidDamage() || isPopping();
    }

    /**
     * Right-clicks do nothing here, so other handlers can act.
     */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult interactAt(Player player, Vec3 vec, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ── Persistence ───────────────────────────────────────────────
    @Override public boolean canUsePortal(boolean allowPassengers)       { return false; }
    @Override public boolean canChangeDimensions(Level f, Level t)        { return false; }
    /**
     * Only static balloons are written with the world; player-mode balloons are not saved.
     */
    @Override public boolean shouldBeSaved()                              { return isStaticMode(); }

    /**
     * Saves identity, tint, custom color, mode, anchor, rope and slot; animation, particle and
     * sound settings are not written.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("BalloonId",   getBalloonId());
        tag.putString("ModelId",     getModelId());
        tag.putString("TextureId",   getTextureId());
        tag.putInt   ("TintRgb",     getTintRgb());
        tag.putInt   ("CustomRgb",   customRgb);
        tag.putBoolean("StaticMode", isStaticMode());
        tag.putFloat ("AnchorX",     getAnchorX());
        tag.putFloat ("AnchorY",     getAnchorY());
        tag.putFloat ("AnchorZ",     getAnchorZ());
        tag.putFloat ("RopeLength",  getRopeLength());
        tag.putInt   ("SlotIndex",   getSlotIndex());
        tag.putInt   ("TotalSlots",  getTotalSlots());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        String id        = tag.getString("BalloonId");
        // A missing CustomRgb means no custom color (-1).
        int    rgb       = tag.contains("CustomRgb", Tag.TAG_INT) ? tag.getInt("CustomRgb") : -1;
        boolean isStatic = tag.getBoolean("StaticMode");
        float ax = tag.getFloat("AnchorX");
        float ay = tag.getFloat("AnchorY");
        float az = tag.getFloat("AnchorZ");
        // A missing rope length falls back to the configured static rope length.
        float rope = tag.contains("RopeLength", Tag.TAG_FLOAT)
            ? tag.getFloat("RopeLength") : BalloonConfig.getStaticRopeLength();
        int slot  = tag.getInt("SlotIndex");
        int total = Math.max(1, tag.getInt("TotalSlots"));

        this.customRgb = rgb;
        entityData.set(DATA_BALLOON_ID, id);
        // Static mode is restored from the saved flag; otherwise the mode stays at its default of
        // false.
        if (isStatic) configureStaticMode(new Vec3(ax, ay, az), rope, slot, total);

        // A known definition is reapplied, recomputing model, texture and tint from current config
        // and resetting animation, particle and sound settings; the saved model, texture and tint
        // are used only when the id is no longer defined.
        BalloonConfig.BalloonDefinition def = BalloonConfig.getBalloon(id);
        if (def != null) {
            applyDefinition(def, rgb);
            return;
        }
        if (tag.contains("ModelId", Tag.TAG_STRING))   entityData.set(DATA_MODEL_ID,   tag.getString("ModelId"));
        if (tag.contains("TextureId", Tag.TAG_STRING)) entityData.set(DATA_TEXTURE_ID, tag.getString("TextureId"));
        if (tag.contains("TintRgb", Tag.TAG_INT))      entityData.set(DATA_TINT_RGB,   tag.getInt("TintRgb"));
    }
}
