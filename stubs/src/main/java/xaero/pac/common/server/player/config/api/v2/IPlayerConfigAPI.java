// Stand-in for Open Parties and Claims' IPlayerConfigAPI: reading and setting one player's config options.
package xaero.pac.common.server.player.config.api.v2;

public interface IPlayerConfigAPI {
    enum SetResult { SUCCESS, INVALID }

    /** The player's own value of the option, else its default. */
    <T> T getEffective(PlayerConfigOptions.Option<T> option);

    /** Sets the option when the value is valid for it (a number not below zero). */
    <T> SetResult tryToSet(PlayerConfigOptions.Option<T> option, T value);
}
