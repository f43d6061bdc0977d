/*
 * Shows a temporary boss effect model that is invulnerable, passes through blocks and cannot be
 * targeted or pushed, and can optionally hurt nearby players. The model name, animation, animation
 * start tick, scale and follow settings live in synced entity data, so the client renderer reads
 * the same values the server writes. Callers create it with spawn or spawnFollowing, which
 * configure it before adding it to the level, and then may call setBehavior on the server to pick
 * a damage mode. Each tick it first tracks its followed entity on both sides. On the server only,
 * it then runs the chosen behavior and removes itself once tickCount reaches maxAge.
 */
package com.zalrabex.addons.entity.boss;

import com.zalrabex.addons.init.ModEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Entidad no colisionable que muestra un modelo temporal de efecto de boss
 * y anima su {@link #DATA_ANIM}.
 *
 * <p>Todo se sincroniza por {@code SynchedEntityData} para que el cliente conozca
 * el modelo, la animación y el tick de inicio sin depender solo de partículas.
 *
 * <h3>Modos opcionales</h3>
 * <ul>
 *   <li><b>Visual puro</b> (por defecto): solo render.</li>
 *   <li><b>Furacas</b>: daño sostenido por las esporas + veneno.</li>
 *   <li><b>Amonde</b>: veneno intenso + knockback al aliento; trampa que ralentiza y daña.</li>
 * </ul>
 */
public class BossVfxEntity extends Entity {

    /** Solo render / visual genérico. */
    public static final int BEHAVIOR_VISUAL_ONLY = 0;
    /** Esporas de Furacas — daño + veneno cada segundo. */
    public static final int BEHAVIOR_FURACAS_POWER = 1;
    /** Aliento de Amonde — veneno fuerte + empuje. */
    public static final int BEHAVIOR_AMONDE_POISON = 2;
    /** Trampa de Amonde — slowness + golpe de trampa al activarse. */
    public static final int BEHAVIOR_AMONDE_TRAP = 3;

    /**
     * Model name for the renderer; configure and playAnim store null as an empty string.
     */
    private static final EntityDataAccessor<String> DATA_MODEL =
            SynchedEntityData.defineId(BossVfxEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_ANIM =
            SynchedEntityData.defineId(BossVfxEntity.class, EntityDataSerializers.STRING);
    /**
     * Value of tickCount when the current animation began, so the client can work out how far into
     * the animation it is.
     */
    private static final EntityDataAccessor<Integer> DATA_ANIM_START =
            SynchedEntityData.defineId(BossVfxEntity.class, EntityDataSerializers.INT);
    /**
     * Render scale; configure raises it to at least 0.1, but loading from save data does not clamp
     * it.
     */
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.defineId(BossVfxEntity.class, EntityDataSerializers.FLOAT);
    /** Id de entidad a seguir; -1 = posición fija. */
    private static final EntityDataAccessor<Integer> DATA_FOLLOW_ID =
            SynchedEntityData.defineId(BossVfxEntity.class, EntityDataSerializers.INT);
    /**
     * Added to the followed entity's Y on every tick, so a value of 2 keeps the effect two blocks
     * above its feet.
     */
    private static final EntityDataAccessor<Float> DATA_FOLLOW_Y_OFF =
            SynchedEntityData.defineId(BossVfxEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Defaults to true, so a following effect turns with its target's body unless told otherwise.
     */
    private static final EntityDataAccessor<Boolean> DATA_FOLLOW_YAW =
            SynchedEntityData.defineId(BossVfxEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Lifetime in ticks, kept only on the server and not synced; configure clamps it to at least
     * 2.
     */
    private int maxAge = 60;
    /**
     * Holds one of the BEHAVIOR constants; any other value reaches the empty default branch and
     * does nothing.
     */
    private int behavior = BEHAVIOR_VISUAL_ONLY;
    /**
     * Serves both as the box inflation and as the distance cutoff; for example, a radius of 4
     * spreads the particles 2 blocks each way.
     */
    private float effectRadius = 0f;
    private float effectDamage = 0f;
    /**
     * Resolved again on every server tick; if it is missing or the owner is dead, damage uses the
     * magic source instead of a mob attack.
     */
    @Nullable
    private UUID ownerUuid;

    public BossVfxEntity(EntityType<? extends BossVfxEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    /** Spawnea un VFX temporal en posición fija. */
    public static BossVfxEntity spawn(ServerLevel level, Vec3 pos, float yaw,
                                      String modelName, String animName,
                                      int durationTicks, float scale) {
        // Configuring before addFreshEntity means the synced values are already set when the
        // entity enters the level.
        BossVfxEntity vfx = new BossVfxEntity(ModEntities.BOSS_VFX.get(), level);
        vfx.moveTo(pos.x, pos.y, pos.z, yaw, 0f);
        vfx.setYRot(yaw);
        vfx.configure(modelName, animName, durationTicks, scale);
        level.addFreshEntity(vfx);
        return vfx;
    }

    /**
     * Spawnea un VFX que sigue a {@code target} cada tick.
     *
     * @param yOffset     altura respecto al target (0 = a la altura de pies)
     * @param followYaw   si true, rota con el cuerpo del target
     */
    public static BossVfxEntity spawnFollowing(ServerLevel level, LivingEntity target,
                                               float yOffset, boolean followYaw,
                                               String modelName, String animName,
                                               int durationTicks, float scale) {
        BossVfxEntity vfx = new BossVfxEntity(ModEntities.BOSS_VFX.get(), level);
        // The start position uses the same formula as the follow step in tick, so the first frame
        // already lines up with the target.
        vfx.moveTo(target.getX(), target.getY() + yOffset, target.getZ(), target.yBodyRot, 0f);
        vfx.configure(modelName, animName, durationTicks, scale);
        // Stores the network entity id that tick looks up, and also makes the target the owner; a
        // later setBehavior call replaces that owner.
        vfx.entityData.set(DATA_FOLLOW_ID, target.getId());
        vfx.entityData.set(DATA_FOLLOW_Y_OFF, yOffset);
        vfx.entityData.set(DATA_FOLLOW_YAW, followYaw);
        vfx.ownerUuid = target.getUUID();
        level.addFreshEntity(vfx);
        return vfx;
    }

    /** Configura modelo/anim/duración tras spawn (o re-sincroniza). */
    public void configure(String modelName, String animName, int durationTicks, float scale) {
        this.entityData.set(DATA_MODEL, modelName == null ? "" : modelName);
        this.entityData.set(DATA_ANIM, animName == null ? "" : animName);
        // Resets the start tick to the current tickCount, so calling configure again restarts the
        // animation's timing.
        this.entityData.set(DATA_ANIM_START, this.tickCount);
        this.entityData.set(DATA_SCALE, Math.max(0.1f, scale));
        // Enforces a minimum lifetime of 2 ticks, so 0 becomes 2.
        this.maxAge = Math.max(2, durationTicks);
    }

    /** Configura daño/radio/comportamiento (server). */
    public void setBehavior(@Nullable LivingEntity owner, int behavior, float radius, float damage) {
        // Passing a null owner clears any owner set earlier, including the one from
        // spawnFollowing.
        this.ownerUuid = owner != null ? owner.getUUID() : null;
        this.behavior = behavior;
        this.effectRadius = radius;
        this.effectDamage = damage;
    }

    /** Fuerza reset de animación. */
    public void playAnim(String animName) {
        this.entityData.set(DATA_ANIM, animName == null ? "" : animName);
        this.entityData.set(DATA_ANIM_START, this.tickCount);
    }

    public String getModelName() {
        return this.entityData.get(DATA_MODEL);
    }

    public String getAnimName() {
        return this.entityData.get(DATA_ANIM);
    }

    public int getAnimStartTick() {
        return this.entityData.get(DATA_ANIM_START);
    }

    public float getVfxScale() {
        return this.entityData.get(DATA_SCALE);
    }

    public int getFollowId() {
        return this.entityData.get(DATA_FOLLOW_ID);
    }

    public float getFollowYOffset() {
        return this.entityData.get(DATA_FOLLOW_Y_OFF);
    }

    public boolean isFollowingYaw() {
        return this.entityData.get(DATA_FOLLOW_YAW);
    }

    /**
     * The follow id defaults to -1, which tick treats as a fixed position.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_MODEL, "");
        builder.define(DATA_ANIM, "");
        builder.define(DATA_ANIM_START, 0);
        builder.define(DATA_SCALE, 1.0f);
        builder.define(DATA_FOLLOW_ID, -1);
        builder.define(DATA_FOLLOW_Y_OFF, 0.0f);
        builder.define(DATA_FOLLOW_YAW, true);
    }

    @Override
    public void tick() {
        super.tick();

        // Runs on client and server alike, so the client moves the effect itself; when the target
        // is gone, only the server discards it.
        int followId = getFollowId();
        if (followId >= 0) {
            Entity followed = this.level().getEntity(followId);
            if (followed != null && followed.isAlive()) {
                this.setPos(followed.getX(), followed.getY() + getFollowYOffset(), followed.getZ());
                if (isFollowingYaw() && followed instanceof LivingEntity le) {
                    setYRot(le.yBodyRot);
                    // Setting the previous yaw from the target's previous body yaw keeps frame
                    // interpolation in step with the target.
                    this.yRotO = le.yBodyRotO;
                }
            } else if (!this.level().isClientSide) {
                discard();
                return;
            }
        }

        // The client stops here, because behaviors and expiry run only on the server.
        if (this.level().isClientSide) {
            return;
        }

        if (this.level() instanceof ServerLevel sl) {
            tickServerBehavior(sl);
        }

        // Expiry is checked after the behavior step, so the behavior still runs on tick maxAge
        // itself.
        if (this.tickCount >= this.maxAge) {
            this.discard();
        }
    }

    private void tickServerBehavior(ServerLevel sl) {
        if (this.behavior == BEHAVIOR_VISUAL_ONLY) {
            return;
        }
        LivingEntity owner = null;
        if (this.ownerUuid != null && sl.getEntity(this.ownerUuid) instanceof LivingEntity le && le.isAlive()) {
            owner = le;
        }

        switch (this.behavior) {
            case BEHAVIOR_FURACAS_POWER -> {
                // Cada 20 ticks: nube de esporas + daño a jugadores (no al boss).
                if (this.tickCount % 20 == 0) {
                    sl.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                            getX(), getY() + 1.0, getZ(),
                            28, effectRadius * 0.5, 1.2, effectRadius * 0.5, 0.02);
                    // The inflated box is a coarse first filter; distanceTo then keeps only
                    // players within effectRadius in three dimensions.
                    for (Player p : sl.getEntitiesOfClass(Player.class, getBoundingBox().inflate(effectRadius),
                            pl -> pl.isAlive() && !pl.isCreative() && !pl.isSpectator())) {
                        if (p.distanceTo(this) <= effectRadius) {
                            // When an owner is present, the damage is attributed to it as a mob
                            // attack.
                            p.hurt(owner != null
                                    ? sl.damageSources().mobAttack(owner)
                                    : sl.damageSources().magic(), effectDamage);
                            p.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
                        }
                    }
                }
            }
            case BEHAVIOR_AMONDE_POISON -> {
                // Toxicidad del aliento: partículas + ticks de daño corrosivo cada 10 ticks.
                if (this.tickCount == 1) {
                    sl.playSound(null, this.blockPosition(), SoundEvents.RAID_HORN.value(),
                            SoundSource.HOSTILE, 0.9F, 0.55F);
                }
                if (this.tickCount % 10 == 0) {
                    sl.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0xFF42D632),
                            getX(), getY() + 1.2, getZ(), 18, effectRadius * 0.45, 0.9, effectRadius * 0.45, 0.05);
                    // Nested inside the 10-tick pulse, so the slide sound plays on every other
                    // pulse, for example ticks 20 and 40.
                    if (this.tickCount % 20 == 0) {
                        sl.playSound(null, this.blockPosition(), SoundEvents.BREEZE_SLIDE,
                                SoundSource.HOSTILE, 1.1F, 0.7F);
                    }
                    for (Player p : sl.getEntitiesOfClass(Player.class, getBoundingBox().inflate(effectRadius),
                            pl -> pl.isAlive() && !pl.isCreative() && !pl.isSpectator())) {
                        if (p.distanceTo(this) <= effectRadius) {
                            p.hurt(owner != null
                                    ? sl.damageSources().mobAttack(owner)
                                    : sl.damageSources().magic(), effectDamage);
                            // Applies Poison II (amplifier 1) for 80 ticks.
                            p.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1));
                            Vec3 away = p.position().subtract(this.position());
                            // Pushes horizontally away from the center; a player within 0.1 blocks
                            // of it horizontally is pushed along +X instead.
                            Vec3 dir = away.horizontalDistanceSqr() > 0.01
                                    ? new Vec3(away.x, 0, away.z).normalize()
                                    : new Vec3(1, 0, 0);
                            p.push(dir.x * 0.45, 0.35, dir.z * 0.45);
                            // Flags the player's velocity so the knockback is sent to that
                            // player's client.
                            p.hurtMarked = true;
                        }
                    }
                }
            }
            case BEHAVIOR_AMONDE_TRAP -> {
                // Sonidos en los ticks 7 y 22; en el tick 21 la trampa aprisiona a jugadores cercanos.
                if (this.tickCount == 7 || this.tickCount == 22) {
                    sl.playSound(null, this.blockPosition(), SoundEvents.EVOKER_FANGS_ATTACK,
                            SoundSource.HOSTILE, 1.2F, this.tickCount == 7 ? 0.5F : 0.9F);
                }
                if (this.tickCount == 21) {
                    // For example, with damage 4 the trap deals 6 on closing and applies Slowness
                    // amplifier 5 for 60 ticks.
                    for (Player p : sl.getEntitiesOfClass(Player.class, getBoundingBox().inflate(effectRadius),
                            pl -> pl.isAlive() && !pl.isCreative() && !pl.isSpectator())) {
                        // Uses horizontal distance only, so height is limited just by the inflated
                        // bounding box.
                        if (Math.hypot(p.getX() - getX(), p.getZ() - getZ()) <= effectRadius) {
                            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 5));
                            p.hurt(owner != null
                                    ? sl.damageSources().mobAttack(owner)
                                    : sl.damageSources().magic(), effectDamage * 1.5F);
                        }
                    }
                }
                // Daño sostenido mientras la trampa esté activa (ticks 22–70).
                if (this.tickCount >= 22 && this.tickCount <= 70 && this.tickCount % 10 == 0) {
                    for (Player p : sl.getEntitiesOfClass(Player.class, getBoundingBox().inflate(effectRadius),
                            pl -> pl.isAlive() && !pl.isCreative() && !pl.isSpectator())) {
                        if (Math.hypot(p.getX() - getX(), p.getZ() - getZ()) <= effectRadius) {
                            p.hurt(owner != null
                                    ? sl.damageSources().mobAttack(owner)
                                    : sl.damageSources().magic(), effectDamage);
                        }
                    }
                }
                if (this.tickCount == 70) {
                    sl.playSound(null, this.blockPosition(), SoundEvents.MUD_BREAK,
                            SoundSource.HOSTILE, 1.2F, 0.4F);
                    sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.5, getZ(), 10, 0.4, 0.4, 0.4, 0.03);
                }
            }
            default -> {}
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * Compares squared distances, so the effect renders within 128 blocks.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 128.0 * 128.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys keep their current values; maxAge is not clamped here.
        if (tag.contains("Model")) this.entityData.set(DATA_MODEL, tag.getString("Model"));
        if (tag.contains("Anim")) this.entityData.set(DATA_ANIM, tag.getString("Anim"));
        if (tag.contains("Scale")) this.entityData.set(DATA_SCALE, tag.getFloat("Scale"));
        if (tag.contains("MaxAge")) this.maxAge = tag.getInt("MaxAge");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only these four values are written, so after a reload the effect has no follow target,
        // no owner, and the visual-only behavior.
        tag.putString("Model", getModelName());
        tag.putString("Anim", getAnimName());
        tag.putFloat("Scale", getVfxScale());
        tag.putInt("MaxAge", this.maxAge);
    }
}
