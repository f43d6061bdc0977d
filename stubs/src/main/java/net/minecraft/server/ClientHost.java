// Part of the stand-in launcher: the one local client (its registrations, its player and level, its screen and HUD).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

final class ClientHost {
    private static int mouseX = -1;
    private static int mouseY = -1;

    private ClientHost() {}

    /** The client's loading events, as NeoForge posts them on the mod bus, then one resource reload. */
    static void setup(IEventBus modBus) {
        Minecraft mc = Minecraft.getInstance();
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterGuiLayersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new ModelEvent.RegisterAdditional());
        modBus.post(new RegisterClientReloadListenersEvent());
        modBus.post(new RegisterDimensionSpecialEffectsEvent());
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        mc.reloadResourcePacks().join();
        List<String> layers = new ArrayList<>();
        mc.gui.getLayers().layers().forEach(l -> layers.add(l.name().toString()));
        Main.print("[client] gui layers " + layers);
        Main.print("[client] menu screens " + MenuScreens.SCREENS.keySet().stream().map(t -> String.valueOf(BuiltInRegistries.MENU.getKey(t))).toList());
        Main.print("[client] entity renderers " + EntityRenderers.PROVIDERS.size() + ", block entity renderers " + BlockEntityRenderers.PROVIDERS.size());
        Main.print("[client] dimension effects " + DimensionSpecialEffects.EFFECTS.keySet());
        Main.print("[client] additional models " + mc.getModelManager().additionalModels.size());
        Main.print("[client] key mappings " + Arrays.stream(mc.options.keyMappings).map(KeyMapping::getName).toList());
        Main.print("[client] reload listeners " + ((net.minecraft.server.packs.resources.ReloadableResourceManager) mc.getResourceManager()).listeners().size());
    }

    /** The local client connects as NAME: its connection, level and player (mirrored from the server's by sync). */
    static void connect(String name) {
        Minecraft mc = Minecraft.getInstance();
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ClientPacketListener conn = new ClientPacketListener(new GameProfile(uuid, name));
        // Commands, menu closes and slot clicks run directly on the local server player, where a
        // Minecraft client sends them as packets, and each does nothing while that player is
        // absent.
        conn.commandHandler = command -> {
            ServerPlayer sp = Main.localServerPlayer();
            if (sp != null) Main.server().getCommands().performPrefixedCommand(sp.createCommandSourceStack(), command);
        };
        conn.containerCloseHandler = () -> {
            ServerPlayer sp = Main.localServerPlayer();
            if (sp != null) sp.closeContainer();
        };
        conn.containerClickHandler = (slot, button, type) -> {
            ServerPlayer sp = Main.localServerPlayer();
            if (sp != null) sp.containerMenu.clicked(slot, button, type, sp);
        };
        ServerPlayer sp = Main.server().getPlayerList().getPlayerByName(name);
        mc.level = new ClientLevel(sp != null ? sp.serverLevel() : Main.server().overworld());
        mc.player = new LocalPlayer(mc, mc.level, conn);
        sync();
    }

    /** Copies what the server sends a client about its own player (position, level, inventory, op level) and the player list. */
    static void sync() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        ServerPlayer sp = Main.localServerPlayer();
        if (sp == null) {
            if (Main.server().getPlayerList().getPlayers().isEmpty() || mc.player.tickCount > 0) return;
            return;
        }
        if (mc.level == null || mc.level.dimension() != sp.level().dimension()) {
            mc.level = new ClientLevel(sp.serverLevel());
            mc.player.setLevel(mc.level);
        }
        // Each value is copied straight from the server player rather than arriving in packets as
        // in Minecraft, so the client sees it only as of the latest sync call.
        mc.player.moveTo(sp.getX(), sp.getY(), sp.getZ(), sp.getYRot(), sp.getXRot());
        mc.player.setHealth(sp.getHealth());
        mc.player.experienceLevel = sp.experienceLevel;
        mc.player.setPermissionLevel(Main.server().getProfilePermissions(sp.getGameProfile()));
        for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
            mc.player.getInventory().setItem(i, sp.getInventory().getItem(i).copy());
        }
        if (mc.player.containerMenu != mc.player.inventoryMenu && sp.containerMenu.containerId == mc.player.containerMenu.containerId) {
            mirrorSlots(sp.containerMenu, mc.player.containerMenu);
        }
        var infos = mc.player.connection.playerInfoMap;
        infos.keySet().removeIf(id -> Main.server().getPlayerList().getPlayer(id) == null);
        for (ServerPlayer p : Main.server().getPlayerList().getPlayers()) {
            infos.computeIfAbsent(p.getUUID(), id -> new PlayerInfo(p.getGameProfile(), false))
                    .setGameMode(p.gameMode.getGameModeForPlayer());
        }
    }

    /** The local player left (or the server stopped): the client logs out. */
    static void disconnect() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
    }

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && Main.localServerPlayer() == null) disconnect();
        mc.tick();
    }

    /** The client side of a menu the server closed: the screen closes and the player holds no menu. */
    static void closeMenu() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.containerMenu = mc.player.inventoryMenu;
        mc.setScreen(null);
    }

    /** The client side of ServerPlayer.openMenu: the menu from the extra data, and the screen registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void openMenu(AbstractContainerMenu serverMenu, Component title, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // The extra data is written to and read back from one in-memory buffer, where in Minecraft
        // it reaches the client over the connection.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Main.registryAccess());
        if (extraData != null) extraData.accept(buf);
        MenuType type = serverMenu.getType();
        AbstractContainerMenu clientMenu = type.create(serverMenu.containerId, mc.player.getInventory(), buf);
        mirrorSlots(serverMenu, clientMenu);
        mc.player.containerMenu = clientMenu;
        if (!MenuScreens.openScreen(type, clientMenu, title)) Main.print("[client] no screen for menu " + BuiltInRegistries.MENU.getKey(type));
    }

    /** The server's slot contents of an open menu, as its content packets give them to the client. */
    private static void mirrorSlots(AbstractContainerMenu serverMenu, AbstractContainerMenu clientMenu) {
        // Only slots whose count or item and components differ are replaced, and only up to the
        // shorter menu's size. Minecraft's content packet sets every slot, the carried item and
        // the state id, and this leaves the last two alone.
        for (int i = 0; i < Math.min(serverMenu.slots.size(), clientMenu.slots.size()); i++) {
            ItemStack stack = serverMenu.getSlot(i).getItem();
            ItemStack had = clientMenu.getSlot(i).getItem();
            if (had.getCount() != stack.getCount() || !ItemStack.isSameItemSameComponents(had, stack)) clientMenu.getSlot(i).set(stack.copy());
        }
    }

    /** One frame of the world: the registered renderers of the entities and block entities within 48 blocks of the local player. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderWorld(Minecraft mc) {
        if (mc.player == null || mc.level == null) throw new IllegalStateException("no local player");
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        List<String> drawn = new ArrayList<>();
        // Unlike Minecraft's renderer, entities come from a fixed 48-block box with no view
        // culling. Each is drawn with partial tick 1 and one fixed light value, as are the block
        // entities in the 7 by 7 chunks around the player.
        for (Entity e : mc.level.getEntities((Entity) null, mc.player.getBoundingBox().inflate(48), x -> x != mc.player)) {
            if (mc.getEntityRenderDispatcher().getRenderer(e) == null) continue;
            mc.getEntityRenderDispatcher().render(e, e.getX() - mc.player.getX(), e.getY() - mc.player.getY(), e.getZ() - mc.player.getZ(),
                    e.getYRot(), 1.0F, new PoseStack(), buffers, 0xF000F0);
            drawn.add(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())));
        }
        ServerLevel level = Main.server().getLevel(mc.level.dimension());
        int cx = mc.player.blockPosition().getX() >> 4, cz = mc.player.blockPosition().getZ() >> 4;
        for (int x = cx - 3; x <= cx + 3; x++) {
            for (int z = cz - 3; z <= cz + 3; z++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    BlockEntityRendererProvider provider = BlockEntityRenderers.PROVIDERS.get(be.getType());
                    if (provider == null) continue;
                    BLOCK_ENTITY_RENDERERS.computeIfAbsent(be.getType(), t -> provider.create(new BlockEntityRendererProvider.Context()))
                            .render(be, 1.0F, new PoseStack(), buffers, 0xF000F0, 0);
                    drawn.add(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()) + " at " + be.getBlockPos().toShortString());
                }
            }
        }
        Main.print("[render] " + String.join(", ", drawn));
    }

    private static final Map<BlockEntityType<?>, BlockEntityRenderer> BLOCK_ENTITY_RENDERERS = new HashMap<>();

    static void run(String what, String rest) {
        Minecraft mc = Minecraft.getInstance();
        switch (what) {
            case "hud" -> {
                GuiGraphics g = new GuiGraphics(mc, new MultiBufferSource.BufferSource());
                int heard = mc.getSoundManager().played.size();
                mc.gui.render(g, DeltaTracker.ONE);
                Main.print("[hud] " + String.join(" | ", g.drawnText));
                for (var s : mc.getSoundManager().played.subList(heard, mc.getSoundManager().played.size())) Main.print("[sound] " + s.getLocation());
            }
            case "screen" -> printScreen(mc);
            case "render" -> renderWorld(mc);
            case "click" -> {
                String[] w = rest.split(" +");
                mouseX = Integer.parseInt(w[0]);
                mouseY = Integer.parseInt(w[1]);
                if (mc.screen == null) throw new IllegalStateException("no screen is open");
                mc.screen.mouseClicked(mouseX, mouseY, 0);
                if (mc.screen != null) mc.screen.mouseReleased(mouseX, mouseY, 0);
            }
            case "type" -> {
                if (mc.screen == null) throw new IllegalStateException("no screen is open");
                for (char c : rest.toCharArray()) mc.screen.charTyped(c, 0);
            }
            case "key" -> {
                if (mc.screen == null) throw new IllegalStateException("no screen is open");
                mc.screen.keyPressed(Integer.parseInt(rest.strip()), 0, 0);
            }
            case "press" -> {
                // a key bound to a registered key mapping, pressed while no screen is open
                if (mc.screen != null) throw new IllegalStateException("a screen is open");
                KeyMapping mapping = Arrays.stream(mc.options.keyMappings).filter(k -> k.getName().equals(rest.strip())).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no key mapping " + rest));
                // This only clicks the mapping and does not first set its key down, as Minecraft's
                // keyboard handler does.
                KeyMapping.click(mapping.getKey());
                NeoForge.EVENT_BUS.post(new InputEvent.Key(mapping.getKey().getValue(), 0, 1, 0));
            }
            case "close" -> {
                if (mc.screen != null) mc.screen.onClose();
            }
            default -> throw new IllegalArgumentException(what);
        }
    }

    private static void printScreen(Minecraft mc) {
        if (mc.screen == null) {
            Main.print("[screen] none");
            return;
        }
        GuiGraphics g = new GuiGraphics(mc, new MultiBufferSource.BufferSource());
        ClientHooks.drawScreen(mc.screen, g, mouseX, mouseY, 0.0F);
        if (mc.screen == null) {
            Main.print("[screen] none (it closed itself while drawn)");
            return;
        }
        Main.print("[screen] " + mc.screen.getClass().getName());
        for (GuiEventListener child : mc.screen.children()) {
            if (!(child instanceof AbstractWidget w) || !w.visible) continue;
            String text = w instanceof EditBox box ? "[" + box.getValue() + "]" : w.getMessage().getString();
            Main.print("[widget] " + w.getClass().getSimpleName() + " \"" + text + "\" at " + w.getX() + "," + w.getY()
                    + " " + w.getWidth() + "x" + w.getHeight() + (w.active ? "" : " inactive"));
        }
        Main.print("[text] " + String.join(" | ", g.drawnText));
        if (mc.screen instanceof AbstractContainerScreen<?> cs && mc.player != null) {
            List<String> items = new ArrayList<>();
            for (Slot slot : cs.getMenu().slots) {
                if (slot.container != mc.player.getInventory() && slot.hasItem()) {
                    items.add(slot.index + ":" + BuiltInRegistries.ITEM.getKey(slot.getItem().getItem()) + "x" + slot.getItem().getCount());
                }
            }
            Main.print("[slots] " + String.join(" ", items));
        }
    }
}
