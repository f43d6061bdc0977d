// Stand-in for Minecraft's net.minecraft.commands.CommandSource (1.21.1): whoever receives command feedback (player, server console).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component component);

    boolean acceptsSuccess();

    boolean acceptsFailure();

    boolean shouldInformAdmins();
}
