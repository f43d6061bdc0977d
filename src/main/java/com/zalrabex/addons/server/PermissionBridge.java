/*
 * Decides whether a player holds a command permission, and how many homes they may set, by asking
 * LuckPerms first, then Bukkit, and then falling back to the caller's default or the teleport
 * config. Each backend is probed by reflection only once, on first use, and the found Method
 * handles are kept in static fields that every later lookup shares. A backend answers a permission
 * check only with an explicit true or false, and an unset node passes on to the next backend. Home
 * limits combine an op-level bypass, "unlimited" nodes, numbered nodes and LuckPerms meta, and the
 * largest value found wins. Any reflective failure is treated as no answer.
 */
package com.zalrabex.addons.server;

import com.zalrabex.addons.config.TeleportConfig;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Resolves command permissions via LuckPerms or Bukkit API, then falls back to default.
 * <p>
 * Both APIs are loaded reflectively, so neither has to be present at runtime.
 */
public final class PermissionBridge {
    /**
     * Set before the probe runs, so a LuckPerms probe that fails is never tried again in this
     * process.
     */
    private static boolean lpChecked = false;
    /**
     * True only once the provider, the getUserManager handle and the getUser handle were all
     * resolved without an exception.
     */
    private static boolean lpAvailable = false;
    /**
     * Provider instance kept for the process; each user lookup fetches the user manager from it
     * again rather than caching the manager.
     */
    private static Object lpApi = null;
    private static java.lang.reflect.Method lpGetUserManagerMethod = null;
    private static java.lang.reflect.Method lpUserManagerGetUserMethod = null;

    /**
     * Same one-time probe flag as the LuckPerms one, for the Bukkit lookup.
     */
    private static boolean bukkitChecked = false;
    private static boolean bukkitAvailable = false;
    /**
     * Only the static getPlayer(UUID) handle is cached; per-player methods are looked up on each
     * call.
     */
    private static java.lang.reflect.Method bukkitGetPlayerMethod = null;

    private PermissionBridge() {
    }

    private static void initLuckPerms() {
        if (lpChecked) return;
        lpChecked = true;
        try {
            Class<?> providerClass = Class.forName("net.luckperms.api.LuckPermsProvider");
            lpApi = providerClass.getMethod("get").invoke(null);
            if (lpApi != null) {
                // Resolved on the runtime class of the API object, so the reflective call works
                // without the LuckPerms interfaces on the compile classpath.
                lpGetUserManagerMethod = lpApi.getClass().getMethod("getUserManager");
                Object userManager = lpGetUserManagerMethod.invoke(lpApi);
                // Resolved once from this first user manager's class, then invoked on the manager
                // fetched fresh in getLuckPermsUser.
                lpUserManagerGetUserMethod = userManager.getClass().getMethod("getUser", java.util.UUID.class);
                lpAvailable = true;
                com.zalrabex.addons.MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m LuckPerms API hooked successfully for permissions!");
            }
        } catch (Throwable ignored) {
            lpAvailable = false;
        }
    }

    private static void initBukkit() {
        if (bukkitChecked) return;
        bukkitChecked = true;
        try {
            Class<?> bukkitClass = Class.forName("org.bukkit.Bukkit");
            bukkitGetPlayerMethod = bukkitClass.getMethod("getPlayer", java.util.UUID.class);
            bukkitAvailable = true;
        } catch (Throwable ignored) {
            bukkitAvailable = false;
        }
    }

    /**
     * Takes the first explicit answer: LuckPerms, then Bukkit, then defaultIfUnset. For example, a
     * node unset in LuckPerms but explicitly false in Bukkit yields false even when the default is
     * true. A null player is always denied, whatever the default.
     */
    public static boolean hasCommandPermission(ServerPlayer player, String node, boolean defaultIfUnset) {
        if (player == null) return false;

        Boolean lpResult = checkLuckPermsTristate(player.getUUID(), node);
        if (lpResult != null) {
            return lpResult;
        }

        Boolean bukkitResult = checkBukkitExplicitPermission(player.getUUID(), node);
        if (bukkitResult != null) {
            return bukkitResult;
        }

        return defaultIfUnset;
    }

    public static int getMaxHomes(ServerPlayer player) {
        if (player == null) {
            return TeleportConfig.getDefaultMaxHomes();
        }

        // A negative configured op level turns the bypass off. With level 2, any player whose op
        // level passes hasPermissions(2) gets an unlimited count.
        int bypassOp = TeleportConfig.getBypassHomeLimitOpLevel();
        if (bypassOp >= 0 && player.hasPermissions(bypassOp)) {
            return Integer.MAX_VALUE;
        }

        String prefix = TeleportConfig.getHomeLimitPermissionPrefix();
        // Only an explicit true on one of the three nodes grants unlimited; explicit false or
        // unset moves on to the numeric lookups.
        if (Boolean.TRUE.equals(checkExplicitPermission(player.getUUID(), "minefield.home.unlimited"))
                || Boolean.TRUE.equals(checkExplicitPermission(player.getUUID(), prefix + "unlimited"))
                || Boolean.TRUE.equals(checkExplicitPermission(player.getUUID(), prefix + "*"))) {
            return Integer.MAX_VALUE;
        }

        int maxFromLp = getMaxHomesFromLuckPerms(player.getUUID(), prefix);
        int maxFromBukkit = getMaxHomesFromBukkit(player.getUUID(), prefix);
        // Both helpers return -1 when they find nothing, so the config default is used only when
        // neither backend found a value. For example, LuckPerms 3 and Bukkit -1 gives 3, while a
        // found 0 is returned as 0.
        int resolved = Math.max(maxFromLp, maxFromBukkit);
        return resolved >= 0 ? resolved : TeleportConfig.getDefaultMaxHomes();
    }

    /**
     * Same LuckPerms-then-Bukkit order as hasCommandPermission but without a default; null means
     * neither backend has the node explicitly set.
     */
    @Nullable
    private static Boolean checkExplicitPermission(UUID uuid, String node) {
        Boolean lp = checkLuckPermsTristate(uuid, node);
        if (lp != null) return lp;
        return checkBukkitExplicitPermission(uuid, node);
    }

    /**
     * Returns null when LuckPerms is absent, when getUser yields null, or when the reflective call
     * throws.
     */
    @Nullable
    private static Object getLuckPermsUser(UUID uuid) {
        initLuckPerms();
        if (!lpAvailable) return null;
        try {
            Object userManager = lpGetUserManagerMethod.invoke(lpApi);
            return lpUserManagerGetUserMethod.invoke(userManager, uuid);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Compares the string form of the LuckPerms tristate to {@code "TRUE"} / {@code "FALSE"};
     * any other value counts as unset.
     */
    @Nullable
    private static Boolean checkLuckPermsTristate(UUID uuid, String node) {
        Object user = getLuckPermsUser(uuid);
        if (user == null) return null;

        try {
            // The getCachedData, getPermissionData and checkPermission chain is looked up on each
            // object's runtime class on every call.
            Object cachedData = user.getClass().getMethod("getCachedData").invoke(user);
            Object permData = cachedData.getClass().getMethod("getPermissionData").invoke(cachedData);
            Object tristate = permData.getClass().getMethod("checkPermission", String.class).invoke(permData, node);
            if (tristate == null) return null;
            String name = String.valueOf(tristate);
            if ("TRUE".equals(name)) return Boolean.TRUE;
            if ("FALSE".equals(name)) return Boolean.FALSE;
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int getMaxHomesFromLuckPerms(UUID uuid, String prefix) {
        Object user = getLuckPermsUser(uuid);
        if (user == null) return -1;

        // -1 stands for "nothing found", which lets getMaxHomes tell a missing limit apart from
        // any parsed number.
        int best = -1;
        try {
            Object cachedData = user.getClass().getMethod("getCachedData").invoke(user);
            Object permData = cachedData.getClass().getMethod("getPermissionData").invoke(cachedData);
            Object mapObj = permData.getClass().getMethod("getPermissionMap").invoke(permData);

            if (mapObj instanceof Map<?, ?> map) {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    // Only entries whose value is exactly Boolean.TRUE count, so nodes that were
                    // negated are skipped.
                    if (entry.getKey() instanceof String key && Boolean.TRUE.equals(entry.getValue()) && key.startsWith(prefix)) {
                        // With prefix "home." the key "home.5" leaves the suffix "5", which raises
                        // best to 5.
                        String suffix = key.substring(prefix.length()).trim();
                        // An unlimited or wildcard node returns at once, so the meta keys below
                        // are not read.
                        if ("unlimited".equalsIgnoreCase(suffix) || "*".equals(suffix)) {
                            return Integer.MAX_VALUE;
                        }
                        try {
                            int val = Integer.parseInt(suffix);
                            if (val > best) best = val;
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }

            // Meta values compete with the node values, so a node giving 5 and meta max_homes "8"
            // give 8. Both "max_homes" and "homes" are read, and the larger one counts.
            Object metaData = cachedData.getClass().getMethod("getMetaData").invoke(cachedData);
            java.lang.reflect.Method getMetaValue = metaData.getClass().getMethod("getMetaValue", String.class);
            for (String metaKey : new String[]{"max_homes", "homes"}) {
                Object rawMeta = getMetaValue.invoke(metaData, metaKey);
                if (rawMeta != null) {
                    try {
                        int val = Integer.parseInt(String.valueOf(rawMeta).trim());
                        if (val > best) best = val;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // best is declared outside the try, so a reflective failure part-way through still returns
        // the highest value parsed before it.
        return best;
    }

    @Nullable
    private static Boolean checkBukkitExplicitPermission(UUID uuid, String node) {
        // Returns null when Bukkit is absent, when the player isn't found, or when the node isn't
        // explicitly set. Otherwise it returns hasPermission for that node.
        initBukkit();
        if (!bukkitAvailable) return null;
        try {
            Object bukkitPlayer = bukkitGetPlayerMethod.invoke(null, uuid);
            if (bukkitPlayer == null) return null;

            boolean isSet = (boolean) bukkitPlayer.getClass().getMethod("isPermissionSet", String.class).invoke(bukkitPlayer, node);
            if (!isSet) return null;

            return (boolean) bukkitPlayer.getClass().getMethod("hasPermission", String.class).invoke(bukkitPlayer, node);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int getMaxHomesFromBukkit(UUID uuid, String prefix) {
        initBukkit();
        if (!bukkitAvailable) return -1;
        try {
            Object bukkitPlayer = bukkitGetPlayerMethod.invoke(null, uuid);
            if (bukkitPlayer == null) return -1;

            java.lang.reflect.Method isSetMethod = bukkitPlayer.getClass().getMethod("isPermissionSet", String.class);
            java.lang.reflect.Method hasPermMethod = bukkitPlayer.getClass().getMethod("hasPermission", String.class);

            int best = -1;
            // Counts down from 100 and stops at the first node that is both set and granted, so
            // the highest granted number wins. For example, granted prefix+3 and prefix+10 give
            // 10. Numbers above 100, and 0, are never found here.
            for (int i = 100; i >= 1; i--) {
                String node = prefix + i;
                if ((boolean) isSetMethod.invoke(bukkitPlayer, node) && (boolean) hasPermMethod.invoke(bukkitPlayer, node)) {
                    best = i;
                    break;
                }
            }
            return best;
        } catch (Throwable ignored) {
            return -1;
        }
    }
}
