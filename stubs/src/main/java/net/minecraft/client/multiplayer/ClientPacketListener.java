// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (1.21.1): the local connection; commands, chat, container clicks and closes go to handlers the launcher sets.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.world.inventory.ClickType;

public class ClientPacketListener {
    private final GameProfile localGameProfile;
    /** Online players by UUID, in join order. */
    public final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    /** Gets each command the client sends, without the leading slash. */
    public Consumer<String> commandHandler = command -> {};
    /** Runs when the local player closes a container screen. */
    public Runnable containerCloseHandler = () -> {};
    /** Gets each click on a slot of the open container screen (slot index, mouse button, click type). */
    public ContainerClickHandler containerClickHandler = (slot, button, type) -> {};

    public interface ContainerClickHandler {
        void click(int slot, int button, ClickType type);
    }

    public ClientPacketListener(GameProfile localGameProfile) {
        this.localGameProfile = localGameProfile;
    }

    public GameProfile getLocalGameProfile() { return localGameProfile; }

    public void sendCommand(String command) { commandHandler.accept(command); }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) { return playerInfoMap.get(id); }
}
