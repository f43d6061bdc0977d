/*
 * Keeps a client-side copy of the current boss encounter. update overwrites it from a sync packet,
 * and reset restores the idle defaults when the player logs out. The fields are volatile, so
 * readers on other threads see fresh values. A reader may still see a mix of old and new fields
 * while an update is in progress. The summon cooldown is stored as an absolute end time, so the
 * remaining seconds keep counting down locally between packets.
 */
package com.zalrabex.addons.client.boss;

import com.zalrabex.addons.network.S2CBossEncounterSyncPacket;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * 客户端侧 Boss 遭遇战状态镜像，由 {@link com.zalrabex.addons.network.S2CBossEncounterSyncPacket} 维护。
 */
@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ClientBossEncounterState {
    private static volatile boolean active = false;
    private static volatile String bossId = "";
    private static volatile String bossName = "";
    private static volatile String skyTheme = "idle";
    private static volatile int bossPhase = 0;
    private static volatile int remainingSeconds = 0;
    /**
     * Starts at 0 until the first update or reset, both of which keep it at least 1.
     */
    private static volatile int totalSeconds = 0;
    private static volatile boolean timeoutEnding = false;
    private static volatile int participantCount = 0;
    private static volatile boolean playerAllowed = true;
    /** 召唤冷却结束时刻（{@link System#currentTimeMillis()}），0 表示无/已结束 */
    private static volatile long cooldownEndEpochMs = 0L;

    private ClientBossEncounterState() {
    }

    @SubscribeEvent
    public static void onClientLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout stops the next server session from showing the previous session's
        // boss state.
        reset();
    }

    public static void update(S2CBossEncounterSyncPacket pkt) {
        active = pkt.active();
        bossId = pkt.bossId() != null ? pkt.bossId() : "";
        bossName = pkt.bossName() != null ? pkt.bossName() : "";
        // A null, empty or whitespace-only theme falls back to "idle", the same value reset uses.
        skyTheme = pkt.skyTheme() != null && !pkt.skyTheme().isBlank() ? pkt.skyTheme() : "idle";
        bossPhase = pkt.bossPhase();
        remainingSeconds = Math.max(0, pkt.remainingSeconds());
        // Clamped to at least 1, so a packet carrying 0 or a negative total stores 1.
        totalSeconds = Math.max(1, pkt.totalSeconds());
        timeoutEnding = pkt.timeoutEnding();
        participantCount = Math.max(0, pkt.participantCount());
        playerAllowed = pkt.playerAllowed();
        final int cd = Math.max(0, pkt.summonCooldownSeconds());
        // The end time is measured from when the packet is handled on the client; for example, cd
        // = 30 gives now + 30000 ms, and the long cast keeps large values from overflowing int.
        cooldownEndEpochMs = cd > 0 ? System.currentTimeMillis() + (long) cd * 1000L : 0L;
    }

    public static void reset() {
        active = false;
        bossId = "";
        bossName = "";
        skyTheme = "idle";
        bossPhase = 0;
        remainingSeconds = 0;
        totalSeconds = 1;
        timeoutEnding = false;
        participantCount = 0;
        playerAllowed = true;
        cooldownEndEpochMs = 0L;
    }

    public static boolean isActive() {
        return active;
    }

    public static String getBossId() {
        return bossId;
    }

    public static String getBossName() {
        return bossName;
    }

    public static String getSkyTheme() {
        return skyTheme;
    }

    public static int getBossPhase() {
        return bossPhase;
    }

    public static int getRemainingSeconds() {
        return remainingSeconds;
    }

    public static int getTotalSeconds() {
        return totalSeconds;
    }

    public static boolean isTimeoutEnding() {
        return timeoutEnding;
    }

    public static int getParticipantCount() {
        return participantCount;
    }

    public static boolean isPlayerAllowed() {
        return playerAllowed;
    }

    /** 召唤冷却剩余秒数（向上取整）；无冷却时为 0 */
    public static int getSummonCooldownSeconds() {
        if (cooldownEndEpochMs <= 0L) {
            return 0;
        }
        final long remMs = cooldownEndEpochMs - System.currentTimeMillis();
        if (remMs <= 0L) {
            return 0;
        }
        // Rounds up, so 1500 ms left gives (1500 + 999) / 1000 = 2, and 1 ms left still shows 1.
        return (int) ((remMs + 999L) / 1000L);
    }
}
