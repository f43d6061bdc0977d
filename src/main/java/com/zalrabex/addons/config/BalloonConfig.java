/*
 * Loads and serves the balloon cosmetics configuration from two sources. The first is one JSON
 * settings file holding tuning values plus animation, particle, sound and category lists. The
 * second is a folder of JSON pack files that each contribute balloon definitions. load() reads the
 * settings into the shared data object and seeds the pack folder with four default packs when the
 * folder is empty. rebuildRegistry() then scans every pack file into the id-keyed balloon map and
 * merges configured categories with those the balloons reference. Every public getter first calls
 * ensureLoaded(), so the first read triggers a load, and every nested POJO has a sanitize() that
 * fills blanks and clamps numbers before anything read from disk is stored.
 */
package com.zalrabex.addons.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.balloons.BalloonTextFormatter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

/**
 * A static-only holder: the private constructor blocks instances, and all state lives in the
 * static fields below, which each load() replaces or refills.
 */
public final class BalloonConfig {
    /**
     * Fallback model used when a balloon leaves model blank, both in sanitize() and in
     * getResolvedModel().
     */
    public static final String DEFAULT_MODEL = "bloons:balloons/classic";
    /**
     * Fallback texture for blank textures, except for the ids blue, green, pink and yellow, which
     * sanitize() maps to their own textures.
     */
    public static final String DEFAULT_TEXTURE = "bloons:balloons/balloon_dyeable";

    /**
     * Settings file inside the loader's config directory; load() reads it and saveMain() rewrites
     * it.
     */
    private static final Path MAIN_FILE       = FMLPaths.CONFIGDIR.get()
            .resolve("minefield_mods_addons").resolve("minefield_mods_addons_balloons.json");
    /**
     * Folder scanned for balloon pack files; every regular file whose name ends in .json, in any
     * letter case, is read in sorted path order.
     */
    private static final Path PACKS_DIR       = FMLPaths.CONFIGDIR.get()
            .resolve("minefield_mods_addons").resolve("balloons");
    /**
     * Pretty printing keeps the written files hand-editable. With HTML escaping off, tag-style
     * text such as <white> is written literally rather than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Starts as sanitized defaults so getters have values before the first load. load() swaps in a
     * whole new object rather than editing this one.
     */
    private static ConfigData data = ConfigData.createDefaults();

    /** All loaded balloons, keyed by id — populated from files in balloons/ folder. */
    private static final Map<String, BalloonDefinition> BALLOONS_BY_ID = new LinkedHashMap<>();
    /** Categories resolved from config.categories + any categories used by balloons. */
    private static final List<CategoryDef> RESOLVED_CATEGORIES = new ArrayList<>();

    /**
     * Set at the start of load(), not the end, so a load whose settings file fails to parse still
     * counts as done and ensureLoaded() will not retry it; only an explicit load() call reruns it.
     */
    private static boolean loaded = false;

    private BalloonConfig() {}

    /**
     * Returns false only when the settings file exists but cannot be read or parsed; pack-folder
     * problems are logged and still return true. Each call rereads everything from disk and
     * rebuilds the registry from scratch.
     */
    public static synchronized boolean load() {
        loaded = true;
        boolean ok = true;

        // --- Main settings file ---
        if (Files.exists(MAIN_FILE)) {
            try {
                ConfigData parsed = GSON.fromJson(Files.readString(MAIN_FILE, StandardCharsets.UTF_8), ConfigData.class);
                if (parsed != null) {
                    // Computed before sanitize() because sanitize() replaces empty or missing
                    // option lists with defaults. Checked afterwards, the lists would never be
                    // empty, and the defaults would never be written back to the file.
                    boolean needsSave = parsed.animations == null || parsed.animations.isEmpty()
                            || parsed.particles == null || parsed.particles.isEmpty()
                            || parsed.sounds == null || parsed.sounds.isEmpty();
                    parsed.sanitize();
                    data = parsed;
                    // Saves the sanitized data, so the rewritten file also carries any clamped
                    // numbers along with the filled-in option lists.
                    if (needsSave) saveMain();
                } else {
                    // Gson yields null for an empty document, so a blank file is treated like a
                    // missing one and overwritten with defaults.
                    data = ConfigData.createDefaults();
                    saveMain();
                }
            } catch (Exception e) {
                MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Failed to parse {}: {}", MAIN_FILE.getFileName(), e.getMessage());
                // On a parse error the defaults are used in memory only; the broken file is left
                // untouched for the user to repair.
                data = ConfigData.createDefaults();
                ok = false;
            }
        } else {
            // On first run the defaults are written out so there is a file to edit.
            data = ConfigData.createDefaults();
            saveMain();
        }

        // --- Balloon pack files ---
        try {
            // createDirectories does nothing when the folder already exists, so this step is
            // harmless on every reload.
            Files.createDirectories(PACKS_DIR);
            // Default packs are written only when the folder has no entries at all. Deleting one
            // default pack keeps it deleted, while emptying the folder restores all four; any
            // other file in the folder, even a non-JSON one, also prevents seeding.
            if (isDirectoryEmpty(PACKS_DIR)) saveDefaultPacks();
        } catch (IOException e) {
            MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Could not initialize balloons pack dir: {}", e.getMessage());
        }

        // Runs even if the folder setup failed; rebuildRegistry() checks that the folder exists
        // and otherwise yields only the configured categories.
        rebuildRegistry();
        MineFieldModsAddons.LOGGER.info("[MineField Mods Addons] Loaded {} balloon definition(s) across {} category(ies).",
                BALLOONS_BY_ID.size(), RESOLVED_CATEGORIES.size());
        return ok;
    }

    private static boolean isDirectoryEmpty(Path dir) throws IOException {
        // The listing stream holds an open directory handle, so try-with-resources closes it.
        // findAny() stops after the first entry instead of reading the whole folder.
        try (Stream<Path> s = Files.list(dir)) {
            return s.findAny().isEmpty();
        }
    }

    /**
     * Synchronized on the class like load(), so concurrent first callers run only one load; the
     * second caller sees loaded already set and returns.
     */
    public static synchronized void ensureLoaded() {
        if (!loaded) load();
    }

    /**
     * Writes whatever data currently holds. Parent folders are created first because on first run
     * the addon's config folder may not exist yet. A write failure is logged, and the in-memory
     * settings stay in use.
     */
    private static void saveMain() {
        try {
            Files.createDirectories(MAIN_FILE.getParent());
            Files.writeString(MAIN_FILE, GSON.toJson(data), StandardCharsets.UTF_8);
        } catch (IOException e) {
            MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Failed to save {}", MAIN_FILE, e);
        }
    }

    /**
     * The files are written in this order, but load order comes from sorting the names later,
     * which here gives classic, mobs, special, vip.
     */
    private static void saveDefaultPacks() {
        writePackFile(PACKS_DIR.resolve("classic.json"), createDefaultClassicPack());
        writePackFile(PACKS_DIR.resolve("mobs.json"),    createDefaultMobsPack());
        writePackFile(PACKS_DIR.resolve("special.json"), createDefaultSpecialPack());
        writePackFile(PACKS_DIR.resolve("vip.json"),     createDefaultVipPack());
    }

    /**
     * Wraps the list in an object under the key balloons, one of the three layouts loadPackFile()
     * accepts. It does not create folders, relying on load() having created PACKS_DIR. A failed
     * write is only logged, so the remaining packs are still attempted.
     */
    private static void writePackFile(Path target, List<BalloonDefinition> balloons) {
        JsonObject root = new JsonObject();
        root.add("balloons", GSON.toJsonTree(balloons));
        try {
            Files.writeString(target, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Failed to write balloon pack '{}': {}", target.getFileName(), e.getMessage());
        }
    }

    /**
     * Both collections are cleared first so a reload drops balloons whose files were removed or
     * whose entries were edited away.
     */
    private static void rebuildRegistry() {
        BALLOONS_BY_ID.clear();
        RESOLVED_CATEGORIES.clear();

        if (Files.isDirectory(PACKS_DIR)) {
            try (Stream<Path> stream = Files.list(PACKS_DIR)) {
                // Sorting by path makes load order independent of the order in which the file
                // system lists entries.
                var files = stream
                        .filter(p -> Files.isRegularFile(p) && p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json"))
                        .sorted()
                        .toList();
                // A balloon id defined in two files ends up with the definition from the file
                // sorted later, but the LinkedHashMap keeps the key at the position the first file
                // gave it. Example: red in a.json and again in b.json yields b.json's red in
                // a.json's slot.
                for (Path file : files) loadPackFile(file);
            } catch (IOException e) {
                // A listing failure leaves the balloon map empty, but categories are still
                // resolved below from the settings alone.
                MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Failed scanning balloon packs folder: {}", e.getMessage());
            }
        }

        // Resolve categories: merge config.categories with any category referenced by balloons
        Map<String, CategoryDef> catMap = new LinkedHashMap<>();
        // Configured categories come first, in file order, keyed by lower-cased id. A repeated id
        // replaces the earlier value but keeps the earlier position.
        for (CategoryDef cat : data.categories) {
            if (cat != null && !cat.id.isBlank()) catMap.put(cat.id.toLowerCase(Locale.ROOT), cat);
        }
        // Any category a balloon uses but the settings file does not list gets a generated entry
        // with the classic icon, placed after all configured ones. Example: category events
        // produces CategoryDef(events, Events, classic).
        for (BalloonDefinition def : BALLOONS_BY_ID.values()) {
            String cid = def.category.toLowerCase(Locale.ROOT);
            if (!catMap.containsKey(cid)) {
                catMap.put(cid, new CategoryDef(cid, capitalize(cid), "classic"));
            }
        }
        RESOLVED_CATEGORIES.addAll(catMap.values());
    }

    /**
     * An exception while reading or parsing the whole file skips only that file. Errors in single
     * entries are caught one level down in registerParsedBalloon(), so one bad entry does not
     * discard its neighbours.
     */
    private static void loadPackFile(Path file) {
        try {
            String raw = Files.readString(file, StandardCharsets.UTF_8);
            JsonElement root = JsonParser.parseString(raw);
            // A literal null document contributes nothing. A top-level string or number also falls
            // through both branches below and is ignored without a log line.
            if (root == null || root.isJsonNull()) return;

            // Layout one is a bare array of balloon objects, where each object must carry its own
            // id to be registered.
            if (root.isJsonArray()) {
                for (JsonElement el : root.getAsJsonArray()) registerParsedBalloon(el, null);
            } else if (root.isJsonObject()) {
                JsonObject obj = root.getAsJsonObject();
                // Layout two, the one the default packs use, is an object whose balloons key holds
                // that array.
                if (obj.has("balloons") && obj.get("balloons").isJsonArray()) {
                    for (JsonElement el : obj.getAsJsonArray("balloons")) registerParsedBalloon(el, null);
                } else {
                    // Layout three maps ids to balloon objects, with the key supplying the id when
                    // the entry has none. Non-object values are skipped. A balloons key whose
                    // value is not an array also lands here, and is registered as an ordinary
                    // entry if its value is an object.
                    for (var entry : obj.entrySet()) {
                        if (entry.getValue().isJsonObject()) registerParsedBalloon(entry.getValue(), entry.getKey());
                    }
                }
            }
        } catch (Exception e) {
            MineFieldModsAddons.LOGGER.error("[MineField Mods Addons] Failed to load balloon pack '{}': {}", file.getFileName(), e.getMessage());
        }
    }

    /**
     * Binds one JSON element to a BalloonDefinition. Fields absent from the JSON keep the class's
     * initial values, while explicit JSON nulls arrive as null and are repaired by sanitize().
     */
    private static void registerParsedBalloon(JsonElement el, @Nullable String fallbackId) {
        try {
            BalloonDefinition def = GSON.fromJson(el, BalloonDefinition.class);
            if (def == null) return;
            // The map key from layout three is only a fallback; an id inside the object wins.
            // Example: key red holding an object with id ruby registers ruby.
            if ((def.id == null || def.id.isBlank()) && fallbackId != null) def.id = fallbackId;
            def.sanitize();
            // Only an id left empty after trimming is dropped, such as an array entry with no id.
            // sanitize() has already lower-cased the id and turned characters outside a-z, 0-9,
            // underscore and hyphen into underscores.
            if (!def.id.isBlank()) BALLOONS_BY_ID.put(def.id.toLowerCase(Locale.ROOT), def);
        } catch (Exception e) {
            MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Skipping malformed balloon entry: {}", e.getMessage());
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public static Collection<BalloonDefinition> getAllBalloons() {
        // The result is a read-only view of the live map, not a copy, so it reflects later
        // reloads.
        ensureLoaded();
        return Collections.unmodifiableCollection(BALLOONS_BY_ID.values());
    }

    @Nullable
    public static BalloonDefinition getBalloon(@Nullable String id) {
        // Blank or null input returns null before any load is triggered.
        if (id == null || id.isBlank()) return null;
        ensureLoaded();
        // Only trimming and lower-casing are applied here, not sanitize()'s character replacement,
        // so callers must pass the stored form. A pack id My Balloon is stored as my_balloon, and
        // a lookup of My Balloon searches for my balloon and returns null.
        return BALLOONS_BY_ID.get(id.trim().toLowerCase(Locale.ROOT));
    }

    public static List<CategoryDef> getCategories() {
        ensureLoaded();
        // A read-only view of the list rebuilt on each load: configured categories come first,
        // then generated ones.
        return Collections.unmodifiableList(RESOLVED_CATEGORIES);
    }

    // ── Settings accessors ────────────────────────────────────────────────────

    public static boolean  isCloseOnEquip()                 { ensureLoaded(); return data.closeOnEquip; }
    /**
     * Each accessor loads on first use and returns an already clamped value, since data only ever
     * holds sanitized settings.
     */
    public static boolean  isCloseOnUnequip()               { ensureLoaded(); return data.closeOnUnequip; }
    public static int      getMaxEquippedPerPlayer()        { ensureLoaded(); return data.maxEquippedPerPlayer; }
    public static float    getStaticRopeLength()            { ensureLoaded(); return data.staticRopeLength; }
    public static float    getPlayerFollowHeight()          { ensureLoaded(); return data.playerFollowHeight; }
    public static float    getPlayerFollowDistance()        { ensureLoaded(); return data.playerFollowDistance; }
    public static float    getTeleportDistance()            { ensureLoaded(); return data.teleportDistance; }
    public static boolean  isPopOnRapidDamage()             { ensureLoaded(); return data.popOnRapidDamage; }
    public static int      getRapidDamageHitsToPop()        { ensureLoaded(); return data.rapidDamageHitsToPop; }
    public static float    getRapidDamageWindowSeconds()    { ensureLoaded(); return data.rapidDamageWindowSeconds; }
    public static float    getPopRespawnSeconds()           { ensureLoaded(); return data.popRespawnSeconds; }
    /**
     * The option lists are read-only views of the lists held by data at call time. Because load()
     * replaces data, a view taken before a reload keeps showing the old lists.
     */
    public static List<AnimationOption> getAnimations()     { ensureLoaded(); return Collections.unmodifiableList(data.animations); }
    public static List<ParticleOption>  getParticles()      { ensureLoaded(); return Collections.unmodifiableList(data.particles); }
    public static List<SoundOption>     getSounds()         { ensureLoaded(); return Collections.unmodifiableList(data.sounds); }

    public static @Nullable AnimationOption getAnimation(@Nullable String id) {
        ensureLoaded();
        // Falls back to the first option both for blank ids and for unknown ids, returning null
        // only when the list is empty. With the defaults, getAnimation("wobble") and
        // getAnimation(null) both give classic.
        if (id == null || id.isBlank()) return data.animations.isEmpty() ? null : data.animations.getFirst();
        String key = id.trim().toLowerCase(Locale.ROOT);
        // Stored ids went through sanitize(), so a match needs the sanitized spelling; an input of
        // Figure 8 becomes figure 8 and does not match figure_8.
        for (var entry : data.animations) if (entry.id.equals(key)) return entry;
        return data.animations.isEmpty() ? null : data.animations.getFirst();
    }

    public static @Nullable ParticleOption getParticle(@Nullable String id) {
        ensureLoaded();
        // Same rule as getAnimation(); with the default list an unknown id resolves to none, the
        // first entry, whose particleId is empty.
        if (id == null || id.isBlank()) return data.particles.isEmpty() ? null : data.particles.getFirst();
        String key = id.trim().toLowerCase(Locale.ROOT);
        for (var entry : data.particles) if (entry.id.equals(key)) return entry;
        return data.particles.isEmpty() ? null : data.particles.getFirst();
    }

    public static @Nullable SoundOption getSound(@Nullable String id) {
        ensureLoaded();
        // Same rule again; the default list's first entry is none, whose soundId is empty, so an
        // unknown id resolves to it rather than to null.
        if (id == null || id.isBlank()) return data.sounds.isEmpty() ? null : data.sounds.getFirst();
        String key = id.trim().toLowerCase(Locale.ROOT);
        for (var entry : data.sounds) if (entry.id.equals(key)) return entry;
        return data.sounds.isEmpty() ? null : data.sounds.getFirst();
    }

    // ── POJOs ─────────────────────────────────────────────────────────────────

    public static class ConfigData {
        /**
         * The field initializers double as defaults: Gson builds this class through its
         * no-argument constructor, so any key missing from the file keeps the value given here.
         */
        public boolean closeOnEquip = true;
        public boolean closeOnUnequip = false;
        public int     maxEquippedPerPlayer = 3;
        public float   staticRopeLength = 2.2f;
        public float   playerFollowHeight = 0.95f;
        public float   playerFollowDistance = 0.65f;
        public float   teleportDistance = 10.0f;
        public boolean popOnRapidDamage = true;
        public int     rapidDamageHitsToPop = 4;
        public float   rapidDamageWindowSeconds = 4.0f;
        public float   popRespawnSeconds = 8.0f;
        /**
         * Missing option lists stay empty here until sanitize() or createDefaults() fills them.
         */
        public List<CategoryDef>     categories = new ArrayList<>();
        public List<AnimationOption> animations = new ArrayList<>();
        public List<ParticleOption>  particles  = new ArrayList<>();
        public List<SoundOption>     sounds     = new ArrayList<>();

        public void sanitize() {
            // Each tuning value is clamped into a fixed range. For example, maxEquippedPerPlayer 0
            // becomes 1 and 50 becomes 10, while teleportDistance 100 becomes 48.
            maxEquippedPerPlayer   = Math.max(1,   Math.min(10,  maxEquippedPerPlayer));
            staticRopeLength       = Math.max(0.8f, Math.min(8f, staticRopeLength));
            playerFollowHeight     = Math.max(0.2f, Math.min(3.5f, playerFollowHeight));
            playerFollowDistance   = Math.max(0.2f, Math.min(2.5f, playerFollowDistance));
            teleportDistance       = Math.max(4f,   Math.min(48f,  teleportDistance));
            rapidDamageHitsToPop   = Math.max(2,   Math.min(20,   rapidDamageHitsToPop));
            rapidDamageWindowSeconds = Math.max(0.5f, Math.min(15f, rapidDamageWindowSeconds));
            popRespawnSeconds      = Math.max(0f,  Math.min(120f,  popRespawnSeconds));

            // Unlike the three option lists below, categories get no defaults when empty; an empty
            // list leaves every category to be generated from balloon usage.
            if (categories == null) categories = new ArrayList<>();
            // Entries are sanitized before the removeIf because sanitize() turns a blank id into a
            // default one. As a result the removeIf only ever drops null elements, and several
            // blank-id entries all end up with the same id.
            for (var c : categories) { if (c == null) continue; c.sanitize(); }
            categories.removeIf(c -> c == null || c.id.isBlank());

            // An empty list is replaced by a fresh default list. A list holding only nulls is not
            // empty, though, so it passes this check and ends up empty after removeIf;
            // getAnimation() then returns null.
            if (animations == null || animations.isEmpty()) animations = createDefaultAnimations();
            for (var e : animations) { if (e == null) continue; e.sanitize(); }
            animations.removeIf(e -> e == null || e.id.isBlank());

            if (particles == null || particles.isEmpty()) particles = createDefaultParticles();
            for (var e : particles) { if (e == null) continue; e.sanitize(); }
            particles.removeIf(e -> e == null || e.id.isBlank());

            if (sounds == null || sounds.isEmpty()) sounds = createDefaultSounds();
            for (var e : sounds) { if (e == null) continue; e.sanitize(); }
            sounds.removeIf(e -> e == null || e.id.isBlank());
        }

        /**
         * Builds the full default settings, including four categories whose ids match the category
         * of every default pack balloon, so a fresh install needs no generated categories.
         */
        public static ConfigData createDefaults() {
            ConfigData cfg = new ConfigData();
            cfg.categories = new ArrayList<>(List.of(
                    new CategoryDef("clasicos", "Clásicos", "classic"),
                    new CategoryDef("mobs",     "Mobs",     "fx"),
                    new CategoryDef("especiales","Especiales","fx"),
                    new CategoryDef("vip",      "VIP",      "vip")
            ));
            cfg.animations = createDefaultAnimations();
            cfg.particles  = createDefaultParticles();
            cfg.sounds     = createDefaultSounds();
            // Running sanitize() on the defaults keeps them in the same normalized form as loaded
            // data.
            cfg.sanitize();
            return cfg;
        }
    }

    /** Category definition from the main settings file's categories list. */
    public static class CategoryDef {
        /**
         * These initial values make a category with no fields in the JSON come out as clasicos;
         * sanitize() applies the same fallbacks to explicit nulls and blanks.
         */
        public String id   = "clasicos";
        public String name = "Clásicos";
        public String icon = "classic";
        public CategoryDef() {}
        public CategoryDef(String id, String name, String icon) {
            this.id = id; this.name = name; this.icon = icon;
        }
        public void sanitize() {
            // The id is trimmed and lower-cased but keeps any other characters, unlike balloon and
            // option ids. A missing name is derived from the id, so especiales becomes Especiales.
            if (id   == null || id.isBlank())   id   = "clasicos";
            id = id.trim().toLowerCase(Locale.ROOT);
            if (name == null || name.isBlank())  name  = capitalize(id);
            if (icon == null || icon.isBlank())  icon  = "classic";
        }
    }

    /** Balloon definition loaded from a balloon pack file. */
    public static class BalloonDefinition {
        /**
         * An empty id is the one value that keeps a sanitized definition out of the registry.
         */
        public String id          = "";
        public String type        = "single";       // "single" or "dyeable"
        public String model       = DEFAULT_MODEL;
        public String texture     = DEFAULT_TEXTURE;
        public String color       = "#FFFFFF";
        public boolean allowCustomColor = false;
        public String name        = "";
        public List<String> lore  = new ArrayList<>();
        public String permission  = "";
        public String category    = "clasicos";     // should match a CategoryDef id
        public String group       = "";
        public String groupName   = "";
        public int    cost        = 0;

        /**
         * Case-insensitive, so it answers correctly even on a definition that sanitize() has not
         * yet normalized.
         */
        public boolean isDyeable()       { return "dyeable".equalsIgnoreCase(type); }
        /**
         * Parses the color text, passing white (0xFFFFFF) as the fallback value for parseRgb.
         */
        public int getDefaultRgb()       { return BalloonTextFormatter.parseRgb(color, 0xFFFFFF); }
        /**
         * These re-check for blank values because the fields are public and can change after
         * sanitize().
         */
        public String getResolvedModel() { return (model   != null && !model.isBlank())   ? model.trim()   : DEFAULT_MODEL; }
        public String getResolvedTexture(){ return (texture != null && !texture.isBlank()) ? texture.trim() : DEFAULT_TEXTURE; }

        /**
         * Normalizes the definition in place. Running it twice gives the same result, since each
         * step maps already-normal values to themselves and the auto-grouping below only runs
         * while group is blank.
         */
        public void sanitize() {
            if (id == null) id = "";
            // Example: " Red Balloon! " becomes red_balloon_. A letter such as é also becomes an
            // underscore, because only a-z, 0-9, underscore and hyphen survive.
            id = id.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");
            // Any type other than single or dyeable, in any letter case, falls back to single.
            if (type == null || !("single".equalsIgnoreCase(type) || "dyeable".equalsIgnoreCase(type)))
                type = "single";
            else type = type.toLowerCase(Locale.ROOT);
            if (model == null || model.isBlank()) model = DEFAULT_MODEL; else model = model.trim();
            if (texture == null || texture.isBlank()) {
                // The texture fallback switches on the already-sanitized id, so an id of Blue with
                // no texture still gets the blue texture.
                texture = switch (id) {
                    case "blue"   -> "bloons:balloons/balloon_blue";
                    case "green"  -> "bloons:balloons/balloon_green";
                    case "pink"   -> "bloons:balloons/balloon_pink";
                    case "yellow" -> "bloons:balloons/balloon_yellow";
                    default       -> DEFAULT_TEXTURE;
                };
            } else texture = texture.trim();
            if (color == null || color.isBlank()) color = "#FFFFFF";
            // Unlike in the option classes, a missing name falls back to the raw id without
            // capitalizing it.
            if (name == null || name.isBlank()) name = id;
            if (lore == null) lore = new ArrayList<>();
            if (permission == null) permission = "";
            permission = permission.trim();
            // The category is trimmed and lower-cased so it matches the lower-cased keys that
            // rebuildRegistry() builds for categories.
            if (category == null || category.isBlank()) category = "clasicos";
            category = category.trim().toLowerCase(Locale.ROOT);
            if (group == null) group = "";
            group = group.trim().toLowerCase(Locale.ROOT);
            // groupName is kept exactly as written, with no trimming.
            if (groupName == null) groupName = "";

            // Auto-assign groups to known classic and dyeable balloon ids
            if (group.isBlank() && ("blue".equals(id) || "green".equals(id) || "pink".equals(id) || "yellow".equals(id))) {
                group = "classic_balloon";
                if (groupName.isBlank()) groupName = "<white>Globo Clásico";
                // The per-id color applies only while color is still white. Because a blank color
                // was set to #FFFFFF above, green with no color ends as #22C55E, while green with
                // #123456 keeps its color.
                if ("#FFFFFF".equalsIgnoreCase(color)) {
                    color = switch (id) {
                        case "blue" -> "#38BDF8"; case "green" -> "#22C55E";
                        case "pink" -> "#F472B6"; case "yellow" -> "#FACC15";
                        default -> color;
                    };
                }
            } else if (group.isBlank() && ("dyeable".equals(id) || "crimson_dye".equals(id) || "cyan_dye".equals(id))) {
                group = "dyeable_balloon";
                if (groupName.isBlank()) groupName = "<white>Globo Teñible";
            }
            // Cost is clamped to 0..10000, so a negative price becomes 0 and 25000 becomes 10000.
            cost = Math.max(0, Math.min(10000, cost));
        }
    }

    public static class AnimationOption {
        /**
         * These initial values match the classic entry of the default list, so a JSON entry with
         * only an id inherits classic's motion values.
         */
        public String id = "classic", name = "<white>Flotación Clásica", preset = "classic";
        public float bobAmplitude = 0.12f, bobSpeed = 0.08f, swayAmplitude = 5.5f, rotationSpeed = 0f, scale = 1f;
        public String permission = ""; public int cost = 0;
        public AnimationOption() {}
        public AnimationOption(String id, String name, String preset, float bobAmp, float bobSpeed,
                               float swayAmp, float rotSpeed, float scale, String permission, int cost) {
            this.id = id; this.name = name; this.preset = preset;
            this.bobAmplitude = bobAmp; this.bobSpeed = bobSpeed;
            this.swayAmplitude = swayAmp; this.rotationSpeed = rotSpeed;
            this.scale = scale; this.permission = permission; this.cost = cost;
        }
        public void sanitize() {
            // Blank ids become classic, so two blank entries both turn into classic, and lookups
            // then return the first of them.
            if (id == null || id.isBlank()) id = "classic";
            id = id.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");
            if (name == null || name.isBlank()) name = capitalize(id);
            if (preset == null || preset.isBlank()) preset = "classic";
            // The preset is only trimmed and lower-cased, without the character filtering applied
            // to the id.
            preset = preset.trim().toLowerCase(Locale.ROOT);
            // Example clamps: bobAmplitude 1.0 becomes 0.6, bobSpeed 0 becomes 0.01 and scale 0.1
            // becomes 0.35. rotationSpeed is the only value allowed below zero, down to -20.
            bobAmplitude    = Math.max(0f, Math.min(0.6f, bobAmplitude));
            bobSpeed        = Math.max(0.01f, Math.min(0.5f, bobSpeed));
            swayAmplitude   = Math.max(0f, Math.min(25f, swayAmplitude));
            rotationSpeed   = Math.max(-20f, Math.min(20f, rotationSpeed));
            scale           = Math.max(0.35f, Math.min(3f, scale));
            if (permission == null) permission = ""; permission = permission.trim();
            cost = Math.max(0, Math.min(10000, cost));
        }
    }

    public static class ParticleOption {
        /**
         * These initial values describe the none option, which carries an empty particleId.
         */
        public String id = "none", name = "<gray>Sin Partículas", particleId = "";
        public int intervalTicks = 10, count = 1;
        public double spread = 0.24, speed = 0.01;
        public String permission = ""; public int cost = 0;
        public ParticleOption() {}
        public ParticleOption(String id, String name, String particleId, int intervalTicks,
                              int count, double spread, double speed, String permission, int cost) {
            this.id = id; this.name = name; this.particleId = particleId;
            this.intervalTicks = intervalTicks; this.count = count;
            this.spread = spread; this.speed = speed; this.permission = permission; this.cost = cost;
        }
        public void sanitize() {
            if (id == null || id.isBlank()) id = "none";
            id = id.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");
            if (name == null || name.isBlank()) name = capitalize(id);
            if (particleId == null) particleId = ""; particleId = particleId.trim();
            // intervalTicks is held between 1 and 200. count may be 0, which the default none
            // option uses.
            intervalTicks = Math.max(1, Math.min(200, intervalTicks));
            count         = Math.max(0, Math.min(20, count));
            // spread is clamped to 0..1.5 and speed to 0..0.5, so a speed of 2 becomes 0.5.
            spread        = Math.max(0.0, Math.min(1.5, spread));
            speed         = Math.max(0.0, Math.min(0.5, speed));
            if (permission == null) permission = ""; permission = permission.trim();
            cost = Math.max(0, Math.min(10000, cost));
        }
    }

    public static class SoundOption {
        /**
         * These initial values describe the none option: an empty soundId with the same 180-tick
         * interval as the default list.
         */
        public String id = "none", name = "<gray>Sin Sonido", soundId = "";
        public int intervalTicks = 180;
        public float volume = 0.4f, pitch = 1.05f;
        public String permission = ""; public int cost = 0;
        public SoundOption() {}
        public SoundOption(String id, String name, String soundId, int intervalTicks,
                           float volume, float pitch, String permission, int cost) {
            this.id = id; this.name = name; this.soundId = soundId;
            this.intervalTicks = intervalTicks; this.volume = volume; this.pitch = pitch;
            this.permission = permission; this.cost = cost;
        }
        public void sanitize() {
            if (id == null || id.isBlank()) id = "none";
            id = id.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");
            if (name == null || name.isBlank()) name = capitalize(id);
            if (soundId == null) soundId = ""; soundId = soundId.trim();
            // The interval is held between 20 and 2400 ticks, so 5 becomes 20. Volume is kept
            // within 0..2 and pitch within 0.5..2, so a pitch of 0 becomes 0.5.
            intervalTicks = Math.max(20, Math.min(2400, intervalTicks));
            volume        = Math.max(0f, Math.min(2f, volume));
            pitch         = Math.max(0.5f, Math.min(2f, pitch));
            if (permission == null) permission = ""; permission = permission.trim();
            cost = Math.max(0, Math.min(10000, cost));
        }
    }

    // ── Defaults ──────────────────────────────────────────────────────────────

    private static List<AnimationOption> createDefaultAnimations() {
        // Each default builder wraps List.of in a new ArrayList, because sanitize()'s removeIf
        // throws on an immutable list and each settings object needs its own mutable copy.
        return new ArrayList<>(List.of(
                new AnimationOption("classic",  "<white>Flotación Clásica",       "classic",  0.12f, 0.08f, 5.5f,  0f,    1.0f,  "",                                     0),
                new AnimationOption("bouncy",   "<green>Rebote Alegre",            "bouncy",   0.18f, 0.10f, 6.0f,  0f,    1.0f,  "",                                     75),
                new AnimationOption("spin",     "<yellow>Giro Continuo",           "spin",     0.12f, 0.08f, 4.5f,  2.5f,  1.0f,  "",                                     100),
                new AnimationOption("pulse",    "<light_purple>Pulso Rítmico",     "pulse",    0.14f, 0.08f, 5.5f,  1.2f,  1.05f, "minefieldmods.balloons.destacado",     150),
                new AnimationOption("orbit",    "<aqua>Órbita Espacial",           "orbit",    0.12f, 0.08f, 5.0f,  3.0f,  1.0f,  "minefieldmods.balloons.destacado",     200),
                new AnimationOption("figure8",  "<gradient:#ff00cc:#5555ff>Figura Ocho</gradient>", "figure8", 0.14f, 0.08f, 6.5f, 3.5f, 1.05f, "minefieldmods.balloons.vip", 250)
        ));
    }

    /**
     * The first entry, none, is what getParticle() falls back to for blank or unknown ids. The
     * entries are listed in non-decreasing cost.
     */
    private static List<ParticleOption> createDefaultParticles() {
        return new ArrayList<>(List.of(
                new ParticleOption("none",          "<gray>Sin Partículas",         "",                    10, 0, 0.22, 0.01, "",                                    0),
                new ParticleOption("smoke",         "<gray>Humo Suave",             "minecraft:smoke",     14, 1, 0.24, 0.01, "",                                    50),
                new ParticleOption("bubble_pop",    "<aqua>Burbujas",               "minecraft:bubble_pop",12, 1, 0.24, 0.01, "",                                    75),
                new ParticleOption("happy_villager","<green>Destellos Esmeralda",   "minecraft:happy_villager",10, 1, 0.26, 0.01, "",                               100),
                new ParticleOption("heart",         "<red>Corazones",               "minecraft:heart",     12, 1, 0.26, 0.01, "",                                   125),
                new ParticleOption("cherry_leaves", "<pink>Pétalos de Cerezo",      "minecraft:cherry_leaves",12,1,0.28,0.01,"",                                    125),
                new ParticleOption("snowflake",     "<aqua>Copos de Nieve",         "minecraft:snowflake", 10, 1, 0.26, 0.01, "minefieldmods.balloons.destacado",   150),
                new ParticleOption("end_rod",       "<yellow>Brillo Estelar",       "minecraft:end_rod",   10, 1, 0.26, 0.01, "minefieldmods.balloons.destacado",   175),
                new ParticleOption("flame",         "<gold>Chispas de Fuego",       "minecraft:flame",     10, 1, 0.24, 0.01, "minefieldmods.balloons.destacado",   200),
                new ParticleOption("dust",          "<white>Polvo del Color",       "minecraft:dust",       8, 2, 0.26, 0.01, "minefieldmods.balloons.destacado",  200),
                new ParticleOption("portal",        "<dark_purple>Energía del End", "minecraft:portal",     8, 2, 0.28, 0.02, "minefieldmods.balloons.vip",        225),
                new ParticleOption("witch",         "<light_purple>Polvo Cósmico",  "minecraft:witch",      8, 1, 0.26, 0.01, "minefieldmods.balloons.vip",        250),
                new ParticleOption("sculk_soul",    "<dark_aqua>Almas de Sculk",    "minecraft:sculk_soul", 10, 1, 0.26, 0.01,"minefieldmods.balloons.vip",        275),
                new ParticleOption("dragon_breath", "<dark_purple>Aliento de Dragón","minecraft:dragon_breath",10,1,0.26,0.01,"minefieldmods.balloons.vip",            300)
        ));
    }

    /**
     * As with particles, the first entry, none, is the lookup fallback, and costs are listed in
     * non-decreasing order.
     */
    private static List<SoundOption> createDefaultSounds() {
        return new ArrayList<>(List.of(
                new SoundOption("none",            "<gray>Sin Sonido",            "",                                         180, 0.40f, 1.00f, "",                                0),
                new SoundOption("amethyst_chime",  "<light_purple>Campanilla Amatista","minecraft:block.amethyst_block.chime",180, 0.40f, 1.25f, "",                               100),
                new SoundOption("flute",           "<gold>Melodía de Flauta",     "minecraft:block.note_block.flute",         180, 0.42f, 1.20f, "",                               125),
                new SoundOption("frog",            "<green>Croar de Rana",        "minecraft:entity.frog.ambient",            200, 0.40f, 1.05f, "",                               125),
                new SoundOption("wolf",            "<gray>Aullido de Lobo",       "minecraft:entity.wolf.ambient",            220, 0.35f, 0.95f, "minefieldmods.balloons.destacado",150),
                new SoundOption("skeleton",        "<white>Traqueteo Óseo",       "minecraft:entity.skeleton.ambient",        220, 0.35f, 1.05f, "minefieldmods.balloons.destacado",150),
                new SoundOption("ghast",           "<white>Eco de Ghast",         "minecraft:entity.ghast.ambient",           240, 0.30f, 1.25f, "minefieldmods.balloons.vip",      200),
                new SoundOption("enderman",        "<dark_purple>Susurro del End","minecraft:entity.enderman.ambient",        220, 0.30f, 1.05f, "minefieldmods.balloons.vip",      225),
                new SoundOption("warden_heartbeat","<dark_aqua>Latido del Warden","minecraft:entity.warden.heartbeat",        160, 0.45f, 1.05f, "minefieldmods.balloons.vip",      250)
        ));
    }

    /**
     * The default classic pack, written to classic.json only when the pack folder is empty. Its
     * four single-color entries repeat the group, color and texture that sanitize() would assign
     * to those ids anyway.
     */
    private static List<BalloonDefinition> createDefaultClassicPack() {
        List<BalloonDefinition> list = new ArrayList<>();
        list.add(makeBalloon("blue",   "single",  "bloons:balloons/classic", "bloons:balloons/balloon_blue",   "#38BDF8", false, "<blue>Globo Azul",               List.of("&7El clásico globo flotante de MineField."), "", "clasicos", "classic_balloon", "<white>Globo Clásico", 0));
        list.add(makeBalloon("green",  "single",  "bloons:balloons/classic", "bloons:balloons/balloon_green",  "#22C55E", false, "<green>Globo Verde",              List.of("&7El clásico globo flotante de MineField."), "", "clasicos", "classic_balloon", "<white>Globo Clásico", 0));
        list.add(makeBalloon("pink",   "single",  "bloons:balloons/classic", "bloons:balloons/balloon_pink",   "#F472B6", false, "<light_purple>Globo Rosa",       List.of("&7El clásico globo flotante de MineField."), "", "clasicos", "classic_balloon", "<white>Globo Clásico", 0));
        list.add(makeBalloon("yellow", "single",  "bloons:balloons/classic", "bloons:balloons/balloon_yellow", "#FACC15", false, "<yellow>Globo Amarillo",       List.of("&7El clásico globo flotante de MineField."), "", "clasicos", "classic_balloon", "<white>Globo Clásico", 0));
        // Only dyeable and nebula set allowCustomColor; emerald_orbit and royal_gold are of
        // dyeable type but carry a fixed color.
        list.add(makeBalloon("dyeable","dyeable", "bloons:balloons/classic", "bloons:balloons/balloon_dyeable","#FFFFFF", true,  "<white>Globo Teñible",           List.of("&7Personalízalo con cualquier color HEX (#RRGGBB)."), "", "clasicos", "dyeable_balloon", "<white>Globo Teñible", 100));
        list.add(makeBalloon("emerald_orbit","dyeable","bloons:balloons/classic","bloons:balloons/balloon_dyeable","#10B981", false,"<green>Esfera Orbital",          List.of("&7Esfera flotante con acabado esmeralda."),  "", "clasicos", "emerald_orbit", "", 175));
        list.add(makeBalloon("royal_gold","dyeable","bloons:balloons/classic","bloons:balloons/balloon_dyeable","#FBBF24", false,"<gold>Globo Real Dorado",         List.of("&7Elegante globo con acabado dorado real."), "", "clasicos", "royal_gold", "", 220));
        list.add(makeBalloon("nebula",   "dyeable","bloons:balloons/classic","bloons:balloons/balloon_dyeable","#A855F7", true,  "<gradient:#ff00cc:#5555ff>Globo Nebulosa</gradient>", List.of("&7Globo teñible con estilo cósmico nebuloso."), "", "clasicos", "nebula", "", 250));
        return list;
    }

    /**
     * Every mob balloon here shares one permission string and uses the same path for model and
     * texture.
     */
    private static List<BalloonDefinition> createDefaultMobsPack() {
        List<BalloonDefinition> list = new ArrayList<>();
        String perm = "minefieldmods.balloons.destacado";
        list.add(makeBalloon("mob_zombie",         "single","bloons:balloons/mobs/zombie_balloon",         "bloons:balloons/mobs/zombie_balloon",        "#16A34A", false, "<dark_green>Globo Zombie",                   List.of("&7Clásico no-muerto flotante de MineField."), perm, "mobs", "zombie_balloon",         "<dark_green>Globo Zombie",                 250));
        list.add(makeBalloon("mob_spider",         "single","bloons:balloons/mobs/spider_balloon",         "bloons:balloons/mobs/spider_balloon",        "#B91C1C", false, "<red>Globo Araña",                           List.of("&7Acechadora nocturna de ojos brillantes."),  perm, "mobs", "spider_balloon",         "<red>Globo Araña",                         300));
        list.add(makeBalloon("mob_husk",           "single","bloons:balloons/mobs/husk_balloon",           "bloons:balloons/mobs/husk_balloon",          "#CA8A04", false, "<gold>Globo Husk",                           List.of("&7Momia del desierto envuelta en polvo seco."), perm, "mobs", "husk_balloon",           "<gold>Globo Husk",                         350));
        list.add(makeBalloon("mob_skeleton",       "single","bloons:balloons/mobs/skeleton_balloon",       "bloons:balloons/mobs/skeleton_balloon",      "#E2E8F0", false, "<white>Globo Esqueleto",                     List.of("&7Arquero óseo que se mece con el viento."), perm, "mobs", "skeleton_balloon",       "<white>Globo Esqueleto",                   400));
        list.add(makeBalloon("mob_zombie_villager","single","bloons:balloons/mobs/zombie_villager_balloon","bloons:balloons/mobs/zombie_villager_balloon","#65A30D", false, "<green>Globo Aldeano Zombie",                List.of("&7Antiguo mercader infectado que flota contigo."), perm, "mobs", "zombie_villager_balloon","<green>Globo Aldeano Zombie",               425));
        list.add(makeBalloon("mob_cave_spider",    "single","bloons:balloons/mobs/cave_spider_balloon",    "bloons:balloons/mobs/cave_spider_balloon",   "#0E7490", false, "<dark_aqua>Globo Araña de Cueva",            List.of("&7Arácnida venenosa con mirada resplandeciente."), perm, "mobs", "cave_spider_balloon",    "<dark_aqua>Globo Araña de Cueva",          475));
        list.add(makeBalloon("mob_creeper",        "single","bloons:balloons/mobs/creeper_balloon",        "bloons:balloons/mobs/creeper_balloon",       "#22C55E", false, "<green>Globo Creeper",                       List.of("&7Siempre listo para dar un susto explosivo."), perm, "mobs", "creeper_balloon",        "<green>Globo Creeper",                     550));
        list.add(makeBalloon("mob_wither_skeleton","single","bloons:balloons/mobs/wither_skeleton_balloon","bloons:balloons/mobs/wither_skeleton_balloon","#475569", false, "<dark_gray>Globo Esqueleto Wither",          List.of("&7Guerrero carbonizado de las fortalezas del Nether."), perm, "mobs", "wither_skeleton_balloon","<dark_gray>Globo Esqueleto Wither", 650));
        list.add(makeBalloon("mob_ghast",          "single","bloons:balloons/mobs/ghast_balloon",          "bloons:balloons/mobs/ghast_balloon",         "#F8FAFC", false, "<white>Globo Ghast",                         List.of("&7Espectro flotante del Nether de lento vaivén."), perm, "mobs", "ghast_balloon",         "<white>Globo Ghast",                       750));
        return list;
    }

    /**
     * Each lore list in this pack ends with the shared note line, placed after the description.
     */
    private static List<BalloonDefinition> createDefaultSpecialPack() {
        List<BalloonDefinition> list = new ArrayList<>();
        String perm = "minefieldmods.balloons.destacado";
        String citizenNote = "&eRequiere ser Ciudadano para acceder.";
        list.add(makeBalloon("hcs_apple",    "single","bloons:balloons/special/cottagecore_apple_balloon",     "bloons:balloons/special/cottagecore_apple_balloon",     "#EF4444", false, "<red>Globo Manzana",                  List.of("&7Manzana roja fresca recién cosechada.", citizenNote),             perm, "especiales", "cottagecore_apple_balloon",    "<red>Globo Manzana",                  350));
        list.add(makeBalloon("hcs_citrus",   "single","bloons:balloons/special/cottagecore_citrus_balloon",    "bloons:balloons/special/cottagecore_citrus_balloon",    "#F59E0B", false, "<gold>Globo Cítrico",                  List.of("&7Naranja artesanal llena de frescura y color.", citizenNote),      perm, "especiales", "cottagecore_citrus_balloon",   "<gold>Globo Cítrico",                 420));
        list.add(makeBalloon("hcs_flower",   "single","bloons:balloons/special/cottagecore_flower_balloon",    "bloons:balloons/special/cottagecore_flower_balloon",    "#F472B6", false, "<pink>Globo Flor",                     List.of("&7Delicada flor primaveral de jardín.", citizenNote),               perm, "especiales", "cottagecore_flower_balloon",   "<pink>Globo Flor",                    520));
        list.add(makeBalloon("hcs_bellflower","single","bloons:balloons/special/cottagecore_bellflower_balloon","bloons:balloons/special/cottagecore_bellflower_balloon","#C084FC", false,"<light_purple>Globo Campanilla",           List.of("&7Campanilla encantada de tonos violeta.", citizenNote),            perm, "especiales", "cottagecore_bellflower_balloon","<light_purple>Globo Campanilla",     600));
        list.add(makeBalloon("hcs_froggie",  "single","bloons:balloons/special/cottagecore_froggie_balloon",   "bloons:balloons/special/cottagecore_froggie_balloon",   "#4ADE80", false, "<green>Globo Ranita",                  List.of("&7Simpática ranita que te acompaña en el aire.", citizenNote),     perm, "especiales", "cottagecore_froggie_balloon",  "<green>Globo Ranita",                 700));
        list.add(makeBalloon("hcs_bad_wolf", "single","bloons:balloons/special/cottagecore_bad_wolf_balloon",  "bloons:balloons/special/cottagecore_bad_wolf_balloon",  "#94A3B8", false, "<gray>Globo Lobo Feroz",               List.of("&7Fiel lobo guardián de los bosques profundos.", citizenNote),      perm, "especiales", "cottagecore_bad_wolf_balloon", "<gray>Globo Lobo Feroz",              850));
        // heart is the only entry in this pack whose texture path differs from its model path.
        list.add(makeBalloon("heart",        "single","bloons:balloons/special/heart",                         "bloons:balloons/special/balloon_heart",                 "#F42C5E", false, "<gradient:#ff2e63:#ff8fa3>Globo de Corazón</gradient>", List.of("&7Corazón esculpido en rubí con diseño romántico.", citizenNote), perm, "especiales", "heart", "<light_purple>Globo de Corazón", 1000));
        return list;
    }

    /**
     * Every VIP entry shares the vip permission string, and the costs run from 100 to 500 in
     * non-decreasing order.
     */
    private static List<BalloonDefinition> createDefaultVipPack() {
        List<BalloonDefinition> list = new ArrayList<>();
        String perm = "minefieldmods.balloons.vip";
        list.add(makeBalloon("mob_drowned",          "single","bloons:balloons/mobs/drowned_balloon",          "bloons:balloons/mobs/drowned_balloon",          "#06B6D4", false, "<aqua>Globo Ahogado",                   List.of("&7Habitante de las profundidades marinas."),                    perm, "vip", "drowned_balloon",           "<aqua>Globo Ahogado",                  100));
        list.add(makeBalloon("mob_stray",            "single","bloons:balloons/mobs/stray_balloon",            "bloons:balloons/mobs/stray_balloon",            "#67E8F9", false, "<aqua>Globo Stray",                     List.of("&7Esqueleto helado de la tundra nevada."),                     perm, "vip", "stray_balloon",             "<aqua>Globo Stray",                    125));
        list.add(makeBalloon("mob_bogged",           "single","bloons:balloons/mobs/bogged_balloon",           "bloons:balloons/mobs/bogged_balloon",           "#4D7C0F", false, "<dark_green>Globo Bogged",              List.of("&7Esqueleto pantanoso cubierto de hongos."),                   perm, "vip", "bogged_balloon",            "<dark_green>Globo Bogged",             150));
        list.add(makeBalloon("mob_piglin",           "single","bloons:balloons/mobs/piglin_balloon",           "bloons:balloons/mobs/piglin_balloon",           "#F472B6", false, "<light_purple>Globo Piglin",            List.of("&7Cazador de oro del Nether con mirada brillante."),            perm, "vip", "piglin_balloon",            "<light_purple>Globo Piglin",           175));
        list.add(makeBalloon("mob_zombified_piglin", "single","bloons:balloons/mobs/zombified_piglin_balloon", "bloons:balloons/mobs/zombified_piglin_balloon", "#FB7185", false, "<pink>Globo Piglin Zombificado",      List.of("&7Veterano inmortal del Nether con ojos encendidos."),          perm, "vip", "zombified_piglin_balloon",  "<pink>Globo Piglin Zombificado",       200));
        list.add(makeBalloon("mob_ghastling",        "single","bloons:balloons/mobs/ghastling_balloon",        "bloons:balloons/mobs/ghastling_balloon",        "#E0F2FE", false, "<white>Globo Ghastling",               List.of("&7Pequeño ghast feliz que flota contigo."),                    perm, "vip", "ghastling_balloon",          "<white>Globo Ghastling",               225));
        list.add(makeBalloon("hcs_moth",             "single","bloons:balloons/special/cottagecore_moth_balloon", "bloons:balloons/special/cottagecore_moth_balloon","#FDE047", false, "<yellow>Globo Polilla",               List.of("&7Polilla luminosa atraída por la luz nocturna."),              perm, "vip", "cottagecore_moth_balloon",   "<yellow>Globo Polilla",                250));
        list.add(makeBalloon("hcs_satyr",            "single","bloons:balloons/special/cottagecore_satyr_balloon","bloons:balloons/special/cottagecore_satyr_balloon","#D97706", false,"<gold>Globo Sátiro",                 List.of("&7Espíritu travieso de los bosques encantados."),               perm, "vip", "cottagecore_satyr_balloon",  "<gold>Globo Sátiro",                   280));
        list.add(makeBalloon("mob_enderman",         "single","bloons:balloons/mobs/enderman_balloon",         "bloons:balloons/mobs/enderman_balloon",         "#9333EA", false, "<dark_purple>Globo Enderman",           List.of("&7Ente dimensional de las tierras del End."),                   perm, "vip", "enderman_balloon",           "<dark_purple>Globo Enderman",          325));
        list.add(makeBalloon("vip_piglin",           "single","bloons:balloons/vip/epic_piglin_balloon",       "bloons:balloons/vip/epic_piglin_balloon",       "#F59E0B", false, "<gold>Globo Piglin Épico",               List.of("&7Versión épica forjada en el calor del Nether."),              perm, "vip", "epic_piglin_balloon",        "<gold>Globo Piglin Épico",             375));
        list.add(makeBalloon("vip_warden",           "single","bloons:balloons/vip/warden_balloon",            "bloons:balloons/vip/warden_balloon",            "#0EA5E9", false, "<dark_aqua>Globo Warden",               List.of("&7Guardián ancestral de las profundidades oscuras."),           perm, "vip", "warden_balloon",             "<dark_aqua>Globo Warden",              450));
        list.add(makeBalloon("vip_dragon",           "single","bloons:balloons/vip/dragon_balloon",            "bloons:balloons/vip/dragon_balloon",            "#A855F7", false, "<dark_purple>Globo Dragón",              List.of("&7Majestuoso dragón del End flotando a tu lado."),              perm, "vip", "dragon_balloon",             "<dark_purple>Globo Dragón",            500));
        return list;
    }

    /**
     * Shared builder for the default packs. It sanitizes each definition, so the pack files are
     * written already normalized.
     */
    private static BalloonDefinition makeBalloon(String id, String type, String model, String texture,
                                                  String hex, boolean allowCustomColor, String name,
                                                  List<String> lore, String permission, String category,
                                                  String group, String groupName, int cost) {
        BalloonDefinition def = new BalloonDefinition();
        def.id = id; def.type = type; def.model = model; def.texture = texture;
        def.color = hex; def.allowCustomColor = allowCustomColor; def.name = name;
        // The lore is copied because callers pass List.of, and the definition should hold its own
        // mutable list.
        def.lore = new ArrayList<>(lore); def.permission = permission;
        def.category = category; def.group = group; def.groupName = groupName;
        def.cost = cost;
        def.sanitize();
        return def;
    }

    /**
     * Upper-cases only the first character and leaves the rest as given, so mobs becomes Mobs and
     * vip becomes Vip. A null or empty string gives an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return "";
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
