// Stand-in for Xaero's Minimap xaero.common.XaeroMinimapSession: the minimap's state while the client is in a world (its waypoints).
package xaero.common;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import xaero.common.minimap.waypoints.WaypointsManager;
import xaero.common.settings.ModSettings;

public class XaeroMinimapSession {
    @Nullable private static XaeroMinimapSession current;

    private final LocalPlayer player;
    private final WaypointsManager waypointsManager = new WaypointsManager();
    private final ModSettings settings = new ModSettings();
    private final IXaeroMinimap modMain = () -> settings;

    private XaeroMinimapSession(LocalPlayer player) {
        this.player = player;
    }

    /** The session of the world the client is in; none while it is in no world. */
    @Nullable
    public static XaeroMinimapSession getCurrentSession() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return null;
        if (current == null || current.player != player) current = new XaeroMinimapSession(player);
        return current;
    }

    public WaypointsManager getWaypointsManager() {
        return waypointsManager;
    }

    public IXaeroMinimap getModMain() {
        return modMain;
    }
}
