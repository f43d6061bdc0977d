/*
 * Keeps player auth entries and Discord links in two pretty-printed JSON files, held in memory as
 * a list and a map. init must run first to load both files; after that every lookup reads only the
 * in-memory copies. Each change rewrites the whole affected file through save or saveLinks. A read
 * or parse failure is logged and leaves that collection empty rather than throwing.
 */
package com.zalrabex.addons.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalrabex.addons.MineFieldModsAddons;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;

/**
 * File-based authentication storage using JSON.
 */
public final class FileAuthStorage implements AuthStorage {

	/**
	 * Both files resolve in the game folder (the server's directory), under a "local" folder that
	 * the save methods create on demand.
	 */
	private static final Path DATA_FILE = FMLPaths.GAMEDIR.get().resolve("local").resolve("minefield_mods_addons_auth.json");
	private static final Path LINKS_FILE = FMLPaths.GAMEDIR.get().resolve("local").resolve("minefield_mods_addons_auth_links.json");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * One link per player UUID string; the register date is an ISO date string written by
	 * setDiscordId.
	 */
	private record LocalLinkData(String discordId, String registerDate) {
	}

	/**
	 * Loads player auth data and Discord links from the local JSON files.
	 */
	@Override
	public void init() {
		if (!Files.exists(DATA_FILE)) {
			entries = new ArrayList<>();
		} else {
			try {
				String json = Files.readString(DATA_FILE);
				// A file holding only JSON null makes Gson return null, which the next check turns
				// into an empty list.
				entries = GSON.fromJson(json, new TypeToken<List<StoredPlayer>>() { }.getType());
				if (entries == null) {
					entries = new ArrayList<>();
				}
			} catch (IOException | JsonParseException e) {
				MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to load auth database", e);
				entries = new ArrayList<>();
			}
		}

		if (Files.exists(LINKS_FILE)) {
			try {
				String json = Files.readString(LINKS_FILE);
				Map<String, LocalLinkData> parsed = GSON.fromJson(json, new TypeToken<Map<String, LocalLinkData>>() { }.getType());
				if (parsed != null) {
					links = parsed;
				}
			} catch (IOException | JsonParseException e) {
				MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to load auth links file", e);
				links = new LinkedHashMap<>();
			}
		}
	}

	private void saveLinks() {
		try {
			Files.createDirectories(LINKS_FILE.getParent());
			Files.writeString(LINKS_FILE, GSON.toJson(links));
		} catch (IOException e) {
			MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to save auth links file", e);
		}
	}

	/**
	 * No-op for file storage.
	 */
	@Override
	public void close() { }

	/**
	 * Always returns true for file storage.
	 */
	@Override
	public boolean ensureAvailable() {
		return true;
	}

	/**
	 * Each entry is matched by its UUID string; savePlayer keeps at most one entry per UUID by
	 * removing any match before adding.
	 */
	private List<StoredPlayer> entries = new ArrayList<>();
	private Map<String, LocalLinkData> links = new LinkedHashMap<>();

	private void save() {
		try {
			Files.createDirectories(DATA_FILE.getParent());
			Files.writeString(DATA_FILE, GSON.toJson(entries));
		} catch (IOException e) {
			MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to save auth database", e);
		}
	}

	@Override
	public boolean isRegistered(UUID uuid) {
		// An entry whose token hash is empty, as after invalidatePlayer, counts as unregistered.
		return entries.stream().anyMatch(e -> e.uuid().equals(uuid.toString()) && !e.tokenHash().isEmpty());
	}

	@Override
	public StoredPlayer getPlayer(UUID uuid) {
		return entries.stream()
				.filter(e -> e.uuid().equals(uuid.toString()))
				.findFirst()
				.orElse(null);
	}

	@Override
	public void savePlayer(StoredPlayer player) {
		// Replacing rather than updating in place moves the player to the end of the list.
		entries.removeIf(e -> e.uuid().equals(player.uuid()));
		entries.add(player);
		save();
	}

	@Override
	public boolean removePlayer(UUID uuid) {
		boolean removed = entries.removeIf(e -> e.uuid().equals(uuid.toString()));
		if (removed) {
			// The file is rewritten only when something was removed, so removing an unknown UUID
			// costs no disk write.
			save();
		}
		return removed;
	}

	@Override
	public void invalidatePlayer(UUID uuid) {
		entries.stream()
				.filter(e -> e.uuid().equals(uuid.toString()))
				.findFirst()
				.ifPresent(e -> {
					entries.remove(e);
					// The name and UUID are kept and the other two fields are blanked, so later
					// name lookups still find this player.
					entries.add(new StoredPlayer(e.uuid(), e.name(), "", ""));
					save();
				});
	}

	@Override
	public List<String> allPlayerNames() {
		return entries.stream().map(StoredPlayer::name).toList();
	}

	@Override
	public UUID findPlayerByName(String name) {
		// The name match ignores case and takes the first entry in list order; a stored UUID
		// string that does not parse yields null, the same as no match.
		return entries.stream()
				.filter(e -> e.name().equalsIgnoreCase(name))
				.findFirst()
				.map(e -> {
					try {
						return UUID.fromString(e.uuid());
					} catch (IllegalArgumentException ex) {
						return null;
					}
				})
				.orElse(null);
	}

	@Override
	public boolean hasDiscordLinked(UUID uuid) {
		String id = getDiscordId(uuid);
		return id != null && !id.isBlank();
	}

	@Override
	public String getDiscordId(UUID uuid) {
		if (uuid == null) {
			return null;
		}
		LocalLinkData link = links.get(uuid.toString());
		if (link != null && link.discordId() != null && !link.discordId().isBlank()) {
			// The ID is trimmed on read as well as on write, so padding in a hand-edited file is
			// dropped.
			return link.discordId().trim();
		}
		return null;
	}

	@Override
	public String getRegisterDate(UUID uuid) {
		if (uuid == null) {
			return null;
		}
		LocalLinkData link = links.get(uuid.toString());
		if (link != null && link.registerDate() != null && !link.registerDate().isBlank()) {
			return link.registerDate();
		}
		// The fallback date is today's date and is not stored, so a registered player without a
		// link gets a different date each day.
		return isRegistered(uuid) ? LocalDate.now().toString() : null;
	}

	@Override
	public void setDiscordId(UUID uuid, String discordId) {
		if (uuid == null) {
			return;
		}
		if (discordId != null && !discordId.isBlank()) {
			LocalLinkData existing = links.get(uuid.toString());
			// An existing register date survives a relink; for example, changing the Discord ID
			// keeps the date first recorded.
			String regDate = (existing != null && existing.registerDate() != null && !existing.registerDate().isBlank())
					? existing.registerDate() : LocalDate.now().toString();
			links.put(uuid.toString(), new LocalLinkData(discordId.trim(), regDate));
		} else {
			// A null or blank ID removes the whole link, its register date included.
			links.remove(uuid.toString());
		}
		saveLinks();
	}
}
