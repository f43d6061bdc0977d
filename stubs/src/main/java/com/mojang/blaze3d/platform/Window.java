// Stand-in for Mojang's com.mojang.blaze3d.platform.Window (1.21.1): the game window, 960x540 at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 960;
    private final int height = 540;
    private final double guiScale = 2.0;

    public int getHeight() { return height; }
    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (int) (width / guiScale); }
    public int getGuiScaledHeight() { return (int) (height / guiScale); }
}
