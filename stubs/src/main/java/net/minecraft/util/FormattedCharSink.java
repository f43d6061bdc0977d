// Stand-in for Minecraft's net.minecraft.util.FormattedCharSink (1.21.1): receives the code points of a FormattedCharSequence.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
