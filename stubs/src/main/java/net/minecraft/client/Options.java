// Stand-in for Minecraft's net.minecraft.client.Options (1.21.1): the client settings the mod reads.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    /** The key mappings, here only those mods registered through RegisterKeyMappingsEvent. */
    public KeyMapping[] keyMappings = new KeyMapping[0];
    private final CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }

    /** Text background opacity; the default "chat only" setting answers the fallback. */
    public float getBackgroundOpacity(float fallback) { return fallback; }
}
