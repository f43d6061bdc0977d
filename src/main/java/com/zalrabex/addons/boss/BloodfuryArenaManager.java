/*
 * Runs the arena dimension's life cycle through static game-bus event handlers. Entering saves the
 * player's previous position in BloodfuryArenaSavedData and teleports them to the lobby spawn;
 * leaving pops that position, or falls back to the overworld world spawn. A Kragan kill clears the
 * skeleton minions, rolls the configured rewards and replaces any nearby crate with a new one. On
 * server start the arena chunks are force-loaded, and the tick handler releases them once they are
 * loaded or after a timeout, while also rescuing players who fall below y=32. The remaining
 * handlers cancel block, fluid, explosion and item actions inside the arena, and most of them
 * exempt creative players.
 */
package com.zalrabex.addons.boss;

import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.block.ATMBlock;
import com.zalrabex.addons.block.BalloonTerminalBlock;
import com.zalrabex.addons.block.BossTerminalBlock;
import com.zalrabex.addons.block.WarTableBlock;
import com.zalrabex.addons.config.BossArenaConfig;
import com.zalrabex.addons.config.BossCombatConfig;
import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.entity.boss.BossRewardCrateEntity;
import com.zalrabex.addons.entity.boss.VolcanicSkeletonEntity;
import com.zalrabex.addons.entity.boss.WarlordKraganEntity;
import com.zalrabex.addons.init.ModEntities;
import com.zalrabex.addons.network.S2CAnnouncementPacket;
import com.zalrabex.addons.worldgen.BloodfuryArenaChunkGenerator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ArmorStandItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.EndCrystalItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Ciclo de vida de la arena: teleporte entry/exit, anti-griefing de la isla
 * y recompensas post-victoria (cofre tier-4).
 */
@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.GAME)
public final class BloodfuryArenaManager {

    /**
     * Key of the arena dimension. isArenaLevel compares against it, so every handler's arena gate
     * depends on this value.
     */
    public static final ResourceKey<Level> ARENA_DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "bloodfury_arena")
    );

    /**
     * Crate position used when Kragan dies inside the arena dimension.
     */
    public static final Vec3 ARENA_CENTER = new Vec3(0.5, 80, 0.5);
    public static final Vec3 BOSS_SPAWN_POS = new Vec3(0.5, 80, 6.5);
    /**
     * Lobby entry point, and also the target of the fall rescue in onServerTick.
     */
    public static final Vec3 PLAYER_SPAWN_POS = new Vec3(0.5, 80, -13.5);

    private BloodfuryArenaManager() {}

    /**
     * A null level counts as not being the arena, so callers can pass level() results without
     * checking them first.
     */
    public static boolean isArenaLevel(Level level) {
        return level != null && level.dimension().equals(ARENA_DIMENSION);
    }

    // ───────────────────── Entry / Exit ──────────────────────────────────────

    public static boolean enterArenaLobby(ServerPlayer player) {
        // Returns false without teleporting when there is no server or the arena dimension is not
        // loaded; only the second case sends the player a chat message.
        MinecraftServer server = player.getServer();
        if (server == null) return false;
        ServerLevel arenaLevel = server.getLevel(ARENA_DIMENSION);
        if (arenaLevel == null) {
            player.sendSystemMessage(Component.translatable("chat.minefield.kragan.dimension_missing"));
            return false;
        }

        BloodfuryArenaSavedData saved = BloodfuryArenaSavedData.get(server);
        // The return point is saved only when coming from outside the arena. Re-entering from
        // inside the arena therefore keeps the original return point instead of overwriting it
        // with arena coordinates.
        if (!isArenaLevel(player.level())) {
            saved.putReturnLocation(player.getUUID(), new BloodfuryArenaSavedData.ReturnLocation(
                    player.level().dimension(),
                    player.getX(), player.getY(), player.getZ(),
                    player.getYRot(), player.getXRot()
            ));
        }

        // nextDouble is in [0,1), so this gives an X offset in [-2,2) blocks; for example, 0.8
        // gives (0.3)*4 = 1.2, landing at x = 1.7. Players entering together are spread out
        // instead of stacked.
        double offsetAngle = (player.getRandom().nextDouble() - 0.5) * 4;
        // An empty relative-flag set means absolute coordinates. The player is lifted 0.1 above
        // the spawn height and faces yaw 0 with pitch 5.
        player.teleportTo(arenaLevel,
                PLAYER_SPAWN_POS.x + offsetAngle, PLAYER_SPAWN_POS.y + 0.1, PLAYER_SPAWN_POS.z,
                java.util.Set.of(), 0.0f, 5.0f);

        // Resistance amplifier 3 (level IV) for 60 ticks, about 3 seconds at 20 ticks per second,
        // with no ambient or particle display, to cushion the arrival.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 3, false, false));
        arenaLevel.playSound(null, BlockPos.containing(PLAYER_SPAWN_POS),
                SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.8f, 0.85f);
        player.sendSystemMessage(Component.translatable("chat.minefield.arena.entered"));
        return true;
    }

    /**
     * Removes the saved location as it reads it, so a second call without a new entry goes to the
     * overworld spawn.
     */
    public static void returnPlayerFromArena(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;

        BloodfuryArenaSavedData saved = BloodfuryArenaSavedData.get(server);
        BloodfuryArenaSavedData.ReturnLocation ret = saved.popReturnLocation(player.getUUID());

        // The saved dimension is used when one exists and is loaded; otherwise the overworld is
        // used.
        ServerLevel targetLevel = ret != null ? server.getLevel(ret.dimension()) : server.overworld();
        if (targetLevel == null) targetLevel = server.overworld();
        double tx, ty, tz;
        float ty2 = 0.0f;
        float tp = 0.0f;
        // A saved location that points into the arena itself is ignored. Instead, the player goes
        // to the overworld shared spawn, centred on the block, raised 0.2, with yaw and pitch 0.
        if (ret != null && !ret.dimension().equals(ARENA_DIMENSION)) {
            tx = ret.x();
            ty = ret.y();
            tz = ret.z();
            ty2 = ret.yaw();
            tp = ret.pitch();
        } else {
            BlockPos spawn = server.overworld().getSharedSpawnPos();
            targetLevel = server.overworld();
            tx = spawn.getX() + 0.5;
            ty = spawn.getY() + 0.2;
            tz = spawn.getZ() + 0.5;
        }
        player.teleportTo(targetLevel, tx, ty, tz, java.util.Set.of(), ty2, tp);
        targetLevel.playSound(null, BlockPos.containing(tx, ty, tz),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.85f, 1.0f);
    }

    // ───────────────────── Victory ───────────────────────────────────────────

    public static void onKraganDefeated(ServerLevel level, WarlordKraganEntity kragan,
                                        int participantCount) {
        // Clean remaining minions
        AABB box = AABB.ofSize(kragan.position(), 160, 100, 160);
        // The box is 160 by 100 by 160 blocks centred on Kragan. Every living VolcanicSkeleton
        // inside it is killed, whether or not it was summoned in this fight.
        for (VolcanicSkeletonEntity skel : level.getEntitiesOfClass(VolcanicSkeletonEntity.class, box, Entity::isAlive)) {
            skel.kill();
        }
        // The participant count is clamped to at least 1, so a count of 0 or less still rolls
        // rewards as if for one player.
        List<ItemStack> rewards = rollConfiguredRewards(level, Math.max(1, participantCount));
        // Inside the arena the crate always appears at the fixed centre; elsewhere it appears
        // where Kragan died.
        Vec3 cratePos = isArenaLevel(level) ? ARENA_CENTER : kragan.position();
        spawnRewardCrate(level, cratePos, 4, kragan.getDisplayName().getString(), rewards);

        // The chat message reaches only players in the arena level. The banner below goes to
        // everyone on the server.
        if (isArenaLevel(level)) {
            Component msg = Component.translatable("chat.minefield.kragan.victory_crate");
            for (ServerPlayer p : level.players()) {
                p.sendSystemMessage(msg);
            }
        }

        // The server-wide banner is sent only when BossEncounterManager reports no active
        // encounter for this level.
        if (!BossEncounterManager.isEncounterActive(level) && level.getServer() != null) {
            S2CAnnouncementPacket victoryBanner = new S2CAnnouncementPacket(
                    "scp_neutralized",
                    "CLASE DE NEUTRALIZACIÓN // WARLORD KRAGAN",
                    "§a¡La amenaza §cWarlord Kragan§a ha sido neutralizada! Abre el cofre del centro.",
                    "challenge",
                    8
            );
            for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(p, victoryBanner);
            }
        }
    }

    /**
     * Shortcut for Kragan's reward table.
     */
    public static List<ItemStack> rollConfiguredRewards(ServerLevel level, int participants) {
        return rollConfiguredRewards(level, "warlord_kragan", participants);
    }

    /**
     * Each configured entry is rolled on its own, and bad entries are skipped silently. An entry
     * is skipped if its id is blank or unparseable, if the registry lookup gives air, or if the
     * roll fails. A chance of 1.0 or more never fails, because nextDouble stays below 1.
     */
    public static List<ItemStack> rollConfiguredRewards(ServerLevel level, String bossId, int participants) {
        BossCombatConfig cfg = BossConfigManager.getCombatConfig(bossId);
        RandomSource rand = level.getRandom();
        List<ItemStack> result = new ArrayList<>();
        for (BossCombatConfig.RewardEntry entry : cfg.rewards) {
            if (entry == null || entry.itemId == null || entry.itemId.isBlank()) continue;
            if (rand.nextDouble() > entry.chance) continue;
            ResourceLocation itemRl = ResourceLocation.tryParse(entry.itemId.trim());
            if (itemRl == null) continue;
            Item item = BuiltInRegistries.ITEM.get(itemRl);
            if (item == Items.AIR) continue;
            // The count is clamped to min at least 1 and max at least min, then picked uniformly
            // from min to max inclusive. For example, min 2 and max 4 gives 2 + nextInt(3), so 2,
            // 3 or 4.
            int min = Math.max(1, entry.minCount);
            int max = Math.max(min, entry.maxCount);
            int count = min + (max > min ? rand.nextInt(max - min + 1) : 0);
            // Scaling adds 45% per extra participant, rounded. For example, a count of 4 with 3
            // players gives 4 * 1.9 = 7.6, which rounds to 8.
            if (entry.scaleWithPlayers && participants > 1) {
                count = (int) Math.round(count * (1.0 + 0.45 * (participants - 1)));
            }
            // The count is split into stacks no larger than the item's default maximum. For
            // example, 40 of an item that stacks to 16 becomes stacks of 16, 16 and 8.
            while (count > 0) {
                int stackSize = Math.min(count, item.getDefaultMaxStackSize());
                count -= stackSize;
                result.add(new ItemStack(item, stackSize));
            }
        }
        return result;
    }

    /**
     * Crates within a 10-block cube around the position are discarded first, so a repeated victory
     * at the same spot leaves one crate. The new crate faces yaw 180 and gets its despawn time
     * from the arena config before it is added to the level.
     */
    public static void spawnRewardCrate(ServerLevel level, Vec3 pos, int tier, String bossName,
                                        List<ItemStack> rewards) {
        for (BossRewardCrateEntity oldCrate : level.getEntitiesOfClass(BossRewardCrateEntity.class,
                AABB.ofSize(pos, 10, 10, 10))) {
            oldCrate.discard();
        }
        BossRewardCrateEntity crate = new BossRewardCrateEntity(ModEntities.BOSS_REWARD_CRATE.get(), level);
        crate.moveTo(pos.x, pos.y, pos.z, 180.0f, 0.0f);
        crate.configure(tier, bossName, rewards, BossArenaConfig.get().crateDespawnSeconds);
        level.addFreshEntity(crate);

        level.playSound(null, BlockPos.containing(pos), SoundEvents.BEACON_ACTIVATE,
                SoundSource.BLOCKS, 1.3f, 1.1f);
        level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y + 1.0, pos.z,
                40, 0.8, 1.1, 0.8, 0.08);
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pos.x, pos.y + 1.2, pos.z,
                30, 0.7, 0.9, 0.7, 0.22);
    }

    // ───────────────────── Server lifecycle ──────────────────────────────────

    private static int tickCounter = 0;

    /** Precarga best-effort: chunks forzados hasta que estén listos. */
    private static final java.util.List<ChunkPos> PREWARM_CHUNKS = new java.util.ArrayList<>();
    /**
     * Counts throttled readiness checks, which are used for the timeout.
     */
    private static int prewarmChecks = 0;
    /**
     * Once this is true, the tick handler skips the prewarm block until the next server start.
     */
    private static boolean prewarmDone = false;

    /**
     * The prewarm state is reset before the null check, so a later server start in the same
     * process begins fresh. When the arena is missing, the list stays empty and the tick handler
     * never waits on it.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ServerLevel arenaLevel = event.getServer().getLevel(ARENA_DIMENSION);
        PREWARM_CHUNKS.clear();
        prewarmChecks = 0;
        prewarmDone = false;
        if (arenaLevel == null) return;
        for (ChunkPos cp : BloodfuryArenaChunkGenerator.getArenaChunkPositions()) {
            arenaLevel.setChunkForced(cp.x, cp.z, true);
            PREWARM_CHUNKS.add(cp);
        }
        MineFieldModsAddons.LOGGER.info(
                "[MineField Mods Addons] Precargando {} chunks de Bloodfury Arena...",
                PREWARM_CHUNKS.size());
    }

    /**
     * The work runs on every fifth server tick. The prewarm timeout of 240 checks is therefore
     * 1200 ticks, about 60 seconds at 20 ticks per second.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        if (tickCounter % 5 != 0) return;
        ServerLevel arenaLevel = event.getServer().getLevel(ARENA_DIMENSION);
        if (arenaLevel == null) return;

        // Espera el prewarm (max ~60s) para entrada fluida al lobby.
        if (!prewarmDone && !PREWARM_CHUNKS.isEmpty()) {
            // getChunkNow does not load anything. A chunk that is absent or not yet at FULL status
            // marks the whole set as not ready, and the scan stops at the first such chunk.
            boolean ready = true;
            for (ChunkPos cp : PREWARM_CHUNKS) {
                net.minecraft.world.level.chunk.LevelChunk chunk =
                        (net.minecraft.world.level.chunk.LevelChunk) arenaLevel.getChunkSource()
                                .getChunkNow(cp.x, cp.z);
                if (chunk == null
                        || !chunk.getFullStatus().isOrAfter(net.minecraft.server.level.FullChunkStatus.FULL)) {
                    ready = false;
                    break;
                }
            }
            prewarmChecks++;
            // Forcing is lifted whether the chunks are ready or the check has timed out, so the
            // chunks can unload normally afterwards.
            if (ready || prewarmChecks > 240) {
                for (ChunkPos cp : PREWARM_CHUNKS) {
                    arenaLevel.setChunkForced(cp.x, cp.z, false);
                }
                PREWARM_CHUNKS.clear();
                prewarmDone = true;
                MineFieldModsAddons.LOGGER.info(
                        "[MineField Mods Addons] Bloodfury Arena lista para entrada directa.");
            }
        }

        // Jugadores por debajo de y=32: daño de lava y vuelta al spawn de la arena.
        if (arenaLevel.players().isEmpty()) return;
        // The loop runs over a copy, so hurting or teleporting a player cannot change the list
        // being iterated. Dead players and spectators are skipped.
        for (ServerPlayer player : new ArrayList<>(arenaLevel.players())) {
            if (!player.isAlive() || player.getY() >= 32) continue;
            if (player.isSpectator()) continue;
            // Each fall costs 8 damage as lava damage plus 80 fire ticks, about 4 seconds.
            // fallDistance is reset so that no fall damage lands after the teleport to one block
            // above the lobby spawn.
            player.hurt(arenaLevel.damageSources().lava(), 8.0f);
            player.setRemainingFireTicks(80);
            player.fallDistance = 0.0f;
            player.teleportTo(arenaLevel, PLAYER_SPAWN_POS.x, PLAYER_SPAWN_POS.y + 1.0, PLAYER_SPAWN_POS.z,
                    java.util.Set.of(), 0.0f, 0.0f);
            arenaLevel.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT,
                    SoundSource.HOSTILE, 1.0f, 0.7f);
        }
    }

    // ───────────────────── Anti-Griefing ─────────────────────────────────────

    /** True si el item puede alterar bloques (cubos, fuego, hueso, etc.). */
    private static boolean isGriefOrPlacementItem(ItemStack stack) {
        // An empty hand never counts. Only onRightClickBlock uses this check.
        if (stack.isEmpty()) return false;
        Item item = stack.getItem();
        return item instanceof BlockItem
                || item instanceof BucketItem
                || item instanceof FlintAndSteelItem
                || item instanceof FireChargeItem
                || item instanceof BoneMealItem
                || item instanceof HangingEntityItem
                || item instanceof ArmorStandItem
                || item instanceof EndCrystalItem
                || item instanceof SpawnEggItem;
    }

    /** Bloques interactuables de la casa permitidos incluso con items que podrían modificar el mundo. */
    private static boolean isModTerminalBlock(Block block) {
        // These blocks stay usable with any item in hand, because onRightClickBlock checks them
        // before it checks the item.
        return block instanceof BossTerminalBlock
                || block instanceof BalloonTerminalBlock
                || block instanceof WarTableBlock
                || block instanceof ATMBlock;
    }

    /**
     * Breaking a block is cancelled for any non-creative player, who also gets a red action-bar
     * notice.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof Level level)) return;
        if (!isArenaLevel(level)) return;
        if (!event.getPlayer().isCreative()) {
            event.setCanceled(true);
            event.getPlayer().displayClientMessage(
                    Component.translatable("actionbar.minefield.arena.protected").withStyle(ChatFormatting.RED), true);
        }
    }

    /** Punch continuo: bloquea el daño al mundo aunque el jugador tenga un item en mano. */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // The click is cancelled whatever the player holds, so a non-creative player never starts
        // damaging a block.
        if (!isArenaLevel(event.getLevel())) return;
        if (event.getEntity().isCreative()) return;
        event.setCanceled(true);
    }

    /**
     * Placement by a non-player entity, or by no entity at all, is also cancelled; only a creative
     * ServerPlayer gets through.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof Level level) || !isArenaLevel(level)) return;
        if (event.getEntity() instanceof ServerPlayer sp && sp.isCreative()) return;
        event.setCanceled(true);
    }

    /**
     * Multi-block placements follow the same rule as single placements.
     */
    @SubscribeEvent
    public static void onBlockMultiPlace(BlockEvent.EntityMultiPlaceEvent event) {
        if (!(event.getLevel() instanceof Level level) || !isArenaLevel(level)) return;
        if (event.getEntity() instanceof ServerPlayer sp && sp.isCreative()) return;
        event.setCanceled(true);
    }

    /** Bloquea los bloques generados por fluidos (lava/agua). */
    @SubscribeEvent
    public static void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event) {
        // Blocks created by fluids are cancelled in every case, with no creative exemption.
        if (!(event.getLevel() instanceof Level level) || !isArenaLevel(level)) return;
        event.setCanceled(true);
    }

    /** Bloquea el pisoteo de la tierra de cultivo. */
    @SubscribeEvent
    public static void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        // Trampling is cancelled for every entity.
        if (!(event.getLevel() instanceof Level level) || !isArenaLevel(level)) return;
        event.setCanceled(true);
    }

    /**
     * Tool actions on blocks are cancelled unless a creative player causes them; when there is no
     * player, the action is cancelled.
     */
    @SubscribeEvent
    public static void onToolModification(BlockEvent.BlockToolModificationEvent event) {
        if (!(event.getLevel() instanceof Level level) || !isArenaLevel(level)) return;
        if (event.getPlayer() != null && event.getPlayer().isCreative()) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
        // Portal creation is always cancelled in the arena.
        if (!(event.getLevel() instanceof Level level) || !isArenaLevel(level)) return;
        event.setCanceled(true);
    }

    /**
     * Interacción con bloque del mundo: solo se bloquea si el item permitiría
     * modificar el entorno (cubos, fuego, hueso, places, ...). Así abrir
     * hornos/cofres/puertas/trampillas con otros items en mano sigue funcionando.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The order matters here: the terminal check comes before the item check, so terminals
        // work even while the player holds a block or bucket.
        if (!isArenaLevel(event.getLevel())) return;
        if (event.getEntity().isCreative()) return;
        // Bloques de la casa (terminales, mesa de guerra, ATM) siempre interactuables.
        Block clickedBlock = event.getLevel().getBlockState(event.getPos()).getBlock();
        if (isModTerminalBlock(clickedBlock)) {
            return;
        }
        if (!isGriefOrPlacementItem(event.getItemStack())) return;
        event.setCanceled(true);
        event.getEntity().displayClientMessage(
                Component.translatable("actionbar.minefield.arena.protected").withStyle(ChatFormatting.RED), true);
    }

    /** Uso de item: bloquea cubos, mechero, cargas de fuego, cristales del End y huevos de spawn. */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // This covers use in the air. Only the fluid, fire, crystal and spawn-egg types are
        // blocked here, while block placement is handled by the placement events.
        if (!isArenaLevel(event.getLevel())) return;
        if (event.getEntity().isCreative()) return;
        Item item = event.getItemStack().getItem();
        if (item instanceof BucketItem
                || item instanceof FlintAndSteelItem
                || item instanceof FireChargeItem
                || item instanceof EndCrystalItem
                || item instanceof SpawnEggItem) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMobGriefing(EntityMobGriefingEvent event) {
        // Entities are never allowed to grief in the arena dimension, whatever their type.
        if (event.getEntity() == null) return;
        if (!isArenaLevel(event.getEntity().level())) return;
        event.setCanGrief(false);
    }

    @SubscribeEvent
    public static void onExplosionStart(ExplosionEvent.Start event) {
        // The explosion is allowed only when its direct or indirect source is a creative player.
        if (!isArenaLevel(event.getLevel())) return;
        // Solo se permiten las explosiones causadas por jugadores en creativo.
        Entity source = event.getExplosion().getDirectSourceEntity();
        Entity indirect = event.getExplosion().getIndirectSourceEntity();
        boolean fromCreative = (source instanceof ServerPlayer sp && sp.isCreative())
                || (indirect instanceof ServerPlayer sp2 && sp2.isCreative());
        if (!fromCreative) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // Even an explosion that is allowed loses its block list, so arena terrain is never
        // destroyed by blasts.
        if (!isArenaLevel(event.getLevel())) return;
        event.getAffectedBlocks().clear();
    }

    @SubscribeEvent
    public static void onPlayerDeathInArena(LivingDeathEvent event) {
        // When a player dies in the arena, their return point is dropped, so a later
        // returnPlayerFromArena sends them to the overworld spawn.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isArenaLevel(player.level())) return;
        MinecraftServer server = player.getServer();
        if (server != null) {
            BloodfuryArenaSavedData.get(server).popReturnLocation(player.getUUID());
        }
    }
}
