package com.zalrabex.addons.vehicle;

import static com.zalrabex.addons.vehicle.VehicleLines.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: the change-seat key moves the rider to the next free seat, past taken ones and round to the driver's. */
class ChangeSeatTest {
    @TempDir static Path dir;

    @Test
    void theRiderMovesToTheNextFreeSeat() {
        String out = GameSession.play(dir, "join " + A, "join " + B, "summon " + V + " 3 4 0",
                "mount " + A + " " + V, "mount " + B + " " + V,
                SEAT, "entities",
                "client " + B, SEAT, "entities", LOCK);
        // seat N sits 3 N blocks behind the vehicle at x 3
        assertTrue(out.contains("minecraft:player " + A + " at -3.0 6.0 0.0"), out);
        assertTrue(out.contains("minecraft:player " + B + " at 3.0 6.0 0.0"), out);
        assertEquals(List.of(bar(B, "owner_assigned"), bar(B, "vehicle_locked")), bars(out));
    }
}
