// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode (1.21.1): a player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/**
 * Keeps no previous mode and updates no player abilities, unlike the game.
 */
public class ServerPlayerGameMode {
    private GameType gameMode = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() { return gameMode; }

    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }
}
