/*
 * Checks that a balloon pops after four hits and comes back once the configured respawn delay has
 * passed. This is run once for a static balloon the player attacks, and once for the player's own
 * equipped balloon when the player is hurt. An entities listing after each phase is compared with
 * the expected counts in order.
 */
package com.zalrabex.addons.balloons;

import static com.zalrabex.addons.balloons.BalloonLines.ID;
import static com.zalrabex.addons.balloons.BalloonLines.balloonCounts;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalrabex.addons.GameSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BalloonPopTest {
    @TempDir static Path dir;

    @Test
    void fourQuickHitsPopABalloonThatComesBackAfterItsDelay() throws Exception {
        Path config = dir.resolve("config/minefield_mods_addons/minefield_mods_addons_balloons.json");
        Files.createDirectories(config.getParent());
        // The config is written before the session starts so that it is read at load. With
        // popRespawnSeconds 1.0, a popped balloon is still gone after "tick 8" and is back after
        // the following "tick 40".
        Files.writeString(config, "{\"popRespawnSeconds\": 1.0}");
        String p = "Pop" + ID, hit = "attack " + p + " minefield_mods_addons:balloon", hurt = "hurt " + p + " 1";
        // Three hits 11 ticks apart leave the balloon standing (count 1), and the fourth hit pops
        // it (0). "/bloons remove 5" clears the static one before the equipped balloon goes
        // through the same pattern.
        String out = GameSession.play(dir, "client " + p, "join " + p, "op " + p + " 2", "/bloons spawn blue 3 4 3", "entities 8",
                hit, "tick 11", hit, "tick 11", hit, "tick 11", "entities 8", hit, "tick 8", "entities 8", "tick 40", "entities 8",
                "/bloons remove 5", "/bloons force equip " + p + " green", "tick 5",
                hurt, "tick 11", hurt, "tick 11", hurt, "tick 11", "entities 8", hurt, "tick 8", "entities 8", "tick 40", "entities 8");
        // A static balloon hit by the player, then the player's own balloon when the player is hurt.
        assertEquals(List.of(1, 1, 0, 1, 1, 0, 1), balloonCounts(out));
    }
}
