// Stand-in for Minecraft's net.minecraft.core.Position (1.21.1): anything with double x, y and z.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
