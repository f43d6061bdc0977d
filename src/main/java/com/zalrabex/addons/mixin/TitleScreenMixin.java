/*
 * Stops the title screen from running its own panorama drawing, so the vanilla rotating background
 * never appears.
 */
package com.zalrabex.addons.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels the vanilla panorama rendering on the title screen.
 */
@Mixin(TitleScreen.class)
public class TitleScreenMixin {

    @Inject(method = "renderPanorama", at = @At("HEAD"), cancellable = true)
    private void minefield_addons$cancelVanillaPanorama(GuiGraphics graphics, float partialTick, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole method body each frame, so none of the vanilla
        // panorama drawing runs.
        ci.cancel();
    }
}
