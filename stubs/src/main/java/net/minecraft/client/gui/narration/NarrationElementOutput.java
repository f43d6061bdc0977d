// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarrationElementOutput (1.21.1): collects narration; nothing is narrated here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
