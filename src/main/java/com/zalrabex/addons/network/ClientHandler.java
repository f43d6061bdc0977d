/*
 * Client-side reactions to server packets. One method writes waypoint additions and removals into
 * the minimap's current world and saves them, and two methods open the chunk shop and boss
 * summoning screens. handleWaypointPacket is reached through S2CWaypointPacket.handle, which
 * queues it onto the client thread.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.ModSounds;
import com.zalrabex.addons.client.gui.BossSummoningScreen;
import com.zalrabex.addons.client.gui.ChunkShopScreen;

import java.util.Collection;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;

import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.waypoints.Waypoint;
import xaero.common.minimap.waypoints.WaypointSet;
import xaero.common.minimap.waypoints.WaypointWorld;
import xaero.common.minimap.waypoints.WaypointsManager;

public class ClientHandler {
    public static void handleWaypointPacket(S2CWaypointPacket packet) {
        XaeroMinimapSession session = XaeroMinimapSession.getCurrentSession();
        // If the minimap session, manager or current world is not ready, the packet is dropped
        // with no retry.
        if (session == null) return;

        WaypointsManager waypointsManager = session.getWaypointsManager();
        if (waypointsManager == null) return;

        WaypointWorld waypointWorld = waypointsManager.getCurrentWorld();
        if (waypointWorld == null) return;

        String setName = packet.getSet();
        // A null or empty set name falls back to the default set key.
        if (setName == null || setName.isEmpty()) setName = "gui.xaero_default";

        WaypointSet targetSet = waypointWorld.getSets().get(setName);
        // A missing set is created and stored in the world's map, so later packets for the same
        // name reuse it.
        if (targetSet == null) {
            targetSet = new WaypointSet(setName);
            waypointWorld.getSets().put(setName, targetSet);
        }

        Collection<Waypoint> waypoints = targetSet.getWaypoints();

        if (packet.getAction() == S2CWaypointPacket.Action.ADD) {
            Waypoint newWaypoint = new Waypoint(
                    packet.getX(),
                    packet.getY(),
                    packet.getZ(),
                    packet.getName(),
                    packet.getInitials(),
                    packet.getColor(),
                    packet.getType(),
                    !packet.isDisabled()
            );
            newWaypoint.setDisabled(packet.isDisabled());
            newWaypoint.setType(packet.getType());
            newWaypoint.setVisibilityType(packet.getVisibilityType());

            // Adding replaces by name, ignoring case. Adding "Base" first removes an existing
            // "base", but only inside the target set.
            waypoints.removeIf(wp -> wp.getName().equalsIgnoreCase(packet.getName()));
            waypoints.add(newWaypoint);
            // The waypoint is stored even without a player. The chat lines and the sound need one.
            if (Minecraft.getInstance().player != null) {
                if (packet.shouldShowMessage()) {
                    Minecraft.getInstance().player.displayClientMessage(Component.translatable("chat.minefield_mods_addons.waypoint_received"), false);

                    Minecraft.getInstance().player.displayClientMessage(Component.translatable("chat.minefield_mods_addons.waypoint_marked", packet.getName()), false);
                }
                if (packet.shouldPlaySound()) {
                    Minecraft.getInstance().level.playSound(Minecraft.getInstance().player, Minecraft.getInstance().player.getX(), Minecraft.getInstance().player.getY(), Minecraft.getInstance().player.getZ(), ModSounds.NEW_WAYPOINT.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                }
            }

        } else if (packet.getAction() == S2CWaypointPacket.Action.REMOVE) {
            // Removal ignores the packet's set and deletes matching names, ignoring case, from
            // every set in the world.
            for (WaypointSet set : waypointWorld.getSets().values()) {
                Collection<Waypoint> wps = set.getWaypoints();
                wps.removeIf(wp -> wp.getName().equalsIgnoreCase(packet.getName()));
            }
        }
        // Save failures are swallowed, and the in-memory change stays in effect for the session.
        try {
            session.getModMain().getSettings().saveWaypoints(waypointWorld);
        } catch (Exception ignored) {}
    }

    public static void handleOpenChunkShopPacket(S2COpenChunkShopPacket packet) {
        Minecraft.getInstance().setScreen(new ChunkShopScreen());
    }

    public static void openBossSummoningScreen() {
        Minecraft.getInstance().setScreen(new BossSummoningScreen());
    }
}
