package com.zalrabex.addons.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Renders Minefield background overlays on vanilla screens.
 *
 * <ul>
 *   <li>Title screen → {@code menu_background.png}</li>
 *   <li>Loading screens, and any non-in-game screen while no world is loaded → {@code multiplayer_background.png}</li>
 * </ul>
 *
 * The overlay is drawn at {@link EventPriority#HIGHEST} on {@link ScreenEvent.Render.Pre} and again on
 * {@link ScreenEvent.BackgroundRendered}, after the screen's own background.
 */
@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class BackgroundEvents {

    /**
     * Runs before the screen draws itself, so the screen's own widgets and text land on top of
     * this image. HIGHEST puts it ahead of other handlers of the same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
        renderOverlay(event.getScreen(), event.getGuiGraphics());
    }

    /**
     * Runs after the screen paints its own background and before its widgets and text, so the
     * image is not covered by that background.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onScreenBackgroundRendered(ScreenEvent.BackgroundRendered event) {
        renderOverlay(event.getScreen(), event.getGuiGraphics());
    }

    private static void renderOverlay(Screen screen, GuiGraphics guiGraphics) {
        // TitleScreen is tested first, so it always gets the menu image even though it would also
        // pass the no-world test below.
        if (screen instanceof TitleScreen) {
            BackgroundRenderer.renderFullscreen(guiGraphics, BackgroundRenderer.MENU_BACKGROUND);
        } else if (isLoadingScreen(screen)
                || (Minecraft.getInstance().level == null && !isInGameScreen(screen))) {
            // Cover vanilla-drawn backgrounds while no world is loaded.
            BackgroundRenderer.renderFullscreen(guiGraphics, BackgroundRenderer.MULTIPLAYER_BACKGROUND);
        }
    }

    /** Vanilla loading / connecting screens, matched by class name. */
    private static boolean isLoadingScreen(Screen screen) {
        String className = screen.getClass().getName();
        // The match is on the end of the class name only, so a class in any package with one of
        // these simple names also gets the overlay.
        return className.endsWith(".ProgressScreen")
            || className.endsWith(".ConnectScreen")
            || className.endsWith(".LevelLoadingScreen")
            || className.endsWith(".ReceivingLevelScreen")
            || className.endsWith(".LoadingScreen");
    }

    /**
     * These screens are never covered by the no-world rule below.
     */
    private static boolean isInGameScreen(Screen screen) {
        if (screen instanceof AbstractContainerScreen) return true;
        String className = screen.getClass().getName();
        return className.endsWith(".ChatScreen")
            || className.endsWith(".BookEditScreen")
            || className.endsWith(".BookViewScreen")
            || className.endsWith(".SignEditScreen")
            || className.endsWith(".HangingSignEditScreen");
    }
}
