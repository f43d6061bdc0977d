/*
 * Drives two game sessions over the same temporary directory. The first checks that the bloons
 * force, spawn and reload subcommands are refused to a player without op and work for one opped at
 * level 2. The second loads the world the first saved and checks that the static balloons come
 * back and can be removed by radius. Chat lines are matched against translated keys through t, and
 * entity listings are counted with balloonCounts.
 */
package com.zalrabex.addons.balloons;

import static com.zalrabex.addons.balloons.BalloonLines.ID;
import static com.zalrabex.addons.balloons.BalloonLines.balloonCounts;
import static com.zalrabex.addons.balloons.BalloonLines.t;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;
import java.util.List;

import net.neoforged.neoforge.server.permission.PermissionAPI;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BalloonCommandsTest {
    @TempDir static Path dir;

    @Test
    void bloonsCommandsNeedTheirNodesAndStaticBalloonsOutliveARestart() {
        String a = "Adm" + ID, b = "Usr" + ID;
        String cmd = "command.minefield_mods_addons.balloons.";
        // The second player types two bloons commands before anyone is opped, and both are
        // refused. The op then force-equips, unequips twice (the second finds nothing left) and
        // spawns four static balloons. The unknown id nope is rejected, leaving blue and pink at
        // 10 4 10 and dyeable at -10 4 -10.
        String out = GameSession.play(dir, "client " + a, "join " + a, "join " + b,
                "as " + b + " /bloons reload", "as " + b + " /bloons force equip " + a + " blue", "op " + a + " 2",
                "/bloons force equip " + b + " dyeable #FF4D6D", "tp " + b + " 60 4 60", "tick", "tp " + a + " 60 4 60", "entities 5",
                "/bloons force unequip " + b + " dyeable", "/bloons force unequip " + b,
                "tp " + a + " 0 4 0", "/bloons spawn blue 10 4 10", "/bloons spawn pink 10 4 10 #FF0000", "/bloons spawn nope 10 4 10",
                "/bloons spawn dyeable -10 4 -10 #38BDF8", "/bloons reload");
        // Splitting on the refusal text and subtracting one counts its occurrences, one for each
        // command the second player typed, so 2.
        assertEquals(2, out.split("\\[" + b + "] Unknown or incomplete command").length - 1, "not for a player without op");
        assertTrue(out.contains("[" + a + "] " + t(cmd + "force_equipped", "dyeable", b) + "\n"));
        // Only one entities step runs in this session, after both players stand at 60 4 60, so the
        // list holds a single count.
        assertEquals(List.of(1), balloonCounts(out), "the balloon follows its player");
        assertTrue(out.contains("[" + a + "] " + t(cmd + "force_unequipped", b) + "\n"));
        assertTrue(out.contains("[" + a + "] " + t("chat.minefield.balloons.not_equipped") + "\n"));
        // The reported position has x and z moved to the block centre (10 becomes 10.50), while y
        // stays as typed, 4.00.
        assertTrue(out.contains("[" + a + "] " + t(cmd + "spawned_static", "pink", "10.50", "4.00", "10.50") + "\n"));
        assertTrue(out.contains("[" + a + "] " + t("chat.minefield.balloons.not_found", "nope") + "\n"));
        assertTrue(out.contains("[" + a + "] " + t(cmd + "reloaded", 36) + "\n"));
        List<String> nodes = PermissionAPI.getRegisteredNodes().stream().map(n -> n.getNodeName()).toList();
        assertTrue(nodes.containsAll(List.of("bloons.force", "bloons.admin", "bloons.reload")), nodes.toString());

        // The entities step before anyone joins sees the three saved static balloons. Two remove
        // calls of radius 1 at 10 4 10 then take blue and pink and find nothing, leaving only
        // dyeable.
        out = GameSession.play(dir, "entities 20", "client " + a, "join " + a, "op " + a + " 2", "tp " + a + " 10 4 10",
                "/bloons remove 1", "/bloons remove 1", "entities 30");
        assertTrue(out.contains("[" + a + "] " + t(cmd + "removed_static", 2, "1.0") + "\n"));
        assertTrue(out.contains("[" + a + "] " + t(cmd + "none_in_radius", "1.0") + "\n"));
        assertEquals(List.of(3, 1), balloonCounts(out), "the three static balloons came back; the two at 10 4 10 were removed");
    }
}
