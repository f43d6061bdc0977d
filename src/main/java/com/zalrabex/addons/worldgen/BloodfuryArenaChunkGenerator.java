/*
 * Builds a flat world and stamps prebuilt arenas into specific chunks. When the class is
 * initialized, each listed gzip resource is read once: a "MFAR" header, a palette of block-state
 * strings parsed against the block registry, then lists of packed block ints for each chunk. All
 * files feed one merged palette and one chunk map, held in a single static ArenaData. During
 * generation, fillFromNoise lets the flat layers fill the chunk, then writes any decoded arena
 * blocks for that chunk and updates two worldgen heightmaps.
 */
package com.zalrabex.addons.worldgen;

import com.zalrabex.addons.MineFieldModsAddons;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.zip.GZIPInputStream;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

/**
 * Generador de chunks plano que carga y pega múltiples arenas en el mapa
 * cargando archivos schematic en GZIP con el formato "MFAR".
 */
public final class BloodfuryArenaChunkGenerator extends FlatLevelSource {

    /**
     * Serializes only the flat settings, so the arena layout always comes from the bundled
     * resources and never from saved world data.
     */
    public static final MapCodec<BloodfuryArenaChunkGenerator> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    FlatLevelGeneratorSettings.CODEC
                            .fieldOf("settings")
                            .forGetter(FlatLevelSource::settings)
            ).apply(instance, BloodfuryArenaChunkGenerator::new));

    /**
     * Read in list order; if two files name the same chunk, the later file's block list replaces
     * the earlier one.
     */
    private static final List<String> ARENA_BINARY_RESOURCES = List.of(
            "/data/minefield_mods_addons/schematics/bloodfury_arena.bin",
            "/data/minefield_mods_addons/schematics/aloc_arena.bin"
    );

    /**
     * Static initializers run in textual order, so the resource list must stay declared above this
     * line or the loader would see it as null.
     */
    private static final ArenaData ARENA_DATA = loadAllArenaData();

    public BloodfuryArenaChunkGenerator(FlatLevelGeneratorSettings settings) {
        super(settings);
    }

    /**
     * Returns a fresh list each call, built from the map keys, so its order follows HashMap
     * iteration and is not spatial.
     */
    public static List<ChunkPos> getArenaChunkPositions() {
        List<ChunkPos> positions = new ArrayList<>(ARENA_DATA.chunks.size());
        for (long key : ARENA_DATA.chunks.keySet()) {
            positions.add(new ChunkPos(key));
        }
        return positions;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(
            Blender blender,
            RandomState randomState,
            StructureManager structureManager,
            ChunkAccess chunk) {

        // Flat layers are requested first so that arena blocks written below overwrite them, and
        // the same future is returned unchanged.
        CompletableFuture<ChunkAccess> future =
                super.fillFromNoise(blender, randomState, structureManager, chunk);

        ChunkPos pos = chunk.getPos();
        int[] packed = ARENA_DATA.chunks.get(ChunkPos.asLong(pos.x, pos.z));
        // Chunks with no arena data keep plain flat generation.
        if (packed == null) {
            return future;
        }

        Heightmap oceanFloor = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap surface = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG);

        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        // Empaquetado: x (4 bits) | z (4 bits) | y + 64 (10 bits) | id de paleta (14 bits)
        for (int value : packed) {
            int lx = (value >>> 28) & 0xF;
            int lz = (value >>> 24) & 0xF;
            // Ten bits hold y + 64, so y spans -64 to 959; a stored 130 gives y = 66.
            int y = ((value >>> 14) & 0x3FF) - 64;
            int paletteId = value & 0x3FFF;

            // Ids past the merged palette, or entries left null by a failed parse, are skipped
            // instead of throwing.
            if (paletteId < ARENA_DATA.palette.length) {
                BlockState state = ARENA_DATA.palette[paletteId];
                // Air is not written, so flat-layer blocks stay wherever the schematic has air.
                if (state != null && !state.isAir()) {
                    mutablePos.set(lx, y, lz);
                    chunk.setBlockState(mutablePos, state, false);
                    // Both worldgen heightmaps are updated per block so later generation steps see
                    // the arena's height.
                    oceanFloor.update(lx, y, lz, state);
                    surface.update(lx, y, lz, state);
                }
            }
        }

        return future;
    }

    @Override
    public int getSpawnHeight(LevelHeightAccessor level) {
        // Spawn height is fixed regardless of the flat layers or arena contents.
        return 80;
    }

    /**
     * Builds the merged palette and chunk map from every listed resource, logging and skipping any
     * file that is missing or fails to parse.
     */
    private static ArenaData loadAllArenaData() {
        ArenaData data = new ArenaData();
        List<BlockState> mergedPalette = new ArrayList<>();
        HolderLookup.RegistryLookup<Block> lookup = BuiltInRegistries.BLOCK.asLookup();

        int loadedCount = 0;

        for (String resourcePath : ARENA_BINARY_RESOURCES) {
            try (InputStream rawIn = BloodfuryArenaChunkGenerator.class.getResourceAsStream(resourcePath)) {
                // A missing resource is logged and the next file is tried.
                if (rawIn == null) {
                    MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] No se encontró {}", resourcePath);
                    continue;
                }

                try (DataInputStream in = new DataInputStream(
                        new BufferedInputStream(new GZIPInputStream(rawIn), 65536))) {

                    byte[] magic = new byte[4];
                    in.readFully(magic);
                    if (!"MFAR".equals(new String(magic, StandardCharsets.US_ASCII))) {
                        // Thrown into the outer catch, which logs it and moves on to the next
                        // resource.
                        throw new IOException("Cabecera MFAR inválida en " + resourcePath);
                    }

                    // This file's local palette ids are shifted by the number of entries already
                    // merged; e.g. a second file after a 120-entry palette maps local id 5 to 125.
                    int paletteOffset = mergedPalette.size();
                    int paletteSize = in.readUnsignedShort();

                    for (int i = 0; i < paletteSize; i++) {
                        int len = in.readUnsignedShort();
                        byte[] strBytes = new byte[len];
                        in.readFully(strBytes);
                        String stateStr = new String(strBytes, StandardCharsets.UTF_8);

                        try {
                            mergedPalette.add(
                                    BlockStateParser.parseForBlock(lookup, stateStr, false).blockState());
                        } catch (CommandSyntaxException e) {
                            MineFieldModsAddons.LOGGER.warn(
                                    "[MineField Mods Addons] Bloque no válido en {}: {}",
                                    resourcePath, stateStr);
                            // Null keeps later ids aligned with their positions in the file's
                            // palette.
                            mergedPalette.add(null);
                        }
                    }

                    int chunkCount = in.readInt();

                    for (int c = 0; c < chunkCount; c++) {
                        int cx = in.readInt();
                        int cz = in.readInt();
                        int count = in.readInt();
                        int[] packed = new int[count];

                        for (int b = 0; b < count; b++) {
                            int v = in.readInt();
                            int localPid = v & 0x3FFF;
                            // Masked back to 14 bits, so the merged id is taken modulo 16384.
                            int globalPid = (paletteOffset + localPid) & 0x3FFF;
                            // Coordinate bits are kept as read and only the palette field is
                            // replaced.
                            packed[b] = (v & ~0x3FFF) | globalPid;
                        }

                        data.chunks.put(ChunkPos.asLong(cx, cz), packed);
                    }

                    loadedCount++;
                    MineFieldModsAddons.LOGGER.info(
                            "[MineField Mods Addons] Schematic {} listo ({} chunks).", resourcePath, chunkCount);
                }
            } catch (Exception e) {
                MineFieldModsAddons.LOGGER.error(
                        "[MineField Mods Addons] Error cargando schematic {}: {}",
                        resourcePath,
                        e.getMessage(),
                        e
                );
            }
        }

        // The array is built only after every file is read, so ids shifted by earlier offsets
        // index into it.
        data.palette = mergedPalette.toArray(new BlockState[0]);

        MineFieldModsAddons.LOGGER.info(
                "[MineField Mods Addons] Generador de Arenas listo: {} schematic(s), {} chunks totales.",
                loadedCount,
                data.chunks.size()
        );

        return data;
    }

    /**
     * Written only during static initialization and read afterwards by generation and the position
     * query.
     */
    private static final class ArenaData {
        private BlockState[] palette = new BlockState[0];
        private final Map<Long, int[]> chunks = new HashMap<>();
    }
}
