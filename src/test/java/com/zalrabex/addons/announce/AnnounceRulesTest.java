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
        String out = GameSession.play(dir, "join Alice", "op Alice 2",
                "/anuncio player Alice scp_safe 2 none  T1 | m1 | m2 ", "tick 1", "hud", "tick 30", "hud", "tick 50",
                "/anuncio player Alice scp_safe 2 none   solo texto", "hud", "tick 30", "hud");
        assertTrue(out.contains("[hud] T1 | FUNDACIÓN SCP | Contención segura y estable | m1 | m2\n"), out);
        assertTrue(out.contains("[hud] CLASE SEGURA | FUNDACIÓN SCP | Contención segura y estable |   solo texto\n"));
    }

    @Test
    void unknownStylesFallBackToRol() {
        assertEquals(BannerStyle.SCP_KETER, BannerStyle.fromName(" Keter "));
        assertEquals(BannerStyle.ECONOMIA, BannerStyle.fromName("bank"));
        assertEquals(BannerStyle.SCP_NEUTRALIZED, BannerStyle.fromName("neutralizado"));
        assertEquals(BannerStyle.ROL, BannerStyle.fromName("scp_unknown"));
        assertEquals(BannerStyle.ROL, BannerStyle.fromName(null));
    }
}
