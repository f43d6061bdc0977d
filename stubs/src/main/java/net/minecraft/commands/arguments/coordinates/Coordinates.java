// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Coordinates (1.21.1): a typed position, resolved against the source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);
}
