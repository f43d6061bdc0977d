// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer (1.21.1): only its shader getters (no shaders here).
package net.minecraft.client.renderer;

import javax.annotation.Nullable;

public class GameRenderer {
    @Nullable
    public static ShaderInstance getPositionColorShader() { return null; }
}
