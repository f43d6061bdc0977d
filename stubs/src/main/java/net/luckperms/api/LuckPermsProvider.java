// Stand-in for LuckPerms' net.luckperms.api.LuckPermsProvider: hands out the server's one LuckPerms API.
package net.luckperms.api;

public final class LuckPermsProvider {
    private static final LuckPerms API = new LuckPerms();

    private LuckPermsProvider() {}

    public static LuckPerms get() {
        return API;
    }
}
