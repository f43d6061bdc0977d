// Stand-in for Open Parties and Claims' ServerPlayerClaimInfo: the chunks one player has claimed (and forceloaded).
package xaero.pac.common.server.claims.player;

import java.util.Map;
import java.util.TreeMap;

public class ServerPlayerClaimInfo {
    /** "dimension x z" -> forceloaded. */
    private final Map<String, Boolean> claims = new TreeMap<>();

    public Map<String, Boolean> claims() {
        return claims;
    }

    public int getClaimCount() {
        return claims.size();
    }

    public int getForceloadCount() {
        return (int) claims.values().stream().filter(Boolean::booleanValue).count();
    }
}
