/*
 * Three players join, and Alice, made op, sends a banner to Bob alone; the output must show a
 * single banner packet, to Bob, right after the command, and a count of 1.
 */
package com.zalrabex.addons.announce;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: /anuncio player reaches only the player named. */
class AnnouncePlayerTest {
    @TempDir static Path dir;

    @Test
    void onlyTheNamedPlayerGetsIt() {
        String out = GameSession.play(dir, "client Bob", "join Alice", "join Bob", "join Carol", "op Alice 2",
                "as Alice /anuncio player Bob alerta 2 none Solo para ti", "hud");
        assertTrue(out.contains("> as Alice /anuncio player Bob alerta 2 none Solo para ti\n[S2C Bob] minefield_mods_addons:announcement_banner\n"
                + "[Alice] Anuncio enviado a 1 jugadores.\n"), out);
        // The alerta style supplies its own title because the typed text holds no '|'.
        assertTrue(AnnounceAllTest.hudAfter(out, "Solo para ti\n").startsWith("[hud] ⚠ ALERTA DE EMERGENCIA ⚠ | Solo para ti"));
    }
}
