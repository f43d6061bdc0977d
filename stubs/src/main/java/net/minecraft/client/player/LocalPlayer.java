// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (1.21.1): the client's own player, kept in step with its server entity by the launcher.
package net.minecraft.client.player;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    private int permissionLevel;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getLocalGameProfile());
        this.connection = connection;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    protected int getPermissionLevel() {
        return permissionLevel;
    }

    /** Shown on this client: the action bar (overlay) or the chat. */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        Main.print("[" + getGameProfile().getName() + (overlay ? " actionbar" : "") + "] " + message.getString());
    }

    /** The client sees its player ride what its server entity rides. */
    @Nullable
    @Override
    public Entity getVehicle() {
        ServerPlayer self = Main.localServerPlayer();
        return self == null ? null : self.getVehicle();
    }

    /** Tells the server (through the connection's handler) that the open container was closed, and drops the client's copy. */
    public void closeContainer() {
        connection.containerCloseHandler.run();
        containerMenu = inventoryMenu;
    }
}
