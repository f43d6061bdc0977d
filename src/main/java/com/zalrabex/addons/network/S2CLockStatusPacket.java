package com.zalrabex.addons.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

public class S2CLockStatusPacket {
    private final String messageKey;
    private final boolean isLocked;

    public S2CLockStatusPacket(String messageKey, boolean isLocked) {
        this.messageKey = messageKey;
        this.isLocked = isLocked;
    }

    public S2CLockStatusPacket(FriendlyByteBuf buf) {
        this.messageKey = buf.readUtf();
        this.isLocked = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(messageKey);
        buf.writeBoolean(isLocked);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.displayClientMessage(Component.translatable("message.minefield_mods_addons." + messageKey), true);
            }
        });
        return true;
    }
}
