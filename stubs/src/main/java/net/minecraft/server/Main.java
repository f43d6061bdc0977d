// Stand-in for Minecraft's dedicated-server entry point net.minecraft.server.Main: loads the mod as NeoForge would, starts the server and reads typed lines.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class Main {
    private static final String MOD_CLASS = "com.zalrabex.addons.MineFieldModsAddons";
    /** Other mods' main classes (stand-ins) that FML would construct too, each registering its own entries. */
    private static final List<String> OTHER_MODS = List.of("com.atsuishio.superbwarfare.Mod");
    public static PrintStream out = System.out;
    private static IEventBus modBus;
    private static MinecraftServer server;
    @Nullable private static String localName;

    private Main() {}

    /**
     * Unlike the game's own dedicated-server entry point, which parses options such as --nogui,
     * --world and --port, this one takes only an optional game folder ("run" when none is given).
     * It then plays typed lines from standard input instead.
     */
    public static void main(String[] args) throws Exception {
        run(Path.of(args.length > 0 ? args[0] : "run"), System.in, System.out);
    }

    public static void print(String line) {
        out.println(line);
        out.flush();
    }

    public static MinecraftServer server() { return server; }

    public static RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }

    /** Starts a server on the game folder and plays the typed lines until `stop` or the end of the input. */
    public static void run(Path gameDir, InputStream in, PrintStream output) throws IOException {
        out = output;
        localName = null;
        FMLPaths.setGameDir(gameDir);
        Files.createDirectories(gameDir);
        if (modBus == null) loadMod();
        startServer(gameDir);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            print("> " + line);
            if (line.equals("stop")) break;
            try {
                HostCommands.run(line);
            } catch (RuntimeException e) {
                print("[host] error: " + e);
                e.printStackTrace(out);
            }
            settle();
        }
        stopServer();
    }

    /** Copies the server's state of the local player to the client, as the packets sent so far would. */
    public static void syncClient() {
        ClientHost.sync();
    }

    /** Runs what the last step queued: server tasks and payload deliveries, until nothing is left. */
    public static void settle() {
        for (int i = 0; i < 100; i++) {
            server.runAllTasks();
            NetworkRegistry.flush();
            ClientHost.sync();
            if (!NetworkRegistry.pending()) return;
        }
    }

    // ---- loading the mod, as NeoForge does ----
    private static void loadMod() throws IOException {
        modBus = BusBuilder.builder().markerType(net.neoforged.fml.event.IModBusEvent.class).build();
        try {
            Class.forName(MOD_CLASS).getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct the mod", e);
        }
        for (String other : OTHER_MODS) {
            try {
                Class.forName(other).getConstructor(IEventBus.class).newInstance(modBus);
            } catch (ClassNotFoundException e) {
                // that mod's stand-in is not on the class path
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot construct " + other, e);
            }
        }
        for (Class<?> cls : modClasses()) {
            EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
            if (sub == null) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(cls);
        }
        Registration.postAll(modBus);
        ClientHost.setup(modBus);
    }

    /** The mod's classes, found by scanning where its main class was loaded from, as FML scans a mod file. */
    private static List<Class<?>> modClasses() throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try {
            URL root = Class.forName(MOD_CLASS).getProtectionDomain().getCodeSource().getLocation();
            Path base = Path.of(root.toURI());
            FileSystem fs = Files.isDirectory(base) ? null : FileSystems.newFileSystem(base);
            Path top = fs == null ? base : fs.getPath("/");
            try (Stream<Path> files = Files.walk(top)) {
                for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = top.relativize(p).toString().replace('/', '.').replace('\\', '.');
                    name = name.substring(0, name.length() - ".class".length());
                    if (!name.startsWith("com.zalrabex.addons")) continue;
                    try {
                        classes.add(Class.forName(name, false, Main.class.getClassLoader()));
                    } catch (ClassNotFoundException | LinkageError e) {
                        print("[loader] skipped " + name + ": " + e);
                    }
                }
            }
        } catch (ClassNotFoundException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        classes.sort((a, b) -> a.getName().compareTo(b.getName()));
        return classes;
    }

    // ---- the server ----
    private static void startServer(Path gameDir) throws IOException {
        server = new MinecraftServer(gameDir);
        Path world = server.getWorldPath();
        server.addLevel(new ServerLevel(server, Level.OVERWORLD, flat(Blocks.BEDROCK, Blocks.DIRT, Blocks.DIRT, Blocks.GRASS_BLOCK), world));
        server.addLevel(new ServerLevel(server, Level.NETHER, flat(Blocks.BEDROCK, Blocks.NETHERRACK), world.resolve("DIM-1")));
        server.addLevel(new ServerLevel(server, Level.END, flat(Blocks.END_STONE), world.resolve("DIM1")));
        for (Map.Entry<ResourceLocation, JsonObject> dim : Resources.jsonFiles("data", "dimension").entrySet()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dim.getKey());
            server.addLevel(new ServerLevel(server, key, generator(dim.getValue().getAsJsonObject("generator")),
                    world.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath())));
        }
        for (ServerLevel level : server.getAllLevels()) level.load();
        print("[server] levels: " + server.levelKeys().stream().map(k -> k.location().toString()).toList());
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        Registration.registerCommands(server);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        print("[server] started on " + gameDir);
        settle();
    }

    /**
     * The game would build the overworld, nether and end from the world's generator settings
     * (noise terrain by default), but here each of the three is a flat world. The layer list holds
     * 64 stone layers under the given blocks, and the first of those is turned to bedrock. The
     * overworld therefore gets 68 layers: bedrock, 63 stone, then bedrock, dirt, dirt and grass.
     */
    private static ChunkGenerator flat(net.minecraft.world.level.block.Block... bottomUp) {
        List<BlockState> layers = new ArrayList<>();
        for (int y = -64; y < 0; y++) layers.add(Blocks.STONE.defaultBlockState());
        for (var b : bottomUp) layers.add(b.defaultBlockState());
        layers.set(0, Blocks.BEDROCK.defaultBlockState());
        return new FlatLevelSource(new FlatLevelGeneratorSettings(layers));
    }

    @SuppressWarnings("unchecked")
    private static ChunkGenerator generator(JsonObject json) {
        ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
        MapCodec<? extends ChunkGenerator> codec = (MapCodec<? extends ChunkGenerator>) BuiltInRegistries.CHUNK_GENERATOR.get(type);
        if (codec == null) throw new IllegalStateException("unknown chunk generator " + type);
        return codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    private static void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) server.getPlayerList().remove(p);
        server.saveAll();
        ClientHost.disconnect();
        print("[server] stopped");
    }

    // ---- players and the local client ----
    public static void setLocalName(String name) { localName = name; }

    public static boolean isLocal(ServerPlayer player) {
        return localName != null && localName.equalsIgnoreCase(player.getGameProfile().getName());
    }

    @Nullable
    public static ServerPlayer localServerPlayer() {
        return localName == null ? null : server.getPlayerList().getPlayerByName(localName);
    }

    /** A player connecting from the address ip (`join NAME [IP]`, 127.0.0.1 by default). */
    public static ServerPlayer join(String name, String ip) {
        if (localName == null) localName = name;
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (isLocalName(name)) ClientHost.connect(name);
        ServerPlayer player = server.getPlayerList().placeNewPlayer(new GameProfile(uuid, name), ip);
        ClientHost.sync();
        return player;
    }

    private static boolean isLocalName(String name) { return localName.equalsIgnoreCase(name); }

    /** The client side of ServerPlayer.openMenu: the menu made from the extra data, and its registered screen. */
    public static void openClientMenu(ServerPlayer player, AbstractContainerMenu serverMenu, Component title,
                                      @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        print("[" + player.getGameProfile().getName() + "] opened menu " + title.getString());
        if (isLocal(player)) ClientHost.openMenu(serverMenu, title, extraData);
    }

    /** The server closed the player's menu: the client's screen closes. */
    public static void closeClientMenu(ServerPlayer player) {
        if (isLocal(player)) ClientHost.closeMenu();
    }

    public static void copyAttachments(ServerPlayer from, ServerPlayer to, boolean keepEverything) {
        net.neoforged.neoforge.attachment.AttachmentInternals.copyEntityAttachments(from, to, !keepEverything);
    }

    static List<String> sorted(java.util.Collection<String> names) {
        List<String> list = new ArrayList<>(names);
        Collections.sort(list);
        return list;
    }
}
