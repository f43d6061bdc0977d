// Stand-in for Minecraft's net.minecraft.world.level.Level (1.21.1): the blocks, block entities and entities of one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();
    /** Entities by UUID, players included, in the order they were added. */
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    private final GameRules gameRules = new GameRules();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }
    public long getGameTime() { return gameTime; }
    /**
     * Day time is just the game time here; the game keeps a separate day time.
     */
    public long getDayTime() { return gameTime; }
    public GameRules getGameRules() { return gameRules; }
    @Nullable public abstract MinecraftServer getServer();
    public abstract Scoreboard getScoreboard();

    // ---- blocks ----
    /** The chunk holding the position, generated on first use; null where this side holds no chunks. */
    @Nullable protected abstract LevelChunk chunkAt(int chunkX, int chunkZ);

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = chunkAt(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null || isOutsideBuildHeight(pos.getY())) return false;
        // Ignores the flags, so no neighbours are updated, and returns true even for an unchanged
        // state, where the game returns false.
        chunk.setBlockState(pos, state, false);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        if (getBlockState(pos).isAir()) return false;
        // The drop flag is ignored, so nothing drops, unlike the game.
        return removeBlock(pos, false);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    /** A block event (a chest lid opening) goes to the block at once; the client shares this level's blocks. */
    public void blockEvent(BlockPos pos, net.minecraft.world.level.block.Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    /**
     * Sky light is a fixed 15 everywhere and any other layer 0, unlike the game's light engine.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY ? 15 : 0; }
    public boolean isLoaded(BlockPos pos) { return chunkAt(pos.getX() >> 4, pos.getZ() >> 4) != null; }
    /**
     * Every dimension gets the overworld's range, -64 up to 320; the game's nether and end run
     * from 0 to 256.
     */
    @Override public int getMinBuildHeight() { return -64; }
    @Override public int getHeight() { return 384; }

    // ---- entities ----
    public abstract List<? extends Player> players();

    public boolean addFreshEntity(Entity entity) {
        // Always accepted: an entity whose UUID is already here replaces the earlier one, where
        // the game refuses it and returns false.
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** The entities of this level that are still in it. */
    public List<Entity> allEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (!e.isRemoved()) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : allEntities()) if (e.getId() == id) return e;
        return null;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    @Nullable
    public Player getNearestPlayer(Entity from, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            if (p.isSpectator() || !p.isAlive()) continue;
            double d = p.distanceToSqr(from);
            if (d < bestSq) { bestSq = d; best = p; }
        }
        return best;
    }

    /** Entity events only animate the client, which draws nothing here. */
    public void broadcastEntityEvent(Entity entity, byte event) {}

    // ---- sounds and particles: nothing is heard or drawn ----
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
}
