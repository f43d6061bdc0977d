// Stand-in for Minecraft's net.minecraft.client.gui.components.BossHealthOverlay (1.21.1): the vanilla boss bars, drawn as their names unless a BossEventProgress handler cancels one.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

public class BossHealthOverlay {
    /** The boss bars the client shows, by id, in the order they appeared; kept by the launcher. */
    public final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();
    private final Minecraft minecraft;

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        int x = guiGraphics.guiWidth() / 2;
        int y = 12;
        for (LerpingBossEvent bar : events.values()) {
            int increment = 10 + minecraft.font.lineHeight;
            var event = new CustomizeGuiOverlayEvent.BossEventProgress(minecraft.getWindow(), guiGraphics, deltaTracker, bar, x - 91, y, increment);
            if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
                guiGraphics.drawCenteredString(minecraft.font, bar.getName(), x, y - 9, 0xFFFFFF);
            }
            y += event.getIncrement();
            if (y >= guiGraphics.guiHeight() / 3) break;
        }
    }
}
