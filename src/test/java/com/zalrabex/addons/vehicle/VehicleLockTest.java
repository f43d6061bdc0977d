package com.zalrabex.addons.vehicle;

import static com.zalrabex.addons.vehicle.VehicleLines.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the driver's lock key claims and toggles the lock; a passenger and a far owner are told why not. */
class VehicleLockTest {
    @TempDir static Path dir;

    @Test
    void theDriverClaimsAndTogglesTheLock() {
        String out = GameSession.play(dir, "join " + A, "join " + B, "summon " + V + " 3 4 0",
                "mount " + A + " " + V, LOCK, LOCK, "mount " + B + " " + V,
                "client " + B, LOCK,
                "client " + A, SEAT, LOCK);
        assertEquals(List.of(bar(A, "owner_assigned"), bar(A, "vehicle_locked"), bar(A, "vehicle_unlocked"),
                bar(B, "not_owner"), bar(A, "too_far_to_toggle")), bars(out));
    }
}
