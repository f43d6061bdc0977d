/*
 * Expands placeholders in text and works out a positive bonus multiplier for each player.
 * formatText first swaps in the player's name, then runs PlaceholderAPI when its classes can be
 * loaded, and last turns & colour codes into § codes. resolveBonusMultiplier tries a custom
 * placeholder, then several placeholder names built from one variable name, then MyCommand's
 * player-data utility, and then a line scan of MyCommand's YAML files under the game directory. It
 * returns the first positive number it parses, or 1.0. The PlaceholderAPI probe runs once, on
 * first use, and its Method handles are kept in static fields.
 */
package com.zalrabex.addons.server;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Formats text through PlaceholderAPI when it is present, and resolves a player's
 * bonus multiplier from placeholders or MyCommand player data.
 */
public final class PlaceholderBridge {
    /**
     * Set before probing so a failed PlaceholderAPI lookup is not retried on every format call.
     */
    private static boolean initialized = false;
    private static boolean papiAvailable = false;

    /**
     * Read only while papiAvailable is true, which means both handles were resolved.
     */
    private static Method getOfflinePlayerMethod;
    private static Method setPlaceholdersMethod;

    private PlaceholderBridge() {
    }

    private static void init() {
        if (initialized) return;
        initialized = true;
        try {
            // Hook PlaceholderAPI if it is installed
            Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit");
            // All three classes and both methods must resolve; if any of them fails, the bridge
            // stays off and formatText does only the internal and colour steps.
            Class<?> offlinePlayerClass = Class.forName("org.bukkit.OfflinePlayer");
            Class<?> papiClass = Class.forName("me.clip.placeholderapi.PlaceholderAPI");

            getOfflinePlayerMethod = bukkitClass.getMethod("getOfflinePlayer", UUID.class);
            setPlaceholdersMethod = papiClass.getMethod("setPlaceholders", offlinePlayerClass, String.class);

            papiAvailable = true;
            com.zalrabex.addons.MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m PlaceholderAPI bridge hooked successfully!");
        } catch (Throwable ignored) {
            papiAvailable = false;
        }
    }

    /**
     * Null or empty input gives "" and never null. Colour translation runs after PlaceholderAPI,
     * so & codes that come out of placeholder values are converted as well.
     */
    public static String formatText(@Nullable ServerPlayer player, String rawText) {
        if (rawText == null || rawText.isEmpty()) return "";

        String result = rawText;

        // Basic internal replacements
        if (player != null) {
            // Swapped in before PlaceholderAPI runs, so it never sees these two name tokens.
            result = result.replace("%player%", player.getName().getString())
                           .replace("{player}", player.getName().getString());
        }

        // Try PlaceholderAPI if available
        init();
        // Text with no '%' left after the internal swaps skips the reflective call completely.
        if (papiAvailable && result.contains("%")) {
            try {
                // Without a player, a null offline player is passed to setPlaceholders.
                Object offlinePlayer = player != null ? getOfflinePlayerMethod.invoke(null, player.getUUID()) : null;
                Object parsed = setPlaceholdersMethod.invoke(null, offlinePlayer, result);
                // A result that is not a String is ignored, and the text from before
                // PlaceholderAPI is kept.
                if (parsed instanceof String) {
                    result = (String) parsed;
                }
            } catch (Throwable ignored) {
                // PAPI might throw exceptions if internal systems fail
            }
        }

        // Translate color codes
        return translateAlternateColorCodes(result);
    }

    public static double resolveBonusMultiplier(@Nullable ServerPlayer player, @Nullable String customPlaceholder) {
        // With no player there is nothing to look up, so the neutral factor 1.0 is returned.
        if (player == null) return 1.0;

        String varName = "bonus_multiplier";
        if (customPlaceholder != null && !customPlaceholder.isBlank()) {
            String trimmed = customPlaceholder.trim();
            // A custom value that contains '%' is formatted as a complete placeholder. If that
            // gives no positive number, the search goes on with the default variable name. A
            // custom value without '%' becomes the variable name, so "vip_mult" is looked up as
            // "%mycommand_playerdata_vip_mult%" and so on.
            if (trimmed.contains("%")) {
                Double fromCustomPapi = tryParseMultiplier(formatText(player, trimmed));
                if (fromCustomPapi != null && fromCustomPapi > 0.0) {
                    return fromCustomPapi;
                }
            } else {
                varName = trimmed;
            }
        }

        String[] papiCandidates = {
            "%mycommand_playerdata_" + varName + "%",
            "%mycommand_playerdatafor_" + player.getName().getString() + "_" + varName + "%",
            "%" + varName + "%"
        };
        for (String candidate : papiCandidates) {
            String resolved = formatText(player, candidate);
            // Output that matches the candidate, ignoring case, means nothing resolved it, so it
            // isn't parsed.
            if (!resolved.equalsIgnoreCase(candidate)) {
                Double parsed = tryParseMultiplier(resolved);
                // Zero, negative and non-numeric results are skipped, and the next source is
                // tried.
                if (parsed != null && parsed > 0.0) {
                    return parsed;
                }
            }
        }

        Double fromMyCmdApi = tryReadMyCommandApi(player, varName);
        if (fromMyCmdApi != null && fromMyCmdApi > 0.0) {
            return fromMyCmdApi;
        }

        Double fromMyCmdFile = tryReadMyCommandYamlFile(player, varName);
        if (fromMyCmdFile != null && fromMyCmdFile > 0.0) {
            return fromMyCmdFile;
        }

        return 1.0;
    }

    @Nullable
    private static Double tryReadMyCommandApi(ServerPlayer player, String varName) {
        try {
            Class<?> utilClass = Class.forName("it.emmerrei.mycommand.utilities.PlayerDataUtilities");
            Method getFileMethod = utilClass.getMethod("getPlayerDataFilebyPlayer", String.class, boolean.class);

            String[] keys = new String[]{player.getUUID().toString(), player.getName().getString()};
            for (String key : keys) {
                Object fileConfig = getFileMethod.invoke(null, key, false);
                if (fileConfig != null) {
                    // Looked up on the runtime class of the returned config object, because its
                    // type is only known by reflection.
                    Method getStringMethod = fileConfig.getClass().getMethod("get", String.class);
                    Object rawVal = getStringMethod.invoke(fileConfig, key + "." + varName);
                    if (rawVal == null) {
                        rawVal = getStringMethod.invoke(fileConfig, varName);
                    }
                    if (rawVal != null) {
                        Double parsed = tryParseMultiplier(String.valueOf(rawVal));
                        if (parsed != null && parsed > 0.0) {
                            return parsed;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            // MyCommand API not available or internal failure
        }
        return null;
    }

    @Nullable
    private static Double tryReadMyCommandYamlFile(ServerPlayer player, String varName) {
        try {
            Path pluginsDir = FMLPaths.GAMEDIR.get().resolve("plugins").resolve("MyCommand");
            // Checked in order: the UUID file, the name file, and then the shared playerdata.yml.
            // The first positive value found ends the search.
            Path[] files = {
                pluginsDir.resolve("playerdata").resolve(player.getUUID().toString() + ".yml"),
                pluginsDir.resolve("playerdata").resolve(player.getName().getString() + ".yml"),
                pluginsDir.resolve("playerdata.yml")
            };

            String prefix = varName + ":";
            Path sharedFile = files[files.length - 1];
            for (Path file : files) {
                if (!Files.exists(file)) {
                    continue;
                }

                boolean shared = file.equals(sharedFile);
                // Per-player files belong to the player from the first line. The shared file
                // belongs to no one until a matching top-level header is seen.
                boolean owned = !shared;
                // This is a line scan, not a YAML parse. The first line at any indent that starts
                // with "varName:" is used, so "  bonus_multiplier: '1.5'" gives 1.5. In the shared
                // file only lines under the player's top-level UUID or name section are used.
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String trimmed = line.trim();
                    // Each top-level line that isn't a comment resets ownership. A top-level line
                    // without a trailing ':' gives an empty key, so the lines after it are not
                    // used.
                    if (shared && !line.isEmpty() && !Character.isWhitespace(line.charAt(0)) && !trimmed.startsWith("#")) {
                        String key = trimmed.endsWith(":")
                                ? trimmed.substring(0, trimmed.length() - 1).replace("'", "").replace("\"", "").trim()
                                : "";
                        // The UUID must match exactly, while the name match ignores case. Quotes
                        // are stripped first, so both "'Steve':" and "Steve:" match the player
                        // Steve.
                        owned = key.equals(player.getUUID().toString()) || key.equalsIgnoreCase(player.getName().getString());
                    }
                    if (owned && trimmed.startsWith(prefix)) {
                        String rawVal = trimmed.substring(prefix.length()).trim();
                        rawVal = rawVal.replace("'", "").replace("\"", "");
                        Double parsed = tryParseMultiplier(rawVal);
                        if (parsed != null && parsed > 0.0) {
                            return parsed;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Nullable
    private static Double tryParseMultiplier(@Nullable String raw) {
        if (raw == null || raw.isBlank()) return null;

        // Strips § and & formatting codes and reads a comma as the decimal point, so "&a1,5"
        // becomes "1.5" and parses to 1.5.
        String clean = raw.replaceAll("§[0-9a-fk-orA-FK-OR]", "")
                .replaceAll("&[0-9a-fk-orA-FK-OR]", "")
                .replace(",", ".")
                .trim();

        // A leftover '%' marks a placeholder that was not resolved. It, "NoData" and "null" are
        // all treated as no value.
        if (clean.isEmpty() || clean.equalsIgnoreCase("NoData") || clean.equalsIgnoreCase("null") || clean.contains("%")) {
            return null;
        }

        try {
            return Double.parseDouble(clean);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private static String translateAlternateColorCodes(String text) {
        char[] b = text.toCharArray();
        // Stops one character short of the end, so a trailing '&' stays as it is. A matching '&'
        // becomes '§' and its code letter is lowercased, so "&Ahi" becomes "§ahi".
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == '&' && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(b[i + 1]) > -1) {
                b[i] = '§';
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
