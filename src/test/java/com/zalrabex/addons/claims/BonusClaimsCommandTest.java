/*
 * Drives one scripted server session in which operator Alice hands out, multiplies, sets and reads
 * bonus claims for herself and Bob, then checks the chat lines and the war table screen text that
 * result. Bob's multiplier of 1.5 comes from a player data file written before the session starts,
 * and every total shown is the base of 500 plus the extra.
 */
package com.zalrabex.addons.claims;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: /bonusclaims grants, multiplies, sets and shows bonus claims, for op level 2 only. */
class BonusClaimsCommandTest {
    @TempDir static Path dir;

    @Test
    void operatorsGrantSetAndShowBonusClaims() throws Exception {
        Path data = Files.createDirectories(dir.resolve("plugins/MyCommand/playerdata"));
        // Bob's file nests the value under his name; 3 x1.5 = 4.5 rounds to 5 and 2 x1.5 = 3, so
        // his extra goes to 5 and then to 8.
        Files.writeString(data.resolve("Bob.yml"), "Bob:\n  bonus_multiplier: '1.5'\n");
        String out = GameSession.play(dir, "join Alice", "join Bob", "op Alice 2", "op Bob 1",
                "setblock 0 64 0 minefield_mods_addons:war_table", "use Alice 0 64 0",
                "as Bob /bonusclaims Alice 5",
                "/bonusclaims Alice 5", "screen",
                "/bonusclaims add Bob 3 true",
                "/bonusclaims add Bob 2 true %mycommand_playerdata_bonus_multiplier%",
                "/bonusclaims set Alice 2", "screen",
                "/bonusclaims info Bob");
        // Bob has op level 1, so the command is not even known to him.
        assertTrue(out.contains("[Bob] Unknown or incomplete command, see below for error\n"), out);
        assertTrue(out.contains("[Alice] Se dieron 5 chunks extra a Alice. Extra: 5, total: 505.\n"));
        assertTrue(out.contains("[Alice] Has recibido 5 chunks extra. Base: 500, extra: 5, total: 505.\n"));
        assertTrue(out.contains("| Extra | +5 | Total | 505 |"));
        assertTrue(out.contains("| ✔ +5 chunks · total 505\n"));
        assertTrue(out.contains("[Alice] Se dieron 5 chunks extra (3 x1.5) a Bob. Extra: 5, total: 505.\n"));
        assertTrue(out.contains("[Bob] Has recibido 5 chunks extra. Base: 500, extra: 5, total: 505.\n"));
        assertTrue(out.contains("[Alice] Se dieron 3 chunks extra (2 x1.5) a Bob. Extra: 8, total: 508.\n"));
        // set replaces Alice's extra of 5 with 2 rather than adding to it.
        assertTrue(out.contains("[Alice] Chunks extra de Alice: 2 (total 502).\n"));
        assertTrue(out.contains("| Extra | +2 | Total | 502 |"));
        assertTrue(out.contains("[Alice] Bob: usados 0, base 500, extra 8, total 508 (multiplicador x1.5).\n"));
    }
}
