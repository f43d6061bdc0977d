// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.FTBTeamsAPI: the entry point that hands out the team manager.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static final FTBTeamsAPI API = new FTBTeamsAPI();
    private final TeamManager manager = new TeamManager();

    private FTBTeamsAPI() {}

    public static FTBTeamsAPI api() {
        return API;
    }

    public TeamManager getManager() {
        return manager;
    }
}
