// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext (1.21.1): registry access for building commands; carried by RegisterCommandsEvent, holds nothing here.
package net.minecraft.commands;

public interface CommandBuildContext {
}
