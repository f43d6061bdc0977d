// Stand-in for Minecraft's net.minecraft.commands.arguments.blocks.BlockStateParser (1.21.1): reads "namespace:id[prop=value,...]" into a BlockState.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class BlockStateParser {
    private BlockStateParser() {
    }

    public static BlockResult parseForBlock(HolderLookup<Block> lookup, String input, boolean allowNbt) throws CommandSyntaxException {
        return parseForBlock(lookup, new StringReader(input), allowNbt);
    }

    public static BlockResult parseForBlock(HolderLookup<Block> lookup, StringReader reader, boolean allowNbt) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) {
            reader.skip();
        }
        String idText = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = ResourceLocation.tryParse(idText);
        Optional<Holder.Reference<Block>> holder = id == null ? Optional.empty()
                : lookup.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) {
            reader.setCursor(start);
            throw error(reader, "Unknown block type '" + idText + "'");
        }
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        Map<Property<?>, Comparable<?>> properties = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                int keyStart = reader.getCursor();
                String key = reader.readString();
                Property<?> property = block.getStateDefinition().getProperty(key);
                if (property == null) {
                    reader.setCursor(keyStart);
                    throw error(reader, "Block " + idText + " does not have property '" + key + "'");
                }
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                int valueStart = reader.getCursor();
                String value = reader.readString();
                // A property given twice is not rejected here, and the later value wins, while
                // Minecraft fails with a duplicate-property error.
                BlockState changed = setValue(state, property, value, properties);
                if (changed == null) {
                    reader.setCursor(valueStart);
                    throw error(reader, "Block " + idText + " does not accept '" + value + "' for " + key + " property");
                }
                state = changed;
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                    reader.skipWhitespace();
                } else if (!reader.canRead() || reader.peek() != ']') {
                    throw error(reader, "Expected closing ] for block state properties");
                }
            }
            if (!reader.canRead()) {
                throw error(reader, "Expected closing ] for block state properties");
            }
            reader.skip();
        }
        // Braced NBT always fails here, even when allowNbt is true, and the result's nbt is always
        // null, while Minecraft reads the tag when allowNbt is set.
        if (reader.canRead() && reader.peek() == '{') {
            throw error(reader, "Block NBT is not supported here");
        }
        return new BlockResult(state, properties, null);
    }

    private static <T extends Comparable<T>> BlockState setValue(BlockState state, Property<T> property, String value,
                                                                 Map<Property<?>, Comparable<?>> properties) {
        Optional<T> parsed = property.getValue(value);
        if (parsed.isEmpty()) {
            return null;
        }
        properties.put(property, parsed.get());
        return state.setValue(property, parsed.get());
    }

    private static boolean isIdChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == ':' || c == '/';
    }

    private static CommandSyntaxException error(StringReader reader, String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }

    public record BlockResult(BlockState blockState, Map<Property<?>, Comparable<?>> properties, CompoundTag nbt) {
    }
}
