/*
 * Client-to-server request with no payload that asks to flip the lock flag of a vehicle. On the
 * server thread, handle takes the vehicle the sender rides, or else the first vehicle found within
 * five blocks. It reads the owner UUID and the locked flag from the entity's persistent NBT, then
 * decides from ownership and seat whether the sender may flip the flag. An unclaimed vehicle
 * becomes owned by whoever toggles it from the driver seat. Each change is reported through
 * S2CLockStatusPacket, and refusals appear as action-bar text.
 */
package com.zalrabex.addons.network;

import com.atsuishio.superbwarfare.entity.vehicle.base.GeoVehicleEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class C2SLockVehiclePacket implements CustomPacketPayload {
    private static final Logger LOGGER = LogManager.getLogger("minefield_mods_addons");

    public static final CustomPacketPayload.Type<C2SLockVehiclePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "lock_vehicle"));

    /**
     * The packet has no fields, so decoding and encoding touch no bytes and the payload type alone
     * carries the request.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SLockVehiclePacket> STREAM_CODEC =
            StreamCodec.ofMember(C2SLockVehiclePacket::toBytes, C2SLockVehiclePacket::new);

    public C2SLockVehiclePacket() {
    }

    public C2SLockVehiclePacket(FriendlyByteBuf buf) {
    }

    public void toBytes(FriendlyByteBuf buf) {
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final C2SLockVehiclePacket packet, final IPayloadContext context) {
        // enqueueWork moves the body onto the main server thread, where entity and NBT access
        // belong.
        context.enqueueWork(() -> {
            // Any sender that is not a ServerPlayer is logged and ignored.
            ServerPlayer player = context.player() instanceof ServerPlayer sender ? sender : null;
            if (player == null) {
                LOGGER.warn("C2SLockVehiclePacket received from null player.");
                return;
            }

            Entity vehicleEntity = player.getVehicle();
            GeoVehicleEntity vehicle = null;

            if (vehicleEntity instanceof GeoVehicleEntity geoVehicle) {
                vehicle = geoVehicle;
            } else {
                // Not riding a vehicle: use the first one within 5 blocks
                double searchRangeSqr = 5.0 * 5.0;
                // getEntities leaves out the player and returns everything in a box grown by 5 on
                // each axis. The box corners reach past 5 blocks, so the squared-distance check
                // trims the result to a sphere. For example, an entity offset by (4, 0, 4) lies
                // inside the box, but its squared distance of 32 is above 25, so it is skipped.
                for (Entity entity : player.level().getEntities(player, player.getBoundingBox().inflate(5.0))) {
                    if (entity instanceof GeoVehicleEntity geoVehicle) {
                        if (player.distanceToSqr(geoVehicle) <= searchRangeSqr) {
                            vehicle = geoVehicle;
                            break;
                        }
                    }
                }
            }

            // With no vehicle found, the request ends silently and no message is sent.
            if (vehicle == null) {
                return;
            }

            CompoundTag persistentData = vehicle.getPersistentData();
            UUID ownerUUID = null;
            // The owner is stored as a UUID string under a namespaced key in the entity's
            // persistent data.
            if (persistentData.contains("minefield_mods_addons.vehicle_owner")) {
                ownerUUID = UUID.fromString(persistentData.getString("minefield_mods_addons.vehicle_owner"));
            }
            // getBoolean gives false when the key is absent, so a vehicle that was never toggled
            // counts as unlocked.
            boolean isLocked = persistentData.getBoolean("minefield_mods_addons.vehicle_locked");

            int playerSeatIndex = vehicle.getSeatIndex(player);
            // Only seat index 0 grants driver rights in the checks below.
            boolean playerIsDriver = playerSeatIndex == 0;
            boolean lockStatusChanged = false;

            if (ownerUUID == null) {
                // Unclaimed vehicle: only the driver can claim it
                if (playerIsDriver) {
                    ownerUUID = player.getUUID();
                    persistentData.putString("minefield_mods_addons.vehicle_owner", ownerUUID.toString());
                    // Claiming also flips the flag. For a vehicle with no stored flag, the first
                    // claim therefore locks it.
                    isLocked = !isLocked;
                    persistentData.putBoolean("minefield_mods_addons.vehicle_locked", isLocked);
                    lockStatusChanged = true;
                    PacketDistributor.sendToPlayer(player, new S2CLockStatusPacket("owner_assigned", isLocked));
                    PacketDistributor.sendToPlayer(player, new S2CLockStatusPacket(isLocked ? "vehicle_locked" : "vehicle_unlocked", isLocked));
                    LOGGER.info("Vehicle {} now owned by {} and is {}.", vehicle.getUUID(), player.getName().getString(), isLocked ? "locked" : "unlocked");
                } else {
                    player.displayClientMessage(Component.translatable("message.minefield_mods_addons.must_be_driver_to_claim"), true);
                }
            } else {
                if (player.getUUID().equals(ownerUUID)) {
                    // The owner may toggle from the driver seat or from within 5 blocks of the
                    // vehicle's position. Otherwise the request is refused.
                    if (playerIsDriver || player.distanceToSqr(vehicle) <= 5.0 * 5.0) {
                        LOGGER.debug("Owner {} is {} blocks from vehicle {}. Player is driver: {}", player.getName().getString(), Math.sqrt(player.distanceToSqr(vehicle)), vehicle.getUUID(), playerIsDriver);
                        isLocked = !isLocked;
                        persistentData.putBoolean("minefield_mods_addons.vehicle_locked", isLocked);
                        lockStatusChanged = true;
                        PacketDistributor.sendToPlayer(player, new S2CLockStatusPacket(isLocked ? "vehicle_locked" : "vehicle_unlocked", isLocked));
                        LOGGER.info("Owner {} toggled lock on vehicle {}. Vehicle is now {}.", player.getName().getString(), vehicle.getUUID(), isLocked ? "locked" : "unlocked");
                    } else {
                        player.displayClientMessage(Component.translatable("message.minefield_mods_addons.too_far_to_toggle"), true);
                    }
                } else {
                    // A non-owner in the driver seat may flip the lock without gaining ownership.
                    // The stored owner stays unchanged, and that driver gets distinct message
                    // keys.
                    if (playerIsDriver) {
                        isLocked = !isLocked;
                        persistentData.putBoolean("minefield_mods_addons.vehicle_locked", isLocked);
                        lockStatusChanged = true;
                        PacketDistributor.sendToPlayer(player, new S2CLockStatusPacket(isLocked ? "non_owner_locked" : "non_owner_unlocked", isLocked));
                        LOGGER.info("Non-owner driver {} toggled lock on vehicle {}. Vehicle is now {}.", player.getName().getString(), vehicle.getUUID(), isLocked ? "locked" : "unlocked");
                    } else {
                        player.displayClientMessage(Component.translatable("message.minefield_mods_addons.not_owner"), true);
                    }
                }
            }

            // Other player passengers are told the new state with the generic keys, whoever made
            // the change. The sender is skipped because they already received their own message.
            if (lockStatusChanged) {
                // The lambda needs an effectively final copy of the state, since isLocked is
                // reassigned above.
                final boolean finalIsLocked = isLocked;
                vehicle.getPassengers().forEach(passenger -> {
                    if (passenger instanceof ServerPlayer serverPassenger && serverPassenger != player) {
                        PacketDistributor.sendToPlayer(serverPassenger, new S2CLockStatusPacket(finalIsLocked ? "vehicle_locked" : "vehicle_unlocked", finalIsLocked));
                    }
                });
            }
        });
    }
}
