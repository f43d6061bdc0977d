// Stand-in for Open Parties and Claims' OpenPACServerAPI: per server, the claims and player configs, saved in the world folder.
package xaero.pac.common.server.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;
import xaero.pac.common.server.claims.player.ServerPlayerClaimInfo;
import xaero.pac.common.server.player.config.PlayerConfig;
import xaero.pac.common.server.player.config.api.v2.IPlayerConfigManagerAPI;
import xaero.pac.common.server.player.config.api.v2.PlayerConfigOptions;

public final class OpenPACServerAPI {
    private static final int BASE_CLAIM_LIMIT = 500;
    private static final int BASE_FORCELOAD_LIMIT = 10;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static OpenPACServerAPI current;

    /** What is saved per player. */
    private static final class Saved {
        Map<String, Integer> config = new TreeMap<>();
        Map<String, Boolean> claims = new TreeMap<>();
    }

    private final MinecraftServer server;
    private final Path file;
    private final Map<UUID, PlayerConfig> configs = new HashMap<>();
    private final Map<UUID, ServerPlayerClaimInfo> infos = new HashMap<>();
    private final IServerClaimsManagerAPI claimsManager = new ClaimsManager();

    private OpenPACServerAPI(MinecraftServer server) {
        this.server = server;
        this.file = server.getWorldPath().resolve("openpartiesandclaims.json");
        try {
            if (Files.exists(file)) {
                Map<String, Saved> saved = GSON.fromJson(Files.readString(file), new TypeToken<Map<String, Saved>>() {}.getType());
                saved.forEach((id, s) -> {
                    UUID uuid = UUID.fromString(id);
                    configs.put(uuid, new PlayerConfig(s.config, this::save));
                    ServerPlayerClaimInfo info = new ServerPlayerClaimInfo();
                    info.claims().putAll(s.claims);
                    infos.put(uuid, info);
                });
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized OpenPACServerAPI get(MinecraftServer server) {
        if (current == null || current.server != server) current = new OpenPACServerAPI(server);
        return current;
    }

    public IServerClaimsManagerAPI getServerClaimsManager() {
        return claimsManager;
    }

    public IPlayerConfigManagerAPI getPlayerConfigManager() {
        return this::config;
    }

    private PlayerConfig config(UUID playerId) {
        return configs.computeIfAbsent(playerId, id -> new PlayerConfig(null, this::save));
    }

    private void save() {
        Map<String, Saved> out = new TreeMap<>();
        for (UUID id : configs.keySet()) out.computeIfAbsent(id.toString(), k -> new Saved()).config = configs.get(id).values();
        for (UUID id : infos.keySet()) out.computeIfAbsent(id.toString(), k -> new Saved()).claims = infos.get(id).claims();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(out));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private final class ClaimsManager implements IServerClaimsManagerAPI {
        @Override
        public boolean hasPlayerInfo(UUID playerId) {
            return infos.containsKey(playerId);
        }

        @Override
        public ServerPlayerClaimInfo getPlayerInfo(UUID playerId) {
            return infos.computeIfAbsent(playerId, id -> new ServerPlayerClaimInfo());
        }

        /**
         * Both base limits are the same fixed numbers for every player here, whereas the real mod
         * reads them from its server config.
         */
        @Override
        public int getPlayerBaseClaimLimit(ServerPlayer player) {
            return BASE_CLAIM_LIMIT;
        }

        @Override
        public int getPlayerBaseForceloadLimit(ServerPlayer player) {
            return BASE_FORCELOAD_LIMIT;
        }

        @Override
        public ClaimResult tryToClaim(ServerPlayer player, String dimension, int chunkX, int chunkZ, boolean forceload) {
            String key = dimension + " " + chunkX + " " + chunkZ;
            for (Map.Entry<UUID, ServerPlayerClaimInfo> e : infos.entrySet()) {
                if (!e.getKey().equals(player.getUUID()) && e.getValue().claims().containsKey(key)) return ClaimResult.CLAIMED_BY_OTHER;
            }
            ServerPlayerClaimInfo info = getPlayerInfo(player.getUUID());
            PlayerConfig config = config(player.getUUID());
            boolean owned = info.claims().containsKey(key);
            if (owned && (!forceload || info.claims().get(key))) return ClaimResult.ALREADY_YOURS;
            if (!owned && info.getClaimCount() >= BASE_CLAIM_LIMIT + config.getEffective(PlayerConfigOptions.BONUS_CHUNK_CLAIMS)) {
                return ClaimResult.REACHED_CLAIM_LIMIT;
            }
            if (forceload && info.getForceloadCount() >= BASE_FORCELOAD_LIMIT + config.getEffective(PlayerConfigOptions.BONUS_CHUNK_FORCELOADS)) {
                return ClaimResult.REACHED_FORCELOAD_LIMIT;
            }
            info.claims().put(key, forceload);
            save();
            return ClaimResult.CLAIMED;
        }
    }
}
