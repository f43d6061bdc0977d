// Stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo (1.21.1): one entry of the client's player list.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private final GameProfile profile;
    private GameType gameMode = GameType.SURVIVAL;

    public PlayerInfo(GameProfile profile, boolean enforceSecureChat) {
        this.profile = profile;
    }

    /** No skins are downloaded: every player wears the default skin for their UUID. */
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(profile.getId()); }

    public GameType getGameMode() { return gameMode; }

    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }
}
