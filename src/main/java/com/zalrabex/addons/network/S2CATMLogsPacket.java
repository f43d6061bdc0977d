/*
 * Sends a list of ATM log entries to the client. Each entry is three strings: type, message and
 * timestamp. The codec writes a count, then each entry through LogEntry's codec. On the client
 * thread, the handler gives the decoded list to ClientTaskRegistry.handleAtmLogs.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.client.ClientTaskRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CATMLogsPacket(List<LogEntry> entries) implements CustomPacketPayload {
    /**
     * All three fields are plain strings and are sent as they are, so any formatting of the
     * timestamp or type is done on the server side.
     */
    public record LogEntry(String type, String message, String timestamp) {
        public static final StreamCodec<RegistryFriendlyByteBuf, LogEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, LogEntry::type,
                ByteBufCodecs.STRING_UTF8, LogEntry::message,
                ByteBufCodecs.STRING_UTF8, LogEntry::timestamp,
                LogEntry::new
        );
    }

    public static final Type<S2CATMLogsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "atm_logs"));
    /**
     * The collection codec writes the size and then every element. Decoding always builds an
     * ArrayList, so the list the client gets can be changed whatever kind of list the server sent.
     * An empty list becomes just a zero count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CATMLogsPacket> STREAM_CODEC = StreamCodec.composite(
            LogEntry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new)), S2CATMLogsPacket::entries,
            S2CATMLogsPacket::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    public static void handle(S2CATMLogsPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientTaskRegistry.handleAtmLogs(msg));
    }
}
