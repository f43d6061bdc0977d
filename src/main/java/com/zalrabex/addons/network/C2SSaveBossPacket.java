/*
 * Receives an edited boss definition as JSON, together with the id it had before editing, and
 * validates, saves and syncs it on the server. Checks run in a fixed order: permission, JSON
 * parse, id, name, entity type, numeric fields, then the save itself. The first failure replies
 * with an S2CBossEditorFeedbackPacket carrying false, an empty id and a translated error, and
 * stops there. On success a changed id causes the old entry to be deleted, all clients get a sync,
 * and the sender gets a success reply with the new id.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.config.BossData;
import com.zalrabex.addons.config.GsonUtils;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SSaveBossPacket(String previousId, String bossJson) implements CustomPacketPayload {

    public static final Type<C2SSaveBossPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "save_boss_config"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSaveBossPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, C2SSaveBossPacket::previousId,
                    ByteBufCodecs.STRING_UTF8, C2SSaveBossPacket::bossJson,
                    C2SSaveBossPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(C2SSaveBossPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            // Permission level 2 is checked before parsing, so a client without it never reaches
            // the JSON step.
            if (!player.hasPermissions(2)) {
                PacketDistributor.sendToPlayer(player, new S2CBossEditorFeedbackPacket(
                        false, "",
                        Component.translatable("gui.minefield.boss_editor.err.no_permission").getString() ));
                return;
            }

            BossData boss;
            // Any exception from Gson, including malformed JSON, becomes the invalid_data reply
            // instead of escaping the queued task.
            try {
                boss = GsonUtils.GSON.fromJson(packet.bossJson(), BossData.class);
            } catch (Exception e) {
                PacketDistributor.sendToPlayer(player, new S2CBossEditorFeedbackPacket(
                        false, "",
                        Component.translatable("gui.minefield.boss_editor.err.invalid_data").getString() ));
                return;
            }
            // Gson can yield null, for example for empty input, hence the null check. The id must
            // be 1 to 64 letters, digits, underscores or hyphens, so "fire_golem-2" passes while
            // "fire golem" or a 65-character id fails.
            if (boss == null || boss.getId() == null || !boss.getId().matches("^[a-zA-Z0-9_-]{1,64}$")) {
                PacketDistributor.sendToPlayer(player, new S2CBossEditorFeedbackPacket(
                        false, "",
                        Component.translatable("gui.minefield.boss_editor.err.invalid_id").getString() ));
                return;
            }
            if (boss.getName().isBlank()) {
                PacketDistributor.sendToPlayer(player, new S2CBossEditorFeedbackPacket(
                        false, "",
                        Component.translatable("gui.minefield.boss_editor.err.invalid_name").getString() ));
                return;
            }
            // The entity type must be present and registered; the error message includes its text,
            // or "null" through String.valueOf when it is absent.
            if (boss.getBossEntityType() == null
                    || BuiltInRegistries.ENTITY_TYPE.getOptional(boss.getBossEntityType()).isEmpty()) {
                PacketDistributor.sendToPlayer(player, new S2CBossEditorFeedbackPacket(
                        false, "",
                        Component.translatable("gui.minefield.boss_editor.err.invalid_entity",
                                String.valueOf(boss.getBossEntityType())).getString() ));
                return;
            }
            // Rejects a clear radius below 1, a negative cost, or a scale of 0 or less; a cost of
            // exactly 0 is accepted.
            if (boss.getArenaClearRadius() < 1 || boss.getCost() < 0 || boss.getScale() <= 0.0F) {
                PacketDistributor.sendToPlayer(player, new S2CBossEditorFeedbackPacket(
                        false, "",
                        Component.translatable("gui.minefield.boss_editor.err.invalid_numbers").getString() ));
                return;
            }

            boolean ok = BossConfigManager.saveOrUpdateBoss(boss);
            if (!ok) {
                PacketDistributor.sendToPlayer(player, new S2CBossEditorFeedbackPacket(
                        false, "",
                        Component.translatable("gui.minefield.boss_editor.err.save_failed").getString() ));
                return;
            }

            // Deletion happens only after a successful save, so a rename that fails to save leaves
            // the previous entry in place. Renaming "a" to "b" saves "b" first, then deletes "a".
            String prev = packet.previousId() != null ? packet.previousId().trim() : "";
            if (!prev.isEmpty() && !prev.equals(boss.getId())) {
                BossConfigManager.deleteBoss(prev);
            }

            // The broadcast comes after any deletion, so clients receive the renamed set without
            // the old id.
            BossConfigManager.broadcastSync(player.getServer());

            PacketDistributor.sendToPlayer(player, new S2CBossEditorFeedbackPacket(
                    true, boss.getId(),
                    Component.translatable("gui.minefield.boss_editor.msg.saved", boss.getName()).getString() ));
        });
    }
}
