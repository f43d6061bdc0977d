/*
 * A payload with no data. Its handler finds the sender's vehicle and scans the seats after the
 * current one, in order, for the first seat that no passenger occupies.
 */
package com.zalrabex.addons.network;

import com.atsuishio.superbwarfare.entity.vehicle.base.GeoVehicleEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent by the change-seat key while riding: moves the rider to the next free seat of its vehicle,
 * wrapping around after the last seat. Nothing happens when every other seat is taken.
 */
public record C2SChangeSeatPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SChangeSeatPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "change_seat"));

    public static final StreamCodec<FriendlyByteBuf, C2SChangeSeatPacket> STREAM_CODEC =
            StreamCodec.unit(new C2SChangeSeatPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final C2SChangeSeatPacket packet, final IPayloadContext context) {
        // Seat changes touch entity state, so the work runs on the server main thread rather than
        // on the network thread.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && player.getVehicle() instanceof GeoVehicleEntity vehicle) {
                int seats = vehicle.getMaxPassengers();
                int current = vehicle.getSeatIndex(player);
                // Steps 1 to seats-1 visit every other seat once: with 4 seats and current seat 2
                // it tries 3, 0, then 1. With one seat the loop never runs.
                for (int step = 1; step < seats; step++) {
                    int seat = (current + step) % seats;
                    // A seat is free when no passenger's seat index equals it.
                    if (vehicle.getPassengers().stream().noneMatch(p -> vehicle.getSeatIndex(p) == seat)) {
                        vehicle.changeSeat(player, seat);
                        return;
                    }
                }
            }
        });
    }
}
