// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance (1.21.1): a sound to be played by the client.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
}
