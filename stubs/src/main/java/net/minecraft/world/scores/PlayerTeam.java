// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam (1.21.1): a scoreboard team with a name and a colour.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private final Collection<String> players = new LinkedHashSet<>();
    private Component displayName;
    private ChatFormatting color = ChatFormatting.RESET;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public String getName() { return name; }
    public Component getDisplayName() { return displayName; }
    public ChatFormatting getColor() { return color; }
    /**
     * Color changes reach no scoreboard here; Minecraft's setColor notifies it of the change.
     */
    public void setColor(ChatFormatting color) { this.color = color; }
    public Collection<String> getPlayers() { return players; }
}
