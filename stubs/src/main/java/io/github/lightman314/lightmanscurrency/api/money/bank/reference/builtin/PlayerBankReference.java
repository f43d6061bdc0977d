// Stand-in for Lightman's Currency's api.money.bank.reference.builtin.PlayerBankReference: finds a player's bank account (the bank is saved in the world folder).
package io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import io.github.lightman314.lightmanscurrency.common.bank.BankAccount;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public final class PlayerBankReference {
    private static final Gson GSON = new Gson();
    /** The running server's bank: accounts by player UUID. */
    @Nullable private static MinecraftServer loadedFor;
    private static Map<String, BankAccount> accounts = new TreeMap<>();
    private static Path file;

    private final UUID playerId;
    @Nullable private final MinecraftServer server;

    private PlayerBankReference(UUID playerId, @Nullable MinecraftServer server) {
        this.playerId = playerId;
        this.server = server;
    }

    /** On the client (no server of its own) the account is the server's, as the bank keeps clients in sync. */
    public static PlayerBankReference of(Player player) {
        return new PlayerBankReference(player.getUUID(), player.getServer() != null ? player.getServer() : Main.server());
    }

    /** The player's account, opened on first use; null with no server running. */
    @Nullable
    public BankAccount get() {
        if (server == null) return null;
        synchronized (PlayerBankReference.class) {
            if (loadedFor != server) load(server);
            BankAccount account = accounts.computeIfAbsent(playerId.toString(), id -> new BankAccount());
            account.saver = PlayerBankReference::save;
            return account;
        }
    }

    private static void load(MinecraftServer server) {
        loadedFor = server;
        file = server.getWorldPath().resolve("lightmanscurrency_bank.json");
        accounts = new TreeMap<>();
        try {
            if (Files.exists(file)) accounts = GSON.fromJson(Files.readString(file), new TypeToken<TreeMap<String, BankAccount>>() {}.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static synchronized void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(accounts));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
