/*
 * Sends the client a snapshot of the current boss encounter. It holds the active flag, the boss id
 * and name, a sky theme, the phase, the countdown values, a timeout flag, the participant count,
 * whether this player may take part, and the summon cooldown. A hand-written codec replaces null
 * strings and bounds every string's length. The handler stores the snapshot in
 * ClientBossEncounterState on the client thread.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.client.boss.ClientBossEncounterState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2CBossEncounterSyncPacket(
        boolean active, String bossId, String bossName, String skyTheme,
        int bossPhase, int remainingSeconds, int totalSeconds, boolean timeoutEnding,
        int participantCount, boolean playerAllowed, int summonCooldownSeconds
) implements CustomPacketPayload {
    public static final Type<S2CBossEncounterSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons",
            "boss_encounter_sync"));

    /**
     * The writer and the reader must list the fields in exactly the same order and with the same
     * length limits (64, 128, 48), because nothing on the wire marks where a field starts. On
     * write, a null id or name becomes "" and a null sky theme becomes "idle", so the client never
     * gets null strings. A string longer than its limit makes encoding fail. On read, a longer
     * string makes decoding fail.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CBossEncounterSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeBoolean(pkt.active);
                buf.writeUtf(pkt.bossId != null ? pkt.bossId : "", 64);
                buf.writeUtf(pkt.bossName != null ? pkt.bossName : "", 128);
                buf.writeUtf(pkt.skyTheme != null ? pkt.skyTheme : "idle", 48);
                // Phase, the second counts and the participant count are VarInts. Values from 0 to
                // 127 take one byte, and negative values take five.
                buf.writeVarInt(pkt.bossPhase);
                buf.writeVarInt(pkt.remainingSeconds);
                buf.writeVarInt(pkt.totalSeconds);
                buf.writeBoolean(pkt.timeoutEnding);
                buf.writeVarInt(pkt.participantCount);
                buf.writeBoolean(pkt.playerAllowed);
                buf.writeVarInt(pkt.summonCooldownSeconds);
            },
            buf -> new S2CBossEncounterSyncPacket(
                    buf.readBoolean(),
                    buf.readUtf(64),
                    buf.readUtf(128),
                    buf.readUtf(48),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readBoolean(),
                    buf.readVarInt(),
                    buf.readBoolean(),
                    buf.readVarInt()
            )
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Each packet replaces the client's encounter state through update on the main thread. Nothing
     * is merged, so every field has to be sent every time.
     */
    public static void handle(S2CBossEncounterSyncPacket message, IPayloadContext context) {
        context.enqueueWork(() -> ClientBossEncounterState.update(message));
    }
}
