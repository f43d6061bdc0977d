// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture (1.21.1): packs block and sky light levels.
package net.minecraft.client.renderer;

public class LightTexture {
    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
