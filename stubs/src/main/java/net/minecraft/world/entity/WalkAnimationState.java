// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState (1.21.1): the limb-swing position and speed.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void update(float targetSpeed, float factor) {
        speedOld = speed;
        speed += (targetSpeed - speed) * factor;
        position += speed;
    }

    public float speed(float partialTicks) { return Mth.lerp(partialTicks, speedOld, speed); }
    public float position(float partialTicks) { return position - speed * (1.0F - partialTicks); }
}
