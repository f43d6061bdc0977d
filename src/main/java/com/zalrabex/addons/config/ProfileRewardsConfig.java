/*
 * Loads, repairs and serves a JSON file of Discord-level rewards kept under the NeoForge config
 * directory. load parses it with Gson into ConfigData and runs the nested sanitize methods; when
 * the file is missing, empty or unparsable, it installs createDefaults and writes that back to
 * disk. Every public getter calls ensureLoaded first, so the first read triggers the load.
 * getResolvedRewardsForPlayer and findRewardByKey turn category and level entries into
 * ResolvedReward records keyed "category:<id>" or "level:<n>". Each record gets a fresh
 * RewardDefinition with its %level% and %category% tokens filled in.
 */
package com.zalrabex.addons.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.profile.DiscordLevelMath.RankCategory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

public final class ProfileRewardsConfig {
    /**
     * Resolves to minefield_mods_addons/minefield_mods_addons_profile_rewards.json inside the
     * game's config directory; save creates the subfolder when it is absent.
     */
    private static final Path CONFIG_FILE = FMLPaths.CONFIGDIR.get()
            .resolve("minefield_mods_addons")
            .resolve("minefield_mods_addons_profile_rewards.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Holds the active configuration shared by every static method. load replaces it whole rather
     * than editing it, and save serializes whatever it holds at that moment.
     */
    private static ConfigData data = ConfigData.createDefaults();
    /**
     * load sets this at its start, so ensureLoaded triggers at most one load, even when parsing
     * fails; every failure path leaves defaults in data instead.
     */
    private static boolean loaded = false;

    private ProfileRewardsConfig() {
    }

    /**
     * Every branch ends with data set and returns true, so callers cannot use the result to detect
     * a bad file; only the log shows what happened.
     */
    public static synchronized boolean load() {
        loaded = true;

        if (!Files.exists(CONFIG_FILE)) {
            data = ConfigData.createDefaults();
            // Writes the defaults out so the next start finds a file to read and a server owner
            // has a template to edit.
            save();
            return true;
        }

        try {
            // Gson returns null rather than throwing when the text holds no JSON value, which is
            // why the null check below exists alongside the catch.
            ConfigData parsed = GSON.fromJson(Files.readString(CONFIG_FILE, StandardCharsets.UTF_8), ConfigData.class);
            if (parsed == null) {
                MineFieldModsAddons.LOGGER.warn("\u001B[33m[MineField Mods Addons]\u001B[0m Profile rewards config is empty/malformed, regenerating with defaults.");
                data = ConfigData.createDefaults();
                save();
                return true;
            }

            // Gson fills in absent keys from the field initializers but stores explicit JSON
            // nulls, so sanitize runs before publishing to keep readers free of null lists and
            // sections.
            parsed.sanitize();
            data = parsed;
            MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Loaded profile rewards config ({} category rewards, {} level overrides).",
                    data.categoryRewards.size(), data.levelRewards.size());
            return true;
        } catch (IOException | JsonSyntaxException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to parse profile rewards config, regenerating with defaults: {}", e.getMessage());
            data = ConfigData.createDefaults();
            save();
            return true;
        }
    }

    public static synchronized void ensureLoaded() {
        if (!loaded) {
            load();
        }
    }

    /**
     * Creates the parent folder first because Files.writeString does not. Write failures are
     * logged and swallowed, so load still completes with in-memory data.
     */
    public static synchronized void save() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            Files.writeString(CONFIG_FILE, GSON.toJson(data), StandardCharsets.UTF_8);
        } catch (IOException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to save profile rewards config", e);
        }
    }

    public static DiscordDbConfig getDiscordDb() {
        ensureLoaded();
        return data.discordLevelsDatabase;
    }

    public static boolean isNotifyPendingRewardsOnLogin() {
        ensureLoaded();
        return data.notifyPendingRewardsOnLogin;
    }

    /**
     * Lists category rewards first, ascending by requiredLevel, then per-level rewards ascending
     * from level 2. The player level only widens how far the level list reaches.
     */
    public static List<ResolvedReward> getResolvedRewardsForPlayer(int currentDiscordLevel) {
        ensureLoaded();

        List<ResolvedReward> out = new ArrayList<>();

        // Sorts a copy so the order stored in the config, and so in the saved file, is left
        // unchanged.
        List<CategoryRewardConfig> cats = new ArrayList<>(data.categoryRewards);
        cats.sort(Comparator.comparingInt(c -> c.requiredLevel));
        for (CategoryRewardConfig catCfg : cats) {
            RankCategory cat = RankCategory.fromId(catCfg.category);
            RewardDefinition resolvedDef = resolvePlaceholders(catCfg, catCfg.requiredLevel, cat.displayName());
            out.add(new ResolvedReward(
                    "category:" + cat.id(),
                    true,
                    catCfg.requiredLevel,
                    cat,
                    resolvedDef
            ));
        }

        Map<Integer, LevelRewardConfig> overrides = new HashMap<>();
        int maxOverrideLevel = 0;
        // Indexes explicit per-level entries by level. When two entries share a level, the later
        // one in the list replaces the earlier in this map.
        for (LevelRewardConfig lr : data.levelRewards) {
            if (lr.level >= 2) {
                overrides.put(lr.level, lr);
                if (lr.level > maxOverrideLevel) {
                    maxOverrideLevel = lr.level;
                }
            }
        }

        // With the default reward enabled, every level from 2 to maxDisplay gets an entry, and an
        // explicit override replaces the default at its level. Otherwise only the explicit
        // overrides are listed.
        if (data.defaultLevelReward != null && data.defaultLevelReward.enabled) {
            // Example with the defaults (maxAutoLevel 120, no overrides) and currentDiscordLevel
            // 115: max(120, max(0, 125)) = 125, so levels 2 through 125 are listed. The next line
            // caps this at 500.
            int maxDisplay = Math.max(data.defaultLevelReward.maxAutoLevel, Math.max(maxOverrideLevel, currentDiscordLevel + 10));
            maxDisplay = Math.min(maxDisplay, 500);
            for (int lvl = 2; lvl <= maxDisplay; lvl++) {
                RankCategory cat = RankCategory.fromLevel(lvl);
                RewardDefinition base = overrides.containsKey(lvl) ? overrides.get(lvl) : data.defaultLevelReward;
                RewardDefinition resolvedDef = resolvePlaceholders(base, lvl, cat.displayName());
                out.add(new ResolvedReward("level:" + lvl, false, lvl, cat, resolvedDef));
            }
        } else {
            List<LevelRewardConfig> sortedOverrides = new ArrayList<>(overrides.values());
            sortedOverrides.sort(Comparator.comparingInt(r -> r.level));
            for (LevelRewardConfig lr : sortedOverrides) {
                RankCategory cat = RankCategory.fromLevel(lr.level);
                RewardDefinition resolvedDef = resolvePlaceholders(lr, lr.level, cat.displayName());
                out.add(new ResolvedReward("level:" + lr.level, false, lr.level, cat, resolvedDef));
            }
        }

        return out;
    }

    /**
     * Rebuilds one reward from a key produced by getResolvedRewardsForPlayer. It returns null for
     * a null, blank, unknown or unparsable key, and for a level the config does not cover.
     */
    public static ResolvedReward findRewardByKey(String rewardKey, int playerLevel) {
        if (rewardKey == null || rewardKey.isBlank()) {
            return null;
        }
        ensureLoaded();

        if (rewardKey.startsWith("category:")) {
            // The id is trimmed and later compared ignoring case, so "category: ORO " matches a
            // config entry whose normalized id is "oro".
            String catId = rewardKey.substring("category:".length()).trim();
            for (CategoryRewardConfig catCfg : data.categoryRewards) {
                RankCategory cat = RankCategory.fromId(catCfg.category);
                // The first config entry whose normalized category matches is returned.
                if (cat.id().equalsIgnoreCase(catId)) {
                    return new ResolvedReward("category:" + cat.id(), true, catCfg.requiredLevel, cat,
                            resolvePlaceholders(catCfg, catCfg.requiredLevel, cat.displayName()));
                }
            }
            return null;
        }

        if (rewardKey.startsWith("level:")) {
            try {
                int lvl = Integer.parseInt(rewardKey.substring("level:".length()).trim());
                // Keeps the same 2 to 500 bounds that the list builder uses.
                if (lvl < 2 || lvl > 500) {
                    return null;
                }

                // Explicit entries are checked before the default, in list order, so the first
                // entry with a matching level wins here.
                for (LevelRewardConfig lr : data.levelRewards) {
                    if (lr.level == lvl) {
                        RankCategory cat = RankCategory.fromLevel(lvl);
                        return new ResolvedReward("level:" + lvl, false, lvl, cat,
                                resolvePlaceholders(lr, lvl, cat.displayName()));
                    }
                }

                if (data.defaultLevelReward != null && data.defaultLevelReward.enabled) {
                    // The default covers levels up to maxAutoLevel, or up to the player's level if
                    // that is higher. Example: maxAutoLevel 120 and playerLevel 130 give 130, so
                    // "level:128" resolves but "level:131" returns null.
                    int maxAuto = Math.max(data.defaultLevelReward.maxAutoLevel, playerLevel);
                    if (lvl <= maxAuto) {
                        RankCategory cat = RankCategory.fromLevel(lvl);
                        return new ResolvedReward("level:" + lvl, false, lvl, cat,
                                resolvePlaceholders(data.defaultLevelReward, lvl, cat.displayName()));
                    }
                }
            } catch (NumberFormatException e) {
                return null;
            }
            return null;
        }

        return null;
    }

    /**
     * Returns a separate RewardDefinition, so callers can change item and command lists without
     * touching the configuration. Subclass fields such as level, category or enabled are not
     * carried over, and tokens are replaced only in title and description; commands are copied
     * unchanged.
     */
    private static RewardDefinition resolvePlaceholders(RewardDefinition src, int level, String categoryName) {
        RewardDefinition copy = new RewardDefinition();
        copy.title = replaceTokens(src.title, level, categoryName);
        copy.description = replaceTokens(src.description, level, categoryName);
        copy.iconItem = src.iconItem;
        copy.bankMoney = src.bankMoney;
        copy.currencyChain = src.currencyChain;
        copy.bonusClaims = src.bonusClaims;
        copy.useChunkBonusMultiplier = src.useChunkBonusMultiplier;
        copy.xpLevels = src.xpLevels;
        copy.items = new ArrayList<>();
        if (src.items != null) {
            for (RewardItemEntry entry : src.items) {
                // Applies the same item filter as RewardDefinition.sanitize, so entries are valid
                // even if the lists changed after loading.
                if (entry == null || entry.item == null || entry.item.isBlank() || entry.count <= 0) {
                    continue;
                }
                RewardItemEntry itemCopy = new RewardItemEntry();
                itemCopy.item = entry.item;
                itemCopy.count = entry.count;
                copy.items.add(itemCopy);
            }
        }
        copy.commands = new ArrayList<>();
        if (src.commands != null) {
            copy.commands.addAll(src.commands);
        }
        return copy;
    }

    /**
     * A null text becomes an empty string. Example: "Nivel %level%" at level 15 becomes "Nivel
     * 15"; a null category name replaces %category% with nothing.
     */
    private static String replaceTokens(String raw, int level, String categoryName) {
        if (raw == null) {
            return "";
        }
        return raw
                .replace("%level%", String.valueOf(level))
                .replace("%category%", categoryName != null ? categoryName : "");
    }

    /**
     * Accepts only 1 to 64 ASCII letters, digits or underscores; anything else, including null or
     * "my-table", yields the fallback. DiscordDbConfig.sanitize uses this for its table names.
     */
    public static String sanitizeSqlIdentifier(String candidate, String fallback) {
        if (candidate != null && candidate.matches("^[a-zA-Z0-9_]{1,64}$")) {
            return candidate;
        }
        return fallback;
    }

    /**
     * Root object that Gson maps to and from the JSON file; the public field names are the JSON
     * keys.
     */
    public static class ConfigData {
        public DiscordDbConfig discordLevelsDatabase = new DiscordDbConfig();
        public boolean notifyPendingRewardsOnLogin = true;
        public DefaultLevelReward defaultLevelReward = new DefaultLevelReward();
        public List<LevelRewardConfig> levelRewards = new ArrayList<>();
        public List<CategoryRewardConfig> categoryRewards = new ArrayList<>();

        /**
         * Replaces null sections and lists with fresh defaults, sanitizes each entry, then drops
         * null entries. Nulls are skipped during the loop because removeIf runs only afterwards.
         */
        public void sanitize() {
            if (discordLevelsDatabase == null) {
                discordLevelsDatabase = new DiscordDbConfig();
            }
            discordLevelsDatabase.sanitize();
            if (defaultLevelReward == null) {
                defaultLevelReward = new DefaultLevelReward();
            }
            defaultLevelReward.sanitize();
            if (levelRewards == null) {
                levelRewards = new ArrayList<>();
            }
            for (LevelRewardConfig lr : levelRewards) {
                if (lr != null) {
                    lr.sanitize();
                }
            }
            levelRewards.removeIf(lr -> lr == null);
            if (categoryRewards == null) {
                categoryRewards = new ArrayList<>();
            }
            for (CategoryRewardConfig cr : categoryRewards) {
                if (cr != null) {
                    cr.sanitize();
                }
            }
            categoryRewards.removeIf(cr -> cr == null);
        }

        /**
         * Builds the shipped configuration: an enabled default reward up to level 120, no
         * per-level overrides, and one reward per rank category.
         */
        public static ConfigData createDefaults() {
            ConfigData cfg = new ConfigData();
            cfg.discordLevelsDatabase = new DiscordDbConfig();
            cfg.notifyPendingRewardsOnLogin = true;
            DefaultLevelReward def = new DefaultLevelReward();
            def.enabled = true;
            def.maxAutoLevel = 120;
            def.title = "Nivel %level%";
            def.description = "Recompensa por subir al nivel %level% en Discord.";
            def.iconItem = "minefield_mods_addons:coppercoin";
            def.bankMoney = 0L;
            def.currencyChain = "main";
            def.bonusClaims = 0;
            def.useChunkBonusMultiplier = false;
            def.xpLevels = 5;
            // Wrapped in an ArrayList because sanitize calls removeIf, which an immutable List.of
            // list rejects with UnsupportedOperationException.
            def.items = new ArrayList<>(List.of(
                    new RewardItemEntry("minefield_mods_addons:coppercoin", 5),
                    new RewardItemEntry("minefield_mods_addons:ironcoin", 3)
            ));
            cfg.defaultLevelReward = def;
            cfg.levelRewards = new ArrayList<>();

            // Each entry takes its requiredLevel from the rank's minLevel through categoryReward;
            // the list is mutable for the same removeIf reason.
            cfg.categoryRewards = new ArrayList<>(List.of(
                    categoryReward(RankCategory.HIERRO, "Rango Hierro", "Categoría inicial al vincular Discord (Nv. 1+).", "minefield_mods_addons:ironcoin", 0, "main", 1, true, 0, List.of(new RewardItemEntry("minefield_mods_addons:ironcoin", 5), new RewardItemEntry("minefield_mods_addons:goldcoin", 3))),
                    categoryReward(RankCategory.BRONCE, "Rango Bronce", "Ascenso a categoría Bronce en Discord (Nv. 10+).", "minefield_mods_addons:brasscoin", 0, "main", 1, true, 0, List.of(new RewardItemEntry("minefield_mods_addons:ironcoin", 5), new RewardItemEntry("minefield_mods_addons:goldcoin", 3))),
                    categoryReward(RankCategory.PLATA, "Rango Plata", "Ascenso a categoría Plata en Discord (Nv. 20+).", "minefield_mods_addons:ironcoin", 0, "main", 1, true, 0, List.of(new RewardItemEntry("minefield_mods_addons:ironcoin", 5), new RewardItemEntry("minefield_mods_addons:goldcoin", 3))),
                    categoryReward(RankCategory.ORO, "Rango Oro", "Ascenso a categoría Oro en Discord (Nv. 30+).", "minefield_mods_addons:goldcoin", 0, "main", 1, true, 0, List.of(new RewardItemEntry("minefield_mods_addons:ironcoin", 5), new RewardItemEntry("minefield_mods_addons:goldcoin", 3))),
                    categoryReward(RankCategory.PLATINO, "Rango Platino", "Ascenso a categoría Platino en Discord (Nv. 40+).", "minefield_mods_addons:goldcoin", 0, "main", 1, true, 0, List.of(new RewardItemEntry("minefield_mods_addons:ironcoin", 5), new RewardItemEntry("minefield_mods_addons:goldcoin", 3))),
                    categoryReward(RankCategory.DIAMANTE, "Rango Diamante", "Ascenso a categoría Diamante en Discord (Nv. 50+).", "minefield_mods_addons:diamondcoin", 0, "main", 1, true, 0, List.of(new RewardItemEntry("minefield_mods_addons:ironcoin", 5), new RewardItemEntry("minefield_mods_addons:goldcoin", 3))),
                    categoryReward(RankCategory.ASCENDENTE, "Rango Ascendente", "Ascenso a categoría Ascendente en Discord (Nv. 70+).", "minefield_mods_addons:diamondcoin", 0, "main", 1, true, 0, List.of(new RewardItemEntry("minefield_mods_addons:ironcoin", 5), new RewardItemEntry("minefield_mods_addons:goldcoin", 3))),
                    categoryReward(RankCategory.INMORTAL, "Rango Inmortal", "Ascenso a categoría Inmortal en Discord (Nv. 90+).", "minefield_mods_addons:netheritecoin", 0, "main", 1, true, 0, List.of(new RewardItemEntry("minefield_mods_addons:ironcoin", 5), new RewardItemEntry("minefield_mods_addons:goldcoin", 3))),
                    categoryReward(RankCategory.RADIANTE, "Rango Radiante", "Categoría máxima Radiante en Discord (Nv. 120+).", "minefield_mods_addons:netheritecoin", 0, "main", 1, true, 0, List.of(new RewardItemEntry("minefield_mods_addons:ironcoin", 5), new RewardItemEntry("minefield_mods_addons:goldcoin", 3)))
            ));
            // Normalizes the defaults the same way as a parsed file, so both paths yield data of
            // the same shape.
            cfg.sanitize();
            return cfg;
        }

        /**
         * Copies the item list into an ArrayList so sanitize can later filter it in place.
         */
        private static CategoryRewardConfig categoryReward(RankCategory cat,
                                                           String title,
                                                           String description,
                                                           String iconItem,
                                                           long bankMoney,
                                                           String chain,
                                                           int bonusClaims,
                                                           boolean useChunkBonusMultiplier,
                                                           int xpLevels,
                                                           List<RewardItemEntry> items) {
            CategoryRewardConfig cfg = new CategoryRewardConfig();
            cfg.category = cat.id();
            cfg.requiredLevel = cat.minLevel();
            cfg.title = title;
            cfg.description = description;
            cfg.iconItem = iconItem;
            cfg.bankMoney = bankMoney;
            cfg.currencyChain = chain;
            cfg.bonusClaims = bonusClaims;
            cfg.useChunkBonusMultiplier = useChunkBonusMultiplier;
            cfg.xpLevels = xpLevels;
            cfg.items = new ArrayList<>(items);
            return cfg;
        }
    }

    public static class DiscordDbConfig {
        public String mode = "auto"; // auto | discord_db | auth_db_sync
        public String host = "";
        public int port = 3306;
        public String database = "";
        public String username = "";
        public String password = "";
        public String usersTable = "minefield_users";
        public String syncTable = "minefield_addons_discord_levels";

        /**
         * The password may be empty; only host, database and username must be non-blank to count
         * as explicit credentials.
         */
        public boolean hasExplicitCredentials() {
            return host != null && !host.isBlank()
                    && database != null && !database.isBlank()
                    && username != null && !username.isBlank();
        }

        /**
         * Host and database are placed in the URL as stored. The query turns SSL off, permits
         * public key retrieval, sets UTF-8, and sets connect and socket timeouts in milliseconds.
         */
        public String getJdbcUrl() {
            return "jdbc:mysql://" + host + ":" + port + "/" + database
                    + "?useSSL=false&allowPublicKeyRetrieval=true&characterEncoding=utf8&connectTimeout=5000&socketTimeout=8000";
        }

        /**
         * Unknown or blank modes fall back to "auto". Valid modes keep their original case because
         * only the comparison ignores case, so "DISCORD_DB" is stored unchanged. A port outside 1
         * to 65535 becomes 3306.
         */
        public void sanitize() {
            if (mode == null || mode.isBlank()) {
                mode = "auto";
            }
            if (!"auto".equalsIgnoreCase(mode)
                    && !"discord_db".equalsIgnoreCase(mode)
                    && !"auth_db_sync".equalsIgnoreCase(mode)) {
                mode = "auto";
            }
            if (port <= 0 || port > 65535) {
                port = 3306;
            }
            if (host == null) {
                host = "";
            }
            if (database == null) {
                database = "";
            }
            if (username == null) {
                username = "";
            }
            if (password == null) {
                password = "";
            }
            usersTable = ProfileRewardsConfig.sanitizeSqlIdentifier(usersTable, "minefield_users");
            syncTable = ProfileRewardsConfig.sanitizeSqlIdentifier(syncTable, "minefield_addons_discord_levels");
        }
    }

    /**
     * Per-level override. A level below 2 is raised to 2, so a 0 ends up competing with any entry
     * already at level 2.
     */
    public static class LevelRewardConfig extends RewardDefinition {
        public int level = 2;

        @Override
        public void sanitize() {
            super.sanitize();
            if (level < 2) {
                level = 2;
            }
        }
    }

    /**
     * maxAutoLevel is clamped to 2 through 500, matching the 500 ceiling the lookups apply.
     */
    public static class DefaultLevelReward extends RewardDefinition {
        public boolean enabled = true;
        public int maxAutoLevel = 120;

        @Override
        public void sanitize() {
            super.sanitize();
            if (maxAutoLevel < 2) {
                maxAutoLevel = 2;
            }
            if (maxAutoLevel > 500) {
                maxAutoLevel = 500;
            }
        }
    }

    /**
     * The category id is normalized through RankCategory.fromId. A requiredLevel below 1 is
     * replaced by that rank's minLevel; other values are kept as written.
     */
    public static class CategoryRewardConfig extends RewardDefinition {
        public String category = "hierro";
        public int requiredLevel = 1;

        @Override
        public void sanitize() {
            super.sanitize();
            RankCategory cat = RankCategory.fromId(category);
            category = cat.id();
            if (requiredLevel < 1) {
                requiredLevel = cat.minLevel();
            }
        }
    }

    /**
     * Shared reward fields for all three reward kinds. sanitize raises negative money, claims and
     * XP to 0, restores blank icon or chain to their defaults, and drops invalid items and blank
     * commands.
     */
    public static class RewardDefinition {
        public String title = "";
        public String description = "";
        public String iconItem = "minefield_mods_addons:goldcoin";
        public long bankMoney = 0L;
        public String currencyChain = "main";
        public int bonusClaims = 0;
        public boolean useChunkBonusMultiplier = false;
        public int xpLevels = 0;
        public List<RewardItemEntry> items = new ArrayList<>();
        public List<String> commands = new ArrayList<>();

        public void sanitize() {
            if (title == null) {
                title = "";
            }
            if (description == null) {
                description = "";
            }
            if (iconItem == null || iconItem.isBlank()) {
                iconItem = "minefield_mods_addons:goldcoin";
            }
            if (bankMoney < 0) {
                bankMoney = 0;
            }
            if (currencyChain == null || currencyChain.isBlank()) {
                currencyChain = "main";
            }
            if (bonusClaims < 0) {
                bonusClaims = 0;
            }
            if (xpLevels < 0) {
                xpLevels = 0;
            }
            if (items == null) {
                items = new ArrayList<>();
            }
            items.removeIf(e -> e == null || e.item == null || e.item.isBlank() || e.count <= 0);
            if (commands == null) {
                commands = new ArrayList<>();
            }
            commands.removeIf(c -> c == null || c.isBlank());
        }
    }

    /**
     * The no-argument constructor lets Gson create entries; an entry with a blank item or a count
     * of 0 or less is filtered out wherever rewards are sanitized or resolved.
     */
    public static class RewardItemEntry {
        public String item = "";
        public int count = 1;

        public RewardItemEntry() {
        }

        public RewardItemEntry(String item, int count) {
            this.item = item;
            this.count = count;
        }
    }

    /**
     * rewardKey is the exact string that findRewardByKey accepts back. isCategory marks category
     * rewards, and definition is the resolved copy, not the stored config object.
     */
    public record ResolvedReward(
            String rewardKey,
            boolean isCategory,
            int requiredLevel,
            RankCategory rankCategory,
            RewardDefinition definition
    ) {
    }
}
