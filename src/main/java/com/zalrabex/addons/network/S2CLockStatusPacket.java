/*
 * Server-to-client notice that carries a message-key suffix and the lock state. On the client
 * thread it is shown as translated action-bar text. The wire format is a UTF string followed by a
 * boolean, and the buffer constructor reads them in the same order encode writes them.
 */
package com.zalrabex.addons.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class S2CLockStatusPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CLockStatusPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "lock_status"));

    public static final StreamCodec<FriendlyByteBuf, S2CLockStatusPacket> STREAM_CODEC =
            StreamCodec.ofMember(S2CLockStatusPacket::encode, S2CLockStatusPacket::new);

    private final String messageKey;
    private final boolean isLocked;

    public S2CLockStatusPacket(String messageKey, boolean isLocked) {
        this.messageKey = messageKey;
        this.isLocked = isLocked;
    }

    public S2CLockStatusPacket(FriendlyByteBuf buf) {
        // The read order must match encode, because the string is written first and the boolean
        // second.
        this.messageKey = buf.readUtf();
        this.isLocked = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(messageKey);
        buf.writeBoolean(isLocked);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final S2CLockStatusPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (Minecraft.getInstance().player != null) {
                // The suffix is appended to a fixed prefix. For example, "vehicle_locked" becomes
                // "message.minefield_mods_addons.vehicle_locked", and true puts the text in the
                // action bar instead of chat.
                Minecraft.getInstance().player.displayClientMessage(Component.translatable("message.minefield_mods_addons." + packet.messageKey), true);
            }
        });
    }
}
