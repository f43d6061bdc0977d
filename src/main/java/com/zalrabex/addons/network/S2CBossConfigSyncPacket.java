package com.zalrabex.addons.network;

import com.google.gson.reflect.TypeToken;
import com.zalrabex.addons.client.ClientTaskRegistry;
import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.config.BossData;
import com.zalrabex.addons.config.GsonUtils;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The whole boss config map, server to client. It replaces the client's map, combat settings
 * included, and refreshes an open summoning or editor screen.
 */
public record S2CBossConfigSyncPacket(Map<String, BossData> bosses) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CBossConfigSyncPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "boss_config_sync"));

    // Fully qualified: inside a payload, the simple name Type is CustomPacketPayload.Type.
    private static final java.lang.reflect.Type BOSS_DATA_MAP_TYPE = new TypeToken<Map<String, BossData>>() {}.getType();

    /**
     * The map travels as one JSON string, like the BossData in C2SSaveBossPacket. The seven
     * default bosses already take about 20000 chars and each added boss about 2800 more, so the
     * default 32767-char limit would be passed after a few; both sides use this larger one.
     */
    private static final int MAX_JSON_LENGTH = 262144;

    public static final StreamCodec<RegistryFriendlyByteBuf, S2CBossConfigSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeUtf(GsonUtils.GSON.toJson(pkt.bosses, BOSS_DATA_MAP_TYPE), MAX_JSON_LENGTH),
            buf -> new S2CBossConfigSyncPacket(GsonUtils.GSON.fromJson(buf.readUtf(MAX_JSON_LENGTH), BOSS_DATA_MAP_TYPE))
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2CBossConfigSyncPacket packet, IPayloadContext context) {
        // The screens read the map on the client main thread, so it is replaced there.
        context.enqueueWork(() -> {
            BossConfigManager.receiveConfigFromServer(packet.bosses());
            ClientTaskRegistry.handleBossConfigUpdated();
        });
    }
}
