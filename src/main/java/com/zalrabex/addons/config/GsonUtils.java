package com.zalrabex.addons.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * The Gson shared by the boss configs: the per-boss files, the MySQL JSON columns, the editor's
 * save packet and the config sync packet. Pretty-printed, because the boss files are edited by hand.
 */
public final class GsonUtils {

    /**
     * A ResourceLocation is written as "namespace:path". An id that does not parse reads as null.
     */
    private static final TypeAdapter<ResourceLocation> RESOURCE_LOCATION = new TypeAdapter<ResourceLocation>() {
        @Override
        public void write(JsonWriter out, ResourceLocation value) throws IOException {
            out.value(value.toString());
        }

        @Override
        public ResourceLocation read(JsonReader in) throws IOException {
            return ResourceLocation.tryParse(in.nextString());
        }
    }.nullSafe();

    /**
     * A BlockPos is written as {"x": 0, "y": 80, "z": 6}. A missing coordinate reads as 0 and any
     * other key is skipped.
     */
    private static final TypeAdapter<BlockPos> BLOCK_POS = new TypeAdapter<BlockPos>() {
        @Override
        public void write(JsonWriter out, BlockPos value) throws IOException {
            out.beginObject();
            out.name("x").value(value.getX());
            out.name("y").value(value.getY());
            out.name("z").value(value.getZ());
            out.endObject();
        }

        @Override
        public BlockPos read(JsonReader in) throws IOException {
            int x = 0, y = 0, z = 0;
            in.beginObject();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "x" -> x = in.nextInt();
                    case "y" -> y = in.nextInt();
                    case "z" -> z = in.nextInt();
                    default -> in.skipValue();
                }
            }
            in.endObject();
            return new BlockPos(x, y, z);
        }
    }.nullSafe();

    /**
     * Like the other configs that hold display text, HTML escaping is off, so characters such as
     * ', < and & in names and descriptions stay readable in the files.
     */
    public static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .registerTypeAdapter(ResourceLocation.class, RESOURCE_LOCATION)
            .registerTypeAdapter(BlockPos.class, BLOCK_POS)
            .create();

    private GsonUtils() {}
}
