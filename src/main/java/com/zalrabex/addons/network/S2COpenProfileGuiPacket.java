/*
 * Carries a full player-profile snapshot from server to client and converts it to bytes and back.
 * The top-level record groups the target's identity, three action flags and a feedback text with
 * four nested sections: stats, territory and economy, team, and Discord. It also holds a list of
 * reward entries. STREAM_CODEC's encode writes every field in a fixed order and decode reads them
 * back in exactly that order, so adding, removing or retyping a field means changing both methods
 * at the same position. On receipt, handle queues the decoded packet for ClientTaskRegistry.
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
 * Top-level payload; decode passes its values to this constructor in component order at its end,
 * so reordering components must be matched in that final call.
 */
public record S2COpenProfileGuiPacket(
    UUID targetUuid,
    String targetName,
    String registerDate,
    boolean readOnly,
    boolean updateOnly,
    boolean actionSuccess,
    String feedbackMessage,
    CharacterStats stats,
    TerritoryEconomy territory,
    TeamInfo team,
    DiscordInfo discord,
    List<RewardEntry> rewards
) implements CustomPacketPayload {

    /**
     * All counters are whole numbers: the longs travel as varlongs and the ints as varints. Health
     * and max health are raw floats, and dimension and game mode are strings, all in the declared
     * component order.
     */
    public record CharacterStats(
        long playTimeTicks,
        long walkDistanceCm,
        long mountedDistanceCm,
        long flightDistanceCm,
        long swimDistanceCm,
        long totalDistanceCm,
        int mobKills,
        int playerKills,
        int deaths,
        long damageDealtTenths,
        long damageTakenTenths,
        long blocksMined,
        long itemsCrafted,
        int jumps,
        long timeSinceDeathTicks,
        float health,
        float maxHealth,
        int mcXpLevel,
        String dimension,
        String gameMode
    ) {}

    /**
     * Claim and forceload counts travel as varints, while the three balances are sent as
     * already-formatted strings rather than numbers.
     */
    public record TerritoryEconomy(
        int usedClaims,
        int defaultClaims,
        int bonusClaims,
        int totalClaims,
        int usedForceloads,
        int maxForceloads,
        boolean opacLoaded,
        String formattedInvMain,
        String formattedBankMain,
        String formattedBankVip,
        int brassCoins
    ) {}

    /**
     * Written once per member inside TeamInfo's member loop as uuid, name, role, online flag and
     * dimension; decode rebuilds each member in that same order.
     */
    public record TeamMember(
        UUID uuid,
        String name,
        String role,
        boolean online,
        String dimension
    ) {}

    /**
     * memberCount and onlineCount are sent as their own varints, separate from the size prefix of
     * members, so nothing in this codec ties them to the length of the list.
     */
    public record TeamInfo(
        boolean hasTeam,
        String teamId,
        String teamName,
        String teamType,
        String description,
        int teamColorRgb,
        String ownerName,
        String playerRole,
        int memberCount,
        int onlineCount,
        int allyCount,
        List<TeamMember> members
    ) {}

    /**
     * Sent as 17 values in declared order. rankColorRgb is a fixed four-byte int, while the other
     * numbers are varints or varlongs; decode mirrors those widths exactly.
     */
    public record DiscordInfo(
        boolean linked,
        boolean dbAvailable,
        String discordId,
        String discordUsername,
        long totalXp,
        int points,
        int messages,
        int level,
        int ranking,
        long currentLevelXp,
        long neededForNextXp,
        int progressPct,
        // rank metadata
        String rankId,
        String rankName,
        int rankColorRgb,
        int rankBadgeIndex,
        int claimableCount   // rewards available to claim now
    ) {}

    /**
     * Each entry carries its own count-prefixed list of detail lines. state is written with
     * writeByte as a single byte, which holds each of the three constants below.
     */
    public record RewardEntry(
        String rewardKey,
        boolean isCategory,
        int requiredLevel,
        String categoryId,
        int categoryColorRgb,
        int categoryBadgeIndex,
        String title,
        String description,
        String iconItemId,
        String summaryLine,
        List<String> detailLines,
        byte state   // STATE_LOCKED=0, STATE_AVAILABLE=1, STATE_CLAIMED=2
    ) {
        public static final byte STATE_LOCKED    = 0;
        public static final byte STATE_AVAILABLE = 1;
        public static final byte STATE_CLAIMED   = 2;
    }

    /**
     * Channel id for this payload; the server and client must register the same namespace and path
     * for the codec to be matched to incoming data.
     */
    public static final CustomPacketPayload.Type<S2COpenProfileGuiPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "open_profile_gui"));

    /**
     * Replaces null with an empty string before each writeUtf, so a null text field arrives on the
     * client as "" instead of null.
     */
    private static String nonNull(String s) { return s != null ? s : ""; }

    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenProfileGuiPacket> STREAM_CODEC = new StreamCodec<>() {
        // Reads fields strictly in encode's write order. Nested records are built straight from
        // consecutive reads, which works because Java evaluates constructor arguments left to
        // right.
        @Override
        public S2COpenProfileGuiPacket decode(RegistryFriendlyByteBuf buf) {
            UUID targetUuid = buf.readUUID();
            String targetName = buf.readUtf();
            String registerDate = buf.readUtf();
            boolean readOnly = buf.readBoolean();
            boolean updateOnly = buf.readBoolean();
            boolean actionSuccess = buf.readBoolean();
            String feedbackMessage = buf.readUtf();

            // The argument order mirrors the writes: six varlongs (play time and five distances),
            // three varints for kills and deaths, four varlongs, jumps, time since death, two
            // floats, XP level, then two strings.
            CharacterStats stats = new CharacterStats(
                buf.readVarLong(), buf.readVarLong(), buf.readVarLong(), buf.readVarLong(),
                buf.readVarLong(), buf.readVarLong(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarLong(), buf.readVarLong(), buf.readVarLong(),
                buf.readVarLong(), buf.readVarInt(), buf.readVarLong(), buf.readFloat(),
                buf.readFloat(), buf.readVarInt(), buf.readUtf(), buf.readUtf()
            );

            TerritoryEconomy territory = new TerritoryEconomy(
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readUtf(),
                buf.readUtf(), buf.readUtf(), buf.readVarInt()
            );

            // Team scalars go into locals first because the member list is read after them, and
            // TeamInfo can only be built once all of its values exist.
            boolean hasTeam = buf.readBoolean();
            String teamId = buf.readUtf();
            String teamName = buf.readUtf();
            String teamType = buf.readUtf();
            String description = buf.readUtf();
            int teamColorRgb = buf.readInt();
            String ownerName = buf.readUtf();
            String playerRole = buf.readUtf();
            int memberCount = buf.readVarInt();
            int onlineCount = buf.readVarInt();
            int allyCount = buf.readVarInt();
            // The varint count sizes the list; a count of 0 yields an empty ArrayList, so a null
            // members list on the server side arrives here as empty.
            int mSize = buf.readVarInt();
            List<TeamMember> members = new ArrayList<>(mSize);
            for (int i = 0; i < mSize; i++) {
                members.add(new TeamMember(buf.readUUID(), buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readUtf()));
            }

            TeamInfo team = new TeamInfo(hasTeam, teamId, teamName, teamType, description, teamColorRgb, ownerName, playerRole, memberCount, onlineCount, allyCount, members);

            // The fifteenth argument uses readInt to match the fixed-width writeInt of
            // rankColorRgb; every other number uses the variable-length reader its writer used.
            DiscordInfo discord = new DiscordInfo(
                buf.readBoolean(), buf.readBoolean(), buf.readUtf(), buf.readUtf(),
                buf.readVarLong(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarLong(), buf.readVarLong(), buf.readVarInt(),
                buf.readUtf(), buf.readUtf(), buf.readInt(),
                buf.readVarInt(), buf.readVarInt()
            );

            // Each reward is read in its own iteration: scalars first, then an inner
            // count-prefixed detail list, then the state byte last, matching encode's per-entry
            // order.
            int rSize = buf.readVarInt();
            List<RewardEntry> rewards = new ArrayList<>(rSize);
            for (int i = 0; i < rSize; i++) {
                String rewardKey = buf.readUtf();
                boolean isCategory = buf.readBoolean();
                int requiredLevel = buf.readVarInt();
                String catId = buf.readUtf();
                int catColor = buf.readInt();
                int catBadge = buf.readVarInt();
                String title = buf.readUtf();
                String desc = buf.readUtf();
                String iconItem = buf.readUtf();
                String summary = buf.readUtf();
                int dSize = buf.readVarInt();
                List<String> details = new ArrayList<>(dSize);
                for (int j = 0; j < dSize; j++) {
                    details.add(buf.readUtf());
                }
                byte state = buf.readByte();
                rewards.add(new RewardEntry(rewardKey, isCategory, requiredLevel, catId, catColor, catBadge, title, desc, iconItem, summary, details, state));
            }

            // The arguments follow the record's component order, not the wire order, although the
            // two happen to coincide here.
            return new S2COpenProfileGuiPacket(
                targetUuid, targetName, registerDate, readOnly, updateOnly,
                actionSuccess, feedbackMessage, stats, territory, team, discord, rewards
            );
        }

        // Writes fields in decode's read order. Strings pass through nonNull and lists fall back
        // to empty, so each count always matches the bodies that follow. stats, territory, team
        // and discord are dereferenced directly, so the caller must supply all four.
        @Override
        public void encode(RegistryFriendlyByteBuf buf, S2COpenProfileGuiPacket pkt) {
            buf.writeUUID(pkt.targetUuid);
            buf.writeUtf(nonNull(pkt.targetName));
            buf.writeUtf(nonNull(pkt.registerDate));
            buf.writeBoolean(pkt.readOnly);
            buf.writeBoolean(pkt.updateOnly);
            buf.writeBoolean(pkt.actionSuccess);
            buf.writeUtf(nonNull(pkt.feedbackMessage));

            CharacterStats s = pkt.stats;
            buf.writeVarLong(s.playTimeTicks);
            buf.writeVarLong(s.walkDistanceCm);
            buf.writeVarLong(s.mountedDistanceCm);
            buf.writeVarLong(s.flightDistanceCm);
            buf.writeVarLong(s.swimDistanceCm);
            buf.writeVarLong(s.totalDistanceCm);
            buf.writeVarInt(s.mobKills);
            buf.writeVarInt(s.playerKills);
            buf.writeVarInt(s.deaths);
            buf.writeVarLong(s.damageDealtTenths);
            buf.writeVarLong(s.damageTakenTenths);
            buf.writeVarLong(s.blocksMined);
            buf.writeVarLong(s.itemsCrafted);
            buf.writeVarInt(s.jumps);
            buf.writeVarLong(s.timeSinceDeathTicks);
            buf.writeFloat(s.health);
            buf.writeFloat(s.maxHealth);
            buf.writeVarInt(s.mcXpLevel);
            buf.writeUtf(nonNull(s.dimension));
            buf.writeUtf(nonNull(s.gameMode));

            TerritoryEconomy te = pkt.territory;
            buf.writeVarInt(te.usedClaims);
            buf.writeVarInt(te.defaultClaims);
            buf.writeVarInt(te.bonusClaims);
            buf.writeVarInt(te.totalClaims);
            buf.writeVarInt(te.usedForceloads);
            buf.writeVarInt(te.maxForceloads);
            buf.writeBoolean(te.opacLoaded);
            buf.writeUtf(nonNull(te.formattedInvMain));
            buf.writeUtf(nonNull(te.formattedBankMain));
            buf.writeUtf(nonNull(te.formattedBankVip));
            buf.writeVarInt(te.brassCoins);

            TeamInfo t = pkt.team;
            buf.writeBoolean(t.hasTeam);
            buf.writeUtf(nonNull(t.teamId));
            buf.writeUtf(nonNull(t.teamName));
            buf.writeUtf(nonNull(t.teamType));
            buf.writeUtf(nonNull(t.description));
            // Written as a fixed four-byte int to match decode's readInt; switching either side to
            // a varint would shift every later read.
            buf.writeInt(t.teamColorRgb);
            buf.writeUtf(nonNull(t.ownerName));
            buf.writeUtf(nonNull(t.playerRole));
            buf.writeVarInt(t.memberCount);
            buf.writeVarInt(t.onlineCount);
            buf.writeVarInt(t.allyCount);
            // A null member list is sent as count 0. For example, members null becomes varint 0
            // with no member bodies after it, and decode builds an empty list.
            List<TeamMember> members = t.members != null ? t.members : java.util.List.of();
            buf.writeVarInt(members.size());
            for (TeamMember m : members) {
                buf.writeUUID(m.uuid);
                buf.writeUtf(nonNull(m.name));
                buf.writeUtf(nonNull(m.role));
                buf.writeBoolean(m.online);
                buf.writeUtf(nonNull(m.dimension));
            }

            // The Discord block is written in the same order as DiscordInfo's components, which
            // decode passes positionally to its constructor.
            DiscordInfo d = pkt.discord;
            buf.writeBoolean(d.linked);
            buf.writeBoolean(d.dbAvailable);
            buf.writeUtf(nonNull(d.discordId));
            buf.writeUtf(nonNull(d.discordUsername));
            buf.writeVarLong(d.totalXp);
            buf.writeVarInt(d.points);
            buf.writeVarInt(d.messages);
            buf.writeVarInt(d.level);
            buf.writeVarInt(d.ranking);
            buf.writeVarLong(d.currentLevelXp);
            buf.writeVarLong(d.neededForNextXp);
            buf.writeVarInt(d.progressPct);
            buf.writeUtf(nonNull(d.rankId));
            buf.writeUtf(nonNull(d.rankName));
            buf.writeInt(d.rankColorRgb);
            buf.writeVarInt(d.rankBadgeIndex);
            buf.writeVarInt(d.claimableCount);

            // Same null fallback as members: a null rewards list becomes a single varint 0, and
            // decode then skips its loop entirely.
            List<RewardEntry> rewards = pkt.rewards != null ? pkt.rewards : java.util.List.of();
            buf.writeVarInt(rewards.size());
            for (RewardEntry r : rewards) {
                buf.writeUtf(nonNull(r.rewardKey));
                buf.writeBoolean(r.isCategory);
                buf.writeVarInt(r.requiredLevel);
                buf.writeUtf(nonNull(r.categoryId));
                buf.writeInt(r.categoryColorRgb);
                buf.writeVarInt(r.categoryBadgeIndex);
                buf.writeUtf(nonNull(r.title));
                buf.writeUtf(nonNull(r.description));
                buf.writeUtf(nonNull(r.iconItemId));
                buf.writeUtf(nonNull(r.summaryLine));
                // A null detail list writes count 0; individual null lines inside a non-null list
                // still go through nonNull and arrive as "".
                List<String> details = r.detailLines != null ? r.detailLines : java.util.List.of();
                buf.writeVarInt(details.size());
                for (String line : details) {
                    buf.writeUtf(nonNull(line));
                }
                // state comes after the detail lines, because decode reads the inner list before
                // the state byte.
                buf.writeByte(r.state);
            }
        }
    };

    /**
     * Returns the shared TYPE, so every instance reports the same channel id that the codec was
     * registered under.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork defers the call to the game's main thread, so ClientTaskRegistry handles the
     * packet there rather than on the thread that decoded it.
     */
    public static void handle(final S2COpenProfileGuiPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> ClientTaskRegistry.handleProfileGuiPacket(packet));
    }
}
