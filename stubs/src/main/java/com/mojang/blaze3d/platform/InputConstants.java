// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants (1.21.1): keyboard key codes (GLFW values) and the key they name.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_R = 82;
    public static final int KEY_Z = 90;

    private InputConstants() {}

    public static Key getKey(int keyCode, int scanCode) {
        return new Key(keyCode);
    }

    /** One keyboard key. */
    public record Key(int getValue) {}
}
