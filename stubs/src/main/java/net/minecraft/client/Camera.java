// Stand-in for Minecraft's net.minecraft.client.Camera (1.21.1): the render camera; nothing renders here, so it holds nothing.
package net.minecraft.client;

public class Camera {
}
