/*
 * Server-side NeoForge event handlers that enforce a vehicle lock kept in a GeoVehicleEntity's
 * persistent data: a boolean under the vehicle_locked key and an optional owner UUID string under
 * the vehicle_owner key. While the lock is set, a player who is not the stored owner gets an
 * overlay message and the event is cancelled, for mounting, dismounting and right-click
 * interaction. Both handlers only read these keys.
 */
package com.zalrabex.addons.events;

import com.atsuishio.superbwarfare.entity.vehicle.base.GeoVehicleEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "minefield_mods_addons")
public class ModEventHandler {
    /**
     * Prevents players from mounting or dismounting locked vehicles
     */
    @SubscribeEvent
    public static void onEntityMount(EntityMountEvent event) {
        // Returns early when isClientSide() is true, so cancelling and messages happen only after this
        // check.
        if (event.getLevel().isClientSide()) {
            return;
        }
        // Only players are checked; any other entity mounting or dismounting passes through.
        if (event.getEntityMounting() instanceof Player player) {
            Entity vehicleEntity = event.getEntityBeingMounted();
            if (vehicleEntity instanceof GeoVehicleEntity vehicle) {
                CompoundTag persistentData = vehicle.getPersistentData();
                // getBoolean yields false for a missing key, so vehicles never given the key count
                // as unlocked.
                boolean isLocked = persistentData.getBoolean("minefield_mods_addons.vehicle_locked");

                // Without a stored owner this stays null, and a locked vehicle then refuses every
                // player.
                UUID ownerUUID = null;
                if (persistentData.contains("minefield_mods_addons.vehicle_owner")) {
                    // The stored string must be a standard UUID form; UUID.fromString throws
                    // IllegalArgumentException otherwise.
                    ownerUUID = UUID.fromString(persistentData.getString("minefield_mods_addons.vehicle_owner"));
                }

                // A lock blocks mounting and dismounting for every player except the stored
                // owner; an event that is neither is left alone.
                if (isLocked && (ownerUUID == null || !player.getUUID().equals(ownerUUID))) {
                    // The mount and dismount cases show different translation keys but both cancel
                    // the event.
                    if (event.isMounting()) {
                        player.displayClientMessage(Component.translatable("message.minefield_mods_addons.vehicle_locked_no_entry"), true);
                        event.setCanceled(true);
                    } else if (event.isDismounting()) {
                        player.displayClientMessage(Component.translatable("message.minefield_mods_addons.vehicle_locked_cannot_dismount"), true);
                        event.setCanceled(true);
                    }
                }
            }
        }
    }


    /**
     * Prevents players other than the owner from right-clicking locked vehicles
     */
    @SubscribeEvent
    public static void onPlayerRightClickEntity(PlayerInteractEvent.EntityInteract event) {
        // Client-side events are skipped, so cancelling and the message happen on the server only.
        if (event.getLevel().isClientSide()) return;

        Player player = event.getEntity();
        Entity targetEntity = event.getTarget();

        if (targetEntity instanceof GeoVehicleEntity vehicle) {
            CompoundTag persistentData = vehicle.getPersistentData();
            boolean isLocked = persistentData.getBoolean("minefield_mods_addons.vehicle_locked");

            // The owner is parsed only when the vehicle is locked, so the owner string of an
            // unlocked vehicle is never read here.
            if (isLocked) {
                UUID ownerUUID = null;
                if (persistentData.contains("minefield_mods_addons.vehicle_owner")) {
                    ownerUUID = UUID.fromString(persistentData.getString("minefield_mods_addons.vehicle_owner"));
                }

                // The stored owner's interaction goes ahead unchanged, while everyone else, or
                // everyone when no owner is stored, is refused.
                if (ownerUUID == null || !player.getUUID().equals(ownerUUID)) {
                    player.displayClientMessage(Component.translatable("message.minefield_mods_addons.vehicle_locked_no_entry"), true);
                    event.setCanceled(true);
                }
            }
        }
    }
}
