// Stand-in for Minecraft's net.minecraft.client.Minecraft (1.21.1): the one local client (player, level, screen, HUD, font, options and managers), set up by the launcher.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    @Nullable private static Minecraft instance;

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    private final TextureAtlas blockAtlas = new TextureAtlas();

    private Minecraft() {
        instance = this;
        this.gui = new Gui(this);
    }

    /**
     * Unlike the game, whose one client exists before any mod code runs, a first call here builds
     * the client itself.
     */
    public static Minecraft getInstance() {
        return instance != null ? instance : new Minecraft();
    }

    /** Closes the open screen (removed()) and opens the new one at the GUI-scaled window size (480x270); null closes. */
    public void setScreen(@Nullable Screen newScreen) {
        Screen old = this.screen;
        if (old != null) old.removed();
        this.screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One client tick: ticks the open screen. */
    public void tick() {
        if (screen != null) screen.tick();
    }

    /** Runs every client reload listener once against the class-path resources. */
    public CompletableFuture<Void> reloadResourcePacks() {
        // Runs the listeners at once on the calling thread and hands back a finished future, where
        // the game reloads in the background.
        resourceManager.reload();
        return CompletableFuture.completedFuture(null);
    }

    public Window getWindow() { return window; }

    @Nullable
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    public SoundManager getSoundManager() { return soundManager; }
    public ModelManager getModelManager() { return modelManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public ResourceManager getResourceManager() { return resourceManager; }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        // The location is ignored, so every lookup goes to the block atlas, unlike the game, which
        // picks the atlas named.
        return blockAtlas::getSprite;
    }
}
