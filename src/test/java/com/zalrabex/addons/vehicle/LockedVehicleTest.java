/*
 * Drives one vehicle through locking, entry attempts, dismounts and relocking. It compares the
 * host's event lines and the action-bar messages with the expected order.
 */
package com.zalrabex.addons.vehicle;

import static com.zalrabex.addons.vehicle.VehicleLines.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: a locked vehicle turns another player's right-click and mount away and keeps its riders in, but not its owner. */
class LockedVehicleTest {
    @TempDir static Path dir;

    @Test
    void aLockedVehicleRefusesOthersAndKeepsItsRiders() {
        String out = GameSession.play(dir, "join " + A, "join " + B, "summon " + V + " 3 4 0",
                "mount " + A + " " + V, LOCK,
                "interact " + B + " " + V, "mount " + B + " " + V, "interact " + A + " " + V, "dismount " + A,
                "mount " + A + " " + V, LOCK, "mount " + B + " " + V, LOCK, "dismount " + B);
        // The first host line is left out, and each later line answers one mount, interact or
        // dismount step in order. B is turned away while the vehicle is locked, owner A interacts
        // and leaves freely, and B mounts after the unlock but cannot leave once it is locked
        // again.
        List<String> host = out.lines().filter(l -> l.startsWith("[host] ")).toList();
        assertEquals(List.of("[host] mount: true", "[host] interact cancelled", "[host] mount cancelled",
                "[host] interact: PASS", "[host] dismounted", "[host] mount: true", "[host] mount: true",
                "[host] dismount cancelled"), host.subList(1, host.size()));
        assertEquals(List.of(bar(A, "owner_assigned"), bar(A, "vehicle_locked"),
                bar(B, "vehicle_locked_no_entry"), bar(B, "vehicle_locked_no_entry"),
                bar(A, "vehicle_unlocked"), bar(A, "vehicle_locked"),
                bar(B, "vehicle_locked_cannot_dismount")), bars(out));
    }
}
