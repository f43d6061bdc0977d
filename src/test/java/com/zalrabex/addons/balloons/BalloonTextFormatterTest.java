/*
 * Checks how BalloonTextFormatter turns markup into a component of styled runs: named tags, legacy
 * ampersand codes, gradients, and text it leaves as written. It also checks how parseRgb and toHex
 * handle good and bad colours. runs flattens each sibling into text, colour and bold so a whole
 * result can be compared as a list.
 */
package com.zalrabex.addons.balloons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.junit.jupiter.api.Test;

class BalloonTextFormatterTest {
    /** Each run of text as "text#RRGGBB" (or "text#-" uncoloured), "+b" when bold. */
    private static List<String> runs(String text) {
        List<String> out = new ArrayList<>();
        for (Component c : BalloonTextFormatter.format(text).getSiblings()) {
            Style s = c.getStyle();
            // A null colour means the run inherits no colour and is written as "#-".
            out.add(c.getString() + (s.getColor() == null ? "#-" : BalloonTextFormatter.toHex(s.getColor().getValue()))
                    + (s.isBold() ? "+b" : ""));
        }
        return out;
    }

    @Test
    void tagsAndAmpersandCodesColourTheirRuns() {
        // Closing a tag restores the enclosing style: "c" is pink again, and "d", after </pink>,
        // is uncoloured.
        assertEquals(List.of("a#F472B6", "b#FFAA00+b", "c#F472B6", "d#-"), runs("<pink>a<bold><gold>b</gold></bold>c</pink>d"));
        // &l adds bold while keeping the grey from &7, and the later &e colour code drops the
        // bold.
        assertEquals(List.of("El #AAAAAA", "clásico#AAAAAA+b", " globo#FFFF55"), runs("&7El &lclásico&e globo"));
        assertEquals(List.of("<foo>x & y#-"), runs("<foo>x & y"), "unknown tags and lone & stay as written");
        List<String> gradient = runs("<gradient:#ff00cc:#5555ff>abc</gradient>!");
        // Each character gets its own colour stepped from start to end. The middle of three is the
        // average, with halves rounded up: (FF+55)/2 = AA, (00+55)/2 = 2A.8 → 2B, (CC+FF)/2 = E5.8
        // → E6.
        assertEquals(List.of("a#FF00CC", "b#AA2BE6", "c#5555FF", "!#-"), gradient);
        assertEquals("", BalloonTextFormatter.format(null).getString());
    }

    @Test
    void badColoursFallBack() {
        // Unparseable gradient endpoints make every character white instead of failing.
        assertEquals(List.of("a#FFFFFF", "b#FFFFFF"), runs("<gradient:#zzzzzz:nope>ab</gradient>"));
        // Surrounding spaces are trimmed, lower-case hex is accepted and "#" is optional.
        assertEquals(0x38BDF8, BalloonTextFormatter.parseRgb(" 38bdf8 ", -1));
        for (String bad : new String[] {null, "#FFF", "#1234567", "-12345", "#GG0000"}) {
            assertEquals(-1, BalloonTextFormatter.parseRgb(bad, -1), String.valueOf(bad));
        }
        // Only the low 24 bits are printed, so -1 (all bits set) becomes #FFFFFF.
        assertEquals("#FFFFFF", BalloonTextFormatter.toHex(-1));
    }
}
