/*
 * Defines a guided missile with GeckoLib support that deals a direct hit and then explodes. Damage
 * and explosion numbers live in local fields set before the constructor body runs; the constructor
 * also copies them into the superclass. On an entity hit on the server, it notifies a player
 * owner, damages the target, explodes and is removed. On a block hit, the outcome depends on the
 * block's hardness and the ExplosionConfig switches: it explodes and is removed at once, or
 * explodes on the first breakable hit, breaks further blocks and is removed after a delay of 3 via
 * Mod.queueServerWork.
 */
package com.zalrabex.addons.entity.projectile;

import com.atsuishio.superbwarfare.Mod;
import com.atsuishio.superbwarfare.config.server.ExplosionConfig;
import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.atsuishio.superbwarfare.init.ModDamageTypes;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.init.ModSounds;
import com.atsuishio.superbwarfare.network.NetworkRegistry;
import com.atsuishio.superbwarfare.network.message.receive.ClientIndicatorMessage;
import com.atsuishio.superbwarfare.tools.DamageHandler;
import com.atsuishio.superbwarfare.tools.ProjectileTool;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Agm114Entity extends MissileProjectile implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Field initializers run before the constructor body, so the setters below receive 1100, 180
     * and 12. The hit handlers read these fields directly.
     */
    private float damage = 1100f;
    private float explosionDamage = 180;
    private float explosionRadius = 12;

    public Agm114Entity(EntityType<? extends Agm114Entity> type, Level level) {
        super((EntityType) type, level);
        this.f_19811_ = true;
        this.setDamage(damage);
        this.setExplosionDamage(explosionDamage);
        this.setExplosionRadius(explosionRadius);
        this.distracted = false;
        // The missile starts with a durability of 25.
        this.setDurability(25);
    }

    @NotNull
    protected Item m_7881_() {
        return ModItems.LARGE_ANTI_GROUND_MISSILE.get();
    }

    @Override
    protected void m_5790_(@NotNull EntityHitResult result) {
        super.m_5790_(result);
        Entity entity = result.m_82443_();
        // Hits on the owner, or on whatever the owner's m_20202_() returns, are skipped. Because
        // && binds tighter than ||, the second test only runs when the owner is non-null.
        if (entity == this.m_19749_() || this.m_19749_() != null && entity == this.m_19749_().m_20202_()) {
            return;
        }

        if (this.m_9236_() instanceof ServerLevel) {
            // Only a ServerPlayer owner receives the sound and the indicator packet. Other owners,
            // or no owner, still go on to the damage below.
            if (this.m_19749_() instanceof LivingEntity living && !living.m_9236_().m_5776_() && living instanceof ServerPlayer player) {
                living.m_9236_().m_5594_(null, living.m_20183_(), ModSounds.INDICATION.get(), SoundSource.VOICE, 1, 1);
                // Sends ClientIndicatorMessage(0, 5) only to the owning player.
                NetworkRegistry.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new ClientIndicatorMessage(0, 5));
            }
            // Direct hit damage uses the local damage field (1100 unless changed), with this
            // missile as the source and the owner as the attacker.
            DamageHandler.doDamage(entity, ModDamageTypes.causeProjectileHitDamage(this.m_9236_().m_9598_(), this, this.m_19749_()), damage);

            if (entity instanceof LivingEntity) {
                // Only living targets get f_19802_ reset to 0, and the reset happens before the
                // explosion below is applied.
                entity.f_19802_ = 0;
            }

            // The explosion always follows a direct hit on the server, using explosionDamage and
            // explosionRadius, with 2 as the last argument.
            ProjectileTool.causeCustomExplode(this, explosionDamage, explosionRadius, 2);

            this.m_146870_();
        }

    }

    @Override
    public void m_8060_(@NotNull BlockHitResult blockHitResult) {
        super.m_8060_(blockHitResult);
        if (!(this.m_9236_() instanceof ServerLevel)) {
            return;
        }
        BlockPos resultPos = blockHitResult.m_82425_();
        // Hardness comes from the block at the hit position; a value of exactly -1.0 takes the
        // final else branch, which explodes the missile and removes it immediately.
        float hardness = this.m_9236_().m_8055_(resultPos).m_60734_().m_155943_();
        if (hardness != -1.0f) {
            if (ExplosionConfig.EXPLOSION_DESTROY.get()) {

                // getFirstHit gates the explosion, so a missile that keeps hitting blocks during
                // the delay before removal explodes only once.
                if (this.getFirstHit()) {
                    ProjectileTool.causeCustomExplode(this, explosionDamage, explosionRadius, 2);
                    this.setFirstHit(false);
                    // Removal is deferred rather than immediate, which leaves the missile alive
                    // for the queued delay of 3 while later block hits can still reach the branch
                    // below.
                    Mod.queueServerWork(3, this::m_146870_);
                }

                // This runs on every breakable block hit, not just the first.
                if (ExplosionConfig.EXTRA_EXPLOSION_EFFECT.get()) {
                    this.m_9236_().m_46961_(resultPos, true);
                }
            } else {
                // With EXPLOSION_DESTROY off, the missile explodes and is removed at once.
                ProjectileTool.causeCustomExplode(this, explosionDamage, explosionRadius, 2);
                this.m_146870_();
            }
        } else {
            ProjectileTool.causeCustomExplode(this, explosionDamage, explosionRadius, 2);
            this.m_146870_();
        }

    }

    /**
     * No animation controllers are registered, so the model is only posed by the renderer.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
