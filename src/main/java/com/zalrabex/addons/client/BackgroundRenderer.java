/*
 * Stretches one of two mod background textures over the whole scaled GUI area; callers pass either
 * constant to renderFullscreen, which keeps no state between calls.
 */
package com.zalrabex.addons.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class BackgroundRenderer {

    public static final ResourceLocation MENU_BACKGROUND = ResourceLocation
        .fromNamespaceAndPath("minefield_mods_addons", "textures/gui/backgrounds/menu_background.png");

    public static final ResourceLocation MULTIPLAYER_BACKGROUND = ResourceLocation
        .fromNamespaceAndPath("minefield_mods_addons", "textures/gui/backgrounds/multiplayer_background.png");

    private BackgroundRenderer() {}

    public static void renderFullscreen(GuiGraphics g, ResourceLocation texture) {
        // Resets the tint to opaque white so an earlier shader color does not tint the image.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableBlend();
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Declaring the texture size equal to the drawn size maps the full image once across the
        // screen, whatever its real pixel size.
        g.blit(texture, 0, 0, 0f, 0f, w, h, w, h);
    }
}
