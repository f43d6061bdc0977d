// Stand-in for Minecraft's net.minecraft.nbt.FloatTag (1.21.1): an immutable float NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    /**
     * Always new; Minecraft returns a shared ZERO tag for 0.0F.
     */
    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeFloat(value); }

    @Override
    public byte getId() { return TAG_FLOAT; }

    @Override
    public String toString() { return value + "f"; }
}
