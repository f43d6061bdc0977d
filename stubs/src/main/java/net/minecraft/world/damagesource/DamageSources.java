// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (1.21.1): builds the damage sources of a level.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    private static final Map<ResourceLocation, Holder<DamageType>> TYPES = new HashMap<>();
    private static final Map<DamageType, ResourceKey<DamageType>> KEYS = new IdentityHashMap<>();
    /** Tag path -> damage type paths in that tag (a fixed table of the vanilla tags). */
    private static final Map<String, Set<String>> TAGS = Map.of(
            "bypasses_invulnerability", Set.of("out_of_world", "generic_kill"),
            "is_explosion", Set.of("explosion", "player_explosion"));

    static {
        define(DamageTypes.IN_FIRE, "inFire");
        define(DamageTypes.ON_FIRE, "onFire");
        define(DamageTypes.LAVA, "lava");
        define(DamageTypes.FELL_OUT_OF_WORLD, "outOfWorld");
        define(DamageTypes.GENERIC, "generic");
        define(DamageTypes.GENERIC_KILL, "genericKill");
        define(DamageTypes.MAGIC, "magic");
        define(DamageTypes.MOB_ATTACK, "mob");
        define(DamageTypes.PLAYER_ATTACK, "player");
        define(DamageTypes.ARROW, "arrow");
        define(DamageTypes.EXPLOSION, "explosion");
        define(DamageTypes.PLAYER_EXPLOSION, "explosion.player");
    }

    private static void define(ResourceKey<DamageType> key, String msgId) {
        // Every type gets exhaustion 0.1 and a direct holder here; in the game each type's
        // exhaustion comes from its own registry entry.
        DamageType type = new DamageType(msgId, 0.1F);
        TYPES.put(key.location(), Holder.direct(type));
        KEYS.put(type, key);
    }

    /** The key a damage type was defined under, or null. */
    @Nullable
    static ResourceKey<DamageType> keyOf(DamageType type) {
        return KEYS.get(type);
    }

    static boolean inTag(String tagPath, @Nullable ResourceKey<DamageType> key) {
        return key != null && TAGS.getOrDefault(tagPath, Set.of()).contains(key.location().getPath());
    }

    private final DamageSource generic, genericKill, magic, onFire, lava, outOfWorld;

    /**
     * Needs no registry access and shares one static table; the real constructor takes the level's
     * registries and looks each type up there.
     */
    public DamageSources() {
        this.generic = source(DamageTypes.GENERIC);
        this.genericKill = source(DamageTypes.GENERIC_KILL);
        this.magic = source(DamageTypes.MAGIC);
        this.onFire = source(DamageTypes.ON_FIRE);
        this.lava = source(DamageTypes.LAVA);
        this.outOfWorld = source(DamageTypes.FELL_OUT_OF_WORLD);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        return new DamageSource(holder(key), directEntity, causingEntity);
    }

    private static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        Holder<DamageType> holder = TYPES.get(key.location());
        // Only the twelve types defined above resolve; any other key throws
        // IllegalArgumentException, where the real registry lookup throws IllegalStateException.
        if (holder == null) throw new IllegalArgumentException("Unknown damage type " + key.location());
        return holder;
    }

    public DamageSource generic() { return generic; }
    public DamageSource genericKill() { return genericKill; }
    public DamageSource magic() { return magic; }
    public DamageSource onFire() { return onFire; }
    public DamageSource lava() { return lava; }
    public DamageSource fellOutOfWorld() { return outOfWorld; }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }

    public DamageSource explosion(@Nullable Entity source, @Nullable Entity indirect) {
        return source(indirect instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, source, indirect);
    }
}
