/*
 * Runs one session with 4 brass coins: a 3-claim purchase succeeds, the shop then greys out each
 * pack the last coin can't pay for, and after the inventory is cleared a click on the
 * still-offered 1-claim pack reaches the server and is refused there.
 */
package com.zalrabex.addons.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: buying claims in the shop takes the coins and raises the bonus; too few coins is refused. */
class ChunkShopBuyTest {
    @TempDir static Path dir;

    @Test
    void buyingTakesTheCoinsAndTooFewCoinsIsRefused() {
        String out = GameSession.play(dir, "join Alice", "give Alice minefield_mods_addons:brasscoin 4",
                "setblock 0 64 0 minefield_mods_addons:war_table", "use Alice 0 64 0",
                "click 240 143", "screen", "inv Alice", // 3 claims for 3 coins
                "click 240 143", "screen", // 1 coin left: the shop itself refuses
                "clear Alice", "click 138 143", "screen"); // the server refuses what the shop still offers
        assertTrue(out.contains("[Alice] ¡Compraste 3 chunks! Base: 500, extra: 3, total: 503.\n"), out);
        assertTrue(out.contains("| 1 Monedas de Latón | Usados | 0 / 503 | Base | 500 | Extra | +3 | Total | 503 |"));
        // With 1 coin left only the 1-chunk pack stays buyable; the other five show that coins are
        // short.
        assertTrue(out.contains("| Comprar 1 chunks | Monedas insuficientes | Monedas insuficientes | Monedas insuficientes | Monedas insuficientes | Monedas insuficientes | ✔ +3 chunks · total 503\n"));
        assertTrue(out.contains("[inv Alice] 0:minefield_mods_addons:brasscoinx1\n"));
        assertTrue(out.contains("| ✖ Te faltan 2 Monedas de Latón\n"));
        // Exactly two buy packets go out, the first purchase and the click after the clear, so the
        // greyed-out click never left the client.
        assertEquals(2, out.split("\\[C2S Alice\\] minefield_mods_addons:buy_chunk_claims").length - 1);
        assertTrue(out.contains("[Alice] No tienes suficientes Monedas de Latón: cuesta 1 y tienes 0.\n"));
        assertTrue(out.contains("| 0 Monedas de Latón | Usados | 0 / 503 | Base | 500 | Extra | +3 | Total | 503 |"));
        // The last screen shows a shortfall of 1 for the cheapest pack, and the session then
        // stops.
        assertTrue(out.endsWith("| ✖ Te faltan 1 Monedas de Latón\n> stop\n[server] Alice left the game\n[server] stopped\n"), out);
    }
}
