// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager (1.21.1): plays client sounds; nothing is heard, the last ones are kept.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Every sound asked for, oldest first, so a test can see what would have played. */
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }
}
