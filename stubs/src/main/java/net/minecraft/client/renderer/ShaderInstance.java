// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance (1.21.1): a compiled shader; none exist here.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
