/*
 * Models a penetrating bomb that, on its first block hit, slows down and then tunnels through
 * terrain on its own each server tick before exploding. The penetrating flag, set in m_8060_,
 * switches m_8119_ from plain flight to tunnelling. Each tunnelling tick clears a 3x3x3 cube,
 * slows the bomb by the hardest block met and counts toward MAX_PENETRATE. explodeAndDiscard ends
 * every path: on low speed, on a negative-hardness block or when the count runs out. It detonates
 * and carves a sphere with a randomly thinned edge. Any bomb alive longer than 1000 ticks is
 * simply removed without exploding.
 */
package com.zalrabex.addons.entity.projectile;

import com.atsuishio.superbwarfare.entity.projectile.DestroyableProjectile;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.tools.ProjectileTool;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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

public class Gbu57Entity extends DestroyableProjectile implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * penetrating switches on once and is never reset; penetrateDistance counts tunnelling ticks,
     * and the bomb explodes once it exceeds MAX_PENETRATE, that is, on the 31st tunnelling tick.
     */
    private boolean penetrating = false;
    private int penetrateDistance = 0;
    private static final int MAX_PENETRATE = 30;

    /**
     * These also set the crater radius in explodeAndDiscard, so raising explosionRadius enlarges
     * both the explosion and the block-clearing sphere.
     */
    private float explosionDamage = 2500f;
    private float explosionRadius = 15f;

    public Gbu57Entity(EntityType<? extends Gbu57Entity> type, Level level) {
        super((EntityType) type, level);
        this.f_19811_ = true;
        this.setExplosionRadius(explosionRadius);
        this.setExplosionDamage(explosionDamage);
    }

    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        Entity entity = source.m_7640_();
        // Damage from another Gbu57Entity with the same owner is refused, so bombs from one owner
        // do not set each other off; two bombs with null owners also match.
        if (entity instanceof Gbu57Entity mk82Entity) {
            if (mk82Entity.m_19749_() == m_19749_())
                return false;
        }

        return super.m_6469_(source, amount);
    }

    @NotNull
    protected Item m_7881_() {
        return ModItems.MEDIUM_AERIAL_BOMB.get();
    }

    @Override
    protected void m_8060_(@NotNull BlockHitResult hit) {
        // Block hits matter only on the server; the client keeps its normal flight.
        if (this.m_9236_().f_46443_) return;

        // Only the first block hit does anything; it cuts motion to 35 percent and plays one
        // sound. From then on, m_8119_ moves the bomb. The super handler is never called.
        if (!penetrating) {
            penetrating = true;
            this.m_20256_(this.m_20184_().m_82490_(0.35));
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 1.0F, 0.5F);
        }
    }

    @Override
    public void m_8119_() {
        // The super tick runs first, so the manual step below is added on top of whatever movement
        // the parent applies.
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;

        // 存活過久直接移除
        if (f_19797_ > 1000) { m_146870_(); return; }
        // Until the first block hit, the bomb behaves as an ordinary projectile.
        if (!penetrating) return;

        Vec3 motion = m_20184_();
        // A bomb whose speed falls below 0.05 explodes where it is.
        if (motion.m_82553_() < 0.05) { explodeAndDiscard(); return; }

        Vec3 nextPos = m_20182_().m_82549_(motion);
        // The bomb is moved by its full motion before the cube is cleared, so the cube is centred
        // on the new position.
        m_6034_(nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_);

        BlockPos centerPos = m_20183_();
        // maxHardness starts at 0, so a tick through only air, or through 0-hardness blocks, uses
        // the gentlest slowdown.
        float maxHardness = 0.0f;

        // 周身 3x3x3 破壞
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos target = centerPos.m_7918_(x, y, z);
                    // Positions that fail m_46739_ are skipped. Air is skipped by the check below
                    // and does not count toward maxHardness.
                    if (serverLevel.m_46739_(target)) {
                        BlockState state = serverLevel.m_8055_(target);
                        if (state.m_60795_()) continue;
                        float hardness = state.m_60800_(serverLevel, target);
                        // Any negative hardness ends tunnelling at once. Blocks cleared earlier in
                        // this loop stay cleared.
                        if (hardness < 0) { explodeAndDiscard(); return; }
                        maxHardness = Math.max(maxHardness, hardness);
                        // About 30 percent of cleared blocks emit 3 particles of their own block
                        // state.
                        if (f_19796_.m_188501_() < 0.3f) {
                            serverLevel.m_8767_(
                                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                                    target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5,
                                    3, 0.1, 0.1, 0.1, 0.05
                            );
                        }
                        // Each solid block is replaced with the default state of Blocks.f_50016_
                        // using flag 3.
                        serverLevel.m_7731_(target, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }

        if (f_19797_ % 2 == 0) {
            // The grinding sound plays only on even tick counts, which halves how often it is
            // heard.
            serverLevel.m_5594_(null, centerPos, SoundEvents.f_11998_, SoundSource.BLOCKS, 0.8F, 0.4F);
        }

        // 減速
        double speedFactor = 0.92 - maxHardness * 0.05;
        // With maxHardness 0, speed keeps 0.92 of itself; with 1.5, it keeps 0.845; any hardness
        // above 4.4 would push the factor below 0.7, so it is clamped to 0.7.
        this.m_20256_(motion.m_82490_(Math.max(0.7, speedFactor)));

        penetrateDistance++;
        // 穿越距離耗盡強制爆炸
        if (penetrateDistance > MAX_PENETRATE) {
            explodeAndDiscard();
        }
    }

    private void explodeAndDiscard() {
        // Off the server there is nothing to carve, so the bomb is only removed.
        if (!(m_9236_() instanceof ServerLevel serverLevel)) { m_146870_(); return; }

        // The explosion uses the stored damage and radius, and passes 20.0 as the last argument.
        ProjectileTool.causeCustomExplode(this, explosionDamage, explosionRadius, 20.0f);

        // 地形破壞：在略帶隨機邊緣的球形範圍內清除硬度低於 100 的方塊
        float radius = explosionRadius;
        float radiusSqr = radius * radius;
        BlockPos centerPos = m_20183_();
        // With radius 15, r is 15. At dy 9, the slice squared radius is 225 minus 81, which is
        // 144, so sliceR is 12. Testing dx squared plus dz squared against that slice is the same
        // as a full 3D sphere test.
        int r = (int)Math.ceil(radius);
        for (int dy = -r; dy <= r; dy++) {
            double dySqr = dy * dy;
            if (dySqr > radiusSqr) continue;
            double sliceRadiusSqr = radiusSqr - dySqr;
            int sliceR = (int)Math.sqrt(sliceRadiusSqr);
            for (int dx = -sliceR; dx <= sliceR; dx++) {
                double dxSqr = dx * dx;
                for (int dz = -sliceR; dz <= sliceR; dz++) {
                    double distSqr = dxSqr + dz * dz;
                    if (distSqr > sliceRadiusSqr) continue;
                    // noise lies between 0.88 and 1.0, so blocks whose squared distance falls in
                    // the outer 12 percent of the slice may survive, which roughens the edge.
                    double noise = 0.88 + f_19796_.m_188500_() * 0.12;
                    if (distSqr > sliceRadiusSqr * noise) continue;

                    BlockPos target = centerPos.m_7918_(dx, dy, dz);
                    // Positions that fail m_46739_, or that pass m_46859_, are left as they are.
                    if (!serverLevel.m_46739_(target) || serverLevel.m_46859_(target)) continue;
                    float hardness = serverLevel.m_8055_(target).m_60800_(serverLevel, target);
                    if (hardness < 0 || hardness >= 100) continue; // 絕不動基岩等堅硬結構
                    serverLevel.m_7731_(target, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }

        // Removal comes after carving, so m_20183_ above still reads the bomb's final position.
        m_146870_();
    }

    /**
     * No animation controllers are registered, so the bomb is only posed by its renderer.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {}

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
