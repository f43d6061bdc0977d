/*
 * Holds the authentication storage settings, meaning the storage mode and the MySQL connection
 * fields, parsed with Gson from a JSON file under the config directory. load reads the file, and
 * if the file is missing, cannot be parsed or has no database block, it replaces the data with
 * defaults and writes them back. useMysql, getDbTable, getTablePrefix and getJdbcUrl call load
 * lazily through the loaded flag. The host, port, database, username, password and max-accounts
 * getters read data directly, so they depend on an earlier load.
 */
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
 * Storage de autenticación: archivo o MySQL.
 * Config: config/minefield_mods_addons/minefield_mods_addons_auth_config.json
 *
 * Ejemplo para MySQL:
 * { "storage": "mysql", "database": { "host": "localhost", "port": 3306, "database": "minecraft", "username": "root", "password": "" } }
 *
 * Ejemplo para file (por defecto): { "storage": "file" }
 */
public final class AuthConfig {
    private static final Path CONFIG_FILE = FMLPaths.CONFIGDIR.get()
            .resolve("minefield_mods_addons")
            .resolve("minefield_mods_addons_auth_config.json");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static ConfigData data;
    private static boolean loaded;

    private AuthConfig() {}

    public static void load() {
        // The flag is set before parsing, so a failed parse or save is not retried by later lazy
        // getters.
        loaded = true;
        if (Files.exists(CONFIG_FILE)) {
            try {
                ConfigData parsed = GSON.fromJson(Files.readString(CONFIG_FILE), ConfigData.class);
                // An empty file (which parses to null) or a file with no database object counts as
                // malformed; fields that are missing inside the JSON keep their initializer
                // defaults because Gson builds the object through its no-argument constructor.
                if (parsed != null && parsed.database != null) {
                    data = parsed;
                    return;
                }
                MineFieldModsAddons.LOGGER.warn("\u001B[33m[MineField Mods Addons]\u001B[0m Auth config file is malformed, regenerating with defaults.");
            } catch (IOException | JsonSyntaxException e) {
                MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to parse auth config, regenerating with defaults: {}", e.getMessage());
            }
        }
        // The defaults overwrite any malformed file, so a readable file exists for editing
        // afterwards.
        data = new ConfigData();
        save();
    }

    private static void save() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            // Write failures are logged and swallowed, and the in-memory defaults stay in use.
            Files.writeString(CONFIG_FILE, GSON.toJson(data));
        } catch (IOException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to save auth config", e);
        }
    }

    public static boolean useMysql() {
        if (!loaded) load();
        // The match ignores case; any other value, including null, selects file storage.
        return "mysql".equalsIgnoreCase(data.storage);
    }

    public static String getDbHost() { return data.database.host; }
    public static int getDbPort() { return data.database.port; }
    public static String getDbDatabase() { return data.database.database; }
    public static String getDbUsername() { return data.database.username; }
    public static String getDbPassword() { return data.database.password; }
    /** Returns the full table name with prefix (e.g., "minefield_addons_auth"). */
    public static String getDbTable() {
        if (!loaded) load();
        // With the default prefix this returns "minefield_addons_auth".
        return getTablePrefix() + "auth";
    }
    public static String getTablePrefix() {
        if (!loaded) load();
        // A tablePrefix set explicitly to null in the JSON falls back to the default prefix.
        return data.database.tablePrefix != null ? data.database.tablePrefix : "minefield_addons_";
    }

    public static String getJdbcUrl() {
        if (!loaded) load();
        return "jdbc:mysql://" + data.database.host + ":" + data.database.port + "/" + data.database.database
                + "?useSSL=false&allowPublicKeyRetrieval=true&characterEncoding=utf8";
    }

    /** JDBC URL with connect and socket timeouts to prevent indefinite hangs. */
    public static String getJdbcUrlWithTimeouts() {
        String base = getJdbcUrl();
        // Each timeout is appended with & only if its key is not already in the URL; the values
        // are in milliseconds, giving 5 s to connect and 8 s on socket reads.
        if (!base.contains("connectTimeout")) base += "&connectTimeout=5000";
        if (!base.contains("socketTimeout")) base += "&socketTimeout=8000";
        return base;
    }

    private static class ConfigData {
        private String storage = "file";
        private DatabaseConfig database = new DatabaseConfig();
    }

    private static class DatabaseConfig {
        private String host = "localhost";
        private int port = 3306;
        private String database = "minecraft";
        private String username = "root";
        private String password = "";
        private String tablePrefix = "minefield_addons_";
        private int maxAccountsPerIp = 2;
    }

    /** Max accounts allowed per IP. */
    public static int getMaxAccountsPerIp() { return data.database.maxAccountsPerIp; }
}
