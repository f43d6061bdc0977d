/*
 * Carries cost and balance texts, afford and cooldown flags, the sender's own team and a list of
 * candidate players with team details from server to client. STREAM_CODEC writes and reads these
 * in one fixed order, with a varint count before the player list. Unlike the profile packet,
 * encode swaps nulls for field-specific defaults instead of always using an empty string. handle
 * defers the decoded packet to ClientTaskRegistry on the game's main thread.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.client.ClientTaskRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet to open the TPA GUI on the client with the player list.
 */
public record S2COpenTpaGuiPacket(
    String currencyChain,
    long tpaCost,
    String formattedCost,
    String formattedInventoryBalance,
    String formattedBankBalance,
    boolean canAfford,
    boolean noChangeSpace,
    int cooldownRemainingSeconds,
    /** Sender's own team id and display name (empty if not in a team). */
    String selfTeamId,
    String selfTeamName,
    List<PlayerEntry> players
) implements CustomPacketPayload {

    /**
     * Encoded per player as UUID, four strings, a fixed four-byte colour int and two flags; decode
     * reads the same eight values in that order.
     */
    public record PlayerEntry(
        UUID uuid,
        String name,
        String dimension,
        /** Team id (empty if no team). */
        String teamId,
        /** Team display name (empty if no team). */
        String teamName,
        /** Team colour (RGB int). */
        int teamColorRgb,
        /** True if target player belongs to a team. */
        boolean hasTeam,
        /** True if target shares the SAME team as the sender. */
        boolean sameTeamAsSender
    ) {}

    /**
     * Shares the namespace with the profile packet but uses its own path, so the two payloads are
     * dispatched to different codecs.
     */
    public static final CustomPacketPayload.Type<S2COpenTpaGuiPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "open_tpa_gui"));

    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenTpaGuiPacket> STREAM_CODEC = new StreamCodec<>() {
        // Reads in encode's order. The player list length comes from the varint count, so a zero
        // count gives an empty list rather than null.
        @Override
        public S2COpenTpaGuiPacket decode(RegistryFriendlyByteBuf buf) {
            String chain = buf.readUtf();
            long cost = buf.readVarLong();
            String fmtCost = buf.readUtf();
            String fmtInv = buf.readUtf();
            String fmtBank = buf.readUtf();
            boolean canAfford = buf.readBoolean();
            boolean noSpace = buf.readBoolean();
            int cd = buf.readVarInt();
            String selfTeamId = buf.readUtf();
            String selfTeamName = buf.readUtf();
            int size = buf.readVarInt();
            List<PlayerEntry> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(new PlayerEntry(
                    buf.readUUID(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readUtf(),
                    buf.readInt(),
                    buf.readBoolean(),
                    buf.readBoolean()
                ));
            }
            // Constructor arguments follow component order, with the team strings placed before
            // the list, exactly as they were read.
            return new S2COpenTpaGuiPacket(chain, cost, fmtCost, fmtInv, fmtBank, canAfford, noSpace, cd,
                selfTeamId, selfTeamName, list);
        }

        // Nulls get per-field defaults: currencyChain becomes "main", the three money texts become
        // "$0" and the team texts become "". For example, an entry with a null name and dimension
        // decodes as name "" in "minecraft:overworld".
        @Override
        public void encode(RegistryFriendlyByteBuf buf, S2COpenTpaGuiPacket pkt) {
            buf.writeUtf(pkt.currencyChain != null ? pkt.currencyChain : "main");
            buf.writeVarLong(pkt.tpaCost);
            buf.writeUtf(pkt.formattedCost != null ? pkt.formattedCost : "$0");
            buf.writeUtf(pkt.formattedInventoryBalance != null ? pkt.formattedInventoryBalance : "$0");
            buf.writeUtf(pkt.formattedBankBalance != null ? pkt.formattedBankBalance : "$0");
            buf.writeBoolean(pkt.canAfford);
            buf.writeBoolean(pkt.noChangeSpace);
            buf.writeVarInt(pkt.cooldownRemainingSeconds);
            buf.writeUtf(pkt.selfTeamId != null ? pkt.selfTeamId : "");
            buf.writeUtf(pkt.selfTeamName != null ? pkt.selfTeamName : "");
            // A null player list is written as count 0, so decode produces an empty list.
            List<PlayerEntry> list = pkt.players != null ? pkt.players : java.util.List.of();
            buf.writeVarInt(list.size());
            for (PlayerEntry e : list) {
                buf.writeUUID(e.uuid());
                buf.writeUtf(e.name() != null ? e.name() : "");
                buf.writeUtf(e.dimension() != null ? e.dimension() : "minecraft:overworld");
                buf.writeUtf(e.teamId() != null ? e.teamId() : "");
                buf.writeUtf(e.teamName() != null ? e.teamName() : "");
                // Written fixed-width to match readInt in decode; tpaCost and the cooldown, by
                // contrast, are variable-length.
                buf.writeInt(e.teamColorRgb());
                buf.writeBoolean(e.hasTeam());
                buf.writeBoolean(e.sameTeamAsSender());
            }
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork runs ClientTaskRegistry.handleTpaGuiPacket on the main thread instead of the
     * thread that decoded the payload.
     */
    public static void handle(final S2COpenTpaGuiPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> ClientTaskRegistry.handleTpaGuiPacket(packet));
    }
}
