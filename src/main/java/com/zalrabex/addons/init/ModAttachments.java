/*
 * Registers one data attachment type in the mod namespace that stores PlayerBalloonData on its
 * holder. register must be given the mod event bus during setup, or the deferred entry is never
 * created.
 */
package com.zalrabex.addons.init;

import com.zalrabex.addons.balloons.PlayerBalloonData;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "minefield_mods_addons");

    public static final Supplier<AttachmentType<PlayerBalloonData>> PLAYER_BALLOONS =
            ATTACHMENT_TYPES.register("player_balloons", () -> AttachmentType.serializable(PlayerBalloonData::new).copyOnDeath().build());

    public static void register(IEventBus eventBus) {
        ATTACHMENT_TYPES.register(eventBus);
    }
}
