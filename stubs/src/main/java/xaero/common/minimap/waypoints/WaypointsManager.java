// Stand-in for Xaero's Minimap xaero.common.minimap.waypoints.WaypointsManager: the waypoint world the client is in.
package xaero.common.minimap.waypoints;

public class WaypointsManager {
    private final WaypointWorld currentWorld = new WaypointWorld();

    public WaypointWorld getCurrentWorld() {
        return currentWorld;
    }
}
