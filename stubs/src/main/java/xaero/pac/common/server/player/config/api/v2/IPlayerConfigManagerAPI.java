// Stand-in for Open Parties and Claims' IPlayerConfigManagerAPI: finds a player's config.
package xaero.pac.common.server.player.config.api.v2;

import java.util.UUID;

public interface IPlayerConfigManagerAPI {
    IPlayerConfigAPI getLoadedConfig(UUID playerId);
}
