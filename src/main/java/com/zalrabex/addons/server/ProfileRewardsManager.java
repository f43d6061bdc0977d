/*
 * Builds a player's profile dashboard and handles level-based reward claims on the server. Calls
 * made on the game thread capture the live player's stats first. A two-thread daemon pool then
 * reads the account link, the Discord level record and the claimed keys from the storage backend
 * that load chose: MySQL when it is configured and reachable, otherwise file storage. Results
 * return to the game thread through server.execute, where S2COpenProfileGuiPacket is built and
 * sent. A claim goes through pool lookups, an inventory simulation on the game thread, claim
 * recording on the pool and delivery on the game thread, while CLAIM_IN_PROGRESS holds the
 * player's UUID until the outcome is handled.
 */
package com.zalrabex.addons.server;

import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.ModItems;
import com.zalrabex.addons.config.AuthConfig;
import com.zalrabex.addons.config.ProfileRewardsConfig;
import com.zalrabex.addons.config.ProfileRewardsConfig.ResolvedReward;
import com.zalrabex.addons.config.ProfileRewardsConfig.RewardDefinition;
import com.zalrabex.addons.config.ProfileRewardsConfig.RewardItemEntry;
import com.zalrabex.addons.menu.ATMMenu;
import com.zalrabex.addons.network.S2COpenProfileGuiPacket;
import com.zalrabex.addons.profile.DiscordLevelMath;
import com.zalrabex.addons.profile.DiscordLevelMath.LevelProgress;
import com.zalrabex.addons.profile.DiscordLevelMath.RankCategory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side logic for the /perfil dashboard:
 *  - Every storage call is routed to a dedicated {@link #dbExecutor} so the
 *    server tick loop never waits on the database.
 *  - Concurrent claim spam is serialized by {@link #CLAIM_IN_PROGRESS}.
 *  - All bank / inventory mutations happen on the server game thread via
 *    {@code server.execute(...)} after the async DB work returns.
 */
public final class ProfileRewardsManager {

	/**
	 * Game-thread data taken before the async hop, so pool tasks never touch the live player;
	 * bonusClaimMultiplier is reused for every reward's summary and detail lines.
	 */
	private record InGameSnapshot(
			UUID targetUuid,
			String targetName,
			S2COpenProfileGuiPacket.CharacterStats stats,
			S2COpenProfileGuiPacket.TerritoryEconomy territory,
			S2COpenProfileGuiPacket.TeamInfo team,
			double bonusClaimMultiplier
	) {}

	/**
	 * Created lazily by getExecutor and set to null by shutdown.
	 */
	private static ExecutorService dbExecutor;
	/**
	 * Backend chosen by load; stays null until load runs, and ensureStorage calls load on demand.
	 */
	private static RewardsStorage storage;
	/**
	 * UUIDs of players whose claim is under way; a second claim from the same player finds add
	 * returning false and gets claim_busy.
	 */
	private static final Set<UUID> CLAIM_IN_PROGRESS = ConcurrentHashMap.newKeySet();

	private ProfileRewardsManager() {}

	/**
	 * synchronized so two threads that both find the pool missing don't each build one; a pool
	 * that was shut down or terminated is replaced on the next call.
	 */
	private static synchronized ExecutorService getExecutor() {
		if (dbExecutor == null || dbExecutor.isShutdown() || dbExecutor.isTerminated()) {
			dbExecutor = Executors.newFixedThreadPool(2, r -> {
				Thread t = new Thread(r, "MineField-Profile-DB");
				// Daemon threads don't keep the JVM alive at exit if a storage call is still
				// blocked.
				t.setDaemon(true);
				return t;
			});
		}
		return dbExecutor;
	}

	/**
	 * Loads the reward config, makes sure the pool exists, then picks the storage backend;
	 * ensureStorage also reaches this when storage is still null.
	 */
	public static synchronized void load() {
		ProfileRewardsConfig.load();
		getExecutor();
		// MySQL is used only when configured and init leaves it available; otherwise control falls
		// through, so a failed MySQL start still ends with file storage.
		if (AuthConfig.useMysql()) {
			MysqlRewardsStorage mysql = new MysqlRewardsStorage();
			mysql.init();
			if (mysql.isAvailable()) {
				storage = mysql;
				MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Profile rewards storage: MySQL");
				return;
			}
			MineFieldModsAddons.LOGGER.warn("\u001B[33m[MineField Mods Addons]\u001B[0m MySQL profile rewards storage unavailable; falling back to local file storage.");
		}
		FileRewardsStorage file = new FileRewardsStorage();
		file.init();
		storage = file;
		MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Profile rewards storage: File");
	}

	/**
	 * Clears the claim guard so no stale UUIDs survive into a later load; shutdownNow drops queued
	 * DB tasks and interrupts running ones, and the null lets getExecutor rebuild the pool later.
	 */
	public static synchronized void shutdown() {
		CLAIM_IN_PROGRESS.clear();
		if (storage != null) {
			storage.close();
		}
		if (dbExecutor != null) {
			dbExecutor.shutdownNow();
			dbExecutor = null;
		}
	}

	/**
	 * Lazy fallback for callers that run before load.
	 */
	private static RewardsStorage ensureStorage() {
		if (storage == null) {
			load();
		}
		return storage;
	}

	/**
	 * Builds a snapshot on the game thread, then sends the GUI packet only
	 * after the async DB reads complete.
	 */
	public static void openProfileGui(
			ServerPlayer viewer,
			ServerPlayer target,
			boolean updateOnly,
			boolean actionSuccess,
			String feedbackMessage
	) {
		// updateOnly, actionSuccess and feedbackMessage are passed straight into the packet; claim
		// handlers use them to refresh an open GUI with a result message.
		if (viewer == null || target == null) {
			return;
		}
		MinecraftServer server = viewer.getServer();
		if (server == null) {
			return;
		}

		// Captured on the calling thread because stats, inventory and team data come from the live
		// player; only AuthManager and storage calls move to the pool.
		InGameSnapshot snapshot = captureSnapshot(target);
		// Viewing anyone other than yourself is sent to the client as readOnly.
		boolean readOnly = !viewer.getUUID().equals(target.getUUID());
		UUID viewerUuid = viewer.getUUID();
		// Storage is read once here, so the pool task uses this backend even if load later swaps
		// it.
		RewardsStorage activeStorage = ensureStorage();

		getExecutor().submit(() -> {
			String discordId = AuthManager.getDiscordId(snapshot.targetUuid());
			String registerDate = AuthManager.getRegisterDate(snapshot.targetUuid());
			// A blank ID counts as unlinked; an unlinked player gets a notFound record and the
			// level query is skipped.
			boolean linked = discordId != null && !discordId.isBlank();

			RewardsStorage.DiscordLevelRecord levelRecord = linked
					? activeStorage.fetchDiscordLevel(discordId)
					: RewardsStorage.DiscordLevelRecord.notFound("");

			// Runs even when unlinked, with discordId possibly null, so claims keyed by UUID still
			// show as claimed.
			Set<String> claimedKeys = activeStorage.getClaimedRewardKeys(snapshot.targetUuid(), discordId);

			server.execute(() -> {
				// Looked up again by UUID because the viewer may have logged out while the pool
				// task ran; the packet is dropped in that case.
				ServerPlayer liveViewer = server.getPlayerList().getPlayer(viewerUuid);
				if (liveViewer == null) {
					return;
				}
				S2COpenProfileGuiPacket packet = buildPacket(
						snapshot,
						registerDate != null ? registerDate : "\u2014",
						readOnly,
						updateOnly,
						actionSuccess,
						feedbackMessage,
						linked,
						levelRecord,
						claimedKeys
				);
				PacketDistributor.sendToPlayer(liveViewer, packet);
			});
		});
	}

	/**
	 * Counts rewards the player could claim right now and, if any exist, sends a chat line with a
	 * clickable /perfil link; all storage reads run on the pool.
	 */
	public static void checkAndNotifyPendingRewardsOnLogin(ServerPlayer player) {
		if (player == null || !ProfileRewardsConfig.isNotifyPendingRewardsOnLogin()) {
			return;
		}
		MinecraftServer server = player.getServer();
		if (server == null) {
			return;
		}
		UUID playerUuid = player.getUUID();
		RewardsStorage activeStorage = ensureStorage();

		getExecutor().submit(() -> {
			String discordId = AuthManager.getDiscordId(playerUuid);
			if (discordId == null || discordId.isBlank()) {
				return;
			}
			RewardsStorage.DiscordLevelRecord levelRecord = activeStorage.fetchDiscordLevel(discordId);
			// Nothing is sent when the level store is down or has no row for this ID.
			if (!levelRecord.found() || !levelRecord.dbAvailable()) {
				return;
			}
			// The level is the higher of the level derived from XP and the stored level, with a
			// floor of 1; e.g. XP worth level 7 with a stored 5 gives 7, and both at 0 gives 1.
			// handleClaimReward uses the same formula, so this count matches what a claim would
			// accept.
			int currentLevel = Math.max(1, Math.max(DiscordLevelMath.getLevelProgress(levelRecord.experience()).level(), levelRecord.level()));
			Set<String> claimedKeys = activeStorage.getClaimedRewardKeys(playerUuid, discordId);
			List<ResolvedReward> resolved = ProfileRewardsConfig.getResolvedRewardsForPlayer(currentLevel);
			int pending = 0;
			for (ResolvedReward r : resolved) {
				// A reward is pending only when it is unlocked and its key is not in the claimed
				// set.
				if (currentLevel >= r.requiredLevel() && !claimedKeys.contains(r.rewardKey())) {
					pending++;
				}
			}
			if (pending <= 0) {
				return;
			}

			// Copied to a final local so the game-thread lambda can capture it.
			final int count = pending;
			server.execute(() -> {
				ServerPlayer livePlayer = server.getPlayerList().getPlayer(playerUuid);
				if (livePlayer == null) {
					return;
				}
				// Clicking runs /perfil and hovering shows a translated hint.
				MutableComponent openPerfil = Component.literal("/perfil")
						.withStyle(style -> style
								.withColor(ChatFormatting.GREEN)
								.withBold(true)
								.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/perfil"))
								.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("chat.minefield.profile.hover_open"))));
				// The pending count fills the prefix key's argument, and the clickable command
				// sits between prefix and suffix.
				livePlayer.sendSystemMessage(Component.translatable("chat.minefield.profile.login_pending_prefix", count)
						.append(openPerfil)
						.append(Component.translatable("chat.minefield.profile.login_pending_suffix")));
			});
		});
	}

	/**
	 * Server-authoritative claim. Level, duplicate and inventory capacity
	 * checks all run on the server; the client packet only names the reward.
	 */
	public static void handleClaimReward(ServerPlayer player, String rewardKey) {
		// Null or blank keys are ignored without feedback.
		if (player == null || rewardKey == null || rewardKey.isBlank()) {
			return;
		}
		MinecraftServer server = player.getServer();
		if (server == null) {
			return;
		}
		UUID playerUuid = player.getUUID();
		// add fails when this player already has a claim running, so overlapping requests are
		// turned away instead of being recorded twice.
		if (!CLAIM_IN_PROGRESS.add(playerUuid)) {
			sendFailureFeedback(player, Component.translatable("gui.minefield.profile.msg.claim_busy").getString());
			return;
		}
		RewardsStorage activeStorage = ensureStorage();
		// "ALL" in any letter case, ignoring surrounding spaces, claims every unlocked unclaimed
		// reward; any other text is treated as a single reward key.
		boolean claimAll = "ALL".equalsIgnoreCase(rewardKey.trim());
		getExecutor().submit(() -> {
			// This try covers the pool task up to the hand-off, so the outer catch releases the
			// guard if anything throws along the way.
			try {
				String discordId = AuthManager.getDiscordId(playerUuid);
				if (discordId == null || discordId.isBlank()) {
					// Each early failure hops back to the game thread to send feedback, and it
					// releases the guard in finally, so the guard is freed even if the player left
					// or the feedback throws.
					server.execute(() -> {
						try {
							ServerPlayer live = server.getPlayerList().getPlayer(playerUuid);
							if (live != null) {
								sendFailureFeedback(live, Component.translatable("gui.minefield.profile.msg.not_linked").getString());
							}
						} finally {
							CLAIM_IN_PROGRESS.remove(playerUuid);
						}
					});
					return;
				}

				RewardsStorage.DiscordLevelRecord levelRecord = activeStorage.fetchDiscordLevel(discordId);
				if (!levelRecord.dbAvailable() || !levelRecord.found()) {
					// A storage outage takes precedence over a missing record in the message
					// shown.
					String msgKey = !levelRecord.dbAvailable()
							? "gui.minefield.profile.msg.db_unavailable"
							: "gui.minefield.profile.msg.no_discord_data";
					server.execute(() -> {
						try {
							ServerPlayer live = server.getPlayerList().getPlayer(playerUuid);
							if (live != null) {
								sendFailureFeedback(live, Component.translatable(msgKey).getString());
							}
						} finally {
							CLAIM_IN_PROGRESS.remove(playerUuid);
						}
					});
					return;
				}

				// Same level formula as the login check, so both paths agree on what is unlocked.
				int currentLevel = Math.max(1, Math.max(DiscordLevelMath.getLevelProgress(levelRecord.experience()).level(), levelRecord.level()));
				Set<String> alreadyClaimed = activeStorage.getClaimedRewardKeys(playerUuid, discordId);

				// Holds the rewards that passed the level and duplicate checks; they still have to
				// pass the inventory simulation.
				List<ResolvedReward> candidates = new ArrayList<>();
				if (claimAll) {
					for (ResolvedReward r : ProfileRewardsConfig.getResolvedRewardsForPlayer(currentLevel)) {
						if (currentLevel >= r.requiredLevel() && !alreadyClaimed.contains(r.rewardKey())) {
							candidates.add(r);
						}
					}
					// Nothing unlocked and unclaimed: the player gets none_available instead of an
					// empty success.
					if (candidates.isEmpty()) {
						server.execute(() -> {
							try {
								ServerPlayer live = server.getPlayerList().getPlayer(playerUuid);
								if (live != null) {
									sendFailureFeedback(live, Component.translatable("gui.minefield.profile.msg.none_available").getString());
								}
							} finally {
								CLAIM_IN_PROGRESS.remove(playerUuid);
							}
						});
						return;
					}
				} else {
					// Looked up by the trimmed key; a null result means the key does not resolve
					// at this level.
					ResolvedReward single = ProfileRewardsConfig.findRewardByKey(rewardKey.trim(), currentLevel);
					if (single == null) {
						server.execute(() -> {
							try {
								ServerPlayer live = server.getPlayerList().getPlayer(playerUuid);
								if (live != null) {
									sendFailureFeedback(live, Component.translatable("gui.minefield.profile.msg.reward_not_found").getString());
								}
							} finally {
								CLAIM_IN_PROGRESS.remove(playerUuid);
							}
						});
						return;
					}
					// The message carries the required level as its argument.
					if (currentLevel < single.requiredLevel()) {
						server.execute(() -> {
							try {
								ServerPlayer live = server.getPlayerList().getPlayer(playerUuid);
								if (live != null) {
									sendFailureFeedback(live, Component.translatable("gui.minefield.profile.msg.level_locked", single.requiredLevel()).getString());
								}
							} finally {
								CLAIM_IN_PROGRESS.remove(playerUuid);
							}
						});
						return;
					}
					// This is the pre-check against keys already stored; tryRecordClaim decides
					// again when the claim is written.
					if (alreadyClaimed.contains(single.rewardKey())) {
						server.execute(() -> {
							try {
								ServerPlayer live = server.getPlayerList().getPlayer(playerUuid);
								if (live != null) {
									sendFailureFeedback(live, Component.translatable("gui.minefield.profile.msg.already_claimed").getString());
								}
							} finally {
								CLAIM_IN_PROGRESS.remove(playerUuid);
							}
						});
						return;
					}
					candidates.add(single);
				}

				// Final copies for capture by the nested lambdas.
				final String finalDiscordId = discordId;
				final List<ResolvedReward> finalCandidates = candidates;

				// The inventory simulation needs the live inventory, so it runs on the game thread
				// before any claim is recorded.
				server.execute(() -> {
					ServerPlayer live = server.getPlayerList().getPlayer(playerUuid);
					// Player gone before the simulation: nothing was recorded, so only the guard
					// is released.
					if (live == null) {
						CLAIM_IN_PROGRESS.remove(playerUuid);
						return;
					}

					// Simulate inventory capacity — rewards that will not fit stay UNCLAIMED
					// and remain available; never notify the client of a successful claim
					// that left the player without their item.
					List<ResolvedReward> fitCandidates = filterFittingRewards(live, finalCandidates);
					// Not even one candidate fits, so the whole request fails with inventory_full
					// and no storage writes happen.
					if (fitCandidates.isEmpty()) {
						try {
							sendFailureFeedback(live, Component.translatable("gui.minefield.profile.msg.inventory_full").getString());
						} finally {
							CLAIM_IN_PROGRESS.remove(playerUuid);
						}
						return;
					}

					// Back on the pool for the writes, so only rewards that fit are ever recorded.
					getExecutor().submit(() -> {
						List<ResolvedReward> confirmed = new ArrayList<>();
						// One-element array because the lambda below can capture only effectively
						// final locals.
						final boolean[] dbFailed = {false};
						try {
							for (ResolvedReward cand : fitCandidates) {
								String type = cand.isCategory() ? "category" : "level";
								// A false return leaves the reward out of confirmed, and it is
								// neither delivered nor counted.
								if (activeStorage.tryRecordClaim(playerUuid, finalDiscordId, cand.rewardKey(), type)) {
									confirmed.add(cand);
								}
							}
						} catch (Throwable t) {
							// A throw stops the loop; rewards recorded before it stay in confirmed
							// and are still delivered.
							dbFailed[0] = true;
							MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Unexpected DB error claiming reward", t);
						}

						// Delivery changes the inventory and the world, so it returns to the game
						// thread.
						server.execute(() -> {
							try {
								ServerPlayer targetPlayer = server.getPlayerList().getPlayer(playerUuid);
								// Player gone: nothing is delivered, and finally still releases
								// the guard.
								if (targetPlayer == null) {
									return;
								}

								// Nothing was recorded, so nothing is delivered. The player sees
								// db_unavailable after the storage error caught above, otherwise
								// already_claimed.
								if (confirmed.isEmpty()) {
									String emptyKey = dbFailed[0]
											? "gui.minefield.profile.msg.db_unavailable"
											: "gui.minefield.profile.msg.already_claimed";
									sendFailureFeedback(targetPlayer, Component.translatable(emptyKey).getString());
									openProfileGui(targetPlayer, targetPlayer, true, false,
											Component.translatable(emptyKey).getString());
									return;
								}

								// Delivery follows recording, so each delivered reward already has
								// its claim stored.
								for (ResolvedReward granted : confirmed) {
									deliverReward(server, targetPlayer, granted, finalDiscordId);
								}
								// Marks the inventory dirty and syncs the open container, so the
								// client sees the new items without waiting.
								targetPlayer.getInventory().setChanged();
								targetPlayer.containerMenu.broadcastChanges();

								// Level-up and orb sounds at the player's position; a null player
								// argument makes every nearby client hear them.
								targetPlayer.level().playSound(null, targetPlayer.blockPosition(),
										SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8F, 1.25F);
								targetPlayer.level().playSound(null, targetPlayer.blockPosition(),
										SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.7F, 1.15F);

								String feedback;
								// A single-key claim reports the reward title. With ALL and some
								// rewards that did not fit, the partial message shows confirmed
								// against candidates: e.g. 3 candidates, 2 fitting and both
								// recorded gives 2 of 3. With ALL and every reward fitting, the
								// multi message shows the confirmed count.
								if (confirmed.size() == 1 && !claimAll) {
									ResolvedReward one = confirmed.getFirst();
									feedback = Component.translatable("gui.minefield.profile.msg.claimed_single", one.definition().title).getString();
									targetPlayer.sendSystemMessage(Component.translatable("chat.minefield.profile.claimed_single", one.definition().title));
								} else if (fitCandidates.size() < finalCandidates.size()) {
									// Partial claim: some rewards did not fit.
									feedback = Component.translatable("gui.minefield.profile.msg.claimed_partial", confirmed.size(), finalCandidates.size()).getString();
									targetPlayer.sendSystemMessage(Component.translatable("chat.minefield.profile.claimed_multi", confirmed.size()));
								} else {
									feedback = Component.translatable("gui.minefield.profile.msg.claimed_multi", confirmed.size()).getString();
									targetPlayer.sendSystemMessage(Component.translatable("chat.minefield.profile.claimed_multi", confirmed.size()));
								}

								// Reopens the GUI in update mode so the reward states and the
								// feedback refresh in place.
								openProfileGui(targetPlayer, targetPlayer, true, true, feedback);
							} finally {
								CLAIM_IN_PROGRESS.remove(playerUuid);
							}
						});
					});
				});
			} catch (Throwable t) {
				// Catches anything thrown before the nested tasks take over and releases the guard
				// on the game thread.
				MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Error in handleClaimReward", t);
				server.execute(() -> CLAIM_IN_PROGRESS.remove(playerUuid));
			}
		});
	}

	// ── Inventory simulation ─────────────────────────────────────────────────

	/**
	 * Simulates inserting every candidate reward into a copy of the player's
	 * main inventory. A reward is accepted only if ALL of its stacks fit.
	 */
	private static List<ResolvedReward> filterFittingRewards(ServerPlayer player, List<ResolvedReward> candidates) {
		// Works on copies of the main inventory slots only, so the real inventory is never changed
		// by the simulation.
		List<ItemStack> simSlots = new ArrayList<>(player.getInventory().items.size());
		for (ItemStack original : player.getInventory().items) {
			simSlots.add(original.isEmpty() ? ItemStack.EMPTY : original.copy());
		}

		// Bank money is simulated as coins only when no bank account is found; if the currency mod
		// is absent, bankAccount is always null.
		boolean lcLoaded = ModList.get().isLoaded("lightmanscurrency");
		Object bankAccount = lcLoaded ? ATMMenu.getBankAccount(player) : null;

		List<ResolvedReward> accepted = new ArrayList<>();
		for (ResolvedReward reward : candidates) {
			// Each reward's stacks are built with the same splitting and coin conversion that
			// delivery uses.
			List<ItemStack> stacks = buildRewardStacks(reward.definition(), bankAccount == null);
			// A copy is taken before each attempt because trySimulateInsertAll can leave partial
			// placements behind when it fails.
			List<ItemStack> backup = new ArrayList<>(simSlots.size());
			for (ItemStack s : simSlots) {
				backup.add(s.isEmpty() ? ItemStack.EMPTY : s.copy());
			}
			// Accepted rewards keep their simulated placements, so later candidates see the space
			// left after earlier ones; e.g. one free slot accepts the first reward that needs one
			// slot and refuses the next.
			if (trySimulateInsertAll(simSlots, stacks)) {
				accepted.add(reward);
			} else {
				// Roll back any partial placements — a failed reward leaves
				// the simulation untouched so the next candidate sees the
				// real free space again.
				simSlots = backup;
			}
		}
		// Accepted rewards keep the candidates' order.
		return accepted;
	}

	/**
	 * Builds the full item stack list a reward would hand out. When
	 * {@code convertBankMoneyToCoins} is true, any bank-money portion is
	 * expanded into physical coins (used when the cash does not go into
	 * the bank).
	 */
	private static List<ItemStack> buildRewardStacks(RewardDefinition def, boolean convertBankMoneyToCoins) {
		// Rewards that give only XP, chunk claims or commands produce an empty list, which always
		// fits the simulation.
		List<ItemStack> stacks = new ArrayList<>();

		if (def.items != null) {
			for (RewardItemEntry entry : def.items) {
				// Null entries, missing IDs and non-positive counts are skipped silently.
				if (entry == null || entry.item == null || entry.count <= 0) {
					continue;
				}
				// tryParse returns null for a malformed ID instead of throwing.
				ResourceLocation rl = ResourceLocation.tryParse(entry.item.trim());
				if (rl == null) {
					continue;
				}
				// The item registry returns air for unknown IDs, and skipping air keeps bad config
				// entries from adding empty stacks.
				Item item = BuiltInRegistries.ITEM.get(rl);
				if (item == Items.AIR) {
					continue;
				}
				addSplitStacks(stacks, item, entry.count);
			}
		}

		// Coins are built only when the caller asks for conversion and there is money to convert.
		if (convertBankMoneyToCoins && def.bankMoney > 0L) {
			ATMMenu.CoinDef[] defs = ATMMenu.getCoreCoinDefs(def.currencyChain);
			long rem = def.bankMoney;
			// Walks the coin defs in the order returned and takes as many of each coin as fit into
			// the remainder; e.g. with coins worth 100 and 10 in that order, 257 gives two 100s
			// and five 10s, and the 7 left over is dropped.
			for (ATMMenu.CoinDef coin : defs) {
				if (coin.value() > 0L && rem >= coin.value() && coin.item() != Items.AIR) {
					long count = rem / coin.value();
					rem %= coin.value();
					// The coin count is a long and is capped at Integer.MAX_VALUE before splitting
					// into stacks.
					addSplitStacks(stacks, coin.item(), (int) Math.min(Integer.MAX_VALUE, count));
				}
			}
			// Any remainder smaller than the available coins is not handed out.
		}

		return stacks;
	}

	/**
	 * Splits a count into full stacks plus a remainder; e.g. 150 of an item that stacks to 64
	 * gives 64, 64 and 22. Zero or negative counts add nothing.
	 */
	private static void addSplitStacks(List<ItemStack> out, Item item, int totalCount) {
		// The floor of 1 keeps the loop moving even if an item reports a max stack size of 0.
		int maxStack = Math.max(1, new ItemStack(item).getMaxStackSize());
		int rem = totalCount;
		while (rem > 0) {
			int chunk = Math.min(maxStack, rem);
			out.add(new ItemStack(item, chunk));
			rem -= chunk;
		}
	}

	/** Merges into existing compatible stacks first, then fills empty slots. */
	private static boolean trySimulateInsertAll(List<ItemStack> simSlots, List<ItemStack> stacks) {
		// Changes simSlots in place, one stack at a time, and returns true only if every stack is
		// placed completely.
		for (ItemStack incoming : stacks) {
			int toPlace = incoming.getCount();
			int maxStack = incoming.getMaxStackSize();
			// Prefer merging into existing compatible stacks first.
			for (int i = 0; i < simSlots.size() && toPlace > 0; i++) {
				ItemStack existing = simSlots.get(i);
				// Merging needs the same item and the same data components, so for example a named
				// item never merges into a plain one.
				if (existing.isEmpty() || !ItemStack.isSameItemSameComponents(existing, incoming)) {
					continue;
				}
				// Free space is measured against the incoming stack's limit; e.g. 40 existing with
				// a limit of 64 takes 24 more.
				int space = maxStack - existing.getCount();
				if (space > 0) {
					int add = Math.min(space, toPlace);
					existing.grow(add);
					toPlace -= add;
				}
			}
			// Then fill empty slots.
			for (int i = 0; i < simSlots.size() && toPlace > 0; i++) {
				if (!simSlots.get(i).isEmpty()) {
					continue;
				}
				int add = Math.min(maxStack, toPlace);
				// The copy keeps the incoming stack's components, so later incoming stacks in the
				// same reward can merge into it.
				ItemStack copy = incoming.copy();
				copy.setCount(add);
				simSlots.set(i, copy);
				toPlace -= add;
			}
			// Returns at the first stack that cannot be fully placed, leaving earlier placements
			// in simSlots, which is why the caller keeps a backup.
			if (toPlace > 0) {
				return false;
			}
		}
		return true;
	}

	// ── Reward delivery ───────────────────────────────────────────────────────

	/**
	 * Delivers one validated reward, in this order:
	 *   1. Bank money → Lightman's Currency bank account, if available.
	 *   2. Items, plus physical coins when the bank deposit did not happen →
	 *      main inventory (overflow drops at the player's feet).
	 *   3. Bonus claims → OPAC.
	 *   4. Minecraft experience levels → vanilla XP.
	 *   5. Commands → run as the server with permission level 4.
	 */
	private static void deliverReward(MinecraftServer server, ServerPlayer player, ResolvedReward reward, String discordId) {
		// Runs on the game thread after the claim is recorded; the steps below run in a fixed
		// order, and a failing command does not undo the steps before it.
		RewardDefinition def = reward.definition();

		boolean bankDeposited = false;
		// A deposit is attempted only when the currency mod is loaded; otherwise bankDeposited
		// stays false and the cash becomes coins below.
		if (def.bankMoney > 0L && ModList.get().isLoaded("lightmanscurrency")) {
			bankDeposited = tryDepositBankMoney(player, def.bankMoney, def.currencyChain);
		}

		// When the bank deposit did not happen, only the cash portion is
		// converted into physical coins — items are handed out regardless.
		List<ItemStack> toGive = buildRewardStacks(def, def.bankMoney > 0L && !bankDeposited);
		for (ItemStack stack : toGive) {
			// Inventory.add leaves the unplaced remainder in the stack, so dropping it hands out
			// only the part that did not fit.
			if (!player.getInventory().add(stack)) {
				player.drop(stack, false);
			}
		}

		if (def.bonusClaims > 0) {
			// The multiplier is resolved again at delivery, while the GUI text used the value
			// captured in the snapshot.
			double multiplier = def.useChunkBonusMultiplier
					? PlaceholderBridge.resolveBonusMultiplier(player, null)
					: 1.0D;
			int finalClaims = resolveFinalBonusClaims(def, multiplier);
			OpacClaimsManager.addBonusClaims(player, finalClaims);
		}

		if (def.xpLevels > 0) {
			player.giveExperienceLevels(def.xpLevels);
		}

		if (def.commands != null && !def.commands.isEmpty()) {
			// Placeholders are filled by plain text replacement; e.g. "give %player%
			// minecraft:diamond 1" for a player named Steve becomes "give Steve minecraft:diamond
			// 1". A null Discord ID becomes an empty string.
			String playerName = player.getName().getString();
			String uuidStr = player.getUUID().toString();
			String levelStr = String.valueOf(reward.requiredLevel());
			String categoryName = reward.rankCategory().displayName();
			String discStr = discordId != null ? discordId : "";
			for (String rawCmd : def.commands) {
				if (rawCmd == null || rawCmd.isBlank()) continue;
				String cmd = rawCmd.trim();
				// A leading slash is removed because the command is dispatched as raw command
				// text.
				if (cmd.startsWith("/")) cmd = cmd.substring(1);
				cmd = cmd
						.replace("%player%", playerName)
						.replace("%uuid%", uuidStr)
						.replace("%level%", levelStr)
						.replace("%category%", categoryName)
						.replace("%discord_id%", discStr);
				try {
					// Runs as the server source at permission level 4 with output suppressed, so
					// commands act with full operator rights and print nothing to the player.
					server.getCommands().performPrefixedCommand(
							server.createCommandSourceStack().withSuppressedOutput().withPermission(4),
							cmd
					);
				} catch (Exception e) {
					// A failing command is logged, and the remaining commands still run.
					MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Error executing reward command '{}': {}", cmd, e.getMessage());
				}
			}
		}
	}

	/**
	 * Deposits through reflection so this class has no compile-time link to the currency mod; true
	 * means the deposit call returned without throwing.
	 */
	private static boolean tryDepositBankMoney(ServerPlayer player, long amount, String chain) {
		// Nothing to deposit counts as success.
		if (amount <= 0L) return true;
		try {
			Object account = ATMMenu.getBankAccount(player);
			if (account == null) return false;

			// Class.forName throws when the currency mod is absent; the catch below turns that
			// into false, and the caller then pays in coins.
			Class<?> moneyValueClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue");
			Object moneyValue = ATMMenu.createCoinValue(amount, chain);

			// The deposit is looked up at run time by name and the MoneyValue parameter type.
			account.getClass().getMethod("depositMoney", moneyValueClass).invoke(account, moneyValue);

			// Log the deposit through the first matching notification method; the
			// deposit itself already succeeded, so logging failures are ignored.
			for (Method m : account.getClass().getMethods()) {
				if (m.getName().equals("LogInteraction") || m.getName().equals("pushLocalNotification")) {
					Class<?>[] params = m.getParameterTypes();
					// isAssignableFrom accepts a parameter typed Player or any supertype of it.
					if (params.length == 3 && params[0].isAssignableFrom(Player.class) && params[2] == boolean.class) {
						try {
							m.invoke(account, player, moneyValue, true);
							return true;
						} catch (Exception ignored) {
							return true;
						}
					}
				}
			}
			// No matching notification method is not an error, because the deposit already went
			// through.
			return true;
		} catch (Throwable t) {
			// Any failure up to and including the deposit returns false, so deliverReward falls
			// back to physical coins.
			MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Could not deposit bank reward ({}): {}", amount, t.getMessage());
			return false;
		}
	}

	/**
	 * Plays a refusal sound and reopens the GUI in update mode with the message; every claim
	 * failure path above reports through here.
	 */
	private static void sendFailureFeedback(ServerPlayer player, String message) {
		player.level().playSound(null, player.blockPosition(),
				SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.7F, 1.0F);
		openProfileGui(player, player, true, false, message);
	}

	// ── Public API ───────────────────────────────────────────────────────────

	public static int resetRewards(UUID targetUuid) {
		// The int comes straight from storage; this call runs on the caller's thread, not on the
		// pool.
		return ensureStorage().resetPlayerClaims(targetUuid);
	}

	public static boolean setLocalTestXp(ServerPlayer target, long xp) {
		if (target == null) return false;
		// Runs synchronously on the caller's thread, storing the XP against the player's UUID and
		// name.
		return ensureStorage().setLocalTestXp(target.getUUID(), target.getName().getString(), xp);
	}

	// ── Snapshot + packet building ───────────────────────────────────────────

	private static InGameSnapshot captureSnapshot(ServerPlayer target) {
		// Reads everything on the game thread; the result is immutable and later passed to the
		// pool task.
		ServerStatsCounter sc = target.getStats();

		// Stats are read as unsigned, so a counter that went negative shows as a large value
		// instead of a negative one; e.g. -1 becomes 4294967295. The sums are done in long, so
		// adding several counters cannot overflow int.
		long playTime = Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)));
		long walkCm = Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.WALK_ONE_CM)))
				+ Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.SPRINT_ONE_CM)))
				+ Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.CROUCH_ONE_CM)));
		long mountedCm = Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.HORSE_ONE_CM)))
				+ Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.PIG_ONE_CM)))
				+ Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.STRIDER_ONE_CM)))
				+ Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.MINECART_ONE_CM)))
				+ Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.BOAT_ONE_CM)));
		long flightCm = Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.AVIATE_ONE_CM)))
				+ Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.FLY_ONE_CM)));
		long swimCm = Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.SWIM_ONE_CM)))
				+ Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.WALK_ON_WATER_ONE_CM)))
				+ Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.WALK_UNDER_WATER_ONE_CM)))
				+ Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.CLIMB_ONE_CM)));
		// The total is the sum of the four groups, all in centimetres as the stat names say.
		long totalDistCm = walkCm + mountedCm + flightCm + swimCm;

		// Count stats are clamped to 0 instead of being read as unsigned.
		int mobKills = Math.max(0, sc.getValue(Stats.CUSTOM.get(Stats.MOB_KILLS)));
		int playerKills = Math.max(0, sc.getValue(Stats.CUSTOM.get(Stats.PLAYER_KILLS)));
		int deaths = Math.max(0, sc.getValue(Stats.CUSTOM.get(Stats.DEATHS)));
		long dmgDealt = Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.DAMAGE_DEALT)));
		long dmgTaken = Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.DAMAGE_TAKEN)));
		int jumps = Math.max(0, sc.getValue(Stats.CUSTOM.get(Stats.JUMP)));

		long timeSinceDeath = Integer.toUnsignedLong(sc.getValue(Stats.CUSTOM.get(Stats.TIME_SINCE_DEATH)));

		long blocksMined = 0L;
		// Sums mined counts over every registered block and crafted counts over every registered
		// item, so the cost grows with registry size on each profile open.
		for (Block block : BuiltInRegistries.BLOCK) {
			blocksMined += Math.max(0, sc.getValue(Stats.BLOCK_MINED.get(block)));
		}
		long itemsCrafted = 0L;
		for (Item item : BuiltInRegistries.ITEM) {
			itemsCrafted += Math.max(0, sc.getValue(Stats.ITEM_CRAFTED.get(item)));
		}

		S2COpenProfileGuiPacket.CharacterStats charStats = new S2COpenProfileGuiPacket.CharacterStats(
				playTime, walkCm, mountedCm, flightCm, swimCm, totalDistCm,
				mobKills, playerKills, deaths, dmgDealt, dmgTaken,
				blocksMined, itemsCrafted, jumps, timeSinceDeath,
				target.getHealth(), target.getMaxHealth(), target.experienceLevel,
				target.level().dimension().location().toString(),
				target.gameMode.getGameModeForPlayer().getName()
		);

		OpacClaimsManager.ClaimStats claimStats = OpacClaimsManager.getClaimStats(target);
		OpacClaimsManager.ForceloadStats flStats = OpacClaimsManager.getForceloadStats(target);

		long invMain = EconomyPaymentHelper.getInventoryBalance(target, "main");
		long bankMain = EconomyPaymentHelper.getBankBalance(target, "main");
		long bankVip = EconomyPaymentHelper.getBankBalance(target, "vip_coins");

		// Counts brass coins in the main inventory slots only.
		int brassCoins = 0;
		for (ItemStack stack : target.getInventory().items) {
			if (!stack.isEmpty() && stack.is(ModItems.BRASS_COIN.get())) {
				brassCoins += stack.getCount();
			}
		}

		S2COpenProfileGuiPacket.TerritoryEconomy territory = new S2COpenProfileGuiPacket.TerritoryEconomy(
				claimStats.usedClaims(),
				claimStats.defaultClaims(),
				claimStats.bonusClaims(),
				claimStats.totalClaims(),
				flStats.usedForceloads(),
				flStats.maxForceloads(),
				OpacClaimsManager.isOpacLoaded(),
				ATMMenu.formatChainValue("main", invMain),
				ATMMenu.formatChainValue("main", bankMain),
				ATMMenu.formatChainValue("vip_coins", bankVip),
				brassCoins
		);

		// Team members are copied into packet records so the packet does not hold the bridge's
		// objects.
		FtbTeamsBridge.DetailedTeamInfo detailed = FtbTeamsBridge.getDetailedTeamInfo(target);
		List<S2COpenProfileGuiPacket.TeamMember> pktMembers = new ArrayList<>(detailed.members().size());
		for (FtbTeamsBridge.TeamMemberEntry m : detailed.members()) {
			pktMembers.add(new S2COpenProfileGuiPacket.TeamMember(
					m.uuid(), m.name(), m.role(), m.online(), m.dimension()));
		}
		S2COpenProfileGuiPacket.TeamInfo teamInfo = new S2COpenProfileGuiPacket.TeamInfo(
				detailed.hasTeam(), detailed.teamId(), detailed.teamName(), detailed.teamType(),
				detailed.description(), detailed.teamColorRgb(),
				detailed.ownerName(), detailed.playerRole(),
				detailed.memberCount(), detailed.onlineCount(),
				detailed.allyCount(), pktMembers
		);

		// Stored in the snapshot so the claim counts in the GUI text are computed with this one
		// value.
		double bonusMultiplier = PlaceholderBridge.resolveBonusMultiplier(target, null);

		return new InGameSnapshot(target.getUUID(), target.getName().getString(), charStats, territory, teamInfo, bonusMultiplier);
	}

	private static S2COpenProfileGuiPacket buildPacket(
			InGameSnapshot snapshot,
			String registerDate,
			boolean readOnly,
			boolean updateOnly,
			boolean actionSuccess,
			String feedbackMessage,
			boolean linked,
			RewardsStorage.DiscordLevelRecord levelRecord,
			Set<String> claimedKeys
	) {
		// Without a stored record, XP is treated as 0 and the level as 1, whatever the progress
		// math gives.
		long xp = levelRecord.found() ? levelRecord.experience() : 0L;
		LevelProgress progress = DiscordLevelMath.getLevelProgress(xp);
		int effectiveLevel = levelRecord.found() ? Math.max(progress.level(), levelRecord.level()) : 1;
		// The rank category follows the effective level used for unlocking.
		RankCategory rank = RankCategory.fromLevel(effectiveLevel);

		// Resolved for the effective level, so the reward list matches what a claim at this level
		// would check.
		List<ResolvedReward> resolvedList = ProfileRewardsConfig.getResolvedRewardsForPlayer(effectiveLevel);
		List<S2COpenProfileGuiPacket.RewardEntry> entries = new ArrayList<>(resolvedList.size());
		int claimableCount = 0;

		for (ResolvedReward rr : resolvedList) {
			// 2 = claimed, 1 = claimable, 0 = locked
			byte state;
			// Claimed takes priority, so a reward stays shown as claimed even when the account is
			// unlinked or the store is down.
			if (claimedKeys.contains(rr.rewardKey())) {
				state = S2COpenProfileGuiPacket.RewardEntry.STATE_CLAIMED;
			} else if (!linked || !levelRecord.dbAvailable() || !levelRecord.found() || effectiveLevel < rr.requiredLevel()) {
				state = S2COpenProfileGuiPacket.RewardEntry.STATE_LOCKED;
			} else {
				state = S2COpenProfileGuiPacket.RewardEntry.STATE_AVAILABLE;
				// Only available rewards are counted, and the count is sent with the Discord info.
				claimableCount++;
			}

			RewardDefinition def = rr.definition();
			// Both texts use the snapshot's multiplier, so the claim numbers shown match the
			// values at capture time.
			String summary = buildSummaryLine(def, snapshot.bonusClaimMultiplier());
			List<String> details = buildDetailLines(def, snapshot.bonusClaimMultiplier());
			entries.add(new S2COpenProfileGuiPacket.RewardEntry(
					rr.rewardKey(),
					rr.isCategory(),
					rr.requiredLevel(),
					rr.rankCategory().id(),
					rr.rankCategory().colorRgb(),
					rr.rankCategory().badgeIndex(),
					def.title,
					def.description,
					def.iconItem,
					summary,
					details,
					state
			));
		}

		// Level progress fields come from the XP math, while level and rank use effectiveLevel,
		// which can be higher than the XP level.
		S2COpenProfileGuiPacket.DiscordInfo discordInfo = new S2COpenProfileGuiPacket.DiscordInfo(
				linked,
				levelRecord.dbAvailable(),
				levelRecord.discordId(),
				levelRecord.username(),
				xp,
				levelRecord.points(),
				levelRecord.totalMessages(),
				effectiveLevel,
				levelRecord.ranking(),
				progress.currentLevelXp(),
				progress.neededForNext(),
				progress.percentage(),
				rank.id(),
				rank.displayName(),
				rank.colorRgb(),
				rank.badgeIndex(),
				claimableCount
		);

		// A null feedback message is sent as an empty string.
		return new S2COpenProfileGuiPacket(
				snapshot.targetUuid(),
				snapshot.targetName(),
				registerDate,
				readOnly,
				updateOnly,
				actionSuccess,
				feedbackMessage != null ? feedbackMessage : "",
				snapshot.stats(),
				snapshot.territory(),
				snapshot.team(),
				discordInfo,
				entries
		);
	}

	/**
	 * Scales the base chunk claims and rounds half up, e.g. 5 claims at 1.5 gives round(7.5) = 8.
	 * A multiplier of 1.0 or less keeps the base 5, and a positive scaled result never falls below
	 * 1.
	 */
	private static int resolveFinalBonusClaims(RewardDefinition def, double multiplier) {
		if (def.bonusClaims <= 0) return 0;
		// The negated comparison sends NaN into the scaling branch, where round gives 0 and the
		// floor of 1 applies.
		if (def.useChunkBonusMultiplier && !(multiplier <= 1.0D)) {
			int scaled = (int) Math.round(def.bonusClaims * multiplier);
			return Math.max(1, scaled);
		}
		return def.bonusClaims;
	}

	/**
	 * Joins the parts with a bullet; only the first item is named, and the rest are shown as a
	 * count.
	 */
	private static String buildSummaryLine(RewardDefinition def, double bonusMultiplier) {
		List<String> parts = new ArrayList<>();
		if (def.bankMoney > 0L) {
			parts.add(ATMMenu.formatChainValue(def.currencyChain, def.bankMoney));
		}
		if (def.bonusClaims > 0) {
			int finalClaims = resolveFinalBonusClaims(def, bonusMultiplier);
			parts.add("+" + finalClaims + " Chunks");
		}
		if (def.items != null && !def.items.isEmpty()) {
			// Only the first item gets a short name; e.g. three items give "2x Name" followed by
			// "+2 más".
			RewardItemEntry first = def.items.getFirst();
			parts.add(first.count + "x " + resolveItemShortName(first.item));
			if (def.items.size() > 1) {
				parts.add("+" + (def.items.size() - 1) + " más");
			}
		}
		if (def.xpLevels > 0) {
			parts.add("+" + def.xpLevels + " Nv.XP");
		}
		// The command label appears only when nothing else would be shown.
		if (def.commands != null && !def.commands.isEmpty() && parts.isEmpty()) {
			parts.add("Recompensa especial");
		}
		// A reward with nothing to show gets a dash.
		return parts.isEmpty() ? "\u2014" : String.join(" \u2022 ", parts);
	}

	/**
	 * Unlike the summary, this lists every item and shows the base claims alongside the
	 * multiplier.
	 */
	private static List<String> buildDetailLines(RewardDefinition def, double bonusMultiplier) {
		List<String> lines = new ArrayList<>();
		if (def.bankMoney > 0L) {
			lines.add("Banco (" + def.currencyChain + "): +" + ATMMenu.formatChainValue(def.currencyChain, def.bankMoney));
		}
		if (def.bonusClaims > 0) {
			int finalClaims = resolveFinalBonusClaims(def, bonusMultiplier);
			// When the multiplier is in effect, the line shows base times multiplier, e.g. 5
			// claims at 1.5 show "+8 (5 x1.5 VIP)".
			if (def.useChunkBonusMultiplier && bonusMultiplier > 1.0D) {
				lines.add("Bonus Chunk Claims: +" + finalClaims + " (" + def.bonusClaims + " x" + bonusMultiplier + " VIP)");
			} else if (def.useChunkBonusMultiplier) {
				lines.add("Bonus Chunk Claims: +" + finalClaims + " (Aplica bonus VIP)");
			} else {
				lines.add("Bonus Chunk Claims: +" + finalClaims);
			}
		}
		if (def.xpLevels > 0) {
			lines.add("Experiencia Minecraft: +" + def.xpLevels + " niveles");
		}
		if (def.items != null) {
			for (RewardItemEntry entry : def.items) {
				lines.add("Objeto: " + entry.count + "x " + resolveItemDisplayName(entry.item));
			}
		}
		if (def.commands != null && !def.commands.isEmpty()) {
			lines.add("Ejecuta " + def.commands.size() + " comando(s) de premio");
		}
		return lines;
	}

	/**
	 * Uses the item's hover name when the ID resolves; otherwise it falls back to the raw ID, or
	 * "Item" when the ID is null.
	 */
	private static String resolveItemDisplayName(String itemId) {
		ResourceLocation rl = ResourceLocation.tryParse(itemId != null ? itemId.trim() : "");
		if (rl != null) {
			Item item = BuiltInRegistries.ITEM.get(rl);
			if (item != Items.AIR) {
				return new ItemStack(item).getHoverName().getString();
			}
		}
		return itemId != null ? itemId : "Item";
	}

	/**
	 * Names longer than 16 characters are cut to 15 plus an ellipsis; e.g. a 20-character name
	 * becomes 16 characters.
	 */
	private static String resolveItemShortName(String itemId) {
		String full = resolveItemDisplayName(itemId);
		if (full.length() > 16) {
			return full.substring(0, 15) + "\u2026";
		}
		return full;
	}
}
