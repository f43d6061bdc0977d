// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText (1.21.1): text that can be read back as a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
