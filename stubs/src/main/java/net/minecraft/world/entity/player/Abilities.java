// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities (1.21.1): a player's game-mode abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean instabuild;
}
