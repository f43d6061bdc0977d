// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (1.21.1): a connected player on the server; what it is told prints on the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec2;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Nothing reaches a client here: chat and action-bar text is printed to the console through
 * Main.print, and menus open through Main.openClientMenu, where the game's class sends packets
 * over the player's connection.
 */
public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        moveTo(level.getSharedSpawnPos().getX() + 0.5, level.getSharedSpawnPos().getY(),
                level.getSharedSpawnPos().getZ() + 0.5, level.getSharedSpawnAngle(), 0.0F);
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public ServerStatsCounter getStats() { return stats; }
    public boolean setGameMode(GameType mode) { return gameMode.changeGameModeForPlayer(mode); }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

    // ---- messages ----
    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /** The last chat message this player got, for the launcher's `chatclick`. */
    @Nullable public Component lastChatMessage;

    public void sendSystemMessage(Component message, boolean overlay) {
        if (!overlay) lastChatMessage = message;
        Main.print("[" + getGameProfile().getName() + (overlay ? " actionbar" : "") + "] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }
    @Override public boolean shouldInformAdmins() { return true; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()), serverLevel(),
                server.getProfilePermissions(getGameProfile()), getName().getString(), getDisplayName(), server, this);
    }

    // ---- moving ----
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) changeLevel(level);
        moveTo(x, y, z, yRot, xRot);
    }

    /**
     * The relative set is ignored, so every coordinate and angle is taken as absolute, and the
     * call always returns true; the game treats flagged components as offsets from the player's
     * current position.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        teleportTo(level, x, y, z, yRot, xRot);
        return true;
    }

    private void changeLevel(ServerLevel to) {
        ServerLevel from = serverLevel();
        from.removePlayerImmediately(this);
        setLevel(to);
        to.addFreshEntity(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), to.dimension()));
    }

    // ---- life ----
    @Override
    public void tick() {
        super.tick();
        stats.increment(Stats.CUSTOM.get(Stats.PLAY_TIME), 1);
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
            Main.closeClientMenu(this);
        }
    }

    @Override
    public void awardStat(ResourceLocation stat, int amount) { stats.increment(Stats.CUSTOM.get(stat), amount); }

    /** Dies, then respawns at once, as a client pressing "Respawn" would. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        stats.increment(Stats.CUSTOM.get(Stats.DEATHS), 1);
        Main.print("[server] " + getGameProfile().getName() + " died");
        server.getPlayerList().respawn(this, false);
    }

    /** Takes over what a respawned player keeps from the one that died (or all, when returning from the End). */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        if (keepEverything) {
            getInventory().replaceWith(that.getInventory());
            setHealth(that.getHealth());
            experienceLevel = that.experienceLevel;
        }
        getPersistentData().merge(that.getPersistentData());
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        stats.load(that.stats.save());
        Main.copyAttachments(that, this, keepEverything);
    }

    // ---- menus ----
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        Main.openClientMenu(this, menu, provider.getDisplayName(), extraData);
        return OptionalInt.of(containerCounter);
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) { return openMenu(provider, null); }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // ---- saving ----
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Dimension", level().dimension().location().toString());
        // The mode is stored under "GameMode", where the game writes it under "playerGameType", so
        // saved player data does not carry the mode between the two.
        tag.putInt("GameMode", gameMode.getGameModeForPlayer().ordinal());
        tag.put("Stats", stats.save());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        gameMode.changeGameModeForPlayer(GameType.values()[tag.getInt("GameMode")]);
        stats.load(tag.getCompound("Stats"));
    }
}
