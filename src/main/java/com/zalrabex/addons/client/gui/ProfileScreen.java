/*
 * Client-side screen that draws a player profile from one server packet across four tabs (overview
 * stats, level rewards, territory and economy, team) and sends refresh and reward-claim requests
 * back to the server. Every frame, render reads the current packet in `data`, eases the open
 * animation, the scroll offsets and the tab underline using wall-clock time, then draws the
 * header, the active tab, the footer and the tooltips. The packet can be replaced at any time
 * through onServerSync, which also rebuilds the filtered reward list and re-clamps both scroll
 * ranges. Click, drag and scroll handlers recompute the same pixel geometry that the draw methods
 * use, so any layout change has to be made in both places. A shared action timestamp throttles the
 * refresh and claim requests.
 */
package com.zalrabex.addons.client.gui;

import com.zalrabex.addons.ModItems;
import com.zalrabex.addons.network.C2SClaimLevelRewardPacket;
import com.zalrabex.addons.network.C2SRequestProfileSyncPacket;
import com.zalrabex.addons.network.S2COpenProfileGuiPacket;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;

/**
 * Non-pausing profile screen; all layout is in absolute pixels relative to a centred 356x236 panel
 * whose origin (px, py) is recomputed on every frame and every click.
 */
public class ProfileScreen extends Screen {

    /**
     * Texture atlas holding the panel background at (0,0) and, in lower rows, the chip sprites:
     * tabs at v=240, stat cards at 262, reward cards at 298/340, claim buttons at 382, link and
     * claim-all buttons at 400, filters at 420, team members at 438, and the refresh and claimed
     * badges at 472.
     */
    private static final ResourceLocation BG_TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/gui/profile_background.png");
    /**
     * Second atlas: rank badges are 24px cells on row v=0 with a 26px stride, and small icons are
     * 16px cells on row v=32 with an 18px stride.
     */
    private static final ResourceLocation ICONS_TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/gui/profile_rank_badges.png");

    /**
     * Full texture sizes passed to every blit so that the u/v arguments are read as pixel offsets
     * inside the atlas.
     */
    private static final int BG_W = 512;
    private static final int BG_H = 512;
    private static final int ICONS_W = 256;
    private static final int ICONS_H = 128;
    /**
     * Size of the visible panel, which is centred in the window; only the top-left 356x236 region
     * of the background texture is drawn.
     */
    private static final int GUI_W = 356;
    private static final int GUI_H = 236;

    /**
     * Palette in ARGB with a fully opaque alpha byte, so the values can be used directly as fill
     * and text colours.
     */
    private static final int COL_WHITE = 0xFFF1F5F9;
    private static final int COL_CYAN = 0xFF38BDF8;
    private static final int COL_CYAN_GLOW = 0xFF00E5FF;
    private static final int COL_AMBER = 0xFFF59E0B;
    private static final int COL_GREEN = 0xFF34D399;
    private static final int COL_CRIMSON = 0xFFF87171;
    private static final int COL_STEEL_LIGHT = 0xFFCBD5E1;
    private static final int COL_STEEL_MUTED = 0xFF94A3B8;
    private static final int COL_STEEL_DARK = 0xFF475569;
    private static final int COL_TEAL = 0xFF2DD4BF;

    /**
     * Latest profile snapshot; it is replaced wholesale by onServerSync, and every render pass
     * reads from it, so nothing else caches its contents except filteredRewards and the scroll
     * bounds.
     */
    private S2COpenProfileGuiPacket data;
    /**
     * Fixed at construction; the open animation in render is measured from this moment.
     */
    private final long openedAtMs;
    /**
     * Timestamp of the previous frame, used to derive the per-frame delta that drives every eased
     * value.
     */
    private long lastFrameMs;

    private enum Tab { OVERVIEW, LEVELS, TERRITORY, TEAM }
    private Tab currentTab = Tab.OVERVIEW;
    /**
     * Absolute screen x of the active-tab underline, eased toward the active tab every frame; it
     * starts at 11, so the first frames slide it in from near the window's left edge.
     */
    private float animatedTabIndicatorX = 11;

    /**
     * Rotation angles in degrees for the 3D model in the overview; mouseDragged changes them only
     * while draggingModel is set, which a left click inside the model box turns on.
     */
    private float modelYaw = 28.0f;
    private float modelPitch = 6.0f;
    private boolean draggingModel = false;

    private enum RewardFilter { ALL, AVAILABLE, CATEGORIES, LEVELS }
    private RewardFilter rewardFilter = RewardFilter.ALL;
    /**
     * The subset of data.rewards() that passes rewardFilter, in packet order; drawing, tooltips
     * and clicks all index into this list, so it must be rebuilt whenever the packet or the filter
     * changes.
     */
    private final List<S2COpenProfileGuiPacket.RewardEntry> filteredRewards = new ArrayList<>();
    /**
     * rewardsScroll is the drawn offset, eased each frame toward targetRewardsScroll; the wheel
     * changes only the target. Both stay within 0..maxRewardsScroll.
     */
    private float rewardsScroll = 0;
    private float targetRewardsScroll = 0;
    private int maxRewardsScroll = 0;

    /**
     * Same eased-scroll scheme as the reward list, for the team member grid.
     */
    private float teamScroll = 0;
    private float targetTeamScroll = 0;
    private int maxTeamScroll = 0;

    /**
     * Status line shown in the footer until feedbackExpireAtMs; lastActionAtMs is shared by the
     * refresh button and triggerClaim, so either action throttles the other.
     */
    private String feedbackMessage = "";
    private boolean feedbackSuccess = true;
    private long feedbackExpireAtMs = 0;
    private long lastActionAtMs = 0;

    /**
     * Assigns data before the rebuild calls because both of them read from the packet; scroll
     * targets start at zero, so the clamps there change nothing on first open.
     */
    public ProfileScreen(S2COpenProfileGuiPacket packet) {
        super(Component.translatable("gui.minefield.profile.title"));
        this.data = packet;
        this.openedAtMs = Util.getMillis();
        this.lastFrameMs = this.openedAtMs;
        applyPacketFeedback(packet);
        rebuildRewardList();
        recomputeTeamScroll();
    }

    /**
     * Swaps in a new snapshot while keeping the current tab, filter and scroll targets; the
     * rebuilds re-clamp scrolling so that a shorter list never leaves the view past its end.
     */
    public void onServerSync(S2COpenProfileGuiPacket packet) {
        this.data = packet;
        applyPacketFeedback(packet);
        rebuildRewardList();
        recomputeTeamScroll();
    }

    /**
     * Only a non-blank message replaces the footer feedback, so a packet without one leaves any
     * earlier message running until its own expiry, 4500 ms after it arrived.
     */
    private void applyPacketFeedback(S2COpenProfileGuiPacket packet) {
        if (packet.feedbackMessage() != null && !packet.feedbackMessage().isBlank()) {
            this.feedbackMessage = packet.feedbackMessage();
            this.feedbackSuccess = packet.actionSuccess();
            this.feedbackExpireAtMs = Util.getMillis() + 4500L;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Filters the packet's rewards into filteredRewards and recomputes the scroll range for a
     * two-column grid of 42px rows shown in an 82px viewport.
     */
    private void rebuildRewardList() {
        filteredRewards.clear();
        for (S2COpenProfileGuiPacket.RewardEntry entry : data.rewards()) {
            boolean include = switch (rewardFilter) {
                case ALL -> true;
                case AVAILABLE -> entry.state() == S2COpenProfileGuiPacket.RewardEntry.STATE_AVAILABLE;
                case CATEGORIES -> entry.isCategory();
                case LEVELS -> !entry.isCategory();
            };
            if (include) {
                filteredRewards.add(entry);
            }
        }
        // Rounds the row count up for two columns, e.g. 5 entries give 3 rows, 126px of content
        // and a maximum scroll of 126 - 82 = 44; an empty list gives 0 rows and no scrolling.
        int rows = (filteredRewards.size() + 1) / 2;
        int totalH = rows * 42;
        int viewportH = 82; // 82px tall viewport
        maxRewardsScroll = Math.max(0, totalH - viewportH);
        // Clamping both the target and the current value keeps an in-progress ease from running
        // past the new end after the list shrinks.
        targetRewardsScroll = Mth.clamp(targetRewardsScroll, 0, maxRewardsScroll);
        rewardsScroll = Mth.clamp(rewardsScroll, 0, maxRewardsScroll);
    }

    /**
     * Team grid uses 33px rows in a 98px viewport: 7 members give 4 rows, 132px and a maximum
     * scroll of 34, while 6 members give 99px and only 1px of scroll.
     */
    private void recomputeTeamScroll() {
        int count = data.team().members().size();
        int rows = (count + 1) / 2;
        int totalH = rows * 33;
        int viewportH = 98; // 98px tall viewport
        maxTeamScroll = Math.max(0, totalH - viewportH);
        targetTeamScroll = Mth.clamp(targetTeamScroll, 0, maxTeamScroll);
        teamScroll = Mth.clamp(teamScroll, 0, maxTeamScroll);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = Util.getMillis();
        // Frame delta in seconds is capped at 0.1 so a stall does not snap the eased values; the
        // first frame gives 0 because lastFrameMs starts equal to openedAtMs.
        float dt = Math.min(0.1f, (now - lastFrameMs) / 1000.0f);
        lastFrameMs = now;

        this.renderBackground(g, mouseX, mouseY, partialTick);

        // Open progress runs from 0 to 1 over 220 ms; at 110 ms openRaw is 0.5, the ease gives
        // 0.875, so the scale is 0.9925, the slide is 1.5px and the alpha is 0.875.
        float openRaw = Math.min(1.0f, (now - openedAtMs) / 220.0f);
        float openEase = easeOutCubic(openRaw);
        // Alpha is floored at 0.08 so the panel is faintly visible on the very first frame.
        float animAlpha = Mth.clamp(openEase, 0.08f, 1.0f);
        float animScale = 0.94f + 0.06f * openEase;
        float slideY = (1.0f - openEase) * 12.0f;

        // Exponential smoothing toward the targets: at 60 fps dt is about 0.0167, so each frame
        // closes about 27% of the remaining gap; the factor is capped at 1 so a long frame lands
        // exactly on the target.
        rewardsScroll = Mth.lerp(Math.min(1.0f, dt * 16.0f), rewardsScroll, targetRewardsScroll);
        teamScroll = Mth.lerp(Math.min(1.0f, dt * 16.0f), teamScroll, targetTeamScroll);

        // Panel origin centred in the window; py also carries the slide offset, so the whole panel
        // moves up into place while opening.
        int px = (this.width - GUI_W) / 2;
        int py = (this.height - GUI_H) / 2 + Math.round(slideY);

        PoseStack pose = g.pose();
        // Scaling happens about the panel centre: translate to the centre, scale, then translate
        // back, so the panel grows outward rather than from its corner.
        pose.pushPose();
        float cx = px + GUI_W / 2f;
        float cy = py + GUI_H / 2f;
        pose.translate(cx, cy, 0.0f);
        pose.scale(animScale, animScale, 1.0f);
        pose.translate(-cx, -cy, 0.0f);

        RenderSystem.enableBlend();
        // The fade alpha is applied through the shader colour only for the background blit and is
        // reset to 1 right after, so later draws are not faded.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, animAlpha);
        g.blit(BG_TEX, px, py, 0, 0, GUI_W, GUI_H, BG_W, BG_H);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        renderHeader(g, px, py, mouseX, mouseY);
        renderTabStrip(g, px, py, mouseX, mouseY, dt);

        // Any widgets registered on the screen are drawn while the open-animation scale is still
        // applied.
        for (Renderable renderable : this.renderables) {
            renderable.render(g, mouseX, mouseY, partialTick);
        }

        // The pose is popped before the tab contents, footer and tooltips, so they are drawn
        // unscaled, though still at the slide-adjusted py.
        pose.popPose();

        // Contents render
        switch (currentTab) {
            case OVERVIEW -> renderOverviewTab(g, px, py, mouseX, mouseY, partialTick);
            case LEVELS -> renderLevelsTab(g, px, py, mouseX, mouseY);
            case TERRITORY -> renderTerritoryTab(g, px, py, mouseX, mouseY);
            case TEAM -> renderTeamTab(g, px, py, mouseX, mouseY);
        }

        renderFooter(g, px, py, now);

        // Tooltips appear only once 85% of the open animation has passed (about 187 ms), while the
        // panel is still settling.
        if (openRaw >= 0.85f) {
            renderTooltips(g, px, py, mouseX, mouseY);
        }
    }

    /**
     * Draws the avatar frame, name, rank or link status line, coin balance, claim count and
     * refresh button across the top strip of the panel.
     */
    private void renderHeader(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        S2COpenProfileGuiPacket.DiscordInfo d = data.discord();
        S2COpenProfileGuiPacket.TerritoryEconomy te = data.territory();

        // Forces the packet's RGB to full opacity, e.g. 0x123456 becomes 0xFF123456; unlinked
        // profiles fall back to cyan.
        int rankCol = d.linked() ? (0xFF000000 | (d.rankColorRgb() & 0x00FFFFFF)) : COL_CYAN;

        g.renderOutline(px + 11, py + 10, 24, 24, rankCol);
        PlayerSkin skin = resolvePlayerSkin(data.targetUuid());
        PlayerFaceRenderer.draw(g, skin, px + 13, py + 12, 20);

        String titleText = data.targetName();
        if (data.readOnly()) {
            // Read-only profiles get a suffix on the displayed name; the packet's name itself is
            // not changed.
            titleText += " [Vista]";
        }
        drawConstrainedString(g, this.font, Component.literal(titleText), px + 40, py + 11, 0.85f, 175, COL_WHITE, true);

        // Progress counts as present when the database is reachable and any one signal exists: a
        // username, any XP, a level above 1 or any messages.
        boolean hasDiscordProgress = d.dbAvailable() && (!d.discordUsername().isBlank() || d.totalXp() > 0 || d.level() > 1 || d.messages() > 0);
        if (d.linked() && hasDiscordProgress) {
            String sub = "Nv." + d.level() + " · " + d.rankName()
                    + (d.discordUsername().isBlank() ? "" : "  •  @" + d.discordUsername());
            drawConstrainedString(g, this.font, Component.literal(sub), px + 40, py + 23, 0.62f, 175, rankCol, false);
        } else if (d.linked()) {
            drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.header.linked_no_xp"), px + 40, py + 23, 0.60f, 175, COL_AMBER, false);
        } else {
            drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.header.not_linked"), px + 40, py + 23, 0.60f, 175, COL_STEEL_MUTED, false);
        }

        PoseStack pose = g.pose();
        pose.pushPose();
        // The coin item is drawn at 0,0 inside a translated and 0.8-scaled pose, so the 16px item
        // shows at about 13px next to the balance text.
        pose.translate(px + 225, py + 14, 0);
        pose.scale(0.80f, 0.80f, 1.0f);
        g.renderFakeItem(new ItemStack(ModItems.GOLD_COIN.get()), 0, 0);
        pose.popPose();
        drawConstrainedString(g, this.font, Component.literal(te.formattedBankMain()), px + 240, py + 13, 0.65f, 82, COL_AMBER, true);
        drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.header.claims_short", te.usedClaims(), te.totalClaims()), px + 240, py + 23, 0.56f, 82, COL_CYAN, false);

        // The same 16x16 rectangle at (px+329, py+14) is hit-tested in mouseClicked and
        // renderTooltips; the hover state selects the sprite at u=20 instead of u=0.
        boolean refHover = isMouseOver(mouseX, mouseY, px + 329, py + 14, 16, 16);
        g.blit(BG_TEX, px + 329, py + 14, refHover ? 20 : 0, 472, 16, 16, BG_W, BG_H);
        // Icon index 13 is the highest that drawIcon16 accepts.
        drawIcon16(g, 13, px + 329, py + 14, 1.0f); // refresh icon
    }

    /**
     * Lays out four 81x18 tabs with a 3px gap (84px stride) and eases the underline toward the
     * active one.
     */
    private void renderTabStrip(GuiGraphics g, int px, int py, int mouseX, int mouseY, float dt) {
        Tab[] tabs = Tab.values();
        int startX = px + 11;
        int tabY = py + 42;
        int tabW = 81;
        int tabH = 18;
        int gap = 3;

        // The indicator target is the active tab's left edge, e.g. TERRITORY with ordinal 2 lands
        // at px + 11 + 168 = px + 179.
        int targetX = startX + currentTab.ordinal() * (tabW + gap);
        // Uses a faster factor (dt*18) than the scroll easing, so the underline settles slightly
        // sooner.
        animatedTabIndicatorX = Mth.lerp(Math.min(1.0f, dt * 18.0f), animatedTabIndicatorX, targetX);

        for (int i = 0; i < tabs.length; i++) {
            Tab tab = tabs[i];
            int tx = startX + i * (tabW + gap);
            boolean active = (tab == currentTab);
            boolean hovered = isMouseOver(mouseX, mouseY, tx, tabY, tabW, tabH);

            // Atlas: tab chips (normal, hovered, active)
            int u = active ? 168 : (hovered ? 84 : 0);
            g.blit(BG_TEX, tx, tabY, u, 240, tabW, tabH, BG_W, BG_H);

            String label = switch (tab) {
                case OVERVIEW -> Component.translatable("gui.minefield.profile.tab.overview").getString();
                case LEVELS -> {
                    int pending = data.discord().claimableCount();
                    String base = Component.translatable("gui.minefield.profile.tab.levels").getString();
                    // The Levels label gains a pending count, e.g. "(3)", only when the packet
                    // reports claimable rewards.
                    yield pending > 0 ? base + " (" + pending + ")" : base;
                }
                case TERRITORY -> Component.translatable("gui.minefield.profile.tab.territory").getString();
                case TEAM -> Component.translatable("gui.minefield.profile.tab.team").getString();
            };
            int color = active ? COL_CYAN_GLOW : (hovered ? COL_WHITE : COL_STEEL_MUTED);
            // Pending rewards override the hover and idle colours of the inactive Levels tab with
            // green; an active tab keeps its glow colour.
            if (tab == Tab.LEVELS && data.discord().claimableCount() > 0 && !active) {
                color = COL_GREEN;
            }
            drawConstrainedCenteredString(g, this.font, Component.literal(label), tx + tabW / 2, tabY + 6, 0.62f, tabW - 8, color, active);
        }

        int indX = Math.round(animatedTabIndicatorX);
        // The underline is 2px tall at the bottom of the tab and inset 6px from each side of the
        // eased position.
        g.fill(indX + 6, tabY + tabH - 2, indX + tabW - 6, tabY + tabH, COL_CYAN_GLOW);
    }

    /**
     * Left column: model or face preview, health bar and info lines; right side: a 2x4 grid of
     * stat cards and a one-line team and claims summary.
     */
    private void renderOverviewTab(GuiGraphics g, int px, int py, int mouseX, int mouseY, float partialTick) {
        S2COpenProfileGuiPacket.CharacterStats s = data.stats();

        int leftX = px + 13;
        int leftY = py + 66;
        int leftW = 104;
        int leftH = 142;

        g.fill(leftX, leftY, leftX + leftW, leftY + leftH, 0xCC070D19);
        g.renderOutline(leftX, leftY, leftW, leftH, 0xFF1D2E49);

        int boxX = leftX + 2;
        int boxY = leftY + 2;
        int boxW = 100;
        int boxH = 88;
        g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFF050810);
        g.renderOutline(boxX, boxY, boxW, boxH, 0xFF15243A);

        // A 3D model is used only when the target player is loaded in the client world; otherwise
        // a 48px face from the skin lookup fills the box.
        LivingEntity targetEntity = resolveClientPlayerEntity(data.targetUuid());
        if (targetEntity != null) {
            // Flushing before enabling the scissor keeps earlier batched draws from being clipped,
            // and flushing again before disabling it makes sure the model is drawn while the clip
            // is still active.
            g.flush();
            g.enableScissor(boxX + 1, boxY + 1, boxX + boxW - 1, boxY + boxH - 1);
            // The model's feet sit 10px above the box bottom at scale 31, and the current drag
            // angles are applied.
            renderLivingEntity(g, targetEntity, boxX + boxW / 2, boxY + boxH - 10, 31.0f, modelYaw, modelPitch);
            g.flush();
            g.disableScissor();
            drawConstrainedString(g, this.font, Component.literal("↻ 3D"), boxX + 4, boxY + 4, 0.52f, 24, COL_STEEL_DARK, false);
        } else {
            PlayerSkin skin = resolvePlayerSkin(data.targetUuid());
            PlayerFaceRenderer.draw(g, skin, boxX + 26, boxY + 18, 48);
        }

        int infoY = leftY + 94;
        // A maximum health of zero shows a full bar rather than dividing by zero; e.g. 15 of 20
        // gives a 0.75 ratio and a 69px fill out of 92px.
        float hpRatio = s.maxHealth() > 0 ? Mth.clamp(s.health() / s.maxHealth(), 0.0f, 1.0f) : 1.0f;
        g.fill(leftX + 6, infoY, leftX + leftW - 6, infoY + 6, 0xFF1E293B);
        g.fill(leftX + 6, infoY, leftX + 6 + Math.round((leftW - 12) * hpRatio), infoY + 6, 0xFFEF4444);

        // Health values are rounded to whole numbers by the %.0f format; Locale.ROOT keeps the
        // output independent of the client's locale.
        String hpText = String.format(Locale.ROOT, "♥ %.0f/%.0f  •  XP %d", s.health(), s.maxHealth(), s.mcXpLevel());
        drawConstrainedCenteredString(g, this.font, Component.literal(hpText), leftX + leftW / 2, infoY + 9, 0.58f, leftW - 10, COL_STEEL_LIGHT, false);
        drawConstrainedCenteredString(g, this.font, Component.literal(formatDimension(s.dimension())), leftX + leftW / 2, infoY + 20, 0.60f, leftW - 10, COL_CYAN, false);
        drawConstrainedCenteredString(g, this.font, Component.translatable("gui.minefield.profile.overview.registered", data.registerDate()), leftX + leftW / 2, infoY + 31, 0.54f, leftW - 10, COL_STEEL_MUTED, false);

        int gridX = px + 121;
        int gridY = py + 66;
        int cardW = 109;
        int cardH = 32;
        // With no deaths the ratio is just the kill count; e.g. 7 kills and 2 deaths give "3.50".
        String kdRatio = s.deaths() > 0 ? String.format(Locale.ROOT, "%.2f", (double) s.playerKills() / s.deaths()) : String.valueOf(s.playerKills());
        // Each row is label, value and icon index as text; the order also fixes the tooltip case
        // numbers 0 to 7 in renderTooltips.
        String[][] statCards = {
            {Component.translatable("gui.minefield.profile.stat.playtime").getString(), formatDurationTicks(s.playTimeTicks()), "0"},
            {Component.translatable("gui.minefield.profile.stat.distance").getString(), formatDistanceCm(s.totalDistanceCm()), "1"},
            {Component.translatable("gui.minefield.profile.stat.mobs").getString(), formatInt(s.mobKills()), "2"},
            {Component.translatable("gui.minefield.profile.stat.pvp").getString(), s.playerKills() + " (K/D " + kdRatio + ")", "3"},
            {Component.translatable("gui.minefield.profile.stat.deaths").getString(), formatInt(s.deaths()), "4"},
            {Component.translatable("gui.minefield.profile.stat.damage").getString(), formatDamage(s.damageDealtTenths()), "5"},
            {Component.translatable("gui.minefield.profile.stat.mined").getString(), formatCompactLong(s.blocksMined()), "6"},
            {Component.translatable("gui.minefield.profile.stat.crafted").getString(), formatCompactLong(s.itemsCrafted()), "7"}
        };

        for (int i = 0; i < statCards.length; i++) {
            // Two-column grid with 113px and 34px strides, e.g. card 5 is column 1, row 2, placed
            // at gridX+113, gridY+68.
            int col = i % 2;
            int row = i / 2;
            int sx = gridX + col * (cardW + 4);
            int sy = gridY + row * (cardH + 2);
            boolean hover = isMouseOver(mouseX, mouseY, sx, sy, cardW, cardH);

            // Atlas: statCard chip (0,262,109,32)
            g.blit(BG_TEX, sx, sy, hover ? 112 : 0, 262, cardW, cardH, BG_W, BG_H);
            // The icon index stored as text is parsed back to an int before use.
            int iconIdx = Integer.parseInt(statCards[i][2]);
            drawIcon16(g, iconIdx, sx + 7, sy + 8, 1.0f);

            drawConstrainedString(g, this.font, Component.literal(statCards[i][0]), sx + 29, sy + 6, 0.56f, 75, COL_STEEL_MUTED, false);
            drawConstrainedString(g, this.font, Component.literal(statCards[i][1]), sx + 29, sy + 16, 0.74f, 75, hover ? COL_CYAN_GLOW : COL_WHITE, true);
        }

        // Summary uses the team name when present, followed by used/total claimed chunks from the
        // territory data.
        String quickSummary = (data.team().hasTeam() ? "Equipo: " + data.team().teamName() : "Sin equipo FTB") +
                              "  •  Chunks: " + data.territory().usedClaims() + "/" + data.territory().totalClaims();
        drawConstrainedCenteredString(g, this.font, Component.literal(quickSummary), gridX + 111, py + 202, 0.56f, 220, COL_STEEL_LIGHT, false);
    }

    /**
     * Header box shows one of three states (unlinked with a link button, database unavailable, or
     * rank with a progress bar); filter chips and the scrolled reward grid follow below it.
     */
    private void renderLevelsTab(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        S2COpenProfileGuiPacket.DiscordInfo d = data.discord();

        int bx = px + 13, by = py + 66;
        int bw = 330, bh = 42;
        g.fill(bx, by, bx + bw, by + bh, 0xCC08101E);
        int borderCol = d.linked() ? (0xFF000000 | (d.rankColorRgb() & 0x00FFFFFF)) : 0xFF334155;
        g.renderOutline(bx, by, bw, bh, borderCol);

        if (!d.linked()) {
            drawIcon16(g, 11, bx + 10, by + 13, 1.0f); // ICON_UNLINKED
            drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.discord.not_linked_title"), bx + 32, by + 8, 0.75f, 200, COL_AMBER, true);
            drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.discord.not_linked_desc"), bx + 32, by + 20, 0.56f, 202, COL_STEEL_LIGHT, false);

            // The link button is drawn only for an editable profile; mouseClicked hit-tests the
            // same 84x16 rectangle at bx+238, by+13.
            if (!data.readOnly()) {
                int btnX = bx + 238, btnY = by + 13;
                boolean hover = isMouseOver(mouseX, mouseY, btnX, btnY, 84, 16);
                // Atlas: btnLink chip (0,400,84,16)
                g.blit(BG_TEX, btnX, btnY, hover ? 88 : 0, 400, 84, 16, BG_W, BG_H);
                drawConstrainedCenteredString(g, this.font, Component.translatable("gui.minefield.profile.discord.btn_link"), btnX + 42, btnY + 5, 0.62f, 76, COL_WHITE, true);
            }
        } else if (!d.dbAvailable()) {
            drawConstrainedCenteredString(g, this.font, Component.translatable("gui.minefield.profile.discord.db_unavailable"), bx + bw / 2, by + 17, 0.70f, bw - 20, COL_CRIMSON, true);
        } else {
            drawRankBadge24(g, d.rankBadgeIndex(), bx + 8, by + 9, 1.0f);
            int rankCol = 0xFF000000 | (d.rankColorRgb() & 0x00FFFFFF);
            // A ranking of zero or less leaves out the position suffix.
            String rankTitle = "Nivel " + d.level() + " · " + d.rankName() + (d.ranking() > 0 ? "  (#" + d.ranking() + ")" : "");
            drawConstrainedString(g, this.font, Component.literal(rankTitle), bx + 38, by + 7, 0.76f, 185, rankCol, true);

            // Progress bar
            int barX = bx + 38, barY = by + 19;
            int barW = 192, barH = 10;
            g.fill(barX, barY, barX + barW, barY + barH, 0xFF0F172A);
            g.renderOutline(barX, barY, barW, barH, 0xFF23324D);

            // progressPct is read as a 0 to 100 percentage and clamped; e.g. 45 gives 0.45 and a
            // fill of round(190 * 0.45) = 86px inside the border.
            float pct = Mth.clamp(d.progressPct() / 100f, 0.0f, 1.0f);
            int fillW = Math.round((barW - 2) * pct);
            // Skipping a zero-width fill avoids drawing an empty rectangle at 0%.
            if (fillW > 0) {
                g.fill(barX + 1, barY + 1, barX + 1 + fillW, barY + barH - 1, rankCol);
            }

            String xpLabel = formatCompactLong(d.currentLevelXp()) + " / " + formatCompactLong(d.neededForNextXp()) + " XP (" + d.progressPct() + "%)";
            drawConstrainedCenteredString(g, this.font, Component.literal(xpLabel), barX + barW / 2, barY + 2, 0.56f, barW - 8, COL_WHITE, true);

            String statsLine = "Total: " + formatCompactLong(d.totalXp()) + " XP  •  Pts: " + formatInt(d.points()) + "  •  Msg: " + formatInt(d.messages());
            drawConstrainedString(g, this.font, Component.literal(statsLine), bx + 38, by + 32, 0.52f, 195, COL_STEEL_MUTED, false);

            // claimAllBtn atlas (176,400,84,16)
            int allBtnX = bx + 238, allBtnY = by + 8;
            // Claim-all is active only for an editable profile with pending rewards; when
            // inactive, the disabled sprite at u=176 is used and hover is ignored.
            boolean canClaimAll = !data.readOnly() && d.claimableCount() > 0;
            boolean allHover = canClaimAll && isMouseOver(mouseX, mouseY, allBtnX, allBtnY, 84, 16);
            int allU = !canClaimAll ? 176 : (allHover ? 88 : 0);
            g.blit(BG_TEX, allBtnX, allBtnY, allU, 400, 84, 16, BG_W, BG_H);
            Component allLbl = canClaimAll ? Component.translatable("gui.minefield.profile.rewards.claim_all", d.claimableCount()) : Component.translatable("gui.minefield.profile.rewards.none_pending");
            drawConstrainedCenteredString(g, this.font, allLbl, allBtnX + 42, allBtnY + 5, 0.58f, 76, canClaimAll ? COL_WHITE : COL_STEEL_DARK, canClaimAll);

            // Falls back to the numeric account id when no username is known.
            String discHandle = d.discordUsername().isBlank() ? "ID: " + d.discordId() : "@" + d.discordUsername();
            drawConstrainedCenteredString(g, this.font, Component.literal(discHandle), allBtnX + 42, by + 29, 0.54f, 86, COL_STEEL_LIGHT, false);
        }

        // Filter tabs
        RewardFilter[] filters = RewardFilter.values();
        // Filter chips are 64x14 with a 68px stride, the same values mouseClicked uses to switch
        // filters.
        int fStartX = px + 13;
        int fY = py + 111;
        int fW = 64, fH = 14, fGap = 4;
        for (int i = 0; i < filters.length; i++) {
            RewardFilter rf = filters[i];
            int fx = fStartX + i * (fW + fGap);
            boolean active = (rf == rewardFilter);
            boolean hover = isMouseOver(mouseX, mouseY, fx, fY, fW, fH);

            // Atlas: filter chips (0,420,64,14)
            int u = active ? 136 : (hover ? 68 : 0);
            g.blit(BG_TEX, fx, fY, u, 420, fW, fH, BG_W, BG_H);

            String label = switch (rf) {
                case ALL -> Component.translatable("gui.minefield.profile.filter.all").getString();
                case AVAILABLE -> Component.translatable("gui.minefield.profile.filter.available", d.claimableCount()).getString();
                case CATEGORIES -> Component.translatable("gui.minefield.profile.filter.categories").getString();
                case LEVELS -> Component.translatable("gui.minefield.profile.filter.levels").getString();
            };
            drawConstrainedCenteredString(g, this.font, Component.literal(label), fx + fW / 2, fY + 4, 0.56f, fW - 6, active ? COL_CYAN_GLOW : (hover ? COL_WHITE : COL_STEEL_MUTED), active);
        }

        // Viewport container
        int vx = px + 13;
        int vy = py + 128;
        int vw = 330;
        int vh = 82;
        // The scissor box matches the 82px viewport height assumed by rebuildRewardList, so rows
        // scrolled partly out are clipped.
        g.enableScissor(vx, vy, vx + vw, vy + vh);

        if (filteredRewards.isEmpty()) {
            drawConstrainedCenteredString(g, this.font, Component.translatable("gui.minefield.profile.rewards.empty_filter"), vx + vw / 2, vy + vh / 2 - 4, 0.70f, vw - 20, COL_STEEL_MUTED, false);
        } else {
            // The eased float offset is rounded once so every row in the frame shares one integer
            // offset.
            int scrollPx = Math.round(rewardsScroll);
            boolean insideVp = isMouseOver(mouseX, mouseY, vx, vy, vw, vh);

            for (int i = 0; i < filteredRewards.size(); i++) {
                S2COpenProfileGuiPacket.RewardEntry r = filteredRewards.get(i);
                int col = i % 2;
                int row = i / 2;
                // Cards are 159x38 placed on 163px column and 42px row strides; the same
                // arithmetic appears in renderTooltips and mouseClicked.
                int rx = vx + col * 163;
                int ry = vy + row * 42 - scrollPx;

                // Skips rows entirely outside the viewport, e.g. with scrollPx 44, row 0 sits at
                // vy-44 and ends at vy-6, so it is not drawn.
                if (ry + 38 < vy || ry > vy + vh) continue;

                // The sprite row depends on whether the entry is a category or a level, and the
                // column on its state; any state other than available or claimed uses the locked
                // column at u=0.
                int spriteY = r.isCategory() ? 340 : 298;
                int spriteU = switch (r.state()) {
                    case S2COpenProfileGuiPacket.RewardEntry.STATE_AVAILABLE -> 162;
                    case S2COpenProfileGuiPacket.RewardEntry.STATE_CLAIMED -> 324;
                    default -> 0;
                };
                g.blit(BG_TEX, rx, ry, spriteU, spriteY, 159, 38, BG_W, BG_H);

                if (r.isCategory()) {
                    drawRankBadge24(g, r.categoryBadgeIndex(), rx + 8, ry + 10, 0.75f);
                } else {
                    // Unresolvable item ids fall back to the gold coin inside resolveItemStack, so
                    // every level entry gets an icon.
                    ItemStack iconStack = resolveItemStack(r.iconItemId());
                    PoseStack p = g.pose();
                    p.pushPose();
                    p.translate(rx + 10, ry + 12, 0);
                    p.scale(0.88f, 0.88f, 1.0f);
                    g.renderFakeItem(iconStack, 0, 0);
                    p.popPose();
                }

                // Categories use their own colour made opaque; level entries turn green only when
                // claimable.
                int titleColor = r.isCategory() ? (0xFF000000 | (r.categoryColorRgb() & 0x00FFFFFF)) : (r.state() == S2COpenProfileGuiPacket.RewardEntry.STATE_AVAILABLE ? COL_GREEN : COL_WHITE);
                drawConstrainedString(g, this.font, Component.literal(r.title()), rx + 32, ry + 5, 0.66f, 120, titleColor, true);
                drawConstrainedString(g, this.font, Component.literal(r.summaryLine()), rx + 32, ry + 15, 0.54f, 68, COL_STEEL_LIGHT, false);

                String reqTxt = r.isCategory() ? Component.translatable("gui.minefield.profile.rewards.req_cat", r.requiredLevel()).getString() : Component.translatable("gui.minefield.profile.rewards.req_lvl", r.requiredLevel()).getString();
                drawConstrainedString(g, this.font, Component.literal(reqTxt), rx + 32, ry + 26, 0.50f, 68, COL_STEEL_MUTED, false);

                // Row Buttons
                int btnX = rx + 102;
                int btnY = ry + 19;

                if (r.state() == S2COpenProfileGuiPacket.RewardEntry.STATE_AVAILABLE) {
                    // Hover needs the pointer inside the viewport, so a button clipped by the
                    // scissor does not highlight through the panel below.
                    boolean btnHover = insideVp && !data.readOnly() && isMouseOver(mouseX, mouseY, btnX, btnY, 52, 14);
                    // Atlas: btnClaim chip (0,382,52,14)
                    g.blit(BG_TEX, btnX, btnY, btnHover ? 55 : 0, 382, 52, 14, BG_W, BG_H);
                    // Read-only views show an unlocked label instead of the claim action, matching
                    // mouseClicked, which ignores clicks on read-only profiles.
                    Component lbl = data.readOnly() ? Component.translatable("gui.minefield.profile.rewards.state_unlocked") : Component.translatable("gui.minefield.profile.rewards.btn_claim");
                    drawConstrainedCenteredString(g, this.font, lbl, btnX + 26, btnY + 4, 0.56f, 46, COL_WHITE, true);
                } else if (r.state() == S2COpenProfileGuiPacket.RewardEntry.STATE_CLAIMED) {
                    // Atlas: badge state claimed (44,472,52,14)
                    g.blit(BG_TEX, btnX, btnY, 44, 472, 52, 14, BG_W, BG_H);
                    drawIcon16(g, 12, btnX + 3, btnY + 3, 0.55f);
                    drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.rewards.state_claimed"), btnX + 14, btnY + 4, 0.54f, 35, COL_TEAL, false);
                } else { // REWARD_STATE_LOCKED
                    // Atlas: btnClaim chip disabled (110,382,52,14)
                    g.blit(BG_TEX, btnX, btnY, 110, 382, 52, 14, BG_W, BG_H);
                    drawIcon16(g, 11, btnX + 4, btnY + 3, 0.55f);
                    drawConstrainedString(g, this.font, Component.literal("Nv." + r.requiredLevel()), btnX + 16, btnY + 4, 0.54f, 33, COL_STEEL_MUTED, false);
                }
            }
        }
        g.disableScissor();

        // The scrollbar is drawn after the scissor is lifted and only when there is a range, which
        // keeps drawScrollbar from dividing by zero.
        if (maxRewardsScroll > 0) {
            drawScrollbar(g, vx + vw - 3, vy + 2, vh - 4, rewardsScroll, maxRewardsScroll);
        }
    }

    /**
     * Four summary plates, a claim usage bar, and two side-by-side panels for coin balances and
     * claim configuration.
     */
    private void renderTerritoryTab(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        S2COpenProfileGuiPacket.TerritoryEconomy te = data.territory();
        int startX = px + 14;
        int topY = py + 67;
        int plateW = 79;
        int plateH = 36;

        // Free claims are floored at 0 when used exceeds the total.
        int free = Math.max(0, te.totalClaims() - te.usedClaims());
        // The accent colour is stored as the decimal text of a signed ARGB int (negative for these
        // opaque colours); Integer.parseInt reads it back unchanged.
        String[][] plates = {
            {Component.translatable("gui.minefield.profile.territory.used").getString(), te.usedClaims() + " / " + te.totalClaims(), String.valueOf(COL_CYAN)},
            {Component.translatable("gui.minefield.profile.territory.free").getString(), String.valueOf(free), String.valueOf(COL_GREEN)},
            {Component.translatable("gui.minefield.profile.territory.base_bonus").getString(), te.defaultClaims() + " + " + te.bonusClaims(), String.valueOf(COL_AMBER)},
            {Component.translatable("gui.minefield.profile.territory.forceloads").getString(), te.usedForceloads() + " / " + te.maxForceloads(), String.valueOf(COL_STEEL_LIGHT)}
        };

        for (int i = 0; i < plates.length; i++) {
            int cx = startX + i * (plateW + 4);
            int accent = Integer.parseInt(plates[i][2]);

            g.fill(cx, topY, cx + plateW, topY + plateH, 0xCC091120);
            g.renderOutline(cx, topY, plateW, plateH, 0xFF1E2D46);
            g.fill(cx + 1, topY + 1, cx + plateW - 1, topY + 3, accent);

            drawConstrainedCenteredString(g, this.font, Component.literal(plates[i][0]), cx + plateW / 2, topY + 7, 0.54f, plateW - 8, COL_STEEL_MUTED, false);
            drawConstrainedCenteredString(g, this.font, Component.literal(plates[i][1]), cx + plateW / 2, topY + 19, 0.80f, plateW - 8, COL_WHITE, true);
        }

        // Claim usage bar
        int barX = px + 14, barY = py + 106;
        int barW = 328, barH = 10;
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF0E1729);
        g.renderOutline(barX, barY, barW, barH, 0xFF1F314D);

        // A total of zero shows an empty bar instead of dividing by zero.
        float ratio = te.totalClaims() > 0 ? Mth.clamp((float) te.usedClaims() / te.totalClaims(), 0.0f, 1.0f) : 0.0f;
        int fillW = Math.round((barW - 2) * ratio);
        // Bar colour thresholds: 9 of 10 used (0.9) is crimson, 7 of 10 is amber, and anything
        // under 0.7 is green.
        int fillCol = ratio >= 0.9f ? COL_CRIMSON : (ratio >= 0.7f ? COL_AMBER : COL_GREEN);
        if (fillW > 0) {
            g.fill(barX + 1, barY + 1, barX + 1 + fillW, barY + barH - 1, fillCol);
        }
        // Rounded percentage passed to the translated label, e.g. 2 of 3 gives 67.
        int pctInt = Math.round(ratio * 100);
        drawConstrainedCenteredString(g, this.font, Component.translatable("gui.minefield.profile.territory.usage_bar", pctInt, te.usedClaims(), te.totalClaims()), barX + barW / 2, barY + 2, 0.56f, barW - 12, COL_WHITE, true);

        // Economy panel
        int ecoX = px + 14;
        int ecoY = py + 120;
        g.fill(ecoX, ecoY, ecoX + 162, ecoY + 88, 0xCC091120);
        g.renderOutline(ecoX, ecoY, 162, 88, 0xFF1E2D46);
        drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.economy.title"), ecoX + 8, ecoY + 6, 0.64f, 146, COL_AMBER, true);

        // Four coin rows spaced 16px apart, each with its own value colour.
        renderEconomyRow(g, ecoX + 8, ecoY + 21, new ItemStack(ModItems.GOLD_COIN.get()), Component.translatable("gui.minefield.profile.economy.inv_main").getString(), te.formattedInvMain(), COL_WHITE);
        renderEconomyRow(g, ecoX + 8, ecoY + 37, new ItemStack(ModItems.DIAMOND_COIN.get()), Component.translatable("gui.minefield.profile.economy.bank_main").getString(), te.formattedBankMain(), COL_CYAN);
        renderEconomyRow(g, ecoX + 8, ecoY + 53, new ItemStack(ModItems.EMERALD_COIN.get()), Component.translatable("gui.minefield.profile.economy.bank_vip").getString(), te.formattedBankVip(), COL_GREEN);
        renderEconomyRow(g, ecoX + 8, ecoY + 69, new ItemStack(ModItems.BRASS_COIN.get()), Component.translatable("gui.minefield.profile.economy.brass").getString(), te.brassCoins() + " uds", COL_AMBER);

        // OPAC diagnostic
        int opX = px + 180;
        int opY = py + 120;
        g.fill(opX, opY, opX + 162, opY + 88, 0xCC091120);
        g.renderOutline(opX, opY, 162, 88, 0xFF1E2D46);

        drawIcon16(g, 8, opX + 8, opY + 5, 0.85f);
        drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.opac.title"), opX + 24, opY + 6, 0.64f, 132, COL_CYAN, true);

        drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.opac.status", te.opacLoaded() ? Component.translatable("gui.minefield.profile.opac.active").getString() : Component.translatable("gui.minefield.profile.opac.inactive").getString()), opX + 8, opY + 22, 0.58f, 146, te.opacLoaded() ? COL_GREEN : COL_AMBER, false);
        drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.opac.default_line", te.defaultClaims()), opX + 8, opY + 34, 0.58f, 146, COL_STEEL_LIGHT, false);
        drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.opac.bonus_line", te.bonusClaims()), opX + 8, opY + 45, 0.58f, 146, COL_GREEN, false);
        drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.opac.forceload_line", te.usedForceloads(), te.maxForceloads()), opX + 8, opY + 56, 0.58f, 146, COL_STEEL_LIGHT, false);
        drawConstrainedString(g, this.font, Component.translatable("gui.minefield.profile.opac.hint"), opX + 8, opY + 72, 0.52f, 146, COL_STEEL_MUTED, false);
    }

    /**
     * Draws a 0.75-scaled item icon lifted 1px, a label squeezed into 68px and a value squeezed
     * into 62px starting 86px to the right.
     */
    private void renderEconomyRow(GuiGraphics g, int x, int y, ItemStack icon, String label, String value, int valColor) {
        PoseStack p = g.pose();
        p.pushPose();
        p.translate(x, y - 1, 0);
        p.scale(0.75f, 0.75f, 1.0f);
        g.renderFakeItem(icon, 0, 0);
        p.popPose();
        drawConstrainedString(g, this.font, Component.literal(label), x + 15, y + 2, 0.56f, 68, COL_STEEL_MUTED, false);
        drawConstrainedString(g, this.font, Component.literal(value), x + 86, y + 2, 0.60f, 62, valColor, true);
    }

    /**
     * Without a team only a centred empty-state card is drawn and the method returns early; the
     * header and member grid follow otherwise.
     */
    private void renderTeamTab(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        S2COpenProfileGuiPacket.TeamInfo t = data.team();
        if (!t.hasTeam()) {
            int ex = px + 24;
            int ey = py + 84;
            g.fill(ex, ey, ex + 308, ey + 98, 0xCC091120);
            g.renderOutline(ex, ey, 308, 98, 0xFF1E2D46);
            drawIcon16(g, 10, ex + 146, ey + 18, 1.25f); // ICON_TEAM
            drawConstrainedCenteredString(g, this.font, Component.translatable("gui.minefield.profile.team.no_team_title"), ex + 154, ey + 46, 0.80f, 280, COL_WHITE, true);
            drawConstrainedCenteredString(g, this.font, Component.translatable("gui.minefield.profile.team.no_team_desc"), ex + 154, ey + 62, 0.60f, 280, COL_STEEL_MUTED, false);
            return;
        }

        int bx = px + 13, by = py + 66;
        // Team colour is forced opaque and used for the border, the left stripe and the name.
        int teamColor = 0xFF000000 | (t.teamColorRgb() & 0x00FFFFFF);
        g.fill(bx, by, bx + 330, by + 42, 0xCC091120);
        g.renderOutline(bx, by, 330, 42, teamColor);
        g.fill(bx, by, bx + 4, by + 42, teamColor);

        drawIcon16(g, 10, bx + 10, by + 6, 1.0f); // ICON_TEAM
        drawConstrainedString(g, this.font, Component.literal(t.teamName()), bx + 30, by + 7, 0.82f, 165, teamColor, true);

        String typeTag = "[" + t.teamType() + "]";
        drawConstrainedString(g, this.font, Component.literal(typeTag), bx + 202, by + 8, 0.58f, 52, COL_STEEL_MUTED, false);

        String onlineTag = t.onlineCount() + "/" + t.memberCount() + " online";
        drawConstrainedString(g, this.font, Component.literal(onlineTag), bx + 260, by + 8, 0.60f, 64, COL_GREEN, true);

        String desc = t.description().isBlank() ? Component.translatable("gui.minefield.profile.team.no_desc").getString() : t.description();
        drawConstrainedString(g, this.font, Component.literal(desc), bx + 10, by + 20, 0.56f, 310, COL_STEEL_LIGHT, false);
        // The meta line combines owner name, the viewer's role shown through formatRoleName, and
        // the ally count.
        String meta = Component.translatable("gui.minefield.profile.team.meta", t.ownerName(), formatRoleName(t.playerRole()), t.allyCount()).getString();
        drawConstrainedString(g, this.font, Component.literal(meta), bx + 10, by + 31, 0.54f, 310, COL_STEEL_MUTED, false);

        // Team dual columns list
        int vx = px + 13;
        int vy = py + 111;
        int vw = 330;
        int vh = 98;
        g.enableScissor(vx, vy, vx + vw, vy + vh);

        int scrollPx = Math.round(teamScroll);
        boolean insideVp = isMouseOver(mouseX, mouseY, vx, vy, vw, vh);
        List<S2COpenProfileGuiPacket.TeamMember> members = t.members();
        for (int i = 0; i < members.size(); i++) {
            S2COpenProfileGuiPacket.TeamMember m = members.get(i);
            int col = i % 2;
            int row = i / 2;
            int mx = vx + col * 163;
            int my = vy + row * 33 - scrollPx;

            // Rows wholly above or below the viewport are skipped; partly visible ones are clipped
            // by the scissor.
            if (my + 30 < vy || my > vy + vh) continue;

            // Owner detection ignores case; the owner sprite at u=324 takes priority over the
            // hover sprite.
            boolean isOwner = "OWNER".equalsIgnoreCase(m.role());
            boolean hovered = insideVp && isMouseOver(mouseX, mouseY, mx, my, 159, 30);

            // Atlas: teamMember chips (0,438,159,30)
            int spriteU = isOwner ? 324 : (hovered ? 162 : 0);
            g.blit(BG_TEX, mx, my, spriteU, 438, 159, 30, BG_W, BG_H);

            PlayerSkin skin = resolvePlayerSkin(m.uuid());
            PlayerFaceRenderer.draw(g, skin, mx + 8, my + 7, 16);

            // A 4x4 status dot beside the face: green when online, dark otherwise.
            g.fill(mx + 22, my + 20, mx + 26, my + 24, m.online() ? COL_GREEN : COL_STEEL_DARK);

            int nameCol = isOwner ? COL_AMBER : (hovered ? COL_CYAN_GLOW : COL_WHITE);
            drawConstrainedString(g, this.font, Component.literal(m.name()), mx + 30, my + 5, 0.68f, 92, nameCol, true);

            if (isOwner) {
                drawIcon16(g, 9, mx + 138, my + 5, 0.70f); // ICON_CROWN
            }

            // Offline members show a fixed word in place of a dimension name.
            String sub = formatRoleName(m.role()) + " • " + (m.online() ? formatDimension(m.dimension()) : "Offline");
            drawConstrainedString(g, this.font, Component.literal(sub), mx + 30, my + 16, 0.54f, 122, m.online() ? COL_STEEL_LIGHT : COL_STEEL_MUTED, false);
        }
        g.disableScissor();

        if (maxTeamScroll > 0) {
            drawScrollbar(g, vx + vw - 3, vy + 2, vh - 4, teamScroll, maxTeamScroll);
        }
    }

    /**
     * A live feedback message takes over the footer until its expiry; otherwise a per-tab hint is
     * shown. The timestamp comes from render so both use the same clock reading.
     */
    private void renderFooter(GuiGraphics g, int px, int py, long now) {
        int fx = px + 22;
        int fy = py + 219;

        if (!feedbackMessage.isBlank() && now < feedbackExpireAtMs) {
            int col = feedbackSuccess ? COL_GREEN : COL_CRIMSON;
            g.fill(px + 14, py + 221, px + 17, py + 224, col);
            drawConstrainedString(g, this.font, Component.literal(feedbackMessage), fx, fy, 0.62f, 316, col, true);
            return;
        }

        String footerText = switch (currentTab) {
            case OVERVIEW -> Component.translatable("gui.minefield.profile.footer.overview").getString();
            case LEVELS -> Component.translatable("gui.minefield.profile.footer.levels", data.discord().claimableCount()).getString();
            case TERRITORY -> Component.translatable("gui.minefield.profile.footer.territory", data.territory().usedClaims(), data.territory().totalClaims()).getString();
            case TEAM -> data.team().hasTeam() ? Component.translatable("gui.minefield.profile.footer.team", data.team().memberCount(), data.team().onlineCount()).getString() : Component.translatable("gui.minefield.profile.footer.no_team").getString();
        };
        drawConstrainedString(g, this.font, Component.literal(footerText), fx, fy, 0.60f, 316, COL_STEEL_LIGHT, false);
    }

    /**
     * Checks regions in order (refresh button, then the active tab's cards or rows) and shows only
     * the first hit, returning immediately.
     */
    private void renderTooltips(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        if (isMouseOver(mouseX, mouseY, px + 329, py + 14, 16, 16)) {
            g.renderComponentTooltip(this.font, List.of(Component.translatable("gui.minefield.profile.tooltip.refresh").withStyle(ChatFormatting.AQUA)), mouseX, mouseY);
            return;
        }

        if (currentTab == Tab.OVERVIEW) {
            S2COpenProfileGuiPacket.CharacterStats s = data.stats();
            int gridX = px + 121;
            int gridY = py + 66;
            // Recomputes the overview card grid with strides 113 and 34 (card size plus gaps); the
            // case index matches the order of statCards.
            for (int i = 0; i < 8; i++) {
                int sx = gridX + (i % 2) * 113;
                int sy = gridY + (i / 2) * 34;
                if (isMouseOver(mouseX, mouseY, sx, sy, 109, 32)) {
                    List<Component> tip = new ArrayList<>();
                    switch (i) {
                        case 0 -> {
                            tip.add(Component.literal("⏱ Tiempo Jugado").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
                            tip.add(Component.literal("• Total: " + formatDurationTicks(s.playTimeTicks())).withStyle(ChatFormatting.WHITE));
                            tip.add(Component.literal("• Modo: " + s.gameMode()).withStyle(ChatFormatting.GRAY));
                        }
                        case 1 -> {
                            tip.add(Component.literal("🧭 Distancia Recorrida").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
                            tip.add(Component.literal("• Total: " + formatDistanceCm(s.totalDistanceCm())).withStyle(ChatFormatting.WHITE));
                            tip.add(Component.literal("• A pie / Sprint: " + formatDistanceCm(s.walkDistanceCm())).withStyle(ChatFormatting.GRAY));
                            tip.add(Component.literal("• Montura / Vehículo: " + formatDistanceCm(s.mountedDistanceCm())).withStyle(ChatFormatting.GRAY));
                            tip.add(Component.literal("• Élitros / Vuelo: " + formatDistanceCm(s.flightDistanceCm())).withStyle(ChatFormatting.AQUA));
                            tip.add(Component.literal("• Nado / Escalar: " + formatDistanceCm(s.swimDistanceCm())).withStyle(ChatFormatting.BLUE));
                        }
                        case 2 -> {
                            tip.add(Component.literal("⚔ Criaturas Eliminadas").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));
                            tip.add(Component.literal("• Total de mobs: " + formatInt(s.mobKills())).withStyle(ChatFormatting.WHITE));
                        }
                        case 3 -> {
                            tip.add(Component.literal("☠ Combate PvP").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
                            tip.add(Component.literal("• Jugadores eliminados: " + formatInt(s.playerKills())).withStyle(ChatFormatting.WHITE));
                            tip.add(Component.literal("• Muertes totales: " + formatInt(s.deaths())).withStyle(ChatFormatting.GRAY));
                        }
                        case 4 -> {
                            tip.add(Component.literal("💀 Supervivencia").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
                            tip.add(Component.literal("• Muertes: " + formatInt(s.deaths())).withStyle(ChatFormatting.WHITE));
                            tip.add(Component.literal("• Sin morir: " + formatDurationTicks(s.timeSinceDeathTicks())).withStyle(ChatFormatting.GREEN));
                        }
                        case 5 -> {
                            tip.add(Component.literal("⚡ Registro de Daño").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                            tip.add(Component.literal("• Daño infligido: " + formatDamage(s.damageDealtTenths())).withStyle(ChatFormatting.YELLOW));
                            tip.add(Component.literal("• Daño recibido: " + formatDamage(s.damageTakenTenths())).withStyle(ChatFormatting.RED));
                        }
                        case 6 -> {
                            tip.add(Component.literal("⛏ Minería").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
                            tip.add(Component.literal("• Bloques minados: " + formatLong(s.blocksMined())).withStyle(ChatFormatting.WHITE));
                        }
                        case 7 -> {
                            tip.add(Component.literal("★ Fabricación y Actividad").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                            tip.add(Component.literal("• Objetos fabricados: " + formatLong(s.itemsCrafted())).withStyle(ChatFormatting.WHITE));
                            tip.add(Component.literal("• Saltos realizados: " + formatInt(s.jumps())).withStyle(ChatFormatting.GRAY));
                        }
                    }
                    g.renderComponentTooltip(this.font, tip, mouseX, mouseY);
                    return;
                }
            }
        } else if (currentTab == Tab.LEVELS) {
            int vx = px + 13;
            int vy = py + 128;
            // Pointers outside the reward viewport get no tooltip, so rows scrolled out of view
            // cannot be hovered.
            if (!isMouseOver(mouseX, mouseY, vx, vy, 330, 82)) return;

            int scrollPx = Math.round(rewardsScroll);
            for (int i = 0; i < filteredRewards.size(); i++) {
                int rx = vx + (i % 2) * 163;
                int ry = vy + (i / 2) * 42 - scrollPx;
                if (isMouseOver(mouseX, mouseY, rx, ry, 159, 38)) {
                    S2COpenProfileGuiPacket.RewardEntry r = filteredRewards.get(i);
                    List<Component> tip = new ArrayList<>();
                    // Category titles use the entry's RGB; level titles use aqua.
                    Style titleStyle = r.isCategory() ? Style.EMPTY.withColor(TextColor.fromRgb(r.categoryColorRgb() & 0x00FFFFFF)).withBold(true) : Style.EMPTY.withColor(ChatFormatting.AQUA).withBold(true);
                    tip.add(Component.literal("✦ " + r.title()).withStyle(titleStyle));
                    if (!r.description().isBlank()) {
                        tip.add(Component.literal(r.description()).withStyle(ChatFormatting.GRAY));
                    }
                    tip.add(Component.literal("Requisito: Nivel " + r.requiredLevel() + " en Discord").withStyle(ChatFormatting.YELLOW));
                    for (String line : r.detailLines()) {
                        tip.add(Component.literal(" • " + line).withStyle(ChatFormatting.WHITE));
                    }
                    if (r.state() == S2COpenProfileGuiPacket.RewardEntry.STATE_CLAIMED) {
                        tip.add(Component.translatable("gui.minefield.profile.tooltip.claimed").withStyle(ChatFormatting.DARK_AQUA));
                    } else if (r.state() == S2COpenProfileGuiPacket.RewardEntry.STATE_AVAILABLE) {
                        tip.add(Component.translatable("gui.minefield.profile.tooltip.available").withStyle(ChatFormatting.GREEN));
                    } else {
                        tip.add(Component.translatable("gui.minefield.profile.tooltip.locked").withStyle(ChatFormatting.RED));
                    }
                    g.renderComponentTooltip(this.font, tip, mouseX, mouseY);
                    return;
                }
            }
        } else if (currentTab == Tab.TEAM && data.team().hasTeam()) {
            int vx = px + 13;
            int vy = py + 111;
            if (!isMouseOver(mouseX, mouseY, vx, vy, 330, 98)) return;

            int scrollPx = Math.round(teamScroll);
            List<S2COpenProfileGuiPacket.TeamMember> members = data.team().members();
            for (int i = 0; i < members.size(); i++) {
                int mx = vx + (i % 2) * 163;
                int my = vy + (i / 2) * 33 - scrollPx;
                if (isMouseOver(mouseX, mouseY, mx, my, 159, 30)) {
                    S2COpenProfileGuiPacket.TeamMember m = members.get(i);
                    List<Component> tip = new ArrayList<>();
                    tip.add(Component.literal(m.name()).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
                    tip.add(Component.literal("• Rol: " + formatRoleName(m.role())).withStyle(ChatFormatting.GOLD));
                    tip.add(Component.literal("• Estado: " + (m.online() ? "En línea" : "Desconectado")).withStyle(m.online() ? ChatFormatting.GREEN : ChatFormatting.GRAY));
                    if (m.online() && !m.dimension().isBlank()) {
                        tip.add(Component.literal("• Dimensión: " + formatDimension(m.dimension())).withStyle(ChatFormatting.GRAY));
                    }
                    g.renderComponentTooltip(this.font, tip, mouseX, mouseY);
                    return;
                }
            }
        }
    }

    /**
     * Tests hit regions in a fixed priority order (refresh, tabs, model box, then the Levels
     * controls) and returns true on the first hit; anything else goes to the superclass.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int px = (this.width - GUI_W) / 2;
        int py = (this.height - GUI_H) / 2;

        if (button == 0) {
            // Refresh
            if (isMouseOver(mouseX, mouseY, px + 329, py + 14, 16, 16)) {
                long now = Util.getMillis();
                // Refresh is throttled to one request per 500 ms, using the timestamp that
                // triggerClaim also checks.
                if (now - lastActionAtMs >= 500L) {
                    lastActionAtMs = now;
                    playClickSound(1.15f);
                    PacketDistributor.sendToServer(new C2SRequestProfileSyncPacket(data.targetUuid()));
                }
                return true;
            }

            // Cambiar Tab
            Tab[] tabs = Tab.values();
            int startX = px + 11;
            int tabY = py + 42;
            for (int i = 0; i < tabs.length; i++) {
                // 84 is the tab width plus its 3px gap, the same stride renderTabStrip uses.
                int tx = startX + i * 84;
                if (isMouseOver(mouseX, mouseY, tx, tabY, 81, 18)) {
                    // Clicking the tab that is already active is consumed without a sound or any
                    // change.
                    if (currentTab != tabs[i]) {
                        currentTab = tabs[i];
                        playClickSound(1.10f);
                    }
                    return true;
                }
            }

            // Arrastrar avatar 3D
            if (currentTab == Tab.OVERVIEW && isMouseOver(mouseX, mouseY, px + 15, py + 68, 100, 88)) {
                draggingModel = true;
                return true;
            }

            if (currentTab == Tab.LEVELS) {
                S2COpenProfileGuiPacket.DiscordInfo d = data.discord();
                // Botón vinculación
                if (!d.linked() && !data.readOnly() && isMouseOver(mouseX, mouseY, px + 13 + 238, py + 66 + 13, 84, 16)) {
                    playClickSound(1.20f);
                    if (this.minecraft != null && this.minecraft.player != null) {
                        // Sends the command through the player's connection and closes the screen;
                        // with no player the click is still consumed.
                        this.minecraft.player.connection.sendCommand("vincular");
                        this.onClose();
                    }
                    return true;
                }

                // Botón reclamar todos
                if (d.linked() && d.dbAvailable() && !data.readOnly() && d.claimableCount() > 0
                        && isMouseOver(mouseX, mouseY, px + 13 + 238, py + 66 + 8, 84, 16)) {
                    triggerClaim("ALL");
                    return true;
                }

                // Filtros
                RewardFilter[] filters = RewardFilter.values();
                for (int i = 0; i < filters.length; i++) {
                    int fx = px + 13 + i * 68;
                    int fy = py + 111;
                    if (isMouseOver(mouseX, mouseY, fx, fy, 64, 14)) {
                        if (rewardFilter != filters[i]) {
                            rewardFilter = filters[i];
                            // The scroll target is reset to the top before the rebuild; the
                            // displayed offset then eases up from where it was.
                            targetRewardsScroll = 0;
                            rebuildRewardList();
                            playClickSound(1.10f);
                        }
                        return true;
                    }
                }

                // Botones de recompensas individuales
                int vx = px + 13;
                int vy = py + 128;
                // Read-only profiles and clicks outside the viewport skip the per-row scan
                // entirely.
                if (!data.readOnly() && isMouseOver(mouseX, mouseY, vx, vy, 330, 82)) {
                    int scrollPx = Math.round(rewardsScroll);
                    for (int i = 0; i < filteredRewards.size(); i++) {
                        S2COpenProfileGuiPacket.RewardEntry r = filteredRewards.get(i);
                        int rx = vx + (i % 2) * 163;
                        int ry = vy + (i / 2) * 42 - scrollPx;
                        int btnX = rx + 102;
                        int btnY = ry + 19;
                        // Only entries in the available state react; row positions use the same
                        // rounded offset as the render so clicks land on the drawn buttons.
                        if (r.state() == S2COpenProfileGuiPacket.RewardEntry.STATE_AVAILABLE && isMouseOver(mouseX, mouseY, btnX, btnY, 52, 14)) {
                            triggerClaim(r.rewardKey());
                            return true;
                        }
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Sends a claim request for one reward key, or "ALL" from the claim-all button, at most once
     * per 350 ms across claims and refreshes; the screen's data is not changed here.
     */
    private void triggerClaim(String rewardKey) {
        long now = Util.getMillis();
        if (now - lastActionAtMs < 350L) return;
        lastActionAtMs = now;
        playClickSound(1.25f);
        PacketDistributor.sendToServer(new C2SClaimLevelRewardPacket(rewardKey));
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging right lowers yaw by 2.2 degrees per pixel, e.g. 10px gives -22; pitch moves 1.1
        // degrees per pixel and is clamped to plus or minus 30.
        if (draggingModel && button == 0) {
            modelYaw -= (float) dragX * 2.20f;
            modelPitch = Mth.clamp(modelPitch + (float) dragY * 1.10f, -30.0f, 30.0f);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ends a model drag only for the left button; other releases go to the superclass.
        if (button == 0 && draggingModel) {
            draggingModel = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Wheel steps move the target by 22px on Levels and 20px on Team; a downward notch (negative
     * scrollY) increases the offset, e.g. from 0 to 22, clamped to the range.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (currentTab == Tab.LEVELS && maxRewardsScroll > 0) {
            targetRewardsScroll = Mth.clamp(targetRewardsScroll - (float) (scrollY * 22.0), 0, maxRewardsScroll);
            return true;
        }
        if (currentTab == Tab.TEAM && maxTeamScroll > 0) {
            targetTeamScroll = Mth.clamp(targetTeamScroll - (float) (scrollY * 20.0), 0, maxTeamScroll);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Draws the entity at (x, y) with its own rotations temporarily zeroed so that only the given
     * yaw and pitch orient it, then puts every saved angle back.
     */
    private void renderLivingEntity(GuiGraphics g, LivingEntity entity, int x, int y, float scale, float yawDeg, float pitchDeg) {
        PoseStack pose = g.pose();
        pose.pushPose();
        // z=100 lifts the model in front of the panel drawn at lower depth.
        pose.translate(x, y, 100.0);
        pose.scale(scale, scale, scale);

        // Rotating 180 degrees around Z turns the model upright, because the GUI's y axis grows
        // downward.
        pose.mulPose(new Quaternionf().rotateZ((float) Math.PI));
        pose.mulPose(new Quaternionf().rotateX((float) Math.toRadians(pitchDeg)));
        pose.mulPose(new Quaternionf().rotateY((float) Math.toRadians(yawDeg)));

        // Both current and previous values are saved and zeroed, since rendering interpolates
        // between them using the partial tick.
        float savedYBody = entity.yBodyRot;
        float savedYBodyO = entity.yBodyRotO;
        float savedYRot = entity.getYRot();
        float savedYRotO = entity.yRotO;
        float savedXRot = entity.getXRot();
        float savedXRotO = entity.xRotO;
        float savedYHead = entity.yHeadRot;
        float savedYHeadO = entity.yHeadRotO;

        entity.yBodyRot = 0.0f;
        entity.yBodyRotO = 0.0f;
        entity.setYRot(0.0f);
        entity.yRotO = 0.0f;
        entity.setXRot(0.0f);
        entity.xRotO = 0.0f;
        entity.yHeadRot = 0.0f;
        entity.yHeadRotO = 0.0f;

        Lighting.setupForEntityInInventory();
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        // Shadows and inventory-style lighting are set only around this draw and restored
        // afterwards, so later GUI items keep their normal lighting.
        dispatcher.setRenderShadow(false);
        try {
            dispatcher.render(entity, 0.0, 0.0, 0.0, 0.0f, 1.0f, pose, g.bufferSource(), 0xF000F0);
        } catch (Exception ignored) {}
        dispatcher.setRenderShadow(true);
        Lighting.setupFor3DItems();

        entity.yBodyRot = savedYBody;
        entity.yBodyRotO = savedYBodyO;
        entity.setYRot(savedYRot);
        entity.yRotO = savedYRotO;
        entity.setXRot(savedXRot);
        entity.xRotO = savedXRotO;
        entity.yHeadRot = savedYHead;
        entity.yHeadRotO = savedYHeadO;

        pose.popPose();
    }

    /**
     * Returns null when there is no client world or the player is not present in it; the caller
     * then draws a flat face.
     */
    private LivingEntity resolveClientPlayerEntity(UUID uuid) {
        if (this.minecraft == null || this.minecraft.level == null) return null;
        return this.minecraft.level.getPlayerByUUID(uuid);
    }

    /**
     * Uses the skin from the online player list when the UUID is listed, otherwise the default
     * skin derived from the UUID.
     */
    private PlayerSkin resolvePlayerSkin(UUID uuid) {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener conn = mc.getConnection();
        if (conn != null) {
            PlayerInfo info = conn.getPlayerInfo(uuid);
            if (info != null) return info.getSkin();
        }
        return DefaultPlayerSkin.get(uuid);
    }

    /**
     * Turns an item id string into a stack; a null id is trimmed as empty, and an id that fails to
     * parse or resolves to air falls back to the gold coin.
     */
    private ItemStack resolveItemStack(String itemId) {
        ResourceLocation rl = ResourceLocation.tryParse(itemId == null ? "" : itemId.trim());
        if (rl != null) {
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item != Items.AIR) {
                return new ItemStack(item);
            }
        }
        return new ItemStack(ModItems.GOLD_COIN.get());
    }

    /** Dibuja badge 24x24 desde atlas 256x128 */
    private void drawRankBadge24(GuiGraphics g, int badgeIndex, int x, int y, float scale) {
        // The index is clamped to 0..8 and mapped to u = index * 26, e.g. 3 gives u=78; index 8
        // ends at 232, inside the 256px atlas.
        int clamped = Mth.clamp(badgeIndex, 0, 8);
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1.0f);
        // 24px badges (+26px padded wide region)
        g.blit(ICONS_TEX, 0, 0, clamped * 26, 0, 24, 24, ICONS_W, ICONS_H);
        pose.popPose();
    }

    /** Dibuja icono 16x16 desde atlas 256x128 */
    private void drawIcon16(GuiGraphics g, int iconIndex, int x, int y, float scale) {
        // The index is clamped to 0..13 on the row at v=32, e.g. 13 gives u=234 and ends at 250,
        // inside the atlas width.
        int clamped = Mth.clamp(iconIndex, 0, 13);
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1.0f);
        g.blit(ICONS_TEX, 0, 0, clamped * 18, 32, 16, 16, ICONS_W, ICONS_H);
        pose.popPose();
    }

    /**
     * Callers must pass maxScroll above zero. The thumb height is proportional to visible/total
     * height with a 16px floor: h=78 and max 44 give round(78/122 * 78) = 50, and scroll 22 puts
     * the thumb at y + round(0.5 * 28) = y + 14.
     */
    private void drawScrollbar(GuiGraphics g, int x, int y, int h, float scroll, int maxScroll) {
        g.fill(x, y, x + 2, y + h, 0xFF0F172A);
        int thumbH = Math.max(16, Math.round((h / (float) (h + maxScroll)) * h));
        float ratio = scroll / maxScroll;
        int thumbY = y + Math.round(ratio * (h - thumbH));
        g.fill(x, thumbY, x + 2, thumbY + thumbH, COL_CYAN);
    }

    /**
     * Plays the click at the local player's position through the client world; without a player it
     * stays silent.
     */
    private void playClickSound(float pitch) {
        if (this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.level().playSound(this.minecraft.player, this.minecraft.player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.7f, pitch);
        }
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not,
     * so adjacent regions never overlap.
     */
    private static boolean isMouseOver(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Cubic ease-out with input clamped to 0..1, e.g. t=0.5 gives 1 - 0.125 = 0.875.
     */
    private static float easeOutCubic(float t) {
        float inv = 1.0f - Mth.clamp(t, 0.0f, 1.0f);
        return 1.0f - inv * inv * inv;
    }

    /**
     * Assumes 20 ticks per second; 1,728,000 ticks is 86,400 s and gives "1d 0h 0m", 1,800 ticks
     * gives "1m 30s", and negative input gives "0m 0s".
     */
    private static String formatDurationTicks(long ticks) {
        long totalSec = Math.max(0L, ticks / 20L);
        long days = totalSec / 86400L;
        long hours = (totalSec % 86400L) / 3600L;
        long mins = (totalSec % 3600L) / 60L;
        if (days > 0L) return days + "d " + hours + "h " + mins + "m";
        if (hours > 0L) return hours + "h " + mins + "m";
        return mins + "m " + (totalSec % 60L) + "s";
    }

    /**
     * Centimetres to metres, negatives as 0: 150,000 cm gives "1.50 km" and 12,345 cm gives "123
     * m".
     */
    private static String formatDistanceCm(long cm) {
        double meters = Math.max(0L, cm) / 100.0;
        if (meters >= 1000.0) return String.format(Locale.US, "%.2f km", meters / 1000.0);
        return String.format(Locale.US, "%.0f m", meters);
    }

    /**
     * Input is in tenths of a health point: 125 gives "12.5 ♥" and 12,000 gives "1.2k ♥".
     */
    private static String formatDamage(long tenths) {
        double hp = Math.max(0L, tenths) / 10.0;
        if (hp >= 1000.0) return String.format(Locale.US, "%.1fk ♥", hp / 1000.0);
        return String.format(Locale.US, "%.1f ♥", hp);
    }

    private static String formatInt(int val) {
        // US grouping regardless of client locale, e.g. 1234567 gives "1,234,567".
        return NumberFormat.getIntegerInstance(Locale.US).format(val);
    }

    private static String formatLong(long val) {
        return NumberFormat.getIntegerInstance(Locale.US).format(val);
    }

    /**
     * Values under 10,000 stay exact with grouping (9999 gives "9,999"); 12,345 gives "12.3k" and
     * 2,500,000 gives "2.5M".
     */
    private static String formatCompactLong(long val) {
        if (val >= 1_000_000L) return String.format(Locale.US, "%.1fM", val / 1_000_000.0);
        if (val >= 10000L) return String.format(Locale.US, "%.1fk", val / 1000.0);
        return NumberFormat.getIntegerInstance(Locale.US).format(val);
    }

    /**
     * Null or blank maps to the overworld name, and the three vanilla ids get fixed names; any
     * other id drops its namespace and turns underscores into spaces, e.g. "example:crystal_caves"
     * becomes "crystal caves".
     */
    private static String formatDimension(String dim) {
        if (dim == null || dim.isBlank()) return "Overworld";
        return switch (dim) {
            case "minecraft:overworld" -> "Overworld";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "The End";
            default -> {
                int colon = dim.indexOf(':');
                String path = colon >= 0 ? dim.substring(colon + 1) : dim;
                yield path.replace('_', ' ');
            }
        };
    }

    private static String formatRoleName(String role) {
        if (role == null) return "Miembro";
        // Matching ignores case; null and unrecognised roles both fall back to the generic member
        // label.
        return switch (role.toUpperCase(Locale.ROOT)) {
            case "OWNER" -> "Líder";
            case "OFFICER" -> "Oficial";
            case "ALLY" -> "Aliado";
            default -> "Miembro";
        };
    }

    /**
     * Draws text at (x, y) at the requested scale, shrinking it only when the scaled width would
     * exceed maxW: a 200px string at 0.62 needs 124px, so with maxW 100 the scale becomes 0.5.
     * Zero-width text keeps the requested scale.
     */
    private static void drawConstrainedString(GuiGraphics g, Font font, Component comp, int x, int y, float scale, int maxW, int color, boolean shadow) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        int rawW = font.width(comp);
        float effectiveScale = scale;
        if (rawW > 0 && rawW * scale > maxW) {
            effectiveScale = (float) maxW / rawW;
        }
        pose.scale(effectiveScale, effectiveScale, 1.0f);
        g.drawString(font, comp, 0, 0, color, shadow);
        pose.popPose();
    }

    /**
     * Works out the same shrink as drawConstrainedString, then passes that final scale on so the
     * inner check does not shrink it again; e.g. rawW 100 at 0.6 renders 60px wide, drawn from
     * centerX - 30.
     */
    private static void drawConstrainedCenteredString(GuiGraphics g, Font font, Component comp, int centerX, int y, float scale, int maxW, int color, boolean shadow) {
        int rawW = font.width(comp);
        float effectiveScale = scale;
        if (rawW > 0 && rawW * scale > maxW) {
            effectiveScale = (float) maxW / rawW;
        }
        int renderW = Math.round(rawW * effectiveScale);
        drawConstrainedString(g, font, comp, centerX - (renderW / 2), y, effectiveScale, maxW, color, shadow);
    }
}
