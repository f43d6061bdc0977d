// Stand-in for Mojang's com.mojang.blaze3d.platform.Lighting (1.21.1): light setup for GUI models; nothing is lit here.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupFor3DItems() {}
    public static void setupForEntityInInventory() {}
}
