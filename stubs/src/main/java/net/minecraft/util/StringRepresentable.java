// Stand-in for Minecraft's net.minecraft.util.StringRepresentable (1.21.1): a value with a lower-case serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
