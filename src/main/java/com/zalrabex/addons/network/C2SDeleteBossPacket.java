/*
 * Lets a client ask the server to delete a boss configuration by id. The handler requires
 * permission level 2, trims the id, deletes it through BossConfigManager, and on success pushes
 * the new boss list to clients. Each outcome, whether denied, failed or deleted, is reported back
 * in an S2CBossEditorFeedbackPacket with the message translated to a string on the server.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.config.BossConfigManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SDeleteBossPacket(String bossId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SDeleteBossPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "delete_boss_config"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SDeleteBossPacket> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, C2SDeleteBossPacket::bossId,
        C2SDeleteBossPacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final C2SDeleteBossPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // Level 2 is the standard operator level for commands; players below it get an
                // error and nothing is deleted.
                if (!player.hasPermissions(2)) {
                    PacketDistributor.sendToPlayer(player, new S2CBossEditorFeedbackPacket(false, "",
                        Component.translatable("gui.minefield.boss_editor.err.no_permission").getString()));
                    return;
                }

                // A null id becomes empty and surrounding spaces are trimmed, so " boss " and
                // "boss" name the same entry.
                String id = packet.bossId() != null ? packet.bossId().trim() : "";
                // An empty id never reaches deleteBoss; both it and a false result from deleteBoss
                // give the same delete_failed message, including the id.
                if (id.isEmpty() || !BossConfigManager.deleteBoss(id)) {
                    PacketDistributor.sendToPlayer(player, new S2CBossEditorFeedbackPacket(false, "",
                        Component.translatable("gui.minefield.boss_editor.err.delete_failed", id).getString()));
                    return;
                }

                // Syncs every client before confirming, so the editor's list already lacks the
                // deleted boss when the success message arrives.
                BossConfigManager.broadcastSync(player.getServer());
                PacketDistributor.sendToPlayer(player, new S2CBossEditorFeedbackPacket(true, "",
                    Component.translatable("gui.minefield.boss_editor.msg.deleted", id).getString()));
            }
        });
    }
}
