/*
 * Shows the player's chunk-claim counts and six fixed claim bundles, and lets the player buy a
 * bundle with brass coins counted from the local inventory. The constructor and onServerSync copy
 * a packet's used, default, bonus and total counts and any feedback text into fields, which every
 * frame reads again. init builds one buy widget per option. The card drawing and the tooltips work
 * out the same grid positions with the same formula, so the widgets line up with the cards.
 * Clicking an affordable button sends only the bundle amount to the server. A later packet passed
 * to onServerSync updates the counts and re-checks each button's affordability.
 */
package com.zalrabex.addons.client.gui;

import com.zalrabex.addons.ModItems;
import com.zalrabex.addons.network.C2SBuyChunkClaimsPacket;
import com.zalrabex.addons.network.S2COpenChunkShopPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client screen of the chunk claims shop: shows claim statistics and lets the player
 * buy extra claims with brass coins.
 */
public class ChunkShopScreen extends Screen {

    /**
     * One texture holds the panel, the three card sprites and the three button sprites. Every blit
     * samples it as a 512 by 512 sheet.
     */
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            "minefield_mods_addons", "textures/gui/chunk_shop_background.png");

    /**
     * The sheet size goes to every blit so that U/V are pixel offsets. The panel uses the 340x230
     * region at the origin, the cards start at V=236 and the buttons at V=296.
     */
    private static final int TEX_W = 512;
    private static final int TEX_H = 512;

    /**
     * The panel is centred in every layout step as px = (width - 340) / 2. For a 480-wide screen,
     * px is 70.
     */
    private static final int GUI_WIDTH = 340;
    private static final int GUI_HEIGHT = 230;

    // ── COLORS ──
    private static final int COL_WHITE = 0xFFF1F5F9;
    private static final int COL_CYAN = 0xFF38BDF8;
    private static final int COL_CYAN_GLOW = 0xFF00E5FF;
    private static final int COL_AMBER = 0xFFF59E0B;
    private static final int COL_GREEN_OK = 0xFF34D399;
    private static final int COL_CRIMSON = 0xFFF87171;
    private static final int COL_INDIGO = 0xFF818CF8;

    // ── STEEL PALETTE ──
    private static final int COL_STEEL_LIGHT = 0xFFCBD5E1;
    private static final int COL_STEEL_MUTED = 0xFF94A3B8;
    private static final int COL_STEEL_DARK = 0xFF475569;

    /**
     * amount is the number of claims added, price is the coin cost, and featured switches the card
     * to the amber title and its own sprite.
     */
    private record ChunkOption(int amount, int price, boolean featured) {}

    /**
     * List order fixes grid placement: index i goes to column i % 3 and row i / 3. The 10-claim
     * bundle (index 3) therefore opens the second row.
     */
    private static final List<ChunkOption> OPTIONS = List.of(
            new ChunkOption(1, 1, false),
            new ChunkOption(3, 3, false),
            new ChunkOption(5, 5, false),
            new ChunkOption(10, 10, true),
            new ChunkOption(15, 15, false),
            new ChunkOption(20, 20, false)
    );

    // Grid layout of the deed cards
    private static final int CARDS_PER_ROW = 3;
    /**
     * Cards repeat every 102 px across and 58 px down (size plus gap). The 96x54 size must also
     * match the card sprites on the sheet at U=0, 98 and 196.
     */
    private static final int CARD_W = 96; // 102 - gap(6)
    private static final int CARD_H = 54; // 58 - gap(4)
    private static final int CARD_GAP_X = 6;
    private static final int CARD_GAP_Y = 4;

    /**
     * These offsets are measured from the panel corner. Index 4 (column 1, row 1) lands at px+122,
     * py+140.
     */
    private static final int GRID_START_X = 20;
    private static final int GRID_START_Y = 82;

    // Dynamic claim statistics tracked on client
    private int usedClaims;
    /**
     * The counts are stored exactly as the packet gives them and are never recomputed here. The
     * card sum line and its shown result agree only while total equals default plus bonus.
     */
    private int defaultClaims;
    private int bonusClaims;
    private int totalClaims;

    // Transient interactive feedback log
    private String feedbackMessage = "";
    /**
     * feedbackSuccess picks the green tick or the red cross. feedbackExpireAt is a wall-clock time
     * in milliseconds, and the initial 0 counts as already expired.
     */
    private boolean feedbackSuccess = true;
    private long feedbackExpireAt = 0L;

    /**
     * These are the same instances handed to addRenderableWidget, so refreshButtons can change
     * them in place. The list is cleared together with the widgets so the two never drift apart.
     */
    private final List<ModernDeedButton> deedButtons = new ArrayList<>();

    public ChunkShopScreen() {
        // Builds the screen from a packet of fixed values, going through the same applyPacketData
        // path as server data.
        this(new S2COpenChunkShopPacket(0, 5 * 100, 0, 500, false, true, ""));
    }

    /**
     * The fields are filled before the first frame, so render never reads unset counts.
     */
    public ChunkShopScreen(S2COpenChunkShopPacket initialData) {
        super(Component.translatable("gui.minefield.chunk_shop.title"));
        applyPacketData(initialData);
    }

    /**
     * The widgets are not rebuilt, only their affordability and labels, so this can run while the
     * screen is open.
     */
    public void onServerSync(S2COpenChunkShopPacket pkt) {
        applyPacketData(pkt);
        refreshButtons();
    }

    /**
     * The four counts are overwritten on every call. Feedback is replaced only when the packet
     * carries non-blank text, so a silent sync leaves a running local message up until it expires.
     */
    private void applyPacketData(S2COpenChunkShopPacket pkt) {
        this.usedClaims = pkt.usedClaims();
        this.defaultClaims = pkt.defaultClaims();
        this.bonusClaims = pkt.bonusClaims();
        this.totalClaims = pkt.totalClaims();

        // Parse any feedback message sent from server
        if (pkt.feedbackMessage() != null && !pkt.feedbackMessage().isBlank()) {
            this.feedbackMessage = pkt.feedbackMessage();
            this.feedbackSuccess = pkt.actionSuccess();
            // Server messages stay for 4500 ms, while the local insufficient-coins message uses
            // 4000 ms.
            this.feedbackExpireAt = System.currentTimeMillis() + 4500L; // Shows feedback for 4.5s
        }
    }

    @Override
    protected void init() {
        super.init();
        // Minecraft calls init on first open and again on every resize, so the buttons move with
        // the new centre.
        rebuildDeedButtons();
    }

    private void rebuildDeedButtons() {
        // Clearing first keeps a repeated init from stacking a second set of buttons over the
        // first.
        clearWidgets();
        deedButtons.clear();

        int px = (this.width - GUI_WIDTH) / 2;
        int py = (this.height - GUI_HEIGHT) / 2;

        // Affordability is a snapshot taken at build time. After that it changes only through
        // refreshButtons, while the price colour on the cards is recomputed every frame.
        int brassCoins = countPlayerBrassCoins();

        for (int i = 0; i < OPTIONS.size(); i++) {
            ChunkOption opt = OPTIONS.get(i);
            int col = i % CARDS_PER_ROW;
            int row = i / CARDS_PER_ROW;

            int cx = px + GRID_START_X + col * (CARD_W + CARD_GAP_X);
            int cy = py + GRID_START_Y + row * (CARD_H + CARD_GAP_Y);

            // Place the buy button inside the card
            int btnX = cx + 5;
            // The button sits 5 px in from the card edge and spans y+34 to y+49 of the 54-px card.
            // It starts exactly where the card tooltip area ends.
            int btnY = cy + 34;
            int btnW = CARD_W - 10;
            int btnH = 15;

            // The comparison is inclusive, so 3 coins are enough for the 3-coin bundle.
            boolean canAfford = brassCoins >= opt.price();

            ModernDeedButton btn = new ModernDeedButton(btnX, btnY, btnW, btnH, opt, canAfford);
            addRenderableWidget(btn);
            deedButtons.add(btn);
        }
    }

    private void refreshButtons() {
        int brassCoins = countPlayerBrassCoins();
        for (ModernDeedButton btn : deedButtons) {
            btn.canAfford = brassCoins >= btn.option.price();
            btn.updateMessage();
        }
    }

    /**
     * Only the main inventory list is summed; armour and offhand stacks are not counted. The
     * result is 0 before the screen has a client or player.
     */
    private int countPlayerBrassCoins() {
        if (minecraft == null || minecraft.player == null) return 0;
        int total = 0;
        for (ItemStack stack : minecraft.player.getInventory().items) {
            if (stack.is(ModItems.BRASS_COIN.get())) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * The game is not paused while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Only the backdrop is drawn here, because super.render is not called. The widgets are
        // drawn by hand further down.
        this.renderBackground(g, mouseX, mouseY, partialTick);

        int px = (this.width - GUI_WIDTH) / 2;
        int py = (this.height - GUI_HEIGHT) / 2;

        // Resets any tint left by earlier draws so the panel blit keeps its true colours.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        g.blit(BACKGROUND, px, py, 0, 0, GUI_WIDTH, GUI_HEIGHT, TEX_W, TEX_H);

        renderModernHeader(g, px, py);
        renderClaimsTelemetry(g, px, py);
        renderExpansionCards(g, px, py, mouseX, mouseY);

        // Buttons widgets layer
        for (Renderable renderable : this.renderables) {
            // Widgets draw after the cards so the buttons sit on top of their cards, and before
            // the footer and tooltips.
            renderable.render(g, mouseX, mouseY, partialTick);
        }

        renderFooterBanner(g, px, py);
        // Tooltips are drawn last so they cover everything else on screen.
        renderTooltips(g, px, py, mouseX, mouseY);
    }

    private void renderModernHeader(GuiGraphics g, int px, int py) {
        // Title Header
        drawConstrainedString(g, font, Component.translatable("gui.minefield.chunk_shop.title"),
                px + 46, py + 20, 0.88f, 176, COL_WHITE, true);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.chunk_shop.subtitle"),
                px + 46, py + 31, 0.64f, 176, COL_CYAN, false);

        // The coin count is taken again every frame, so the purse follows inventory changes
        // without a sync.
        int brassCoins = countPlayerBrassCoins();

        // Wallet & Coin display
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(px + 231, py + 22, 0);
        pose.scale(0.85f, 0.85f, 1f);
        g.renderFakeItem(new ItemStack(ModItems.BRASS_COIN.get()), 0, 0);
        pose.popPose();

        drawConstrainedString(g, font, Component.translatable("gui.minefield.chunk_shop.purse_label"),
                px + 247, py + 21, 0.64f, 70, COL_STEEL_MUTED, false);

        // With zero coins the amount is drawn in crimson, and with any coins in amber.
        int coinColor = brassCoins > 0 ? COL_AMBER : COL_CRIMSON;
        drawConstrainedString(g, font,
                Component.translatable("gui.minefield.chunk_shop.coins_amount", brassCoins),
                px + 247, py + 29, 0.70f, 70, coinColor, true);
    }

    private void renderClaimsTelemetry(GuiGraphics g, int px, int py) {
        // Four stat columns
        // Column 1: Active Utilized
        int p1Center = px + 56;
        drawConstrainedCenteredString(g, font,
                Component.translatable("gui.minefield.chunk_shop.stat.used"),
                p1Center, py + 52, 0.64f, 72, COL_CYAN, false);

        drawConstrainedCenteredString(g, font,
                Component.translatable("gui.minefield.chunk_shop.ratio", usedClaims, totalClaims),
                p1Center, py + 60, 0.74f, 68, COL_WHITE, false);

        // Sub progress bar indicator for usage ratio
        int barX = px + 25;
        int barY = py + 71;
        int barW = 62;
        g.fill(barX, barY, barX + barW, barY + 2, 0xFF1E293B); // Dark track background
        // The ratio is clamped to 1 and is 0 when total is 0, which avoids dividing by zero. For
        // 12 used of 16, the ratio is 0.75, the bar is amber and fillW = round(46.5) = 47. At 0.95
        // or above the bar turns crimson.
        float ratio = totalClaims > 0 ? Math.min(1f, (float) usedClaims / totalClaims) : 0f;
        int fillW = Math.round(barW * ratio);
        int barColor = ratio >= 0.95f ? COL_CRIMSON : (ratio >= 0.75f ? COL_AMBER : COL_GREEN_OK);
        // A zero-width fill is skipped, so an empty ratio shows only the dark track.
        if (fillW > 0) {
            g.fill(barX, barY, barX + fillW, barY + 2, barColor);
        }

        // Column 2: Server Default Base
        int p2Center = px + 132;
        drawConstrainedCenteredString(g, font,
                Component.translatable("gui.minefield.chunk_shop.stat.default"),
                p2Center, py + 52, 0.64f, 72, COL_INDIGO, false);

        drawConstrainedCenteredString(g, font, Component.literal(String.valueOf(defaultClaims)),
                p2Center, py + 61, 0.86f, 68, COL_WHITE, false);

        // Column 3: Purchased Bonus
        int p3Center = px + 208;
        drawConstrainedCenteredString(g, font,
                Component.translatable("gui.minefield.chunk_shop.stat.bonus"),
                p3Center, py + 52, 0.64f, 72, COL_GREEN_OK, false);

        drawConstrainedCenteredString(g, font, Component.literal("+" + bonusClaims),
                p3Center, py + 61, 0.86f, 68, COL_GREEN_OK, false);

        // Column 4: Net Overall Holding
        int p4Center = px + 284;
        drawConstrainedCenteredString(g, font,
                Component.translatable("gui.minefield.chunk_shop.stat.total"),
                p4Center, py + 52, 0.64f, 72, COL_AMBER, false);

        drawConstrainedCenteredString(g, font, Component.literal(String.valueOf(totalClaims)),
                p4Center, py + 61, 0.88f, 68, COL_AMBER, false);
    }

    private void renderExpansionCards(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        int brassCoins = countPlayerBrassCoins();

        for (int i = 0; i < OPTIONS.size(); i++) {
            ChunkOption opt = OPTIONS.get(i);
            int col = i % CARDS_PER_ROW;
            int row = i / CARDS_PER_ROW;

            int cx = px + GRID_START_X + col * (CARD_W + CARD_GAP_X);
            int cy = py + GRID_START_Y + row * (CARD_H + CARD_GAP_Y);

            // The bounds are half-open, so the pixel at cx + 96 belongs to no card.
            boolean hovered = mouseX >= cx && mouseX < cx + CARD_W && mouseY >= cy && mouseY < cy + CARD_H;

            // Choose card sprite from the background texture based on state:
            // Featured (U=196, V=236)
            // Hovered (U=98, V=236)
            // Standard (U=0, V=236)
            int spriteU = opt.featured() ? 196 : (hovered ? 98 : 0);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            // Featured takes priority over hover, so the featured card keeps its own sprite under
            // the cursor. All three card sprites share V=236.
            g.blit(BACKGROUND, cx, cy, spriteU, 236, CARD_W, CARD_H, TEX_W, TEX_H);

            int titleColor = opt.featured() ? COL_AMBER : COL_CYAN_GLOW;

            // Print amount of bonus chunks label
            drawConstrainedCenteredString(g, font,
                    Component.translatable("gui.minefield.chunk_shop.card.bonus_label", opt.amount()),
                    cx + (CARD_W / 2), cy + 4, 0.62f, 86, titleColor, false);

            // Calculate and display result balance
            int nextTotal = totalClaims + opt.amount();
            // Shows the projected split. With default 8, bonus 4 and total 12, buying 5 reads "8 +
            // 9 = 17".
            drawConstrainedString(g, font,
                    Component.translatable("gui.minefield.chunk_shop.card.new_total"),
                    cx + 5, cy + 16, 0.60f, 48, COL_STEEL_MUTED, false);

            drawConstrainedString(g, font,
                    Component.literal(defaultClaims + " + " + (bonusClaims + opt.amount()) + " = " + nextTotal),
                    cx + 5, cy + 24, 0.62f, 48, COL_CYAN, false);

            // Brass coin icon and price text
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(cx + 57, cy + 17, 0);
            pose.scale(0.72f, 0.72f, 1f);
            g.renderFakeItem(new ItemStack(ModItems.BRASS_COIN.get()), 0, 0);
            pose.popPose();

            // This is checked every frame against live coins and is separate from the button's
            // stored canAfford, so the price colour and the button can disagree until
            // refreshButtons runs.
            boolean canAfford = brassCoins >= opt.price();
            String costStr = "x" + opt.price();

            drawConstrainedString(g, font, Component.literal(costStr),
                    cx + 71, cy + 20, 0.68f, 18, canAfford ? COL_WHITE : COL_CRIMSON, false);
        }
    }

    private void renderFooterBanner(GuiGraphics g, int px, int py) {
        int centerX = px + GUI_WIDTH / 2;
        int bannerY = py + 202;

        // The banner needs text and an unexpired time, and is checked every frame. Once the time
        // passes, the formula line comes back with no further call.
        if (!feedbackMessage.isBlank() && System.currentTimeMillis() < feedbackExpireAt) {
            int msgColor = feedbackSuccess ? COL_GREEN_OK : COL_CRIMSON;
            String prefix = feedbackSuccess ? "✔ " : "✖ ";
            drawConstrainedCenteredString(g, font, Component.literal(prefix + feedbackMessage),
                    centerX, bannerY, 0.68f, 290, msgColor, false);
        } else {
            // Default ledger note explaining claim math
            int freeClaims = Math.max(0, totalClaims - usedClaims);
            // Free claims are clamped at 0 so that using more than the total never shows a
            // negative number.
            Component formulaComp = Component.translatable(
                    "gui.minefield.chunk_shop.footer_formula",
                    totalClaims, defaultClaims, bonusClaims, freeClaims
            );
            drawConstrainedCenteredString(g, font, formulaComp,
                    centerX, bannerY, 0.66f, 296, COL_STEEL_LIGHT, false);
        }
    }

    /**
     * At most one tooltip is shown per frame. The stats strip is tested first and returns early,
     * so card tooltips appear only outside it.
     */
    private void renderTooltips(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        // 1. Claims Ledger Panel Tooltip (covers the stats row)
        if (mouseX >= px + 18 && mouseX < px + GUI_WIDTH - 18 &&
                mouseY >= py + 46 && mouseY < py + 78) {

            int freeClaims = Math.max(0, totalClaims - usedClaims);
            List<Component> tip = List.of(
                    Component.translatable("gui.minefield.chunk_shop.tooltip.ledger_title")
                            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    Component.translatable("gui.minefield.chunk_shop.tooltip.ledger_used", usedClaims, freeClaims)
                            .withStyle(ChatFormatting.WHITE),
                    Component.translatable("gui.minefield.chunk_shop.tooltip.ledger_default", defaultClaims)
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.minefield.chunk_shop.tooltip.ledger_bonus", bonusClaims)
                            .withStyle(ChatFormatting.GREEN),
                    Component.translatable("gui.minefield.chunk_shop.tooltip.ledger_total", totalClaims, defaultClaims, bonusClaims)
                            .withStyle(ChatFormatting.AQUA)
            );
            g.renderComponentTooltip(font, tip, mouseX, mouseY);
            return;
        }

        // 2. Deed Card Item Tooltip
        for (int i = 0; i < OPTIONS.size(); i++) {
            ChunkOption opt = OPTIONS.get(i);
            int col = i % CARDS_PER_ROW;
            int row = i / CARDS_PER_ROW;

            int cx = px + GRID_START_X + col * (CARD_W + CARD_GAP_X);
            int cy = py + GRID_START_Y + row * (CARD_H + CARD_GAP_Y);

            // Only the top 34 px of a card trigger its tooltip, which leaves the button row below
            // free of it.
            if (mouseX >= cx && mouseX < cx + CARD_W && mouseY >= cy && mouseY < cy + 34) {
                int nextTotal = totalClaims + opt.amount();
                List<Component> tip = List.of(
                        Component.translatable("gui.minefield.chunk_shop.tooltip.deed_title", opt.amount())
                                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        Component.translatable("gui.minefield.chunk_shop.tooltip", opt.amount(), opt.price())
                                .withStyle(ChatFormatting.GRAY),
                        Component.translatable("gui.minefield.chunk_shop.tooltip.deed_result", totalClaims, nextTotal)
                                .withStyle(ChatFormatting.AQUA)
                );
                g.renderComponentTooltip(font, tip, mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Buy button drawn from the sprite sheet in the background texture.
     */
    private class ModernDeedButton extends AbstractWidget {
        private final ChunkOption option;
        /**
         * This is changed from outside by refreshButtons, which must call updateMessage afterwards
         * or the label goes stale.
         */
        private boolean canAfford;

        public ModernDeedButton(int x, int y, int width, int height, ChunkOption option, boolean canAfford) {
            super(x, y, width, height, Component.empty());
            this.option = option;
            this.canAfford = canAfford;
            updateMessage();
        }

        public void updateMessage() {
            // The label is either the buy text with the amount or the no-coins text, chosen from
            // the current canAfford.
            setMessage(canAfford ? Component.translatable("gui.minefield.chunk_shop.buy_deed", option.amount()) : Component.translatable("gui.minefield.chunk_shop.no_coins"));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Frame sprite coordinates on spritesheet:
            // Enabled: U=0, V=296
            // Enabled Hover: U=88, V=296
            // Disabled: U=176, V=296
            int u = 0;
            // The disabled state wins over hover, so an unaffordable button never shows the hover
            // frame.
            if (!canAfford) {
                u = 176;
            } else if (isHovered()) {
                u = 88;
            }
            int v = 296;

            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            g.blit(BACKGROUND, getX(), getY(), u, v, width, height, TEX_W, TEX_H);

            // Draw text
            int textColor;
            // The hovered and normal states both use white, so on hover only the frame sprite
            // changes.
            if (!canAfford) {
                textColor = COL_STEEL_DARK;
            } else if (isHovered()) {
                textColor = COL_WHITE;
            } else {
                textColor = COL_WHITE;
            }

            // Scaling label text to fit inside the button
            drawConstrainedCenteredString(g, font, getMessage(), getX() + width / 2,
                    getY() + 4, 0.65f, width - 6, textColor, canAfford);
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // Only an affordable click reaches the buy packet, and that packet carries the amount
            // but not the price. The unaffordable branch sends nothing and shows the shortfall
            // from the live count: a 10-coin bundle with 7 coins reports 3.
            if (!canAfford) {
                if (minecraft != null && minecraft.player != null) {
                    minecraft.player.level().playSound(minecraft.player, minecraft.player.blockPosition(),
                            SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.7f, 1.0f);
                }
                // Show local feedback
                feedbackMessage = Component.translatable("gui.minefield.chunk_shop.msg.insufficient_coins",
                        option.price() - countPlayerBrassCoins()).getString();
                feedbackSuccess = false;
                feedbackExpireAt = System.currentTimeMillis() + 4000L;
                return;
            }

            // Transmit checkout packet
            PacketDistributor.sendToServer(new C2SBuyChunkClaimsPacket(option.amount()));

            // Local click sound
            if (minecraft != null && minecraft.player != null) {
                // The click sound plays right after sending, before any reply from the server.
                minecraft.player.level().playSound(minecraft.player, minecraft.player.blockPosition(),
                        SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.8f, 1.0f);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            // Narration reads the current label, which updateMessage keeps in step with
            // affordability.
            defaultButtonNarrationText(narrationElementOutput);
        }
    }

    // ── TEXT DRAWING UTILITIES ──
    private static void drawConstrainedString(GuiGraphics g, Font font, Component comp,
                                              int x, int y, float scale, int maxW, int color, boolean shadow) {
        // Translating before scaling keeps x and y in screen pixels while the glyphs shrink. The
        // scale is reduced when the scaled width would exceed maxW: a 120-px string at 0.64 is
        // 76.8 px, over a limit of 70, so it is drawn at 70/120 ≈ 0.583.
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        int rawW = font.width(comp);
        float effectiveScale = (rawW * scale > maxW) ? (float) maxW / rawW : scale;
        pose.scale(effectiveScale, effectiveScale, 1f);
        g.drawString(font, comp, 0, 0, color, shadow);
        pose.popPose();
    }

    private static void drawConstrainedCenteredString(GuiGraphics g, Font font, Component comp,
                                                      int centerX, int y, float scale, int maxW, int color, boolean shadow) {
        // The same fitted scale is worked out first to find the drawn width, so the left edge is
        // centreX minus half of it. Passed back in, that scale already fits, so the inner call
        // keeps it. Example: raw width 100 at 0.64 with limit 72 gives 64 px, starting 32 px left
        // of centre.
        int rawW = font.width(comp);
        float effectiveScale = (rawW * scale > maxW) ? (float) maxW / rawW : scale;
        int renderW = Math.round(rawW * effectiveScale);
        drawConstrainedString(g, font, comp, centerX - renderW / 2, y, effectiveScale, maxW, color, shadow);
    }
}
