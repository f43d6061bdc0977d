package com.zalrabex.addons.vehicle;

import static com.zalrabex.addons.vehicle.VehicleLines.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Who may toggle: only a driver claims; a non-owner driver toggles without owning; the owner toggles from a near seat. */
class LockRulesTest {
    @TempDir static Path dir;

    @Test
    void theOwnerAndANonOwnerDriverToggleAndTheOtherRiderIsTold() {
        String out = GameSession.play(dir, "join " + A, "join " + B, "summon " + V + " 3 4 0",
                "mount " + A + " " + V, "mount " + B + " " + V,
                "client " + B, LOCK,
                "client " + A, LOCK, SEAT,
                "client " + B, SEAT, LOCK, LOCK,
                "client " + A, SEAT, LOCK);
        assertEquals(List.of(bar(B, "must_be_driver_to_claim"),
                bar(A, "owner_assigned"), bar(A, "vehicle_locked"),
                bar(B, "non_owner_unlocked"), bar(B, "non_owner_locked"),
                bar(A, "vehicle_unlocked")), bars(out));
        // A's own three, and one for each of B's two toggles while A rode along
        assertEquals(5, out.split("\\[S2C " + A + "] minefield_mods_addons:lock_status").length - 1, out);
    }
}
