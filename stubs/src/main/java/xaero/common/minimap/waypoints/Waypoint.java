// Stand-in for Xaero's Minimap xaero.common.minimap.waypoints.Waypoint: a named, coloured map marker at a block position.
package xaero.common.minimap.waypoints;

public class Waypoint {
    private final int x;
    private final int y;
    private final int z;
    private final String name;
    private final String symbol;
    private final int color;
    private final boolean temporary;
    private int type;
    private boolean disabled;
    private int visibilityType;

    public Waypoint(int x, int y, int z, String name, String symbol, int color, int type, boolean temporary) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.name = name;
        this.symbol = symbol;
        this.color = color;
        this.type = type;
        this.temporary = temporary;
    }

    public String getName() {
        return name;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVisibilityType(int visibilityType) {
        this.visibilityType = visibilityType;
    }

    /** The saved form: name:symbol:x:y:z:color:disabled:type:temporary:visibility. */
    @Override
    public String toString() {
        return name + ":" + symbol + ":" + x + ":" + y + ":" + z + ":" + color + ":" + disabled + ":" + type + ":" + temporary + ":" + visibilityType;
    }
}
