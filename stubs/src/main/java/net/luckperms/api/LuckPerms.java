// Stand-in for LuckPerms' net.luckperms.api.LuckPerms: the API, reaching the users it holds.
package net.luckperms.api;

import net.luckperms.api.model.user.UserManager;

public final class LuckPerms {
    private final UserManager userManager = new UserManager();

    LuckPerms() {}

    public UserManager getUserManager() {
        return userManager;
    }
}
