/*
 * Feeds operator grants for Carol through several multiplier keys of her player file and checks
 * the rounded amount and the running extra after each.
 */
package com.zalrabex.addons.claims;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The multiplier: rounded half up, a positive grant gives at least 1, unusable values count as 1, the bonus stops at 0. */
class MultiplierRoundingTest {
    @TempDir static Path dir;

    @Test
    void grantsAreRoundedAndFloored() throws Exception {
        Path data = Files.createDirectories(dir.resolve("plugins/MyCommand/playerdata"));
        // Keys sit at the top level here; low uses a comma decimal and is read as 0.3.
        Files.writeString(data.resolve("Carol.yml"), "bonus_multiplier: 1.5\nlow: '0,3'\nzero: 0\nword: mucho\n");
        String out = GameSession.play(dir, "join Alice", "join Carol", "op Alice 2",
                "/bonusclaims add Carol 3 true", "/bonusclaims add Carol -3 true", "/bonusclaims add Carol 1 true low",
                "/bonusclaims add Carol -1 true low", "/bonusclaims add Carol 4 true zero", "/bonusclaims add Carol 4 true word",
                "/bonusclaims add Carol -100");
        // -3 x1.5 = -4.5 rounds half up to -4, taking the extra from 5 to 1.
        assertTrue(out.contains("[Alice] Se dieron -4 chunks extra (-3 x1.5) a Carol. Extra: 1, total: 501.\n"), out);
        // 1 x0.3 = 0.3 would round to 0, but a positive grant gives at least 1.
        assertTrue(out.contains("[Alice] Se dieron 1 chunks extra (1 x0.3) a Carol. Extra: 2, total: 502.\n"));
        // -1 x0.3 = -0.3 rounds to 0, so the extra stays at 2.
        assertTrue(out.contains("[Alice] Se dieron 0 chunks extra (-1 x0.3) a Carol. Extra: 2, total: 502.\n"));
        assertTrue(out.contains("[Alice] Se dieron 4 chunks extra (4 x1.0) a Carol. Extra: 6, total: 506.\n"));
        assertTrue(out.contains("[Alice] Se dieron 4 chunks extra (4 x1.0) a Carol. Extra: 10, total: 510.\n"));
        // 10 - 100 stops at 0, though -100 is still reported as given.
        assertTrue(out.contains("[Alice] Se dieron -100 chunks extra a Carol. Extra: 0, total: 500.\n"));
    }
}
