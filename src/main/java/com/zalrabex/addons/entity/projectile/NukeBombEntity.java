/*
 * Defines a projectile bomb that detonates on the server when it hits a block or, during per-tick
 * updates, once f_19797_ passes 600 or its synced HEALTH falls to zero or below, then calls
 * m_146870_. Detonation fires two CustomExplosion blasts from the same point: a strong inner one,
 * and a weaker one three and a half times wider. It then walks every block position in a sphere of
 * explosionRadius around the bomb's block position, clearing the core, randomly thinning a middle
 * shell and sparsely breaking the rim. Damage whose source entity is another NukeBombEntity with
 * the same m_19749_() value is refused.
 */
package com.zalrabex.addons.entity.projectile;

import com.atsuishio.superbwarfare.entity.projectile.DestroyableProjectile;
import com.atsuishio.superbwarfare.init.ModDamageTypes;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.tools.CustomExplosion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NukeBombEntity extends DestroyableProjectile implements GeoEntity {

    /**
     * GeckoLib state for this instance, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Explosion settings used by causeNuclearExplosion and also pushed to the parent through the
     * setters in the constructor.
     */
    private float explosionDamage = 15000;
    private float explosionRadius = 75.0f;

    public NukeBombEntity(EntityType<? extends NukeBombEntity> type, Level world) {
        super((EntityType<? extends DestroyableProjectile>) type, world);
        this.f_19811_ = true;
        // Field initializers run after super() returns and before this line, so the setters
        // receive 75 and 15000 rather than zero.
        this.setExplosionRadius(explosionRadius);
        this.setExplosionDamage(explosionDamage);
    }

    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        // Hits from another NukeBombEntity that shares this bomb's m_19749_() value return false
        // without reaching super. This applies to both null values too, since == compares
        // references. Every other source goes through the parent's handling.
        Entity entity = source.m_7640_();
        if (entity instanceof NukeBombEntity nukeBombEntity && nukeBombEntity.m_19749_() == this.m_19749_()) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    @NotNull
    protected Item m_7881_() {
        // Returns the existing medium aerial bomb item as this projectile's item.
        return ModItems.MEDIUM_AERIAL_BOMB.get();
    }

    @Override
    protected void m_8060_(@NotNull BlockHitResult result) {
        // The parent's block-hit handling runs first. Only a ServerLevel runs the explosion, while
        // m_146870_ is called on either side so the entity goes away in both.
        super.m_8060_(result);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            causeNuclearExplosion(serverLevel);
        }
        this.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // super.m_8119_() runs before this check, so the parent's update for this tick, including
        // any HEALTH change it makes, is already applied. Either condition detonates the bomb,
        // with the same server-only explosion as on a block hit.
        if (this.f_19797_ > 600 || this.f_19804_.m_135370_(HEALTH) <= 0) {
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                causeNuclearExplosion(serverLevel);
            }
            this.m_146870_();
        }
    }

    /**
     * Triggers two explosion waves and carves a spherical crater around the bomb.
     */
    private void causeNuclearExplosion(ServerLevel serverLevel) {
        // Coordinates are read once at detonation time; the crater below centres on the block
        // position from m_20183_, not on this exact Vec3.
        double x = m_20185_();
        double y = m_20186_();
        double z = m_20189_();
        Vec3 explosionPos = m_20182_();

        // Main explosion effect
        new CustomExplosion.Builder(this)
                .damageSource(ModDamageTypes.causeCustomExplosionDamage(serverLevel.m_9598_(), this, this.m_19749_()))
                .damage(explosionDamage)
                .radius(explosionRadius)
                .position(explosionPos)
                .damageMultiplier(15)
                .keepBlock()
                .explode();
        // Secondary outer explosion wave
        new CustomExplosion.Builder(this)
                .damageSource(ModDamageTypes.causeCustomExplosionDamage(serverLevel.m_9598_(), this, this.m_19749_()))
                .damage(explosionDamage / 5.0F)
                .radius(explosionRadius * 3.5f)
                .position(explosionPos)
                .damageMultiplier(2)
                .keepBlock()
                .explode();

        // Clear blocks in a spherical formation
        float sqRadius = explosionRadius * explosionRadius;
        // Squared radius with the default of 75 is 5625; every distance test below compares
        // squared values, so no square root is taken per block.
        BlockPos centerPos = this.m_20183_();

        // Iterate through the horizontal layers of the sphere
        int maxY = (int) Math.ceil(explosionRadius);
        for (int y_offset = -maxY; y_offset <= maxY; y_offset++) {
            // Calculate how big the circle is at this y-level
            double yDistSqr = y_offset * y_offset;
            // Still holds a squared value: for radius 75 at y_offset 45, radiusAtHeight is 5625 -
            // 2025 = 3600. The square root truncates it to maxDistance 60, the half-width of this
            // layer's square scan.
            if (yDistSqr > sqRadius) continue; // Skip if we're outside the sphere

            double radiusAtHeight = sqRadius - yDistSqr;
            int maxDistance = (int) Math.sqrt(radiusAtHeight);

            // For each layer, only process the circle at that height
            for (int x_offset = -maxDistance; x_offset <= maxDistance; x_offset++) {
                double xDistSqr = x_offset * x_offset;

                for (int z_offset = -maxDistance; z_offset <= maxDistance; z_offset++) {
                    double zDistSqr = z_offset * z_offset;

                    // Check if the point is within the radius
                    double distanceFromCenterSqr = xDistSqr + zDistSqr;
                    // Trims the square scan to the circle of this layer. Together with the layer
                    // bounds, this keeps the whole scan inside the sphere.
                    if (distanceFromCenterSqr <= radiusAtHeight) {
                        BlockPos pos = centerPos.m_7918_(x_offset, y_offset, z_offset);

                        // Only process if within level bounds
                        if (serverLevel.m_46739_(pos)) {
                            // Calculate position within destruction sphere from 0.0 (center) to 1.0 (edge)
                            double positionFromEdge = distanceFromCenterSqr / radiusAtHeight;
                            // Squared distance over squared radius, from 0 at the centre to 1 at
                            // the surface; the cut-offs 0.56 and 0.9 match about 0.75 and 0.95 of
                            // the radius in straight distance. Example: offset (36, 45, 0) gives
                            // (1296 + 2025) / 5625 = 0.59, which lands in the transition zone.
                            double positionFromCenterNormalized = (xDistSqr + yDistSqr + zDistSqr) / sqRadius;

                            if (positionFromCenterNormalized < 0.56) {
                                // Inner zone: every block is cleared
                                serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                            } else if (positionFromCenterNormalized < 0.9) {
                                // Transition zone: blocks are cleared with a random threshold
                                double randomFactor = 0.4 + this.f_19796_.m_188500_() * 0.6; // Random factor between 0.4 and 1.0

                                // The threshold ranges from 0.36 up to 0.9. For the 0.59 point
                                // above, the block is cleared only when randomFactor is above
                                // about 0.656, so clearing thins out towards the outer side of
                                // this zone.
                                double destructionThreshold = 0.9 * randomFactor;

                                if (positionFromCenterNormalized < destructionThreshold) {
                                    serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                                } else if (this.f_19796_.m_188501_() < 0.1f) {
                                    // Occasionally replace breakable solid blocks
                                    BlockState blockState = serverLevel.m_8055_(pos);
                                    // When the first roll fails, a second roll below 0.1 sets the
                                    // block to the f_49994_ default state, but only if m_60795_ is
                                    // false and m_60800_ is positive.
                                    if (!blockState.m_60795_() && blockState.m_60800_(serverLevel, pos) > 0) {
                                        serverLevel.m_7731_(pos, Blocks.f_49994_.m_49966_(), 3);
                                    }
                                }
                            } else {
                                // Outer edge: sparse destruction that fades out near the boundary
                                double destructionRandomFactor = 0.95 + this.f_19796_.m_188500_() * 0.05; // Range from 0.95 to 1.0

                                // This threshold lies between 0.95 and 1.0, so rim points beyond
                                // 0.95 can fall outside it and stay untouched.
                                double destructionThreshold = 1.0 * destructionRandomFactor;

                                if (positionFromCenterNormalized < destructionThreshold) {
                                    // Still some destruction possible
                                    BlockState blockState = serverLevel.m_8055_(pos);
                                    // Inside the threshold, a block passes only when m_60795_ is
                                    // false and a roll lands below 0.3; it is then set to the
                                    // f_50016_ default state, the same state used for clearing in
                                    // the inner zones.
                                    if (!blockState.m_60795_() && this.f_19796_.m_188501_() < 0.3f) {
                                        serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);

                                        // Place a block on top if the space above is empty
                                        BlockPos upPos = pos.m_7494_();
                                        // The f_50083_ state goes above a broken block only when
                                        // m_46859_ reports true for that position.
                                        if (serverLevel.m_46859_(upPos)) {
                                            serverLevel.m_7731_(upPos, Blocks.f_50083_.m_49966_(), 3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * No controllers are registered, so GeckoLib has no animations to drive for this entity.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
