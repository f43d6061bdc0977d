/*
 * Reads the HUD to check how a banner's text splits into title and message, and calls
 * BannerStyle.fromName directly to check how style names are mapped.
 */
package com.zalrabex.addons.announce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;
import com.zalrabex.addons.client.hud.AnnouncementBannerOverlay.BannerStyle;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The text splits at the first '|' (no '|': the style's own title); style names fall back to ROL. */
class AnnounceRulesTest {
    @TempDir static Path dir;

    @Test
    void theTextSplitsAtTheFirstBar() {
        // Each banner lasts 40 ticks, so the first one has ended by the 80 ticks before the
        // second; each hud line after tick 30 reads a banner that is still showing.
        String out = GameSession.play(dir, "join Alice", "op Alice 2",
                "/anuncio player Alice scp_safe 2 none  T1 | m1 | m2 ", "hud", "tick 30", "hud", "tick 50", "hud",
                "/anuncio player Alice scp_safe 2 none   solo texto", "hud", "tick 30", "hud");
        // The text '  T1 | m1 | m2 ' gives title T1 and message 'm1 | m2': only the first bar
        // splits, and the title is trimmed.
        assertTrue(AnnounceAllTest.hudAfter(out, "> tick 30\n").startsWith("[hud] T1 | FUNDACIÓN SCP | Contención segura y estable | m1 | m2 |"), out);
        // The search starts after 'solo texto' because the marker '> tick 30' also appears in the
        // first banner's run; the HUD shows the text with its leading spaces, so text without a
        // bar is kept as typed.
        assertTrue(AnnounceAllTest.hudAfter(out.substring(out.indexOf("solo texto")), "> tick 30\n")
                .startsWith("[hud] CLASE SEGURA | FUNDACIÓN SCP | Contención segura y estable |   solo texto |"));
    }

    @Test
    void unknownStylesFallBackToRol() {
        // Names are trimmed and matched without regard to case, a name other than the constant's
        // own such as neutralizado is accepted, and null gives ROL.
        assertEquals(BannerStyle.SCP_KETER, BannerStyle.fromName(" Keter "));
        assertEquals(BannerStyle.SCP_NEUTRALIZED, BannerStyle.fromName("neutralizado"));
        assertEquals(BannerStyle.ROL, BannerStyle.fromName(null));
    }
}
