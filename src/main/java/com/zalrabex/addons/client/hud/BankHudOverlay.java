/*
 * Draws a bank balance panel in the bottom-left corner on each GUI frame, reading the balance by
 * reflection from Lightman's Currency when that mod is loaded. render is the entry point: it
 * resolves the reflective methods once through initLC, eases a visibility factor toward zero while
 * chat is open, and refreshes the cached balance at most once per second. It then draws a
 * three-part sprite panel, a fading flash after a balance change, a coin icon and the balance
 * text. Per-frame state lives on the single INSTANCE that register hands to NeoForge, while the
 * method handles are static.
 */
package com.zalrabex.addons.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;

import javax.annotation.Nonnull;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Bank balance HUD panel (bottom-left).
 *
 * <p>Layout uses a pre-assembled sprite:
 * left cap + stretched middle + right cap.
 * Behavior:
 * - Smoothly fades out when chat is open.
 * - Highlights with a quick flash when balance changes.
 */
public class BankHudOverlay implements LayeredDraw.Layer {

    /**
     * The constructor is private, so this instance is the one registered, and it keeps the cache
     * and animation state across frames.
     */
    public static final BankHudOverlay INSTANCE = new BankHudOverlay();

    private static final ResourceLocation HUD_SPRITE =
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons",
                    "textures/gui/bank_hud_sprite.png");

    private static final int TEX_W = 128;
    private static final int TEX_H = 32;
    /**
     * Only the top 22 of the texture's 32 rows are drawn.
     */
    private static final int PANEL_H = TEX_H - 10;

    // Source slices in the sprite:
    // left corner at x=0..23, middle at x=24..103, right corner at x=104..111.
    private static final int LEFT_CAP_W = 24;
    private static final int MID_SRC_X = LEFT_CAP_W;
    private static final int MID_SRC_W = 80;
    private static final int RIGHT_SRC_X = MID_SRC_X + MID_SRC_W;
    private static final int RIGHT_CAP_W = 8;

    /**
     * Only the RGB part of these colours is used; render replaces the alpha with the fade alpha.
     */
    private static final int COLOR_VALUE = 0xFFFFE87A;
    private static final int COLOR_EMPTY = 0xFF8C8A94;

    // ---- Reflection caches ----

    private static boolean lcChecked = false;
    private static boolean lcAvailable = false;

    /**
     * These stay null until initLC succeeds, and render calls updateBalanceCache only after initLC
     * has returned true.
     */
    private static Method methodPlayerBankReferenceOf;
    private static Method methodRefGet;
    private static Method methodAccountGetMoneyStorage;
    private static Method methodStorageGetAllValueText;
    private static Method methodStorageIsEmpty;

    // ---- Cached display state ----

    private Component cachedBalance = Component.literal("0");
    private boolean cachedIsEmpty = true;
    /**
     * An empty string means no balance has been seen yet, so the first reading sets a baseline
     * without flashing.
     */
    private String lastBalancePlainString = "";
    private long lastBalanceCheckMs = -1;

    // ---- Animation state ----

    private long lastChangeHighlightMs = 0L;
    private static final long BALANCE_REFRESH_MS = 1000L; // check bank data at most once per second

    /**
     * 1 means fully shown and 0 means hidden; render eases it with approach.
     */
    private float chatVisibilityFactor = 1.0f;
    private long lastRenderTimeMs = Util.getMillis();

    private ItemStack coinItem = null;
    private boolean coinItemResolved = false;

    private BankHudOverlay() {}

    /** Register this overlay with NeoForge's layer system. */
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "bank_hud"),
                INSTANCE
        );
    }

    // ---- Lightman's API bridge initialization ----

    private static boolean initLC() {
        // The lookup runs at most once, and a failure is remembered, so a missing mod or changed
        // API is not retried every frame.
        if (lcChecked) return lcAvailable;
        lcChecked = true;
        try {
            // Checking the mod list first avoids loading classes by name when the mod is absent.
            if (!ModList.get().isLoaded("lightmanscurrency")) {
                return false;
            }
            Class<?> classPlayerBankReference =
                    Class.forName("io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference");
            Class<?> classIBankAccount =
                    Class.forName("io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount");
            Class<?> classMoneyStorage =
                    Class.forName("io.github.lightman314.lightmanscurrency.api.money.value.MoneyStorage");

            methodPlayerBankReferenceOf = classPlayerBankReference.getMethod("of", Player.class);
            methodRefGet = classPlayerBankReference.getMethod("get");
            methodAccountGetMoneyStorage = classIBankAccount.getMethod("getMoneyStorage");
            methodStorageGetAllValueText = classMoneyStorage.getMethod("getAllValueText");
            methodStorageIsEmpty = classMoneyStorage.getMethod("isEmpty");

            lcAvailable = true;
        } catch (Throwable ignored) {
            // Any throwable, such as a missing class or method, leaves the overlay disabled for
            // the rest of the session.
            lcAvailable = false;
        }
        return lcAvailable;
    }

    private ItemStack resolveCoinItem() {
        if (coinItemResolved) return coinItem;
        coinItemResolved = true;
        try {
            ResourceLocation coinRL = ResourceLocation.fromNamespaceAndPath(
                    "minefield_mods_addons", "goldcoin");
            // An unknown id here gives air rather than null, so the air check sends that case to
            // the gold nugget fallback.
            Item item = BuiltInRegistries.ITEM.get(coinRL);
            if (item != null && item != Items.AIR) {
                coinItem = new ItemStack(item);
                return coinItem;
            }
        } catch (Throwable ignored) {
        }
        coinItem = new ItemStack(Items.GOLD_NUGGET);
        return coinItem;
    }

    private void updateBalanceCache(Player player, long nowMs) {
        // For example, after a check at 5000 ms, calls at 5400 ms return at once and the next
        // check runs at 6000 ms or later.
        if (nowMs - lastBalanceCheckMs < BALANCE_REFRESH_MS) return;
        // The timestamp is set before the reflective calls, so a failing call also waits a full
        // second before it is tried again.
        lastBalanceCheckMs = nowMs;

        try {
            Object ref = methodPlayerBankReferenceOf.invoke(null, player);
            Object account = methodRefGet.invoke(ref);
            // With no account the panel shows a greyed "0", and the early return leaves the change
            // baseline untouched.
            if (account == null) {
                cachedIsEmpty = true;
                cachedBalance = Component.literal("0");
                return;
            }
            Object storage = methodAccountGetMoneyStorage.invoke(account);
            if (storage == null) {
                cachedIsEmpty = true;
                cachedBalance = Component.literal("0");
                return;
            }
            // A null result would throw on unboxing, and the catch then keeps the previous cached
            // values.
            boolean empty = (Boolean) methodStorageIsEmpty.invoke(storage);
            cachedIsEmpty = empty;
            if (empty) {
                cachedBalance = Component.literal("0");
            } else {
                Component newBalance = (Component) methodStorageGetAllValueText.invoke(storage);
                cachedBalance = newBalance;
            }
            String currentPlain = cachedBalance.getString();
            // Change is judged on the plain text, so a move from "10" to "12" starts the flash,
            // while the first non-empty reading only sets the baseline.
            if (!lastBalancePlainString.isEmpty() && !lastBalancePlainString.equals(currentPlain)) {
                lastChangeHighlightMs = nowMs;
            }
            lastBalancePlainString = currentPlain;
        } catch (Throwable ignored) {
        }
    }

    // ---- Rendering ----

    @Override
    public void render(@Nonnull GuiGraphics gui, @Nonnull DeltaTracker tracker) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.options.hideGui) return;

        if (!initLC()) return;

        long now = Util.getMillis();
        // The frame delta is clamped to 0–0.1 s, so a 500 ms stall counts as only 0.1 s and the
        // fade cannot jump.
        float dtSec = Mth.clamp((now - lastRenderTimeMs) / 1000f, 0f, 0.1f);
        lastRenderTimeMs = now;

        boolean chatOpen = mc.screen instanceof ChatScreen;
        float targetFactor = chatOpen ? 0f : 1f;
        // The rate is 10 units per second; at 60 fps each step is about 0.167, so a full fade
        // takes about six frames.
        chatVisibilityFactor = approach(chatVisibilityFactor, targetFactor, dtSec * 10f);
        // A hidden panel skips both drawing and the balance refresh.
        if (chatVisibilityFactor <= 0.01f) return;

        updateBalanceCache(player, now);

        Font font = mc.font;
        ItemStack coin = resolveCoinItem();

        int textW = font.width(cachedBalance);
        // The text gets 10 px of padding and the middle is at least 26 px wide: 40 px of text
        // gives 50, and 10 px gives 26.
        int midW = Math.max(textW + 10, 26);
        int screenH = gui.guiHeight();

        int baseX = 5;
        int baseY = 5;
        // The panel slides left by up to 20 px as it fades; at a factor of 0.5 it sits at x = 5 −
        // 10 = −5.
        int panelX = Math.round(baseX - (1f - chatVisibilityFactor) * 20f);
        int panelY = screenH - PANEL_H - baseY;

        PoseStack pose = gui.pose();
        pose.pushPose();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The shader alpha fades the blitted sprite, while the text builds its own alpha below.
        RenderSystem.setShaderColor(1f, 1f, 1f, chatVisibilityFactor);

        // Left corner.
        gui.blit(HUD_SPRITE, panelX, panelY, 0f, 0f, LEFT_CAP_W, PANEL_H, TEX_W, TEX_H);

        // Stretchable middle (from source texture).
        for (int drawn = 0; drawn < midW; ) {
            // The middle is tiled in pieces of up to 80 px rather than stretched, so a width of
            // 130 draws 80 and then 50.
            int slice = Math.min(MID_SRC_W, midW - drawn);
            gui.blit(HUD_SPRITE, panelX + LEFT_CAP_W + drawn, panelY, MID_SRC_X, 0f, slice, PANEL_H, TEX_W, TEX_H);
            drawn += slice;
        }

        // Right corner.
        gui.blit(HUD_SPRITE, panelX + LEFT_CAP_W + midW, panelY, RIGHT_SRC_X, 0f, RIGHT_CAP_W, PANEL_H, TEX_W, TEX_H);

        long sinceChange = now - lastChangeHighlightMs;
        // The flash lasts 750 ms, and the lower bound skips it if the change time is ahead of now.
        if (sinceChange >= 0 && sinceChange < 750L) {
            // For example, 375 ms after a change with the panel fully shown, 0.5 × 0.35 = 0.175
            // gives an alpha of 44.
            float flash = (1f - (sinceChange / 750f)) * 0.35f * chatVisibilityFactor;
            int flashAlpha = (int) (flash * 255f);
            int flashColor = (flashAlpha << 24) | 0xFFE066;
            // The fill covers the middle and 3 px of the right cap, inset 4 px from the top and
            // bottom edges.
            gui.fill(panelX + LEFT_CAP_W, panelY + 4, panelX + LEFT_CAP_W + midW + 3, panelY + PANEL_H - 4, flashColor);
        }

        int coinX = panelX + 4;
        int coinY = panelY + 3;
        gui.renderItem(coin, coinX, coinY);

        // The floor of 5 matters because Minecraft's Font draws colours whose alpha is below 4 as
        // fully opaque, which would make the text pop in at the end of a fade.
        int alphaInt = Mth.clamp((int) (chatVisibilityFactor * 255f), 5, 255);
        int baseColor = cachedIsEmpty ? COLOR_EMPTY : COLOR_VALUE;
        int textColor = (alphaInt << 24) | (baseColor & 0x00FFFFFF);
        int textX = panelX + LEFT_CAP_W + 4;
        // The text is centred vertically in the 22 px panel and nudged down 1 px.
        int textY = panelY + (PANEL_H - font.lineHeight) / 2 + 1;
        gui.drawString(font, cachedBalance, textX, textY, textColor, true);

        // The shader colour is reset so that later layers are not drawn translucent.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        pose.popPose();
    }

    /**
     * Each call moves at most maxDelta toward the target and snaps to it when closer; current 0.3,
     * target 0 and maxDelta 0.5 give 0.
     */
    private static float approach(float current, float target, float maxDelta) {
        float diff = target - current;
        if (Math.abs(diff) <= maxDelta) return target;
        return current + Math.signum(diff) * maxDelta;
    }
}
