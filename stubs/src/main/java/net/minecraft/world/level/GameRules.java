// Stand-in for Minecraft's net.minecraft.world.level.GameRules (1.21.1): the boolean rules read here, at their defaults.
package net.minecraft.world.level;

public class GameRules {
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);

    public boolean getBoolean(Key<BooleanValue> key) { return key.defaultValue; }

    public static final class Key<T> {
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    public static final class BooleanValue {}
}
