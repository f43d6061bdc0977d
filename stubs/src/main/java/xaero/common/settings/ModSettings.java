// Stand-in for Xaero's Minimap xaero.common.settings.ModSettings: saves a waypoint world to the game folder.
package xaero.common.settings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.FMLPaths;
import xaero.common.minimap.waypoints.Waypoint;
import xaero.common.minimap.waypoints.WaypointSet;
import xaero.common.minimap.waypoints.WaypointWorld;

public class ModSettings {
    /** Writes every waypoint of the world, one a line, to XaeroWaypoints/PLAYER.txt in the game folder. */
    public void saveWaypoints(WaypointWorld world) throws IOException {
        List<String> lines = new ArrayList<>();
        for (WaypointSet set : world.getSets().values()) {
            for (Waypoint wp : set.getWaypoints()) lines.add(set.getName() + ":" + wp);
        }
        String owner = Minecraft.getInstance().player == null ? "default" : Minecraft.getInstance().player.getGameProfile().getName();
        Path file = FMLPaths.GAMEDIR.get().resolve("XaeroWaypoints").resolve(owner + ".txt");
        Files.createDirectories(file.getParent());
        Files.write(file, lines);
    }
}
