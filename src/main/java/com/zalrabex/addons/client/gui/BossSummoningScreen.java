/*
 * Shows the configured bosses in a scrollable list, with a details panel and a rotating 3D preview
 * of the selected one, and asks the server to summon that boss after a confirmation dialog. Boss
 * entries come from BossConfigManager when the screen is built and again in onBossConfigUpdated;
 * selectedBoss then drives the details panel, the preview chamber, the status footer and whether
 * the summon button is active. Whether a summon is allowed depends on the netherite coins in the
 * player's inventory and on the fight and cooldown state in ClientBossEncounterState, and tick
 * re-checks this every game tick. The summon button only opens the modal through handleSummon; a
 * confirm click or key then runs confirmAndSummon, which sends C2SSummonBossPacket and closes the
 * screen. While the modal is open, it takes all mouse and key input, and preview entities are
 * cached per boss id until the screen closes or the config changes.
 */
package com.zalrabex.addons.client.gui;

import com.zalrabex.addons.ModItems;
import com.zalrabex.addons.client.boss.ClientBossEncounterState;
import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.config.BossData;
import com.zalrabex.addons.network.C2SSummonBossPacket;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;

/**
 * Every panel position is an offset from guiLeft/guiTop, so the whole layout stays centred on a
 * GUI_W by GUI_H rectangle whatever the window size.
 */
public class BossSummoningScreen extends Screen {
    /**
     * One 512x512 atlas holds the panel background, the list row states, the action button states
     * and the mini button states, each picked by its u/v offsets.
     */
    private static final ResourceLocation BG_TEXTURE = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/gui/boss_summoning_background.png");
    private static final int TEX_W = 512;
    private static final int TEX_H = 512;

    private static final int GUI_W = 340;
    private static final int GUI_H = 224;

    /**
     * The list shows up to MAX_VISIBLE_ROWS rows, each ROW_H tall and ROW_STEP apart, which leaves
     * a 2 px gap; row i starts at LIST_Y + i*24. The drawing, hit-testing and scrollbar code all
     * rely on these values.
     */
    private static final int LIST_X = 9;
    private static final int LIST_Y = 45;
    private static final int ROW_W = 98;
    private static final int ROW_H = 22;
    private static final int ROW_STEP = 24;
    private static final int MAX_VISIBLE_ROWS = 6;

    /**
     * The preview chamber rectangle is used for scissoring the model, for scroll-to-zoom, and,
     * with its top strip left out, for drag and tooltip hit areas.
     */
    private static final int CHAMBER_X = 237;
    private static final int CHAMBER_Y = 49;
    private static final int CHAMBER_W = 93;
    private static final int CHAMBER_H = 123;

    private static final int COL_WHITE = 0xFFF2F6FA;
    private static final int COL_STEEL_LIGHT = 0xFFB8C7D9;
    private static final int COL_STEEL_MUTED = 0xFF708299;
    private static final int COL_STEEL_DIM = 0xFF4B5A6E;
    private static final int COL_AMBER = 0xFFF5B841;
    private static final int COL_CRIMSON = 0xFFFF5258;
    private static final int COL_CYAN = 0xFF5CE1E6;
    private static final int COL_GREEN_OK = 0xFF4ADE80;

    /**
     * The list order sets the displayed SCP-NNN codes, which are built from position and not from
     * boss id, so reloading or reordering the config can change which code a boss shows.
     */
    private final List<BossData> bossList = new ArrayList<>();
    /**
     * Maps a boss id to its preview entity and also stores null for bosses whose entity could not
     * be built, so failed lookups are not retried every frame.
     */
    private final Map<String, LivingEntity> entityPreviewCache = new HashMap<>();
    private int scrollOffset = 0;
    /**
     * The pixel offset into the wrapped description; mouseScrolled can push it past the end, and
     * drawClassifiedDossier clamps it to the real text height before using it.
     */
    private int descScrollOffset = 0;
    /**
     * A reference into bossList; the list rows test selection with ==, so after a config reload it
     * has to be re-resolved by id.
     */
    private BossData selectedBoss = null;

    /**
     * When true, yaw comes from game time; a click inside the chamber switches to manual mode, and
     * after that dragging changes manualYaw and manualPitch.
     */
    private boolean autoRotate = true;
    private boolean draggingChamber = false;
    private float manualYaw = 25.0f;
    private float manualPitch = 8.0f;
    /**
     * The user zoom multiplier, always kept in [0.5, 1.85] by the mini buttons and the scroll
     * wheel.
     */
    private float holoZoom = 1.0f;

    private ScpActionButton summonButton;
    private ScpActionButton abortButton;

    /**
     * While true, the modal is drawn over everything, tooltips are suppressed, and the mouse and
     * key handlers swallow input that is not meant for the modal.
     */
    private boolean confirmModalOpen = false;
    private static final int MODAL_W = 248;
    private static final int MODAL_H = 134;

    public BossSummoningScreen() {
        super(Component.translatable("gui.minefield.boss_summoning.title"));
        // Takes the map's value order as the list order and selects the first entry by default;
        // with an empty config, selectedBoss stays null and the screen shows its empty-state hint.
        bossList.addAll(BossConfigManager.getBossDataMap().values());
        if (!bossList.isEmpty()) {
            this.selectedBoss = bossList.get(0);
        }
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize, so existing widgets are cleared first to avoid
        // duplicate buttons at old positions.
        clearWidgets();

        int gx = guiLeft();
        int gy = guiTop();

        // The three mini buttons sit at gy+51 to gy+63, inside the chamber's top 14 px, which the
        // chamber drag hit area leaves out. Zoom steps by 0.15; for example, pressing "-" five
        // times from 1.0 gives 0.25, which is clamped to 0.5.
        addRenderableWidget(new ScpMiniButton(gx + 290, gy + 51, "-", Component.translatable("gui.minefield.boss_summoning.holo.zoom_out"), () -> {
            holoZoom = Mth.clamp(holoZoom - 0.15f, 0.5f, 1.85f);
        }));
        // Toggles auto-rotation and resets zoom and pitch, but leaves manualYaw alone, so
        // switching back to manual resumes from the last dragged angle.
        addRenderableWidget(new ScpMiniButton(gx + 303, gy + 51, "R", Component.translatable("gui.minefield.boss_summoning.holo.reset"), () -> {
            autoRotate = !autoRotate;
            holoZoom = 1.0f;
            manualPitch = 8.0f;
        }));
        addRenderableWidget(new ScpMiniButton(gx + 316, gy + 51, "+", Component.translatable("gui.minefield.boss_summoning.holo.zoom_in"), () -> {
            holoZoom = Mth.clamp(holoZoom + 0.15f, 0.5f, 1.85f);
        }));

        // Both action buttons share the footer row at gy+198. The four ints after the size are the
        // normal, hovered and disabled u offsets plus the v row in the atlas.
        int actY = gy + 198;
        this.abortButton = addRenderableWidget(new ScpActionButton(gx + 172, actY, 62, 18,
                0, 64, 282, 282,
                Component.translatable("gui.minefield.boss_summoning.cancel_button"),
                this::onClose));
        this.summonButton = addRenderableWidget(new ScpActionButton(gx + 238, actY, 94, 18,
                0, 96, 192, 260,
                Component.translatable("gui.minefield.boss_summoning.summon_button"),
                this::handleSummon));

        // The editor shortcut is only added for players with permission level 2 or higher, and
        // this screen is passed as the parent screen, so the editor can return to it.
        if (minecraft != null && minecraft.player != null && minecraft.player.hasPermissions(2)) {
            addRenderableWidget(new ScpMiniButton(gx + 215, gy + 10, "\u2699",
                    Component.translatable("gui.minefield.boss_editor.open_tooltip"),
                    () -> minecraft.setScreen(new BossEditorScreen(BossConfigManager.getStorageModeLabel(), this))));
        }

        // Sets the summon button's initial active state right away rather than waiting for the
        // first tick.
        refreshButtonStates();
    }

    /**
     * Called from outside when the boss config changes. It rebuilds the list from
     * BossConfigManager, drops cached previews that may belong to old entity types, and keeps the
     * selection when a boss with the same id still exists.
     */
    public void onBossConfigUpdated() {
        String prevId = selectedBoss != null ? selectedBoss.getId() : null;
        bossList.clear();
        bossList.addAll(BossConfigManager.getBossDataMap().values());
        entityPreviewCache.clear();
        selectedBoss = null;
        if (prevId != null) {
            for (BossData b : bossList) {
                if (prevId.equals(b.getId())) {
                    selectedBoss = b;
                    break;
                }
            }
        }
        // Falls back to the first boss when the previous selection was removed or none existed.
        if (selectedBoss == null && !bossList.isEmpty()) {
            selectedBoss = bossList.getFirst();
        }
        // A delta of 0 only re-clamps scrollOffset, which matters when the new list is shorter
        // than the old scroll position allows.
        scrollList(0);
        refreshButtonStates();
    }

    @Override
    public void tick() {
        super.tick();
        // Re-evaluated every tick because coins, fight state and cooldown can change while the
        // screen is open.
        refreshButtonStates();
    }

    @Override
    public void onClose() {
        // Clears the preview entities so they do not outlive the screen.
        entityPreviewCache.clear();
        super.onClose();
    }

    /**
     * Summon is enabled only when a boss is selected, the coins cover its cost, no encounter is
     * active and the cooldown has reached 0. The null check covers ticks before init has created
     * the button.
     */
    private void refreshButtonStates() {
        if (summonButton != null) {
            int ownedCoins = countPlayerNetheriteCoins();
            boolean activeFight = ClientBossEncounterState.isActive();
            int cdSec = ClientBossEncounterState.getSummonCooldownSeconds();
            boolean canAfford = selectedBoss != null && ownedCoins >= selectedBoss.getCost();
            summonButton.active = canAfford && !activeFight && cdSec <= 0;
        }
    }

    /**
     * Sums stack sizes of the coin item over every slot of the player's inventory container, so
     * coins split across several stacks add up; with no player it returns 0.
     */
    private int countPlayerNetheriteCoins() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        int count = 0;
        for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = mc.player.getInventory().getItem(i);
            if (stack.is(ModItems.NETHERITE_COIN.get())) count += stack.getCount();
        }
        return count;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // The draw order matters: background and panels first, then widgets, then either the modal
        // or the tooltips, so each later layer draws over the earlier ones.
        renderBackground(g, mx, my, partial);

        int gx = guiLeft();
        int gy = guiTop();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        g.blit(BG_TEXTURE, gx, gy, 0.0f, 0.0f, GUI_W, GUI_H, TEX_W, TEX_H);

        drawScpHeader(g, gx, gy);
        drawSpecimenList(g, gx, gy, mx, my);
        if (selectedBoss != null) {
            drawClassifiedDossier(g, gx, gy, mx, my);
            drawBioContainmentChamber(g, gx, gy, partial);
        } else {
            drawEmptyState(g, gx, gy);
        }
        drawStatusFooter(g, gx, gy);

        // Widgets are rendered by hand here instead of calling super.render, which keeps them
        // between the panels and the modal.
        for (Renderable renderable : this.renderables) {
            renderable.render(g, mx, my, partial);
        }

        // The modal and the tooltips never appear together; hover tooltips would otherwise show
        // through the dialog.
        if (confirmModalOpen && selectedBoss != null) {
            drawConfirmationModal(g, mx, my);
        } else {
            renderLaboratoryTooltips(g, gx, gy, mx, my);
        }
    }

    private void drawScpHeader(GuiGraphics g, int gx, int gy) {
        // The status dot switches colour every 600 ms: the integer division gives the 600 ms
        // period number, and its parity picks the colour.
        boolean pulse = (System.currentTimeMillis() / 600) % 2 == 0;
        g.fill(gx + 23, gy + 8, gx + 25, gy + 10, pulse ? COL_CRIMSON : 0xFF66181C);

        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_summoning.header_title"),
                gx + 30, gy + 8, 0.80f, 180, COL_WHITE, true);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_summoning.header_subtitle"),
                gx + 30, gy + 17, 0.62f, 180, COL_AMBER, false);

        int ownedCoins = countPlayerNetheriteCoins();
        ItemStack coinStack = new ItemStack(ModItems.NETHERITE_COIN.get());
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(gx + 234, gy + 9, 0);
        pose.scale(0.85f, 0.85f, 1.0f);
        g.renderFakeItem(coinStack, 0, 0);
        pose.popPose();

        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_summoning.coins_label"),
                gx + 250, gy + 9, 0.64f, 78, COL_STEEL_MUTED, false);

        // The coin count is amber with no selection, green when it covers the selected boss's
        // cost, and crimson otherwise.
        int coinColor = COL_AMBER;
        if (selectedBoss != null) {
            coinColor = ownedCoins >= selectedBoss.getCost() ? COL_GREEN_OK : COL_CRIMSON;
        }
        String coinValStr = ownedCoins + " " + Component.translatable("item.minefield_mods_addons.netheritecoin").getString();
        drawConstrainedString(g, font, Component.literal(coinValStr), gx + 250, gy + 16, 0.68f, 78, coinColor, true);
    }

    private void drawSpecimenList(GuiGraphics g, int gx, int gy, int mx, int my) {
        String indexHeader = Component.translatable("gui.minefield.boss_summoning.col_subjects").getString() + " (" + bossList.size() + ")";
        drawConstrainedString(g, font, Component.literal(indexHeader), gx + 13, gy + 34, 0.65f, 96, COL_WHITE, false);

        if (bossList.isEmpty()) {
            drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.boss_summoning.empty_list"),
                    gx + 58, gy + 110, 0.70f, 92, COL_STEEL_DIM);
            return;
        }

        // Draws at most MAX_VISIBLE_ROWS rows starting at scrollOffset and stops early at the end
        // of the list; for example, with 8 bosses and scrollOffset 2, it draws indices 2 to 7.
        for (int i = 0; i < MAX_VISIBLE_ROWS && (scrollOffset + i) < bossList.size(); i++) {
            int idx = scrollOffset + i;
            BossData boss = bossList.get(idx);
            int rx = gx + LIST_X;
            int ry = gy + LIST_Y + i * ROW_STEP;

            boolean isSelected = (boss == selectedBoss);
            boolean isHovered = mx >= rx && mx < rx + ROW_W && my >= ry && my < ry + ROW_H;

            // The atlas strip is picked by state, and selected wins over hovered.
            int u = isSelected ? 200 : (isHovered ? 100 : 0);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            g.blit(BG_TEXTURE, rx, ry, u, 232.0f, ROW_W, ROW_H, TEX_W, TEX_H);

            // The code comes from the list position, padded to three digits; index 0 shows
            // SCP-001.
            String scpCode = String.format(Locale.ROOT, "SCP-%03d", idx + 1);
            int codeColor = isSelected ? COL_AMBER : (isHovered ? COL_CYAN : COL_STEEL_MUTED);
            drawConstrainedString(g, font, Component.literal(scpCode), rx + 6, ry + 3, 0.64f, 52, codeColor, false);

            // Affordability is checked per row, so each row's cost tag is green or crimson against
            // the current inventory.
            int owned = countPlayerNetheriteCoins();
            boolean canAfford = owned >= boss.getCost();
            String costTag = boss.getCost() + "x \u25C8";
            int costTagColor = canAfford ? COL_GREEN_OK : COL_CRIMSON;
            drawConstrainedRightString(g, font, Component.literal(costTag), rx + ROW_W - 4, ry + 3, 0.58f, 38, costTagColor);

            int nameColor = isSelected ? COL_WHITE : (isHovered ? COL_WHITE : COL_STEEL_LIGHT);
            drawConstrainedString(g, font, boss.getNameComponent(), rx + 6, ry + 11, 0.74f, 88, nameColor, isSelected);
        }

        // The scrollbar track sits 2 px right of the rows and is 6*24+1 = 145 px tall; when the
        // list fits, only a dark track is drawn.
        int trackX = gx + LIST_X + ROW_W + 2;
        int trackY = gy + LIST_Y;
        int trackH = MAX_VISIBLE_ROWS * ROW_STEP + 1;
        if (bossList.size() > MAX_VISIBLE_ROWS) {
            int maxOffset = bossList.size() - MAX_VISIBLE_ROWS;
            // Thumb height is proportional to the visible share with a 14 px minimum, and its
            // position is proportional to scrollOffset. For example, with 10 bosses, thumbH =
            // 145*6/10 = 87, maxOffset = 4, and scrollOffset 2 puts the thumb 58*2/4 = 29 px down.
            int thumbH = Math.max(14, (trackH * MAX_VISIBLE_ROWS) / bossList.size());
            int thumbY = trackY + ((trackH - thumbH) * scrollOffset) / Math.max(1, maxOffset);
            g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, COL_CRIMSON);
            g.fill(trackX, thumbY, trackX + 2, thumbY + 1, COL_AMBER);
        } else {
            g.fill(trackX, trackY, trackX + 3, trackY + trackH, 0xFF1A2230);
        }
    }

    private void drawClassifiedDossier(GuiGraphics g, int gx, int gy, int mx, int my) {
        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_summoning.col_dossier"),
                gx + 122, gy + 34, 0.65f, 105, COL_WHITE, false);

        // Uses the same position-based code as the list; indexOf returning -1 is clamped to 0.
        int bossIndex = Math.max(0, bossList.indexOf(selectedBoss));
        String scpId = String.format(Locale.ROOT, "SCP-%03d", bossIndex + 1);
        int minionTotal = getTotalMinions(selectedBoss);

        String threatClass;
        int threatBgColor;
        int threatTextColor;

        String scpClass = selectedBoss.getScpClass();
        // Maps the config class string to a label and colour pair; any value other than the four
        // listed cases, EUCLID included, falls into the default branch.
        switch (scpClass) {
            case "SAFE" -> {
                threatClass = "SEGURA";
                threatBgColor = 0xFF0A3D1C;
                threatTextColor = 0xFF22C55E;
            }
            case "KETER" -> {
                threatClass = "KETER";
                threatBgColor = 0xFF4D1014;
                threatTextColor = 0xFFEF4444;
            }
            case "APOLLYON" -> {
                threatClass = "APOLLYON";
                threatBgColor = 0xFF3B1054;
                threatTextColor = 0xFFC084FC;
            }
            case "NEUTRALIZED" -> {
                threatClass = "NEUTRALIZADA";
                threatBgColor = 0xFF272B33;
                threatTextColor = 0xFFD1D5DB;
            }
            default -> { // EUCLID
                threatClass = "EUCLID";
                threatBgColor = 0xFF423008;
                threatTextColor = 0xFFF5B841;
            }
        }

        int idX = gx + 122;
        int idY = gy + 47;
        String classLabel = "CLASE: " + threatClass;
        float pillScale = 0.60f;
        // The pill width follows the scaled label width plus 8 px padding, capped at 84; the label
        // itself is shrunk further if it still does not fit.
        int textW = (int) (font.width(classLabel) * pillScale);
        int pillW = Math.min(84, textW + 8);
        int pillH = 10;

        g.fill(idX, idY, idX + pillW, idY + pillH, threatBgColor);
        drawHollowRect(g, idX, idY, pillW, pillH, threatTextColor);
        drawConstrainedCenteredString(g, font, Component.literal(classLabel), idX + pillW / 2, idY + 3, pillScale, pillW - 2, threatTextColor);

        drawConstrainedString(g, font, selectedBoss.getNameComponent(), idX, idY + 14, 0.86f, 102, COL_WHITE, true);

        int crtX = gx + 122;
        int crtY = gy + 83;
        int crtW = 102;
        int crtH = 53;
        float descScale = 0.68f;
        // Wraps at the panel width divided by the draw scale, so that lines which are later scaled
        // by 0.68 fill exactly the 102 px panel.
        int wrapW = (int) (crtW / descScale);
        Component descComp = selectedBoss.getDescriptionComponent();
        List<FormattedCharSequence> descLines = font.split(descComp, wrapW);

        // The scissor clips partly visible lines at the top and bottom edges of the scrolling
        // description area.
        enableScissorGui(crtX, crtY, crtW, crtH);
        PoseStack pose = g.pose();
        int lineStep = 7;
        // The scroll limit is the text height beyond the visible box; for example, 10 lines * 7 px
        // = 70 px in a 53 px box allows up to 17 px of scroll, and short text allows 0.
        int maxDescScroll = Math.max(0, descLines.size() * lineStep - crtH);
        descScrollOffset = Mth.clamp(descScrollOffset, 0, maxDescScroll);

        for (int i = 0; i < descLines.size(); i++) {
            int ly = crtY + (i * lineStep) - descScrollOffset;
            // Skips lines that lie fully outside the box, so long descriptions do not issue draws
            // that the scissor would discard anyway.
            if (ly + lineStep < crtY || ly > crtY + crtH) continue;
            pose.pushPose();
            pose.translate(crtX, ly, 0);
            pose.scale(descScale, descScale, 1.0f);
            g.drawString(font, descLines.get(i), 0, 0, COL_STEEL_LIGHT, false);
            pose.popPose();
        }
        RenderSystem.disableScissor();

        int telX = gx + 122;
        int telW = 102;
        String minionText;
        int minionColor;
        // The escort line shows the total count over all secondary spawns and the first entity's
        // name, with a "(+N)" suffix for the other kinds.
        if (minionTotal > 0) {
            String firstMinionName = getPrimaryMinionName(selectedBoss);
            minionText = "\u2623 Escolta: " + minionTotal + "x " + firstMinionName;
            minionColor = COL_AMBER;
        } else {
            minionText = "\u2623 Escolta: Sin esbirros";
            minionColor = COL_STEEL_MUTED;
        }
        drawConstrainedString(g, font, Component.literal(minionText), telX, gy + 146, 0.64f, telW, minionColor, false);

        int limitSec = selectedBoss.getTimeLimitSeconds();
        // Formats the limit as minutes and seconds; for example, 125 seconds shows as 02:05.
        String timeLimitText = String.format(Locale.ROOT, "\u23F1 L\u00EDmite: %02d:%02d", limitSec / 60, limitSec % 60);
        drawConstrainedString(g, font, Component.literal(timeLimitText), telX, gy + 157, 0.64f, telW, COL_CYAN, false);

        int ownedCoins = countPlayerNetheriteCoins();
        int cost = selectedBoss.getCost();
        boolean enough = ownedCoins >= cost;

        PoseStack coinPose = g.pose();
        coinPose.pushPose();
        coinPose.translate(telX, gy + 170, 0);
        coinPose.scale(0.72f, 0.72f, 1.0f);
        g.renderFakeItem(new ItemStack(ModItems.NETHERITE_COIN.get()), 0, 0);
        coinPose.popPose();

        // Shows owned against required in the same line, with a tick or cross glyph and a green or
        // crimson colour chosen by affordability.
        String costLine = (enough ? "\u2714 " : "\u2716 ") + "Coste: " + cost + " Netherita (" + ownedCoins + "/" + cost + ")";
        drawConstrainedString(g, font, Component.literal(costLine), telX + 14, gy + 173, 0.66f, telW - 14,
                enough ? COL_GREEN_OK : COL_CRIMSON, false);
    }

    private void drawBioContainmentChamber(GuiGraphics g, int gx, int gy, float partial) {
        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_summoning.col_chamber"),
                gx + 240, gy + 34, 0.65f, 90, COL_WHITE, false);

        int boxX = gx + CHAMBER_X;
        int boxY = gy + CHAMBER_Y;

        drawConstrainedString(g, font, autoRotate
                        ? Component.translatable("gui.minefield.boss_summoning.mode_holo")
                        : Component.translatable("gui.minefield.boss_summoning.mode_manual"),
                boxX + 3, boxY + 3, 0.62f, 48, COL_CYAN, false);

        // A missing level, a missing or unregistered entity type, or a type that is not a
        // LivingEntity all leave entity null here, which shows the no-signal message instead of a
        // model.
        LivingEntity entity = getOrCreatePreviewEntity(selectedBoss);
        if (entity == null) {
            drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.boss_summoning.no_signal"),
                    boxX + CHAMBER_W / 2, boxY + CHAMBER_H / 2 - 4, 0.72f, CHAMBER_W - 8, COL_CRIMSON);
            return;
        }

        // Flushes the batched GUI draws before changing the scissor, so earlier elements are not
        // clipped by the chamber rectangle.
        g.flush();
        enableScissorGui(boxX, boxY, CHAMBER_W, CHAMBER_H);

        // Fits the model into the chamber by its bounding box; the minimums stop tiny boxes from
        // blowing up the scale. For example, a 0.6 x 1.8 box gives min(89.9, 38.3) = 38.3, which
        // is clamped to 38.
        float bbW = Math.max(0.6f, entity.getBbWidth());
        float bbH = Math.max(0.8f, entity.getBbHeight());
        float fitW = 53.94f / bbW;
        float fitH = 68.88f / bbH;
        float baseScale = Math.min(fitW, fitH);
        baseScale = Mth.clamp(baseScale, 8.0f, 38.0f);

        // The configured boss scale only nudges the preview: a square root of the scale, clamped
        // to [0.65, 1.35]. For example, a scale of 4 gives 2, clamped to 1.35, and 0.1 is raised
        // to 0.25 first, giving 0.5, clamped to 0.65.
        float configFactor = Mth.clamp((float) Math.sqrt(Math.max(0.25f, selectedBoss.getScale())), 0.65f, 1.35f);
        float finalScale = baseScale * configFactor * holoZoom;

        Minecraft mc = Minecraft.getInstance();
        // Without a level, milliseconds/50 keeps the same pace of 20 steps per second; yaw goes
        // through 225 steps * 1.6 = 360 degrees per turn, and partial smooths the motion between
        // ticks.
        long tick = mc.level != null ? mc.level.getGameTime() : (System.currentTimeMillis() / 50L);
        float yaw = autoRotate ? ((tick % 225L) + partial) * 1.6f : manualYaw;

        int entityCenterX = boxX + CHAMBER_W / 2;
        // Anchors the feet 12 px above the chamber bottom, centred horizontally.
        int entityFeetY = boxY + CHAMBER_H - 12;
        renderLivingEntity(g, entity, entityCenterX, entityFeetY, finalScale, yaw, manualPitch);
        // Flushes again so the entity's buffered geometry is drawn while the scissor is still
        // active.
        g.flush();

        // The scan line sweeps from 14 px below the chamber top over CHAMBER_H-22 px once every
        // 2.8 seconds; a faint red line sits 1 px above the cyan one.
        float scanPhase = (System.currentTimeMillis() % 2800L) / 2800.0f;
        int scanY = boxY + 14 + (int) (scanPhase * (CHAMBER_H - 22));
        g.fill(boxX + 2, scanY, boxX + CHAMBER_W - 2, scanY + 1, 0x555CE1E6);
        g.fill(boxX + 2, scanY - 1, boxX + CHAMBER_W - 2, scanY, 0x22FF5258);

        RenderSystem.disableScissor();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Reads max health and height from the live preview entity, not from the config; for
        // example, it shows "♥ 20 HP  |  ↕ 1.8m".
        String vitals = String.format(Locale.ROOT, "\u2665 %.0f HP  |  \u2195 %.1fm",
                entity.getMaxHealth(), entity.getBbHeight());
        drawConstrainedCenteredString(g, font, Component.literal(vitals), gx + 283, gy + 175, 0.62f, 87, COL_CYAN);
    }

    private void drawEmptyState(GuiGraphics g, int gx, int gy) {
        drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.boss_summoning.select_hint"),
                gx + 224, gy + 108, 0.80f, 190, COL_STEEL_MUTED);
    }

    private void drawStatusFooter(GuiGraphics g, int gx, int gy) {
        int monX = gx + 12;
        int monY = gy + 201;

        int ownedCoins = countPlayerNetheriteCoins();
        boolean activeFight = ClientBossEncounterState.isActive();
        int cdSec = ClientBossEncounterState.getSummonCooldownSeconds();

        int statusColor;
        String statusLine1;
        String statusLine2;

        // Checks run in priority order: an active fight first, then the cooldown, then no
        // selection, then affordability, so the fight message hides the cooldown message.
        if (activeFight) {
            statusColor = COL_CRIMSON;
            statusLine1 = Component.translatable("gui.minefield.boss_summoning.status.active_title").getString();
            statusLine2 = Component.translatable("gui.minefield.boss_summoning.status.active_desc").getString();
        } else if (cdSec > 0) {
            statusColor = COL_AMBER;
            String formattedCd = String.format(Locale.ROOT, "%02d:%02d", cdSec / 60, cdSec % 60);
            statusLine1 = Component.translatable("gui.minefield.boss_summoning.status.cooldown_title").getString();
            statusLine2 = Component.translatable("gui.minefield.boss_summoning.status.cooldown_desc", formattedCd).getString();
        } else if (selectedBoss == null) {
            statusColor = COL_AMBER;
            statusLine1 = Component.translatable("gui.minefield.boss_summoning.status.standby_title").getString();
            statusLine2 = Component.translatable("gui.minefield.boss_summoning.status.standby_desc").getString();
        } else if (ownedCoins >= selectedBoss.getCost()) {
            statusColor = COL_GREEN_OK;
            statusLine1 = Component.translatable("gui.minefield.boss_summoning.status.ready_title").getString();
            statusLine2 = Component.translatable("gui.minefield.boss_summoning.status.ready_desc", selectedBoss.getNameComponent()).getString();
        } else {
            // The shortfall passed to the locked message is always positive here, because this
            // branch is reached only when owned coins are below the cost.
            int missing = selectedBoss.getCost() - ownedCoins;
            statusColor = COL_CRIMSON;
            statusLine1 = Component.translatable("gui.minefield.boss_summoning.status.locked_title").getString();
            statusLine2 = Component.translatable("gui.minefield.boss_summoning.status.locked_desc", missing).getString();
        }

        g.fill(monX, monY + 1, monX + 4, monY + 5, statusColor);
        g.fill(monX + 1, monY + 2, monX + 3, monY + 4, COL_WHITE);

        drawConstrainedString(g, font, Component.literal(statusLine1), monX + 8, monY, 0.64f, 144, statusColor, true);
        drawConstrainedString(g, font, Component.literal(statusLine2), monX + 8, monY + 7, 0.64f, 144, COL_STEEL_LIGHT, false);
    }

    private void renderLaboratoryTooltips(GuiGraphics g, int gx, int gy, int mx, int my) {
        if (selectedBoss == null) return;

        // The minions tooltip covers the escort and time-limit lines of the details panel and
        // lists every secondary spawn, falling back to the raw id when the registry has no such
        // type.
        if (mx >= gx + 119 && mx <= gx + 228 && my >= gy + 142 && my <= gy + 165) {
            List<Component> tip = new ArrayList<>();
            tip.add(Component.translatable("gui.minefield.boss_summoning.tooltip.minions_title").withStyle(ChatFormatting.GOLD));
            if (selectedBoss.getSecondaryEntities().isEmpty()) {
                tip.add(Component.translatable("gui.minefield.boss_summoning.tooltip.minions_none").withStyle(ChatFormatting.GRAY));
            } else {
                for (BossData.SecondaryEntitySpawn sec : selectedBoss.getSecondaryEntities()) {
                    String secName = BuiltInRegistries.ENTITY_TYPE.getOptional(sec.getEntityType())
                            .map(t -> t.getDescription().getString())
                            .orElse(String.valueOf(sec.getEntityType()));
                    tip.add(Component.literal(" \u2022 " + sec.getCount() + "x " + secName).withStyle(ChatFormatting.YELLOW));
                }
            }
            g.renderComponentTooltip(font, tip, mx, my);
        }

        int chX = gx + CHAMBER_X;
        // The chamber tooltip starts 16 px below the chamber top, so it does not overlap the mini
        // buttons, and it is hidden while dragging.
        int chY = gy + CHAMBER_Y + 16;
        if (mx >= chX && mx <= chX + CHAMBER_W && my >= chY && my <= chY + CHAMBER_H - 16 && !draggingChamber) {
            List<Component> tip = List.of(
                    Component.literal("\u25C8 " + selectedBoss.getNameComponent().getString()).withStyle(ChatFormatting.AQUA),
                    Component.translatable("gui.minefield.boss_summoning.tooltip.chamber_drag").withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.minefield.boss_summoning.tooltip.chamber_zoom").withStyle(ChatFormatting.DARK_GRAY)
            );
            g.renderComponentTooltip(font, tip, mx, my);
        }
    }

    private void renderLivingEntity(GuiGraphics g, LivingEntity entity, int x, int y, float scale, float yawDeg, float pitchDeg) {
        PoseStack pose = g.pose();
        pose.pushPose();

        // The z offset of 120 lifts the model above the panel; rotating by π about Z flips the
        // model upright, because GUI y points down, and pitch is applied before yaw.
        pose.translate(x, y, 120.0);
        pose.scale(scale, scale, scale);
        pose.mulPose(new Quaternionf().rotateZ(Mth.PI));
        pose.mulPose(new Quaternionf().rotateX((float) Math.toRadians(pitchDeg)));
        pose.mulPose(new Quaternionf().rotateY((float) Math.toRadians(yawDeg)));

        // The renderer reads the entity's own body, head and view rotations, so they are saved,
        // set to zero so that only the pose rotations decide the orientation, and restored
        // afterwards.
        float savedYBody = entity.yBodyRot;
        float savedYRot = entity.getYRot();
        float savedXRot = entity.getXRot();
        float savedYHead = entity.yHeadRot;
        float savedYHeadO = entity.yHeadRotO;

        entity.yBodyRot = 0.0f;
        entity.setYRot(0.0f);
        entity.setXRot(0.0f);
        entity.yHeadRot = 0.0f;
        entity.yHeadRotO = 0.0f;

        Lighting.setupForEntityInInventory();

        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        // Shadows are turned off for the GUI draw and turned back on after it; an exception thrown
        // by the renderer is dropped, and the restore steps still run.
        dispatcher.setRenderShadow(false);
        try {
            dispatcher.render(entity, 0.0, 0.0, 0.0, 0.0f, 1.0f, pose, g.bufferSource(), 15728880);
        } catch (Exception ignored) {}
        dispatcher.setRenderShadow(true);
        Lighting.setupFor3DItems();

        entity.yBodyRot = savedYBody;
        entity.setYRot(savedYRot);
        entity.setXRot(savedXRot);
        entity.yHeadRot = savedYHead;
        entity.yHeadRotO = savedYHeadO;

        pose.popPose();
    }

    private LivingEntity getOrCreatePreviewEntity(BossData boss) {
        String key = boss.getId();
        // containsKey is used rather than a null check on get, because a cached null means the
        // lookup already failed for this id.
        if (entityPreviewCache.containsKey(key)) return entityPreviewCache.get(key);

        ClientLevel level = minecraft != null ? minecraft.level : null;
        if (level == null || boss.getBossEntityType() == null) {
            entityPreviewCache.put(key, null);
            return null;
        }

        LivingEntity result = null;
        Optional<EntityType<?>> typeOpt = BuiltInRegistries.ENTITY_TYPE.getOptional(boss.getBossEntityType());
        if (typeOpt.isPresent()) {
            try {
                Entity raw = typeOpt.get().create(level);
                // Only living entities can be previewed; any other created entity is discarded at
                // once.
                if (raw instanceof LivingEntity le) result = le;
                else if (raw != null) raw.discard();
            } catch (Exception ignored) {}
        }
        entityPreviewCache.put(key, result);
        return result;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // While the modal is open, every click is consumed. Only a left click on one of the two
        // buttons does anything, and their rectangles are computed exactly as in
        // drawConfirmationModal, so the two methods must change together.
        if (confirmModalOpen) {
            if (button == 0) {
                int mw = MODAL_W;
                int mh = MODAL_H;
                int mx0 = (width - mw) / 2;
                int my0 = (height - mh) / 2;
                int btnY = my0 + mh - 26;
                int btnW = 108;
                int btnH = 18;

                int cancelX = mx0 + 12;
                int confirmX = mx0 + mw - btnW - 12;

                if (mx >= confirmX && mx < confirmX + btnW && my >= btnY && my < btnY + btnH) {
                    Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.15f));
                    confirmAndSummon();
                    return true;
                }
                if (mx >= cancelX && mx < cancelX + btnW && my >= btnY && my < btnY + btnH) {
                    Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.9f));
                    confirmModalOpen = false;
                    return true;
                }
            }
            return true;
        }

        // Widgets get the first chance at a click, so the mini buttons win over the chamber hit
        // area below.
        if (super.mouseClicked(mx, my, button)) return true;

        int gx = guiLeft();
        int gy = guiTop();

        if (button == 0) {
            for (int i = 0; i < MAX_VISIBLE_ROWS && (scrollOffset + i) < bossList.size(); i++) {
                int rx = gx + LIST_X;
                int ry = gy + LIST_Y + i * ROW_STEP;
                if (mx >= rx && mx < rx + ROW_W && my >= ry && my < ry + ROW_H) {
                    BossData clicked = bossList.get(scrollOffset + i);
                    onBossSelected(clicked);
                    Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.15f));
                    return true;
                }
            }
            int chX = gx + CHAMBER_X;
            int chY = gy + CHAMBER_Y + 14;
            // The chamber hit area leaves out its top 14 px, where the mini buttons sit. Switching
            // from auto to manual copies the current auto yaw into manualYaw, so the model does
            // not jump when dragging begins.
            if (mx >= chX && mx < chX + CHAMBER_W && my >= chY && my < chY + CHAMBER_H - 14) {
                if (autoRotate) {
                    Minecraft mc = Minecraft.getInstance();
                    long tick = mc.level != null ? mc.level.getGameTime() : (System.currentTimeMillis() / 50L);
                    manualYaw = (tick % 225L) * 1.6f;
                    autoRotate = false;
                }
                draggingChamber = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dragX, double dragY) {
        if (confirmModalOpen) return true;

        if (draggingChamber && button == 0) {
            // Horizontal drag turns the model at 2.2 degrees per pixel, and vertical drag tilts it
            // at 1.2 degrees per pixel, with pitch kept within ±35 degrees.
            manualYaw -= (float) dragX * 2.2f;
            manualPitch = Mth.clamp(manualPitch + (float) dragY * 1.2f, -35.0f, 35.0f);
            return true;
        }
        return super.mouseDragged(mx, my, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Ends a chamber drag on left-button release wherever the cursor is, so releasing outside
        // the chamber still stops it.
        if (button == 0 && draggingChamber) {
            draggingChamber = false;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double deltaX, double deltaY) {
        if (confirmModalOpen) return true;

        int gx = guiLeft();
        int gy = guiTop();

        // Scrolling down, a negative deltaY, moves the list one row forward; the region covers the
        // list column with a few pixels of margin.
        if (mx >= gx + 7 && mx <= gx + 113 && my >= gy + 30 && my <= gy + 193) {
            scrollList(deltaY < 0 ? 1 : -1);
            return true;
        }
        if (mx >= gx + 119 && mx <= gx + 228 && my >= gy + 80 && my <= gy + 127) {
            // Scrolls the description by one 7 px line per notch. Only the lower bound is enforced
            // here; drawClassifiedDossier clamps the upper bound on the next frame.
            descScrollOffset = Math.max(0, descScrollOffset + (deltaY < 0 ? 7 : -7));
            return true;
        }
        if (mx >= gx + CHAMBER_X && mx <= gx + CHAMBER_X + CHAMBER_W
                && my >= gy + CHAMBER_Y && my <= gy + CHAMBER_Y + CHAMBER_H) {
            // Scroll-to-zoom uses steps of 0.12, within the same [0.5, 1.85] range as the zoom
            // buttons.
            holoZoom = Mth.clamp(holoZoom + (deltaY > 0 ? 0.12f : -0.12f), 0.5f, 1.85f);
            return true;
        }
        return super.mouseScrolled(mx, my, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // With the modal open, key 256 closes it and keys 257 and 335 confirm it; every other key
        // is swallowed, so it cannot reach the default handling in super.keyPressed.
        if (confirmModalOpen) {
            if (keyCode == 256) { confirmModalOpen = false; return true; }
            if (keyCode == 257 || keyCode == 335) { confirmAndSummon(); return true; }
            return true;
        }

        // Moves the selection one entry forward and stops at the last entry; with nothing
        // selected, idx -1 makes next 0. The list scrolls by one row when the new selection falls
        // below the visible window.
        if (keyCode == 264) {
            if (!bossList.isEmpty()) {
                int idx = selectedBoss != null ? bossList.indexOf(selectedBoss) : -1;
                int next = Math.min(bossList.size() - 1, idx + 1);
                onBossSelected(bossList.get(next));
                if (next >= scrollOffset + MAX_VISIBLE_ROWS) scrollList(1);
            }
            return true;
        }
        if (keyCode == 265) {
            if (!bossList.isEmpty()) {
                // The default idx of 1 when nothing is selected makes prev land on 0, which
                // matches the forward key selecting the first boss.
                int idx = selectedBoss != null ? bossList.indexOf(selectedBoss) : 1;
                int prev = Math.max(0, idx - 1);
                onBossSelected(bossList.get(prev));
                if (prev < scrollOffset) scrollList(-1);
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void onBossSelected(BossData boss) {
        this.selectedBoss = boss;
        // Resets the description scroll so that a newly selected boss's text starts at the top.
        this.descScrollOffset = 0;
        refreshButtonStates();
    }

    /**
     * Only opens the confirmation dialog, and only when a boss is selected and affordable; the
     * actual request is sent from confirmAndSummon.
     */
    private void handleSummon() {
        if (selectedBoss == null) return;
        int owned = countPlayerNetheriteCoins();
        if (owned < selectedBoss.getCost()) return;
        confirmModalOpen = true;
    }

    private void confirmAndSummon() {
        // Rechecks selection and coins, because the inventory can change while the modal is open
        // and the keyboard confirm path does not check button state; both failure cases just close
        // the modal.
        if (selectedBoss == null) { confirmModalOpen = false; return; }
        int owned = countPlayerNetheriteCoins();
        if (owned < selectedBoss.getCost()) { confirmModalOpen = false; return; }

        // Sends only the boss id, then closes the screen; the fight and cooldown checks done by
        // refreshButtonStates are not repeated here.
        PacketDistributor.sendToServer(new C2SSummonBossPacket(selectedBoss.getId()));
        confirmModalOpen = false;
        onClose();
    }

    private void drawConfirmationModal(GuiGraphics g, int mx, int my) {
        if (selectedBoss == null) return;

        int mw = MODAL_W;
        int mh = MODAL_H;
        int x0 = (width - mw) / 2;
        int y0 = (height - mh) / 2;

        PoseStack pose = g.pose();
        pose.pushPose();
        // The z offset of 350 puts the modal above the widgets and the preview model, and the
        // full-screen translucent fill dims everything behind it.
        pose.translate(0.0f, 0.0f, 350.0f);

        g.fill(0, 0, width, height, 0xBC04070E);
        g.fill(x0, y0, x0 + mw, y0 + mh, 0xF50B111E);
        drawHollowRect(g, x0, y0, mw, mh, COL_CRIMSON);
        g.fill(x0 + 1, y0 + 1, x0 + mw - 1, y0 + 21, 0xFF3A0F18);
        g.fill(x0, y0, x0 + mw, y0 + 2, COL_CRIMSON);

        drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.boss_summoning.modal.title"),
                x0 + mw/2, y0 + 7, 0.82f, mw - 16, COL_AMBER);

        int totalSec = selectedBoss.getTimeLimitSeconds();
        String timeStr = String.format(Locale.ROOT, "%02d:%02d", totalSec / 60, totalSec % 60);
        // Uses the raw name string, not the name component, alongside the cost and the mm:ss time
        // limit.
        String summary = "\u25C8 " + selectedBoss.getName() + "  |  " + selectedBoss.getCost() + "x Netherita  |  \u23F1 " + timeStr;
        drawConstrainedCenteredString(g, font, Component.literal(summary), x0 + mw/2, y0 + 27, 0.70f, mw - 18, COL_CYAN);

        Component warnComp = Component.translatable("gui.minefield.boss_summoning.modal.warning");
        float textScale = 0.72f;
        int wrapW = (int) ((mw - 24) / textScale);
        List<FormattedCharSequence> lines = font.split(warnComp, wrapW);
        int ly = y0 + 42;
        for (int i = 0; i < lines.size(); i++) {
            // Stops adding lines before they reach the button area; with 8 px line steps from
            // y0+42, at most 7 lines fit (ly = 42 to 94), because 102+7 reaches the y0+102 limit.
            if (ly + 7 >= y0 + mh - 32) break;
            pose.pushPose();
            pose.translate(x0 + 12, ly, 0);
            pose.scale(textScale, textScale, 1.0f);
            g.drawString(font, lines.get(i), 0, 0, COL_STEEL_LIGHT, false);
            pose.popPose();
            ly += 8;
        }

        // These button rectangles must match the hit tests in mouseClicked; confirmX works out to
        // x0+128, and btnY to y0+108.
        int btnY = y0 + mh - 26;
        int btnW = 108;
        int btnH = 18;
        int cancelX = x0 + 12;
        int confirmX = x0 + mw - btnW - 12;

        boolean hovCancel = mx >= cancelX && mx < cancelX + btnW && my >= btnY && my < btnY + btnH;
        g.fill(cancelX, btnY, cancelX + btnW, btnY + btnH, hovCancel ? 0xFF1E293B : 0xFF111827);
        drawHollowRect(g, cancelX, btnY, btnW, btnH, hovCancel ? COL_WHITE : COL_STEEL_MUTED);
        drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.boss_summoning.modal.cancel"),
                cancelX + btnW/2, btnY + 6, 0.70f, btnW - 8, hovCancel ? COL_WHITE : COL_STEEL_LIGHT);

        boolean hovConfirm = mx >= confirmX && mx < confirmX + btnW && my >= btnY && my < btnY + btnH;
        g.fill(confirmX, btnY, confirmX + btnW, btnY + btnH, hovConfirm ? 0xFF881327 : 0xFF580D1B);
        drawHollowRect(g, confirmX, btnY, btnW, btnH, hovConfirm ? COL_AMBER : COL_CRIMSON);
        drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.boss_summoning.modal.confirm"),
                confirmX + btnW/2, btnY + 6, 0.70f, btnW - 8, hovConfirm ? COL_AMBER : COL_WHITE);

        pose.popPose();
    }

    private void scrollList(int delta) {
        // Clamps to [0, size-6]; for example, with 8 bosses the offset stays within 0 to 2, and
        // with 6 or fewer bosses it is always 0.
        int maxOffset = Math.max(0, bossList.size() - MAX_VISIBLE_ROWS);
        scrollOffset = Mth.clamp(scrollOffset + delta, 0, maxOffset);
    }

    private int getTotalMinions(BossData boss) {
        int sum = 0;
        // Negative counts add nothing, so a bad config entry cannot lower the total.
        for (BossData.SecondaryEntitySpawn sec : boss.getSecondaryEntities()) sum += Math.max(0, sec.getCount());
        return sum;
    }

    private String getPrimaryMinionName(BossData boss) {
        // Returns an empty string when there are no spawns; the caller only uses this when the
        // total is greater than 0.
        if (boss.getSecondaryEntities().isEmpty()) return "";
        BossData.SecondaryEntitySpawn first = boss.getSecondaryEntities().get(0);
        String name = BuiltInRegistries.ENTITY_TYPE.getOptional(first.getEntityType())
                .map(t -> t.getDescription().getString())
                .orElse(String.valueOf(first.getEntityType()));
        if (boss.getSecondaryEntities().size() > 1) {
            return name + " (+" + (boss.getSecondaryEntities().size() - 1) + ")";
        }
        return name;
    }

    /**
     * Converts GUI coordinates to window pixels and flips y, because the scissor box starts at the
     * bottom-left. For example, at GUI scale 2 in a 720 px window, y=49 and h=123 give sy=98,
     * sh=246 and a bottom edge at 720-98-246 = 376.
     */
    private void enableScissorGui(int x, int y, int w, int h) {
        Minecraft mc = Minecraft.getInstance();
        double gs = mc.getWindow().getGuiScale();
        int winH = mc.getWindow().getHeight();
        int sx = (int) Math.round(x * gs);
        int sy = (int) Math.round(y * gs);
        int sw = Math.max(1, (int) Math.round(w * gs));
        int sh = Math.max(1, (int) Math.round(h * gs));
        RenderSystem.enableScissor(sx, winH - sy - sh, sw, sh);
    }

    /**
     * Draws a 1 px border as four fills; the side strips leave out the corner pixels, so no pixel
     * is drawn twice.
     */
    private static void drawHollowRect(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Draws at maxScale unless the text would exceed maxW, in which case it shrinks the text to
     * fit exactly. For example, 200 px of text at 0.8 would be 160 px, more than a maxW of 96, so
     * the scale becomes 0.48. Empty text draws nothing, and a maxW of 0 or less disables the
     * limit.
     */
    private static void drawConstrainedString(GuiGraphics g, Font font, Component text, int x, int y, float maxScale, int maxW, int color, boolean shadow) {
        int rawW = font.width(text);
        if (rawW <= 0) return;
        float scale = maxScale;
        if (rawW * scale > maxW && maxW > 0) scale = (float) maxW / rawW;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1.0f);
        g.drawString(font, text, 0, 0, color, shadow);
        pose.popPose();
    }

    /**
     * Same shrink-to-fit rule, but centres the scaled width on centerX and always draws with a
     * shadow.
     */
    private static void drawConstrainedCenteredString(GuiGraphics g, Font font, Component text, int centerX, int y, float maxScale, int maxW, int color) {
        int rawW = font.width(text);
        if (rawW <= 0) return;
        float scale = maxScale;
        if (rawW * scale > maxW && maxW > 0) scale = (float) maxW / rawW;
        float drawX = centerX - (rawW * scale) / 2.0f;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(drawX, y, 0);
        pose.scale(scale, scale, 1.0f);
        g.drawString(font, text, 0, 0, color, true);
        pose.popPose();
    }

    /**
     * Same shrink-to-fit rule, but ends the scaled text at rightX; the list uses it for the cost
     * tag.
     */
    private static void drawConstrainedRightString(GuiGraphics g, Font font, Component text, int rightX, int y, float maxScale, int maxW, int color) {
        int rawW = font.width(text);
        if (rawW <= 0) return;
        float scale = maxScale;
        if (rawW * scale > maxW && maxW > 0) scale = (float) maxW / rawW;
        float drawX = rightX - (rawW * scale);
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(drawX, y, 0);
        pose.scale(scale, scale, 1.0f);
        g.drawString(font, text, 0, 0, color, false);
        pose.popPose();
    }

    private int guiLeft() { return (width - GUI_W) / 2; }
    private int guiTop() { return (height - GUI_H) / 2; }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    public boolean isPauseScreen() { return false; }

    /**
     * A textured button whose atlas strip and text colour follow three states: disabled first,
     * then hovered or focused, then normal.
     */
    private class ScpActionButton extends AbstractWidget {
        private final int uNormal;
        private final int uHover;
        private final int uDisabled;
        private final int v;
        private final Runnable onPress;

        public ScpActionButton(int x, int y, int w, int h, int uNormal, int uHover, int uDisabled, int v, Component message, Runnable onPress) {
            super(x, y, w, h, message);
            this.uNormal = uNormal;
            this.uHover = uHover;
            this.uDisabled = uDisabled;
            this.v = v;
            this.onPress = onPress;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int u = !active ? uDisabled : (isHoveredOrFocused() ? uHover : uNormal);
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            g.blit(BG_TEXTURE, getX(), getY(), u, v, width, height, TEX_W, TEX_H);

            int textColor = !active ? COL_STEEL_DIM : (isHoveredOrFocused() ? COL_AMBER : COL_WHITE);
            // (height-6)/2 centres the roughly 6 px tall scaled text vertically; for an 18 px
            // button, it starts 6 px down.
            drawConstrainedCenteredString(g, font, getMessage(), getX() + width/2, getY() + (height - 6)/2, 0.72f, width - 8, textColor);
        }

        @Override
        public void onClick(double mx, double my) {
            // Clicks on an inactive button are ignored, with no sound.
            if (active) {
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                onPress.run();
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narration) {
            defaultButtonNarrationText(narration);
        }
    }

    /**
     * A fixed 12x12 textured button that shows a single symbol and has no disabled state: clicks
     * always run onPress.
     */
    private class ScpMiniButton extends AbstractWidget {
        private final String symbol;
        private final Component tooltip;
        private final Runnable onPress;

        public ScpMiniButton(int x, int y, String symbol, Component tooltip, Runnable onPress) {
            super(x, y, 12, 12, Component.literal(symbol));
            this.symbol = symbol;
            this.tooltip = tooltip;
            this.onPress = onPress;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            int u = isHoveredOrFocused() ? 14 : 0;
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            g.blit(BG_TEXTURE, getX(), getY(), u, 304.0f, 12, 12, TEX_W, TEX_H);

            int col = isHoveredOrFocused() ? COL_CYAN : COL_STEEL_LIGHT;
            drawConstrainedCenteredString(g, font, Component.literal(symbol), getX() + 6, getY() + 3, 0.65f, 10, col);

            // The tooltip appears only on mouse hover, not on keyboard focus; it is drawn inside
            // the widget, so later layers such as the modal can cover it.
            if (isHovered()) {
                g.renderTooltip(font, tooltip, mx, my);
            }
        }

        @Override
        public void onClick(double mx, double my) {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.25f));
            onPress.run();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narration) {
            defaultButtonNarrationText(narration);
        }
    }
}
