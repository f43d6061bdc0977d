/*
 * Runs at most one timed boss encounter per dimension, keyed by dimension, and keeps each player's
 * boss HUD in step with it through sync packets. startEncounter registers the encounter, records
 * the persisted summon timestamp and sends the first sync. From then on each server tick does four
 * things: it ejects non-participants from the arena, counts the time down, and reports victory
 * when the boss entity is found but not alive. When time runs out it plays a 60-tick timeout
 * sequence and then deletes the boss. Either ending removes the map entry and sends an idle
 * packet, and login and dimension changes resend the state to that one player.
 */
package com.zalrabex.addons.boss;

import com.zalrabex.addons.config.BossArenaConfig;
import com.zalrabex.addons.config.BossData;
import com.zalrabex.addons.entity.boss.AbstractArenaBossEntity;
import com.zalrabex.addons.entity.boss.AmondeSkeletonMinionEntity;
import com.zalrabex.addons.entity.boss.BossProjectileEntity;
import com.zalrabex.addons.entity.boss.BossRewardCrateEntity;
import com.zalrabex.addons.entity.boss.BossVfxEntity;
import com.zalrabex.addons.entity.boss.IllusionistRabbitEntity;
import com.zalrabex.addons.entity.boss.VolcanicSkeletonEntity;
import com.zalrabex.addons.entity.boss.WarlordKraganEntity;
import com.zalrabex.addons.network.S2CAnnouncementPacket;
import com.zalrabex.addons.network.S2CBossEncounterSyncPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.GAME)
public final class BossEncounterManager {
    /**
     * Length of the timeout sequence in ticks, 3 seconds at 20 ticks per second. The counter is
     * raised before each animation call, so the animation sees t = 1..60, and finalisation runs on
     * the same tick that t reaches 60.
     */
    private static final int TIMEOUT_ANIM_TICKS = 60;
    /**
     * Holds one entry per dimension, so a second startEncounter in the same dimension replaces the
     * earlier entry without cleaning it up. Entries are removed only after the tick loop in
     * onServerTick, or all at once on server stop.
     */
    private static final Map<ResourceKey<Level>, ActiveEncounter> ACTIVE_ENCOUNTERS = new HashMap<>();
    /**
     * Maps a player UUID to the ticks left before the lockout message and sound may repeat. It is
     * counted down only inside onServerTick, which returns early when no encounter is active, so
     * entries wait there until the next encounter.
     */
    private static final Map<UUID, Integer> LOCKOUT_MESSAGE_COOLDOWN = new HashMap<>();

    /**
     * Mutable per-dimension state. remainingTicks counts down to 0, timeoutSequenceTicks stays -1
     * until time runs out, and syncCounter paces the periodic HUD sync.
     */
    private static final class ActiveEncounter {
        final String bossId;
        final String bossName;
        final String skyTheme;
        final String scpClass;
        final UUID bossEntityUuid;
        final Set<UUID> secondaryUuids = new HashSet<>();
        final BlockPos arenaCenter;
        final int arenaRadius;
        final Set<UUID> allowedParticipants = new HashSet<>();
        final int totalTicks;
        int remainingTicks;
        int timeoutSequenceTicks = -1;
        int syncCounter = 0;

        ActiveEncounter(String bossId, String bossName, String skyTheme, String scpClass, UUID bossEntityUuid, BlockPos arenaCenter, int arenaRadius, Set<UUID> allowedParticipants, int totalTicks) {
            // Clamps the radius to at least 4 blocks and the duration to at least 20 ticks, and
            // copies the participant set into this object's own set.
            this.bossId = bossId; this.bossName = bossName; this.skyTheme = skyTheme; this.scpClass = scpClass; this.bossEntityUuid = bossEntityUuid; this.arenaCenter = arenaCenter; this.arenaRadius = Math.max(4, arenaRadius); this.allowedParticipants.addAll(allowedParticipants); this.totalTicks = Math.max(20, totalTicks); this.remainingTicks = this.totalTicks;
        }
    }

    private BossEncounterManager() {}

    public static boolean isEncounterActive(ServerLevel level) {
        return level != null && ACTIVE_ENCOUNTERS.containsKey(level.dimension());
    }

    /** Segundos restantes del enfriamiento global para invocar otra amenaza (persistido). */
    public static long getRemainingSummonCooldownSeconds(ServerLevel level) {
        if (level == null || level.getServer() == null) {
            return 0L;
        }
        // A negative configured cooldown is treated as 0, which turns the cooldown off.
        long cooldownSec = Math.max(0L, BossArenaConfig.get().bossSummonCooldownSeconds);
        if (cooldownSec <= 0L) {
            return 0L;
        }
        long lastMs = BloodfuryArenaSavedData.get(level.getServer()).getLastBossSummonEpochMs();
        // A stored timestamp of 0 or less means no summon has been recorded, or the cooldown was
        // reset, so nothing remains.
        if (lastMs <= 0L) {
            return 0L;
        }
        long endMs = lastMs + cooldownSec * 1000L;
        long remMs = endMs - System.currentTimeMillis();
        if (remMs <= 0L) {
            return 0L;
        }
        // Rounds up to whole seconds, so the value shows 0 only once the cooldown has truly ended:
        // 1500 ms gives (1500 + 999) / 1000 = 2, and 1 ms gives 1.
        return (remMs + 999L) / 1000L;
    }

    public static void markBossSummoned(ServerLevel level) {
        if (level == null || level.getServer() == null) {
            return;
        }
        // Stores wall-clock milliseconds in saved data, so the cooldown carries over a restart and
        // is read back by getRemainingSummonCooldownSeconds.
        BloodfuryArenaSavedData.get(level.getServer()).setLastBossSummonEpochMs(System.currentTimeMillis());
    }

    /** Limpia el timestamp de enfriamiento y actualiza overlays. */
    public static void resetSummonCooldown(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // Writing 0 makes getRemainingSummonCooldownSeconds return 0 through its lastMs check.
        BloodfuryArenaSavedData.get(server).setLastBossSummonEpochMs(0L);
        // Every online player gets a fresh packet for their own current level, so cooldown
        // overlays update in every dimension.
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            syncToPlayer(sp, sp.serverLevel());
        }
    }

    /**
     * Starts the encounter after the boss and secondaries have been spawned by the caller. The
     * allowed set is the initial participants plus the summoner. The duration is the boss's limit
     * in seconds times 20, so 300 s becomes 6000 ticks. Null secondaries are skipped.
     */
    public static void startEncounter(ServerLevel level, BossData bossData, ServerPlayer summoner, Entity boss, List<Entity> secondaries, Set<UUID> initialParticipants) {
        if (level == null || bossData == null || boss == null) return;
        Set<UUID> allowed = new HashSet<>();
        if (initialParticipants != null) allowed.addAll(initialParticipants);
        if (summoner != null) allowed.add(summoner.getUUID());
        int totalTicks = Math.max(20, bossData.getTimeLimitSeconds() * 20);
        ActiveEncounter enc = new ActiveEncounter(bossData.getId(), bossData.getName(), bossData.getSkyTheme(), bossData.getScpClass(), boss.getUUID(), bossData.getMainSpawnPos(), bossData.getArenaClearRadius(), allowed, totalTicks);
        if (secondaries != null) {
            for (Entity sec : secondaries) {
                if (sec != null) enc.secondaryUuids.add(sec.getUUID());
            }
        }
        // Runs before the first sync, so that packet already carries the full new cooldown.
        markBossSummoned(level);
        ACTIVE_ENCOUNTERS.put(level.dimension(), enc);
        syncToLevel(level, enc, 1);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) { ACTIVE_ENCOUNTERS.clear(); LOCKOUT_MESSAGE_COOLDOWN.clear(); }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Resends for the level the player arrived in, so their HUD shows that dimension's
        // encounter or the idle state.
        if (event.getEntity() instanceof ServerPlayer sp) syncToPlayer(sp, sp.serverLevel());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) syncToPlayer(sp, sp.serverLevel());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE_ENCOUNTERS.isEmpty()) return;
        if (!LOCKOUT_MESSAGE_COOLDOWN.isEmpty()) {
            Iterator<Map.Entry<UUID, Integer>> cdIt = LOCKOUT_MESSAGE_COOLDOWN.entrySet().iterator();
            // Counts each entry down and removes it when it is at 1 or less. A value of 20 set on
            // tick N reaches 1 on tick N+19 and is removed on tick N+20, before that tick's
            // lockout check, so the message can repeat every 20 ticks.
            while (cdIt.hasNext()) { Map.Entry<UUID, Integer> e = cdIt.next(); if (e.getValue() <= 1) cdIt.remove(); else e.setValue(e.getValue() - 1); }
        }
        MinecraftServer server = event.getServer();
        List<ResourceKey<Level>> toRemove = new ArrayList<>();

        // Iterate over a copy so encounters can be removed safely on defeat or timeout
        for (Map.Entry<ResourceKey<Level>, ActiveEncounter> entry : new ArrayList<>(ACTIVE_ENCOUNTERS.entrySet())) {
            // The dimension is no longer loaded, so its entry is dropped without rewards or
            // banners.
            ServerLevel level = server.getLevel(entry.getKey());
            ActiveEncounter enc = entry.getValue();
            if (level == null) {
                toRemove.add(entry.getKey());
                continue;
            }

            // 1. Arena Lockout Enforcement
            enforceArenaLockout(level, enc);

            // The entity is null if the boss is not loaded in this level. A null boss does not
            // count as a defeat, and the countdown keeps running.
            Entity bossEntity = level.getEntity(enc.bossEntityUuid);

            // 2. Timeout Defeat Sequence Active?
            if (enc.timeoutSequenceTicks >= 0) {
                // Raised before the animation call, so the first animation tick sees t = 1. This
                // branch skips the victory check and the countdown for the whole sequence.
                enc.timeoutSequenceTicks++;
                tickTimeoutDefeatSequence(level, enc, bossEntity);
                if (enc.timeoutSequenceTicks >= TIMEOUT_ANIM_TICKS) {
                    finalizeTimeoutDefeat(level, enc, bossEntity);
                    toRemove.add(entry.getKey());
                }
                continue;
            }

            // 3. Alive Boss Countdown Logic
            if (bossEntity != null && !bossEntity.isAlive()) {
                // Boss defeated by players (or killed manually)
                toRemove.add(entry.getKey());
                // Only the listed add and effect types are removed here. The secondary entities
                // are discarded only on the timeout path.
                cleanupArenaAdds(level, enc);

                // Roll victory loot & spawn SCP reward crate (not for Warlord Kragan)
                if (!(bossEntity instanceof WarlordKraganEntity) && BloodfuryArenaManager.isArenaLevel(level)) {
                    // Rewards are rolled for at least one participant, even when the allowed set
                    // is empty.
                    List<ItemStack> rewards = BloodfuryArenaManager.rollConfiguredRewards(level, enc.bossId, Math.max(1, enc.allowedParticipants.size()));
                    int tier = BossRewardCrateEntity.tierForScpClass(enc.scpClass);
                    // The crate sits at the bottom centre of the arena centre block.
                    Vec3 cratePos = Vec3.atBottomCenterOf(enc.arenaCenter);
                    BloodfuryArenaManager.spawnRewardCrate(level, cratePos, tier, enc.bossName, rewards);
                }
                broadcastNeutralizedBanner(level, enc);
                // Sends the idle state to this level only, while the banner goes to the whole
                // server. The map entry itself is removed after the loop.
                syncIdleToLevel(level);
                continue;
            }

            // 4. Countdown Ticking
            enc.remainingTicks--;

            // Play subtle countdown tick sounds when <= 10 seconds remaining
            if (enc.remainingTicks > 0 && enc.remainingTicks <= 200 && enc.remainingTicks % 20 == 0) {
                // Reached when remainingTicks is a multiple of 20 between 20 and 200. That gives
                // ten chimes, one per second over the last ten seconds, each played at a player's
                // position in this level.
                for (ServerPlayer sp : level.players()) {
                    level.playSound(null, sp.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.45f, 0.7f);
                }
            }

            // Time is up. Setting timeoutSequenceTicks to 0 makes the next tick enter the timeout
            // branch, where it becomes 1.
            if (enc.remainingTicks <= 0) {
                // Time Ran Out: Trigger Timeout Defeat Animation!
                enc.remainingTicks = 0;
                enc.timeoutSequenceTicks = 0;
                // The boss is made invulnerable so players cannot turn the timeout into a victory
                // during the animation, which the victory check would otherwise report.
                if (bossEntity instanceof LivingEntity le) {
                    le.setInvulnerable(true);
                }
                if (bossEntity instanceof Mob mob) {
                    mob.setNoAi(true);
                    mob.getNavigation().stop();
                    mob.setDeltaMovement(Vec3.ZERO);
                }
                // This sync has timeoutEnding set to true, so clients learn at once that the
                // sequence has started.
                syncToLevel(level, enc, resolveBossPhase(bossEntity));
                continue;
            }

            // Sync countdown status every 10 ticks
            enc.syncCounter++;
            // Syncs about twice a second during the countdown. The counter does not advance during
            // the timeout sequence.
            if (enc.syncCounter >= 10) {
                enc.syncCounter = 0;
                syncToLevel(level, enc, resolveBossPhase(bossEntity));
            }
        }

        // Removal happens only after the loop, which itself runs over a copy of the entries.
        for (ResourceKey<Level> key : toRemove) ACTIVE_ENCOUNTERS.remove(key);
    }

    /**
     * Checks a vertical cylinder around the centre of the arena centre block: a horizontal radius
     * of arenaRadius + 0.5 and up to 40 blocks above or below. Living players in survival or
     * adventure mode who are not in the allowed set are moved out along their own bearing from the
     * centre. For example, with a radius of 30 and a centre block at x = 100, cx is 100.5; a
     * player at x = 110.5 with dz = 0 has the normal (1, 0) and lands at x = 100.5 + 32.2 = 132.7.
     */
    private static void enforceArenaLockout(ServerLevel level, ActiveEncounter enc) {
        double cx = enc.arenaCenter.getX() + 0.5;
        double cz = enc.arenaCenter.getZ() + 0.5;
        double blockRadius = enc.arenaRadius + 0.5;
        double blockRadiusSq = blockRadius * blockRadius;

        for (ServerPlayer sp : new ArrayList<>(level.players())) {
            if (!sp.isAlive() || sp.isCreative() || sp.isSpectator()) continue;
            if (enc.allowedParticipants.contains(sp.getUUID())) continue;

            double dx = sp.getX() - cx;
            double dz = sp.getZ() - cz;
            double distSq = dx * dx + dz * dz;

            // Verify player is inside the arena barrier (horizontally, and within 40 blocks vertically)
            if (distSq <= blockRadiusSq && Math.abs(sp.getY() - enc.arenaCenter.getY()) <= 40.0) {
                // Forceful Ejection!
                double dist = Math.sqrt(distSq);
                // A player within 0.01 blocks of the centre has no usable bearing, so they are
                // pushed toward -Z. Without this, the division by a near-zero distance could give
                // NaN coordinates.
                double nx = (dist > 0.01) ? (dx / dist) : 0.0;
                double nz = (dist > 0.01) ? (dz / dist) : -1.0;

                // Push target 2.2 blocks beyond the barrier
                double targetDist = enc.arenaRadius + 2.2;
                double tx = cx + nx * targetDist;
                double tz = cz + nz * targetDist;

                // Keeps the player's Y and facing and sends no relative flags, so x, y and z are
                // applied as absolute positions.
                sp.teleportTo(level, tx, sp.getY(), tz, Set.of(), sp.getYRot(), sp.getXRot());
                sp.setDeltaMovement(nx * 0.45, 0.15, nz * 0.45);
                // Marks the player so the server sends the new velocity to the client; otherwise
                // the outward shove would not reach the player's own client.
                sp.hurtMarked = true;

                // Visual & audio glitch feedback
                level.sendParticles(ParticleTypes.FLAME, sp.getX(), sp.getY() + 1.0, sp.getZ(), 10, 0.3, 0.5, 0.3, 0.03);
                level.sendParticles(ParticleTypes.PORTAL, sp.getX(), sp.getY() + 1.0, sp.getZ(), 14, 0.4, 0.6, 0.4, 0.12);

                // Action-bar lockout deny message cooldown (avoid spam, once every 1.0 seconds)
                if (!LOCKOUT_MESSAGE_COOLDOWN.containsKey(sp.getUUID())) {
                    LOCKOUT_MESSAGE_COOLDOWN.put(sp.getUUID(), 20);
                    level.playSound(null, sp.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.9f, 0.85f);
                    sp.displayClientMessage(Component.translatable("actionbar.minefield.boss_arena.locked_out").withStyle(ChatFormatting.RED), true);
                }
            }
        }
    }

    private static void tickTimeoutDefeatSequence(ServerLevel level, ActiveEncounter enc, Entity bossEntity) {
        int t = enc.timeoutSequenceTicks;
        // Effects centre at 45% of the boss's height, or 1.5 blocks above the arena centre if the
        // boss is not loaded.
        Vec3 pos = (bossEntity != null) ? bossEntity.position().add(0, bossEntity.getBbHeight() * 0.45, 0) : Vec3.atCenterOf(enc.arenaCenter).add(0, 1.5, 0);

        // Ensure boss stands idle locked
        if (bossEntity instanceof Mob mob) {
            // Re-applied every tick so the boss stays frozen for the whole sequence.
            mob.setNoAi(true);
            mob.getNavigation().stop();
            mob.setDeltaMovement(Vec3.ZERO);
        }

        // The sound cues come at fixed points: t = 1 at the start, t = 30 halfway through, and t =
        // 59, one tick before the boss is deleted.
        if (t == 1) {
            level.playSound(null, BlockPos.containing(pos), SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 1.4f, 0.65f);
        } else if (t == 30) {
            level.playSound(null, BlockPos.containing(pos), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 1.4f, 0.7f);
        }

        // Deletion shrinking particle swirl
        double shrink = Math.max(0.4, 3.2 * (1.0 - (t / (double) TIMEOUT_ANIM_TICKS)));
        level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.x, pos.y, pos.z, 10, shrink, 1.2, shrink, 0.04);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, pos.x, pos.y, pos.z, 18, shrink, 1.4, shrink, 0.22);
        level.sendParticles(ParticleTypes.FLAME, pos.x, pos.y, pos.z, 8, shrink * 0.7, 0.9, shrink * 0.7, 0.05);

        if (t == 59) {
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y, pos.z, 2, 0.5, 0.5, 0.5, 0.0);
            level.playSound(null, BlockPos.containing(pos), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.5f, 0.75f);
            level.playSound(null, BlockPos.containing(pos), SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 1.1f, 0.8f);
        }
    }

    /**
     * Runs once when the sequence reaches TIMEOUT_ANIM_TICKS. It discards the boss and every
     * recorded secondary that is loaded, so no crate or loot follows. It then clears the adds,
     * tells every player on the server, and sends the idle state to this level.
     */
    private static void finalizeTimeoutDefeat(ServerLevel level, ActiveEncounter enc, Entity bossEntity) {
        if (bossEntity != null) {
            bossEntity.discard();
        }

        // Delete secondaries completely without rewarding crates
        for (UUID secUuid : enc.secondaryUuids) {
            Entity sec = level.getEntity(secUuid);
            if (sec != null) {
                sec.discard();
            }
        }

        cleanupArenaAdds(level, enc);

        // Broadcast Timeout Failure Notice
        String timeoutStyle = "scp_" + BossData.normalizeScpClass(enc.scpClass).toLowerCase(Locale.ROOT);
        S2CAnnouncementPacket timeoutBanner = new S2CAnnouncementPacket(
            timeoutStyle,
            "⏱ TIEMPO AGOTADO // CONTENCIÓN FALLIDA",
            "§cEl tiempo límite ha expirado. §f" + enc.bossName + " §cha desaparecido. ¡Vuelve a invocarlo!",
            "anvil", 7
        );
        // Broadcast timeout chat defeat notice to entire server population
        Component chatMsg = Component.translatable("chat.minefield.boss_arena.timeout_defeat", enc.bossName);
        // Every online player on the server is told; the level's own players are used only if the
        // level has no server.
        List<ServerPlayer> allPlayers = (level.getServer() != null) ? level.getServer().getPlayerList().getPlayers() : level.players();
        for (ServerPlayer sp : allPlayers) {
            sp.sendSystemMessage(chatMsg);
            PacketDistributor.sendToPlayer(sp, timeoutBanner);
        }

        syncIdleToLevel(level);
    }

    private static void cleanupArenaAdds(ServerLevel level, ActiveEncounter enc) {
        // The box is centred on the arena centre block. It spans 2 × (radius + 48) horizontally
        // and 128 blocks vertically, 64 up and 64 down. With a radius of 30 that is 156 by 128 by
        // 156.
        double halfExtent = enc.arenaRadius + 48.0;
        AABB cleanupBox = AABB.ofSize(Vec3.atCenterOf(enc.arenaCenter), halfExtent * 2.0, 128.0, halfExtent * 2.0);
        for (VolcanicSkeletonEntity skel : level.getEntitiesOfClass(VolcanicSkeletonEntity.class, cleanupBox)) skel.discard();
        for (AmondeSkeletonMinionEntity minion : level.getEntitiesOfClass(AmondeSkeletonMinionEntity.class, cleanupBox)) minion.discard();
        for (IllusionistRabbitEntity rabbit : level.getEntitiesOfClass(IllusionistRabbitEntity.class, cleanupBox)) rabbit.discard();
        for (BossProjectileEntity proj : level.getEntitiesOfClass(BossProjectileEntity.class, cleanupBox)) proj.discard();
        for (BossVfxEntity vfx : level.getEntitiesOfClass(BossVfxEntity.class, cleanupBox)) vfx.discard();
    }

    private static void broadcastNeutralizedBanner(ServerLevel level, ActiveEncounter enc) {
        // The victory banner goes to every online player, as the timeout banner does, not only to
        // those in the arena level.
        S2CAnnouncementPacket victoryBanner = new S2CAnnouncementPacket(
            "scp_neutralized",
            "CLASE DE NEUTRALIZACIÓN // " + enc.bossName.toUpperCase(Locale.ROOT),
            "§a¡La anomalía §f" + enc.bossName + " §aha sido neutralizada! Cofre de Recompensa generado en la arena.",
            "challenge",
            8
        );
        List<ServerPlayer> allPlayers = (level.getServer() != null) ? level.getServer().getPlayerList().getPlayers() : level.players();
        for (ServerPlayer sp : allPlayers) {
            PacketDistributor.sendToPlayer(sp, victoryBanner);
        }
    }

    /**
     * Bosses that are not AbstractArenaBossEntity, or are not loaded, report phase 1.
     */
    private static int resolveBossPhase(Entity bossEntity) {
        if (bossEntity instanceof AbstractArenaBossEntity arenaBoss) {
            return arenaBoss.getPhase();
        }
        return 1;
    }

    private static void syncToLevel(ServerLevel level, ActiveEncounter enc, int bossPhase) {
        // Rounds the remaining ticks up to seconds: 21 ticks gives (21 + 19) / 20 = 2, and 0 ticks
        // gives 0. The total time is at least 1 second.
        int remSec = Math.max(0, (enc.remainingTicks + 19) / 20);
        int totSec = Math.max(1, enc.totalTicks / 20);
        boolean timeoutEnding = enc.timeoutSequenceTicks >= 0;
        int count = enc.allowedParticipants.size();
        // The long cooldown is capped at Integer.MAX_VALUE before the cast, so a huge configured
        // cooldown cannot wrap to a negative number.
        int cdSec = (int) Math.min(Integer.MAX_VALUE, getRemainingSummonCooldownSeconds(level));

        for (ServerPlayer sp : level.players()) {
            // Creative and spectator players are reported as allowed, just as enforceArenaLockout
            // never ejects them.
            boolean allowed = sp.isCreative() || sp.isSpectator() || enc.allowedParticipants.contains(sp.getUUID());
            PacketDistributor.sendToPlayer(sp, new S2CBossEncounterSyncPacket(true, enc.bossId, enc.bossName, enc.skyTheme, bossPhase, remSec, totSec, timeoutEnding, count, allowed, cdSec));
        }
    }

    private static void syncIdleToLevel(ServerLevel level) {
        int cdSec = (int) Math.min(Integer.MAX_VALUE, getRemainingSummonCooldownSeconds(level));
        // The idle packet uses the same empty ids, "idle" theme, phase 0 and total of 1 second as
        // syncToPlayer's idle packet, but still carries the current cooldown.
        S2CBossEncounterSyncPacket idle = new S2CBossEncounterSyncPacket(false, "", "", "idle", 0, 0, 1, false, 0, true, cdSec);
        for (ServerPlayer sp : level.players()) {
            PacketDistributor.sendToPlayer(sp, idle);
        }
    }

    /**
     * Reports the encounter of the level passed in, not of the player's own level. Every caller
     * here passes sp.serverLevel(). Remaining time and phase are computed the same way as in
     * syncToLevel.
     */
    public static void syncToPlayer(ServerPlayer sp, ServerLevel level) {
        if (sp == null || level == null) {
            return;
        }
        int cdSec = (int) Math.min(Integer.MAX_VALUE, getRemainingSummonCooldownSeconds(level));
        ActiveEncounter enc = ACTIVE_ENCOUNTERS.get(level.dimension());
        if (enc == null) {
            PacketDistributor.sendToPlayer(sp, new S2CBossEncounterSyncPacket(false, "", "", "idle", 0, 0, 1, false, 0, true, cdSec));
            return;
        }
        Entity boss = level.getEntity(enc.bossEntityUuid);
        int remSec = Math.max(0, (enc.remainingTicks + 19) / 20);
        int totSec = Math.max(1, enc.totalTicks / 20);
        boolean allowed = sp.isCreative() || sp.isSpectator() || enc.allowedParticipants.contains(sp.getUUID());
        PacketDistributor.sendToPlayer(sp, new S2CBossEncounterSyncPacket(true, enc.bossId, enc.bossName, enc.skyTheme, resolveBossPhase(boss), remSec, totSec, enc.timeoutSequenceTicks >= 0, enc.allowedParticipants.size(), allowed, cdSec));
    }
}
