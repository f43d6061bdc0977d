/*
 * Handles a client's request to summon a configured boss by id. On the main thread it checks, in
 * order, that the boss exists and its entity type is registered, that no encounter is active, that
 * no cooldown remains, that the player holds enough netherite coins, and that no configured boss
 * or secondary entity is alive in the arena cube. Only then does it gather participants, create
 * the boss, take the coins and teleport the lobby party to the safe zone. It then spawns the boss
 * and secondaries, starts the encounter, and announces it to online players with chat, a banner
 * and a sound.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.ModItems;
import com.zalrabex.addons.boss.BloodfuryArenaManager;
import com.zalrabex.addons.boss.BossEncounterManager;
import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.config.BossData;
import com.zalrabex.addons.entity.boss.AbstractArenaBossEntity;
import com.zalrabex.addons.entity.boss.WarlordKraganEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SSummonBossPacket(String bossId) implements CustomPacketPayload {

    public static final Type<C2SSummonBossPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "summon_boss"));


    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSummonBossPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SSummonBossPacket::bossId,
            C2SSummonBossPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }


    public static void handle(C2SSummonBossPacket payload, IPayloadContext context) {

        context.enqueueWork(() -> {

            if (!(context.player() instanceof ServerPlayer player)) return;

            BossData bossData = BossConfigManager.getBossData(payload.bossId);
            if (bossData == null) {
                player.sendSystemMessage(Component.translatable("chat.minefield.boss_summoning.error.boss_not_found", payload.bossId));
                return;
            }

            // A null type and an unregistered type give the same chat error; the console warning
            // adds only the raw value.
            if (bossData.getBossEntityType() == null || BuiltInRegistries.ENTITY_TYPE.getOptional(bossData.getBossEntityType()).isEmpty()) {
                // 💡 Warning en consola
                MineFieldModsAddons.LOGGER.warn("\u001B[33m[MineField Mods Addons]\u001B[0m Could not find boss entity type for: {}", bossData.getBossEntityType());
                player.sendSystemMessage(Component.translatable("chat.minefield.boss_summoning.error.boss_type_not_found", String.valueOf(bossData.getBossEntityType())));
                return;
            }

            ServerLevel level = player.serverLevel();

            if (BossEncounterManager.isEncounterActive(level)) {
                player.sendSystemMessage(Component.translatable("chat.minefield.boss_summoning.error.encounter_active"));
                return;
            }

            // The remaining seconds are shown as mm:ss, so 125 becomes "02:05"; minutes are not
            // capped, so 6000 seconds shows "100:00".
            long cooldownSec = BossEncounterManager.getRemainingSummonCooldownSeconds(level);
            if (cooldownSec > 0L) {
                String formatted = String.format(Locale.ROOT, "%02d:%02d", cooldownSec / 60L, cooldownSec % 60L);
                player.sendSystemMessage(Component.translatable("chat.minefield.boss_summoning.error.cooldown", formatted));
                return;
            }

            // Coins are counted across every inventory slot but none are taken yet, so a later
            // failure, such as an entity that cannot be created, costs the player nothing.
            int netheriteCoinsInInventory = 0;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (stack.is(ModItems.NETHERITE_COIN.get())) {
                    netheriteCoinsInInventory += stack.getCount();
                }
            }

            if (netheriteCoinsInInventory < bossData.getCost()) {
                player.sendSystemMessage(Component.translatable("chat.minefield.boss_summoning.error.not_enough_coins", bossData.getCost()));
                return;
            }

            BlockPos mainSpawnPos = bossData.getMainSpawnPos();
            BlockPos safeZonePos = bossData.getSafeZonePos();
            // The radius is at least 1, and the box reaches radius blocks each way from the spawn
            // block, so a radius of 10 gives a cube 20 blocks wide.
            int radius = Math.max(1, bossData.getArenaClearRadius());
            AABB arenaArea = new AABB(
                    mainSpawnPos.getX() - radius,
                    mainSpawnPos.getY() - radius,
                    mainSpawnPos.getZ() - radius,
                    mainSpawnPos.getX() + radius,
                    mainSpawnPos.getY() + radius,
                    mainSpawnPos.getZ() + radius
            );

            // An entity blocks the summon only if it is alive, is not a player, and its type
            // matches the main or secondary type of any boss in the whole config, not just the
            // boss being summoned.
            List<LivingEntity> entitiesInArea = level.getEntitiesOfClass(LivingEntity.class, arenaArea, entity -> {
                if (entity instanceof Player || !entity.isAlive()) {
                    return false;
                }

                ResourceLocation entityId = entity.getType().builtInRegistryHolder().key().location();

                boolean isBoss = BossConfigManager.getBossDataMap().values().stream()
                        .anyMatch(data -> Objects.equals(data.getBossEntityType(), entityId));

                boolean isSecondary = BossConfigManager.getBossDataMap().values().stream()
                        .flatMap(data -> data.getSecondaryEntities().stream())
                        .anyMatch(secData -> Objects.equals(secData.getEntityType(), entityId));

                return isBoss || isSecondary;
            });

            if (!entitiesInArea.isEmpty()) {
                player.sendSystemMessage(Component.translatable("chat.minefield.boss_summoning.error.aren-not_clear"));
                return;
            }

            // The summoner is always a participant and always teleported; the set keeps each UUID
            // only once.
            Set<UUID> participants = new HashSet<>();
            List<ServerPlayer> partyToTeleport = new ArrayList<>();
            participants.add(player.getUUID());
            partyToTeleport.add(player);

            // Arena membership uses a horizontal circle of the same radius around the block
            // centre, plus 32 blocks vertically, unlike the cube used for clearing. With radius
            // 10, a player 8 blocks east and 5 above counts as inside (64 <= 100, 5 <= 32).
            double cx = mainSpawnPos.getX() + 0.5;
            double cz = mainSpawnPos.getZ() + 0.5;
            double radiusSq = (double) radius * radius;

            for (ServerPlayer candidate : level.players()) {
                if (!candidate.isAlive() || candidate.isSpectator() || candidate.getUUID().equals(player.getUUID())) {
                    continue;
                }

                double dx = candidate.getX() - cx;
                double dz = candidate.getZ() - cz;
                boolean insideTargetArena = (dx * dx + dz * dz) <= radiusSq
                        && Math.abs(candidate.getY() - mainSpawnPos.getY()) <= 32.0;
                // Players within 24 blocks of the summoner form the lobby party; squared distance
                // is compared with 576 to avoid a square root.
                boolean nearSummonerLobby = candidate.distanceToSqr(player) <= 24.0 * 24.0;

                if (insideTargetArena || nearSummonerLobby) {
                    // A player who is both in the arena and near the summoner is counted once
                    // toward the participant total used for difficulty.
                    participants.add(candidate.getUUID());
                    // Players already inside the arena stay where they are
                    if (nearSummonerLobby && !insideTargetArena) {
                        partyToTeleport.add(candidate);
                    }
                }
            }

            // create can yield null; that case stops the summon here, before any coin is taken or
            // anyone is moved.
            @SuppressWarnings("rawtypes")
            EntityType bossEntityType = BuiltInRegistries.ENTITY_TYPE.get(bossData.getBossEntityType());
            Entity bossEntity = bossEntityType != null ? bossEntityType.create(level) : null;
            if (bossEntity == null) {
                player.sendSystemMessage(Component.translatable("chat.minefield.boss_summoning.error.boss_type_not_found", String.valueOf(bossData.getBossEntityType())));
                return;
            }

            // clearOrCountMatchingItems removes up to cost coins across the inventory, and
            // broadcastChanges then pushes the changed slots to the client's open menu.
            if (bossData.getCost() > 0) {
                player.getInventory().clearOrCountMatchingItems(
                        itemStack -> itemStack.is(ModItems.NETHERITE_COIN.get()),
                        bossData.getCost(),
                        player.getInventory()
                );
                player.containerMenu.broadcastChanges();
            }

            for (ServerPlayer member : partyToTeleport) {
                // Players land on the horizontal centre of the safe-zone block, 0.1 above its base
                // Y.
                member.teleportTo(safeZonePos.getX() + 0.5, safeZonePos.getY() + 0.1, safeZonePos.getZ() + 0.5);
                member.sendSystemMessage(Component.translatable("chat.minefield.boss_summoning.teleported_to_safezone"));
            }

            if (bossEntityType != null) {
                if(bossEntity != null) {
                    if (bossEntity instanceof AbstractArenaBossEntity arenaBoss) {
                        arenaBoss.setHomeCenter(mainSpawnPos);
                        // Difficulty scales with the participant count, which includes players in
                        // the arena who were not teleported.
                        arenaBoss.initializeDifficultyForPlayers(participants.size());

                        // Initial position depends on the arena level and the boss type
                        if (BloodfuryArenaManager.isArenaLevel(level)) {
                            // In an arena level a WarlordKraganEntity starts 30 blocks above the
                            // spawn Y facing yaw 180, and the entrance call still receives the
                            // ground Y. Other bosses start at the spawn Y with yaw 0.
                            double spawnY = (bossEntity instanceof WarlordKraganEntity) ? (mainSpawnPos.getY() + 30.0) : mainSpawnPos.getY();
                            float spawnYaw = (bossEntity instanceof WarlordKraganEntity) ? 180.0f : 0.0f;
                            bossEntity.moveTo(mainSpawnPos.getX() + 0.5, spawnY, mainSpawnPos.getZ() + 0.5, spawnYaw, 0.0f);
                            arenaBoss.triggerArenaEntrance(mainSpawnPos.getY());
                        } else {
                            bossEntity.moveTo(mainSpawnPos.getX() + 0.5, mainSpawnPos.getY(), mainSpawnPos.getZ() + 0.5, 0.0f, 0.0f);
                            // Outside arena levels the boss is placed at the block centre and
                            // plays its spawn intro instead.
                            arenaBoss.triggerSpawnIntro();
                        }
                    } else {
                        // Boss types that are not arena bosses get only a position, with no home
                        // centre and no difficulty setup.
                        bossEntity.moveTo(mainSpawnPos.getX() + 0.5, mainSpawnPos.getY(), mainSpawnPos.getZ() + 0.5, 0.0f, 0.0f);
                    }
                    // Home centre, difficulty and position are all set before addFreshEntity, so
                    // the entity enters the world already configured.
                    level.addFreshEntity(bossEntity);
                }

                player.sendSystemMessage(Component.translatable("chat.minefield.boss_summoning.boss_spawned", bossData.getNameComponent()));
            }

            List<Entity> spawnedSecondaries = new ArrayList<>();
            Random random = new Random();
            // Each secondary entry spawns its count of copies, scattered up to 2.5 blocks either
            // way on X and Z around its own spawn position (or the main spawn if it has none), at
            // that block's Y. An entry with a null or unknown type is skipped while the rest still
            // spawn.
            for (BossData.SecondaryEntitySpawn secondarySpawn : bossData.getSecondaryEntities()) {
                if (secondarySpawn.getEntityType() == null) continue;

                Optional<EntityType<?>> secOpt = BuiltInRegistries.ENTITY_TYPE.getOptional(secondarySpawn.getEntityType());

                if (secOpt.isPresent()) {
                    EntityType<?> secondaryEntityType = secOpt.get();
                    BlockPos spawnPos = secondarySpawn.getSpawnPos() != null ? secondarySpawn.getSpawnPos() : mainSpawnPos;

                    for (int i = 0; i < secondarySpawn.getCount(); i++) {
                        double rx = spawnPos.getX() + 0.5 + (random.nextDouble() - 0.5) * 5;
                        double ry = spawnPos.getY();
                        double rz = spawnPos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 5;

                        // Only entities that were actually created are added to the list handed to
                        // the encounter.
                        Entity secEntity = secondaryEntityType.create(level);
                        if (secEntity != null) {
                            secEntity.moveTo(rx, ry, rz, 0.0f, 0.0f);
                            level.addFreshEntity(secEntity);
                            spawnedSecondaries.add(secEntity);
                        }
                    }
                } else {
                    // 💡 Warning en consola
                    MineFieldModsAddons.LOGGER.warn("\u001B[33m[MineField Mods Addons]\u001B[0m Could not find secondary entity type for: {}", secondarySpawn.getEntityType());
                }
            }

            if (bossEntity != null) {
                // The earlier null check means the boss is never null here, so the encounter
                // starts with the boss, the secondaries and the participant set.
                BossEncounterManager.startEncounter(level, bossData, player, bossEntity, spawnedSecondaries, participants);
            }

            Component globalMessage = Component.translatable("chat.minefield.boss_summoning.global_announcement",
                    player.getDisplayName(),
                    bossData.getNameComponent());

            // The banner text is fixed Spanish with section-sign colour codes rather than a
            // translation key, so every client sees it exactly as written.
            S2CAnnouncementPacket bossBanner = new S2CAnnouncementPacket(
                    bossData.getAnnouncementStyle(),
                    "BRECHA DE CONTENCIÓN // " + bossData.getName().toUpperCase(Locale.ROOT),
                    "§f" + player.getName().getString() + " §eha liberado al sujeto §c" + bossData.getNameComponent().getString() + " §een la arena.",
                    "none",
                    8
            );

            // The server's full player list is used so players in other dimensions also get the
            // chat line and the banner; only without a server does it fall back to this level's
            // players.
            List<ServerPlayer> allPlayers;
            if (level.getServer() != null) {
                allPlayers = level.getServer().getPlayerList().getPlayers();
            } else {
                allPlayers = level.players();
            }

            for (ServerPlayer otherPlayer : allPlayers) {
                otherPlayer.sendSystemMessage(globalMessage);
                PacketDistributor.sendToPlayer(otherPlayer, bossBanner);
            }

            // The wither spawn sound plays at the spawn block; passing null as the player means no
            // one is excluded from hearing it.
            level.playSound(null, mainSpawnPos, SoundEvents.WITHER_SPAWN, SoundSource.NEUTRAL, 1.0f, 1.0f);
        });
    }
}
