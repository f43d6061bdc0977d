// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (1.21.1): the dedicated server's levels, players, commands and tick.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource {
    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Scoreboard scoreboard = new Scoreboard();
    private final Deque<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedDeque<>(); // other threads hand work here

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        this.playerList = new PlayerList(this);
    }

    public Path getServerDirectory() { return serverDirectory; }
    public Path getWorldPath() { return serverDirectory.resolve("world"); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public boolean isDedicatedServer() { return true; }

    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    public int getProfilePermissions(GameProfile profile) { return playerList.getOpLevel(profile); }

    /** Work handed to the main thread runs after the current step. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        // With no overworld added this throws, where the game falls back to the origin for the
        // source position.
        return new CommandSourceStack(this, Vec3.atLowerCornerOf(overworld.getSharedSpawnPos()), Vec2.ZERO, overworld,
                4, "Server", Component.literal("Server"), this, null);
    }

    public void tickServer() {
        // The time budget always reports time left, and only the levels are ticked between the two
        // events, with no queued tasks run; the game's tick also handles connections, players and
        // autosave.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, this));
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, this));
    }

    public void saveAll() {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) level.save();
    }

    // ---- the console as a command source ----
    @Override public void sendSystemMessage(Component message) { Main.print("[console] " + message.getString()); }
    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }
    @Override public boolean shouldInformAdmins() { return true; }
}
