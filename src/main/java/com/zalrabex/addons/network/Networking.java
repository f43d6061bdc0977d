/*
 * Registers every custom payload of the mod in one place, at startup, with the codec and handler
 * for each. playToClient types are decoded and handled on the client, and playToServer types on
 * the server. A few client-bound types take an inline lambda here. The lambda either looks up a
 * named task in ClientTaskRegistry or calls TokenManager directly, so the handler code stays out
 * of the payload classes. Each handler used here, inline or referenced, defers its work with
 * enqueueWork.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.client.ClientTaskRegistry;
import com.zalrabex.addons.client.TokenManager;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Payload registration is fired on the mod event bus. Subscribing there is what lets register
 * receive RegisterPayloadHandlersEvent.
 */
@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.MOD)
public class Networking {
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // The argument is the protocol version for every payload below. Both sides must use the
        // same string, so a change to any wire format should come with a new value.
        var registrar = event.registrar("1");

        // Chunk Shop networking
        registrar.playToClient(
                S2COpenChunkShopPacket.TYPE,
                S2COpenChunkShopPacket.STREAM_CODEC,
                S2COpenChunkShopPacket::handle);

        // Boss Summoning GUI — registered on CLIENT side only
        registrar.playToClient(
                S2COpenBossSummoningGUIPacket.TYPE,
                S2COpenBossSummoningGUIPacket.STREAM_CODEC,
                (payload, context) -> {
                    // Only the registered task runs, and the decoded payload is not passed to it.
                    // If no task was stored under this key, the packet is ignored.
                    Runnable task = ClientTaskRegistry.getTask("open_boss_summoning");
                    if (task != null) context.enqueueWork(task);
                });

        registrar.playToClient(
                S2CBossConfigSyncPacket.TYPE,
                S2CBossConfigSyncPacket.STREAM_CODEC,
                S2CBossConfigSyncPacket::handle);

        registrar.playToClient(
                S2CBossEncounterSyncPacket.TYPE,
                S2CBossEncounterSyncPacket.STREAM_CODEC,
                S2CBossEncounterSyncPacket::handle);

        registrar.playToServer(
                C2SSummonBossPacket.TYPE,
                C2SSummonBossPacket.STREAM_CODEC,
                C2SSummonBossPacket::handle);

        // Buy Chunk Claims — client → server
        registrar.playToServer(
                C2SBuyChunkClaimsPacket.TYPE,
                C2SBuyChunkClaimsPacket.STREAM_CODEC,
                C2SBuyChunkClaimsPacket::handle);

        // Server Authentication
        registrar.playToClient(
                AuthPackets.ServerAuthQueryPacket.TYPE,
                AuthPackets.ServerAuthQueryPacket.STREAM_CODEC,
                (payload, context) -> {
                    // Same lookup pattern as the boss summoning GUI: the auth query runs the task
                    // stored under "auth_query", or does nothing if that key was never filled.
                    Runnable task = ClientTaskRegistry.getTask("auth_query");
                    if (task != null) context.enqueueWork(task);
                });

        registrar.playToServer(
                AuthPackets.ClientAuthResponsePacket.TYPE,
                AuthPackets.ClientAuthResponsePacket.STREAM_CODEC,
                AuthPackets.ClientAuthResponsePacket::handle);

        // Token-Sync vom Server zum Client
        registrar.playToClient(
                AuthPackets.S2CSyncTokenPacket.TYPE,
                AuthPackets.S2CSyncTokenPacket.STREAM_CODEC,
                (payload, context) -> {
                    // The token is saved only when a local player exists at the moment the queued
                    // task runs on the client thread. A token that arrives before the player
                    // exists is discarded, not kept for later.
                    context.enqueueWork(() -> {
                        if (Minecraft.getInstance().player != null) {
                            TokenManager.saveToken(payload.token());
                        }
                    });
                });

        // ATM requests — client → server
        registrar.playToServer(
                C2SDepositPacket.TYPE,
                C2SDepositPacket.STREAM_CODEC,
                C2SDepositPacket::handle);
        // The handler forwards the request only when the sender has an ATMMenu open.
        registrar.playToServer(
                C2SWithdrawPacket.TYPE,
                C2SWithdrawPacket.STREAM_CODEC,
                C2SWithdrawPacket::handle);
        registrar.playToServer(
                C2SExchangePacket.TYPE,
                C2SExchangePacket.STREAM_CODEC,
                C2SExchangePacket::handle);

        // ATM Responses
        registrar.playToClient(
                S2CATMFeedbackPacket.TYPE,
                S2CATMFeedbackPacket.STREAM_CODEC,
                S2CATMFeedbackPacket::handle);
        // The reply carries a whole list of log entries in one payload, rather than one packet per
        // entry.
        registrar.playToClient(
                S2CATMLogsPacket.TYPE,
                S2CATMLogsPacket.STREAM_CODEC,
                S2CATMLogsPacket::handle);

        registrar.playToClient(
                S2CAnnouncementPacket.TYPE,
                S2CAnnouncementPacket.STREAM_CODEC,
                S2CAnnouncementPacket::handle);

        registrar.playToClient(
                S2COpenTpaGuiPacket.TYPE,
                S2COpenTpaGuiPacket.STREAM_CODEC,
                S2COpenTpaGuiPacket::handle);

        registrar.playToServer(
                C2SSendTpaRequestPacket.TYPE,
                C2SSendTpaRequestPacket.STREAM_CODEC,
                C2SSendTpaRequestPacket::handle);

        registrar.playToClient(
                S2COpenProfileGuiPacket.TYPE,
                S2COpenProfileGuiPacket.STREAM_CODEC,
                S2COpenProfileGuiPacket::handle);

        registrar.playToServer(
                C2SClaimLevelRewardPacket.TYPE,
                C2SClaimLevelRewardPacket.STREAM_CODEC,
                C2SClaimLevelRewardPacket::handle);

        registrar.playToServer(
                C2SRequestProfileSyncPacket.TYPE,
                C2SRequestProfileSyncPacket.STREAM_CODEC,
                C2SRequestProfileSyncPacket::handle);

        registrar.playToClient(
                S2COpenBossEditorPacket.TYPE,
                S2COpenBossEditorPacket.STREAM_CODEC,
                S2COpenBossEditorPacket::handle);

        registrar.playToClient(
                S2CBossEditorFeedbackPacket.TYPE,
                S2CBossEditorFeedbackPacket.STREAM_CODEC,
                S2CBossEditorFeedbackPacket::handle);

        registrar.playToServer(
                C2SSaveBossPacket.TYPE,
                C2SSaveBossPacket.STREAM_CODEC,
                C2SSaveBossPacket::handle);

        registrar.playToServer(
                C2SDeleteBossPacket.TYPE,
                C2SDeleteBossPacket.STREAM_CODEC,
                C2SDeleteBossPacket::handle);

        registrar.playToClient(
                S2COpenBalloonsGuiPacket.TYPE,
                S2COpenBalloonsGuiPacket.STREAM_CODEC,
                S2COpenBalloonsGuiPacket::handle);

        registrar.playToServer(
                C2SBalloonActionPacket.TYPE,
                C2SBalloonActionPacket.STREAM_CODEC,
                C2SBalloonActionPacket::handle);

        // Vehicle lock and seats
        registrar.playToServer(
                C2SLockVehiclePacket.TYPE,
                C2SLockVehiclePacket.STREAM_CODEC,
                C2SLockVehiclePacket::handle);
        // Lock status is the only client-bound payload in the vehicle group. Locking and changing
        // seats are requests from the client.
        registrar.playToClient(
                S2CLockStatusPacket.TYPE,
                S2CLockStatusPacket.STREAM_CODEC,
                S2CLockStatusPacket::handle);
        registrar.playToServer(
                C2SChangeSeatPacket.TYPE,
                C2SChangeSeatPacket.STREAM_CODEC,
                C2SChangeSeatPacket::handle);

        // Xaero's Minimap waypoints
        registrar.playToClient(
                S2CWaypointPacket.TYPE,
                S2CWaypointPacket.STREAM_CODEC,
                S2CWaypointPacket::handle);
    }
}
