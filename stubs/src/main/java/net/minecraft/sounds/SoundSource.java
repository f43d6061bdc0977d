// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (1.21.1): the volume category a sound plays under.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS
}
