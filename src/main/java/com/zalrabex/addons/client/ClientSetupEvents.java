/*
 * Hooks client-only startup on the mod event bus. Client setup initialises the client task
 * registry. GUI layer registration adds the announcement, boss bar and boss timer overlays, plus
 * the bank HUD when a given mod is present, and the ATM menu type gets its screen.
 */
package com.zalrabex.addons.client;

import com.zalrabex.addons.ModMenuTypes;
import com.zalrabex.addons.client.hud.AnnouncementBannerOverlay;
import com.zalrabex.addons.client.hud.BankHudOverlay;
import com.zalrabex.addons.client.hud.BossTimerOverlay;
import com.zalrabex.addons.client.hud.KraganBossBarOverlay;
import com.zalrabex.addons.client.screen.ATMScreen;
import com.zalrabex.addons.menu.ATMMenu;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetupEvents {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        ClientTaskRegistry.init();
    }
    
    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        AnnouncementBannerOverlay.register(event);
        KraganBossBarOverlay.register(event);
        BossTimerOverlay.register(event);
        // The bank overlay is registered only when the mod with this id is loaded, so without that
        // mod it is never added.
        if (ModList.get().isLoaded("lightmanscurrency")) {
            BankHudOverlay.register(event);
        }
    }

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        // The cast assumes ModMenuTypes.ATM builds ATMMenu instances, since the factory receives
        // the menu typed generically.
        event.register(ModMenuTypes.ATM.get(), (menu, inventory, title) -> new ATMScreen((ATMMenu) menu, inventory, title));
    }
}
