package com.zalrabex.addons.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.zalrabex.addons.MineFieldModsAddons;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Static JSON-backed config for the teleports module. Defaults are populated,
 * and the file is regenerated with defaults when it is missing or malformed.
 */
public final class TeleportConfig {
    private static final Path CONFIG_FILE = FMLPaths.CONFIGDIR.get()
        .resolve("minefield_mods_addons")
        .resolve("minefield_mods_addons_teleport_config.json");

    /**
     * Pretty printing keeps the generated file readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Live config view. Replaced wholesale on reload. */
    private static ConfigData data = new ConfigData();

    private static boolean loaded = false;

    private TeleportConfig() {}

    /**
     * Replaces the whole config from disk. Values set in memory since the last save are discarded.
     */
    public static synchronized boolean load() {
        // Set before any work so that a failed or regenerating load still counts as loaded, and
        // ensureLoaded never retries or re-enters.
        loaded = true;
        if (Files.exists(CONFIG_FILE)) {
            try {
                // Gson builds the object with its no-arg constructor, so fields absent from the
                // file keep their defaults. An empty file parses to null rather than throwing.
                ConfigData parsed = GSON.fromJson(Files.readString(CONFIG_FILE), ConfigData.class);
                if (parsed != null) {
                    // Clamp before publishing so readers never see an out-of-range value from the
                    // file.
                    parsed.sanitize();
                    data = parsed;
                    return true;
                }
                MineFieldModsAddons.LOGGER.warn(
                    "\u001B[33m[MineField Mods Addons]\u001B[0m Teleport config file is empty/malformed, regenerating with defaults."
                );
            } catch (IOException | JsonSyntaxException e) {
                MineFieldModsAddons.LOGGER.error(
                    "\u001B[31m[MineField Mods Addons]\u001B[0m Failed to parse teleport config, regenerating with defaults: {}",
                    e.getMessage()
                );
            }
        }
        // Reset before saving so the defaults, not a half-read state, are written. The unreadable
        // file is overwritten, and its contents are lost.
        data = new ConfigData();
        save();
        // Always true. Every failure path falls back to defaults instead of reporting an error.
        return true;
    }

    /**
     * Like {@link #load()}, but cheap on repeat calls. Use this from accessors
     * so callers never have to think about load order.
     */
    public static synchronized void ensureLoaded() {
        if (!loaded) {
            load();
        }
    }

    /**
     * Write failures are only logged. The in-memory config stays in effect and the file keeps its
     * previous contents.
     */
    public static synchronized void save() {
        try {
            // Creates the mod's config subfolder on first run. Without it, writeString fails when
            // the folder is missing.
            Files.createDirectories(CONFIG_FILE.getParent());
            Files.writeString(CONFIG_FILE, GSON.toJson(data));
        } catch (IOException e) {
            MineFieldModsAddons.LOGGER.error(
                "\u001B[31m[MineField Mods Addons]\u001B[0m Failed to save teleport config",
                e
            );
        }
    }

    public static String getCurrencyChain()        { ensureLoaded(); return data.currencyChain; }
    public static long getTpaCost()                { ensureLoaded(); return data.tpaCost; }
    public static long getBackCost()               { ensureLoaded(); return data.backCost; }
    public static int getTpaCooldownSeconds()      { ensureLoaded(); return data.tpaCooldownSeconds; }
    public static int getBackCooldownSeconds()     { ensureLoaded(); return data.backCooldownSeconds; }
    public static int getTpaRequestTimeoutSeconds(){ ensureLoaded(); return data.tpaRequestTimeoutSeconds; }
    public static boolean isAllowCrossDimensionTpa()  { ensureLoaded(); return data.allowCrossDimensionTpa; }
    public static boolean isAllowCrossDimensionBack() { ensureLoaded(); return data.allowCrossDimensionBack; }
    public static boolean isSaveBackOnDeath()      { ensureLoaded(); return data.saveBackOnDeath; }
    public static boolean isSaveBackOnTeleport()   { ensureLoaded(); return data.saveBackOnTeleport; }
    public static int getBypassCooldownOpLevel()   { ensureLoaded(); return data.bypassCooldownOpLevel; }

    // Warmup section accessors.
    /** Warmup seconds before /tpa fires. */
    public static int getTpaWarmupSeconds()       { ensureLoaded(); return data.tpaWarmupSeconds; }
    /** Warmup seconds before /back fires. */
    public static int getBackWarmupSeconds()      { ensureLoaded(); return data.backWarmupSeconds; }
    /** When true, taking damage during a warmup cancels the teleport. */
    public static boolean isCancelWarmupOnDamage(){ ensureLoaded(); return data.cancelWarmupOnDamage; }
    /** Op level required to skip the warmup. Defaults to -1. */
    public static int getBypassWarmupOpLevel()    { ensureLoaded(); return data.bypassWarmupOpLevel; }

    // /spawn, /home, /sethome accessors.
    public static long getSpawnCost()              { ensureLoaded(); return data.spawnCost; }
    public static long getHomeCost()               { ensureLoaded(); return data.homeCost; }
    public static long getSethomeCost()            { ensureLoaded(); return data.sethomeCost; }
    public static int  getSpawnCooldownSeconds()   { ensureLoaded(); return data.spawnCooldownSeconds; }
    public static int  getHomeCooldownSeconds()    { ensureLoaded(); return data.homeCooldownSeconds; }
    public static int  getSpawnWarmupSeconds()     { ensureLoaded(); return data.spawnWarmupSeconds; }
    public static int  getHomeWarmupSeconds()      { ensureLoaded(); return data.homeWarmupSeconds; }
    public static boolean isAllowCrossDimensionSpawn() { ensureLoaded(); return data.allowCrossDimensionSpawn; }
    public static boolean isAllowCrossDimensionHome()  { ensureLoaded(); return data.allowCrossDimensionHome; }
    /** Default max homes a non-op player can register. */
    public static int  getDefaultMaxHomes()        { ensureLoaded(); return data.defaultMaxHomes; }
    public static int  getBypassHomeLimitOpLevel() { ensureLoaded(); return data.bypassHomeLimitOpLevel; }
    public static String getHomeLimitPermissionPrefix() { ensureLoaded(); return data.homeLimitPermissionPrefix; }
    /** Persistent /spawn target. Null when unset. */
    public static SpawnLocation getSpawnLocation() { ensureLoaded(); return data.spawnLocation; }

    /** Set + persist the /spawn target. */
    public static synchronized void setSpawnLocation(String dimension, double x, double y, double z, float yRot, float xRot) {
        // Load before mutating. Otherwise the save below would write defaults plus the spawn over
        // the existing file, and a later load would replace this spawn.
        ensureLoaded();
        SpawnLocation loc = new SpawnLocation();
        loc.dimension = dimension;
        loc.x = x; loc.y = y; loc.z = z;
        loc.yRot = yRot; loc.xRot = xRot;
        // A new object is stored rather than the old one being mutated, so callers holding the
        // previous SpawnLocation still see the values they read.
        data.spawnLocation = loc;
        save();
    }

    /** Straightforward POJO so Gson has a no-arg constructor to deserialize into. */
    public static class SpawnLocation {
        /**
         * Used when the JSON omits the dimension. The coordinates and rotations default to zero.
         */
        public String dimension = "minecraft:overworld";
        public double x, y, z;
        public float yRot, xRot;
    }

    /** Plain POJO; field defaults double as documentation of the shipped values. */
    public static class ConfigData {
        /** Currency chain label (e.g., "main"). */
        public String currencyChain = "main";

        /** Cost in chain-local units per /tpa. */
        public long tpaCost = 10L;
        /** Cost in chain-local units per /back. */
        public long backCost = 25L;

        /** Cost in chain-local units per /spawn. */
        public long spawnCost = 0L;
        /** Cost in chain-local units per /home. */
        public long homeCost = 5L;
        /** Cost to /sethome. Zero by default. */
        public long sethomeCost = 0L;

        public int tpaCooldownSeconds = 60;
        public int backCooldownSeconds = 120;
        public int spawnCooldownSeconds = 30;
        public int homeCooldownSeconds = 60;
        public int tpaRequestTimeoutSeconds = 60;

        /** Warmup seconds between {@code /tpa} and the actual teleport. */
        public int tpaWarmupSeconds = 5;

        /** Warmup seconds between {@code /back} and the actual teleport. */
        public int backWarmupSeconds = 5;

        /** Separate warmup-seconds settings for /spawn and /home. */
        public int spawnWarmupSeconds = 5;
        public int homeWarmupSeconds = 5;

        /** When true, the warmup is cancelled if the player takes damage during it. */
        public boolean cancelWarmupOnDamage = true;

        public boolean allowCrossDimensionTpa = true;
        public boolean allowCrossDimensionBack = true;

        public boolean allowCrossDimensionSpawn = true;
        public boolean allowCrossDimensionHome = true;

        /** Seed the 'back' slot on death. */
        public boolean saveBackOnDeath = true;
        /** Seed the 'back' slot on teleport. */
        public boolean saveBackOnTeleport = true;

        /** Op level required to bypass the cooldown gate. */
        public int bypassCooldownOpLevel = 2;

        /** Op level required to skip the teleport warmup. Defaults to {@code -1}. */
        public int bypassWarmupOpLevel = -1;

        /** Default homes a non-op can have. */
        public int defaultMaxHomes = 1;
        /**
         * Op levels are not clamped by sanitize, so any int from the file is kept as is.
         */
        public int bypassHomeLimitOpLevel = 4;
        public String homeLimitPermissionPrefix = "minefield.home.max.";

        /** Where /spawn lands players. Null when never set. */
        public SpawnLocation spawnLocation = null;

        /** Normalize invalid or missing values after deserialization. */
        public void sanitize() {
            if (currencyChain == null || currencyChain.isBlank()) currencyChain = "main";
            // Negative costs clamp to 0, meaning free. Costs are never rejected.
            if (tpaCost < 0)  tpaCost = 0L;
            if (backCost < 0) backCost = 0L;
            if (spawnCost < 0) spawnCost = 0L;
            if (homeCost < 0) homeCost = 0L;
            if (sethomeCost < 0) sethomeCost = 0L;
            // Negative cooldowns become 0, meaning no cooldown.
            if (tpaCooldownSeconds < 0) tpaCooldownSeconds = 0;
            if (backCooldownSeconds < 0) backCooldownSeconds = 0;
            if (spawnCooldownSeconds < 0) spawnCooldownSeconds = 0;
            if (homeCooldownSeconds < 0) homeCooldownSeconds = 0;
            // Floor of 5 rather than 0, so a request can't expire at once. For example, 0 or 3
            // becomes 5, while 60 stays 60.
            if (tpaRequestTimeoutSeconds < 5) tpaRequestTimeoutSeconds = 5;
            // Negative warmups become 0, meaning the teleport is immediate.
            if (tpaWarmupSeconds < 0) tpaWarmupSeconds = 0;
            if (backWarmupSeconds < 0) backWarmupSeconds = 0;
            if (spawnWarmupSeconds < 0) spawnWarmupSeconds = 0;
            if (homeWarmupSeconds < 0) homeWarmupSeconds = 0;
            // Zero is allowed and means a non-op gets no homes by default.
            if (defaultMaxHomes < 0) defaultMaxHomes = 0;
            // A blank prefix would make every permission node match the prefix, so the default is
            // restored.
            if (homeLimitPermissionPrefix == null || homeLimitPermissionPrefix.isBlank()) {
                homeLimitPermissionPrefix = "minefield.home.max.";
            }
        }
    }
}
