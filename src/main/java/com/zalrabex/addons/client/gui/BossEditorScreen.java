/*
 * Client-side editor for boss definitions: a sidebar lists the bosses held by BossConfigManager,
 * and two tabs edit one boss's general fields and its list of secondary spawns (minions).
 * Selecting a row or pressing New fills the EditBoxes and the working minion list. Save validates
 * the form, builds a BossData and sends it to the server as JSON together with the id the form was
 * loaded from; Delete needs two clicks within four seconds. The server's reply arrives through
 * onServerFeedback, which reloads the list from the config cache and reselects a boss, and
 * onBossConfigUpdated refreshes the form after outside changes. render and mouseClicked both use
 * the same hard-coded rectangles, so any layout number must change in both places together.
 */
package com.zalrabex.addons.client.gui;

import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.config.BossData;
import com.zalrabex.addons.config.GsonUtils;
import com.zalrabex.addons.network.C2SDeleteBossPacket;
import com.zalrabex.addons.network.C2SSaveBossPacket;
import com.zalrabex.addons.network.S2CBossEditorFeedbackPacket;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * All coordinates are offsets from guiLeft and guiTop, so the fixed GUI_W by GUI_H frame stays
 * centred at any window size.
 */
public class BossEditorScreen extends Screen {

    /**
     * Frame size used for centring; for example, a 480 px wide window gives a left edge of (480 −
     * 368) / 2 = 56.
     */
    private static final int GUI_W = 368;
    private static final int GUI_H = 278;

    /**
     * Sidebar rectangle relative to the frame. Rows start 16 px below its top and are 23 px apart,
     * so seven rows end at 16 + 6·23 + 20 = 174, inside the 194 px height. The New button sits 4
     * px below the sidebar.
     */
    private static final int SIDEBAR_X = 8;
    private static final int SIDEBAR_Y = 28;
    private static final int SIDEBAR_W = 104;
    private static final int SIDEBAR_H = 194;
    /**
     * Visible sidebar rows. bossScroll is clamped to the list size minus this value, so 10 bosses
     * allow offsets 0 to 3.
     */
    private static final int MAX_BOSS_ROWS = 7;

    /**
     * Order used by cycleSkyTheme; a value not in this list cycles to the first entry.
     */
    private static final String[] SKY_THEMES = {"bloodfury", "void_abyss", "frost_eclipse", "toxic_containment", "solar_forge"};

    /**
     * Order used by cycleScpClass; new drafts start on EUCLID.
     */
    private static final String[] SCP_CLASSES = {"SAFE", "EUCLID", "KETER", "APOLLYON", "NEUTRALIZED"};

    private static final int COL_BG_DARK   = 0xEE070B14;
    private static final int COL_PANEL     = 0xFF0A1120;
    private static final int COL_BORDER    = 0xFF1E2D45;
    private static final int COL_CYAN      = 0xFF38BDF8;
    private static final int COL_CYAN_GLOW = 0xFF00E5FF;
    private static final int COL_AMBER     = 0xFFF59E0B;
    private static final int COL_GREEN     = 0xFF34D399;
    private static final int COL_RED       = 0xFFF87171;
    private static final int COL_WHITE     = 0xFFF1F5F9;
    private static final int COL_MUTED     = 0xFF94A3B8;

    /**
     * Only compared case-insensitively with "mysql" to pick the header badge. A null argument
     * becomes "file", which shows the JSON badge.
     */
    private final String storageMode;
    /**
     * When set, closing returns to this screen instead of closing the GUI.
     */
    @Nullable
    private final Screen parentScreen;

    private enum EditorTab { GENERAL, MINIONS }

    private final List<BossData> bossList = new ArrayList<>();
    /**
     * Preview entities keyed by the trimmed entity-id text. Null results are stored too, so an id
     * whose creation failed is not retried until onClose clears the map.
     */
    private final Map<String, LivingEntity> previewCache = new HashMap<>();
    private EditorTab currentTab = EditorTab.GENERAL;
    /**
     * Id of the boss the form was loaded from, or empty for a new draft. It decides sidebar
     * highlighting and whether Delete is enabled, and it is sent with every save.
     */
    private String editingOriginalId = "";
    private int bossScroll = 0;

    private EditBox idBox, nameBox, descBox, entityBox;
    private EditBox spawnXBox, spawnYBox, spawnZBox;
    private EditBox safeXBox, safeYBox, safeZBox;
    private EditBox radiusBox, costBox, scaleBox, timeLimitBox;
    private EditBox skyThemeBox;
    /**
     * Kept outside an EditBox because only the cycle button changes it.
     */
    private String selectedScpClass = "EUCLID";

    /**
     * Editable list of the boss's secondary spawns. Changes stay local until handleSave copies
     * this list into the payload.
     */
    private final List<BossData.SecondaryEntitySpawn> workingMinions = new ArrayList<>();
    private int minionScroll = 0;
    /**
     * -1 means the minion form adds a new entry; any other value is the list index the form will
     * overwrite.
     */
    private int selectedMinionIndex = -1;
    private EditBox minionEntityBox, minionCountBox, minionXBox, minionYBox, minionZBox;

    private final List<String> entitySuggestions = new ArrayList<>();
    /**
     * Records which entity box produced entitySuggestions, so the overlay is shown and placed only
     * under that box.
     */
    private boolean suggestionsForMinion = false;

    private String feedbackMessage = "";
    private boolean feedbackSuccess = true;
    /**
     * Deadline in Util.getMillis time; after it passes, the footer falls back to the hint text.
     */
    private long feedbackExpireMs = 0L;
    /**
     * 0 or any past time means Delete is unarmed; a future time means the next Delete click sends
     * the request.
     */
    private long deleteConfirmExpireMs = 0L;

    public BossEditorScreen(String storageMode, @Nullable Screen parentScreen) {
        super(Component.translatable("gui.minefield.boss_editor.title"));
        this.storageMode = storageMode != null ? storageMode : "file";
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        super.init();
        // init can run more than once on one screen, so boxes from an earlier call are removed
        // before new ones are created.
        clearWidgets();
        int px = guiLeft();
        int py = guiTop();

        // Boxes sit at fixed offsets that the render methods and mouseClicked assume; the last
        // argument caps the typed length.
        idBox    = createBox(px + 122, py + 58,  170, 13, 64);
        nameBox  = createBox(px + 122, py + 82,  170, 13, 120);
        descBox  = createBox(px + 122, py + 106, 170, 13, 256);
        entityBox = createBox(px + 122, py + 130, 152, 13, 160);
        // Every edit recomputes the suggestion list for the general-tab entity box.
        entityBox.setResponder(v -> updateEntitySuggestions(v, false));

        spawnXBox = createBox(px + 178, py + 150, 42, 13, 10);
        spawnYBox = createBox(px + 223, py + 150, 38, 13, 10);
        spawnZBox = createBox(px + 264, py + 150, 42, 13, 10);

        safeXBox  = createBox(px + 178, py + 168, 42, 13, 10);
        safeYBox  = createBox(px + 223, py + 168, 38, 13, 10);
        safeZBox  = createBox(px + 264, py + 168, 42, 13, 10);

        radiusBox    = createBox(px + 154, py + 188, 42, 13, 6);
        costBox      = createBox(px + 234, py + 188, 42, 13, 6);
        scaleBox     = createBox(px + 314, py + 188, 42, 13, 6);
        timeLimitBox = createBox(px + 154, py + 208, 48, 13, 6);
        skyThemeBox  = createBox(px + 244, py + 208, 94, 13, 48);

        // Minion boxes overlap general-tab positions. syncWidgetVisibility shows only the current
        // tab's set, so hidden boxes are neither drawn nor take clicks.
        minionEntityBox = createBox(px + 122, py + 148, 176, 13, 160);
        minionEntityBox.setResponder(v -> updateEntitySuggestions(v, true));
        minionCountBox  = createBox(px + 320, py + 148, 36, 13, 4);

        minionXBox = createBox(px + 148, py + 168, 42, 13, 10);
        minionYBox = createBox(px + 193, py + 168, 38, 13, 10);
        minionZBox = createBox(px + 234, py + 168, 42, 13, 10);

        // Because init recreates every box, the form is refilled from BossConfigManager. It loads
        // the boss being edited if it still exists, else the first boss when no boss was being
        // edited, else a fresh draft.
        reloadBossListFromCache();
        if (editingOriginalId.isEmpty() && !bossList.isEmpty()) {
            loadBossIntoForm(bossList.getFirst());
        } else if (!editingOriginalId.isEmpty() && BossConfigManager.getBossData(editingOriginalId) != null) {
            loadBossIntoForm(BossConfigManager.getBossData(editingOriginalId));
        } else {
            loadNewBossDraft();
        }
        syncWidgetVisibility();
    }

    /**
     * Each box is registered as a renderable widget, so render's loop draws it and the screen
     * routes input to it.
     */
    private EditBox createBox(int x, int y, int w, int h, int maxLen) {
        EditBox box = new EditBox(font, x, y, w, h, Component.empty());
        box.setMaxLength(maxLen);
        box.setTextColor(COL_WHITE);
        addRenderableWidget(box);
        return box;
    }

    /**
     * Must run after init and after any tab change; otherwise boxes from both tabs would draw over
     * each other.
     */
    private void syncWidgetVisibility() {
        boolean gen = currentTab == EditorTab.GENERAL;
        boolean min = currentTab == EditorTab.MINIONS;

        idBox.visible = gen; nameBox.visible = gen; descBox.visible = gen;
        entityBox.visible = gen; spawnXBox.visible = gen; spawnYBox.visible = gen;
        spawnZBox.visible = gen; safeXBox.visible = gen; safeYBox.visible = gen;
        safeZBox.visible = gen; radiusBox.visible = gen; costBox.visible = gen;
        scaleBox.visible = gen; timeLimitBox.visible = gen; skyThemeBox.visible = gen;

        minionEntityBox.visible = min; minionCountBox.visible = min;
        minionXBox.visible = min;      minionYBox.visible = min; minionZBox.visible = min;
    }

    /**
     * Copies the config map's values in its iteration order. It then clamps the scroll so a
     * shorter list cannot leave the sidebar scrolled past its end.
     */
    private void reloadBossListFromCache() {
        bossList.clear();
        bossList.addAll(BossConfigManager.getBossDataMap().values());
        int maxOff = Math.max(0, bossList.size() - MAX_BOSS_ROWS);
        bossScroll = Mth.clamp(bossScroll, 0, maxOff);
    }

    /**
     * Fills every field from a stored boss and resets minion selection, suggestions and delete
     * arming; a null boss leaves the form unchanged.
     */
    private void loadBossIntoForm(BossData boss) {
        if (boss == null) return;
        editingOriginalId = boss.getId() != null ? boss.getId() : "";
        idBox.setValue(editingOriginalId);
        nameBox.setValue(boss.getName());
        descBox.setValue(boss.getDescription());
        // A missing entity type shows minecraft:wither instead.
        entityBox.setValue(boss.getBossEntityType() != null ? boss.getBossEntityType().toString() : "minecraft:wither");

        BlockPos sp = boss.getMainSpawnPos();
        spawnXBox.setValue(String.valueOf(sp.getX()));
        spawnYBox.setValue(String.valueOf(sp.getY()));
        spawnZBox.setValue(String.valueOf(sp.getZ()));

        BlockPos sf = boss.getSafeZonePos();
        safeXBox.setValue(String.valueOf(sf.getX()));
        safeYBox.setValue(String.valueOf(sf.getY()));
        safeZBox.setValue(String.valueOf(sf.getZ()));

        // Radius is shown as at least 1 and cost as at least 0. A scale of 0 or less shows as
        // 1.00. Locale.US keeps a dot separator, so 1.5 becomes "1.50".
        radiusBox.setValue(String.valueOf(Math.max(1, boss.getArenaClearRadius())));
        costBox.setValue(String.valueOf(Math.max(0, boss.getCost())));
        scaleBox.setValue(String.format(Locale.US, "%.2f", boss.getScale() > 0f ? boss.getScale() : 1f));
        timeLimitBox.setValue(String.valueOf(boss.getTimeLimitSeconds()));
        skyThemeBox.setValue(boss.getSkyTheme());
        selectedScpClass = boss.getScpClass();

        workingMinions.clear();
        // Entries are added to this screen's own list, so adding or removing minions here does not
        // change the boss's list.
        workingMinions.addAll(boss.getSecondaryEntities());
        selectedMinionIndex = -1; minionScroll = 0; clearMinionForm();
        entitySuggestions.clear(); deleteConfirmExpireMs = 0L;
    }

    /**
     * Prefills a new boss: the id and name use the list size plus one, so three listed bosses give
     * boss_4. Both spawn and safe zone take the player's block position.
     */
    private void loadNewBossDraft() {
        editingOriginalId = "";
        int nextNum = bossList.size() + 1;
        idBox.setValue("boss_" + nextNum);
        nameBox.setValue("Nuevo Boss " + nextNum);
        descBox.setValue("");
        entityBox.setValue("minecraft:wither");

        BlockPos pos = currentPlayerPos();
        spawnXBox.setValue(String.valueOf(pos.getX())); spawnYBox.setValue(String.valueOf(pos.getY())); spawnZBox.setValue(String.valueOf(pos.getZ()));
        safeXBox.setValue(String.valueOf(pos.getX()));  safeYBox.setValue(String.valueOf(pos.getY()));  safeZBox.setValue(String.valueOf(pos.getZ()));

        radiusBox.setValue("24"); costBox.setValue("1"); scaleBox.setValue("1.50"); timeLimitBox.setValue("420");
        skyThemeBox.setValue("bloodfury");
        selectedScpClass = "EUCLID";
        workingMinions.clear(); selectedMinionIndex = -1; minionScroll = 0; clearMinionForm();
        entitySuggestions.clear(); deleteConfirmExpireMs = 0L;
    }

    /**
     * Looks up the trimmed, lowercased box text in SKY_THEMES and moves to the next entry. An
     * unknown or custom value has index -1, so it wraps to index 0 (bloodfury), and the last entry
     * also wraps to the first.
     */
    private void cycleSkyTheme() {
        String cur = skyThemeBox.getValue().trim().toLowerCase(Locale.ROOT);
        int idx = -1;
        for (int i = 0; i < SKY_THEMES.length; i++) { if (SKY_THEMES[i].equals(cur)) { idx = i; break; } }
        skyThemeBox.setValue(SKY_THEMES[(idx + 1) % SKY_THEMES.length]);
    }

    /**
     * Same cycling as the sky theme: an unrecognised class has index -1 and so becomes SAFE, and
     * NEUTRALIZED wraps back to SAFE.
     */
    private void cycleScpClass() {
        int idx = -1;
        for (int i = 0; i < SCP_CLASSES.length; i++) { if (SCP_CLASSES[i].equals(selectedScpClass)) { idx = i; break; } }
        selectedScpClass = SCP_CLASSES[(idx + 1) % SCP_CLASSES.length];
    }

    /**
     * The input is normalized by BossData first. Any result other than the four named cases,
     * including EUCLID, gets the amber colour.
     */
    private static int getScpClassColor(String scpClass) {
        return switch (BossData.normalizeScpClass(scpClass)) {
            case "SAFE"        -> 0xFF22C55E;
            case "KETER"       -> 0xFFEF4444;
            case "APOLLYON"    -> 0xFFC084FC;
            case "NEUTRALIZED" -> 0xFFD1D5DB;
            default            -> COL_AMBER;
        };
    }

    /**
     * Button text for a class; the default branch covers EUCLID and every other normalized value.
     */
    private static String getScpClassDisplayLabel(String scpClass) {
        return switch (BossData.normalizeScpClass(scpClass)) {
            case "SAFE"        -> "CLASE SEGURA (SAFE)";
            case "KETER"       -> "CLASE KETER";
            case "APOLLYON"    -> "CLASE APOLLYON";
            case "NEUTRALIZED" -> "NEUTRALIZADA";
            default            -> "CLASE EUCLID";
        };
    }

    /**
     * Resets the minion form to two skeletons at the player's position and returns to add mode by
     * clearing the selection.
     */
    private void clearMinionForm() {
        selectedMinionIndex = -1;
        minionEntityBox.setValue("minecraft:skeleton"); minionCountBox.setValue("2");
        BlockPos p = currentPlayerPos();
        minionXBox.setValue(String.valueOf(p.getX())); minionYBox.setValue(String.valueOf(p.getY())); minionZBox.setValue(String.valueOf(p.getZ()));
    }

    /**
     * Falls back to 0, 64, 0 when there is no client or no player.
     */
    private BlockPos currentPlayerPos() {
        return (minecraft != null && minecraft.player != null) ? minecraft.player.blockPosition() : new BlockPos(0, 64, 0);
    }

    /**
     * Handles the server's reply to a save or delete. Every reply shows its message for 4.5 s and
     * disarms Delete. Only a success reloads the list and selects the named boss, otherwise the
     * first boss, or a new draft if the list is empty. A failure leaves the form as typed so it
     * can be corrected.
     */
    public void onServerFeedback(S2CBossEditorFeedbackPacket pkt) {
        feedbackMessage = pkt.message() != null ? pkt.message() : "";
        feedbackSuccess = pkt.success();
        feedbackExpireMs = Util.getMillis() + 4500L;
        deleteConfirmExpireMs = 0L;
        if (pkt.success()) {
            reloadBossListFromCache();
            if (pkt.selectedBossId() != null && !pkt.selectedBossId().isBlank()) {
                BossData updated = BossConfigManager.getBossData(pkt.selectedBossId());
                // If the named boss is not in the cache, the current form stays.
                if (updated != null) loadBossIntoForm(updated);
            } else if (!bossList.isEmpty()) {
                loadBossIntoForm(bossList.getFirst());
            } else {
                loadNewBossDraft();
            }
        }
    }

    /**
     * Refreshes the list after the config cache changes elsewhere. The edited boss is reloaded
     * from the cache, which replaces unsaved edits; if it no longer exists, the form is left as it
     * is.
     */
    public void onBossConfigUpdated() {
        reloadBossListFromCache();
        if (!editingOriginalId.isEmpty()) {
            BossData refreshed = BossConfigManager.getBossData(editingOriginalId);
            if (refreshed != null) loadBossIntoForm(refreshed);
        }
    }

    @Override
    public void onClose() {
        // Cached preview entities are dropped on close and recreated on next use.
        previewCache.clear();
        if (parentScreen != null && minecraft != null) {
            // A BossSummoningScreen parent is told to refresh before it is shown again, since
            // bosses may have changed while editing.
            if (parentScreen instanceof BossSummoningScreen bss) {
                bss.onBossConfigUpdated();
            }
            minecraft.setScreen(parentScreen);
            return;
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Panels are drawn first, then the widgets, then the suggestion overlay
        // above them, then the footer.
        renderBackground(g, mouseX, mouseY, partialTick);
        int px = guiLeft(); int py = guiTop();
        long now = Util.getMillis();

        g.fill(px, py, px + GUI_W, py + GUI_H, COL_BG_DARK);
        g.renderOutline(px, py, GUI_W, GUI_H, COL_BORDER);
        g.fill(px, py, px + GUI_W, py + 2, COL_CYAN);
        g.fill(px + 2, py + 2, px + GUI_W - 2, py + 23, 0xFF0B1324);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.title"), px + 10, py + 8, 0.85f, 240, COL_WHITE, true);

        // Only storageMode decides the badge; any value other than mysql shows the JSON badge in
        // amber.
        String modeLabel = "mysql".equalsIgnoreCase(storageMode) ? "DB: MySQL" : "DB: JSON";
        int modeCol = "mysql".equalsIgnoreCase(storageMode) ? COL_GREEN : COL_AMBER;
        drawConstrainedString(g, font, Component.literal(modeLabel), px + GUI_W - 70, py + 9, 0.65f, 62, modeCol, true);

        renderSidebar(g, px, py, mouseX, mouseY);
        renderTabs(g, px, py, mouseX, mouseY);
        if (currentTab == EditorTab.GENERAL) renderGeneralTab(g, px, py, mouseX, mouseY, partialTick);
        else                                 renderMinionsTab(g, px, py, mouseX, mouseY);

        // Widgets are drawn here by hand rather than through super.render, so the suggestion
        // overlay and footer can follow them.
        for (Renderable renderable : this.renderables) {
            renderable.render(g, mouseX, mouseY, partialTick);
        }
        renderEntitySuggestionsOverlay(g, px, py, mouseX, mouseY);
        renderFooter(g, px, py, mouseX, mouseY, now);
    }

    /**
     * Rows show bossList starting at bossScroll. The highlighted row is the one whose id equals
     * editingOriginalId, so a new draft highlights none.
     */
    private void renderSidebar(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        int sx = px + SIDEBAR_X; int sy = py + SIDEBAR_Y;
        g.fill(sx, sy, sx + SIDEBAR_W, sy + SIDEBAR_H, COL_PANEL);
        g.renderOutline(sx, sy, SIDEBAR_W, SIDEBAR_H, COL_BORDER);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.boss_list"), sx + 5, sy + 4, 0.60f, 94, COL_CYAN, true);

        for (int i = 0; i < MAX_BOSS_ROWS && bossScroll + i < bossList.size(); i++) {
            BossData b = bossList.get(bossScroll + i);
            final int rx = sx + 4; final int ry = sy + 16 + i * 23; final int rw = SIDEBAR_W - 8; final int rh = 20;
            boolean selected = b.getId().equals(editingOriginalId);
            boolean hover = isOver(mouseX, mouseY, rx, ry, rw, rh);

            g.fill(rx, ry, rx + rw, ry + rh, selected ? 0xFF102A48 : (hover ? 0xFF111D33 : 0xFF070C16));
            g.renderOutline(rx, ry, rw, rh, selected ? COL_CYAN_GLOW : (hover ? COL_CYAN : 0xFF17253B));
            if (selected) g.fill(rx, ry, rx + 2, ry + rh, COL_CYAN_GLOW);
            drawConstrainedString(g, font, Component.literal(b.getName()), rx + 5, ry + 3, 0.62f, rw - 10, COL_WHITE, true);
            drawConstrainedString(g, font, Component.literal(b.getId()), rx + 5, ry + 11, 0.50f, rw - 10, COL_MUTED, false);
        }

        // The New button lies below the sidebar rectangle, at the same spot that mouseClicked
        // tests.
        final int nbY = sy + SIDEBAR_H + 4; final boolean nbHover = isOver(mouseX, mouseY, sx, nbY, SIDEBAR_W, 18);
        g.fill(sx, nbY, sx + SIDEBAR_W, nbY + 18, nbHover ? 0xFF0E7C5C : 0xFF095740);
        g.renderOutline(sx, nbY, SIDEBAR_W, 18, COL_GREEN);
        drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.boss_editor.btn_new"), sx + SIDEBAR_W / 2, nbY + 6, 0.66f, SIDEBAR_W - 8, COL_WHITE, true);
    }

    /**
     * These tab rectangles match mouseClicked: GENERAL at x + 118 and 82 wide, MINIONS 86 px
     * further right and 98 wide. The minion tab label receives the working list size.
     */
    private void renderTabs(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        int tx = px + 118; int ty = py + 28;
        drawTabBtn(g, tx, ty, 82, 16, currentTab == EditorTab.GENERAL, isOver(mouseX, mouseY, tx, ty, 82, 16), Component.translatable("gui.minefield.boss_editor.tab.general").getString());
        int tx2 = tx + 86;
        drawTabBtn(g, tx2, ty, 98, 16, currentTab == EditorTab.MINIONS, isOver(mouseX, mouseY, tx2, ty, 98, 16), Component.translatable("gui.minefield.boss_editor.tab.minions", workingMinions.size()).getString());
    }

    private void drawTabBtn(GuiGraphics g, int x, int y, int w, int h, boolean active, boolean hover, String label) {
        g.fill(x, y, x + w, y + h, active ? 0xFF102A48 : (hover ? 0xFF12223C : COL_PANEL));
        g.renderOutline(x, y, w, h, active ? COL_CYAN_GLOW : (hover ? COL_CYAN : COL_BORDER));
        drawConstrainedCenteredString(g, font, Component.literal(label), x + w / 2, y + 5, 0.62f, w - 8, active ? COL_CYAN_GLOW : COL_WHITE, active);
    }

    /**
     * Labels sit 9 px above their boxes. The cell beside the entity box shows a tick or a cross
     * depending on whether the text is a registered entity type.
     */
    private void renderGeneralTab(GuiGraphics g, int px, int py, int mouseX, int mouseY, float partial) {
        int panelX = px + 118; int panelY = py + 46; int panelW = 242; int panelH = 200;
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, COL_PANEL);
        g.renderOutline(panelX, panelY, panelW, panelH, COL_BORDER);

        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.id"), px + 122, py + 49, 0.56f, 160, COL_MUTED, false);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.name"), px + 122, py + 73, 0.56f, 160, COL_MUTED, false);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.desc"), px + 122, py + 97, 0.56f, 160, COL_MUTED, false);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.entity"), px + 122, py + 121, 0.56f, 160, COL_MUTED, false);

        boolean validEntity = isValidEntityId(entityBox.getValue());
        g.fill(px + 277, py + 130, px + 292, py + 143, validEntity ? 0xFF0B3B2E : 0xFF3F131A);
        g.renderOutline(px + 277, py + 130, 15, 13, validEntity ? COL_GREEN : COL_RED);
        drawConstrainedCenteredString(g, font, Component.literal(validEntity ? "✔" : "✖"), px + 285, py + 133, 0.65f, 12, validEntity ? COL_GREEN : COL_RED, true);

        int prevX = px + 298; int prevY = py + 50; int prevW = 58; int prevH = 92;
        g.fill(prevX, prevY, prevX + prevW, prevY + prevH, 0xFF050810);
        g.renderOutline(prevX, prevY, prevW, prevH, COL_BORDER);

        // A typo, or a type that is not a living entity, yields null and shows N/A.
        LivingEntity preview = getOrCreatePreview(entityBox.getValue());
        if (preview != null) {
            // Flushing before enabling the scissor keeps earlier buffered draws unclipped;
            // flushing again before disabling it clips the entity to the preview box.
            g.flush(); g.enableScissor(prevX + 1, prevY + 1, prevX + prevW - 1, prevY + prevH - 1);
            float bbH = Math.max(0.8f, preview.getBbHeight());
            // Scale aims at about 44 px of height. A 2.0-block entity gets 44 / 2 = 22. Small
            // entities use a height floor of 0.8, which gives 55, clamped to 34; very tall ones
            // clamp to 10.
            float fit = Mth.clamp(44.0f / bbH, 10.0f, 34.0f);
            // Yaw advances one degree every 25 ms, so a full turn takes 9 s.
            float yaw = ((Util.getMillis() / 25L) % 360L);
            renderLivingEntity(g, preview, prevX + prevW / 2, prevY + prevH - 12, fit, yaw);
            g.flush(); g.disableScissor();
        } else {
            drawConstrainedCenteredString(g, font, Component.literal("N/A"), prevX + prevW / 2, prevY + 42, 0.65f, prevW - 6, COL_RED, false);
        }

        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.spawn"), px + 122, py + 153, 0.58f, 54, COL_CYAN, false);
        drawMiniBtn(g, px + 310, py + 150, 46, 13, mouseX, mouseY, Component.translatable("gui.minefield.boss_editor.btn_my_pos").getString(), COL_CYAN);

        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.safe"), px + 122, py + 171, 0.58f, 54, COL_GREEN, false);
        drawMiniBtn(g, px + 310, py + 168, 46, 13, mouseX, mouseY, Component.translatable("gui.minefield.boss_editor.btn_my_pos").getString(), COL_GREEN);

        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.radius"), px + 122, py + 191, 0.56f, 30, COL_MUTED, false);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.cost"), px + 202, py + 191, 0.56f, 30, COL_AMBER, false);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.scale"), px + 282, py + 191, 0.56f, 30, COL_MUTED, false);

        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.time_limit"), px + 122, py + 211, 0.56f, 30, COL_CYAN, false);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.sky_theme"), px + 208, py + 211, 0.56f, 34, COL_AMBER, false);
        drawMiniBtn(g, px + 340, py + 208, 16, 13, mouseX, mouseY, "↻", COL_CYAN);

        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.scp_class"), px + 122, py + 229, 0.58f, 58, COL_MUTED, false);
        int clsCol = getScpClassColor(selectedScpClass);
        String clsBtnLabel = "◈ " + getScpClassDisplayLabel(selectedScpClass) + "  ↻";
        // Button colour and text follow the current class through the two class helpers.
        drawMiniBtn(g, px + 184, py + 226, 172, 14, mouseX, mouseY, clsBtnLabel, clsCol);
    }

    /**
     * Shows up to four entries starting at minionScroll, 20 px apart. The right 16 px of each row
     * is a delete cell, and the rest of the row selects it.
     */
    private void renderMinionsTab(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        int panelX = px + 118; int panelY = py + 46; int panelW = 242; int panelH = 200;
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, COL_PANEL);
        g.renderOutline(panelX, panelY, panelW, panelH, COL_BORDER);

        int listX = panelX + 4; int listY = panelY + 4; int listW = panelW - 8; int listH = 86;
        g.fill(listX, listY, listX + listW, listY + listH, 0xFF060A13);
        g.renderOutline(listX, listY, listW, listH, 0xFF17253B);

        if (workingMinions.isEmpty()) {
            drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.boss_editor.minions_empty"), listX + listW / 2, listY + listH / 2 - 4, 0.62f, listW - 12, COL_MUTED, false);
        } else {
            for (int i = 0; i < 4 && minionScroll + i < workingMinions.size(); i++) {
                int idx = minionScroll + i; BossData.SecondaryEntitySpawn sec = workingMinions.get(idx);
                final int rx = listX + 3; final int ry = listY + 3 + i * 20; final int rw = listW - 6;
                boolean sel = (idx == selectedMinionIndex); boolean hover = isOver(mouseX, mouseY, rx, ry, rw - 18, 18);

                g.fill(rx, ry, rx + rw, ry + 18, sel ? 0xFF102A48 : (hover ? 0xFF111D33 : COL_PANEL));
                g.renderOutline(rx, ry, rw, 18, sel ? COL_CYAN_GLOW : COL_BORDER);

                // A missing type or position shows as ? and 0,0,0, so a partial entry still
                // appears in the list.
                String entStr = sec.getEntityType() != null ? sec.getEntityType().toString() : "?";
                BlockPos p = sec.getSpawnPos() != null ? sec.getSpawnPos() : BlockPos.ZERO;
                String line = sec.getCount() + "x " + entStr + " (" + p.getX() + "," + p.getY() + "," + p.getZ() + ")";
                drawConstrainedString(g, font, Component.literal(line), rx + 5, ry + 5, 0.58f, rw - 24, COL_WHITE, false);

                boolean delHover = isOver(mouseX, mouseY, rx + rw - 16, ry + 2, 14, 14);
                g.fill(rx + rw - 16, ry + 2, rx + rw - 2, ry + 16, delHover ? 0xFF7F1D1D : 0xFF2B1218);
                drawConstrainedCenteredString(g, font, Component.literal("✖"), rx + rw - 9, ry + 5, 0.58f, 10, COL_RED, true);
            }
        }

        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.minion_entity"), px + 122, py + 139, 0.56f, 150, COL_MUTED, false);
        drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.field.minion_count"), px + 320, py + 139, 0.56f, 36, COL_MUTED, false);

        drawConstrainedString(g, font, Component.literal("Pos:"), px + 122, py + 171, 0.58f, 24, COL_MUTED, false);
        drawMiniBtn(g, px + 280, py + 168, 37, 13, mouseX, mouseY, Component.translatable("gui.minefield.boss_editor.btn_my_pos").getString(), COL_CYAN);
        drawMiniBtn(g, px + 319, py + 168, 37, 13, mouseX, mouseY, "= Boss", COL_AMBER);

        // The label reads update while a row is selected and add otherwise.
        String saveMinionLbl = selectedMinionIndex >= 0 ? Component.translatable("gui.minefield.boss_editor.btn_update_minion").getString() : Component.translatable("gui.minefield.boss_editor.btn_add_minion").getString();
        drawMiniBtn(g, px + 122, py + 190, 120, 15, mouseX, mouseY, saveMinionLbl, COL_GREEN);
        drawMiniBtn(g, px + 246, py + 190, 110, 15, mouseX, mouseY, Component.translatable("gui.minefield.boss_editor.btn_clear_minion").getString(), COL_MUTED);
    }

    /**
     * Drawn only while the box that produced the suggestions has focus and its tab is showing; the
     * list sits just below that box.
     */
    private void renderEntitySuggestionsOverlay(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        if (entitySuggestions.isEmpty()) return;
        boolean active = (!suggestionsForMinion && currentTab == EditorTab.GENERAL && entityBox.isFocused())
                || (suggestionsForMinion && currentTab == EditorTab.MINIONS && minionEntityBox.isFocused());
        if (!active) return;

        int sx = px + 122; int sy = suggestionsForMinion ? py + 162 : py + 144;
        // Each suggestion is 12 px tall, with 1 px of border above and below, so five entries make
        // 62 px.
        int sw = 176; int sh = entitySuggestions.size() * 12 + 2;

        g.pose().pushPose();
        // Raising z by 200 draws the list over the boxes already drawn this frame.
        g.pose().translate(0, 0, 200f);
        g.fill(sx, sy, sx + sw, sy + sh, 0xF0050A14);
        g.renderOutline(sx, sy, sw, sh, COL_CYAN);

        for (int i = 0; i < entitySuggestions.size(); i++) {
            int ry = sy + 1 + i * 12; boolean hov = isOver(mouseX, mouseY, sx + 1, ry, sw - 2, 12);
            if (hov) g.fill(sx + 1, ry, sx + sw - 1, ry + 12, 0xFF143456);
            drawConstrainedString(g, font, Component.literal(entitySuggestions.get(i)), sx + 4, ry + 2, 0.56f, sw - 8, hov ? COL_CYAN_GLOW : COL_WHITE, false);
        }
        g.pose().popPose();
    }

    /**
     * The feedback message replaces the hint until its deadline. Delete is grey when the edited id
     * is not in the config, and amber with confirm text while armed.
     */
    private void renderFooter(GuiGraphics g, int px, int py, int mouseX, int mouseY, long now) {
        int fy = py + 251;
        if (!feedbackMessage.isBlank() && now < feedbackExpireMs) {
            drawConstrainedString(g, font, Component.literal(feedbackMessage), px + 10, fy + 4, 0.60f, 146, feedbackSuccess ? COL_GREEN : COL_RED, true);
        } else {
            drawConstrainedString(g, font, Component.translatable("gui.minefield.boss_editor.footer_hint"), px + 10, fy + 4, 0.56f, 146, COL_MUTED, false);
        }

        drawMiniBtn(g, px + 160, fy, 66, 18, mouseX, mouseY, Component.translatable("gui.minefield.boss_editor.btn_save").getString(), COL_GREEN);
        boolean canDelete = !editingOriginalId.isBlank() && BossConfigManager.getBossData(editingOriginalId) != null;
        boolean armed = canDelete && now < deleteConfirmExpireMs;
        String delLabel = armed ? Component.translatable("gui.minefield.boss_editor.btn_delete_confirm").getString() : Component.translatable("gui.minefield.boss_editor.btn_delete").getString();
        drawMiniBtn(g, px + 230, fy, 66, 18, mouseX, mouseY, delLabel, canDelete ? (armed ? COL_AMBER : COL_RED) : 0xFF475569);

        String closeLabel = parentScreen != null ? Component.translatable("gui.minefield.boss_editor.btn_back").getString() : Component.translatable("gui.minefield.boss_editor.btn_close").getString();
        drawMiniBtn(g, px + 300, fy, 58, 18, mouseX, mouseY, closeLabel, COL_CYAN);
    }

    /**
     * Hover is tested here on every frame. The button has no click handling of its own, so each
     * one needs a matching rectangle in mouseClicked.
     */
    private void drawMiniBtn(GuiGraphics g, int x, int y, int w, int h, int mx, int my, String label, int accentCol) {
        boolean hover = isOver(mx, my, x, y, w, h);
        g.fill(x, y, x + w, y + h, hover ? 0xFF142847 : 0xFF0C1526);
        g.renderOutline(x, y, w, h, hover ? COL_WHITE : accentCol);
        drawConstrainedCenteredString(g, font, Component.literal(label), x + w / 2, y + (h - 6) / 2, 0.60f, w - 6, accentCol, hover);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int px = guiLeft(); int py = guiTop();
        if (button == 0) {
            // Suggestions are tested first because the overlay covers boxes beneath it; the
            // condition is the same one used when drawing.
            if (!entitySuggestions.isEmpty()) {
                boolean active = (!suggestionsForMinion && currentTab == EditorTab.GENERAL && entityBox.isFocused()) || (suggestionsForMinion && currentTab == EditorTab.MINIONS && minionEntityBox.isFocused());
                if (active) {
                    int sx = px + 122; int sy = suggestionsForMinion ? py + 162 : py + 144; int sw = 176; int sh = entitySuggestions.size() * 12 + 2;
                    if (isOver(mouseX, mouseY, sx, sy, sw, sh)) {
                        // The row index comes from the y offset: (mouseY − sy − 1) = 25 gives 25 /
                        // 12 = 2, the third suggestion. The clamp maps the bottom border pixel,
                        // which would give n, to the last row.
                        int idx = Mth.clamp((int) ((mouseY - sy - 1) / 12), 0, entitySuggestions.size() - 1);
                        String chosen = entitySuggestions.get(idx);
                        if (suggestionsForMinion) minionEntityBox.setValue(chosen); else entityBox.setValue(chosen);
                        entitySuggestions.clear(); playClick(1.2f); return true;
                    }
                }
            }

            int sx = px + SIDEBAR_X; int sy = py + SIDEBAR_Y;
            // Same row geometry as renderSidebar: 23 px apart, 20 px tall, 4 px inset from the
            // sidebar.
            for (int i = 0; i < MAX_BOSS_ROWS && bossScroll + i < bossList.size(); i++) {
                int rx = sx + 4; int ry = sy + 16 + i * 23;
                if (isOver(mouseX, mouseY, rx, ry, SIDEBAR_W - 8, 20)) { loadBossIntoForm(bossList.get(bossScroll + i)); playClick(1.1f); return true; }
            }
            if (isOver(mouseX, mouseY, sx, sy + SIDEBAR_H + 4, SIDEBAR_W, 18)) { loadNewBossDraft(); playClick(1.2f); return true; }

            int tx = px + 118; int ty = py + 28;
            // Switching tabs drops suggestions from the other tab's box and updates which boxes
            // are visible.
            if (isOver(mouseX, mouseY, tx, ty, 82, 16)) { currentTab = EditorTab.GENERAL; entitySuggestions.clear(); syncWidgetVisibility(); playClick(1.1f); return true; }
            if (isOver(mouseX, mouseY, tx + 86, ty, 98, 16)) { currentTab = EditorTab.MINIONS; entitySuggestions.clear(); syncWidgetVisibility(); playClick(1.1f); return true; }

            if (currentTab == EditorTab.GENERAL) {
                // The my-position buttons copy the player's block position into the spawn boxes or
                // the safe-zone boxes.
                if (isOver(mouseX, mouseY, px + 310, py + 150, 46, 13)) { BlockPos p = currentPlayerPos(); spawnXBox.setValue(String.valueOf(p.getX())); spawnYBox.setValue(String.valueOf(p.getY())); spawnZBox.setValue(String.valueOf(p.getZ())); playClick(1.2f); return true; }
                if (isOver(mouseX, mouseY, px + 310, py + 168, 46, 13)) { BlockPos p = currentPlayerPos(); safeXBox.setValue(String.valueOf(p.getX())); safeYBox.setValue(String.valueOf(p.getY())); safeZBox.setValue(String.valueOf(p.getZ())); playClick(1.2f); return true; }
                if (isOver(mouseX, mouseY, px + 340, py + 208, 16, 13)) { cycleSkyTheme(); playClick(1.2f); return true; }
                if (isOver(mouseX, mouseY, px + 184, py + 226, 172, 14)) { cycleScpClass(); playClick(1.2f); return true; }
            }

            if (currentTab == EditorTab.MINIONS) {
                // Same list geometry as renderMinionsTab: the panel's x + 118 plus 4, its y + 46
                // plus 4, and its width of 242 minus 8.
                int listX = px + 122; int listY = py + 50; int listW = 234;
                for (int i = 0; i < 4 && minionScroll + i < workingMinions.size(); i++) {
                    int idx = minionScroll + i; int rx = listX + 3; int ry = listY + 3 + i * 20; int rw = listW - 6;
                    if (isOver(mouseX, mouseY, rx + rw - 16, ry + 2, 14, 14)) {
                        workingMinions.remove(idx);
                        // The selection stays on the same entry after a removal: selected 3 with
                        // row 1 removed becomes 2. Removing the selected row resets the form
                        // instead.
                        if (selectedMinionIndex == idx) clearMinionForm(); else if (selectedMinionIndex > idx) selectedMinionIndex--;
                        // For example, five remaining entries allow offsets 0 to 1.
                        minionScroll = Mth.clamp(minionScroll, 0, Math.max(0, workingMinions.size() - 4));
                        playClick(0.9f); return true;
                    }
                    // The selection area stops 18 px short of the right edge, so a click on the
                    // delete cell never also selects the row.
                    if (isOver(mouseX, mouseY, rx, ry, rw - 18, 18)) {
                        BossData.SecondaryEntitySpawn sec = workingMinions.get(idx);
                        selectedMinionIndex = idx;
                        minionEntityBox.setValue(sec.getEntityType() != null ? sec.getEntityType().toString() : "minecraft:skeleton");
                        minionCountBox.setValue(String.valueOf(Math.max(1, sec.getCount())));
                        BlockPos p = sec.getSpawnPos() != null ? sec.getSpawnPos() : currentPlayerPos();
                        minionXBox.setValue(String.valueOf(p.getX())); minionYBox.setValue(String.valueOf(p.getY())); minionZBox.setValue(String.valueOf(p.getZ()));
                        playClick(1.1f); return true;
                    }
                }

                if (isOver(mouseX, mouseY, px + 280, py + 168, 37, 13)) { BlockPos p = currentPlayerPos(); minionXBox.setValue(String.valueOf(p.getX())); minionYBox.setValue(String.valueOf(p.getY())); minionZBox.setValue(String.valueOf(p.getZ())); playClick(1.2f); return true; }
                // "= Boss" copies the raw text of the spawn boxes, without parsing it.
                if (isOver(mouseX, mouseY, px + 319, py + 168, 37, 13)) { minionXBox.setValue(spawnXBox.getValue()); minionYBox.setValue(spawnYBox.getValue()); minionZBox.setValue(spawnZBox.getValue()); playClick(1.2f); return true; }
                if (isOver(mouseX, mouseY, px + 122, py + 190, 120, 15)) { addOrUpdateMinionFromForm(); return true; }
                if (isOver(mouseX, mouseY, px + 246, py + 190, 110, 15)) { clearMinionForm(); playClick(1.0f); return true; }
            }

            int fy = py + 251;
            // Footer buttons are tested on either tab, using the same rectangles renderFooter
            // draws.
            if (isOver(mouseX, mouseY, px + 160, fy, 66, 18)) { handleSave(); return true; }
            if (isOver(mouseX, mouseY, px + 230, fy, 66, 18)) { handleDeleteClick(); return true; }
            if (isOver(mouseX, mouseY, px + 300, fy, 58, 18)) { playClick(1.0f); onClose(); return true; }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int px = guiLeft(); int py = guiTop();
        if (isOver(mouseX, mouseY, px + SIDEBAR_X, py + SIDEBAR_Y, SIDEBAR_W, SIDEBAR_H)) {
            int maxOff = Math.max(0, bossList.size() - MAX_BOSS_ROWS);
            bossScroll = Mth.clamp(bossScroll + (scrollY < 0 ? 1 : -1), 0, maxOff); return true;
        }
        if (currentTab == EditorTab.MINIONS && isOver(mouseX, mouseY, px + 122, py + 50, 234, 86)) {
            int maxOff = Math.max(0, workingMinions.size() - 4);
            minionScroll = Mth.clamp(minionScroll + (scrollY < 0 ? 1 : -1), 0, maxOff); return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Rejects an unregistered entity id with a local error. Otherwise the count is at least 1 and
     * unparseable coordinates fall back to 0, 64, 0. The entry replaces the selected index if it
     * is still in range, or is appended. The form then returns to add mode.
     */
    private void addOrUpdateMinionFromForm() {
        String rawEntity = minionEntityBox.getValue().trim();
        if (!isValidEntityId(rawEntity)) { showLocalError(Component.translatable("gui.minefield.boss_editor.err.invalid_entity", rawEntity).getString()); return; }

        ResourceLocation rl = ResourceLocation.tryParse(rawEntity);
        int count = Math.max(1, parseInt(minionCountBox.getValue(), 1));
        int mx = parseInt(minionXBox.getValue(), 0); int my = parseInt(minionYBox.getValue(), 64); int mz = parseInt(minionZBox.getValue(), 0);

        BossData.SecondaryEntitySpawn entry = new BossData.SecondaryEntitySpawn(rl, new BlockPos(mx, my, mz), count);
        if (selectedMinionIndex >= 0 && selectedMinionIndex < workingMinions.size()) workingMinions.set(selectedMinionIndex, entry);
        else workingMinions.add(entry);
        clearMinionForm(); playClick(1.25f);
    }

    /**
     * Validates before sending: the id must be 1 to 64 letters, digits, underscores or hyphens,
     * the name must not be blank, and the entity must be registered. The first failure shows an
     * error and nothing is sent.
     */
    private void handleSave() {
        String id = idBox.getValue().trim(); String name = nameBox.getValue().trim(); String desc = descBox.getValue(); String entStr = entityBox.getValue().trim();
        if (!id.matches("^[a-zA-Z0-9_-]{1,64}$")) { showLocalError(Component.translatable("gui.minefield.boss_editor.err.invalid_id").getString()); return; }
        if (name.isEmpty()) { showLocalError(Component.translatable("gui.minefield.boss_editor.err.invalid_name").getString()); return; }
        if (!isValidEntityId(entStr)) { showLocalError(Component.translatable("gui.minefield.boss_editor.err.invalid_entity", entStr).getString()); return; }

        int sx = parseInt(spawnXBox.getValue(), 0); int sy = parseInt(spawnYBox.getValue(), 64); int sz = parseInt(spawnZBox.getValue(), 0);
        // Safe-zone coordinates that do not parse reuse the spawn values; a blank safe Y with
        // spawn Y 70 gives 70.
        int fx = parseInt(safeXBox.getValue(), sx); int fy = parseInt(safeYBox.getValue(), sy); int fz = parseInt(safeZBox.getValue(), sz);
        // Bounds are radius ≥ 1 (default 20), cost ≥ 0 (default 1), scale ≥ 0.1 (default 1.0) and
        // time limit ≥ 30 s (default 420). A blank sky theme becomes bloodfury. The description is
        // sent untrimmed.
        int radius = Math.max(1, parseInt(radiusBox.getValue(), 20)); int cost = Math.max(0, parseInt(costBox.getValue(), 1));
        float scale = Math.max(0.1f, parseFloat(scaleBox.getValue(), 1.0f)); int timeLimit = Math.max(30, parseInt(timeLimitBox.getValue(), 420));
        String skyTheme = skyThemeBox.getValue().trim().toLowerCase(Locale.ROOT); if (skyTheme.isEmpty()) skyTheme = "bloodfury";

        // The minion list is copied into the payload, so later edits to workingMinions do not
        // change what was serialized.
        BossData payload = new BossData(id, name, desc, ResourceLocation.tryParse(entStr), new BlockPos(sx, sy, sz), new ArrayList<>(workingMinions), new BlockPos(fx, fy, fz), radius, cost, scale, timeLimit, skyTheme, selectedScpClass);
        playClick(1.2f);
        // The id the form was loaded from (empty for a new draft) goes alongside the JSON, while
        // the payload carries the id from the box. Nothing local changes here; the list updates
        // only when feedback arrives.
        PacketDistributor.sendToServer(new C2SSaveBossPacket(editingOriginalId, GsonUtils.GSON.toJson(payload)));
    }

    private void handleDeleteClick() {
        // Does nothing unless the edited id exists in the config.
        if (editingOriginalId.isBlank() || BossConfigManager.getBossData(editingOriginalId) == null) return;
        long now = Util.getMillis();
        // The first click arms the delete; a second click before it expires sends it.
        if (now >= deleteConfirmExpireMs) { deleteConfirmExpireMs = now + 4000L; playClick(0.95f); return; }
        deleteConfirmExpireMs = 0L; playClick(0.8f); PacketDistributor.sendToServer(new C2SDeleteBossPacket(editingOriginalId));
    }

    /**
     * Shows a failure message for 4 s and plays a refusal sound at the player; nothing is sent.
     */
    private void showLocalError(String msg) {
        feedbackMessage = msg; feedbackSuccess = false; feedbackExpireMs = Util.getMillis() + 4000L;
        if (minecraft != null && minecraft.player != null) minecraft.player.level().playSound(minecraft.player, minecraft.player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.7f, 1.0f);
    }

    /**
     * Recomputes up to five matches on each edit, using a case-insensitive substring search over
     * registered entity ids in registry order. An empty query, or an id that already matches a
     * registered type exactly, leaves the list empty, so the overlay closes once the id is
     * complete.
     */
    private void updateEntitySuggestions(String query, boolean isMinion) {
        suggestionsForMinion = isMinion; entitySuggestions.clear();
        if (query == null) return;
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return;
        if (isValidEntityId(q)) { ResourceLocation exact = ResourceLocation.tryParse(q); if (exact != null && BuiltInRegistries.ENTITY_TYPE.containsKey(exact)) return; }
        for (ResourceLocation key : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            String full = key.toString();
            if (!full.toLowerCase(Locale.ROOT).contains(q)) continue;
            entitySuggestions.add(full);
            if (entitySuggestions.size() >= 5) break;
        }
    }

    /**
     * True only for non-blank text that parses as a resource location registered as an entity
     * type; surrounding spaces are ignored.
     */
    private boolean isValidEntityId(String raw) {
        if (raw == null || raw.isBlank()) return false;
        ResourceLocation rl = ResourceLocation.tryParse(raw.trim());
        return rl != null && BuiltInRegistries.ENTITY_TYPE.containsKey(rl);
    }

    @Nullable
    private LivingEntity getOrCreatePreview(String rawEntity) {
        if (!isValidEntityId(rawEntity)) return null;
        String key = rawEntity.trim();
        if (previewCache.containsKey(key)) return previewCache.get(key);

        ClientLevel level = minecraft != null ? minecraft.level : null;
        ResourceLocation rl = ResourceLocation.tryParse(key);
        if (level == null || rl == null) return null;

        LivingEntity result = null;
        Optional<EntityType<?>> opt = BuiltInRegistries.ENTITY_TYPE.getOptional(rl);
        if (opt.isPresent()) {
            try {
                Entity created = opt.get().create(level);
                if (created instanceof LivingEntity le) result = le; else if (created != null) created.discard();
            } catch (Exception ignored) {}
        }
        previewCache.put(key, result);
        return result;
    }

    /**
     * Draws the entity with its feet at (x, y). The pose is flipped about Z so the model stands
     * upright in the GUI's downward y axis, tilted 8 degrees about X, and turned by yawDeg about
     * Y.
     */
    private void renderLivingEntity(GuiGraphics g, LivingEntity entity, int x, int y, float scale, float yawDeg) {
        g.pose().pushPose(); g.pose().translate(x, y, 100f);
        g.pose().scale(scale, scale, scale);
        g.pose().mulPose(new Quaternionf().rotateZ((float) Math.PI));
        g.pose().mulPose(new Quaternionf().rotateX((float) Math.toRadians(8.0)));
        g.pose().mulPose(new Quaternionf().rotateY((float) Math.toRadians(yawDeg)));

        // Rotations are zeroed so only the pose sets the facing, then restored afterwards because
        // the same entity is reused from previewCache on later frames.
        float syb = entity.yBodyRot; float syr = entity.getYRot(); float sxr = entity.getXRot(); float syh = entity.yHeadRot; float syho = entity.yHeadRotO;
        entity.yBodyRot = 0.0f; entity.setYRot(0.0f); entity.setXRot(0.0f); entity.yHeadRot = 0.0f; entity.yHeadRotO = 0.0f;

        // Inventory-style lighting is set before drawing and 3D-item lighting after; shadows are
        // off only for this draw.
        Lighting.setupForEntityInInventory();
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        dispatcher.setRenderShadow(false);
        // A renderer exception is caught, so one entity type cannot stop the rest of the frame
        // from drawing.
        try { dispatcher.render(entity, 0.0, 0.0, 0.0, 0.0f, 1.0f, g.pose(), g.bufferSource(), 15728880); } catch (Exception ignored) {}
        dispatcher.setRenderShadow(true);
        Lighting.setupFor3DItems();

        entity.yBodyRot = syb; entity.setYRot(syr); entity.setXRot(sxr); entity.yHeadRot = syh; entity.yHeadRotO = syho;
        g.pose().popPose();
    }

    /**
     * Plays the UI click locally at the player, with pitch varying by action; it is silent without
     * a player.
     */
    private void playClick(float pitch) {
        if (minecraft != null && minecraft.player != null) minecraft.player.level().playSound(minecraft.player, minecraft.player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.7f, pitch);
    }

    /**
     * Centres the frame; for example, a window 300 px tall gives a top edge of (300 − 278) / 2 =
     * 11.
     */
    private int guiLeft() { return (width - GUI_W) / 2; }
    private int guiTop()  { return (height - GUI_H) / 2; }
    /**
     * Half-open test: a point counts as inside when x ≤ mx < x + w, so rectangles that touch never
     * both match.
     */
    private static boolean isOver(double mx, double my, int x, int y, int w, int h) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    /**
     * Any failure, including null input, returns the default: " 12 " gives 12, while "1.5" gives
     * def.
     */
    private static int parseInt(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }
    /**
     * Accepts a comma as the decimal separator, so "1,5" parses as 1.5.
     */
    private static float parseFloat(String s, float def) { try { return Float.parseFloat(s.trim().replace(',', '.')); } catch (Exception e) { return def; } }

    /**
     * Draws at the requested scale unless the text would exceed maxW, then shrinks it to fit
     * exactly. For example, 200 px of text at 0.6 is 120 px, over a 94 px limit, so it is drawn at
     * 94 / 200 = 0.47.
     */
    private static void drawConstrainedString(GuiGraphics g, Font font, Component comp, int x, int y, float scale, int maxW, int color, boolean shadow) {
        g.pose().pushPose(); g.pose().translate(x, y, 0f);
        int rawW = font.width(comp); float eff = (rawW > 0 && rawW * scale > maxW) ? (float) maxW / rawW : scale;
        g.pose().scale(eff, eff, 1f); g.drawString(font, comp, 0, 0, color, shadow); g.pose().popPose();
    }

    /**
     * Computes the same fitted scale to find the drawn width, then centres the text. For example,
     * 100 px of text at 0.6 is 60 px wide, so it starts 30 px left of centerX. Passing the fitted
     * scale on keeps both methods in agreement.
     */
    private static void drawConstrainedCenteredString(GuiGraphics g, Font font, Component comp, int centerX, int y, float scale, int maxW, int color, boolean shadow) {
        int rawW = font.width(comp); float eff = (rawW > 0 && rawW * scale > maxW) ? (float) maxW / rawW : scale;
        int rw = Math.round(rawW * eff); drawConstrainedString(g, font, comp, centerX - rw / 2, y, eff, maxW, color, shadow);
    }
}
