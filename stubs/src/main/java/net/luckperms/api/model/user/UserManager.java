// Stand-in for LuckPerms' net.luckperms.api.model.user.UserManager: the users LuckPerms holds, by UUID.
package net.luckperms.api.model.user;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class UserManager {
    private final Map<UUID, User> users = new ConcurrentHashMap<>();

    /** LuckPerms loads a user when the player logs in; here a user is loaded, with no nodes, when first asked for. */
    public User getUser(UUID uniqueId) {
        return users.computeIfAbsent(uniqueId, id -> new User());
    }
}
