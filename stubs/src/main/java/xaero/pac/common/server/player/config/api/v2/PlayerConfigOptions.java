// Stand-in for Open Parties and Claims' player config options: the per-player bonus limits the claims manager enforces.
package xaero.pac.common.server.player.config.api.v2;

public final class PlayerConfigOptions {
    /** A player config option: its id in the saved config and its value when the player has none. */
    public record Option<T>(String id, T defaultValue) {}

    public static final Option<Integer> BONUS_CHUNK_CLAIMS = new Option<>("claims.bonusChunkClaims", 0);
    public static final Option<Integer> BONUS_CHUNK_FORCELOADS = new Option<>("claims.bonusChunkForceloads", 0);

    private PlayerConfigOptions() {
    }
}
