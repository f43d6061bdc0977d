/*
 * Two players join and Alice is made op; the quick form is typed with no seconds and no sound, so
 * both must come from the form and from the boss style.
 */
package com.zalrabex.addons.announce;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: /anuncio rapido uses 8 seconds and the style's own sound. */
class AnnounceQuickTest {
    @TempDir static Path dir;

    @Test
    void theQuickFormLastsEightSecondsWithTheStyleSound() {
        String out = GameSession.play(dir, "join Alice", "join Bob", "op Alice 2",
                "/anuncio rapido boss Jefe | Ya viene", "hud", "tick 130", "hud", "tick 60", "hud");
        assertTrue(out.contains("[S2C Alice] minefield_mods_addons:announcement_banner\n[S2C Bob] minefield_mods_addons:announcement_banner\n"
                + "[Alice] Anuncio enviado a 2 jugadores.\n"), out);
        // The boss style's own sound plays even though no sound was named.
        assertTrue(out.contains("[sound] minecraft:entity.ender_dragon.growl\n"));
        // Eight seconds are 160 ticks, so the banner still shows at tick 130 and is gone after 60
        // more, at tick 190.
        assertTrue(AnnounceAllTest.hudAfter(out, "> tick 130\n").startsWith("[hud] Jefe | Ya viene"));
        assertFalse(AnnounceAllTest.hudAfter(out, "> tick 60\n").contains("Jefe"));
    }
}
