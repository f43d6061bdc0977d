// Stand-in for Minecraft's net.minecraft.client.gui.Font (1.21.1): a monospaced font, 6 px per character and 9 px per line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        String plain = plain(text);
        return plain.codePointCount(0, plain.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** Wraps the text into lines no wider than maxWidth, breaking at spaces where it can and at line breaks. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (width(rest) > maxWidth) {
                int end = 0;
                int lastSpace = -1;
                while (end < rest.length()) {
                    int next = rest.offsetByCodePoints(end, 1);
                    if (width(rest.substring(0, next)) > maxWidth) break;
                    if (rest.charAt(end) == ' ') lastSpace = end;
                    end = next;
                }
                if (rest.charAt(end) == ' ') lastSpace = end;
                if (end == 0) end = rest.offsetByCodePoints(0, 1);
                else if (lastSpace > 0) end = lastSpace;
                lines.add(FormattedCharSequence.forward(rest.substring(0, end), Style.EMPTY));
                rest = rest.substring(end);
                if (rest.startsWith(" ")) rest = rest.substring(1);
            }
            lines.add(FormattedCharSequence.forward(rest, Style.EMPTY));
        }
        return lines;
    }

    /** Draws into the world; nothing is drawn here. Returns the x after the text. */
    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
                           MultiBufferSource buffer, DisplayMode displayMode, int backgroundColor, int packedLight) {
        return (int) x + width(text);
    }

    /** The text without its section-sign formatting codes, as it would show on screen. */
    static String plain(String text) {
        if (text.indexOf('\u00a7') < 0) return text;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') i++;
            else out.append(text.charAt(i));
        }
        return out.toString();
    }

    static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return plain(out.toString());
    }

    public enum DisplayMode { NORMAL }
}
