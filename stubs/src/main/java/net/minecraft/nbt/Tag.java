// Stand-in for Minecraft's net.minecraft.nbt.Tag (1.21.1): one NBT value, with the type ids of the binary format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    /** Used with contains(key, type): any of the numeric types matches. */
    int TAG_ANY_NUMERIC = 99;

    /** Writes the payload (without type id or name). */
    void write(DataOutput out) throws IOException;

    byte getId();

    Tag copy();

    /** The value as text: the raw string for a StringTag, the SNBT form for the others. */
    default String getAsString() {
        return toString();
    }
}
