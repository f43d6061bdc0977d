// Stand-in for Open Parties and Claims' IServerClaimsManagerAPI: who owns which chunks, and each player's base limits.
package xaero.pac.common.server.claims.api;

import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import xaero.pac.common.server.claims.player.ServerPlayerClaimInfo;

public interface IServerClaimsManagerAPI {
    boolean hasPlayerInfo(UUID playerId);

    ServerPlayerClaimInfo getPlayerInfo(UUID playerId);

    int getPlayerBaseClaimLimit(ServerPlayer player);

    int getPlayerBaseForceloadLimit(ServerPlayer player);

    enum ClaimResult { CLAIMED, ALREADY_YOURS, CLAIMED_BY_OTHER, REACHED_CLAIM_LIMIT, REACHED_FORCELOAD_LIMIT }

    /** Claims (and maybe forceloads) a chunk for the player, within their base limit plus their config's bonus. */
    ClaimResult tryToClaim(ServerPlayer player, String dimension, int chunkX, int chunkZ, boolean forceload);
}
