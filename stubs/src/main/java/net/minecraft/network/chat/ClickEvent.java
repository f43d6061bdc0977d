// Stand-in for Minecraft's net.minecraft.network.chat.ClickEvent (1.21.1): what clicking a piece of chat does.
package net.minecraft.network.chat;

import java.util.Objects;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() { return action; }

    public String getValue() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClickEvent other && other.action == action && Objects.equals(other.value, value);
    }

    @Override
    public int hashCode() { return Objects.hash(action, value); }

    @Override
    public String toString() { return "ClickEvent{action=" + action + ", value='" + value + "'}"; }

    /**
     * Only three of the game's actions; OPEN_URL, OPEN_FILE and CHANGE_PAGE are absent.
     */
    public enum Action {
        RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD
    }
}
