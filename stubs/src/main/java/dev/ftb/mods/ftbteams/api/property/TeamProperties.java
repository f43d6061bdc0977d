// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.property.TeamProperties: the keys of a team's properties.
package dev.ftb.mods.ftbteams.api.property;

public final class TeamProperties {
    public static final String DISPLAY_NAME = "ftbteams:display_name";
    public static final String DESCRIPTION = "ftbteams:description";
    public static final String COLOR = "ftbteams:color";

    private TeamProperties() {}
}
