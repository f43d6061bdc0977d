// Stand-in for LuckPerms' net.luckperms.api.model.user.User: a player's own nodes and the data computed from them.
package net.luckperms.api.model.user;

import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.model.data.NodeMap;

public final class User {
    private final NodeMap data = new NodeMap();
    private final CachedDataManager cachedData = new CachedDataManager(data);

    User() {}

    /** The nodes set on this user, as an admin adds them. */
    public NodeMap data() {
        return data;
    }

    public CachedDataManager getCachedData() {
        return cachedData;
    }
}
