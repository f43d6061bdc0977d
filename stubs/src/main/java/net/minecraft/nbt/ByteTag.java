// Stand-in for Minecraft's net.minecraft.nbt.ByteTag (1.21.1): an immutable byte NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    /**
     * The game hands out a cached, shared tag per value; here each call makes a new one.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public static ByteTag valueOf(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeByte(value); }

    @Override
    public byte getId() { return TAG_BYTE; }

    @Override
    public String toString() { return value + "b"; }
}
