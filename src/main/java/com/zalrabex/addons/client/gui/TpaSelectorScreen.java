/*
 * Draws a client-side screen for choosing a player to send a teleport request to, built from a
 * server packet that carries the player list, cost, balances and cooldown. The filter tabs and the
 * search box both feed rebuildLayout, which turns the packet's players into positioned team
 * headers and player cards. render then draws those items inside a scrolled, clipped viewport with
 * open, close, stagger and hover animations. A card click checks the locally counted cooldown and
 * affordability, then either shows a footer message or sends a request packet and plays a close
 * animation that ends in onClose. onServerSync swaps in a fresh packet and restarts the cooldown
 * count.
 */
package com.zalrabex.addons.client.gui;

import com.zalrabex.addons.ModItems;
import com.zalrabex.addons.network.C2SSendTpaRequestPacket;
import com.zalrabex.addons.network.S2COpenTpaGuiPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Non-pausing screen whose state is the current packet plus layout lists derived from it; most
 * animation is driven by wall-clock milliseconds from Util.getMillis rather than ticks.
 */
public class TpaSelectorScreen extends Screen {

    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/gui/tpa_background.png");

    /**
     * Texture atlas size passed to every blit, so the u/v offsets used below (for example 240, 278
     * and 298) address regions of a 512x512 sheet.
     */
    private static final int TEX_W = 512, TEX_H = 512;
    private static final int GUI_WIDTH  = 340;
    private static final int GUI_HEIGHT = 236;

    /**
     * Viewport position is relative to the panel's top-left; cards and headers are placed inside
     * it and clipped to its bounds.
     */
    private static final int VIEWPORT_X = 15, VIEWPORT_Y = 72;
    private static final int VIEWPORT_W = 310, VIEWPORT_H = 132;

    /**
     * The grid strides hard-coded in rebuildLayout equal these sums: 152 = CARD_W + CARD_GAP_X and
     * 39 = CARD_H + CARD_GAP_Y.
     */
    private static final int CARD_W = 146, CARD_H = 34;
    private static final int CARD_GAP_X = 6, CARD_GAP_Y = 5;

    private static final int HEADER_ROW_H = 18;

    private static final int COL_WHITE        = 0xFFF1F5F9;
    private static final int COL_CYAN         = 0xFF38BDF8;
    private static final int COL_CYAN_GLOW    = 0xFF00E5FF;
    private static final int COL_AMBER        = 0xFFF59E0B;
    private static final int COL_GREEN_OK     = 0xFF34D399;
    private static final int COL_CRIMSON      = 0xFFF87171;
    private static final int COL_STEEL_LIGHT  = 0xFFCBD5E1;
    private static final int COL_STEEL_MUTED  = 0xFF94A3B8;
    private static final int COL_STEEL_DARK   = 0xFF475569;

    /**
     * Latest server packet; it is replaced wholesale by onServerSync, and every footer, cost and
     * list value is read from whichever packet is current.
     */
    private S2COpenTpaGuiPacket data;

    /**
     * Start time of the open animation; it stays fixed for the screen's life, so reopening means
     * constructing a new screen.
     */
    private final long screenOpenedAtMs;
    /**
     * Moment the current cooldown value arrived; getLiveRemainingCooldown counts down from here.
     */
    private long cooldownBaseAtMs;
    /**
     * Start of the staggered fade-in; tab changes and search edits reset it so the list animates
     * in again, but server syncs do not.
     */
    private long tabChangedAtMs;
    /**
     * Previous frame time, used to derive dt for the frame-rate-independent easing of scroll, tabs
     * and hover.
     */
    private long lastFrameTimeMs;

    private enum FilterMode { BY_TEAMS, MY_TEAM, ALL }

    /**
     * BY_TEAMS is the initial tab; its ordinal also sets the tab's x position and the indicator
     * target.
     */
    private FilterMode currentFilter = FilterMode.BY_TEAMS;
    /**
     * Absolute screen x of the tab underline, eased each frame toward the active tab's x.
     */
    private float animatedTabIndicatorX = 18;

    private EditBox searchBox;
    private String  searchQuery   = "";
    /**
     * scrollOffset is the drawn value and chases targetScrollOffset each frame; input only ever
     * changes the target.
     */
    private float   scrollOffset  = 0;
    private float   targetScrollOffset = 0;
    /**
     * Recomputed by rebuildLayout; zero means the content fits, which disables wheel scrolling and
     * the scrollbar.
     */
    private int     maxScroll     = 0;

    /**
     * Per-player hover amount from 0 to 1, keyed by UUID so it survives layout rebuilds when the
     * same player is still listed.
     */
    private final Map<UUID, Float> cardHoverProgress = new HashMap<>();

    /**
     * Once set, clicks are swallowed and render closes the screen after CLOSE_ANIM_MS.
     */
    private boolean closingAfterSend = false;
    private long    closingStartedAtMs = 0;
    /**
     * Card of the player a request was just sent to; it gets a translucent cyan overlay during the
     * close animation.
     */
    private UUID    selectedTargetUuid = null;

    private static final long OPEN_ANIM_MS        = 240;
    private static final long CLOSE_ANIM_MS       = 190;
    private static final long TAB_FADE_ANIM_MS    = 200;
    private static final long ITEM_STAGGER_DELAY_MS = 18;

    // ─── Layout Data ────────────────────────────────────────────────
    // Include both team headers and player cards so we can scroll them in tandem
    private record TeamSection(
            String title, int colorRgb, boolean isSelfTeam, boolean isNoTeamGroup,
            List<S2COpenTpaGuiPacket.PlayerEntry> members
    ) {}

    /**
     * relX and relY are offsets from the viewport's top-left before scrolling; staggerIndex orders
     * the fade-in.
     */
    private record LayoutCard(
            S2COpenTpaGuiPacket.PlayerEntry entry,
            int relX, int relY, int staggerIndex
    ) {}

    /**
     * Shares the stagger sequence with cards, so a header fades in just before its own members.
     */
    private record LayoutHeader(
            String title, int colorRgb, int count, boolean isSelfTeam,
            int relX, int relY, int staggerIndex
    ) {}

    /**
     * Both lists are cleared and refilled together by rebuildLayout, and the render, tooltip and
     * click code all read them.
     */
    private final List<LayoutHeader> layoutHeaders = new ArrayList<>();
    private final List<LayoutCard>   layoutCards   = new ArrayList<>();

    // Result Feedback state
    private String  feedbackMessage   = "";
    /**
     * A feedback message shows in the footer only while the current time is before
     * feedbackExpireAt, then the status line returns.
     */
    private boolean feedbackSuccess   = true;
    private long    feedbackExpireAt  = 0;

    /**
     * All timing bases start at construction, so the open animation and the first stagger begin
     * together.
     */
    public TpaSelectorScreen(S2COpenTpaGuiPacket packet) {
        super(Component.translatable("gui.minefield.tpa.title"));
        this.data = packet;
        this.screenOpenedAtMs = Util.getMillis();
        this.tabChangedAtMs = this.screenOpenedAtMs;
        this.lastFrameTimeMs = this.screenOpenedAtMs;
        this.cooldownBaseAtMs = this.screenOpenedAtMs;
    }

    /**
     * Keeps the current filter, search and scroll target, clamped by rebuildLayout; the stagger
     * clock is not reset, so existing cards do not animate in again.
     */
    public void onServerSync(S2COpenTpaGuiPacket packet) {
        this.data = packet;
        this.cooldownBaseAtMs = Util.getMillis();
        // Rebuild layout list when players list changes
        rebuildLayout();
    }

    @Override
    protected void init() {
        // init runs on open and on every resize, so the search box is rebuilt each time and
        // reseeded from searchQuery.
        super.init();
        int px = (width - GUI_WIDTH) / 2;
        int py = (height - GUI_HEIGHT) / 2;

        // Same offsets as the outline drawn in renderFilterStrip; render also moves the box each
        // frame to follow the slide-in.
        searchBox = new EditBox(font, px + 210, py + 53, 108, 12,
                Component.translatable("gui.minefield.tpa.search_hint"));
        searchBox.setMaxLength(32);
        searchBox.setBordered(false);
        searchBox.setTextColor(COL_WHITE);
        // The value is restored before the responder is attached, so restoring text on resize does
        // not reset scroll or restart the stagger.
        searchBox.setValue(searchQuery);
        searchBox.setHint(Component.translatable("gui.minefield.tpa.search_hint").withStyle(ChatFormatting.DARK_GRAY));
        // Each edit trims the query, jumps the scroll target to the top and restarts the fade-in
        // before rebuilding.
        searchBox.setResponder(val -> {
            searchQuery = val != null ? val.trim() : "";
            targetScrollOffset = 0;
            tabChangedAtMs = Util.getMillis();
            rebuildLayout();
        });
        addRenderableWidget(searchBox);

        rebuildLayout();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Filters the packet's players, then lays them out as a flat two-column grid (ALL) or as team
     * sections, each a header row followed by a two-column grid.
     */
    private void rebuildLayout() {
        layoutHeaders.clear();
        layoutCards.clear();

        List<S2COpenTpaGuiPacket.PlayerEntry> filtered = new ArrayList<>();
        // Both the query and the compared fields are lowercased with Locale.ROOT, so matching is a
        // case-insensitive substring test independent of the user's locale.
        String q = searchQuery.toLowerCase(Locale.ROOT);

        // MY_TEAM keeps only entries flagged sameTeamAsSender; a non-empty query then keeps
        // entries whose name or team name contains it.
        for (var p : data.players()) {
            if (currentFilter == FilterMode.MY_TEAM && !p.sameTeamAsSender()) continue;
            if (!q.isEmpty()) {
                boolean matchName = p.name().toLowerCase(Locale.ROOT).contains(q);
                boolean matchTeam = p.hasTeam() && p.teamName().toLowerCase(Locale.ROOT).contains(q);
                if (!matchName && !matchTeam) continue;
            }
            filtered.add(p);
        }

        // Content starts 4 px below the viewport top; curY ends as the total content height that
        // scrolling is based on.
        int curY = 4;
        int stagger = 0;

        if (currentFilter == FilterMode.ALL) {
            // Flat grid list
            for (int i = 0; i < filtered.size(); i++) {
                // Even indices go to the left column at x 4 and odd ones to the right at x 156;
                // for example, i = 3 lands at column 1, row 1, y = 4 + 39 = 43.
                int col = i % 2;
                int row = i / 2;
                int rx = 4 + col * 152; // 2 columns
                int ry = curY + row * 39; // 34 height + 5 gap
                layoutCards.add(new LayoutCard(filtered.get(i), rx, ry, stagger++));
            }
            // Rounds up to whole rows: 5 players give 3 rows, adding 117 px.
            int rows = (filtered.size() + 1) / 2;
            curY += rows * 39;
        } else {
            // Categorized by teams
            List<TeamSection> sections = buildTeamSections(filtered);
            // Example: a section with 3 members starting at curY 4 puts its header at y 4 and
            // cards at y 22 and 61, then moves curY to 22 + 2*39 + 4 = 104.
            for (var sec : sections) {
                // Add header
                layoutHeaders.add(new LayoutHeader(sec.title(), sec.colorRgb(), sec.members().size(), sec.isSelfTeam, 4, curY, stagger++));
                curY += HEADER_ROW_H;

                // Add player cards in this section as an inner grid
                List<S2COpenTpaGuiPacket.PlayerEntry> members = sec.members();
                for (int i = 0; i < members.size(); i++) {
                    int col = i % 2;
                    int row = i / 2;
                    int rx = 4 + col * 152;
                    int ry = curY + row * 39;
                    layoutCards.add(new LayoutCard(members.get(i), rx, ry, stagger++));
                }
                int rows = (members.size() + 1) / 2;
                curY += rows * 39 + 4; // small padding between sections
            }
        }

        // Scroll range is the content height past the viewport plus 4 px of bottom margin; 7
        // players in ALL give curY 160 and maxScroll 160 - 132 + 4 = 32, while 5 give a negative
        // value clamped to 0.
        maxScroll = Math.max(0, curY - (VIEWPORT_H) + 4);
        targetScrollOffset = Mth.clamp(targetScrollOffset, 0, maxScroll);
    }

    /**
     * Splits players into up to three kinds of section, in this order: the sender's team, every
     * other team in first-seen order, then players with no team.
     */
    private List<TeamSection> buildTeamSections(List<S2COpenTpaGuiPacket.PlayerEntry> players) {
        List<S2COpenTpaGuiPacket.PlayerEntry> myTeamList = new ArrayList<>();
        // LinkedHashMap keeps other teams in the order their first member appears in the packet.
        Map<String, List<S2COpenTpaGuiPacket.PlayerEntry>> otherTeamsMap = new LinkedHashMap<>();
        // The first member seen per team supplies that section's displayed name and colour.
        Map<String, S2COpenTpaGuiPacket.PlayerEntry> teamSample = new HashMap<>();
        List<S2COpenTpaGuiPacket.PlayerEntry> noTeamList = new ArrayList<>();

        for (var p : players) {
            // Entries flagged sameTeamAsSender but with no team fall through to the no-team group.
            if (p.sameTeamAsSender() && p.hasTeam()) {
                myTeamList.add(p);
            } else if (p.hasTeam()) {
                otherTeamsMap.computeIfAbsent(p.teamId(), k -> new ArrayList<>()).add(p);
                teamSample.putIfAbsent(p.teamId(), p);
            } else {
                noTeamList.add(p);
            }
        }

        List<TeamSection> sections = new ArrayList<>();
        if (!myTeamList.isEmpty()) {
            // The title and colour come from the first listed teammate.
            var p0 = myTeamList.getFirst();
            String title = Component.translatable("gui.minefield.tpa.group.my_team", p0.teamName()).getString();
            sections.add(new TeamSection(title, p0.teamColorRgb(), true, false, myTeamList));
        }

        for (var entry : otherTeamsMap.entrySet()) {
            var sample = teamSample.get(entry.getKey());
            String title = Component.translatable("gui.minefield.tpa.group.team", sample.teamName()).getString();
            sections.add(new TeamSection(title, sample.teamColorRgb(), false, false, entry.getValue()));
        }

        if (!noTeamList.isEmpty()) {
            String title = Component.translatable("gui.minefield.tpa.group.no_team").getString();
            // Plain RGB with no alpha; the header renderer ORs in full alpha before drawing.
            sections.add(new TeamSection(title, 0x94A3B8, false, true, noTeamList));
        }
        return sections;
    }

    // ─── Rendering ──────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Order per frame: finish a pending close, draw the scaled panel chrome, then the unscaled
        // list, the footer and the tooltips.
        long now = Util.getMillis();
        // Capped at 0.1 s, so after a stall the easing factors saturate at 1 instead of
        // overshooting.
        float dt = Math.min(0.1f, (now - lastFrameTimeMs) / 1000f);
        lastFrameTimeMs = now;

        // Closing is checked before drawing, so the frame after the close animation ends calls
        // onClose and draws nothing.
        if (closingAfterSend && (now - closingStartedAtMs) >= CLOSE_ANIM_MS) {
            onClose();
            return;
        }

        renderBackground(g, mouseX, mouseY, partialTick);

        // Open progress runs from 0 to 1 over 240 ms and is eased out; the close factor runs from
        // 1 to 0 over 190 ms, eased in.
        float openRaw = Math.min(1.0f, (now - screenOpenedAtMs) / (float) OPEN_ANIM_MS);
        float openEase = easeOutCubic(openRaw);
        float closeFactor = 1.0f;

        if (closingAfterSend) {
            float closeRaw = Math.min(1.0f, (now - closingStartedAtMs) / (float) CLOSE_ANIM_MS);
            closeFactor = 1.0f - easeInCubic(closeRaw);
        }

        // Alpha never falls below 0.05, so the panel stays faintly visible even at the start of
        // opening and the end of closing.
        float animAlpha = Mth.clamp(openEase * closeFactor, 0.05f, 1.0f);
        // Scale grows from 0.93 to 1.0 and the panel slides up from 14 px below centre as it
        // opens.
        float animScale = 0.930f + (0.070f * openEase * closeFactor);
        float slideY = (1.0f - openEase) * 14.0f;

        // Smooth scroll offset
        scrollOffset = Mth.lerp(Math.min(1.0f, dt * 16f), scrollOffset, targetScrollOffset);

        // With dt = 1/60 s the scroll lerp factor is about 0.27, so scrolling closes roughly a
        // quarter of the remaining gap each frame.
        int px = (width - GUI_WIDTH) / 2;
        int py = (height - GUI_HEIGHT) / 2 + Math.round(slideY);

        if (searchBox != null) {
            searchBox.setX(px + 210);
            searchBox.setY(py + 53);
        }

        // Scaling about the panel centre keeps it centred while it grows; only the chrome, filter
        // strip and search box are inside this transform.
        var pose = g.pose();
        pose.pushPose();
        float centerX = px + GUI_WIDTH / 2.0f;
        float centerY = py + GUI_HEIGHT / 2.0f;
        pose.translate(centerX, centerY, 0);
        pose.scale(animScale, animScale, 1.0f);
        pose.translate(-centerX, -centerY, 0);

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, animAlpha);
        // The shader colour alpha fades the background blit and is reset straight away so later
        // draws are unaffected.
        g.blit(BACKGROUND, px, py, 0, 0, GUI_WIDTH, GUI_HEIGHT, TEX_W, TEX_H);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        renderHeaderAndBalance(g, px, py, now);
        renderFilterStrip(g, px, py, mouseX, mouseY, dt);

        if (searchBox != null) {
            searchBox.render(g, mouseX, mouseY, partialTick);
        }
        pose.popPose();

        // Render list items in unscaled coordinates
        renderPlayersViewport(g, px, py, mouseX, mouseY, now, dt, animAlpha);

        // The footer is drawn after the scissor is released and outside the scale transform, at
        // full size.
        renderFooterBanner(g, px, py, now);

        // Tooltips wait until the open animation is 85% done and are suppressed while closing.
        if (!closingAfterSend && openRaw >= 0.85f) {
            renderTooltips(g, px, py, mouseX, mouseY, now);
        }
    }

    /**
     * Draws the pulsing accent square, title and subtitle, coin icon, cost and balances in the
     * panel's top band.
     */
    private void renderHeaderAndBalance(GuiGraphics g, int px, int py, long now) {
        // pulse swings between 0.4 and 1.0, giving a glow alpha from 76 to 190 about every 1.26 s.
        float pulse = 0.7f + 0.3f * Mth.sin(now * 0.005f);
        int portalGlow = ((int) (pulse * 190) << 24) | 0x00E5FF;
        g.fill(px + 24, py + 20, px + 30, py + 30, portalGlow);

        drawConstrainedString(g, font, Component.translatable("gui.minefield.tpa.title"),
                px + 46, py + 15, 0.88f, 162, COL_WHITE, true);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.tpa.subtitle"),
                px + 46, py + 27, 0.62f, 162, COL_CYAN, false);

        // Gold coin icon next to the cost
        var pose = g.pose();
        pose.pushPose();
        pose.translate(px + 218, py + 17, 0);
        pose.scale(0.85f, 0.85f, 1.0f);
        g.renderFakeItem(new ItemStack(ModItems.GOLD_COIN.get()), 0, 0);
        pose.popPose();

        // A cost of zero or less shows the translated free label; the cost turns crimson when the
        // packet says the player cannot afford it.
        String costText = data.tpaCost() > 0 ? data.formattedCost() : Component.translatable("gui.minefield.tpa.free").getString();
        drawConstrainedString(g, font, Component.translatable("gui.minefield.tpa.cost_label", costText),
                px + 234, py + 15, 0.64f, 88, data.canAfford() ? COL_AMBER : COL_CRIMSON, true);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.tpa.balance_short",
                        data.formattedInventoryBalance(), data.formattedBankBalance()),
                px + 234, py + 26, 0.56f, 88, COL_STEEL_LIGHT, false);
    }

    /**
     * Draws the three filter tabs, the sliding underline and the search field frame; click
     * hit-testing in mouseClicked repeats the same geometry.
     */
    private void renderFilterStrip(GuiGraphics g, int px, int py, int mouseX, int mouseY, float dt) {
        FilterMode[] modes = FilterMode.values();
        int tabStartX = px + 18;
        int tabY = py + 49;
        int tabW = 58, tabH = 16, tabGap = 4;

        // Tabs are 62 px apart (58 wide plus a 4 px gap), so ALL, at ordinal 2, starts 124 px
        // after the first tab.
        int targetIndicatorX = tabStartX + currentFilter.ordinal() * (tabW + tabGap);
        animatedTabIndicatorX = Mth.lerp(Math.min(1f, dt * 18f), animatedTabIndicatorX, targetIndicatorX);

        for (int i = 0; i < modes.length; i++) {
            var mode = modes[i];
            int tx = tabStartX + i * (tabW + tabGap);
            boolean active = (mode == currentFilter);
            boolean hovered = isMouseOver(mouseX, mouseY, tx, tabY, tabW, tabH);

            // Tab sprites sit side by side in the atlas at u 0, 66 and 132 for idle, active and
            // hovered; an active tab never shows its hover sprite.
            int u = active ? 66 : (hovered ? 132 : 0);
            g.blit(BACKGROUND, tx, tabY, u, 298, tabW, tabH, TEX_W, TEX_H);

            Component label = switch (mode) {
                case BY_TEAMS -> Component.translatable("gui.minefield.tpa.tab.teams");
                case MY_TEAM -> Component.translatable("gui.minefield.tpa.tab.my_team");
                case ALL -> Component.translatable("gui.minefield.tpa.tab.all");
            };

            int textColor = active ? COL_CYAN_GLOW : (hovered ? COL_WHITE : COL_STEEL_MUTED);
            drawConstrainedCenteredString(g, font, label, tx + tabW / 2, tabY + 5, 0.62f, tabW - 8, textColor, active);
        }

        // The underline spans the tab width minus 4 px on each side and sits in the tab's bottom 2
        // px.
        int indX = Math.round(animatedTabIndicatorX);
        g.fill(indX + 4, tabY + tabH - 2, indX + tabW - 4, tabY + tabH, COL_CYAN_GLOW);

        // Frames the borderless EditBox placed at +210/+53 inside this 116x16 box; the outline
        // turns cyan while the box has focus.
        int sbX = px + 206, sbY = py + 49;
        g.fill(sbX, sbY, sbX + 116, sbY + 16, 0xFF060A12);
        boolean focused = searchBox != null && searchBox.isFocused();
        g.renderOutline(sbX, sbY, 116, 16, focused ? COL_CYAN : 0xFF23324D);
    }

    /**
     * Draws headers, then cards, within a scissor rectangle, applying the rounded scroll offset,
     * the per-item stagger slide and hover easing, then a scrollbar outside the clip.
     */
    private void renderPlayersViewport(GuiGraphics g, int px, int py, int mouseX, int mouseY,
                                       long now, float dt, float masterAlpha) {
        int vx = px + VIEWPORT_X;
        int vy = py + VIEWPORT_Y;

        // Clip to viewport bounds so scrolling doesn't leak out
        g.enableScissor(vx, vy, vx + VIEWPORT_W, vy + VIEWPORT_H);

        // With no cards, a MY_TEAM-specific message replaces the generic empty text.
        if (layoutCards.isEmpty()) {
            Component emptyText = currentFilter == FilterMode.MY_TEAM
                    ? Component.translatable("gui.minefield.tpa.empty_my_team")
                    : Component.translatable("gui.minefield.tpa.empty_players");
            drawConstrainedCenteredString(g, font, emptyText,
                    vx + VIEWPORT_W / 2, vy + (VIEWPORT_H / 2) - 4, 0.75f, VIEWPORT_W - 20, COL_STEEL_MUTED, false);
        } else {
            // Rounded once per frame so headers and cards shift by the same whole-pixel amount.
            int scrollPx = Math.round(scrollOffset);

            // Render team headers
            for (var header : layoutHeaders) {
                int hx = vx + header.relX();
                int hy = vy + header.relY() - scrollPx;

                // Visibility culling
                if (hy + 16 < vy || hy > vy + VIEWPORT_H) continue;

                // Headers slide in from up to 10 px right as their stagger progress goes from 0 to
                // 1.
                float itemFade = computeItemStaggerProgress(now, header.staggerIndex);
                int slideOffset = Math.round((1f - itemFade) * 10f);

                // Render premium sleek header bar
                g.blit(BACKGROUND, hx + slideOffset, hy, 0, 278, 298, 15, TEX_W, TEX_H);

                // Colored Stripe
                int teamArgb = 0xFF000000 | (header.colorRgb & 0x00FFFFFF);
                // The 3 px stripe uses the team colour forced to full alpha, whatever alpha bits
                // were in colorRgb.
                g.fill(hx + slideOffset, hy, hx + slideOffset + 3, hy + 15, teamArgb);

                // Card Icon & Title
                String prefix = header.isSelfTeam ? "★ " : "◈ ";
                drawConstrainedString(g, font, Component.literal(prefix + header.title),
                        hx + slideOffset + 8, hy + 4, 0.64f, 240, teamArgb, true);

                // Members count badge
                String countBadge = "[" + header.count + "]";
                drawConstrainedString(g, font, Component.literal(countBadge),
                        hx + slideOffset + 272, hy + 4, 0.60f, 24, COL_STEEL_MUTED, false);
            }

            // Render player cards
            boolean insideViewport = isMouseOver(mouseX, mouseY, vx, vy, VIEWPORT_W, VIEWPORT_H);

            // Cards entirely above or below the viewport are skipped; partly visible ones are
            // drawn and clipped by the scissor.
            for (var card : layoutCards) {
                var p = card.entry;
                int cx = vx + card.relX;
                int cy = vy + card.relY - scrollPx;

                // Visibility culling
                if (cy + CARD_H < vy || cy > vy + VIEWPORT_H) continue;

                // Cards slide in from up to 12 px and fade with the product of the panel alpha and
                // their own stagger progress.
                float itemFade = computeItemStaggerProgress(now, card.staggerIndex);
                int slideOffset = Math.round((1f - itemFade) * 12f);
                int drawX = cx + slideOffset;

                // Hover needs the mouse inside the viewport as well, so a card clipped off the
                // edge cannot be hovered through the panel chrome.
                boolean hovered = insideViewport && isMouseOver(mouseX, mouseY, drawX, cy, CARD_W, CARD_H);

                // Hover easing
                float curHover = cardHoverProgress.getOrDefault(p.uuid(), 0f);
                // Eases toward 1 when hovered and toward 0 otherwise; at 60 fps each frame closes
                // about 23% of the gap.
                float targetHover = hovered ? 1f : 0f;
                curHover = Mth.lerp(Math.min(1f, dt * 14f), curHover, targetHover);
                cardHoverProgress.put(p.uuid(), curHover);

                // Vertical springy shift on hover
                int drawY = cy - Math.round(curHover * 1.2f);

                // Atlas card variants at u 0, 148 and 296: hover wins over the own-team variant.
                int spriteU = hovered ? 148 : (p.sameTeamAsSender() ? 296 : 0);
                // Per-card alpha through the shader colour, reset immediately so text and fills
                // below draw opaque.
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, masterAlpha * itemFade);
                g.blit(BACKGROUND, drawX, drawY, spriteU, 240, CARD_W, CARD_H, TEX_W, TEX_H);
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

                // Card team strip
                int accentColor = p.hasTeam() ? (0xFF000000 | (p.teamColorRgb() & 0x00FFFFFF)) : COL_STEEL_DARK;
                g.fill(drawX, drawY, drawX + 3, drawY + CARD_H, accentColor);

                // Glow effect if hovered
                if (curHover > 0.05f) {
                    // The outline alpha grows with the hover amount to at most 210; teamless
                    // players get a cyan outline.
                    int glowAlpha = (int) (curHover * 210);
                    int glowColor = (glowAlpha << 24) | (p.hasTeam() ? (p.teamColorRgb() & 0x00FFFFFF) : 0x00E5FF);
                    g.renderOutline(drawX, drawY, CARD_W, CARD_H, glowColor);
                }

                // Highlight selected target
                if (p.uuid().equals(selectedTargetUuid)) {
                    g.fill(drawX, drawY, drawX + CARD_W, drawY + CARD_H, 0x5538BDF8);
                }

                // Avatar Head
                PlayerSkin skin = resolvePlayerSkin(p.uuid());
                // Face drawn 18 px square, 9 px from the left edge to clear the team stripe.
                int faceSize = 18, faceX = drawX + 9, faceY = drawY + 8;
                PlayerFaceRenderer.draw(g, skin, faceX, faceY, faceSize);

                // Name & Team Line
                int nameColor = hovered ? COL_CYAN_GLOW : COL_WHITE;
                drawConstrainedString(g, font, Component.literal(p.name()),
                        drawX + 34, drawY + 6, 0.72f, 82, nameColor, true);

                // Teamless players show a translated short label in muted grey instead of a team
                // name.
                String teamLabel = p.hasTeam() ? p.teamName()
                        : Component.translatable("gui.minefield.tpa.no_team_short").getString();
                int teamTextCol = p.hasTeam() ? (0xFF000000 | (p.teamColorRgb() & 0x00FFFFFF)) : COL_STEEL_MUTED;
                drawConstrainedString(g, font, Component.literal(teamLabel),
                        drawX + 34, drawY + 16, 0.58f, 80, teamTextCol, false);

                // Dimension tiny text
                String dimShort = formatDimensionShort(p.dimension());
                // Dimension ids are shortened by formatDimensionShort, so vanilla dimensions show
                // friendly names.
                drawConstrainedString(g, font, Component.literal("• " + dimShort),
                        drawX + 34, drawY + 24, 0.54f, 76, COL_STEEL_DARK, false);

                // TPA Action Button
                int badgeW = 28, badgeH = 14;
                // Badge is 5 px from the card's right edge and vertically centred: (34 - 14) / 2 =
                // 10 px down.
                int badgeX = drawX + CARD_W - badgeW - 5;
                int badgeY = drawY + (CARD_H - badgeH) / 2;

                int badgeBg = hovered ? 0xFF0284C7 : 0xFF1E293B;
                int badgeBorder = hovered ? COL_CYAN_GLOW : 0xFF334155;

                g.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, badgeBg);
                g.renderOutline(badgeX, badgeY, badgeW, badgeH, badgeBorder);

                drawConstrainedCenteredString(g, font, Component.literal("TPA ➤"),
                        badgeX + badgeW / 2, badgeY + 4, 0.55f, badgeW - 4,
                        hovered ? COL_WHITE : COL_STEEL_LIGHT, hovered);
            }
        }

        g.disableScissor();

        // Scroll scrollbar indicator line (if scrolling is possible)
        if (maxScroll > 0) {
            // A 2 px track inset 2 px from the top, bottom and right of the viewport.
            int barTrackX = vx + VIEWPORT_W - 4;
            int barTrackY = vy + 2;
            int barTrackH = VIEWPORT_H - 4;
            g.fill(barTrackX, barTrackY, barTrackX + 2, barTrackY + barTrackH, 0xFF0F172A);

            // Thumb length is the viewport's share of the total height, at least 18 px; with
            // maxScroll 32 it is 132 / 164 * 128, about 103 px.
            int thumbH = Math.max(18, Math.round((float) VIEWPORT_H / (VIEWPORT_H + maxScroll) * barTrackH));
            // Uses the eased scrollOffset, so the thumb glides with the content; this is only
            // reached when maxScroll is above zero.
            float ratio = scrollOffset / maxScroll;
            int thumbY = barTrackY + Math.round(ratio * (barTrackH - thumbH));
            g.fill(barTrackX, thumbY, barTrackX + 2, thumbY + thumbH, COL_CYAN);
        }
    }

    /**
     * Footer precedence: a live feedback message, then cooldown, no change space, can't afford,
     * and finally the ready line with the player count.
     */
    private void renderFooterBanner(GuiGraphics g, int px, int py, long now) {
        int centerX = px + GUI_WIDTH / 2;
        int bannerY = py + 215;

        // Blank or expired feedback falls through to the status lines.
        if (!feedbackMessage.isBlank() && now < feedbackExpireAt) {
            int col = feedbackSuccess ? COL_GREEN_OK : COL_CRIMSON;
            drawConstrainedCenteredString(g, font, Component.literal(feedbackMessage), centerX, bannerY, 0.66f, 296, col, true);
            return;
        }

        // Recomputed every frame, so the shown cooldown ticks down without new packets.
        int liveCooldown = getLiveRemainingCooldown(now);
        if (liveCooldown > 0) {
            drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.tpa.footer.cooldown", liveCooldown),
                    centerX, bannerY, 0.66f, 296, COL_AMBER, true);
        } else if (data.noChangeSpace()) {
            drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.tpa.footer.no_space"),
                    centerX, bannerY, 0.64f, 296, COL_CRIMSON, false);
        } else if (!data.canAfford()) {
            drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.tpa.footer.no_funds", data.formattedCost()),
                    centerX, bannerY, 0.64f, 296, COL_CRIMSON, false);
        } else {
            drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.tpa.footer.ready", data.players().size()),
                    centerX, bannerY, 0.64f, 296, COL_GREEN_OK, false);
        }
    }

    /**
     * Shows a tooltip for the first card whose unslid, unshifted rectangle contains the mouse, and
     * only when the mouse is inside the viewport.
     */
    private void renderTooltips(GuiGraphics g, int px, int py, int mouseX, int mouseY, long now) {
        int vx = px + VIEWPORT_X, vy = py + VIEWPORT_Y;
        if (!isMouseOver(mouseX, mouseY, vx, vy, VIEWPORT_W, VIEWPORT_H)) return;

        int scrollPx = Math.round(scrollOffset);
        // The first match wins and returns, so at most one tooltip is drawn per frame.
        for (var card : layoutCards) {
            int cx = vx + card.relX;
            int cy = vy + card.relY - scrollPx;

            if (isMouseOver(mouseX, mouseY, cx, cy, CARD_W, CARD_H)) {
                var p = card.entry;
                List<Component> tip = new ArrayList<>();
                tip.add(Component.literal("✦ " + p.name())
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));

                if (p.hasTeam()) {
                    Style teamStyle = Style.EMPTY.withColor(TextColor.fromRgb(p.teamColorRgb() & 0x00FFFFFF));
                    tip.add(Component.translatable("gui.minefield.tpa.tooltip.team",
                            Component.literal(p.teamName()).withStyle(teamStyle)).withStyle(ChatFormatting.GRAY));
                } else {
                    tip.add(Component.translatable("gui.minefield.tpa.tooltip.no_team").withStyle(ChatFormatting.DARK_GRAY));
                }

                tip.add(Component.translatable("gui.minefield.tpa.tooltip.dimension",
                        formatDimensionShort(p.dimension())).withStyle(ChatFormatting.GRAY));
                tip.add(Component.translatable("gui.minefield.tpa.tooltip.cost",
                        data.formattedCost()).withStyle(ChatFormatting.GOLD));
                tip.add(Component.translatable("gui.minefield.tpa.tooltip.click_to_send").withStyle(ChatFormatting.GREEN));

                g.renderComponentTooltip(font, tip, mouseX, mouseY);
                return;
            }
        }
    }

    // ─── Interaction & Logic ─────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Every click is consumed once a request is on its way, so the tabs and cards stop
        // reacting during the close animation.
        if (closingAfterSend) return true;
        // Tabs are hit-tested first, then cards inside the viewport; anything else goes to the
        // base Screen, which handles the search box.
        int px = (width - GUI_WIDTH) / 2, py = (height - GUI_HEIGHT) / 2;

        FilterMode[] modes = FilterMode.values();
        int tabStartX = px + 18, tabY = py + 49, tabW = 58, tabH = 16, tabGap = 4;

        for (int i = 0; i < modes.length; i++) {
            int tx = tabStartX + i * (tabW + tabGap);
            if (isMouseOver(mouseX, mouseY, tx, tabY, tabW, tabH)) {
                // Clicking the already active tab does nothing but still consumes the click.
                if (currentFilter != modes[i]) {
                    currentFilter = modes[i];
                    targetScrollOffset = 0;
                    tabChangedAtMs = Util.getMillis();
                    rebuildLayout();
                    playClickSound(1.1f);
                }
                return true;
            }
        }

        // Card rectangles use the same rounded scroll offset as rendering.
        int vx = px + VIEWPORT_X, vy = py + VIEWPORT_Y;
        if (isMouseOver(mouseX, mouseY, vx, vy, VIEWPORT_W, VIEWPORT_H)) {
            int scrollPx = Math.round(scrollOffset);
            for (var card : layoutCards) {
                int cx = vx + card.relX;
                int cy = vy + card.relY - scrollPx;

                if (isMouseOver(mouseX, mouseY, cx, cy, CARD_W, CARD_H)) {
                    handlePlayerCardClicked(card.entry);
                    return true;
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Rejects the click with a deny sound and a 3.5 s footer message while a cooldown remains or
     * the player cannot afford the cost; otherwise it sends the request and starts closing.
     */
    private void handlePlayerCardClicked(S2COpenTpaGuiPacket.PlayerEntry target) {
        long now = Util.getMillis();
        int liveCd = getLiveRemainingCooldown(now);

        // Cooldown is checked first, so during a cooldown the footer shows the cooldown even if
        // funds are also short.
        if (liveCd > 0) {
            playDenySound();
            feedbackMessage = Component.translatable("gui.minefield.tpa.footer.cooldown", liveCd).getString();
            feedbackSuccess = false;
            feedbackExpireAt = now + 3500;
            return;
        }
        // Within the unaffordable case, noChangeSpace picks the message; a packet with canAfford
        // true and noChangeSpace true is not blocked here.
        if (!data.canAfford()) {
            playDenySound();
            feedbackMessage = data.noChangeSpace()
                    ? Component.translatable("gui.minefield.tpa.footer.no_space").getString()
                    : Component.translatable("gui.minefield.tpa.footer.no_funds", data.formattedCost()).getString();
            feedbackSuccess = false;
            feedbackExpireAt = now + 3500;
            return;
        }

        // These fields make render draw the selection overlay, block input and call onClose 190 ms
        // later.
        selectedTargetUuid = target.uuid();
        closingAfterSend = true;
        closingStartedAtMs = now;
        playClickSound(1.25f);

        // The request carries only the target UUID.
        PacketDistributor.sendToServer(new C2SSendTpaRequestPacket(target.uuid()));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves the target 22 px, with upward scroll (positive scrollY) moving
        // toward the top; the clamp keeps it within 0 to maxScroll.
        if (maxScroll > 0) {
            targetScrollOffset = Mth.clamp(targetScrollOffset - (float) (scrollY * 22.0), 0, maxScroll);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // ─── Helpers ─────────────────────────────────────────────────────

    private PlayerSkin resolvePlayerSkin(UUID uuid) {
        // Uses the skin from the client's player list when the UUID is listed there, otherwise the
        // default skin derived from the UUID.
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener conn = mc.getConnection();
        if (conn != null) {
            PlayerInfo info = conn.getPlayerInfo(uuid);
            if (info != null) return info.getSkin();
        }
        return DefaultPlayerSkin.get(uuid);
    }

    private int getLiveRemainingCooldown(long nowMs) {
        // A zero or negative cooldown from the server means none; the result is never negative.
        if (data.cooldownRemainingSeconds() <= 0) return 0;
        // Cooldown is counted down locally from when the current data arrived, in whole seconds
        // truncated toward zero. For example, a 10 s cooldown viewed 2.7 s after arrival shows 8.
        // onServerSync restarts this count when it replaces data.
        int elapsedSec = (int) ((nowMs - cooldownBaseAtMs) / 1000L);
        return Math.max(0, data.cooldownRemainingSeconds() - elapsedSec);
    }

    /**
     * Each item waits 18 ms per stagger index after tabChangedAtMs, then eases in over 200 ms;
     * index 10 starts at 180 ms and is done at 380 ms.
     */
    private float computeItemStaggerProgress(long nowMs, int staggerIndex) {
        long elapsed = nowMs - tabChangedAtMs - (staggerIndex * ITEM_STAGGER_DELAY_MS);
        if (elapsed <= 0) return 0.0f;
        float raw = Math.min(1.0f, elapsed / (float) TAB_FADE_ANIM_MS);
        return easeOutCubic(raw);
    }

    /**
     * Input is clamped to 0..1; t = 0.5 gives 1 - 0.125 = 0.875, fast at first and then settling.
     */
    private static float easeOutCubic(float t) {
        float inv = 1.0f - Mth.clamp(t, 0f, 1f);
        return 1.0f - inv * inv * inv;
    }

    /**
     * Input is clamped to 0..1; t = 0.5 gives 0.125, slow at first and then accelerating.
     */
    private static float easeInCubic(float t) {
        float c = Mth.clamp(t, 0f, 1f);
        return c * c * c;
    }

    /**
     * Null is shown as Overworld; ids ending in the vanilla dimension paths get friendly names
     * regardless of namespace.
     */
    private static String formatDimensionShort(String dim) {
        if (dim == null) return "Overworld";
        if (dim.endsWith("overworld")) return "Overworld";
        if (dim.endsWith("the_nether")) return "Nether";
        if (dim.endsWith("the_end")) return "The End";
        // Other ids drop their namespace: "mymod:sky_realm" becomes "sky_realm", and an id with no
        // colon is returned unchanged.
        int colon = dim.indexOf(':');
        return colon >= 0 ? dim.substring(colon + 1) : dim;
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
     */
    private static boolean isMouseOver(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Played at the player's position on the client level, and skipped when there is no player.
     */
    private void playClickSound(float pitch) {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.level().playSound(minecraft.player, minecraft.player.blockPosition(),
                    SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.75f, pitch);
        }
    }

    /**
     * Same guards as playClickSound, using the villager refusal sound at normal pitch.
     */
    private void playDenySound() {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.level().playSound(minecraft.player, minecraft.player.blockPosition(),
                    SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.7f, 1.0f);
        }
    }

    /**
     * Draws text at the requested scale unless the scaled width would exceed maxW, in which case
     * it shrinks the text to exactly maxW.
     */
    private static void drawConstrainedString(GuiGraphics g, Font font, Component comp,
                                              int x, int y, float scale, int maxW,
                                              int color, boolean shadow) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        int rawW = font.width(comp);
        // Example: raw width 200 at scale 0.72 would be 144 px, over a maxW of 82, so the scale
        // becomes 0.41; empty text keeps the requested scale.
        float effectiveScale = (rawW * scale > maxW && rawW > 0) ? (float) maxW / rawW : scale;
        pose.scale(effectiveScale, effectiveScale, 1.0f);
        g.drawString(font, comp, 0, 0, color, shadow);
        pose.popPose();
    }

    /**
     * Computes the same fitted scale first so the left edge can be placed half the rendered width
     * left of centerX.
     */
    private static void drawConstrainedCenteredString(GuiGraphics g, Font font, Component comp,
                                                      int centerX, int y, float scale, int maxW,
                                                      int color, boolean shadow) {
        int rawW = font.width(comp);
        float effectiveScale = (rawW * scale > maxW && rawW > 0) ? (float) maxW / rawW : scale;
        // Rounded rendered width; an odd width puts the text half a pixel off true centre.
        int renderW = Math.round(rawW * effectiveScale);
        drawConstrainedString(g, font, comp, centerX - renderW / 2, y, effectiveScale, maxW, color, shadow);
    }
}
