/*
 * Maps task IDs sent by the server to client actions, and routes each kind of server-to-client
 * packet to the screen or overlay that should handle it. init fills the task map and swaps every
 * handler from its no-op default to a real lambda, so until it runs every handle* call does
 * nothing and getTask returns null for every ID. Most screen handlers look at the currently open
 * screen. If it is the matching screen, the packet updates it in place. Otherwise a new screen is
 * opened from the packet, unless the packet is marked update-only.
 */
package com.zalrabex.addons.client;

import com.zalrabex.addons.network.S2CATMFeedbackPacket;
import com.zalrabex.addons.network.S2CATMLogsPacket;
import com.zalrabex.addons.network.S2CAnnouncementPacket;
import com.zalrabex.addons.network.S2CBossEditorFeedbackPacket;
import com.zalrabex.addons.network.S2COpenBalloonsGuiPacket;
import com.zalrabex.addons.network.S2COpenBossEditorPacket;
import com.zalrabex.addons.network.S2COpenChunkShopPacket;
import com.zalrabex.addons.network.S2COpenProfileGuiPacket;
import com.zalrabex.addons.network.S2COpenTpaGuiPacket;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * 客户端任务注册表。
 * 根据服务端下发的任务 ID 触发客户端操作，并分发各类 S2C 包到对应界面。
 */
public final class ClientTaskRegistry {
    /**
     * Keyed by task ID and filled only in init; the same key put twice keeps only the last action.
     */
    private static final Map<String, Runnable> tasks = new HashMap<>();
    /**
     * Each handler starts as an empty lambda, so a packet arriving before init is silently dropped
     * rather than causing a null dereference.
     */
    private static java.util.function.Consumer<S2CAnnouncementPacket> announcementHandler = p -> {};
    private static java.util.function.Consumer<S2CATMFeedbackPacket> atmFeedbackHandler = p -> {};
    private static java.util.function.Consumer<S2CATMLogsPacket> atmLogsHandler = p -> {};
    private static java.util.function.Consumer<S2COpenChunkShopPacket> chunkShopHandler = p -> {};
    private static java.util.function.Consumer<S2COpenTpaGuiPacket> tpaGuiHandler = p -> {};
    private static java.util.function.Consumer<S2COpenProfileGuiPacket> profileGuiHandler = p -> {};
    private static java.util.function.Consumer<S2COpenBossEditorPacket> openBossEditorHandler = p -> {};
    private static java.util.function.Consumer<S2CBossEditorFeedbackPacket> bossEditorFeedbackHandler = p -> {};
    private static java.util.function.Consumer<S2COpenBalloonsGuiPacket> balloonsGuiHandler = p -> {};
    private static Runnable bossConfigUpdatedHandler = () -> {};

    private ClientTaskRegistry() {}

    /**
     * Must run before packets are dispatched; calling it again simply overwrites the same map keys
     * and reassigns the handlers.
     */
    public static void init() {
        // 打开界面的任务
        tasks.put("open_chunk_shop", () -> {
            Minecraft.getInstance().setScreen(new com.zalrabex.addons.client.gui.ChunkShopScreen());
        });
        tasks.put("open_boss_summoning", () -> {
            Minecraft.getInstance().setScreen(new com.zalrabex.addons.client.gui.BossSummoningScreen());
        });

        // 授权验证任务：获取或创建本地 token，并作为请求负载发包回服务端进行校验
        tasks.put("auth_query", () -> {
            // The token is obtained or created before the player check, so it happens even when no
            // reply ends up being sent.
            String token = TokenManager.getOrCreateToken();
            // With no local player, for example outside a world, the query is ignored and the
            // server gets no response.
            if (Minecraft.getInstance().player != null) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.zalrabex.addons.network.AuthPackets.ClientAuthResponsePacket(
                    Minecraft.getInstance().player.getUUID(),
                    token));
            }
        });

        announcementHandler = com.zalrabex.addons.client.hud.AnnouncementBannerOverlay.INSTANCE::enqueue;
        // Feedback only reaches an open ATM screen; if the player has closed it, the packet is
        // discarded.
        atmFeedbackHandler = pkt -> {
            net.minecraft.client.gui.screens.Screen s = Minecraft.getInstance().screen;
            if (s instanceof com.zalrabex.addons.client.screen.ATMScreen atm) atm.onServerFeedback(pkt);
        };
        atmLogsHandler = pkt -> {
            net.minecraft.client.gui.screens.Screen s = Minecraft.getInstance().screen;
            if (s instanceof com.zalrabex.addons.client.screen.ATMScreen atm) atm.onServerLogs(pkt);
        };
        // With the shop open, the packet refreshes it; with another screen and updateOnly true,
        // nothing happens; with updateOnly false, the shop opens already populated from the
        // packet.
        chunkShopHandler = pkt -> {
            Minecraft mc = Minecraft.getInstance();
            net.minecraft.client.gui.screens.Screen s = mc.screen;
            if (s instanceof com.zalrabex.addons.client.gui.ChunkShopScreen shop) {
                shop.onServerSync(pkt);
            } else if (!pkt.updateOnly()) {
                mc.setScreen(new com.zalrabex.addons.client.gui.ChunkShopScreen(pkt));
            }
        };
        // There is no updateOnly check here, so any TPA packet that arrives while another screen
        // is shown opens the selector and replaces that screen.
        tpaGuiHandler = pkt -> {
            Minecraft mc = Minecraft.getInstance();
            net.minecraft.client.gui.screens.Screen s = mc.screen;
            if (s instanceof com.zalrabex.addons.client.gui.TpaSelectorScreen tpa) {
                tpa.onServerSync(pkt);
            } else {
                mc.setScreen(new com.zalrabex.addons.client.gui.TpaSelectorScreen(pkt));
            }
        };
        profileGuiHandler = pkt -> {
            Minecraft mc = Minecraft.getInstance();
            net.minecraft.client.gui.screens.Screen s = mc.screen;
            if (s instanceof com.zalrabex.addons.client.gui.ProfileScreen prof) {
                prof.onServerSync(pkt);
            } else if (!pkt.updateOnly()) {
                mc.setScreen(new com.zalrabex.addons.client.gui.ProfileScreen(pkt));
            }
        };
        // Always replaces whatever screen is open, passing only the packet's storage mode and null
        // as the second argument.
        openBossEditorHandler = pkt ->
                Minecraft.getInstance().setScreen(new com.zalrabex.addons.client.gui.BossEditorScreen(pkt.storageMode(), null));
        bossEditorFeedbackHandler = pkt -> {
            net.minecraft.client.gui.screens.Screen s = Minecraft.getInstance().screen;
            if (s instanceof com.zalrabex.addons.client.gui.BossEditorScreen editor) editor.onServerFeedback(pkt);
        };
        balloonsGuiHandler = pkt -> {
            Minecraft mc = Minecraft.getInstance();
            net.minecraft.client.gui.screens.Screen s = mc.screen;
            if (s instanceof com.zalrabex.addons.client.gui.BalloonSelectionScreen bal) {
                bal.onServerSync(pkt);
            } else if (!pkt.updateOnly()) {
                mc.setScreen(new com.zalrabex.addons.client.gui.BalloonSelectionScreen(pkt));
            }
        };
        // Only the summoning and editor screens react to a config change; with any other screen,
        // or none, the notification is dropped.
        bossConfigUpdatedHandler = () -> {
            Minecraft mc = Minecraft.getInstance();
            net.minecraft.client.gui.screens.Screen s = mc.screen;
            if (s instanceof com.zalrabex.addons.client.gui.BossSummoningScreen summoning) summoning.onBossConfigUpdated();
            else if (s instanceof com.zalrabex.addons.client.gui.BossEditorScreen editor) editor.onBossConfigUpdated();
        };
    }

    /**
     * Returns null for an unknown ID or before init, so callers must check before running the
     * result.
     */
    public static Runnable getTask(String id) {
        return tasks.get(id);
    }

    public static void handleAnnouncement(S2CAnnouncementPacket packet) {
        announcementHandler.accept(packet);
    }

    public static void handleAtmFeedback(S2CATMFeedbackPacket packet) {
        atmFeedbackHandler.accept(packet);
    }

    public static void handleAtmLogs(S2CATMLogsPacket packet) {
        atmLogsHandler.accept(packet);
    }

    public static void handleChunkShopPacket(S2COpenChunkShopPacket packet) {
        chunkShopHandler.accept(packet);
    }

    public static void handleTpaGuiPacket(S2COpenTpaGuiPacket packet) {
        tpaGuiHandler.accept(packet);
    }

    public static void handleProfileGuiPacket(S2COpenProfileGuiPacket packet) {
        profileGuiHandler.accept(packet);
    }

    public static void handleOpenBossEditor(S2COpenBossEditorPacket packet) {
        openBossEditorHandler.accept(packet);
    }

    public static void handleBossEditorFeedback(S2CBossEditorFeedbackPacket packet) {
        bossEditorFeedbackHandler.accept(packet);
    }

    public static void handleBossConfigUpdated() {
        bossConfigUpdatedHandler.run();
    }

    public static void handleBalloonsGuiPacket(S2COpenBalloonsGuiPacket packet) {
        balloonsGuiHandler.accept(packet);
    }
}
