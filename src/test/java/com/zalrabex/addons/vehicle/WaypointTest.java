/*
 * Sends waypoint packets to one player as the server would. It then checks the resulting chat
 * lines, the single new-waypoint sound and the per-player waypoint file.
 */
package com.zalrabex.addons.vehicle;

import static com.zalrabex.addons.vehicle.VehicleLines.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: a waypoint payload adds to (or replaces by name in) the minimap's set and removes from every set. */
class WaypointTest {
    @TempDir static Path dir;
    /**
     * The packet is given as text, and the session parses the fields after the class name.
     */
    static final String SEND = "send " + A + " com.zalrabex.addons.network.S2CWaypointPacket ";

    @Test
    void waypointsAreAddedReplacedAndRemovedWithTheirLinesAndSound() throws Exception {
        // Four sends: Base is added, Mina is added, base replaces Base through a name match that
        // ignores case, and REMOVE mina takes Mina out.
        String out = GameSession.play(dir, "join " + A,
                SEND + "ADD Base B 10 64 -20 5 false 0 gui.xaero_default 0 false true true minecraft:overworld",
                SEND + "ADD Mina M 1 2 3 4 false 0 minas 0 false false false minecraft:overworld",
                SEND + "ADD base b 7 70 7 5 true 1 gui.xaero_default 2 false false false minecraft:overworld",
                SEND + "REMOVE mina M 0 0 0 0 false 0 gui.xaero_default 0 false false true x");
        // Only one send produces the received and marked lines, and the marked line quotes Base
        // with its original case.
        assertTrue(out.contains("[" + A + "] " + Component.translatable("chat.minefield_mods_addons.waypoint_received").getString()
                + "\n[" + A + "] " + Component.translatable("chat.minefield_mods_addons.waypoint_marked", "Base").getString() + "\n"), out);
        assertEquals(1, out.split(Component.translatable("chat.minefield_mods_addons.waypoint_received").getString()).length - 1, out);
        // Exactly one new-waypoint sound in all, counted from the sounds the client has played.
        assertEquals(1, Minecraft.getInstance().getSoundManager().played.stream()
                .filter(s -> s.getLocation().toString().equals("minefield_mods_addons:new_waypoint")).count());
        // The file ends up with a single line from the replacing entry, so Base was replaced and
        // Mina removed.
        assertEquals(List.of("gui.xaero_default:base:b:7:70:7:5:true:1:false:2"),
                Files.readAllLines(dir.resolve("XaeroWaypoints/" + A + ".txt")));
    }
}
