// Stand-in for Open Parties and Claims' PlayerConfig: one player's option values, saved with the claims.
package xaero.pac.common.server.player.config;

import java.util.Map;
import java.util.TreeMap;
import xaero.pac.common.server.player.config.api.v2.IPlayerConfigAPI;
import xaero.pac.common.server.player.config.api.v2.PlayerConfigOptions;

public class PlayerConfig implements IPlayerConfigAPI {
    /** Option id -> value; what the claims mod saves for the player. */
    private final Map<String, Integer> values = new TreeMap<>();
    private final Runnable onChange;

    public PlayerConfig(Map<String, Integer> saved, Runnable onChange) {
        if (saved != null) values.putAll(saved);
        this.onChange = onChange;
    }

    public Map<String, Integer> values() {
        return values;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getEffective(PlayerConfigOptions.Option<T> option) {
        Integer own = values.get(option.id());
        return own != null ? (T) own : option.defaultValue();
    }

    @Override
    public <T> SetResult tryToSet(PlayerConfigOptions.Option<T> option, T value) {
        if (!(value instanceof Integer n) || n < 0) return SetResult.INVALID;
        forceSet(option, value);
        return SetResult.SUCCESS;
    }

    /** Sets the option without checking the value, as the server may. */
    public <T> void forceSet(PlayerConfigOptions.Option<T> option, T value) {
        values.put(option.id(), ((Number) value).intValue());
        onChange.run();
    }
}
