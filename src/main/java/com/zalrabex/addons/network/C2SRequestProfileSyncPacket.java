/*
 * Lets a client ask the server to open a profile GUI for a player identified by UUID. The UUID
 * travels in its string form, so a malformed string fails in UUID.fromString while decoding. The
 * handler runs on the main thread. It targets the requested player only when the sender asks about
 * themselves or holds permission level 2, and only if that player is online. In every other case
 * the sender is the target.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.server.ProfileRewardsManager;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SRequestProfileSyncPacket(UUID targetUuid) implements CustomPacketPayload {

    public static final Type<C2SRequestProfileSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "request_profile_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestProfileSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8.map(UUID::fromString, UUID::toString),
                    C2SRequestProfileSyncPacket::targetUuid,
                    C2SRequestProfileSyncPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2SRequestProfileSyncPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sender)) return;
            MinecraftServer server = sender.getServer();
            if (server == null) return;

            // Defaulting to the sender means an unauthorized request or an offline target still
            // opens the sender's own profile instead of failing.
            ServerPlayer target = sender;

            // Example: a player without level-2 permission who asks for someone else's UUID skips
            // this block and sees their own profile, with the two true flags and an empty string
            // passed as shown.
            if (sender.getUUID().equals(packet.targetUuid()) || sender.hasPermissions(2)) {
                ServerPlayer found = server.getPlayerList().getPlayer(packet.targetUuid());
                if (found != null) {
                    target = found;
                }
            }

            ProfileRewardsManager.openProfileGui(sender, target, true, true, "");
        });
    }
}
