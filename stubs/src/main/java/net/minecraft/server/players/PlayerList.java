// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (1.21.1): who is online, who is op, joining, leaving and respawning.
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * ops.json is read and written as a plain object of lower-case name to level, not the game's list
 * of entries with uuid, name, level and bypassesPlayerLimit, so neither can read the other's file.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Op levels by lower-case name, kept in <game folder>/ops.json. */
    private final Map<String, Integer> ops = new LinkedHashMap<>();
    private final Path opsFile;

    public PlayerList(MinecraftServer server) {
        this.server = server;
        this.opsFile = server.getServerDirectory().resolve("ops.json");
        try {
            if (Files.exists(opsFile)) {
                Map<String, Integer> read = new Gson().fromJson(Files.readString(opsFile), new TypeToken<Map<String, Integer>>() {}.getType());
                if (read != null) ops.putAll(read);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<ServerPlayer> getPlayers() { return players; }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public int getOpLevel(GameProfile profile) { return ops.getOrDefault(profile.getName().toLowerCase(), 0); }

    public void op(String name, int level) {
        if (level <= 0) ops.remove(name.toLowerCase());
        else ops.put(name.toLowerCase(), level);
        try {
            Files.writeString(opsFile, new Gson().toJson(ops));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }


    private Path dataFile(UUID uuid) {
        return server.getWorldPath().resolve("playerdata").resolve(uuid + ".dat");
    }

    /** A player connects: their saved data is read back, they enter their level, and the login event fires. */
    public ServerPlayer placeNewPlayer(GameProfile profile, String ip) {
        CompoundTag saved = null;
        ServerLevel level = server.overworld();
        try {
            if (Files.exists(dataFile(profile.getId()))) {
                saved = NbtIo.readCompressed(dataFile(profile.getId()), NbtAccounter.unlimitedHeap());
                ServerLevel from = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(saved.getString("Dimension"))));
                if (from != null) level = from;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerPlayer player = new ServerPlayer(server, level, profile);
        if (saved != null) player.load(saved);
        player.connection = new ServerGamePacketListenerImpl(player, ip);
        server.getProfileCache().add(profile);
        players.add(player);
        level.addFreshEntity(player);
        Main.print("[server] " + profile.getName() + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void save(ServerPlayer player) {
        try {
            Files.createDirectories(dataFile(player.getUUID()).getParent());
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), dataFile(player.getUUID()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        Main.print("[server] " + player.getGameProfile().getName() + " left the game");
    }

    /** A dead player comes back at the world spawn as a new entity that keeps what survives death. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        old.remove(Entity.RemovalReason.DISCARDED);
        // Always the overworld's shared spawn: a bed or respawn anchor the game would use is not
        // consulted.
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.connection = new ServerGamePacketListenerImpl(fresh, ((java.net.InetSocketAddress) old.connection.getRemoteAddress()).getHostString());
        fresh.restoreFrom(old, keepEverything);
        players.set(players.indexOf(old), fresh);
        level.addFreshEntity(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }
}
