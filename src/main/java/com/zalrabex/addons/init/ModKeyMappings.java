/*
 * Declares two client key bindings, R for changing seat and Z for toggling a vehicle lock, and
 * turns their presses into server-bound packets. The nested ModBus class registers both mappings
 * on the mod event bus. onKeyInput runs on the game bus for every key event and drains the pending
 * clicks of each mapping.
 */
package com.zalrabex.addons.init;

import com.zalrabex.addons.network.C2SChangeSeatPacket;
import com.zalrabex.addons.network.C2SLockVehiclePacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "minefield_mods_addons", value = Dist.CLIENT)
public class ModKeyMappings {
    public static final String KEY_CATEGORY = "key.categories.minefield_mods_addons";

    /**
     * The translation key and the shared category string place this entry under the mod's own
     * heading in the controls screen, with R as the default key.
     */
    public static final KeyMapping CHANGE_SEAT = new KeyMapping("key.minefield_mods_addons.change_seat", InputConstants.KEY_R, KEY_CATEGORY);
    public static final KeyMapping TOGGLE_LOCK = new KeyMapping("key.minefield_mods_addons.toggle_lock", InputConstants.KEY_Z, KEY_CATEGORY);

    @EventBusSubscriber(modid = "minefield_mods_addons", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static class ModBus {
        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(CHANGE_SEAT);
            event.register(TOGGLE_LOCK);
        }
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // With no player there is no world to act on, so the method returns before either
        // consumeClick call.
        if (Minecraft.getInstance().player == null) return;
        // consumeClick uses up one pending press, so a press made while on foot is dropped rather
        // than kept for later.
        if (ModKeyMappings.CHANGE_SEAT.consumeClick()) {
            if (Minecraft.getInstance().player.getVehicle() != null) {
                PacketDistributor.sendToServer(new C2SChangeSeatPacket());
            }
        }
        if (ModKeyMappings.TOGGLE_LOCK.consumeClick()) {
            // Sent even when not riding, because the server can also pick a vehicle standing
            // nearby.
            PacketDistributor.sendToServer(new C2SLockVehiclePacket());
        }
    }
}
