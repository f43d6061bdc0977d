package com.zalrabex.addons.client;

import com.zalrabex.addons.MineFieldModsAddons;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Keeps this client's auth token in a small file in the game folder. The server stores only a
 * salted hash of it, so a lost file means a different token on the next login.
 */
public final class TokenManager {
    private static final Path TOKEN_FILE = FMLPaths.GAMEDIR.get().resolve("minefield_mods_addons_token.txt");

    private TokenManager() {}

    /**
     * The first call on a new install creates a random token and stores it.
     */
    public static String getOrCreateToken() {
        if (Files.exists(TOKEN_FILE)) {
            try {
                String token = Files.readString(TOKEN_FILE, StandardCharsets.UTF_8).trim();
                if (!token.isEmpty()) {
                    return token;
                }
            } catch (IOException e) {
                MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to read auth token file", e);
            }
        }
        String token = UUID.randomUUID().toString();
        saveToken(token);
        return token;
    }

    /**
     * Replaces the stored token, for example with the one the server sends after a refresh.
     */
    public static void saveToken(String token) {
        try {
            Files.writeString(TOKEN_FILE, token, StandardCharsets.UTF_8);
        } catch (IOException e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to save auth token file", e);
        }
    }
}
