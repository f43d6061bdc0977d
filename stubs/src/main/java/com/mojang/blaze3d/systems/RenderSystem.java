// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem (1.21.1): GL state calls, all no-ops here.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    public static void setShaderColor(float r, float g, float b, float a) {}
    public static void setShader(Supplier<ShaderInstance> shader) {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void blendFuncSeparate(int srcColor, int dstColor, int srcAlpha, int dstAlpha) {}
    public static void enableDepthTest() {}
    public static void depthMask(boolean write) {}
    public static void enableCull() {}
    public static void disableCull() {}
    /**
     * Drawing is never clipped here; Minecraft limits drawing to this rectangle in window pixels.
     */
    public static void enableScissor(int x, int y, int width, int height) {}
    public static void disableScissor() {}
}
