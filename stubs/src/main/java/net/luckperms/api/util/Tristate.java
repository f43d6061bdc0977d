// Stand-in for LuckPerms' net.luckperms.api.util.Tristate: true, false or not set.
package net.luckperms.api.util;

public enum Tristate {
    TRUE,
    FALSE,
    UNDEFINED;

    public static Tristate of(boolean value) {
        return value ? TRUE : FALSE;
    }
}
