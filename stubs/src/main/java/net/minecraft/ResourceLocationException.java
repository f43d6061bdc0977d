// Stand-in for Minecraft's net.minecraft.ResourceLocationException (1.21.1): a malformed resource id.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
