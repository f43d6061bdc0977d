// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.TeamManager: the server's party teams and the players in them.
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class TeamManager {
    private final Map<String, Team> partiesByName = new LinkedHashMap<>();
    private final Map<UUID, Team> partyOfPlayer = new HashMap<>();
    private final Map<UUID, String> playerNames = new HashMap<>();

    /** The party the player is in; empty for a player in none. */
    public Optional<Team> getTeamForPlayer(ServerPlayer player) {
        return Optional.ofNullable(partyOfPlayer.get(player.getUUID()));
    }

    public String getPlayerName(UUID id) {
        return playerNames.getOrDefault(id, "");
    }

    /** A player joins the party of that name, leaving any other; the first one in creates it and owns it. */
    public Team joinParty(UUID playerId, String playerName, String partyName) {
        Team old = partyOfPlayer.remove(playerId);
        if (old != null) old.removeMember(playerId);
        Team party = partiesByName.computeIfAbsent(partyName, n -> new Team(playerId, n));
        party.addMember(playerId);
        partyOfPlayer.put(playerId, party);
        playerNames.put(playerId, playerName);
        return party;
    }
}
