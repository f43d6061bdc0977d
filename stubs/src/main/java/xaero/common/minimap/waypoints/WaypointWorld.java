// Stand-in for Xaero's Minimap xaero.common.minimap.waypoints.WaypointWorld: the waypoint sets of one world, by name (starting with the default set).
package xaero.common.minimap.waypoints;

import java.util.LinkedHashMap;
import java.util.Map;

public class WaypointWorld {
    private final Map<String, WaypointSet> sets = new LinkedHashMap<>();

    public WaypointWorld() {
        sets.put("gui.xaero_default", new WaypointSet("gui.xaero_default"));
    }

    public Map<String, WaypointSet> getSets() {
        return sets;
    }
}
