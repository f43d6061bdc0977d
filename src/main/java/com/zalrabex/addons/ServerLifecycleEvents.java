/*
 * Ties the addon's server-side managers to the server lifecycle on the game event bus. Each
 * manager loads its data when the server is about to start, and four of them are shut down as it
 * stops. Each player who logs in is sent the boss configuration and their OPAC claim stats, is
 * asked to authenticate on a dedicated server, and is told about pending profile rewards.
 */
package com.zalrabex.addons;

import com.zalrabex.addons.config.BossArenaConfig;
import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.network.AuthPackets;
import com.zalrabex.addons.network.S2CBossConfigSyncPacket;
import com.zalrabex.addons.server.AuthManager;
import com.zalrabex.addons.server.BalloonManager;
import com.zalrabex.addons.server.OpacClaimsManager;
import com.zalrabex.addons.server.ProfileRewardsManager;
import com.zalrabex.addons.server.TeleportManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.GAME)
public class ServerLifecycleEvents {

    /**
     * Runs before any world is loaded, so the managers are filled before the first player can
     * join. AuthManager, BossArenaConfig and BossConfigManager are loaded here but get no shutdown
     * call below.
     */
    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Cargar todos los configs y managers
        AuthManager.load();
        BossArenaConfig.load();
        BossConfigManager.loadConfigOnServer();
        OpacClaimsManager.load();
        TeleportManager.load();
        ProfileRewardsManager.load();
        BalloonManager.load();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Apagar managers
        BalloonManager.shutdown();
        ProfileRewardsManager.shutdown();
        OpacClaimsManager.shutdown();
        TeleportManager.shutdown();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The event carries a Player. The pattern check limits the packets and manager calls to
        // the server-side player, the only type PacketDistributor.sendToPlayer accepts.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sincronizar configuración de bosses al jugador
            if (BossConfigManager.isConfigLoadedOnServer()) {
                PacketDistributor.sendToPlayer(player, new S2CBossConfigSyncPacket(BossConfigManager.getBossDataMap()));
            }

            // Pedir stats de OPAC al login
            OpacClaimsManager.getClaimStats(player);

            // Disparar petición de autenticación si es un servidor dedicado
            if (player.getServer() != null && player.getServer().isDedicatedServer()) {
                PacketDistributor.sendToPlayer(player, new AuthPackets.ServerAuthQueryPacket());
            }

            // Comprobar y notificar recompensas de perfil pendientes al entrar
            ProfileRewardsManager.checkAndNotifyPendingRewardsOnLogin(player);
        }
    }
}
