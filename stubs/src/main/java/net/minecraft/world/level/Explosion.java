// Stand-in for Minecraft's net.minecraft.world.level.Explosion (1.21.1): an explosion's sources and blocks to blow.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

public class Explosion {
    @Nullable private final Entity source;
    private final List<BlockPos> toBlow = new ArrayList<>();

    /**
     * Keeps only the source: nothing is computed, so the block list stays empty unless a caller
     * fills it.
     */
    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.source = source;
    }

    public List<BlockPos> getToBlow() { return toBlow; }
    @Nullable public Entity getDirectSourceEntity() { return source; }

    @Nullable
    public LivingEntity getIndirectSourceEntity() {
        if (source instanceof LivingEntity living) return living;
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) return owner;
        return null;
    }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }
}
