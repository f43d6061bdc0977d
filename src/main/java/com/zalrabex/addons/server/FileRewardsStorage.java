/*
 * Stores level-reward claims and local test Discord XP in one JSON file under the game folder's
 * local directory. init loads the file into a single in-memory state object, and each claim, reset
 * or XP change rewrites the whole file. Every method that reads or changes that state is
 * synchronized on the instance. setLocalTestXp gives a player a made-up Discord ID through
 * AuthManager and stores XP under it, and fetchDiscordLevel later reads that same entry.
 */
package com.zalrabex.addons.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.profile.DiscordLevelMath;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;
import org.jetbrains.annotations.Nullable;

public final class FileRewardsStorage implements RewardsStorage {
	private static final Path DATA_FILE = FMLPaths.GAMEDIR.get().resolve("local").resolve("minefield_mods_addons_level_rewards.json");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private static final class LocalData {
		/**
		 * Reward keys claimed per player UUID string; a set, so one key is recorded once.
		 */
		Map<String, Set<String>> claimsByUuid = new HashMap<>();
		/**
		 * Test XP entries keyed by Discord ID, filled only by setLocalTestXp.
		 */
		Map<String, TestDiscordEntry> testDiscordLevels = new HashMap<>();
	}

	private static final class TestDiscordEntry {
		String username = "";
		long experience = 0L;
	}

	private LocalData state = new LocalData();

	@Override
	public synchronized void init() {
		if (!Files.exists(DATA_FILE)) {
			state = new LocalData();
			return;
		}
		try {
			String json = Files.readString(DATA_FILE, StandardCharsets.UTF_8);
			LocalData parsed = GSON.fromJson(json, LocalData.class);
			// A null result from an empty file leaves the current state in place; a JSON null for
			// either map is replaced by an empty one so later lookups need no null checks.
			if (parsed != null) {
				if (parsed.claimsByUuid == null) {
					parsed.claimsByUuid = new HashMap<>();
				}
				if (parsed.testDiscordLevels == null) {
					parsed.testDiscordLevels = new HashMap<>();
				}
				state = parsed;
			}
		} catch (IOException | JsonSyntaxException e) {
			MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to load local level rewards file", e);
			state = new LocalData();
		}
	}

	private synchronized void save() {
		try {
			Files.createDirectories(DATA_FILE.getParent());
			Files.writeString(DATA_FILE, GSON.toJson(state), StandardCharsets.UTF_8);
		} catch (IOException e) {
			MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to save local level rewards file", e);
		}
	}

	@Override
	public void close() {
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public synchronized DiscordLevelRecord fetchDiscordLevel(String discordId) {
		if (discordId == null || discordId.isBlank()) {
			return DiscordLevelRecord.notFound("");
		}
		TestDiscordEntry entry = state.testDiscordLevels.get(discordId);
		if (entry == null) {
			return DiscordLevelRecord.notFound(discordId);
		}
		// Negative XP is clamped to 0. The fourth value below is XP divided by 20 and at least 1:
		// 50 XP gives 2, and 10 XP gives 0, raised to 1.
		long xp = Math.max(0L, entry.experience);
		int level = DiscordLevelMath.levelFromTotalXp(xp);
		return new DiscordLevelRecord(
				true,
				true,
				discordId,
				entry.username != null ? entry.username : "LocalTest",
				xp,
				(int) Math.min(Integer.MAX_VALUE, xp),
				level,
				Math.max(1, (int) (xp / 20) ),
				1
		);
	}

	@Override
	public synchronized Set<String> getClaimedRewardKeys(UUID playerUuid, @Nullable String discordId) {
		if (playerUuid == null) {
			return Set.of();
		}
		Set<String> set = state.claimsByUuid.get(playerUuid.toString());
		// A copy is returned, so callers cannot change the stored claims.
		return set != null ? new HashSet<>(set) : Set.of();
	}

	@Override
	public synchronized boolean tryRecordClaim(UUID playerUuid, String discordId, String rewardKey, String rewardType) {
		if (playerUuid == null || rewardKey == null || rewardKey.isBlank()) {
			return false;
		}
		Set<String> set = state.claimsByUuid.computeIfAbsent(playerUuid.toString(), k -> new HashSet<>());
		// A duplicate key returns false without a disk write.
		if (!set.add(rewardKey)) {
			return false;
		}
		save();
		return true;
	}

	@Override
	public synchronized int resetPlayerClaims(UUID playerUuid) {
		if (playerUuid == null) {
			return 0;
		}
		Set<String> removed = state.claimsByUuid.remove(playerUuid.toString());
		if (removed == null || removed.isEmpty()) {
			return 0;
		}
		save();
		// Returns how many keys were cleared; an unknown player or an empty set gives 0.
		return removed.size();
	}

	@Override
	public synchronized boolean setLocalTestXp(UUID playerUuid, String playerName, long xp) {
		if (playerUuid == null) {
			return false;
		}
		// The "local:" prefix plus the UUID makes an ID that fetchDiscordLevel finds in
		// testDiscordLevels once the entry below is stored.
		String syntheticDiscordId = "local:" + playerUuid;
		AuthManager.setDiscordId(playerUuid, syntheticDiscordId);

		TestDiscordEntry entry = new TestDiscordEntry();
		entry.username = playerName != null ? playerName : "LocalTest";
		entry.experience = Math.max(0L, xp);
		state.testDiscordLevels.put(syntheticDiscordId, entry);
		save();
		return true;
	}
}
