// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (1.21.1): a dimension on the server, its chunks, entities and saved data.
package net.minecraft.server.level;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ChunkGenerator generator;
    private final Path folder;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Set<Long> forced = new HashSet<>();
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private BlockPos spawnPos;
    private float spawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, Path folder) {
        super(dimension, false);
        this.server = server;
        this.generator = generator;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.spawnPos = new BlockPos(0, generator.getSpawnHeight(this), 0);
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public Scoreboard getScoreboard() { return server.getScoreboard(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    // ---- chunks ----
    @Nullable LevelChunk loadedChunk(int x, int z) { return chunks.get(ChunkPos.asLong(x, z)); }

    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = loadedChunk(x, z);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(ChunkPos.asLong(x, z), chunk);
            // A missing chunk is built on the spot from the generator's noise fill alone, with no
            // loading from disk and no later generation steps.
            generator.fillFromNoise(Blender.empty(), new RandomState(), new StructureManager(), chunk).join();
        }
        return chunk;
    }

    @Override protected LevelChunk chunkAt(int x, int z) { return getChunk(x, z); }

    public boolean setChunkForced(int x, int z, boolean add) {
        if (add) {
            getChunk(x, z);
            return forced.add(ChunkPos.asLong(x, z));
        }
        return forced.remove(ChunkPos.asLong(x, z));
    }

    public BlockPos getSharedSpawnPos() { return spawnPos; }
    public float getSharedSpawnAngle() { return spawnAngle; }

    // ---- entities ----
    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity e = entities.get(uuid);
        return e == null || e.isRemoved() ? null : e;
    }

    public Iterable<Entity> getAllEntities() { return allEntities(); }

    /** Takes an entity (a player changing dimension) out of this level without removing it from the game. */
    public void removePlayerImmediately(Entity entity) { entities.remove(entity.getUUID()); }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Sends nothing and returns count, where the game sends the particles to nearby players
        // and returns how many received them.
        return count;
    }

    /** One server tick of this level: its time, its entities (players included) and its ticking block entities. */
    public void tick() {
        // Only game time advances, with no day time, weather or random block ticks as in the game.
        gameTime++;
        // Every entity ticks, and below every block entity in each loaded chunk, regardless of
        // distance to players or forced chunks, unlike the game, which ticks only chunks near
        // players or forced ones.
        for (Entity e : allEntities()) {
            if (!e.isRemoved()) e.tick();
        }
        entities.values().removeIf(Entity::isRemoved);
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) {
            for (BlockEntity be : new ArrayList<>(chunk.getBlockEntities().values())) tickBlockEntity(be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockState state = be.getBlockState();
        if (state.getBlock() instanceof EntityBlock block) {
            BlockEntityTicker<T> ticker = block.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    // ---- saving: set blocks, block entities and entities that want saving, in <folder>/level.dat ----
    public void save() {
        // Everything goes into one compressed level.dat with block, block entity and entity lists,
        // instead of the game's region and entity files.
        CompoundTag root = new CompoundTag();
        ListTag blocks = new ListTag();
        ListTag blockEntities = new ListTag();
        for (LevelChunk chunk : chunks.values()) {
            chunk.setBlocks().forEach((pos, state) -> {
                CompoundTag b = posTag(pos);
                b.putString("state", stateString(state));
                blocks.add(b);
            });
            chunk.getBlockEntities().forEach((pos, be) -> {
                CompoundTag b = posTag(pos);
                b.put("data", be.saveWithoutMetadata(Main.registryAccess()));
                blockEntities.add(b);
            });
        }
        ListTag saved = new ListTag();
        for (Entity e : allEntities()) {
            if (e instanceof Player || !e.shouldBeSaved()) continue;
            CompoundTag t = new CompoundTag();
            t.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString());
            t.put("data", e.saveWithoutId(new CompoundTag()));
            saved.add(t);
        }
        root.put("Blocks", blocks);
        root.put("BlockEntities", blockEntities);
        root.put("Entities", saved);
        root.putLong("Time", gameTime);
        root.putLong("Spawn", spawnPos.asLong());
        try {
            Files.createDirectories(folder);
            NbtIo.writeCompressed(root, folder.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataStorage.save();
    }

    public void load() {
        Path file = folder.resolve("level.dat");
        if (!Files.exists(file)) return;
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        gameTime = root.getLong("Time");
        spawnPos = BlockPos.of(root.getLong("Spawn"));
        ListTag blocks = root.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.getCompound(i);
            try {
                setBlock(tagPos(b), BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), b.getString("state"), false).blockState(), 3);
            } catch (CommandSyntaxException e) {
                Main.print("[world] unknown block " + b.getString("state"));
            }
        }
        ListTag blockEntities = root.getList("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag b = blockEntities.getCompound(i);
            BlockEntity be = getBlockEntity(tagPos(b));
            if (be != null) be.loadWithComponents(b.getCompound("data"), Main.registryAccess());
        }
        ListTag saved = root.getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < saved.size(); i++) {
            CompoundTag t = saved.getCompound(i);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(t.getString("id")));
            Entity e = type == null ? null : type.create(this);
            if (e == null) continue;
            e.load(t.getCompound("data"));
            addFreshEntity(e);
        }
    }

    private static CompoundTag posTag(BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.putInt("x", pos.getX());
        t.putInt("y", pos.getY());
        t.putInt("z", pos.getZ());
        return t;
    }

    private static BlockPos tagPos(CompoundTag t) {
        return new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z"));
    }

    /** The block id with its properties, as `/setblock` writes it. */
    public static String stateString(BlockState state) {
        StringBuilder sb = new StringBuilder(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        String sep = "[";
        for (Property<?> p : state.getProperties()) {
            sb.append(sep).append(p.getName()).append('=').append(valueName(state, p));
            sep = ",";
        }
        return sep.equals(",") ? sb.append(']').toString() : sb.toString();
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> p) {
        return p.getName(state.getValue(p));
    }
}
