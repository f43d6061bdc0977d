package com.zalrabex.addons.claims;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: Open Parties and Claims enforces the bonus set here, reports the used claims, and keeps the bonus over a restart. */
class OpacClaimsTest {
    @TempDir static Path dir;

    @Test
    void theClaimsModEnforcesAndKeepsTheBonus() {
        String out = GameSession.play(dir, "join Alice", "op Alice 2", "claim Alice 501",
                "/bonusclaims add Alice 2", "claim Alice 5", "/bonusclaims info Alice");
        assertTrue(out.contains("[host] Alice claimed 500 chunk(s): REACHED_CLAIM_LIMIT\n"), out);
        assertTrue(out.contains("[host] Alice claimed 2 chunk(s): REACHED_CLAIM_LIMIT\n"));
        assertTrue(out.contains("[Alice] Alice: usados 502, base 500, extra 2, total 502 (multiplicador x1.0).\n"));
        // The mod keeps file-mode bonuses in memory only: after a restart the claims mod's own value counts.
        out = GameSession.play(dir, "join Alice", "op Alice 2", "/bonusclaims info Alice", "/bonusclaims set Alice 0", "claim Alice 1");
        assertTrue(out.contains("[Alice] Alice: usados 502, base 500, extra 2, total 502 (multiplicador x1.0).\n"), out);
        assertTrue(out.contains("[host] Alice claimed 0 chunk(s): REACHED_CLAIM_LIMIT\n"));
    }
}
