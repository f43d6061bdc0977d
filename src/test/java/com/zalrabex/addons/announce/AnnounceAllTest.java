package com.zalrabex.addons.announce;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: /anuncio all reaches every player with their own name, and the banner lasts its seconds. */
class AnnounceAllTest {
    @TempDir static Path dir;

    @Test
    void everyPlayerGetsTheBannerForItsSeconds() {
        String out = GameSession.play(dir, "client Bob", "join Alice", "join Bob", "op Alice 2",
                "as Alice /anuncio all info 3 bell Hola %player% | Bienvenido %player%", "hud", "tick 50", "hud", "tick 40", "hud");
        assertTrue(out.contains("[S2C Alice] minefield_mods_addons:announcement_banner\n[S2C Bob] minefield_mods_addons:announcement_banner\n"
                + "[Alice] Anuncio enviado a 2 jugadores.\n"), out);
        assertTrue(hudAfter(out, "Bienvenido %player%\n").startsWith("[hud] Hola Bob | B"));
        assertTrue(out.contains("\n[sound] minecraft:block.bell.use\n"));
        assertTrue(hudAfter(out, "> tick 50\n").startsWith("[hud] Hola Bob | Bienvenido Bob"));
        assertFalse(hudAfter(out, "> tick 40\n").contains("Hola"));
    }

    /** The first HUD line printed after the marker (other HUD layers may add their text to it). */
    static String hudAfter(String out, String marker) {
        String rest = out.substring(out.indexOf(marker));
        return rest.substring(rest.indexOf("[hud]")).lines().findFirst().orElseThrow();
    }
}
