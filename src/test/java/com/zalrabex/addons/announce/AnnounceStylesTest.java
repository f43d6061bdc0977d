/*
 * Sends Alice four banners in turn, each given 70 ticks to end before the next (2 seconds are 40
 * ticks), then sends two banners whose seconds fall outside the allowed range.
 */
package com.zalrabex.addons.announce;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: named styles, SCP classes and sounds are taken, an unknown style is the ROL banner, and 2..60 seconds only. */
class AnnounceStylesTest {
    @TempDir static Path dir;

    @Test
    void stylesClassesAndSoundsAreTaken() {
        String out = GameSession.play(dir, "join Alice", "op Alice 2",
                "/anuncio player Alice keter 2 scp-106 Brecha | Escapó", "hud", "tick 70", "hud",
                "/anuncio player Alice economia 2 coin Banco | Abierto", "hud", "tick 70", "hud",
                "/anuncio player Alice nada 2 auto Sin estilo", "hud", "tick 70", "hud",
                "/anuncio player Alice info 2 x+y Sin sonido", "hud",
                "/anuncio all info 1 bell X | y", "/anuncio all info 61 bell X | y");
        // keter maps to the SCP keter class, whose own subtitle follows the typed title.
        assertTrue(AnnounceAllTest.hudAfter(out, "Brecha | Escapó\n").startsWith("[hud] Brecha | FUNDACIÓN SCP | Brecha de contención: peligro extremo | E"), out);
        assertTrue(out.contains("\n[sound] minefield_mods_addons:scp-106\n"));
        assertTrue(AnnounceAllTest.hudAfter(out, "Banco | Abierto\n").startsWith("[hud] Banco | A"));
        // The coin sound plays as the experience orb pickup.
        assertTrue(out.contains("\n[sound] minecraft:entity.experience_orb.pickup\n"));
        // An unknown style shows the ROL title, and auto plays that style's own sound, the bell.
        assertTrue(AnnounceAllTest.hudAfter(out, "Sin estilo\n").startsWith("[hud] ★ ESTADOS UNIDOS DE MINEFIELD ★ | S"));
        assertTrue(out.contains("\n[sound] minecraft:block.bell.use\n"));
        String noSound = out.substring(out.indexOf("x+y Sin sonido"));
        // Six is the length of '> hud\n', so this checks that the very next line is the HUD line,
        // with no sound line before it.
        assertTrue(noSound.substring(noSound.indexOf("> hud\n") + 6).startsWith("[hud] "), "a sound id that is no id plays nothing");
        // These replies come from the command's integer range check, which rejects 1 and 61 before
        // any banner is sent.
        assertTrue(out.contains("[Alice] Integer must not be less than 2, found 1\n"));
        assertTrue(out.contains("[Alice] Integer must not be more than 60, found 61\n"));
        assertFalse(out.substring(out.indexOf("> /anuncio all info 1")).contains("[S2C"));
    }
}
