/*
 * Runs the server side of a balloon cosmetic system: each player's equipped balloon entries are
 * kept in a player attachment and mirrored into world saved data, and live BalloonEntity instances
 * are spawned from those entries and tracked per player UUID. Login, respawn, dimension change,
 * death, logout, damage and server-tick handlers keep the live entities in step with the stored
 * entries, with restorePlayerBalloons as the shared path that discards the tracked set and spawns
 * a fresh one. Client action packets reach handleClientAction, which edits stored entries, charges
 * coins where needed, saves, updates the entities and replies with a full GUI snapshot packet.
 * Popped balloons come back through two timer stores drained every tenth server tick, one keyed by
 * player for worn balloons and one listing anchored static balloons. Static balloons are not
 * tracked in a map but found by anchor position, and re-slotted into a formation whenever one is
 * added, popped or removed.
 */
package com.zalrabex.addons.server;

import com.zalrabex.addons.balloons.BalloonCoinHelper;
import com.zalrabex.addons.balloons.BalloonPermissions;
import com.zalrabex.addons.balloons.BalloonSavedData;
import com.zalrabex.addons.balloons.BalloonTextFormatter;
import com.zalrabex.addons.balloons.PlayerBalloonData;
import com.zalrabex.addons.config.BalloonConfig;
import com.zalrabex.addons.entity.BalloonEntity;
import com.zalrabex.addons.init.ModAttachments;
import com.zalrabex.addons.init.ModEntities;
import com.zalrabex.addons.network.C2SBalloonActionPacket;
import com.zalrabex.addons.network.S2COpenBalloonsGuiPacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Central coordinator for the balloons system.
 *
 * <p>SERVER-SIDE ONLY. No client class is imported or referenced here.</p>
 *
 * <p>Responsibilities:</p>
 * <ul>
 *   <li>Track per-player balloon entities via {@link #ACTIVE_PLAYER_ENTITIES}</li>
 *   <li>Handle equip/unequip/purchase with coin deduction</li>
 *   <li>Build and send server-authoritative GUI snapshots</li>
 *   <li>Handle all client→server balloon action packets</li>
 *   <li>Manage pop respawn cooldowns and static balloon spawning/removal</li>
 *   <li>Restore and clean up player balloons on login/logout/death/change-dimension</li>
 * </ul>
 */
@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.GAME)
public final class BalloonManager {

    // ── Pending static-balloon respawns ────────────────────────────────────────
    private record PendingStaticRespawn(ResourceKey<Level> dimension, String balloonId,
                                         Vec3 anchorPos, int customRgb, long respawnAtMs) {}

    // ── Static data stores ────────────────────────────────────────────────────
    private static final Map<UUID, List<BalloonEntity>> ACTIVE_PLAYER_ENTITIES =
            new ConcurrentHashMap<>();
    /**
     * Epoch-millisecond timestamps of recent damage hits per player, oldest first;
     * onLivingDamagePost trims stale entries from the front and appends new hits at the back, and
     * the entry is removed on logout and on death.
     */
    private static final Map<UUID, Deque<Long>> PLAYER_DAMAGE_TIMESTAMPS =
            new ConcurrentHashMap<>();
    /** UUID → epoch-ms when the pop-respawn timer expires. */
    private static final Map<UUID, Long> PENDING_POP_RESPAWNS =
            new ConcurrentHashMap<>();
    /**
     * Static balloons waiting to reappear at their anchor. A copy-on-write list lets onServerTick
     * remove due entries while looping, because the loop walks a snapshot taken when it began and
     * removals do not disturb it.
     */
    private static final List<PendingStaticRespawn> PENDING_STATIC_RESPAWNS =
            new CopyOnWriteArrayList<>();

    /** Tick counter used to throttle the pending-respawn check to every 10 ticks. */
    private static int serverTickCounter = 0;

    /**
     * Not instantiable; all state lives in the static fields shared by the event handlers and the
     * public entry points.
     */
    private BalloonManager() {}

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public static void load() {
        // Only loads the config; no entities are spawned here, that happens per player through
        // restorePlayerBalloons on login.
        BalloonConfig.load();
    }

    public static void shutdown() {
        // Discards every tracked player balloon still in a world before the maps are cleared;
        // static balloons are not held in this map and are left untouched.
        for (List<BalloonEntity> list : ACTIVE_PLAYER_ENTITIES.values()) {
            for (BalloonEntity e : list) {
                if (e != null && !e.isRemoved()) e.discard();
            }
        }
        // All four stores are emptied, so pending pop and static respawn timers are dropped rather
        // than fired after a later start.
        ACTIVE_PLAYER_ENTITIES.clear();
        PLAYER_DAMAGE_TIMESTAMPS.clear();
        PENDING_POP_RESPAWNS.clear();
        PENDING_STATIC_RESPAWNS.clear();
    }

    /**
     * Returns whether the given player-mode balloon is still registered in
     * ACTIVE_PLAYER_ENTITIES for the given player.
     */
    public static boolean isEntityRegisteredForPlayer(UUID playerUuid, BalloonEntity entity) {
        List<BalloonEntity> list = ACTIVE_PLAYER_ENTITIES.get(playerUuid);
        // Membership uses the list's equality check; a player with no map entry, for example after
        // logout, death or a pop that emptied the list, yields false.
        return list != null && list.contains(entity);
    }

    // ── Persistence helpers ────────────────────────────────────────────────────

    public static PlayerBalloonData getPlayerData(ServerPlayer player) {
        // The attachment is the copy callers read and mutate; the saved-data copy is only
        // consulted to refill an attachment that is completely empty.
        PlayerBalloonData attach = player.getData(ModAttachments.PLAYER_BALLOONS);
        var server = player.getServer();
        if (server != null) {
            BalloonSavedData saved = BalloonSavedData.get(server);
            PlayerBalloonData global = saved.getOrCreate(player.getUUID());
            // If attachment is empty but global has data → restore it to the attachment
            if (attach.getEquipped().isEmpty() && attach.getUnlockedIds().isEmpty()
                    && (!global.getEquipped().isEmpty() || !global.getUnlockedIds().isEmpty())) {
                // Copies only when the attachment has neither equipped nor unlocked entries, so an
                // attachment with any content is never overwritten by the saved copy.
                attach.copyFrom(global);
            }
        }
        // Returns the attachment object itself, so callers' changes stay on the player, and they
        // call savePlayerData to mirror them into world saved data.
        return attach;
    }

    private static void savePlayerData(ServerPlayer player, PlayerBalloonData data) {
        var server = player.getServer();
        if (server != null) {
            // Stores the given data object under the player's UUID in the server-wide saved data
            // and saves; without a server reference nothing is written.
            BalloonSavedData.get(server).putAndSave(player.getUUID(), data);
        }
    }

    public static List<String> getEquippedIds(ServerPlayer player) {
        // Goes through getPlayerData, so an empty attachment is refilled from saved data before
        // IDs are read; the returned list is new and follows stored equip order.
        PlayerBalloonData data = getPlayerData(player);
        List<String> ids = new ArrayList<>();
        for (PlayerBalloonData.EquippedEntry e : data.getEquipped()) ids.add(e.balloonId());
        return ids;
    }

    // ── Player lifecycle events ───────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Login spawns the balloons recorded for the player, refilling the attachment from saved
        // data first when it is empty.
        restorePlayerBalloons(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The damage window and any pending pop respawn are cleared before despawning, so no timer
        // brings balloons back for a player who has left; entities vanish without particles.
        PLAYER_DAMAGE_TIMESTAMPS.remove(player.getUUID());
        PENDING_POP_RESPAWNS.remove(player.getUUID());
        despawnPlayerEntities(player.getUUID(), false);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Unlike logout, death despawns with pop particles; stored equip data is kept, so the
        // respawn event below brings the balloons back.
        PLAYER_DAMAGE_TIMESTAMPS.remove(player.getUUID());
        // On death: remove entities from tracking and despawn them with pop particles
        PENDING_POP_RESPAWNS.remove(player.getUUID());
        despawnPlayerEntities(player.getUUID(), true);
    }

    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        // The whole feature is off unless the config enables it, in which case no timestamps are
        // ever recorded.
        if (!BalloonConfig.isPopOnRapidDamage()) return;
        // Damage reduced to zero or less by armour or other handlers does not count as a hit.
        if (event.getNewDamage() <= 0.0f) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        List<BalloonEntity> active = ACTIVE_PLAYER_ENTITIES.get(player.getUUID());
        // Only players with tracked balloons are counted; without any, the hit is not recorded at
        // all.
        if (active == null || active.isEmpty()) return;

        // Filter to balloons that haven't already started popping
        List<BalloonEntity> living = new ArrayList<>();
        for (BalloonEntity b : active) {
            // Balloons already popping are left out so the same balloon is not chosen to pop twice
            // and is not stressed while mid-pop.
            if (b != null && !b.isRemoved() && !b.isPopping()) living.add(b);
        }
        if (living.isEmpty()) return;

        long now = System.currentTimeMillis();
        // Converts the configured window to milliseconds, e.g. 1.5 s gives 1500 ms.
        long windowMs = Math.round(BalloonConfig.getRapidDamageWindowSeconds() * 1000f);
        int hitsToPop = BalloonConfig.getRapidDamageHitsToPop();

        // Created lazily per player; entries older than windowMs are trimmed from the front before
        // the new hit is appended, so the size is the number of hits inside the window, this one
        // included.
        Deque<Long> hits = PLAYER_DAMAGE_TIMESTAMPS.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>());
        while (!hits.isEmpty() && now - hits.peekFirst() > windowMs) hits.pollFirst();
        hits.addLast(now);

        // With a 2000 ms window and three hits to pop: hits at 0 ms and 800 ms give sizes 1 and 2
        // and stress 0.33 then 0.67; a third at 1500 ms reaches 3 and pops, while a third at 2500
        // ms trims the 0 ms hit and gives size 2 again.
        if (hits.size() >= hitsToPop) {
            // Clearing restarts the count, so the next pop needs another full set of hits inside a
            // fresh window.
            hits.clear();
            // Pop the most recently spawned alive balloon
            BalloonEntity victim = living.getLast();
            // The last living entry holds the highest slot, since tracked lists are built by
            // spawnPlayerEntitiesFromData in stored equip order.
            victim.triggerPopAnimation();
        } else {
            // Stress active balloons proportionally so they visually react
            float stress = Math.min(0.95f, (float) hits.size() / (float) hitsToPop);
            // Stress is capped at 0.95; with hitsToPop of 1 or less this branch is never reached
            // because the first hit already meets the threshold.
            for (BalloonEntity b : living) b.applyDamageStress(stress);
        }
    }

    // ── Pending-respawn ticker ────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        serverTickCounter++;
        // Due times are compared in wall-clock milliseconds, not ticks, so a timer fires on the
        // first check at or after its due time, up to one check interval late.
        if (serverTickCounter % 10 != 0) return; // check every 0.5 s

        long now = System.currentTimeMillis();
        MinecraftServer server = event.getServer();

        // ── Player balloon pop timers ─────────────────────────────────────────
        if (!PENDING_POP_RESPAWNS.isEmpty()) {
            // The map's entry-set iterator supports remove, so expired entries are dropped in
            // place during the walk.
            Iterator<Map.Entry<UUID, Long>> it = PENDING_POP_RESPAWNS.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Long> entry = it.next();
                if (now < entry.getValue()) continue;
                // Removed before the player lookup, so a timer whose player is gone is discarded
                // instead of being retried next check.
                it.remove();
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                // An offline, dead or removed player simply loses the pending respawn; death and
                // logout also clear these entries themselves.
                if (player != null && player.isAlive() && !player.isRemoved()) {
                    // Rebuilds the whole set from stored data, so every equipped balloon is
                    // respawned, not only the one that popped.
                    restorePlayerBalloons(player);
                    playConfiguredSound(player, "minecraft:block.bubble_column.bubble_pop", 0.7f, 1.25f);
                }
            }
        }

        // ── Static balloon respawn timers ─────────────────────────────────────
        if (!PENDING_STATIC_RESPAWNS.isEmpty()) {
            for (PendingStaticRespawn pending : PENDING_STATIC_RESPAWNS) {
                if (now < pending.respawnAtMs()) continue;
                // The entry is removed before the level lookup, so a respawn whose dimension is
                // not loaded is dropped rather than kept for later.
                PENDING_STATIC_RESPAWNS.remove(pending);
                ServerLevel level = server.getLevel(pending.dimension());
                if (level == null) continue;
                // Returns null when the ID has left the config since the pop, in which case no
                // sound is played.
                BalloonEntity respawned = spawnStaticBalloon(
                        level, pending.balloonId(), pending.anchorPos(), pending.customRgb());
                if (respawned != null) {
                    level.playSound(null,
                            respawned.getX(), respawned.getY() + 1.0, respawned.getZ(),
                            SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.PLAYERS,
                            0.7f, 1.25f);
                }
            }
        }
    }

    // ── Balloon pop callback ──────────────────────────────────────────────────

    public static void onBalloonPopped(BalloonEntity entity) {
        // Static balloons are not in ACTIVE_PLAYER_ENTITIES; they are regrouped by anchor position
        // and queued in the static timer list instead.
        if (entity.isStaticMode()) {
            if (!(entity.level() instanceof ServerLevel sl)) return;
            Vec3 anchor = entity.getAnchorPos();
            // The search can still include the popped entity if it is not yet marked removed,
            // hence the explicit remove on the next line.
            List<BalloonEntity> remaining = findNearbyStaticBalloons(sl, anchor, 0.65);
            remaining.remove(entity); // exclude the popped entity
            // Survivors become slots 0..n-1 of n, e.g. three left of four become 0, 1, 2 of 3,
            // keeping their relative order from the slot-then-id sort.
            for (int i = 0; i < remaining.size(); i++) {
                remaining.get(i).setSlotFormation(i, remaining.size());
            }
            float respawnSec = BalloonConfig.getPopRespawnSeconds();
            // A respawn time of zero or less means a popped static balloon does not come back.
            if (respawnSec > 0f) {
                PENDING_STATIC_RESPAWNS.add(new PendingStaticRespawn(
                        sl.dimension(), entity.getBalloonId(),
                        anchor, entity.getCustomRgb(),
                        System.currentTimeMillis() + Math.round(respawnSec * 1000f)));
            }
            return;
        }

        UUID ownerUuid = entity.getOwnerUuid();
        // A player-mode balloon with no owner UUID has no tracked list or stored data to update.
        if (ownerUuid == null) return;

        // Clean the entity from the tracking map and re-form the cluster
        List<BalloonEntity> list = ACTIVE_PLAYER_ENTITIES.get(ownerUuid);
        if (list != null) {
            // Removing before re-slotting makes the total match the balloons still present, e.g.
            // popping one of three re-slots the other two as 0 and 1 of 2.
            list.remove(entity);
            int remaining = list.size();
            for (int i = 0; i < remaining; i++) {
                BalloonEntity b = list.get(i);
                if (b != null && !b.isRemoved()) b.setSlotFormation(i, remaining);
            }
            // An emptied list is dropped so later lookups, such as onLivingDamagePost, treat the
            // player as having no live balloons.
            if (list.isEmpty()) ACTIVE_PLAYER_ENTITIES.remove(ownerUuid);
        }

        // Schedule respawn or unequip from stored data
        MinecraftServer server = entity.getServer();
        if (server == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(ownerUuid);
        // Offline owners get neither a timer nor a change to their stored data.
        if (player == null) return;

        float respawnSec = BalloonConfig.getPopRespawnSeconds();
        if (respawnSec > 0f) {
            // One timer per player: a second pop before expiry overwrites the due time, so the
            // wait restarts from the latest pop and all balloons return together.
            PENDING_POP_RESPAWNS.put(ownerUuid,
                    System.currentTimeMillis() + Math.round(respawnSec * 1000f));
        } else {
            // No respawn — permanently remove from stored equip data
            PlayerBalloonData data = getPlayerData(player);
            // Matches IDs ignoring case and saves only when an entry was actually removed.
            if (data.getEquipped().removeIf(e -> e.balloonId().equalsIgnoreCase(entity.getBalloonId()))) {
                savePlayerData(player, data);
            }
        }
    }

    // ── Player data sync on death/respawn ────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer newPlayer)) return;
        if (!(event.getOriginal() instanceof ServerPlayer oldPlayer)) return;
        // Reads both attachments directly, without the saved-data refill in getPlayerData.
        PlayerBalloonData oldData = oldPlayer.getData(ModAttachments.PLAYER_BALLOONS);
        PlayerBalloonData newData = newPlayer.getData(ModAttachments.PLAYER_BALLOONS);
        // The new player object gets the old one's entries and unlocks, then they are mirrored
        // into saved data, so the respawn handler below finds the same equipped list.
        newData.copyFrom(oldData);
        savePlayerData(newPlayer, newData);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawn and dimension change both rebuild from stored data, which also places the
        // balloons beside the player in the level they are now in.
        if (event.getEntity() instanceof ServerPlayer player) restorePlayerBalloons(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) restorePlayerBalloons(player);
    }

    // ── Re-spawn ──────────────────────────────────────────────────────────────

    /**
     * Removes any currently-tracked entities for this player and re-spawns
     * fresh entities from their stored equip data. Safe to call on respawn,
     * dimension switch, pop-respawn expiry, and login.
     */
    public static void restorePlayerBalloons(ServerPlayer player) {
        // Returns early for a dead or removed player, in which case the old entities stay tracked
        // and nothing is respawned.
        if (player == null || player.isRemoved() || !player.isAlive()) return;
        // Old entities go first, so repeated calls never leave duplicates, and a player with no
        // stored entries ends with no live balloons.
        despawnPlayerEntities(player.getUUID(), false);
        PlayerBalloonData data = getPlayerData(player);
        if (data.getEquipped().isEmpty()) return;
        // Prune IDs that no longer exist in the (possibly reloaded) config
        boolean modified = data.getEquipped().removeIf(e -> BalloonConfig.getBalloon(e.balloonId()) == null);
        if (modified) savePlayerData(player, data);
        // Spawns from the same data object that was just pruned, so every spawned entry has a
        // definition at this point.
        spawnPlayerEntitiesFromData(player, data);
    }

    private static void spawnPlayerEntitiesFromData(ServerPlayer player, PlayerBalloonData data) {
        List<PlayerBalloonData.EquippedEntry> list = data.getEquipped();
        if (list.isEmpty()) return;
        ServerLevel level = player.serverLevel();
        List<BalloonEntity> spawned = new ArrayList<>();
        // total counts stored entries, so slot indices and formation angles follow stored
        // positions.
        int total = list.size();
        for (int i = 0; i < total; i++) {
            PlayerBalloonData.EquippedEntry entry = list.get(i);
            BalloonConfig.BalloonDefinition def = BalloonConfig.getBalloon(entry.balloonId());
            // A missing definition is skipped without shifting the indices of later balloons.
            if (def == null) continue;
            BalloonEntity entity = new BalloonEntity(ModEntities.BALLOON.get(), level);
            entity.applyDefinition(def, entry.customRgb());
            // Rope, animation, particle and sound settings are looked up by stored ID on each
            // spawn, so reloaded option values take effect on every rebuild.
            entity.applyPlayerCustomization(
                    entry.showRope(),
                    BalloonConfig.getAnimation(entry.animationId()),
                    BalloonConfig.getParticle(entry.particleId()),
                    BalloonConfig.getSound(entry.soundId()));
            // Slot index and total are passed so the entity keeps its place in the cluster as it
            // follows the player.
            entity.configurePlayerMode(player.getUUID(), i, total);
            // Bind to right of player; promote multiple balloons into a looser cluster.
            double span = total == 1 ? 0.0 : Math.min(200.0, 72.0 * (total - 1));
            // One balloon sits 28 degrees off the body yaw; several spread evenly over span
            // degrees centred on it. Three give span 144 and offsets -72, 0, 72; four reach the
            // 200 cap and get -100, -33.3, 33.3, 100.
            double offsetDeg = total == 1 ? 28.0 : (-span * 0.5 + span * i / (total - 1));
            double angle = Math.toRadians(player.yBodyRot + offsetDeg);
            // From four balloons on, odd slots are pushed 0.55 further out, staggering the ring so
            // neighbours do not overlap.
            double ringExtra = total >= 4 && i % 2 == 1 ? 0.55 : 0.0;
            // Extra radius grows 0.16 per extra balloon up to four extras: two balloons add 0.64,
            // three add 0.80, four add 0.96, plus 0.55 on odd slots when four or more.
            double radius = BalloonConfig.getPlayerFollowDistance() + (total > 1 ? (0.48 + 0.16 * Math.min(4, total - 1) + ringExtra) : 0.0);
            // At an angle of 0 the balloon lands radius blocks toward negative z; at 90 degrees it
            // lands radius blocks toward positive x.
            double sx = player.getX() + Math.sin(angle) * radius;
            double sz = player.getZ() - Math.cos(angle) * radius;
            // Odd slots rise 0.42 and each pair of slots 0.22 more: slots 0 to 3 get 0, 0.42,
            // 0.22, 0.64 above the head plus the configured follow height.
            double sy = player.getY() + player.getBbHeight() + BalloonConfig.getPlayerFollowHeight() + (total > 1 ? 0.42 * (i % 2) + 0.22 * (i / 2) : 0.0);
            // The entity is placed 0.85 below the computed height and faces the player's body yaw.
            entity.setPos(sx, sy - 0.85, sz);
            entity.setYRot(player.yBodyRot);
            level.addFreshEntity(entity);
            entity.startSpawnAnimation();
            spawned.add(entity);
        }
        // Replaces the map entry wholesale; only non-empty lists are stored, in stored equip
        // order, which onLivingDamagePost relies on when choosing the last balloon.
        if (!spawned.isEmpty()) ACTIVE_PLAYER_ENTITIES.put(player.getUUID(), spawned);
    }

    private static void despawnPlayerEntities(UUID playerUuid, boolean spawnPopParticles) {
        // The list is taken out of the map before discarding, so no stale entry remains even if
        // some entities were already removed.
        List<BalloonEntity> list = ACTIVE_PLAYER_ENTITIES.remove(playerUuid);
        if (list == null) return;
        for (BalloonEntity entity : list) {
            if (entity == null || entity.isRemoved()) continue;
            // Particles need a server world, so entities in other levels are discarded silently.
            if (spawnPopParticles && entity.level() instanceof ServerLevel sl) {
                emitPopParticle(sl, entity);
            }
            entity.discard();
        }
    }

    // ── Equip / unequip actions ───────────────────────────────────────────────

    /**
     * Outcome returned by the equip/unequip actions.
     *
     * @param success          true if the operation completed (equip/update/remove)
     * @param equippedNow      true if the balloon is now equipped (false after unequip)
     * @param chatMessage      Chat message for the player
     * @param guiFeedback      Short feedback text for the GUI
     */
    public record ActionOutcome(boolean success, boolean equippedNow,
                                 Component chatMessage, String guiFeedback) {}

    /**
     * Equip or re-customize a balloon. Handles toggle (same balloon again),
     * color update (same balloon, different color), and first-time equip
     * (with optional purchase via coins).
     *
     * @param player         Target player
     * @param balloonId      Balloon ID to equip
     * @param customRgb      Color override; pass -1 to use the config default
     * @param forceBypass    When true, permission and purchase checks are skipped
     * @param toggleIfSame   When true, equipping the same balloon unequips it
     */
    public static ActionOutcome equipBalloon(
            ServerPlayer player, String balloonId, int customRgb,
            boolean forceBypass, boolean toggleIfSame) {

        // Flow: look up the definition, resolve the colour, update or toggle an existing entry,
        // otherwise check permission and payment, enforce the cap, append, save and rebuild the
        // live cluster.
        BalloonConfig.BalloonDefinition def = BalloonConfig.getBalloon(balloonId);
        // An unknown ID fails without sound and without touching stored data.
        if (def == null) {
            Component msg = Component.translatable("chat.minefield.balloons.not_found", balloonId);
            return new ActionOutcome(false, false,
                    msg, Component.translatable("gui.minefield.balloons.err.not_found").getString());
        }

        PlayerBalloonData data = getPlayerData(player);
        // Non-dyeable balloons store -1; a negative request falls back to the default colour, and
        // other values keep only the low 24 bits, e.g. 0x1FF0000 becomes 0xFF0000.
        int resolvedRgb = def.isDyeable()
                ? (customRgb >= 0 ? customRgb & 0xFFFFFF : def.getDefaultRgb())
                : -1;

        // Check if already equipped
        int existingIdx = -1;
        for (int i = 0; i < data.getEquipped().size(); i++) {
            // Compares against def.id ignoring case, so the replacement entry below uses the
            // config's own spelling of the ID.
            if (data.getEquipped().get(i).balloonId().equalsIgnoreCase(def.id)) {
                existingIdx = i;
                break;
            }
        }

        if (existingIdx >= 0) {
            PlayerBalloonData.EquippedEntry existing = data.getEquipped().get(existingIdx);
            // Toggles off only when the colour is unchanged or irrelevant; asking again with a
            // different colour on a dyeable balloon recolours it instead.
            if (toggleIfSame && (!def.isDyeable() || existing.customRgb() == resolvedRgb)) {
                // Toggle off
                return unequipSingleBalloon(player, def.id, false);
            }
            // Update color / settings
            data.getEquipped().set(existingIdx,
                    new PlayerBalloonData.EquippedEntry(def.id, resolvedRgb, existing.showRope(),
                            existing.animationId(), existing.particleId(), existing.soundId()));
            // Saving then restoring respawns every balloon, not just this one, because
            // restorePlayerBalloons discards the whole set first.
            savePlayerData(player, data);
            restorePlayerBalloons(player);
            playConfiguredSound(player, "minecraft:entity.chicken.egg", 0.85f, 1.05f);
            // The styled name is reused for both the chat component and the plain GUI string.
            Component nameComp = BalloonTextFormatter.format(def.name);
            Component msg = Component.translatable("chat.minefield.balloons.equipped", nameComp);
            return new ActionOutcome(true, true,
                    msg, Component.translatable("gui.minefield.balloons.msg.equipped", nameComp.getString()).getString());
        }

        // Permission and purchase checks (skipped when forced)
        if (!forceBypass) {
            // Permission check
            if (!BalloonPermissions.hasBalloonPermission(player, def.permission)) {
                Component msg = Component.translatable("chat.minefield.balloons.no_balloon_permission", def.permission);
                playDenySound(player);
                return new ActionOutcome(false, false,
                        msg, Component.translatable("gui.minefield.balloons.err.no_permission", def.permission).getString());
            }

            // Purchase check (only when balloon has a cost and player has not unlocked)
            if (def.cost > 0 && !data.isUnlocked(def.id)) {
                // Runs only when no earlier unlock exists, so a balloon bought once can be
                // equipped again for free after unequipping.
                BalloonCoinHelper.CoinChargeResult charge = BalloonCoinHelper.charge(player, def.cost);
                if (!charge.isSuccess()) {
                    playDenySound(player);
                    // A NO_CHANGE_SPACE status gets its own message; any other failure is reported
                    // as insufficient funds together with the current coin balance.
                    if (charge.status() == BalloonCoinHelper.ChargeStatus.NO_CHANGE_SPACE) {
                        Component msg = Component.translatable("chat.minefield.balloons.no_change_space", def.cost);
                        return new ActionOutcome(false, false,
                                msg, Component.translatable("gui.minefield.balloons.err.no_change_space").getString());
                    }
                    int balance = BalloonCoinHelper.getInventoryCoinBalance(player);
                    Component msg = Component.translatable("chat.minefield.balloons.insufficient_funds", def.cost, balance);
                    return new ActionOutcome(false, false,
                            msg, Component.translatable("gui.minefield.balloons.err.insufficient_funds", def.cost, balance).getString());
                }
                // The unlock lands on the attachment and reaches saved data through the save after
                // the entry is appended.
                data.unlock(def.id);
                player.sendSystemMessage(Component.translatable("chat.minefield.balloons.purchased",
                        BalloonTextFormatter.format(def.name), def.cost,
                        BalloonCoinHelper.breakdown(def.cost).toReadableString()));
            }
        }

        // Enforce equip cap, dropping the oldest entries
        int maxAllowed = forceBypass
                ? Math.max(BalloonConfig.getMaxEquippedPerPlayer(), 10) // force: extra headroom
                : BalloonPermissions.resolveMaxEquipped(player);
        // With a cap of 3 and three stored entries, one is dropped to make room, leaving three
        // after the append; a cap of zero or less empties the list and the new entry is still
        // added.
        while (data.getEquipped().size() >= maxAllowed && !data.getEquipped().isEmpty()) {
            // The earliest stored entry is also slot 0 of the formation, so the balloon equipped
            // longest ago is the one replaced.
            data.getEquipped().removeFirst();
        }

        // Appended at the end, so the new balloon takes the last formation slot on rebuild.
        data.getEquipped().add(new PlayerBalloonData.EquippedEntry(def.id, resolvedRgb));
        savePlayerData(player, data);
        restorePlayerBalloons(player);
        playConfiguredSound(player, "minecraft:entity.chicken.egg", 0.85f, 1.05f);
        Component nameComp = BalloonTextFormatter.format(def.name);
        Component msg = Component.translatable("chat.minefield.balloons.equipped", nameComp);
        return new ActionOutcome(true, true,
                msg, Component.translatable("gui.minefield.balloons.msg.equipped", nameComp.getString()).getString());
    }

    /**
     * Removes one specific balloon from the player's stored data and respawns
     * the remaining balloons.
     *
     * @param silent When true, no sound is played
     */
    public static ActionOutcome unequipSingleBalloon(ServerPlayer player, String balloonId, boolean silent) {
        // Reads through getPlayerData, so the removal works even when the attachment had to be
        // refilled from saved data.
        PlayerBalloonData data = getPlayerData(player);
        // Every entry matching ignoring case is removed; equipBalloon reuses an existing index, so
        // normally there is one.
        boolean removed = data.getEquipped().removeIf(e -> e.balloonId().equalsIgnoreCase(balloonId));
        if (!removed) {
            Component msg = Component.translatable("chat.minefield.balloons.not_equipped");
            return new ActionOutcome(false, false,
                    msg, Component.translatable("gui.minefield.balloons.err.not_equipped").getString());
        }
        BalloonConfig.getBalloon(balloonId);
        // Pop particles for the matching live entity
        List<BalloonEntity> current = ACTIVE_PLAYER_ENTITIES.get(player.getUUID());
        // Particles are emitted here because restorePlayerBalloons discards the old entities
        // without any.
        if (current != null) {
            for (BalloonEntity entity : current) {
                if (entity != null && entity.getBalloonId().equalsIgnoreCase(balloonId)) {
                    if (entity.level() instanceof ServerLevel sl) {
                        emitPopParticle(sl, entity);
                    }
                    // No discard here — restorePlayerBalloons swaps the mapped list
                }
            }
        }
        savePlayerData(player, data);
        // Discards every live balloon, including the one removed, and respawns the rest with fresh
        // slots counted from the shorter list.
        restorePlayerBalloons(player); // Rebuild remaining balloons
        if (!silent) playConfiguredSound(player, "minecraft:entity.player.hurt_sweet_berry_bush", 0.85f, 1.0f);
        Component msg = Component.translatable("chat.minefield.balloons.unequipped");
        return new ActionOutcome(true, false,
                msg, Component.translatable("gui.minefield.balloons.msg.unequipped").getString());
    }

    /**
     * Unequips all balloons belonging to the player and despawns their entities.
     *
     * @param silent When true, no sound is played
     */
    public static ActionOutcome unequipAllBalloons(ServerPlayer player, boolean silent) {
        PlayerBalloonData data = getPlayerData(player);
        // An empty equip list fails with the not-equipped message and plays no sound.
        if (data.getEquipped().isEmpty()) {
            Component msg = Component.translatable("chat.minefield.balloons.not_equipped");
            return new ActionOutcome(false, false,
                    msg, Component.translatable("gui.minefield.balloons.err.not_equipped").getString());
        }
        data.getEquipped().clear();
        savePlayerData(player, data);
        // Unlike single unequip, entities are discarded directly with particles and nothing is
        // respawned.
        despawnPlayerEntities(player.getUUID(), true);
        if (!silent) playConfiguredSound(player, "minecraft:entity.player.hurt_sweet_berry_bush", 0.85f, 1.0f);
        Component msg = Component.translatable("chat.minefield.balloons.unequipped");
        return new ActionOutcome(true, false,
                msg, Component.translatable("gui.minefield.balloons.msg.unequipped").getString());
    }

    // ── Static balloon management ─────────────────────────────────────────────

    @Nullable
    public static BalloonEntity spawnStaticBalloon(
            ServerLevel level, String balloonId, Vec3 anchorPos, int customRgb) {
        BalloonConfig.BalloonDefinition def = BalloonConfig.getBalloon(balloonId);
        // Returns null for unknown IDs, which lets the tick handler skip its sound.
        if (def == null) return null;
        float ropeLen = BalloonConfig.getStaticRopeLength();
        // Same colour rule as equipBalloon: -1 for non-dyeable, default for negative requests, low
        // 24 bits otherwise.
        int rgb = def.isDyeable()
                ? (customRgb >= 0 ? customRgb & 0xFFFFFF : def.getDefaultRgb())
                : -1;
        // Count existing static balloons at this anchor to assign a slot
        List<BalloonEntity> cluster = findNearbyStaticBalloons(level, anchorPos, 0.65);
        // The new balloon takes slot cluster.size(); existing ones are re-slotted against the
        // larger total, e.g. two at the anchor become 0 and 1 of 3 and the new one is 2 of 3.
        int newTotal = cluster.size() + 1;
        for (int i = 0; i < cluster.size(); i++) {
            cluster.get(i).setSlotFormation(i, newTotal);
        }
        BalloonEntity entity = new BalloonEntity(ModEntities.BALLOON.get(), level);
        entity.applyDefinition(def, rgb);
        entity.configureStaticMode(anchorPos, ropeLen, cluster.size(), newTotal);
        // Horizontal placement comes from the entity's own slot computation after
        // configureStaticMode; vertically it starts 0.45 above the anchor.
        Vec3 initialPos = entity.computeStaticTargetPos();
        entity.setPos(initialPos.x, anchorPos.y + 0.45, initialPos.z);
        level.addFreshEntity(entity);
        entity.startSpawnAnimation();
        return entity;
    }

    /**
     * Removes all static balloon entities whose position or anchor falls within
     * {@code radius} blocks of {@code center}. Returns the count removed.
     */
    public static int removeStaticBalloons(ServerLevel level, Vec3 center, double radius) {
        // The box is padded 16 blocks beyond the diameter so entities whose anchor is near but
        // whose body drifted further away are still candidates; radius 5 gives a 26-block cube.
        AABB searchBox = AABB.ofSize(center, radius * 2 + 16, radius * 2 + 16, radius * 2 + 16);
        List<BalloonEntity> candidates = level.getEntitiesOfClass(
                BalloonEntity.class, searchBox, BalloonEntity::isStaticMode);
        double radiusSq = radius * radius;
        List<BalloonEntity> toRemove = new ArrayList<>();
        for (BalloonEntity e : candidates) {
            // A balloon is taken if either its current position or its anchor is within the
            // radius, compared on squared distances to avoid square roots.
            if (e.position().distanceToSqr(center) <= radiusSq
                    || e.getAnchorPos().distanceToSqr(center) <= radiusSq) {
                toRemove.add(e);
            }
        }
        // Collect anchors before removing so remaining balloons can re-form
        List<Vec3> affectedAnchors = new ArrayList<>();
        for (BalloonEntity e : toRemove) {
            // Anchors are read before discard so the clusters they belonged to can be re-formed
            // below.
            affectedAnchors.add(e.getAnchorPos());
            emitPopParticle(level, e);
            e.discard();
        }
        // Re-assign slots for remaining balloons sharing the same anchors
        for (Vec3 anchor : affectedAnchors) {
            // Runs once per removed balloon, so a shared anchor is re-slotted several times with
            // the same result; discarded entities are filtered out by the removed check.
            List<BalloonEntity> remaining = findNearbyStaticBalloons(level, anchor, 0.65);
            for (int i = 0; i < remaining.size(); i++) {
                remaining.get(i).setSlotFormation(i, remaining.size());
            }
        }
        return toRemove.size();
    }

    private static List<BalloonEntity> findNearbyStaticBalloons(
            ServerLevel level, Vec3 anchorPos, double tolerance) {
        // Box of 12 by 18 by 12 blocks centred on the anchor, so candidates reach 6 blocks
        // sideways and 9 up or down.
        AABB box = AABB.ofSize(anchorPos, 12.0, 18.0, 12.0); // wide + tall to catch anchors at ropeLen above
        // A tolerance of 0.65 gives 0.4225, compared against squared anchor distances.
        final double tolSq = tolerance * tolerance;
        List<BalloonEntity> found = level.getEntitiesOfClass(
                BalloonEntity.class, box,
                e -> !e.isRemoved() && e.isStaticMode()
                        && e.getAnchorPos().distanceToSqr(anchorPos) <= tolSq);
        // Sorting by current slot then entity ID keeps the existing order stable when slots are
        // reassigned, and settles ties between equal slots the same way each time.
        found.sort(Comparator.comparingInt(BalloonEntity::getSlotIndex)
                .thenComparingInt(Entity::getId));
        return found;
    }

    // ── Reload ────────────────────────────────────────────────────────────────

    /**
     * Reloads the balloon config, prunes any equipped IDs that no
     * longer exist in the config, respawns all player balloons, and
     * reconfigures live static balloons with fresh definitions.
     */
    public static void reloadAll(MinecraftServer server) {
        // The config is reloaded before the null check, so it refreshes even when no server is
        // passed.
        BalloonConfig.load();
        if (server == null) return;
        // Respawn player balloons for all online players
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Each restore also prunes IDs that the new config no longer defines and saves the
            // pruned list.
            restorePlayerBalloons(player);
        }
        // Reapply definitions to live static entities
        for (ServerLevel level : server.getAllLevels()) {
            // Static balloons keep their stored colour; those whose ID left the config keep their
            // old definition.
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof BalloonEntity b && b.isStaticMode()) {
                    BalloonConfig.BalloonDefinition def = BalloonConfig.getBalloon(b.getBalloonId());
                    if (def != null) b.applyDefinition(def, b.getCustomRgb());
                }
            }
        }
    }

    // ── GUI helpers ───────────────────────────────────────────────────────────

    public static void openMenu(ServerPlayer player) {
        // updateOnly false marks a fresh open; the feedback text is empty and flagged as success.
        PacketDistributor.sendToPlayer(player, buildGuiPacket(player, false, false, "", true));
    }

    // ── Client → Server action handler ───────────────────────────────────────

    /**
     * Routes a {@link C2SBalloonActionPacket} to the correct server-side handler.
     */
    public static void handleClientAction(ServerPlayer player, C2SBalloonActionPacket packet) {
        switch (packet.action()) {
            case C2SBalloonActionPacket.ACTION_EQUIP_OR_TOGGLE -> {
                ActionOutcome res = equipBalloon(player, packet.balloonId(), packet.customRgb(), false, true);
                // The close rule follows what actually happened: an equip that toggled off uses
                // the unequip setting, and a failure never closes.
                boolean shouldClose = res.success() && !packet.keepOpen()
                        && (res.equippedNow() ? BalloonConfig.isCloseOnEquip() : BalloonConfig.isCloseOnUnequip());
                // Failures and empty chat text send no chat line; the outcome still reaches the
                // GUI as feedback.
                if (res.success() && !res.chatMessage().getString().isEmpty()) {
                    player.sendSystemMessage(res.chatMessage());
                }
                sendGuiUpdate(player, shouldClose, res.guiFeedback(), res.success());
            }
            case C2SBalloonActionPacket.ACTION_UNEQUIP_ONE -> {
                ActionOutcome res = unequipSingleBalloon(player, packet.balloonId(), false);
                boolean shouldClose = res.success() && !packet.keepOpen() && BalloonConfig.isCloseOnUnequip();
                if (res.success()) player.sendSystemMessage(res.chatMessage());
                sendGuiUpdate(player, shouldClose, res.guiFeedback(), res.success());
            }
            case C2SBalloonActionPacket.ACTION_UNEQUIP_ALL -> {
                ActionOutcome res = unequipAllBalloons(player, false);
                boolean shouldClose = res.success() && !packet.keepOpen() && BalloonConfig.isCloseOnUnequip();
                if (res.success()) player.sendSystemMessage(res.chatMessage());
                sendGuiUpdate(player, shouldClose, res.guiFeedback(), res.success());
            }
            case C2SBalloonActionPacket.ACTION_APPLY_EQUIP -> {
                ActionOutcome res = equipBalloon(player, packet.balloonId(), packet.customRgb(), false, false);
                // The apply path never toggles, so a repeat request always updates colour rather
                // than unequipping.
                boolean shouldClose = res.success() && !packet.keepOpen() && BalloonConfig.isCloseOnEquip();
                if (res.success()) player.sendSystemMessage(res.chatMessage());
                sendGuiUpdate(player, shouldClose, res.guiFeedback(), res.success());
            }
            // Customization actions send their own GUI updates and never close the menu.
            case C2SBalloonActionPacket.ACTION_TOGGLE_ROPE -> handleToggleRope(player, packet.balloonId());
            case C2SBalloonActionPacket.ACTION_SET_ANIMATION -> handleSetCustomization(player, packet.balloonId(), "anim", packet.extraParam());
            case C2SBalloonActionPacket.ACTION_SET_PARTICLE -> handleSetCustomization(player, packet.balloonId(), "particle", packet.extraParam());
            case C2SBalloonActionPacket.ACTION_SET_SOUND -> handleSetCustomization(player, packet.balloonId(), "sound", packet.extraParam());
            // Unknown action codes are ignored without any reply to the client.
            default -> {}
        }
    }

    private static void handleToggleRope(ServerPlayer player, String balloonId) {
        PlayerBalloonData data = getPlayerData(player);
        // A null or blank ID yields -1, so such requests get the not-equipped reply.
        int idx = findEquippedIndex(data, balloonId);
        if (idx < 0) {
            playDenySound(player);
            sendGuiUpdate(player, false,
                    Component.translatable("gui.minefield.balloons.err.not_equipped").getString(), false);
            return;
        }
        PlayerBalloonData.EquippedEntry cur = data.getEquipped().get(idx);
        boolean nextRope = !cur.showRope();
        PlayerBalloonData.EquippedEntry updated = new PlayerBalloonData.EquippedEntry(
                cur.balloonId(), cur.customRgb(), nextRope,
                cur.animationId(), cur.particleId(), cur.soundId());
        data.getEquipped().set(idx, updated);
        savePlayerData(player, data);
        // Updates the live entity in place rather than respawning the cluster, so positions and
        // slots are kept.
        applyCustomizationToLiveEntity(player, updated);
        playConfiguredSound(player, "minecraft:ui.button.click", 0.6f, nextRope ? 1.2f : 0.9f);
        sendGuiUpdate(player, false, nextRope ? "Cuerda activada" : "Cuerda oculta", true);
    }

    private static void handleSetCustomization(ServerPlayer player, String balloonId,
                                                String kind, String optionId) {
        PlayerBalloonData data = getPlayerData(player);
        int idx = findEquippedIndex(data, balloonId);
        if (idx < 0) {
            playDenySound(player);
            sendGuiUpdate(player, false,
                    Component.translatable("gui.minefield.balloons.err.not_equipped").getString(), false);
            return;
        }
        String perm; int cost; String resolvedId; String displayName;
        // Each kind fills the same four values from its own option type; any kind other than anim
        // or particle is treated as sound.
        if ("anim".equals(kind)) {
            BalloonConfig.AnimationOption opt = BalloonConfig.getAnimation(optionId);
            // An unknown option ID returns with no GUI reply and no sound.
            if (opt == null) return;
            perm = opt.permission; cost = opt.cost; resolvedId = opt.id;
            displayName = BalloonTextFormatter.format(opt.name).getString();
        } else if ("particle".equals(kind)) {
            BalloonConfig.ParticleOption opt = BalloonConfig.getParticle(optionId);
            if (opt == null) return;
            perm = opt.permission; cost = opt.cost; resolvedId = opt.id;
            displayName = BalloonTextFormatter.format(opt.name).getString();
        } else {
            BalloonConfig.SoundOption opt = BalloonConfig.getSound(optionId);
            if (opt == null) return;
            perm = opt.permission; cost = opt.cost; resolvedId = opt.id;
            displayName = BalloonTextFormatter.format(opt.name).getString();
        }
        if (!BalloonPermissions.hasBalloonPermission(player, perm)) {
            playDenySound(player);
            sendGuiUpdate(player, false,
                    Component.translatable("gui.minefield.balloons.err.no_permission", perm).getString(), false);
            return;
        }
        // Paid options are charged once per kind and ID, then stay unlocked for every balloon the
        // player wears.
        if (cost > 0 && !data.isCustomizationUnlocked(kind, resolvedId)) {
            BalloonCoinHelper.CoinChargeResult charge = BalloonCoinHelper.charge(player, cost);
            if (!charge.isSuccess()) {
                playDenySound(player);
                if (charge.status() == BalloonCoinHelper.ChargeStatus.NO_CHANGE_SPACE) {
                    sendGuiUpdate(player, false,
                            Component.translatable("gui.minefield.balloons.err.no_change_space").getString(), false);
                } else {
                    int balance = BalloonCoinHelper.getInventoryCoinBalance(player);
                    sendGuiUpdate(player, false,
                            Component.translatable("gui.minefield.balloons.err.insufficient_funds", cost, balance).getString(), false);
                }
                return;
            }
            // The unlock is saved together with the entry update below.
            data.unlockCustomization(kind, resolvedId);
        }
        PlayerBalloonData.EquippedEntry cur = data.getEquipped().get(idx);
        // Only the field for this kind changes; the other customizations and colour carry over.
        PlayerBalloonData.EquippedEntry updated = new PlayerBalloonData.EquippedEntry(
                cur.balloonId(), cur.customRgb(), cur.showRope(),
                "anim".equals(kind)     ? resolvedId : cur.animationId(),
                "particle".equals(kind) ? resolvedId : cur.particleId(),
                "sound".equals(kind)    ? resolvedId : cur.soundId());
        data.getEquipped().set(idx, updated);
        savePlayerData(player, data);
        applyCustomizationToLiveEntity(player, updated);
        playConfiguredSound(player, "minecraft:entity.experience_orb.pickup", 0.55f, 1.3f);
        sendGuiUpdate(player, false, "Aplicado: " + displayName, true);
    }

    private static int findEquippedIndex(PlayerBalloonData data, @Nullable String balloonId) {
        if (balloonId == null || balloonId.isBlank()) return -1;
        for (int i = 0; i < data.getEquipped().size(); i++) {
            // Returns the first match ignoring case, the same rule equip and unequip use.
            if (data.getEquipped().get(i).balloonId().equalsIgnoreCase(balloonId)) return i;
        }
        return -1;
    }

    private static void applyCustomizationToLiveEntity(ServerPlayer player,
                                                        PlayerBalloonData.EquippedEntry entry) {
        // With no tracked list, only stored data changes; the next rebuild applies it.
        List<BalloonEntity> list = ACTIVE_PLAYER_ENTITIES.get(player.getUUID());
        if (list == null) return;
        for (BalloonEntity entity : list) {
            // Every live balloon with a matching ID, ignoring case, gets the settings looked up
            // fresh from the config.
            if (entity != null && !entity.isRemoved()
                    && entity.getBalloonId().equalsIgnoreCase(entry.balloonId())) {
                entity.applyPlayerCustomization(
                        entry.showRope(),
                        BalloonConfig.getAnimation(entry.animationId()),
                        BalloonConfig.getParticle(entry.particleId()),
                        BalloonConfig.getSound(entry.soundId()));
            }
        }
    }

    // ── GUI snapshot builder ──────────────────────────────────────────────────

    private static void sendGuiUpdate(ServerPlayer player, boolean closeAfterAction,
                                       String feedback, boolean feedbackSuccess) {
        // updateOnly true tells the client this refreshes an open screen rather than opening a new
        // one.
        PacketDistributor.sendToPlayer(player, buildGuiPacket(player, true, closeAfterAction, feedback, feedbackSuccess));
    }

    private static S2COpenBalloonsGuiPacket buildGuiPacket(ServerPlayer player,
                                                            boolean updateOnly,
                                                            boolean closeAfterAction,
                                                            String feedbackMessage,
                                                            boolean feedbackSuccess) {
        // Makes sure the config is loaded before its lists are read.
        BalloonConfig.ensureLoaded();
        // Goes through getPlayerData, so the snapshot reflects saved data if the attachment was
        // empty.
        PlayerBalloonData data = getPlayerData(player);

        // All categories, unfiltered
        List<S2COpenBalloonsGuiPacket.CategoryEntry> categories = new ArrayList<>();
        for (BalloonConfig.CategoryDef cat : BalloonConfig.getCategories()) {
            categories.add(new S2COpenBalloonsGuiPacket.CategoryEntry(cat.id, cat.name, cat.icon));
        }

        // All balloon definitions with server-resolved permission + unlock state
        List<S2COpenBalloonsGuiPacket.BalloonGuiEntry> balloons = new ArrayList<>();
        for (BalloonConfig.BalloonDefinition def : BalloonConfig.getAllBalloons()) {
            boolean hasPerm = BalloonPermissions.hasBalloonPermission(player, def.permission);
            // Free balloons count as unlocked even without a purchase record.
            boolean unlocked = def.cost <= 0 || data.isUnlocked(def.id);
            // Null lore, group, group name and permission become empty values; the trailing
            // arguments after the unlock flag are the same for every balloon.
            balloons.add(new S2COpenBalloonsGuiPacket.BalloonGuiEntry(
                    def.id, def.type, def.getResolvedModel(), def.getResolvedTexture(),
                    def.getDefaultRgb(), def.allowCustomColor,
                    def.name, def.lore != null ? def.lore : List.of(),
                    def.category, def.group != null ? def.group : "",
                    def.groupName != null ? def.groupName : "",
                    def.cost, hasPerm, def.permission != null ? def.permission : "",
                    unlocked, "classic", 0.12F, 0.08F, 5.5F, 0F, 1F, false, false));
        }

        // Current equipped state
        List<S2COpenBalloonsGuiPacket.EquippedEntry> eqEntries = new ArrayList<>();
        for (PlayerBalloonData.EquippedEntry e : data.getEquipped()) {
            eqEntries.add(new S2COpenBalloonsGuiPacket.EquippedEntry(
                    e.balloonId(), e.customRgb(), e.showRope(),
                    e.animationId(), e.particleId(), e.soundId()));
        }

        // Customization options with server-resolved permissions
        List<S2COpenBalloonsGuiPacket.CustomizationEntry> animEntries = new ArrayList<>();
        for (BalloonConfig.AnimationOption opt : BalloonConfig.getAnimations()) {
            boolean hasPerm = BalloonPermissions.hasBalloonPermission(player, opt.permission);
            boolean unlocked = opt.cost <= 0 || data.isCustomizationUnlocked("anim", opt.id);
            animEntries.add(new S2COpenBalloonsGuiPacket.CustomizationEntry(
                    opt.id, opt.name, opt.cost, hasPerm, opt.permission != null ? opt.permission : "",
                    unlocked, opt.preset, opt.bobAmplitude, opt.bobSpeed, opt.swayAmplitude, opt.rotationSpeed, opt.scale));
        }
        List<S2COpenBalloonsGuiPacket.CustomizationEntry> particleEntries = new ArrayList<>();
        for (BalloonConfig.ParticleOption opt : BalloonConfig.getParticles()) {
            boolean hasPerm = BalloonPermissions.hasBalloonPermission(player, opt.permission);
            boolean unlocked = opt.cost <= 0 || data.isCustomizationUnlocked("particle", opt.id);
            // Particle and sound entries reuse the customization entry shape, putting their IDs in
            // the preset position with zeroed numeric fields and a scale of 1.
            particleEntries.add(new S2COpenBalloonsGuiPacket.CustomizationEntry(
                    opt.id, opt.name, opt.cost, hasPerm, opt.permission != null ? opt.permission : "",
                    unlocked, opt.particleId, 0F, 0F, 0F, 0F, 1F));
        }
        List<S2COpenBalloonsGuiPacket.CustomizationEntry> soundEntries = new ArrayList<>();
        for (BalloonConfig.SoundOption opt : BalloonConfig.getSounds()) {
            boolean hasPerm = BalloonPermissions.hasBalloonPermission(player, opt.permission);
            boolean unlocked = opt.cost <= 0 || data.isCustomizationUnlocked("sound", opt.id);
            soundEntries.add(new S2COpenBalloonsGuiPacket.CustomizationEntry(
                    opt.id, opt.name, opt.cost, hasPerm, opt.permission != null ? opt.permission : "",
                    unlocked, opt.soundId, 0F, 0F, 0F, 0F, 1F));
        }

        // The equip cap is resolved per player from permissions, so the GUI shows the same limit
        // that equipBalloon enforces without forcing.
        return new S2COpenBalloonsGuiPacket(
                updateOnly, closeAfterAction, BalloonConfig.isCloseOnEquip(),
                BalloonConfig.isCloseOnUnequip(), BalloonPermissions.resolveMaxEquipped(player),
                categories, balloons, eqEntries,
                animEntries, particleEntries, soundEntries,
                feedbackMessage, feedbackSuccess);
    }

    // ── Effect helpers ────────────────────────────────────────────────────────

    private static void emitPopParticle(ServerLevel level, BalloonEntity entity) {
        String pId = entity.getPopParticleId();
        // Falls back to cloud particles when the entity has no pop particle ID.
        if (pId == null || pId.isBlank()) pId = "minecraft:cloud";
        ParticleOptions options = BalloonEntity.resolveParticleOptions(
                pId, entity.getTintRgb() >= 0 ? entity.getTintRgb() : 0xFFFFFF);
        if (options != null) {
            // Eight particles, 0.2 block spread on each axis, speed 0.05, one block above the
            // entity's position.
            level.sendParticles(options,
                    entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    8, 0.2, 0.2, 0.2, 0.05);
        }
    }

    private static void playConfiguredSound(ServerPlayer player, @Nullable String soundId,
                                             float volume, float pitch) {
        if (soundId == null || soundId.isBlank()) return;
        String id = soundId.trim();
        // IDs without a namespace get minecraft:, e.g. "block.note_block.bell" becomes
        // "minecraft:block.note_block.bell".
        if (!id.contains(":")) id = "minecraft:" + id;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // Unparseable IDs play nothing.
        if (rl == null) return;
        // Registered sounds use their registry holder; an unregistered location still plays
        // through a direct variable-range event built from it.
        Holder<SoundEvent> holder = BuiltInRegistries.SOUND_EVENT.getHolder(rl)
                .<Holder<SoundEvent>>map(h -> h)
                .orElseGet(() -> Holder.direct(SoundEvent.createVariableRangeEvent(rl)));
        // A null source player sends the sound to every nearby client including this one; volume
        // is raised to at least 0.05.
        player.serverLevel().playSound(null, player.getX(), player.getY() + 1.0, player.getZ(),
                holder, SoundSource.PLAYERS, Math.max(0.05f, volume), pitch);
    }

    private static void playDenySound(ServerPlayer player) {
        // Fixed villager refusal sound at the player's block position, used for permission,
        // payment and not-equipped failures.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.7f, 1.0f);
    }

}
