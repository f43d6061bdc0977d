// Stand-in for Minecraft's net.minecraft.world.BossEvent (1.21.1): a boss bar with its name.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;

    /**
     * Stores only the name; real BossEvent also keeps id, colour, overlay, progress.
     */
    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
    }

    public Component getName() { return name; }
    public void setProgress(float progress) { }

    public enum BossBarColor {
        PINK, BLUE, RED, GREEN, PURPLE
    }

    public enum BossBarOverlay {
        NOTCHED_10, NOTCHED_12, NOTCHED_20
    }
}
