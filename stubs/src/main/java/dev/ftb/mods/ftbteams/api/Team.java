// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.Team: one party team with its owner, members and properties.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Team {
    private final UUID id = UUID.randomUUID();
    private final UUID owner;
    private final Set<UUID> members = new LinkedHashSet<>();
    private final Map<String, Object> properties = new HashMap<>();

    Team(UUID owner, String displayName) {
        this.owner = owner;
        properties.put(TeamProperties.DISPLAY_NAME, displayName);
        properties.put(TeamProperties.DESCRIPTION, "");
    }

    public UUID getId() { return id; }

    public boolean isPartyTeam() { return true; }

    public UUID getOwner() { return owner; }

    public Set<UUID> getMembers() { return Collections.unmodifiableSet(members); }

    /** The value of a property (one of {@link TeamProperties}), or null while unset. */
    public Object getProperty(String property) { return properties.get(property); }

    void addMember(UUID player) { members.add(player); }

    void removeMember(UUID player) { members.remove(player); }
}
