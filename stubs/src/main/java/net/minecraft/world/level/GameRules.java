// Stand-in for Minecraft's net.minecraft.world.level.GameRules (1.21.1): the boolean rules read here, at their defaults.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory", false);

    private final Map<String, Boolean> values = new HashMap<>();

    public boolean getBoolean(Key<BooleanValue> key) { return values.getOrDefault(key.id, key.defaultValue); }

    public void set(Key<BooleanValue> key, boolean value) { values.put(key.id, value); }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }
    }

    public static final class BooleanValue {}
}
