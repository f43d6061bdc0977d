/*
 * Reports which team a server player belongs to. When FTB Teams is loaded it reads the team
 * through reflection, and otherwise it uses the player's vanilla scoreboard team. Each public
 * lookup first calls initReflection, which resolves the API methods and property keys once into
 * static fields that every later call shares. A lookup then asks the team manager for the player's
 * team and keeps it only if it counts as a party or server team. It reads id, name, colour, type,
 * description, members and ranks through chains of optional method probes. Any reflective failure
 * is swallowed, and the lookup falls back to the scoreboard team and then to a NONE constant.
 */
package com.zalrabex.addons.server;

import com.zalrabex.addons.MineFieldModsAddons;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.fml.ModList;

/**
 * Static reflection bridge to FTB Teams, falling back to vanilla scoreboard
 * teams when FTB Teams is absent or the player has no party/server team.
 */
public final class FtbTeamsBridge {

    /**
     * Compact result of getTeamInfo. hasTeam is false only in NONE, because both team branches
     * build this record with true.
     */
    public record PlayerTeamInfo(
            String teamId,
            String teamName,
            int teamColorRgb, // 24-bit RGB
            boolean hasTeam
    ) {
        /**
         * Returned when the player is null or has neither an accepted FTB team nor a scoreboard
         * team. It carries a fixed colour rather than zero.
         */
        public static final PlayerTeamInfo NONE = new PlayerTeamInfo("", "", 0x94A3B8, false);
    }

    /**
     * One roster row. For vanilla teams the uuid may be derived from the name, and the role is
     * always MEMBER.
     */
    public record TeamMemberEntry(
            UUID uuid,
            String name,
            String role, // "OWNER", "OFFICER", "ALLY", "MEMBER"
            boolean online,
            String dimension // registry key of player dimension if online, empty if offline
    ) { }

    /**
     * memberCount and onlineCount are computed from the members list, so they always agree with
     * it. allyCount is read separately from the team's rank map and is 0 for vanilla teams.
     */
    public record DetailedTeamInfo(
            boolean hasTeam,
            String teamId,
            String teamName,
            String teamType, // "PARTY", "SERVER" or "VANILLA"
            String description,
            int teamColorRgb,
            String ownerName,
            String playerRole,
            int memberCount,
            int onlineCount,
            int allyCount,
            List<TeamMemberEntry> members
    ) {
        /**
         * Returned for a null player or when no team of either kind is found; its members list is
         * immutable.
         */
        public static final DetailedTeamInfo NONE = new DetailedTeamInfo(
                false, "", "", "", "", 0x94A3B8, "", "MEMBER", 0, 0, 0, List.of()
        );
    }

    /**
     * Raised at the start of the first initReflection call, so setup runs at most once even when
     * it fails partway.
     */
    private static boolean initialized = false;
    /**
     * True only when the mod is loaded and at least one of the two team lookup methods resolved.
     * Every reflective path in the public lookups is guarded by it.
     */
    private static boolean ftbTeamsAvailable = false;
    /**
     * The static api() accessor. It is invoked again on each lookup; the instance it returns is
     * not cached.
     */
    private static Method apiMethod;
    private static Method getManagerMethod;
    /**
     * Preferred lookup by player object. The UUID variant below is used only when this one is
     * absent.
     */
    private static Method getTeamForPlayerMethod;
    private static Method getTeamForPlayerIdMethod;
    /**
     * Optional. When it is null, resolvePlayerName goes straight to the profile cache.
     */
    private static Method getPlayerNameMethod;
    /**
     * Key objects read from static fields and passed to the team's one-argument getProperty. Any
     * of them may stay null, which turns off that property read.
     */
    private static Object displayNameProperty;
    private static Object colorProperty;
    private static Object descriptionProperty;

    /**
     * Not instantiable; all state and behaviour are static.
     */
    private FtbTeamsBridge() {}

    /** Check whether the FTB Teams mod is loaded. */
    public static boolean isFtbTeamsLoaded() {
        return ModList.get().isLoaded("ftbteams");
    }

    /**
     * Synchronized so that concurrent first callers cannot both run setup. The flag is raised
     * before any work, so an exception or early return leaves the bridge disabled rather than
     * retried on the next call.
     */
    private static synchronized void initReflection() {
        if (initialized) return;
        initialized = true;

        // Without the mod, none of the reflective classes are touched and ftbTeamsAvailable stays
        // false.
        if (!isFtbTeamsLoaded()) return;

        try {
            Class<?> apiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            apiMethod = apiClass.getMethod("api");
            Object apiInstance = apiMethod.invoke(null);
            // A null API instance leaves ftbTeamsAvailable false, so every lookup uses the vanilla
            // team.
            if (apiInstance == null) return;

            // Resolved on the runtime class of the returned instance.
            getManagerMethod = apiInstance.getClass().getMethod("getManager");

            Class<?> managerClass = Class.forName("dev.ftb.mods.ftbteams.api.TeamManager");
            // Each manager method is probed on its own, so a missing one leaves its field null
            // without stopping the rest of setup.
            try {
                getTeamForPlayerMethod = managerClass.getMethod("getTeamForPlayer", ServerPlayer.class);
            } catch (NoSuchMethodException ignored) {}

            try {
                getTeamForPlayerIdMethod = managerClass.getMethod("getTeamForPlayerID", UUID.class);
            } catch (NoSuchMethodException ignored) {}

            try {
                getPlayerNameMethod = managerClass.getMethod("getPlayerName", UUID.class);
            } catch (NoSuchMethodException ignored) {}

            // A missing DISPLAY_NAME or COLOR field ends this block and leaves the later keys
            // unread. DESCRIPTION has its own guard, so its absence keeps the other two.
            try {
                Class<?> propsClass = Class.forName("dev.ftb.mods.ftbteams.api.property.TeamProperties");
                Field dnField = propsClass.getField("DISPLAY_NAME");
                displayNameProperty = dnField.get(null);

                Field colField = propsClass.getField("COLOR");
                colorProperty = colField.get(null);

                try {
                    Field descField = propsClass.getField("DESCRIPTION");
                    descriptionProperty = descField.get(null);
                } catch (Throwable ignored) {}
            } catch (Throwable ignored) {}

            // Finding a player's team needs only one of the two lookups; name and property reads
            // are optional.
            ftbTeamsAvailable = (getTeamForPlayerMethod != null || getTeamForPlayerIdMethod != null);
        } catch (Throwable t) {
            // Throwable is caught, so linkage errors such as a missing class disable the bridge
            // instead of reaching the caller.
            MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Could not initialize FTB Teams reflection bridge: {}", t.getMessage());
            ftbTeamsAvailable = false;
        }
    }

    /**
     * Look up the player's FTB party/server team, falling back to the vanilla scoreboard team.
     */
    public static PlayerTeamInfo getTeamInfo(ServerPlayer player) {
        // A null player returns the sentinel rather than throwing.
        if (player == null) return PlayerTeamInfo.NONE;

        initReflection();

        if (ftbTeamsAvailable) {
            try {
                // Calls the static api() with a null receiver, then calls getManager on its
                // result.
                Object apiInstance = apiMethod.invoke(null);
                Object manager = getManagerMethod.invoke(apiInstance);

                if (manager != null) {
                    Object optTeam = null;
                    // Either lookup may return an Optional or the team itself, and unwrapOptional
                    // handles both. A null result skips to the vanilla branch.
                    if (getTeamForPlayerMethod != null) {
                        optTeam = getTeamForPlayerMethod.invoke(manager, player);
                    } else if (getTeamForPlayerIdMethod != null) {
                        optTeam = getTeamForPlayerIdMethod.invoke(manager, player.getUUID());
                    }

                    Object team = unwrapOptional(optTeam);
                    if (team != null) {
                        // A rejected team, such as a PLAYER-typed team with one member, falls
                        // through to the scoreboard team instead of being reported.
                        boolean isPartyOrServer = isActivePartyOrServerTeam(team);
                        if (isPartyOrServer) {
                            String id = extractTeamId(team);
                            // The player's own name is the last-resort team name when no display
                            // name can be read.
                            String name = extractTeamName(team, player.getName().getString());
                            int color = extractTeamColor(team, id);
                            return new PlayerTeamInfo(id, name, color, true);
                        }
                    }
                }
            } catch (Throwable t) {
                // Logged only at debug level, after which execution continues into the vanilla
                // fallback.
                MineFieldModsAddons.LOGGER.debug("[MineField Mods Addons] Error querying FTB Teams for {}: {}", player.getName().getString(), t.getMessage());
            }
        }

        // Reached when FTB Teams is unavailable, finds no team, rejects the team, or throws.
        PlayerTeam vanillaTeam = player.getTeam();
        if (vanillaTeam != null) {
            String id = "vanilla:" + vanillaTeam.getName();
            String displayName = vanillaTeam.getDisplayName().getString();
            Integer col = vanillaTeam.getColor().getColor();
            // The formatting colour is masked to 24 bits. When it has no value, a palette colour
            // hashed from the id is used, so the same team name always gets the same colour.
            int rgb = col != null ? col & 0xFFFFFF : paletteColorForId(id);
            return new PlayerTeamInfo(id, displayName, rgb, true);
        }

        return PlayerTeamInfo.NONE;
    }

    /**
     * Build a detailed view of the player's team including its members, falling back to the vanilla scoreboard team.
     */
    public static DetailedTeamInfo getDetailedTeamInfo(ServerPlayer player) {
        if (player == null) return DetailedTeamInfo.NONE;

        initReflection();

        // The server may be null. In that case no member counts as online and the profile cache is
        // skipped.
        MinecraftServer server = player.getServer();

        if (ftbTeamsAvailable) {
            try {
                Object apiInstance = apiMethod.invoke(null);
                Object manager = getManagerMethod.invoke(apiInstance);

                if (manager != null) {
                    Object optTeam = null;
                    if (getTeamForPlayerMethod != null) {
                        optTeam = getTeamForPlayerMethod.invoke(manager, player);
                    } else if (getTeamForPlayerIdMethod != null) {
                        optTeam = getTeamForPlayerIdMethod.invoke(manager, player.getUUID());
                    }

                    Object team = unwrapOptional(optTeam);
                    // Uses the same acceptance test as getTeamInfo, so the two methods agree on
                    // whether the player has an FTB team.
                    if (team != null && isActivePartyOrServerTeam(team)) {
                        String id = extractTeamId(team);
                        String name = extractTeamName(team, player.getName().getString());
                        int color = extractTeamColor(team, id);
                        String teamType = extractTeamType(team);
                        String description = extractTeamDescription(team);

                        // May be null when neither owner accessor exists. Then OWNER can come only
                        // from the rank text.
                        UUID ownerUuid = extractOwnerUuid(team);

                        List<TeamMemberEntry> members = new ArrayList<>();
                        // Non-UUID entries are dropped and a failed read gives an empty list, so a
                        // team with zero members is possible here.
                        Collection<UUID> memberUuids = extractMembers(team);

                        for (UUID memberUuid : memberUuids) {
                            String role = extractPlayerRank(team, memberUuid, ownerUuid);
                            // Online status comes from the server's player list, not from FTB.
                            ServerPlayer onlinePlayer = (server != null) ? server.getPlayerList().getPlayer(memberUuid) : null;
                            boolean online = (onlinePlayer != null);

                            // Online members use their live name. Others go through FTB's name
                            // lookup, then the profile cache, then a UUID prefix.
                            String memberName = resolvePlayerName(server, manager, memberUuid, onlinePlayer);
                            // Online members get their dimension's registry key as text; offline
                            // members get the empty string.
                            String dim = online ? onlinePlayer.level().dimension().location().toString() : "";

                            members.add(new TeamMemberEntry(memberUuid, memberName, role, online, dim));
                        }

                        // Sort members: OWNER -> OFFICER -> MEMBER -> others (ALLY), online players at the top of their group.
                        members.sort(Comparator
                                .comparingInt((TeamMemberEntry m) -> rolePriority(m.role()))
                                .thenComparing(m -> !m.online())
                                .thenComparing(m -> m.name().toLowerCase())
                        );

                        // orElse evaluates its argument eagerly, so the owner's name is resolved
                        // whenever ownerUuid is set, even if a member already matched. That name
                        // is used when no member carries OWNER, for example when the owner is
                        // absent from the member list. With no owner UUID at all, a dash is shown.
                        String ownerName = members.stream()
                                .filter(m -> "OWNER".equals(m.role()))
                                .map(TeamMemberEntry::name)
                                .findFirst()
                                .orElse(ownerUuid != null ? resolvePlayerName(server, manager, ownerUuid, null) : "—");

                        // A player missing from the member list, for example one dropped by
                        // extractMembers, is reported as MEMBER.
                        String selfRole = members.stream()
                                .filter(m -> m.uuid().equals(player.getUUID()))
                                .map(TeamMemberEntry::role)
                                .findFirst()
                                .orElse("MEMBER");

                        int onlineCount = (int) members.stream().filter(TeamMemberEntry::online).count();
                        // Counted from the rank map independently of the members list.
                        int allyCount = countAllies(team);

                        return new DetailedTeamInfo(true, id, name, teamType, description, color, ownerName, selfRole, members.size(), onlineCount, allyCount, members);
                    }
                }
            } catch (Throwable t) {
                MineFieldModsAddons.LOGGER.debug("[MineField Mods Addons] Error querying detailed FTB Team for {}: {}", player.getName().getString(), t.getMessage());
            }
        }

        PlayerTeam vanillaTeam = player.getTeam();
        if (vanillaTeam != null) {
            String id = "vanilla:" + vanillaTeam.getName();
            String displayName = vanillaTeam.getDisplayName().getString();
            Integer col = vanillaTeam.getColor().getColor();
            int rgb = col != null ? col & 0xFFFFFF : paletteColorForId(id);

            List<TeamMemberEntry> members = new ArrayList<>();
            for (String memberName : vanillaTeam.getPlayers()) {
                ServerPlayer onlinePlayer = (server != null) ? server.getPlayerList().getPlayerByName(memberName) : null;
                boolean online = (onlinePlayer != null);
                // Offline names get a UUID from the profile cache or, failing that, one derived
                // from the name, so every entry has a non-null uuid.
                UUID memberUuid = online ? onlinePlayer.getUUID() : resolveUuidByName(server, memberName);
                String dim = online ? onlinePlayer.level().dimension().location().toString() : "";

                members.add(new TeamMemberEntry(memberUuid, memberName, "MEMBER", online, dim));
            }

            // There are no roles to rank here, so online players come first and then rows sort by
            // lowercase name.
            members.sort(Comparator.comparing((TeamMemberEntry m) -> !m.online()).thenComparing(m -> m.name().toLowerCase()));
            int onlineCount = (int) members.stream().filter(TeamMemberEntry::online).count();
            // Scoreboard teams have no owner, description or allies here, so those fields are
            // fixed: a dash as owner, MEMBER as role, and 0 allies.
            return new DetailedTeamInfo(true, id, displayName, "VANILLA", "", rgb, "—", "MEMBER", members.size(), onlineCount, 0, members);
        }

        return DetailedTeamInfo.NONE;
    }

    /**
     * Any role outside the three named ones, including ALLY, ties at 3, so within that group only
     * online state and name order the rows. extractPlayerRank always returns a string, so the
     * switch never sees null.
     */
    private static int rolePriority(String role) {
        return switch (role) {
            case "OWNER" -> 0;
            case "OFFICER" -> 1;
            case "MEMBER" -> 2;
            default -> 3;
        };
    }

    /**
     * Server is checked first, so a team that answers true to both isServerTeam and isPartyTeam is
     * SERVER. Anything left undecided, including a failed probe, counts as PARTY.
     */
    private static String extractTeamType(Object team) {
        try {
            Method m = team.getClass().getMethod("isServerTeam");
            if (Boolean.TRUE.equals(m.invoke(team))) return "SERVER";
        } catch (Throwable ignored) {}
        try {
            Method m = team.getClass().getMethod("isPartyTeam");
            if (Boolean.TRUE.equals(m.invoke(team))) return "PARTY";
        } catch (Throwable ignored) {}
        // Falls back to the text of getType, matched by substring after uppercasing. A null type
        // is read as PARTY straight away.
        try {
            Method m = team.getClass().getMethod("getType");
            Object typeObj = m.invoke(team);
            if (typeObj == null) return "PARTY";
            String t = typeObj.toString().toUpperCase();
            if (t.contains("SERVER")) return "SERVER";
            if (t.contains("PARTY")) return "PARTY";
        } catch (Throwable ignored) {}
        return "PARTY";
    }

    /**
     * Tries each public one-argument getProperty overload with the description key. The first
     * non-blank string wins and is trimmed. An exception from any overload ends the search and
     * returns the empty string.
     */
    private static String extractTeamDescription(Object team) {
        if (descriptionProperty != null) {
            try {
                for (Method m : team.getClass().getMethods()) {
                    if (m.getName().equals("getProperty") && m.getParameterCount() == 1) {
                        Object val = m.invoke(team, descriptionProperty);
                        if (val instanceof String s && !s.isBlank()) {
                            return s.trim();
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }
        return "";
    }

    /**
     * Returns the first accessor result that is a UUID. Results of any other type are ignored, and
     * null means no owner was found.
     */
    private static UUID extractOwnerUuid(Object team) {
        for (String methodName : new String[]{"getOwner", "getTeamOwner"}) {
            try {
                Method m = team.getClass().getMethod(methodName);
                Object res = m.invoke(team);
                if (res instanceof UUID uuid) return uuid;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Always returns a mutable list. It is empty when getMembers is missing, throws, or returns
     * something other than a collection.
     */
    private static Collection<UUID> extractMembers(Object team) {
        List<UUID> out = new ArrayList<>();
        try {
            Method m = team.getClass().getMethod("getMembers");
            Object res = m.invoke(team);
            if (res instanceof Collection<?> col) {
                for (Object item : col) {
                    if (item instanceof UUID uuid) out.add(uuid);
                }
            }
        } catch (Throwable ignored) {}
        return out;
    }

    private static String extractPlayerRank(Object team, UUID uuid, UUID ownerUuid) {
        // A UUID match with the owner takes precedence over whatever rank the team records.
        if (ownerUuid != null && ownerUuid.equals(uuid)) return "OWNER";
        try {
            Method m = team.getClass().getMethod("getRankForPlayer", UUID.class);
            Object rank = m.invoke(team, uuid);
            if (rank == null) return "MEMBER";
            // The keywords are checked in the order OWNER, OFFICER, ALLY, MEMBER, so when a rank's
            // text contains several, the first match decides. A rank matching none of them, or a
            // failed probe, becomes MEMBER.
            String r = rank.toString().toUpperCase();
            if (r.contains("OWNER")) return "OWNER";
            if (r.contains("OFFICER")) return "OFFICER";
            if (r.contains("ALLY")) return "ALLY";
            if (r.contains("MEMBER")) return "MEMBER";
        } catch (Throwable ignored) {}
        return "MEMBER";
    }

    /**
     * Counts values in the getRanks map whose uppercase text contains ALLY, ignoring keys. A
     * missing method or a non-map result gives 0.
     */
    private static int countAllies(Object team) {
        try {
            Method m = team.getClass().getMethod("getRanks");
            Object res = m.invoke(team);
            if (res instanceof Map<?, ?> map) {
                int count = 0;
                for (Object val : map.values()) {
                    if (val != null && val.toString().toUpperCase().contains("ALLY")) {
                        count++;
                    }
                }
                return count;
            }
        } catch (Throwable ignored) {}
        return 0;
    }

    /**
     * Stops at the first non-blank result: live player name, then FTB getPlayerName (a Component
     * or String, possibly wrapped in an Optional), then the profile cache, then a UUID prefix.
     */
    private static String resolvePlayerName(MinecraftServer server, Object manager, UUID uuid, ServerPlayer online) {
        if (online != null) return online.getName().getString();
        if (manager != null && getPlayerNameMethod != null) {
            try {
                Object val = getPlayerNameMethod.invoke(manager, uuid);
                val = unwrapOptional(val);
                if (val instanceof Component comp) {
                    String s = comp.getString().trim();
                    if (!s.isBlank()) return s;
                } else if (val instanceof String s && !s.isBlank()) {
                    return s.trim();
                }
            } catch (Throwable ignored) {}
        }
        if (server != null && server.getProfileCache() != null) {
            Optional<GameProfile> prof = server.getProfileCache().get(uuid);
            if (prof.isPresent() && prof.get().getName() != null && !prof.get().getName().isBlank()) {
                return prof.get().getName();
            }
        }
        // Keeps the first hex group; for example, a UUID starting "0a1b2c3d-" yields "0a1b2c3d".
        return uuid.toString().substring(0, 8);
    }

    /**
     * Tries the profile cache first, then falls back to a UUID computed from the name.
     */
    private static UUID resolveUuidByName(MinecraftServer server, String name) {
        if (server != null && server.getProfileCache() != null) {
            Optional<GameProfile> prof = server.getProfileCache().get(name);
            if (prof.isPresent() && prof.get().getId() != null) {
                return prof.get().getId();
            }
        }
        // nameUUIDFromBytes gives a version 3, name-based UUID, so the same name maps to the same
        // UUID on every call.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An empty Optional becomes null; any other value, including null, passes through unchanged.
     */
    private static Object unwrapOptional(Object obj) {
        if (obj instanceof Optional<?> opt) return opt.orElse(null);
        return obj;
    }

    /**
     * Accepts a team when isPartyTeam or isServerTeam returns true, or when its getType text
     * contains PARTY or SERVER.
     */
    private static boolean isActivePartyOrServerTeam(Object team) {
        try {
            Method m = team.getClass().getMethod("isPartyTeam");
            if (Boolean.TRUE.equals(m.invoke(team))) return true;
        } catch (Throwable ignored) {}

        try {
            Method m = team.getClass().getMethod("isServerTeam");
            if (Boolean.TRUE.equals(m.invoke(team))) return true;
        } catch (Throwable ignored) {}

        try {
            Method m = team.getClass().getMethod("getType");
            Object typeObj = m.invoke(team);
            if (typeObj != null) {
                String typeName = typeObj.toString().toUpperCase();
                if (typeName.contains("PARTY") || typeName.contains("SERVER")) return true;
                // A PLAYER-typed team passes only with more than one member. For example, members
                // {A, B} pass while {A} alone does not.
                if (typeName.contains("PLAYER")) {
                    return getMembersCount(team) > 1;
                }
            }
        } catch (Throwable ignored) {}

        // When getMembers also fails, getMembersCount returns 1, so the team is rejected.
        return getMembersCount(team) > 1;
    }

    /**
     * Returns 1 on failure, so an unreadable team is treated as single-member and fails the
     * more-than-one test.
     */
    private static int getMembersCount(Object team) {
        try {
            Method m = team.getClass().getMethod("getMembers");
            Object res = m.invoke(team);
            if (res instanceof Collection<?> col) return col.size();
        } catch (Throwable ignored) {}
        return 1;
    }

    /**
     * Returns, as text, the first non-null result from getId, getTeamId or getShortName.
     */
    private static String extractTeamId(Object team) {
        for (String methodName : new String[]{"getId", "getTeamId", "getShortName"}) {
            try {
                Method m = team.getClass().getMethod(methodName);
                Object val = m.invoke(team);
                if (val != null) return val.toString();
            } catch (Throwable ignored) {}
        }
        // Last resort. It is stable only as long as the team object's hashCode is.
        return String.valueOf(team.hashCode());
    }

    /**
     * Tries the display-name property first, returning it untrimmed. Next come the named accessors
     * in order, which accept a Component or String, skip blank values and trim the result. The
     * caller's fallback name is the final answer.
     */
    private static String extractTeamName(Object team, String fallbackPlayerName) {
        if (displayNameProperty != null) {
            try {
                for (Method m : team.getClass().getMethods()) {
                    if (m.getName().equals("getProperty") && m.getParameterCount() == 1) {
                        Object val = m.invoke(team, displayNameProperty);
                        if (val instanceof String s && !s.isBlank()) return s;
                    }
                }
            } catch (Throwable ignored) {}
        }

        for (String methodName : new String[]{"getDisplayName", "getName", "getColoredName", "getShortName"}) {
            try {
                Method m = team.getClass().getMethod(methodName);
                Object val = m.invoke(team);
                if (val instanceof Component comp) {
                    String s = comp.getString().trim();
                    if (!s.isBlank()) return s;
                } else if (val instanceof String s) {
                    if (!s.isBlank()) return s.trim();
                }
            } catch (Throwable ignored) {}
        }

        return fallbackPlayerName;
    }

    /**
     * Colour comes, in order, from the COLOR property, then the style colour of getColoredName or
     * getName, then the palette hash of the team id.
     */
    private static int extractTeamColor(Object team, String teamId) {
        if (colorProperty != null) {
            try {
                for (Method m : team.getClass().getMethods()) {
                    if (m.getName().equals("getProperty") && m.getParameterCount() == 1) {
                        Object colorObj = m.invoke(team, colorProperty);
                        if (colorObj != null) {
                            // The colour object is asked for rgb, then rgba, then hashCode, and
                            // the first numeric non-zero 24-bit value wins.
                            for (String colMethod : new String[]{"rgb", "rgba", "hashCode"}) {
                                try {
                                    Method cm = colorObj.getClass().getMethod(colMethod);
                                    Object rgbVal = cm.invoke(colorObj);
                                    if (rgbVal instanceof Number n) {
                                        // Masking drops the top byte; for example, 0xFF336699
                                        // becomes 0x336699. A result of zero is treated as no
                                        // colour, and the next option is tried.
                                        int rgb = n.intValue() & 0xFFFFFF;
                                        if (rgb != 0) return rgb;
                                    }
                                } catch (Throwable ignored) {}
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }

        for (String methodName : new String[]{"getColoredName", "getName"}) {
            try {
                Method m = team.getClass().getMethod(methodName);
                Object val = m.invoke(team);
                if (val instanceof Component comp) {
                    TextColor tc = comp.getStyle().getColor();
                    // A zero style colour is skipped as unset, so this step never returns black.
                    if (tc != null && tc.getValue() != 0) {
                        return tc.getValue() & 0xFFFFFF;
                    }
                }
            } catch (Throwable ignored) {}
        }

        // Reached when no source gives a non-zero colour.
        return paletteColorForId(teamId);
    }

    /**
     * Maps an id to one of eight fixed colours by hash, so a given id always gets the same colour.
     */
    private static int paletteColorForId(String id) {
        int[] palette = {
                0x38BDF8, 0x34D399, 0xF59E0B, 0xA78BFA, 0xF472B6, 0x60A5FA, 0xFB923C, 0x2DD4BF
        };
        // floorMod keeps the index in 0..7 even for a negative hash. For example, -3 gives 5,
        // where the % operator would give -3 and fail the array access.
        int idx = Math.floorMod(id.hashCode(), palette.length);
        return palette[idx];
    }
}
