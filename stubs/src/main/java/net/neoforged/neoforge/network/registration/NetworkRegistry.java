// Stand-in for NeoForge's NetworkRegistry: the registered payloads, and their delivery between the server and the local client.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public record Entry(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                        IPayloadHandler<?> handler, boolean toClient) {}

    public static final Map<ResourceLocation, Entry> ENTRIES = new LinkedHashMap<>();
    private static final Deque<Runnable> QUEUE = new ArrayDeque<>();

    private NetworkRegistry() {}

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                         IPayloadHandler<?> handler, boolean toClient) {
        if (ENTRIES.containsKey(type.id())) throw new IllegalStateException("Payload registered twice: " + type.id());
        ENTRIES.put(type.id(), new Entry(type, codec, handler, toClient));
    }

    /** A payload to a player (toClient) or from the player's client to the server. */
    public static void send(ServerPlayer player, CustomPacketPayload payload, boolean toClient) {
        ResourceLocation id = payload.type().id();
        Main.print("[" + (toClient ? "S2C " : "C2S ") + player.getGameProfile().getName() + "] " + id);
        Entry entry = ENTRIES.get(id);
        if (entry == null || entry.toClient() != toClient) {
            Main.print("[network] payload not registered for this direction: " + id);
            return;
        }
        // Only the local player's client receives anything here, and payloads for other players
        // are dropped, whereas NeoForge sends them over each player's own connection.
        if (!Main.isLocal(player)) return;
        Player receiver = toClient ? Minecraft.getInstance().player : player;
        if (receiver == null) return;
        CustomPacketPayload decoded = roundTrip(entry, payload);
        // Handlers run only when flush() drains this queue, not when a connection receives the
        // packet as in NeoForge.
        QUEUE.add(() -> {
            if (toClient) Main.syncClient(); // what the server sent the client before this payload (inventory slots, ...) arrives first
            handle(entry, decoded, receiver);
        });
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload roundTrip(Entry entry, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Main.registryAccess());
        codec.encode(buf, payload);
        return codec.decode(buf);
    }

    @SuppressWarnings("unchecked")
    private static void handle(Entry entry, CustomPacketPayload payload, Player receiver) {
        IPayloadContext context = () -> receiver;
        ((IPayloadHandler<CustomPacketPayload>) entry.handler()).handle(payload, context);
    }

    public static boolean pending() { return !QUEUE.isEmpty(); }

    /** Runs the deliveries waiting, and those they cause, until none is left. */
    public static void flush() {
        Runnable next;
        while ((next = QUEUE.poll()) != null) {
            try {
                next.run();
            } catch (RuntimeException e) {
                Main.print("[network] handler failed: " + e);
                e.printStackTrace(Main.out);
            }
        }
    }
}
