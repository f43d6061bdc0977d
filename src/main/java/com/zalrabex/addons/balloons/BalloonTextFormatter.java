package com.zalrabex.addons.balloons;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Turns the balloon config's display text into components and reads its hex colours. Both sides
 * use it (names in chat and in the selection screen, colours in commands and the screen), so it
 * must not touch client-only classes.
 */
public final class BalloonTextFormatter {

    /**
     * {@code <pink>} is not a vanilla colour. It uses the colour of the pink balloon in the
     * default pack.
     */
    private static final int PINK = 0xF472B6;

    private BalloonTextFormatter() {}

    /**
     * Reads MiniMessage-style tags and legacy codes, for example {@code <blue>Globo Azul},
     * {@code <gradient:#ff00cc:#5555ff>Globo Nebulosa</gradient>} and {@code &7El clásico}.
     * A colour or format name in a tag ({@code <dark_green>}, {@code <bold>}) applies until its
     * closing tag; {@code &} codes work as in vanilla, a colour code clearing the formats before it.
     * Unknown tags stay in the text as written. Text inside a gradient is taken literally.
     */
    public static Component format(String text) {
        MutableComponent result = Component.empty();
        if (text == null) {
            return result;
        }
        // The style before each open tag, restored by the matching closing tag.
        Deque<Style> outer = new ArrayDeque<>();
        Style style = Style.EMPTY;
        StringBuilder run = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '&' && i + 1 < text.length()) {
                ChatFormatting code = ChatFormatting.getByCode(text.charAt(i + 1));
                if (code != null) {
                    flush(result, run, style);
                    // As in vanilla legacy text, a colour code also clears bold, italic and the rest.
                    style = code.isColor() ? Style.EMPTY.withColor(code) : style.applyFormat(code);
                    i += 2;
                    continue;
                }
            } else if (c == '<') {
                int end = text.indexOf('>', i);
                String tag = end > i ? text.substring(i + 1, end).toLowerCase(Locale.ROOT) : "";
                if (tag.startsWith("gradient:")) {
                    int close = text.indexOf("</gradient>", end);
                    String inner = text.substring(end + 1, close >= 0 ? close : text.length());
                    flush(result, run, style);
                    appendGradient(result, inner, style, tag.substring("gradient:".length()).split(":", -1));
                    i = close >= 0 ? close + "</gradient>".length() : text.length();
                    continue;
                }
                if (tag.startsWith("/") && tag.length() > 1) {
                    flush(result, run, style);
                    style = outer.isEmpty() ? Style.EMPTY : outer.pop();
                    i = end + 1;
                    continue;
                }
                ChatFormatting named = tag.isEmpty() ? null : ChatFormatting.getByName(tag);
                if (named != null || tag.equals("pink")) {
                    flush(result, run, style);
                    outer.push(style);
                    style = named != null ? style.applyFormat(named) : style.withColor(TextColor.fromRgb(PINK));
                    i = end + 1;
                    continue;
                }
            }
            run.append(c);
            i++;
        }
        flush(result, run, style);
        return result;
    }

    /**
     * Reads "#RRGGBB" or "RRGGBB" (surrounding spaces ignored) as 0..0xFFFFFF. Anything else,
     * null included, gives the fallback.
     */
    public static int parseRgb(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        String hex = text.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        // Six hex digits only: parseInt alone would also take a sign, as in "-12345".
        return hex.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(hex, 16) : fallback;
    }

    /**
     * Always 7 characters, "#RRGGBB" in upper case. Bits above the 24 colour bits are dropped, so
     * -1 gives "#FFFFFF".
     */
    public static String toHex(int rgb) {
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }

    private static void flush(MutableComponent result, StringBuilder run, Style style) {
        if (!run.isEmpty()) {
            result.append(Component.literal(run.toString()).withStyle(style));
            run.setLength(0);
        }
    }

    /**
     * Colours each character on a straight line from the first colour to the last; a colour that
     * does not parse counts as white.
     */
    private static void appendGradient(MutableComponent result, String text, Style style, String[] colours) {
        int from = parseRgb(colours[0], 0xFFFFFF);
        int to = parseRgb(colours[colours.length - 1], 0xFFFFFF);
        int count = text.codePointCount(0, text.length());
        int index = 0;
        for (int offset = 0; offset < text.length(); index++) {
            int codePoint = text.codePointAt(offset);
            float t = count > 1 ? (float) index / (count - 1) : 0f;
            result.append(Component.literal(Character.toString(codePoint))
                    .withStyle(style.withColor(TextColor.fromRgb(lerpRgb(from, to, t)))));
            offset += Character.charCount(codePoint);
        }
    }

    private static int lerpRgb(int from, int to, float t) {
        int rgb = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            rgb |= Math.round(a + (b - a) * t) << shift;
        }
        return rgb;
    }
}
