/*
 * Registers the codec of BloodfuryArenaChunkGenerator in the chunk generator registry under the id
 * bloodfury_arena in the mod namespace, so dimension definitions can name it as their generator
 * type. register must be handed the mod event bus for the entry to exist.
 */
package com.zalrabex.addons.init;

import com.zalrabex.addons.worldgen.BloodfuryArenaChunkGenerator;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModChunkGenerators {
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "minefield_mods_addons");

    public static final Supplier<MapCodec<? extends ChunkGenerator>> BLOODFURY_ARENA =
            GENERATORS.register("bloodfury_arena", () -> BloodfuryArenaChunkGenerator.CODEC);

    /**
     * The private constructor keeps this static holder from being instantiated.
     */
    private ModChunkGenerators() {
    }

    public static void register(IEventBus bus) {
        GENERATORS.register(bus);
    }
}
