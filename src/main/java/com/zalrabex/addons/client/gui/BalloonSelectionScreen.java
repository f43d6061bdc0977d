/*
 * Client screen for browsing, buying, equipping and customizing balloons, driven by the latest
 * S2COpenBalloonsGuiPacket snapshot. applyPacket stores the snapshot, rebuilds the tab list and
 * the grouped catalog, and restores the previous selection. Each frame, render draws the header,
 * tabs, either the balloon grid or the customization panel, the pagination bar, the 3D preview,
 * widgets, the feedback banner and tooltips, all offset from the centred panel origin. Mouse
 * handlers repeat the same geometry for hit tests and send C2SBalloonActionPacket actions; the
 * resulting state only arrives through onServerSync, so the screen never edits equipment locally.
 * selectedCategory chooses between catalog and customize mode, and selectedBalloon with
 * selectedCustomRgb drives the preview and the hex box.
 */
package com.zalrabex.addons.client.gui;

import com.zalrabex.addons.ModItems;
import com.zalrabex.addons.balloons.BalloonCoinHelper;
import com.zalrabex.addons.balloons.BalloonTextFormatter;
import com.zalrabex.addons.client.renderer.BalloonModelRenderer;
import com.zalrabex.addons.network.C2SBalloonActionPacket;
import com.zalrabex.addons.network.S2COpenBalloonsGuiPacket;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;

/**
 * The panel is a fixed GUI_W x GUI_H rectangle centred in the window, and every coordinate below
 * is an offset from its top-left corner as returned by guiLeft and guiTop.
 */
public class BalloonSelectionScreen extends Screen {
	/**
	 * Single atlas holding the panel background and the sprite rows for tabs, cards, buttons and
	 * arrows, addressed with BG_W x BG_H texture dimensions.
	 */
	private static final ResourceLocation BG_TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons",
			"textures/gui/balloons_background.png");
	private static final ResourceLocation ICONS_TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons",
			"textures/gui/balloons_icons.png");

	/**
	 * Atlas size passed to every blit of BG_TEX so UVs are read against a 512x512 sheet; the panel
	 * is cut from its top-left 368x240 and sprite rows sit at v 244, 264, 312 and 332.
	 */
	private static final int BG_W = 512, BG_H = 512;
	/**
	 * Icon sheet size; drawIcon16 reads it as a grid of 14 columns with an 18 px horizontal and 20
	 * px vertical pitch.
	 */
	private static final int ICONS_W = 256, ICONS_H = 128;

	private static final int GUI_W = 368,
			GUI_H = 240;

	/**
	 * PAGE_SIZE must equal GRID_COLS * GRID_ROWS, because the grid loops place item i at column i
	 * % 4 and row i / 4; 12 = 4 * 3.
	 */
	private static final int GRID_COLS = 4, GRID_ROWS = 3, PAGE_SIZE = 12;
	/**
	 * Cards step 58 px across and 48 px down, so four columns starting at GRID_X span 12 to 240
	 * and three rows starting at GRID_Y span 66 to 206, left of the preview at x 253 and above the
	 * pagination bar at y 214.
	 */
	private static final int CARD_W = 54, CARD_H = 44, CARD_GAP = 4;
	private static final int GRID_X = 12, GRID_Y = 66;

	/**
	 * Preview viewport relative to the panel origin; the scissor rectangle, the two toggle
	 * buttons, the drag area and the info text below it are all derived from these four values.
	 */
	private static final int VIEW_X = 253, VIEW_Y = 66, VIEW_W = 103, VIEW_H = 98;

	/**
	 * More than six tabs switches the tab row to arrows with narrower tabs; more than five
	 * variants in a group adds arrows to the variant strip.
	 */
	private static final int MAX_VISIBLE_TABS = 6, MAX_VISIBLE_VARIANTS = 5;

	/**
	 * Id of the synthetic tab appended after the server categories; when selectedCategory equals
	 * it (case-insensitive), the screen is in customize mode.
	 */
	private static final String TAB_CUSTOMIZE = "customize";
	/**
	 * CUST_PAGE_SIZE must equal CUST_COLS * CUST_ROWS (2 * 4 = 8) for the same column/row
	 * placement as the catalog grid.
	 */
	private static final int CUST_COLS = 2, CUST_ROWS = 4, CUST_PAGE_SIZE = 8;
	/**
	 * Two cards of 112 with a 4 px gap span x 12 to 240; rows step 25 from y 106, so the fourth
	 * row ends at 106 + 75 + 22 = 203.
	 */
	private static final int CUST_CARD_W = 112, CUST_CARD_H = 22, CUST_GAP_X = 4, CUST_GAP_Y = 3;

	/**
	 * Colours are ARGB with full alpha so they can be passed straight to fill, outline and
	 * drawString.
	 */
	private static final int COL_WHITE = 0xFFF1F5F9, COL_CYAN = 0xFF38BDF8, COL_CYAN_GLOW = 0xFF00E5FF,
			COL_GREEN = 0xFF34D399, COL_AMBER = 0xFFF59E0B, COL_CRIMSON = 0xFFF87171;

	private static final int COL_STEEL_LIGHT = 0xFFCBD5E1, COL_STEEL_MUTED = 0xFF94A3B8, COL_STEEL_DARK = 0xFF475569;

	/**
	 * Latest server snapshot; replaced as a whole by applyPacket, and every list the screen reads
	 * (balloons, equipped, animations, particles, sounds) comes from it.
	 */
	private S2COpenBalloonsGuiPacket data;
	/**
	 * A grid card: the key from resolveGroupKey, the name shown on the card, and the variants in
	 * the order they appeared in the packet.
	 */
	private record BalloonGroup(String key, String displayName,
			List<S2COpenBalloonsGuiPacket.BalloonGuiEntry> variants) {
	}
	/**
	 * Tab row contents: the "all" tab first, then the server categories, then the customize tab
	 * last.
	 */
	private final List<S2COpenBalloonsGuiPacket.CategoryEntry> allTabs = new ArrayList<>();
	/**
	 * Groups of the currently selected category only; rebuilt by rebuildGroupedList whenever the
	 * category or the packet changes.
	 */
	private final List<BalloonGroup> groupedBalloons = new ArrayList<>();
	/**
	 * Category id used to filter the catalog; "all" disables filtering and TAB_CUSTOMIZE switches
	 * to the customization panel.
	 */
	private String selectedCategory = "all";
	/**
	 * Index into allTabs of the first visible tab; stays between 0 and allTabs.size() -
	 * MAX_VISIBLE_TABS through the arrow handlers.
	 */
	private int tabScrollOffset = 0;

	/**
	 * Catalog page state; totalPages is at least 1 and currentPage is clamped into 0..totalPages-1
	 * after each rebuild.
	 */
	private int currentPage = 0, totalPages = 1;

	/**
	 * Customization sub-tab: 0 animations, 1 particles, 2 sounds; every switch on it in this class
	 * uses that mapping with animations as the default.
	 */
	private int customizeSubTab = 0;
	/**
	 * Equipped balloon being customized; empty means none, in which case
	 * getCustomizeTargetEquipped falls back to the first equipped entry and adopts its id.
	 */
	private String customizeBalloonId = "";
	/**
	 * Option highlighted in the active sub-tab list; empty makes getSelectedCustomOption resolve
	 * it from the target's active option or the first option.
	 */
	private String selectedCustomOptionId = "";
	private int customizePage = 0;

	@Nullable
	private BalloonGroup selectedGroup;
	@Nullable
	private S2COpenBalloonsGuiPacket.BalloonGuiEntry selectedBalloon;
	/**
	 * Index of the first variant shown in the strip; selectVariant moves it so the selected
	 * variant stays inside the five visible slots.
	 */
	private int variantScrollOffset = 0;

	/**
	 * 24-bit colour for the selected balloon, edited through the hex box and seeded by
	 * selectVariant from the equipped custom colour or the default colour.
	 */
	private int selectedCustomRgb = 0xFFFFFF;
	/**
	 * Created in init and therefore null while the constructor runs; syncHexBoxVisibility checks
	 * for that.
	 */
	private EditBox hexInputBox;
	/**
	 * draggingPreview is set by a left click inside the viewport and cleared on release, and while
	 * it is set the auto-rotation pauses.
	 */
	private boolean showPlayerWithBalloon = true, autoRotatePreview = true, draggingPreview = false;
	/**
	 * Preview angles in degrees; yaw wraps at 360 during auto-rotation and pitch is clamped to
	 * -30..35 while dragging.
	 */
	private float previewYaw = 28f, previewPitch = 8f;

	/**
	 * Animation time base: bobbing and spin are computed from the time since the screen opened, so
	 * they restart when it is reopened.
	 */
	private final long openedAtMs;
	/**
	 * Timestamp of the previous frame, used by render to derive the frame delta for auto-rotation.
	 */
	private long lastFrameMs;

	/**
	 * Banner text and style; the banner is drawn only while the current time is before
	 * feedbackExpireAtMs.
	 */
	private String feedbackMessage = "";
	private boolean feedbackSuccess = true;
	private long feedbackExpireAtMs = 0L;

	/**
	 * applyPacket runs before init here, so hexInputBox is still null and its sync returns early;
	 * init later seeds the box from the restored selectedCustomRgb.
	 */
	public BalloonSelectionScreen(S2COpenBalloonsGuiPacket packet) {
		super(Component.translatable("gui.minefield.balloons.title"));
		this.openedAtMs = Util.getMillis();
		this.lastFrameMs = this.openedAtMs;
		applyPacket(packet);
	}

	/**
	 * Entry point for every server reply to an action packet while the screen is open.
	 */
	public void onServerSync(S2COpenBalloonsGuiPacket packet) {
		// A packet flagged closeAfterAction closes the screen and its contents are not applied.
		if (packet.closeAfterAction()) {
			onClose();
			return;
		}
		applyPacket(packet);
		syncHexBoxVisibility();
	}

	/**
	 * Replaces the snapshot, rebuilds tabs and groups, then restores selection: the same balloon
	 * id if it still exists, else the same group key, else the first group.
	 */
	private void applyPacket(S2COpenBalloonsGuiPacket packet) {
		this.data = packet;
		this.allTabs.clear();
		// The "all" tab always comes first and uses a translated name, so it exists even when the
		// server sends no categories.
		this.allTabs.add(new S2COpenBalloonsGuiPacket.CategoryEntry("all",
				Component.translatable("gui.minefield.balloons.cat.all").getString(), "all"));
		// Categories may be null in the packet; the tab row then holds only the "all" and
		// customize tabs.
		if (packet.categories() != null)
			this.allTabs.addAll(packet.categories());
		// The customize tab is always appended last, with a literal name and the icon key
		// "customize" that resolveCategoryIcon maps to its own icon.
		this.allTabs.add(new S2COpenBalloonsGuiPacket.CategoryEntry(TAB_CUSTOMIZE, "Personalizar", "customize"));
		// Only a non-blank message replaces the banner, so a packet without feedback leaves a
		// still-running banner alone; server messages stay for 4.5 s.
		if (packet.feedbackMessage() != null && !packet.feedbackMessage().isBlank()) {
			this.feedbackMessage = packet.feedbackMessage();
			this.feedbackSuccess = packet.feedbackSuccess();
			this.feedbackExpireAtMs = Util.getMillis() + 4500L;
		}
		// Selection is remembered by id and key, because the rebuild below fills the groups from
		// the new packet's entries and the old record references are cleared.
		String prevBalloonId = selectedBalloon != null ? selectedBalloon.id() : null;
		String prevGroupKey = selectedGroup != null ? selectedGroup.key() : null;
		rebuildGroupedList();
		// Revalidates the customization target and option against the new equipped list before
		// catalog selection is restored.
		syncCustomizeSelection();
		// Cleared first so that a selection no longer present in the new packet does not survive.
		this.selectedGroup = null;
		this.selectedBalloon = null;
		// An exact id match sets the group directly and calls selectVariant, keeping the chosen
		// variant instead of selectGroup's preferred one.
		if (prevBalloonId != null) {
			for (var g : groupedBalloons) {
				for (var v : g.variants()) {
					if (v.id().equalsIgnoreCase(prevBalloonId)) {
						selectedGroup = g;
						selectVariant(v);
						return;
					}
				}
			}
		}
		// If the balloon is gone but its group remains, selectGroup picks the group's preferred
		// variant again.
		if (prevGroupKey != null) {
			for (var g : groupedBalloons) {
				if (g.key().equalsIgnoreCase(prevGroupKey)) {
					selectGroup(g);
					return;
				}
			}
		}
		// With no previous match the first group is selected; with an empty catalog nothing is
		// selected and the hex box is hidden.
		if (!groupedBalloons.isEmpty())
			selectGroup(groupedBalloons.getFirst());
		else
			syncHexBoxVisibility();
	}

	/**
	 * Filters data.balloons by selectedCategory and groups them by resolveGroupKey, keeping groups
	 * in the order their first balloon appears.
	 */
	private void rebuildGroupedList() {
		groupedBalloons.clear();
		// LinkedHashMap keeps insertion order, so groups and their variants follow the server's
		// balloon order.
		Map<String, List<S2COpenBalloonsGuiPacket.BalloonGuiEntry>> byKey = new LinkedHashMap<>();
		for (var b : data.balloons()) {
			// Category matching ignores case; the "all" category lets every balloon through.
			if (!"all".equalsIgnoreCase(selectedCategory) && !b.category().equalsIgnoreCase(selectedCategory))
				continue;
			String key = resolveGroupKey(b);
			byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(b);
		}
		for (var entry : byKey.entrySet()) {
			List<S2COpenBalloonsGuiPacket.BalloonGuiEntry> variants = entry.getValue();
			// The card name defaults to the first variant's name; a group with several variants
			// uses the first non-blank groupName among them instead.
			String displayName = variants.getFirst().name();
			if (variants.size() > 1) {
				for (var v : variants) {
					if (v.groupName() != null && !v.groupName().isBlank()) {
						displayName = v.groupName();
						break;
					}
				}
			}
			groupedBalloons.add(new BalloonGroup(entry.getKey(), displayName, variants));
		}
		// Example: 13 groups give ceil(13 / 12) = 2 pages, and 0 groups still give 1 page so the
		// page label never reads "1/0".
		totalPages = Math.max(1, (int) Math.ceil(groupedBalloons.size() / (double) PAGE_SIZE));
		// Keeps the current page valid when the list shrinks, e.g. page index 1 with only 12
		// groups left becomes 0.
		currentPage = Mth.clamp(currentPage, 0, totalPages - 1);
	}

	/**
	 * An explicit group wins, trimmed and lower-cased; otherwise balloons sharing a category and
	 * normalized model id become variants of one group. The "grp:" and "mdl:" prefixes keep the
	 * two kinds of key from colliding.
	 */
	private static String resolveGroupKey(S2COpenBalloonsGuiPacket.BalloonGuiEntry b) {
		if (b.group() != null && !b.group().isBlank())
			return "grp:" + b.group().trim().toLowerCase(Locale.ROOT);
		return "mdl:" + b.category().toLowerCase(Locale.ROOT) + "|"
				+ BalloonModelRenderer.normalizeModelId(b.modelId());
	}

	/**
	 * Linear, case-insensitive lookup in the catalog; null when the id is absent, which callers
	 * treat as "skip this chip".
	 */
	@Nullable
	private S2COpenBalloonsGuiPacket.BalloonGuiEntry findBalloonById(String id) {
		for (var b : data.balloons())
			if (b.id().equalsIgnoreCase(id))
				return b;
		return null;
	}

	/**
	 * Null means the balloon is not equipped; the non-null entry carries its custom colour, rope
	 * flag and effect ids.
	 */
	@Nullable
	private S2COpenBalloonsGuiPacket.EquippedEntry getEquippedEntry(String balloonId) {
		for (var e : data.equipped())
			if (e.balloonId().equalsIgnoreCase(balloonId))
				return e;
		return null;
	}

	// Only dyeable balloons are tinted; -1 means no tint.
	private static int resolveTintRgb(S2COpenBalloonsGuiPacket.BalloonGuiEntry b, int customOrEquippedRgb) {
		// Example: a dyeable balloon with customOrEquippedRgb -1 and defaultRgb 0xFF3366 tints
		// 0xFF3366, and any value is masked to its low 24 bits.
		if ("dyeable".equalsIgnoreCase(b.type()))
			return customOrEquippedRgb >= 0 ? customOrEquippedRgb & 0xFFFFFF : b.defaultRgb() & 0xFFFFFF;
		return -1;
	}

	/**
	 * Picks which variant a group opens on: an equipped variant first, then the first one with
	 * permission that is free, owned or affordable, then the first variant.
	 */
	private void selectGroup(BalloonGroup group) {
		this.selectedGroup = group;
		// Reset before selectVariant so the strip scroll is recomputed from the start of the new
		// group's list.
		this.variantScrollOffset = 0;
		int balance = getPlayerCoinBalance();
		S2COpenBalloonsGuiPacket.BalloonGuiEntry preferred = null;
		for (var v : group.variants()) {
			if (getEquippedEntry(v.id()) != null) {
				preferred = v;
				break;
			}
		}
		if (preferred == null) {
			for (var v : group.variants()) {
				// Example: variants costing 100 (not unlocked) and 0, with balance 50 and none
				// equipped; the first fails canAfford, so the free second one is chosen.
				boolean canAfford = v.cost() <= 0 || v.unlocked() || balance >= v.cost();
				if (v.hasPermission() && canAfford) {
					preferred = v;
					break;
				}
			}
		}
		if (preferred == null)
			preferred = group.variants().getFirst();
		selectVariant(preferred);
	}

	/**
	 * Selecting a variant reseeds the colour, so an unsaved hex edit is discarded when the user
	 * clicks another variant.
	 */
	private void selectVariant(S2COpenBalloonsGuiPacket.BalloonGuiEntry variant) {
		this.selectedBalloon = variant;
		var eq = getEquippedEntry(variant.id());
		// A stored custom colour of -1 or below means none, and the balloon's default colour is
		// used instead.
		if (eq != null && eq.customRgb() >= 0)
			this.selectedCustomRgb = eq.customRgb();
		else
			this.selectedCustomRgb = variant.defaultRgb();
		// Scrolls the strip just enough to show the variant; e.g. index 7 with offset 0 is past
		// the five visible slots, so the offset becomes 7 - 5 + 1 = 3, showing indexes 3 to 7.
		if (selectedGroup != null) {
			int idx = selectedGroup.variants().indexOf(variant);
			if (idx >= 0) {
				if (idx < variantScrollOffset)
					variantScrollOffset = idx;
				else if (idx >= variantScrollOffset + MAX_VISIBLE_VARIANTS)
					variantScrollOffset = Math.max(0, idx - MAX_VISIBLE_VARIANTS + 1);
			}
		}
		syncHexBoxVisibility();
	}

	/**
	 * Screen.init runs on open and again on each resize, so the box is recreated each time and
	 * reseeded from selectedCustomRgb rather than keeping typed text.
	 */
	@Override
	protected void init() {
		super.init();
		final int px = guiLeft(), py = guiTop();
		// The box sits at a fixed offset below the preview, next to the colour swatch drawn in
		// renderPreviewChamber.
		hexInputBox = new EditBox(font, px + 276, py + 195, 78, 13, Component.literal("#FFFFFF"));
		// Seven characters allow a leading "#" plus six hex digits.
		hexInputBox.setMaxLength(7);
		hexInputBox.setValue(BalloonTextFormatter.toHex(selectedCustomRgb));
		// The colour only changes when exactly six characters remain after removing "#" and
		// parseRgb returns a non-negative value, so partial or invalid text keeps the previous
		// colour.
		hexInputBox.setResponder(text -> {
			if (text != null && text.replace("#", "").length() == 6) {
				int parsed = BalloonTextFormatter.parseRgb(text, -1);
				if (parsed >= 0)
					selectedCustomRgb = parsed;
			}
		});
		addRenderableWidget(hexInputBox);
		syncHexBoxVisibility();
	}

	/**
	 * Shows the box only outside customize mode for a selected balloon that allows custom colours;
	 * editing is toggled together with visibility.
	 */
	private void syncHexBoxVisibility() {
		if (hexInputBox == null)
			return;
		boolean show = !isCustomizeMode() && selectedBalloon != null && selectedBalloon.allowCustomColor();
		hexInputBox.setVisible(show);
		hexInputBox.setEditable(show);
		if (show) {
			String hex = BalloonTextFormatter.toHex(selectedCustomRgb);
			// Text is rewritten only when it differs (ignoring case), so a value the user typed
			// that already matches the colour is left as it is.
			if (!hexInputBox.getValue().equalsIgnoreCase(hex))
				hexInputBox.setValue(hex);
		}
	}

	/**
	 * The mode flag is derived from selectedCategory, never stored separately.
	 */
	private boolean isCustomizeMode() {
		return TAB_CUSTOMIZE.equalsIgnoreCase(selectedCategory);
	}

	@Nullable
	private S2COpenBalloonsGuiPacket.EquippedEntry getCustomizeTargetEquipped() {
		if (data == null || data.equipped() == null || data.equipped().isEmpty())
			return null;
		if (customizeBalloonId != null && !customizeBalloonId.isBlank()) {
			for (var e : data.equipped())
				if (e.balloonId().equalsIgnoreCase(customizeBalloonId))
					return e;
		}
		var first = data.equipped().getFirst();
		this.customizeBalloonId = first.balloonId();
		return first;
	}
	/**
	 * A missing list in the packet is treated as empty, which shows the "no options" message.
	 */
	private List<S2COpenBalloonsGuiPacket.CustomizationEntry> getActiveCustomList() {
		if (data == null)
			return List.of();
		return switch (customizeSubTab) {
			case 1 -> data.particles() != null ? data.particles() : List.of();
			case 2 -> data.sounds() != null ? data.sounds() : List.of();
			default -> data.animations() != null ? data.animations() : List.of();
		};
	}

	/**
	 * Reads the equipped entry's current id for the active sub-tab, using the same index mapping
	 * as getActiveCustomList.
	 */
	private String getActiveCustomId(S2COpenBalloonsGuiPacket.EquippedEntry eq) {
		return switch (customizeSubTab) {
			case 1 -> eq.particleId();
			case 2 -> eq.soundId();
			default -> eq.animationId();
		};
	}

	@Nullable
	private S2COpenBalloonsGuiPacket.CustomizationEntry getSelectedCustomOption() {
		var list = getActiveCustomList();
		if (list.isEmpty())
			return null;
		if (selectedCustomOptionId != null && !selectedCustomOptionId.isBlank()) {
			for (var opt : list)
				if (opt.id().equalsIgnoreCase(selectedCustomOptionId))
					return opt;
		}
		var target = getCustomizeTargetEquipped();
		if (target != null) {
			String activeId = getActiveCustomId(target);
			for (var opt : list) {
				if (opt.id().equalsIgnoreCase(activeId)) {
					selectedCustomOptionId = opt.id();
					return opt;
				}
			}
		}
		var first = list.getFirst();
		selectedCustomOptionId = first.id();
		return first;
	}

	@Nullable
	private S2COpenBalloonsGuiPacket.CustomizationEntry findAnimationOption(String id) {
		if (data == null || data.animations() == null || id == null || id.isBlank())
			return null;
		for (var opt : data.animations())
			if (opt.id().equalsIgnoreCase(id))
				return opt;
		return null;
	}

	/**
	 * Example: 9 options give ceil(9 / 8) = 2 pages, and an empty list still gives 1.
	 */
	private int getCustomizeTotalPages() {
		return Math.max(1, (int) Math.ceil(getActiveCustomList().size() / (double) CUST_PAGE_SIZE));
	}

	/**
	 * Must run in this order: resolve the target (which may adopt the first equipped balloon),
	 * clamp the page to the new list size, then resolve the option so its id is valid.
	 */
	private void syncCustomizeSelection() {
		var target = getCustomizeTargetEquipped();
		// Clears the id when nothing is equipped, so the next equipped balloon is picked up as the
		// first entry.
		if (target == null)
			customizeBalloonId = "";
		else
			customizeBalloonId = target.balloonId();
		int pages = getCustomizeTotalPages();
		customizePage = Mth.clamp(customizePage, 0, pages - 1);
		getSelectedCustomOption();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		final long now = Util.getMillis();
		// The frame delta is capped at 0.1 s, so after a 2 s stall the auto-rotation advances 2.8
		// degrees instead of 56.
		final float dt = Math.min(0.1f, (now - lastFrameMs) / 1000f);
		lastFrameMs = now;
		renderBackground(g, mouseX, mouseY, partialTick);
		final int px = guiLeft(), py = guiTop();

		RenderSystem.enableBlend();
		RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
		// The panel is cut from the atlas origin at full size, one texel per pixel.
		g.blit(BG_TEX,

				px, py, 0, 0, GUI_W, GUI_H, BG_W, BG_H
		);

		// Balance is read from the player's inventory once per frame and passed down so every
		// section agrees on affordability.
		final int balance = getPlayerCoinBalance();
		renderHeader(g, px, py, mouseX, mouseY, balance);
		renderCategoryTabs(g, px, py, mouseX, mouseY);
		if (isCustomizeMode())
			renderCustomizePanel(g, px, py, mouseX, mouseY, balance);
		else
			renderBalloonGrid(g, px, py, mouseX, mouseY, balance);
		renderPaginationBar(g, px, py, mouseX, mouseY);
		renderPreviewChamber(g, px, py, mouseX, mouseY, partialTick, dt, balance);
		// super.render is not called, so registered widgets (the hex box) are drawn here, after
		// the panel and before the banner and tooltips.
		for (Renderable renderable : this.renderables) {
			renderable.render(g, mouseX, mouseY, partialTick);
		}
		// The banner shows until its expiry time; the message text is kept afterwards but no
		// longer drawn.
		if (!feedbackMessage.isBlank() && now < feedbackExpireAtMs)
			renderFeedbackBanner(g, px, py);
		// Tooltips are drawn last so they sit above every other element.
		renderTooltips(g, px, py, mouseX, mouseY, balance);
	}
	/**
	 * Header with the title, equipped count, up to four equipped chips and the coin balance.
	 */
	private void renderHeader(GuiGraphics g, int px, int py, int mouseX, int mouseY, int balance) {

		drawIcon16(g, 0, px + 15, py + 15, 1.0f);
		drawConstrainedString(g, font, Component.translatable("gui.minefield.balloons.title"), px + 38, py + 12, 0.85f,
				148,
				COL_WHITE, true);

		String activeSub = Component
				.translatable("gui.minefield.balloons.equipped_count", data.equipped().size(), data.maxEquipped())
				.getString();
		drawConstrainedString(g, font, Component.literal(activeSub), px + 38, py + 23, 0.60f, 130,
				data.equipped().isEmpty() ? COL_STEEL_MUTED : COL_GREEN, false);

		int chipX = px + 172, chipY = py + 14;
		// At most four chips at a 21 px step; a chip turns crimson on hover because clicking it
		// unequips that balloon in mouseClicked.
		for (int i = 0; i < Math.min(4, data.equipped().size()); i++) {
			var eq = data.equipped().get(i);
			var def = findBalloonById(eq.balloonId());
			// An equipped id missing from the catalog leaves its slot empty but keeps the
			// position, so chip i always lines up with equipped entry i in the click handler.
			if (def != null) {
				int cx = chipX + (i * 21);
				boolean hover = isMouseOver(mouseX, mouseY, cx, chipY, 18, 18);
				g.fill(cx, chipY, cx + 18, chipY + 18, hover ? 0xFF33151B : 0xFF0E231D);
				g.renderOutline(cx, chipY, 18, 18, hover ? COL_CRIMSON : COL_GREEN);
				BalloonModelRenderer.renderBalloonGuiIcon(g, def.modelId(), def.textureId(),
						resolveTintRgb(def, eq.customRgb()), cx + 2, chipY + 2, 14f, false);
			}
		}

		// The coin is drawn as an item through the pose stack at 0.85 scale; push and pop keep the
		// scale from leaking into later draws.
		var coinStack = new ItemStack(ModItems.GOLD_COIN.get());
		PoseStack pose = g.pose();
		pose.pushPose();
		pose.translate(px + 269f, py + 16f, 0f);
		pose.scale(0.85f, 0.85f, 1f);
		g.renderFakeItem(coinStack, 0, 0);
		pose.popPose();
		drawConstrainedString(g, font, Component.translatable("gui.minefield.balloons.balance_label"),
				px + 286, py + 14, 0.56f, 66, COL_STEEL_MUTED, false);
		// Amber highlights a positive balance; zero uses the light steel colour.
		drawConstrainedString(g, font, Component.literal("$" + balance), px + 286, py + 22, 0.72f, 66,
				balance > 0 ? COL_AMBER : COL_STEEL_LIGHT, true);
	}
	/**
	 * With arrows, tabs are 50 px wide starting at x 28; without, 56 px from x 11. Six tabs
	 * without arrows span 11 + 6 * 58 - 2 = 357, with arrows 28 + 6 * 52 - 2 = 338, left of the
	 * right arrow at 342.
	 */
	private void renderCategoryTabs(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
		final int tabY = py + 42, tabH = 16, gap = 2;
		final boolean needTabArrows = allTabs.size() > MAX_VISIBLE_TABS;
		final int startX = needTabArrows ? px + 28 : px + 11;
		final int tabW = needTabArrows ? 50 : 56;
		ResourceLocation currentBgTex = BG_TEX;
		if (needTabArrows) {
			// Arrow hover only counts when scrolling in that direction is possible, so a disabled
			// arrow never shows its hover sprite.
			boolean leftHover = tabScrollOffset > 0 && isMouseOver(mouseX, mouseY, px + 10, tabY, 16, tabH);

			g.blit(currentBgTex, px + 10, tabY, leftHover ? 18 : 0, 332, 16, 16, BG_W, BG_H);
			drawIcon16(g, 9, px + 12, tabY + 2, 0.75f);

			int maxTabScroll = allTabs.size() - MAX_VISIBLE_TABS;
			boolean rightHover = tabScrollOffset < maxTabScroll
					&& isMouseOver(mouseX, mouseY, px + 342, tabY, 16, tabH);

			g.blit(currentBgTex, px + 342, tabY, rightHover ? 18 : 0, 332, 16, 16, BG_W, BG_H);
			drawIcon16(g, 10, px + 344, tabY + 2, 0.75f);
		}
		// Example: eight tabs scrolled by 2 show min(6, 8 - 2) = 6 tabs, indexes 2 to 7.
		int count = Math.min(MAX_VISIBLE_TABS, allTabs.size() - tabScrollOffset);
		for (int i = 0; i < count; i++) {
			var cat = allTabs.get(tabScrollOffset + i);
			int tx = startX + (i * (tabW + gap));
			boolean active = cat.id().equalsIgnoreCase(selectedCategory);
			boolean isCust = "customize".equalsIgnoreCase(cat.id());
			boolean hover = isMouseOver(mouseX, mouseY, tx, tabY, tabW, tabH);

			// Tab sprites sit at v 244 in three states: u 0 normal, 66 hover, 132 active.
			int u = active ? 132 : (hover ? 66 : 0);
			// The tab is built from two halves of a 64 px sprite, the left half from its start and
			// the right half from its end, so both rounded edges appear at any width; a 50 px tab
			// takes 25 px from u and 25 px from u + 39.
			int leftW = tabW / 2, rightW = tabW - leftW;
			g.blit(currentBgTex, tx, tabY, u, 244, leftW, tabH, BG_W, BG_H);
			g.blit(currentBgTex, tx + leftW, tabY, u + (64 - rightW), 244, rightW, tabH, BG_W, BG_H);
			drawIcon16(g, resolveCategoryIcon(cat.icon()), tx + 3, tabY + 3, 0.60f);
			// Colour precedence is active, then hover, then customize tab amber, then muted.
			int col = active ? COL_CYAN_GLOW : (hover ? COL_WHITE : (isCust ? COL_AMBER : COL_STEEL_MUTED));
			drawConstrainedString(g, font, Component.literal(cat.name()), tx + 14, tabY + 5, 0.56f, tabW - 17, col,
					active || isCust);
		}
	}

	/**
	 * Draws the current page of group cards, choosing sprite, icon, badge and status per group
	 * from its variants and the balance.
	 */
	private void renderBalloonGrid(GuiGraphics g, int px, int py, int mouseX, int mouseY, int balance) {
		if (groupedBalloons.isEmpty()) {
			drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.balloons.empty_category"),
					px + 126, py + 132, 0.72f, 210, COL_STEEL_MUTED, false);
			return;
		}
		ResourceLocation currentBgTex = BG_TEX;
		// Example: page 1 starts at group 12, and the loop stops early on a partial last page.
		int startIdx = currentPage * PAGE_SIZE;
		for (int i = 0; i < PAGE_SIZE; i++) {
			int idx = startIdx + i;
			if (idx >= groupedBalloons.size())
				break;
			var group = groupedBalloons.get(idx);
			int col = i % GRID_COLS, row = i / GRID_COLS;
			int cx = px + GRID_X + (col * (CARD_W + CARD_GAP)), cy = py + GRID_Y + (row * (CARD_H + CARD_GAP));
			boolean hover = isMouseOver(mouseX, mouseY, cx, cy, CARD_W, CARD_H);
			boolean isSelected = selectedGroup != null && selectedGroup.key().equalsIgnoreCase(group.key());
			// The icon shows the selected variant on the selected card, else an equipped one, else
			// the first usable one, else the first.
			var rep = getRepresentativeVariant(group, isSelected, balance);
			boolean anyEquipped = isAnyVariantEquipped(group);
			boolean anyPermitted = isAnyVariantPermitted(group);
			boolean anyAvailable = isAnyVariantAvailable(group, balance);
			boolean allLocked = !anyAvailable;
			boolean hasPurchasable = hasAnyPurchasableVariant(group, balance);

			// Sprite precedence: all locked, then any equipped, then a single buyable variant,
			// then hover or selection, then normal; u steps through 0, 56, 112, 168 and 224 on row
			// v 264.
			int spriteU;
			if (allLocked) {
				spriteU = 224;
			} else if (anyEquipped) {
				spriteU = 112;
			} else if (hasPurchasable && group.variants().size() == 1) {
				spriteU = 168;
			} else if (hover || isSelected) {
				spriteU = 56;
			} else {
				spriteU = 0;
			}

			g.blit(currentBgTex, cx, cy, spriteU, 264, CARD_W, CARD_H, BG_W, BG_H);
			if (isSelected)
				g.renderOutline(cx, cy, CARD_W, CARD_H, COL_CYAN_GLOW);
			var repEq = getEquippedEntry(rep.id());
			// The selected card previews the live hex colour when custom colours are allowed;
			// other cards use the equipped custom colour or the default.
			int rawRgb = (isSelected && rep.allowCustomColor()) ? selectedCustomRgb
					: (repEq != null && repEq.customRgb() >= 0 ? repEq.customRgb() : rep.defaultRgb());
			BalloonModelRenderer.renderBalloonGuiIcon(g, rep.modelId(), rep.textureId(),
					resolveTintRgb(rep, rawRgb), cx + 19, cy + 7, 16.0f, allLocked);
			if (group.variants().size() > 1) {
				// Up to four colour dots, one per variant's default colour, 4 px apart; OR-ing
				// 0xFF000000 forces full alpha.
				int maxDots = Math.min(4, group.variants().size());
				for (int d = 0; d < maxDots; d++) {
					int dotRgb = group.variants().get(d).defaultRgb();
					int dx = cx + 3 + d * 4, dy = cy + 5;
					g.fill(dx, dy, dx + 3, dy + 3, 0xFF000000 | dotRgb);
				}
			}
			// Badge precedence: no permission on any variant, then everything locked, then
			// something equipped; at most one badge is drawn.
			if (!anyPermitted)
				drawIcon16(g, 1, cx + 39, cy + 4, 0.65f);
			else if (allLocked)
				drawIcon16(g, 2, cx + 39, cy + 4, 0.65f);
			else if (anyEquipped)
				drawIcon16(g, 3, cx + 39, cy + 4, 0.65f);
			Component formattedName = BalloonTextFormatter.format(group.displayName());
			drawConstrainedCenteredString(g, font, formattedName, cx + 27, cy + 25, 0.56f, 48,
					allLocked ? COL_STEEL_MUTED : COL_WHITE, !allLocked);
			String statusTxt;
			int statusCol;
			// Multi-variant cards show equipped, a lock reason (no permission, or the variant
			// count in crimson), or the variant count in cyan.
			if (group.variants().size() > 1) {
				if (anyEquipped) {
					statusTxt = Component.translatable("gui.minefield.balloons.card.equipped").getString();
					statusCol = COL_GREEN;
				} else if (allLocked) {
					statusTxt = !anyPermitted
							? Component.translatable("gui.minefield.balloons.card.no_perm").getString()
							: Component
									.translatable("gui.minefield.balloons.variants_count", group.variants().size())
									.getString();
					statusCol = COL_CRIMSON;
				} else {
					statusTxt = Component.translatable("gui.minefield.balloons.variants_count", group.variants().size())
							.getString();
					statusCol = COL_CYAN;
				}
			} else {
				var single = group.variants().getFirst();
				// Example for a single variant costing 200, not unlocked: balance 150 shows "$200"
				// in crimson, balance 250 shows it in amber.
				boolean canAfford = single.cost() <= 0 || single.unlocked() || balance >= single.cost();
				if (!single.hasPermission()) {
					statusTxt = Component.translatable("gui.minefield.balloons.card.no_perm").getString();
					statusCol = COL_CRIMSON;
				} else if (!canAfford) {
					statusTxt = "$" + single.cost();
					statusCol = COL_CRIMSON;
				} else if (anyEquipped) {
					statusTxt = Component.translatable("gui.minefield.balloons.card.equipped").getString();
					statusCol = COL_GREEN;
				} else if (single.cost() > 0 && !single.unlocked()) {
					statusTxt = "$" + single.cost();
					statusCol = COL_AMBER;
				} else if (single.cost() > 0) {
					statusTxt = Component.translatable("gui.minefield.balloons.card.unlocked").getString();
					statusCol = COL_CYAN;
				} else {
					statusTxt = Component.translatable("gui.minefield.balloons.card.free").getString();
					statusCol = COL_STEEL_MUTED;
				}
			}
			drawConstrainedCenteredString(g, font, Component.literal(statusTxt), cx + 27, cy + 34, 0.52f, 48, statusCol,
					false);
		}
	}

	/**
	 * Customization panel: equipped-balloon chips and the rope toggle on top, three sub-tabs, then
	 * a paged grid of options for the active sub-tab.
	 */
	private void renderCustomizePanel(GuiGraphics g, int px, int py, int mouseX, int mouseY, int balance) {
		var targetEq = getCustomizeTargetEquipped();
		// Nothing equipped means nothing to customize; the grid and sub-tabs are skipped.
		if (targetEq == null) {
			drawConstrainedCenteredString(g, font, Component.literal("No tienes globos equipados"), px + 126, py + 122,
					0.72f, 210, COL_WHITE, true);
			drawConstrainedCenteredString(g, font,
					Component.literal("Equipa un globo desde el catálogo para personalizarlo"), px + 126, py + 138,
					0.56f, 216, COL_STEEL_MUTED, false);
			return;
		}
		int topY = py + GRID_Y;
		drawConstrainedString(g, font, Component.literal("Globo:"), px + 12, topY + 6, 0.54f, 34, COL_STEEL_MUTED,
				false);
		int chipStartX = px + 44;
		// Chips mirror the header chips but sit inside the panel; clicking one changes the
		// customization target in handleCustomizeClick.
		for (int i = 0; i < Math.min(4, data.equipped().size()); i++) {
			var eq = data.equipped().get(i);
			var def = findBalloonById(eq.balloonId());
			if (def != null) {
				int cx = chipStartX + (i * 21);
				boolean isSel = eq.balloonId().equalsIgnoreCase(targetEq.balloonId());
				boolean hover = isMouseOver(mouseX, mouseY, cx, topY, 18, 18);
				int bg = isSel ? 0xFF102A43 : (hover ? 0xFF162235 : 0xFF0C1524);
				int border = isSel ? COL_CYAN_GLOW : (hover ? COL_CYAN : COL_GREEN);
				g.fill(cx, topY, cx + 18, topY + 18, bg);
				g.renderOutline(cx, topY, 18, 18, border);
				BalloonModelRenderer.renderBalloonGuiIcon(g, def.modelId(), def.textureId(),
						resolveTintRgb(def, eq.customRgb()), cx + 2, topY + 2, 14f, false);
			}
		}
		// Rope toggle button; its colour reflects the target's stored rope flag and clicking it
		// sends a toggle to the server.
		int ropeX = px + 158, ropeW = 82;
		boolean ropeOn = targetEq.showRope();
		boolean ropeHover = isMouseOver(mouseX, mouseY, ropeX, topY, ropeW, 18);
		int ropeBg = ropeOn ? (ropeHover ? 0xFF153D2D : 0xFF0E2B20) : (ropeHover ? 0xFF3F1920 : 0xFF2B1116);
		int ropeBorder = ropeOn ? COL_GREEN : COL_CRIMSON;
		g.fill(ropeX, topY, ropeX + ropeW, topY + 18, ropeBg);
		g.renderOutline(ropeX, topY, ropeW, 18, ropeBorder);
		drawConstrainedCenteredString(g, font, Component.literal(ropeOn ? "Cuerda: Visible" : "Cuerda: Oculta"),
				ropeX + ropeW / 2, topY + 6, 0.56f, ropeW - 8, ropeOn ? COL_GREEN : COL_CRIMSON, true);
		// The index of each name matches customizeSubTab: 0 animations, 1 particles, 2 sounds.
		String[] subNames = { "Animaciones", "Partículas", "Sonidos" };
		int subY = py + 88, subW = 74, subH = 14, subGap = 3;
		for (int i = 0; i < 3; i++) {
			int sx = px + 12 + i * (subW + subGap);
			boolean active = (customizeSubTab == i);
			boolean hover = isMouseOver(mouseX, mouseY, sx, subY, subW, subH);
			int bg = active ? 0xFF132D4B : (hover ? 0xFF112036 : 0xFF0A1220);
			int border = active ? COL_CYAN_GLOW : (hover ? COL_CYAN : 0xFF1E304B);
			g.fill(sx, subY, sx + subW, subY + subH, bg);
			g.renderOutline(sx, subY, subW, subH, border);
			drawConstrainedCenteredString(g, font, Component.literal(subNames[i]), sx + subW / 2, subY + 4, 0.56f,
					subW - 6, active ? COL_CYAN_GLOW : (hover ? COL_WHITE : COL_STEEL_MUTED), active);
		}
		var list = getActiveCustomList();
		if (list.isEmpty()) {
			drawConstrainedCenteredString(g, font, Component.literal("No hay opciones configuradas"), px + 126,
					py + 148, 0.62f, 210, COL_STEEL_MUTED, false);
			return;
		}
		// activeId is what the server has applied; selOpt is only the local highlight, and the two
		// can differ until the user applies.
		String activeId = getActiveCustomId(targetEq);
		var selOpt = getSelectedCustomOption();
		int startIdx = customizePage * CUST_PAGE_SIZE;
		int gridY = py + 106;
		for (int i = 0; i < CUST_PAGE_SIZE; i++) {
			int idx = startIdx + i;
			if (idx >= list.size())
				break;
			var opt = list.get(idx);
			int col = i % CUST_COLS, row = i / CUST_COLS;
			int cx = px + 12 + col * (CUST_CARD_W + CUST_GAP_X);
			int cy = gridY + row * (CUST_CARD_H + CUST_GAP_Y);

			boolean isActive = opt.id().equalsIgnoreCase(activeId);
			boolean isSelected = selOpt != null && opt.id().equalsIgnoreCase(selOpt.id());
			// An option is locked without permission, or when it costs coins, is not owned and the
			// balance is short.
			boolean canAfford = opt.cost() <= 0 || opt.unlocked() || balance >= opt.cost();
			boolean locked = !opt.hasPermission() || !canAfford;
			boolean hover = isMouseOver(mouseX, mouseY, cx, cy, CUST_CARD_W, CUST_CARD_H);
			// Background precedence: applied, then locked, then selected or hovered; the border
			// instead puts selection first so the highlight shows on an applied option.
			int bg = isActive ? 0xFF0D281E
					: (locked ? 0xFF1E0D12 : ((isSelected || hover) ? 0xFF132944 : 0xFF0B1424));
			int border = isSelected ? COL_CYAN_GLOW : (isActive ? COL_GREEN : (locked ? 0xFF7F2A33 : (hover ? COL_CYAN
					: 0xFF1D2E49)));
			g.fill(cx, cy, cx + CUST_CARD_W, cy + CUST_CARD_H, bg);
			g.renderOutline(cx, cy, CUST_CARD_W, CUST_CARD_H, border);
			Component optName = BalloonTextFormatter.format(opt.name());
			drawConstrainedString(g, font, optName, cx + 5, cy + 4, 0.56f, 90,
					locked ? COL_STEEL_MUTED : COL_WHITE, !locked);
			if (!opt.hasPermission())
				drawIcon16(g, 1, cx + CUST_CARD_W - 14, cy + 3, 0.62f);
			else if (isActive)
				drawIcon16(g, 3, cx + CUST_CARD_W - 14, cy + 3, 0.62f);
			else if (locked)
				drawIcon16(g, 2, cx + CUST_CARD_W - 14, cy + 3, 0.62f);
			String statusTxt;
			int statusCol;
			// Status text precedence: applied, no permission, unpaid cost (amber if affordable,
			// crimson if not), owned paid option, free.
			if (isActive) {
				statusTxt = "ACTIVO";
				statusCol = COL_GREEN;
			} else if (!opt.hasPermission()) {
				statusTxt = "SIN PERMISO";
				statusCol = COL_CRIMSON;
			} else if (opt.cost() > 0 && !opt.unlocked()) {
				statusTxt = "$" + opt.cost();
				statusCol = canAfford ? COL_AMBER : COL_CRIMSON;
			} else if (opt.cost() > 0) {
				statusTxt = "PROPIO";
				statusCol = COL_CYAN;
			} else {
				statusTxt = "GRATIS";
				statusCol = COL_STEEL_MUTED;
			}
			drawConstrainedString(g, font, Component.literal(statusTxt), cx + 5, cy + 13, 0.50f, 102, statusCol, false);
		}
	}

	/**
	 * Shared by both modes: page numbers come from the customize list or the catalog, and the
	 * unequip-all button is the same in both.
	 */
	private void renderPaginationBar(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
		ResourceLocation currentBgTex = BG_TEX;
		final int barY = py + 214;
		int curP = isCustomizeMode() ? customizePage : currentPage;
		int totP = isCustomizeMode() ? getCustomizeTotalPages() : totalPages;

		boolean prevEnabled = curP > 0;
		boolean prevHover = prevEnabled && isMouseOver(mouseX, mouseY, px + 12, barY, 58, 16);
		// Button sprites at v 312: u 0 normal, 60 hover, 120 disabled; a disabled button never
		// shows hover.
		int prevU = !prevEnabled ? 120 : (prevHover ? 60 : 0);

		g.blit(currentBgTex, px + 12, barY, prevU, 312, 58, 16, BG_W, BG_H);
		drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.balloons.btn.prev"), px + 41,
				barY + 5, 0.58f, 52, prevEnabled ? COL_WHITE : COL_STEEL_DARK, prevEnabled);

		// Page label is 1-based, e.g. index 0 of 2 pages reads as page 1 of 2.
		String pageStr = Component.translatable("gui.minefield.balloons.page_label", curP + 1, totP).getString();
		drawConstrainedCenteredString(g, font, Component.literal(pageStr), px + 100, barY + 5, 0.60f, 54,
				COL_STEEL_LIGHT, false);
		boolean nextEnabled = curP + 1 < totP;
		boolean nextHover = nextEnabled && isMouseOver(mouseX, mouseY, px + 130, barY, 58, 16);
		int nextU = !nextEnabled ? 120 : (nextHover ? 60 : 0);

		g.blit(currentBgTex, px + 130, barY, nextU, 312, 58, 16, BG_W, BG_H);
		drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.balloons.btn.next"), px + 159,
				barY + 5, 0.58f, 52, nextEnabled ? COL_WHITE : COL_STEEL_DARK, nextEnabled);

		// Unequip-all is enabled whenever anything is equipped, whatever the current mode.
		boolean hasAnyEquipped = !data.equipped().isEmpty();
		boolean unHover = hasAnyEquipped && isMouseOver(mouseX, mouseY, px + 190, barY, 50, 16);
		int unU = !hasAnyEquipped ? 120 : (unHover ? 60 : 0);

		g.blit(currentBgTex, px + 190, barY, unU, 312, 50, 16, BG_W, BG_H);
		drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.balloons.btn.unequip_all"),
				px + 215, barY + 5, 0.54f, 44, hasAnyEquipped ? COL_CRIMSON : COL_STEEL_DARK, hasAnyEquipped);
	}

	/**
	 * Preview area: the 3D balloon alone or with the player, toggle buttons, name, variant strip
	 * or hint, colour swatch or lock reason, and the main action button.
	 */
	private void renderPreviewChamber(GuiGraphics g, int px, int py, int mouseX, int mouseY, float partialTick, float dt,
			int balance) {

		ResourceLocation currentBgTex = BG_TEX;
		final int vx = px + VIEW_X, vy = py + VIEW_Y;

		// Yaw advances 28 degrees per second and is updated before the mode branch, so the
		// customize preview rotates too.
		if (autoRotatePreview && !draggingPreview)
			previewYaw = (previewYaw + (dt * 28f)) % 360f;

		if (isCustomizeMode()) {
			renderCustomizePreviewChamber(g, px, py, vx, vy, mouseX, mouseY, partialTick, balance);
			return;
		}

		if (selectedBalloon == null) {
			drawConstrainedCenteredString(g, font, Component.translatable("gui.minefield.balloons.select_hint"),
					vx + 51, vy + 49 - 4, 0.64f, 93, COL_STEEL_MUTED, false);
		} else {
			var eq = getEquippedEntry(selectedBalloon.id());
			// A balloon that is not equipped previews with its rope; an equipped one uses its
			// stored rope flag.
			boolean showRope = (eq == null) || eq.showRope();
			// Custom-colour balloons preview the hex box colour even before it is applied.
			int rawRgb = selectedBalloon.allowCustomColor() ? selectedCustomRgb
					: (eq != null && eq.customRgb() >= 0 ? eq.customRgb() : selectedBalloon.defaultRgb());
			// An equipped balloon previews with its chosen animation's parameters instead of its
			// own.
			final var previewAnim = eq != null ? findAnimationOption(eq.animationId()) : null;
			// Flushing before the scissor keeps earlier batched draws from being clipped; flushing
			// again before disabling it makes sure the 3D draws are clipped to the viewport.
			g.flush();
			g.enableScissor(vx + 1, vy + 1, vx + VIEW_W - 1, vy + VIEW_H - 1);
			if (showPlayerWithBalloon && minecraft != null && minecraft.player != null) {
				renderPlayerAndBalloonPreview(g, minecraft.player, selectedBalloon, rawRgb, showRope, previewAnim, vx,
						vy,
						partialTick);
			} else {
				renderZoomedBalloonPreview(g, selectedBalloon, rawRgb, showRope, previewAnim, vx, vy);
			}
			g.flush();
			g.disableScissor();

			// The two toggle buttons sit 19 px above the viewport's bottom edge, inside the area
			// that starts a drag, which is why mouseClicked tests them first.
			int btnY = vy + VIEW_H - 19;

			boolean rotHover = isMouseOver(mouseX, mouseY, vx + 67, btnY, 16, 16);
			// Toggle sprites at v 332: u 36 when the option is on, otherwise 18 on hover or 0.
			g.blit(currentBgTex, vx + 67, btnY, autoRotatePreview ? 36 : (rotHover ? 18 : 0), 332, 16, 16, BG_W, BG_H);
			drawIcon16(g, 12, vx + 69, btnY + 2, 0.72f);

			boolean modeHover = isMouseOver(mouseX, mouseY, vx + 85, btnY, 16, 16);
			g.blit(currentBgTex, vx + 85, btnY, showPlayerWithBalloon ? 36 : (modeHover ? 18 : 0), 332, 16, 16, BG_W,
					BG_H);
			drawIcon16(g, 0, vx + 87, btnY + 2, 0.72f);
			drawConstrainedString(g, font, Component.literal(showPlayerWithBalloon ? "3D + Jugador" : "Zoom Globo"),
					vx + 4, vy + 5, 0.50f, 60, COL_STEEL_MUTED, false);
			final int infoX = px + VIEW_X + 1, infoY = py + VIEW_Y + VIEW_H + 2;
			boolean hasMultipleVariants = selectedGroup != null && selectedGroup.variants().size() > 1;
			var nameComp = BalloonTextFormatter.format(selectedBalloon.name());
			// The name is given 74 px when the variant counter takes the right side, 100 px
			// otherwise.
			drawConstrainedString(g, font, nameComp, infoX, infoY, 0.68f, hasMultipleVariants ? 74 : 100, COL_WHITE,
					true);

			if (hasMultipleVariants) {
				// Counter is 1-based; an index of -1 is clamped to 0 and shows as 1.
				int vIdx = Math.max(0, selectedGroup.variants().indexOf(selectedBalloon)) + 1;
				String counter = vIdx + "/" + selectedGroup.variants().size();
				drawConstrainedString(g, font, Component.literal(counter), px + 333, infoY + 1, 0.56f, 22, COL_CYAN,
						false);

				renderVariantSelectorStrip(g, px, py, mouseX, mouseY, balance);
			} else {
				// Single-variant balloons show their rope state when equipped, otherwise a hint
				// that effects can be changed in the customize tab.
				String hintTxt = (eq != null)
						? (eq.showRope() ? "Cuerda: Visible" : "Cuerda: Oculta")
						: "Personalizable en pestaña FX";
				drawConstrainedString(g, font, Component.literal(hintTxt), infoX + 2, py + 178, 0.50f, 98,
						eq != null ? COL_CYAN : COL_STEEL_MUTED, false);
			}
			// Same affordability rule as the grid and strip: free, owned or balance at least the
			// cost.
			boolean canAfford = selectedBalloon.cost() <= 0 || selectedBalloon.unlocked()
					|| balance >= selectedBalloon.cost();
			boolean locked = !selectedBalloon.hasPermission() || !canAfford;
			boolean isEquipped = eq != null;
			// Only one line appears here: the colour swatch for custom-colour balloons, else a
			// lock reason, else the unpaid cost.
			if (selectedBalloon.allowCustomColor()) {
				int swY = py + 196;
				g.fill(infoX, swY, infoX + 18, swY + 11, 0xFF000000 | selectedCustomRgb);
				g.renderOutline(infoX, swY, 18, 11, COL_WHITE);
			} else if (locked) {
				String reason = !selectedBalloon.hasPermission()
						? Component.translatable("gui.minefield.balloons.locked.perm", selectedBalloon.permissionNode())
								.getString()
						: Component.translatable("gui.minefield.balloons.locked.coins",
								selectedBalloon.cost() - balance).getString();
				drawConstrainedString(g, font, Component.literal(reason), infoX, py + 198, 0.54f, 100, COL_CRIMSON,
						false);
			} else if (selectedBalloon.cost() > 0 && !selectedBalloon.unlocked()) {
				String costLine = Component.translatable("gui.minefield.balloons.cost_short", selectedBalloon.cost())
						.getString();
				drawConstrainedString(g, font, Component.literal(costLine), infoX, py + 198, 0.54f, 100, COL_AMBER,
						false);
			}
			final int actX = px + 256, actY = py + 212;
			boolean actHover = !locked && isMouseOver(mouseX, mouseY, actX, actY, 96, 16);
			// Action button sprites at v 312: u 376 locked, 278 hover, 180 normal.
			int actU = locked ? 376 : (actHover ? 278 : 180);

			g.blit(currentBgTex, actX, actY, actU, 312, 96, 16, BG_W, BG_H);
			String actLabel;
			int actCol;
			// Label precedence matches triggerEquipOrBuy: locked, then apply colour for an
			// equipped balloon whose stored colour differs from the hex colour, else unequip, then
			// buy, then equip.
			if (locked) {
				actLabel = Component.translatable("gui.minefield.balloons.btn.locked").getString();
				actCol = COL_CRIMSON;
			} else if (isEquipped) {
				if (selectedBalloon.allowCustomColor() && eq.customRgb() != selectedCustomRgb) {
					actLabel = Component.translatable("gui.minefield.balloons.btn.apply_color").getString();
					actCol = COL_CYAN_GLOW;
				} else {
					actLabel = Component.translatable("gui.minefield.balloons.btn.unequip").getString();
					actCol = COL_WHITE;
				}
			} else if (selectedBalloon.cost() > 0 && !selectedBalloon.unlocked()) {
				actLabel = Component.translatable("gui.minefield.balloons.btn.buy", selectedBalloon.cost()).getString();
				actCol = COL_AMBER;
			} else {
				actLabel = Component.translatable("gui.minefield.balloons.btn.equip").getString();
				actCol = COL_WHITE;
			}
			drawConstrainedCenteredString(g, font, Component.literal(actLabel), actX + 48, actY + 5, 0.60f, 88, actCol,
					!locked);
		}
	}

	/**
	 * Previews the customization target with its stored colour and rope. On the animations sub-tab
	 * the highlighted option drives the preview before it is applied; other sub-tabs show the
	 * equipped animation.
	 */
	private void renderCustomizePreviewChamber(GuiGraphics g, int px, int py, int vx, int vy, int mouseX, int mouseY,
			float partialTick, int balance) {
		ResourceLocation currentBgTex = BG_TEX;
		var targetEq = getCustomizeTargetEquipped();
		var targetDef = targetEq != null ? findBalloonById(targetEq.balloonId()) : null;
		// Also bails when the target's balloon id is missing from the catalog, since there is no
		// model to draw.
		if (targetEq == null || targetDef == null) {
			drawConstrainedCenteredString(g, font, Component.literal("Equipa un globo primero"), vx + 51, vy + 49 - 4,
					0.62f, 93, COL_STEEL_MUTED, false);
			return;
		}
		var selOpt = getSelectedCustomOption();
		var previewAnim = (customizeSubTab == 0 && selOpt != null) ? selOpt : findAnimationOption(targetEq.animationId());
		// A stored colour of -1 or below falls back to the balloon's default colour.
		int rawRgb = targetEq.customRgb() >= 0 ? targetEq.customRgb() : targetDef.defaultRgb();
		g.flush();
		g.enableScissor(vx + 1, vy + 1, vx + VIEW_W - 1, vy + VIEW_H - 1);
		if (showPlayerWithBalloon && minecraft != null && minecraft.player != null) {
			renderPlayerAndBalloonPreview(
					g, minecraft.player, targetDef, rawRgb, targetEq.showRope(), previewAnim, vx, vy, partialTick);
		} else {
			renderZoomedBalloonPreview(g, targetDef, rawRgb, targetEq.showRope(), previewAnim, vx, vy);
		}
		g.flush();
		g.disableScissor();

		int btnY = vy + VIEW_H - 19;

		boolean rotHover = isMouseOver(mouseX, mouseY, vx + 67, btnY, 16, 16);
		g.blit(currentBgTex, vx + 67, btnY, autoRotatePreview ? 36 : (rotHover ? 18 : 0), 332, 16, 16, BG_W, BG_H);
		drawIcon16(g, 12, vx + 69, btnY + 2, 0.72f);

		boolean modeHover = isMouseOver(mouseX, mouseY, vx + 85, btnY, 16, 16);
		g.blit(currentBgTex, vx + 85, btnY, showPlayerWithBalloon ? 36 : (modeHover ? 18 : 0), 332, 16, 16, BG_W, BG_H);
		drawIcon16(g, 0, vx + 87, btnY + 2, 0.72f);
		drawConstrainedString(g, font, Component.literal(showPlayerWithBalloon ? "3D + Jugador" : "Zoom Globo"), vx + 4, vy + 5,
				0.50f, 60, COL_STEEL_MUTED, false);

		final int infoX = px + VIEW_X + 1, infoY = py + VIEW_Y + VIEW_H + 2;
		drawConstrainedString(g, font, BalloonTextFormatter.format(targetDef.name()), infoX, infoY, 0.66f, 100,
				COL_WHITE, true);
		if (selOpt == null)
			return;
		String kindLabel = switch (customizeSubTab) {
			case 1 -> "Partícula: ";
			case 2 -> "Sonido: ";
			default -> "Animación: ";
		};
		drawConstrainedString(g, font,
				Component.literal(kindLabel).withStyle(ChatFormatting.GRAY)
						.append(BalloonTextFormatter.format(selOpt.name())),
				infoX, infoY + 12, 0.54f, 100, COL_CYAN, false);
		// Applied means the option's id equals what the server currently has for this sub-tab on
		// the target.
		boolean isActive = selOpt.id().equalsIgnoreCase(getActiveCustomId(targetEq));
		boolean canAfford = selOpt.cost() <= 0 || selOpt.unlocked() || balance >= selOpt.cost();
		boolean locked = !selOpt.hasPermission() || !canAfford;
		// One status line: permission reason, coin shortfall, unpaid cost, or whether the effect
		// is already applied.
		if (!selOpt.hasPermission()) {
			String reason = Component.translatable("gui.minefield.balloons.locked.perm", selOpt.permissionNode()).getString();
			drawConstrainedString(g, font, Component.literal(reason), infoX, infoY + 27, 0.52f, 100, COL_CRIMSON,
					false);
		} else if (!canAfford) {
			String reason = Component.translatable("gui.minefield.balloons.locked.coins", selOpt.cost() - balance)
					.getString();
			drawConstrainedString(g, font, Component.literal(reason), infoX, infoY + 27, 0.52f, 100, COL_CRIMSON,
					false);
		} else if (selOpt.cost() > 0 && !selOpt.unlocked()) {
			String costLine = Component.translatable("gui.minefield.balloons.cost_short", selOpt.cost()).getString();
			drawConstrainedString(g, font, Component.literal(costLine), infoX, infoY + 27, 0.52f, 100, COL_AMBER, false);
		} else {
			if (isActive)
				drawConstrainedString(g, font, Component.literal("Efecto aplicado"), infoX, infoY + 27, 0.52f, 100,
						COL_GREEN, false);
			else
				drawConstrainedString(g, font, Component.literal("Listo para aplicar"), infoX, infoY + 27, 0.52f, 100,
						COL_CYAN, false);
		}
		final int actX = px + 256, actY = py + 212;
		// The button is disabled both when locked and when the option is already applied, matching
		// the silent return in triggerApplyOrBuyCustomization.
		boolean disabled = locked || isActive;
		boolean actHover = !disabled && isMouseOver(mouseX, mouseY, actX, actY, 96, 16);
		int actU = disabled ? 376 : (actHover ? 278 : 180);

		g.blit(currentBgTex, actX, actY, actU, 312, 96, 16, BG_W, BG_H);
		String actLabel;
		int actCol;
		if (locked) {
			actLabel = Component.translatable("gui.minefield.balloons.btn.locked").getString();
			actCol = COL_CRIMSON;
		} else if (isActive) {
			actLabel = "Activo";
			actCol = COL_GREEN;
		} else if (selOpt.cost() > 0 && !selOpt.unlocked()) {
			actLabel = Component.translatable("gui.minefield.balloons.btn.buy", selOpt.cost()).getString();
			actCol = COL_AMBER;
		} else {
			actLabel = "Aplicar";
			actCol = COL_CYAN_GLOW;
		}
		drawConstrainedCenteredString(g, font, Component.literal(actLabel), actX + 48, actY + 5, 0.60f, 88, actCol,
				!disabled);
	}

	/**
	 * Draws the visible window of variants centred under the preview, with side arrows when the
	 * group has more than five.
	 */
	private void renderVariantSelectorStrip(GuiGraphics g, int px, int py,
			int mouseX, int mouseY, int balance) {
		if (selectedGroup == null)
			return;
		var variants = selectedGroup.variants();
		final int stripY = py + 176, slotSize = 16, gap = 2;
		boolean needArrows = variants.size() > MAX_VISIBLE_VARIANTS;
		int visible = Math.min(MAX_VISIBLE_VARIANTS, variants.size() - variantScrollOffset);
		// Example: three variants take 3 * 16 + 2 * 2 = 52 px and start (103 - 52) / 2 = 25 px
		// into the viewport.
		int totalStripW = (visible * slotSize) + (Math.max(0, visible - 1) * gap);
		int startX = px + VIEW_X + ((VIEW_W - totalStripW) / 2);
		if (needArrows) {
			boolean canLeft = variantScrollOffset > 0;
			boolean leftHover = canLeft && isMouseOver(mouseX, mouseY, px + 251, stripY, 9, slotSize);
			g.fill(px + 251, stripY, px + 260, stripY + slotSize, leftHover ? 0xFF142742 : 0xFF0A101D);
			g.renderOutline(px + 251, stripY, 9, slotSize, canLeft ? COL_CYAN : COL_STEEL_DARK);
			drawConstrainedCenteredString(g, font, Component.literal("<"), px + 255, stripY + 4, 0.65f, 7,
					canLeft ? COL_WHITE : COL_STEEL_DARK, false);
			// The offset can go up to size - 5, so the last window always shows five variants.
			int maxOff = variants.size() - MAX_VISIBLE_VARIANTS;
			boolean canRight = variantScrollOffset < maxOff;
			boolean rightHover = canRight && isMouseOver(mouseX, mouseY, px + 349, stripY, 9, slotSize);
			g.fill(px + 349, stripY, px + 358, stripY + slotSize, rightHover ? 0xFF142742 : 0xFF0A101D);
			g.renderOutline(px + 349, stripY, 9, slotSize, canRight ? COL_CYAN : COL_STEEL_DARK);
			drawConstrainedCenteredString(g, font, Component.literal(">"), px + 353, stripY + 4, 0.65f, 7,
					canRight ? COL_WHITE : COL_STEEL_DARK, false);
		}
		for (int i = 0; i < visible; i++) {
			var v = variants.get(variantScrollOffset + i);
			int sx = startX + (i * (slotSize + gap));
			boolean isSel = selectedBalloon != null && selectedBalloon.id().equalsIgnoreCase(v.id());
			boolean isEq = getEquippedEntry(v.id()) != null;
			boolean canAfford = v.cost() <= 0 || v.unlocked() || balance >= v.cost();
			boolean locked = !v.hasPermission() || !canAfford;
			boolean hover = isMouseOver(mouseX, mouseY, sx, stripY, slotSize, slotSize);
			int bg = isEq ? 0xFF0A241B : (locked ? 0xFF1E0D12 : (isSel ? 0xFF122842 : 0xFF0A1220));
			int border = isSel ? COL_CYAN_GLOW : (isEq ? COL_GREEN : (locked ? 0xFF7F2A33 : (hover ? COL_CYAN : 0xFF1D2E49)));
			g.fill(sx, stripY, sx + slotSize, stripY + slotSize, bg);
			g.renderOutline(sx, stripY, slotSize, slotSize, border);
			// Strip icons use each variant's default colour, not the hex box colour or an equipped
			// custom colour.
			BalloonModelRenderer.renderBalloonGuiIcon(g, v.modelId(), v.textureId(),
					resolveTintRgb(v, v.defaultRgb()), sx + 2, stripY + 2, 12.0f, locked);
			// A corner marker flags state: crimson for no permission, amber when unaffordable,
			// green when equipped.
			if (locked)
				g.fill(sx + slotSize - 4, stripY + 1, sx + slotSize - 1, stripY + 4,
						!v.hasPermission() ? COL_CRIMSON : COL_AMBER);
			else if (isEq)
				g.fill(sx + slotSize - 4, stripY + 1, sx + slotSize - 1, stripY + 4, COL_GREEN);
		}
	}

	/**
	 * Draws the client player with the balloon floating beside it; the player's rotation fields
	 * are overwritten for the draw and restored afterwards.
	 */
	private void renderPlayerAndBalloonPreview(
			GuiGraphics g,
			LivingEntity playerEntity,
			S2COpenBalloonsGuiPacket.BalloonGuiEntry b,
			int rawRgb,
			boolean showRope,
			@Nullable S2COpenBalloonsGuiPacket.CustomizationEntry animOverride,
			int vx,
			int vy,
			float partialTick) {

		// Time is counted in 50 ms units, i.e. game ticks since the screen opened, so speeds use
		// per-tick rates.
		double time = (Util.getMillis() - openedAtMs) / 50.0;
		// A non-null animation override replaces all five motion parameters at once; they are
		// never mixed.
		float bobSpeed = animOverride != null ? animOverride.bobSpeed() : b.bobSpeed();
		float bobAmp = animOverride != null ? animOverride.bobAmp() : b.bobAmp();
		float swayAmp = animOverride != null ? animOverride.swayAmp() : b.swayAmp();
		float rotSpeed = animOverride != null ? animOverride.rotSpeed() : b.rotSpeed();
		float scale = animOverride != null ? animOverride.scale() : b.scale();

		// Bob height is the sine of time times speed, scaled by amplitude and 20 px; sway uses a
		// fixed frequency of 0.06 per tick.
		float bobY = (float) Math.sin(time * bobSpeed) * bobAmp * 20f;
		float sway = (float) Math.sin(time * 0.06) * swayAmp;
		// Anchor at the viewport's horizontal centre, 4 px left, and 8 px above its bottom edge,
		// where the player's feet go.
		int playerScreenX = vx + (VIEW_W / 2) - 4, playerScreenY = vy + VIEW_H - 8;

		PoseStack pose = g.pose();
		pose.pushPose();
		pose.translate(playerScreenX, playerScreenY, 80f);
		pose.scale(23f, 23f, 23f);
		// The Z rotation by pi flips the entity into the screen's downward Y axis, then pitch and
		// yaw apply the user's view angles.
		pose.mulPose(new Quaternionf().rotateZ((float) Math.PI));
		pose.mulPose(new Quaternionf().rotateX((float) Math.toRadians(previewPitch)));
		pose.mulPose(new Quaternionf().rotateY((float) Math.toRadians(previewYaw)));

		// These are the live player's rotation fields, so they are saved, zeroed so the model
		// faces the preview camera, and restored below.
		float sBody = playerEntity.yBodyRot, sBodyO = playerEntity.yBodyRotO;
		float sYaw = playerEntity.getYRot(), sYawO = playerEntity.yRotO;
		float sPitch = playerEntity.getXRot(), sPitchO = playerEntity.xRotO;
		float sHead = playerEntity.yHeadRot, sHeadO = playerEntity.yHeadRotO;

		playerEntity.yBodyRot = 0.0f;
		playerEntity.yBodyRotO = 0.0f;
		playerEntity.setYRot(0.0f);
		playerEntity.yRotO = 0.0f;
		playerEntity.setXRot(0.0f);
		playerEntity.xRotO = 0.0f;
		playerEntity.yHeadRot = 0.0f;
		playerEntity.yHeadRotO = 0.0f;
		Lighting.setupForEntityInInventory();
		EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
		// Shadows are off only for this draw and switched back on afterwards.
		dispatcher.setRenderShadow(false);
		// Any exception from the entity renderer is ignored, so the restore steps after the try
		// block still run and the screen keeps working.
		try {
			dispatcher.render(playerEntity, 0.0, 0.0, 0.0, 0.0f, 1.0f, pose, g.bufferSource(), 0xF000F0);
		} catch (Exception ignored) {
		}
		dispatcher.setRenderShadow(true);
		playerEntity.yBodyRot = sBody;
		playerEntity.yBodyRotO = sBodyO;
		playerEntity.setYRot(sYaw);
		playerEntity.yRotO = sYawO;
		playerEntity.setXRot(sPitch);
		playerEntity.xRotO = sPitchO;
		playerEntity.yHeadRot = sHead;
		playerEntity.yHeadRotO = sHeadO;
		pose.popPose();
		// The balloon floats 18 px right of centre, bobbing at 0.4 of the computed height.
		int balloonX = vx + (VIEW_W / 2) + 18, balloonY = vy + 34 + Math.round(bobY * 0.4f);
		if (showRope)
			drawPreviewRopeLine(g, playerScreenX + 4, playerScreenY - 24, balloonX, balloonY + 6);
		render3DBalloonModel(g, b, resolveTintRgb(b, rawRgb), balloonX, balloonY, 22f * scale,
				previewYaw + (float) (time * rotSpeed), sway);
		// Resets the lighting used for later item rendering in the GUI, such as the coin and
		// icons.
		Lighting.setupFor3DItems();
	}

	/**
	 * Draws the balloon alone, larger and centred, with its rope hanging from the viewport's
	 * bottom edge.
	 */
	private void renderZoomedBalloonPreview(
			GuiGraphics g,
			S2COpenBalloonsGuiPacket.BalloonGuiEntry b,
			int rawRgb,
			boolean showRope,
			@Nullable S2COpenBalloonsGuiPacket.CustomizationEntry animOverride,
			int vx,
			int vy) {

		double time = (Util.getMillis() - openedAtMs) / 50.0;
		float bobSpeed = animOverride != null ? animOverride.bobSpeed() : b.bobSpeed();
		float bobAmp = animOverride != null ? animOverride.bobAmp() : b.bobAmp();
		float swayAmp = animOverride != null ? animOverride.swayAmp() : b.swayAmp();
		float rotSpeed = animOverride != null ? animOverride.rotSpeed() : b.rotSpeed();
		float scale = animOverride != null ? animOverride.scale() : b.scale();

		// Same motion as the player preview but with a 24 px bob factor applied at 0.45 and a base
		// size of 40 instead of 22.
		float bobY = (float) Math.sin(time * bobSpeed) * bobAmp * 24f;
		float sway = (float) Math.sin(time * 0.06) * swayAmp;
		int cx = vx + (VIEW_W / 2), cy = vy + (VIEW_H / 2) + 12 + Math.round(bobY * 0.45f);
		if (showRope)
			drawPreviewRopeLine(g, cx, vy + VIEW_H - 6, cx, cy + 8);
		render3DBalloonModel(g, b, resolveTintRgb(b, rawRgb), cx, cy, 40f * scale,
				previewYaw + (float) (time * rotSpeed), sway);
		Lighting.setupFor3DItems();
	}
	/**
	 * Draws one balloon model at a screen point; the caller is expected to have set the scissor.
	 */
	private void render3DBalloonModel(GuiGraphics g, S2COpenBalloonsGuiPacket.BalloonGuiEntry b, int tintRgb,
			float screenX, float screenY, float scale, float yawDeg, float swayDeg) {
		PoseStack pose = g.pose();
		pose.pushPose();
		// Z 130 puts the balloon in front of the player model drawn at Z 80.
		pose.translate(screenX, screenY, 130f);
		// Negative Y scale turns the model upright in the GUI's downward Y axis.
		pose.scale(scale, -scale, scale);
		// Rotation order is pitch plus half the sway, then yaw, then a roll by the full sway.
		pose.mulPose(Axis.XP.rotationDegrees(previewPitch + (swayDeg * 0.5f)));
		pose.mulPose(Axis.YP.rotationDegrees(yawDeg));
		pose.mulPose(Axis.ZP.rotationDegrees(swayDeg));
		Lighting.setupForEntityInInventory();
		RenderSystem.enableDepthTest();
		BalloonModelRenderer.renderBalloon3D(b.modelId(), b.textureId(), tintRgb, 1f, pose,
				g.bufferSource(), 0xF000F0);
		// Flushing before popPose draws the batched geometry while the depth test and the caller's
		// scissor are still active.
		g.flush();
		pose.popPose();
	}

	/**
	 * Draws a sagging rope as 17 single-pixel dots with alternating colours.
	 */
	private void drawPreviewRopeLine(GuiGraphics g, int x0, int y0, int x1, int y1) {
		final int steps = 16;
		for (int i = 0; i <= steps; i++) {
			float t = i / (float) steps;
			int px = Math.round(Mth.lerp(t, x0, x1));
			// Sag is sin(pi * t) * 5, so the ends sit on the straight line and the midpoint hangs
			// 5 px lower.
			float sag = (float) Math.sin(t * Math.PI) * 5f;
			int py = Math.round(Mth.lerp(t, y0, y1) + sag);
			g.fill(px, py, px + 1, py + 1, i % 2 == 0 ? 0xFF8B6B47 : 0xFF6B5035);
		}
	}

	/**
	 * Banner sits over the lower part of the catalog area; background alpha 0xE6 lets the grid
	 * show faintly through it.
	 */
	private void renderFeedbackBanner(GuiGraphics g, int px, int py) {
		int bg = feedbackSuccess ? 0xE60B261E : 0xE62E0F14, border = feedbackSuccess ? COL_GREEN : COL_CRIMSON;
		int bw = 232, bx = px + 10, by = py + 190;
		g.fill(bx, by, bx + bw, by + 16, bg);
		g.renderOutline(bx, by, bw, 16, border);
		drawConstrainedCenteredString(g, font, Component.literal(feedbackMessage), bx + bw / 2, by + 4, 0.62f,
				bw - 10, feedbackSuccess ? COL_GREEN : COL_CRIMSON, true);
	}

	/**
	 * Only one tooltip is shown, chosen in priority order: header chip, customize panel, variant
	 * strip, then grid card; each branch returns after drawing.
	 */
	private void renderTooltips(GuiGraphics g, int px, int py, int mouseX, int mouseY, int balance) {
		int chipX = px + 172, chipY = py + 14;
		for (int i = 0; i < Math.min(4, data.equipped().size()); i++) {
			var eq = data.equipped().get(i);
			var def = findBalloonById(eq.balloonId());
			if (def != null && isMouseOver(mouseX, mouseY, chipX + i * 21, chipY, 18, 18)) {
				List<Component> tip = List.of(
						BalloonTextFormatter.format(def.name()),
						Component.translatable("gui.minefield.balloons.tooltip.chip_unequip")
								.withStyle(ChatFormatting.RED));
				g.renderComponentTooltip(font, tip, mouseX, mouseY);
				return;
			}
		}
		if (isCustomizeMode()) {
			renderCustomizeTooltips(g, px, py, mouseX, mouseY, balance);
			return;
		}
		// Repeats renderVariantSelectorStrip's geometry; the two must stay in sync or tooltips
		// will not line up with slots.
		if (selectedGroup != null && selectedGroup.variants().size() > 1) {
			var variants = selectedGroup.variants();
			final int stripY = py + 176, slotSize = 16, gap = 2;
			int visible = Math.min(MAX_VISIBLE_VARIANTS, variants.size() - variantScrollOffset);
			int totalStripW = (visible * slotSize) + (Math.max(0, visible - 1) * gap);
			int startX = px + VIEW_X + ((VIEW_W - totalStripW) / 2);
			for (int i = 0; i < visible; i++) {
				var v = variants.get(variantScrollOffset + i);
				int sx = startX + (i * (slotSize + gap));
				if (isMouseOver(mouseX, mouseY, sx, stripY, slotSize, slotSize)) {
					g.renderComponentTooltip(font, buildBalloonTooltip(v, balance, true), mouseX, mouseY);
					return;
				}
			}
		}
		int startIdx = currentPage * PAGE_SIZE;
		for (int i = 0; i < PAGE_SIZE; i++) {
			int idx = startIdx + i;
			if (idx >= groupedBalloons.size())
				break;
			var group = groupedBalloons.get(idx);
			int col = i % GRID_COLS, row = i / GRID_COLS;
			int cx = px + GRID_X + (col * (CARD_W + CARD_GAP)), cy = py + GRID_Y + (row * (CARD_H + CARD_GAP));
			if (isMouseOver(mouseX, mouseY, cx, cy, CARD_W, CARD_H)) {
				if (group.variants().size() > 1) {
					List<Component> tip = new ArrayList<>();
					tip.add(BalloonTextFormatter.format(group.displayName()));
					tip.add(Component.translatable("gui.minefield.balloons.tooltip.variants_header",
							group.variants().size()).withStyle(ChatFormatting.AQUA));
					for (var v : group.variants()) {
						boolean eq = getEquippedEntry(v.id()) != null;
						boolean ok = v.hasPermission() && (v.cost() <= 0 || v.unlocked() || balance >= v.cost());
						// Line prefixes use formatting codes: green check for equipped, gray
						// bullet for usable, red lock otherwise.
						String prefix = eq ? "§a✔ " : (ok ? "§7• " : "§c🔒 ");
						tip.add(Component.literal(prefix).append(BalloonTextFormatter.format(v.name())));
					}
					g.renderComponentTooltip(font, tip, mouseX, mouseY);
				} else {
					g.renderComponentTooltip(font, buildBalloonTooltip(group.variants().getFirst(), balance, false),
							mouseX, mouseY);
				}
				return;
			}
		}
	}

	/**
	 * Builds a balloon tooltip: name, lore lines, an owned or cost line, then at most one lock
	 * reason.
	 */
	private List<Component> buildBalloonTooltip(S2COpenBalloonsGuiPacket.BalloonGuiEntry b, int balance,
			boolean isVariantSlot) {
		List<Component> tip = new ArrayList<>();
		tip.add(BalloonTextFormatter.format(b.name()));
		if (b.lore() != null && !b.lore().isEmpty()) {
			for (String line : b.lore())
				tip.add(BalloonTextFormatter.format(line));
		}
		if (b.cost() > 0) {
			if (b.unlocked()) {
				tip.add(Component.translatable("gui.minefield.balloons.tooltip.already_bought")
						.withStyle(ChatFormatting.AQUA));
			} else {
				// The cost line is gold when affordable, red otherwise, and includes a coin
				// breakdown from BalloonCoinHelper.
				tip.add(Component.translatable("gui.minefield.balloons.tooltip.cost", b.cost(),
						BalloonCoinHelper.breakdown(b.cost()).toReadableString())
						.withStyle(balance >= b.cost() ? ChatFormatting.GOLD
								: ChatFormatting.RED));
			}
		}
		if (!b.hasPermission()) {
			tip.add(Component.translatable("gui.minefield.balloons.tooltip.lock_perm", b.permissionNode())
					.withStyle(ChatFormatting.RED));
		} else if (b.cost() > 0 && !b.unlocked() && balance < b.cost()) {
			tip.add(Component.translatable("gui.minefield.balloons.tooltip.lock_coins", b.cost() - balance)
					.withStyle(ChatFormatting.RED));
		}
		return tip;
	}
	/**
	 * Tooltips in the order handleCustomizeClick tests its regions: chips, rope toggle, option
	 * cards.
	 */
	private void renderCustomizeTooltips(GuiGraphics g, int px, int py, int mouseX, int mouseY, int balance) {
		var targetEq = getCustomizeTargetEquipped();
		if (targetEq == null)
			return;
		int topY = py + GRID_Y, chipStartX = px + 44;
		for (int i = 0; i < Math.min(4, data.equipped().size()); i++) {
			var eq = data.equipped().get(i);
			var def = findBalloonById(eq.balloonId());
			if (def != null && isMouseOver(mouseX, mouseY, chipStartX + i * 21, topY, 18, 18)) {
				g.renderComponentTooltip(font, List.of(
						BalloonTextFormatter.format(def.name()),
						Component.literal("Clic para personalizar este globo")
								.withStyle(ChatFormatting.AQUA)),
						mouseX, mouseY);
				return;
			}
		}
		if (isMouseOver(mouseX, mouseY, px + 158, topY, 82, 18)) {
			g.renderComponentTooltip(font, List.of(
					Component.literal(targetEq.showRope() ? "Cuerda: Visible" : "Cuerda: Oculta")
							.withStyle(targetEq.showRope() ? ChatFormatting.GREEN
									: ChatFormatting.RED),
					Component.literal("Clic para mostrar u ocultar la cuerda de este globo")
							.withStyle(ChatFormatting.GRAY)),
					mouseX, mouseY);
			return;
		}
		var list = getActiveCustomList();
		String activeId = getActiveCustomId(targetEq);
		int startIdx = customizePage * CUST_PAGE_SIZE, gridY = py + 106;
		for (int i = 0; i < CUST_PAGE_SIZE; i++) {
			int idx = startIdx + i;
			if (idx >= list.size())
				break;
			var opt = list.get(idx);
			int col = i % CUST_COLS, row = i / CUST_COLS;
			int cx = px + 12 + col * (CUST_CARD_W + CUST_GAP_X), cy = gridY + row * (CUST_CARD_H + CUST_GAP_Y);
			if (isMouseOver(mouseX, mouseY, cx, cy, CUST_CARD_W, CUST_CARD_H)) {
				List<Component> tip = new ArrayList<>();
				tip.add(BalloonTextFormatter.format(opt.name()));
				if (opt.id().equalsIgnoreCase(activeId))
					tip.add(Component.literal("✔ Aplicado actualmente")
							.withStyle(ChatFormatting.GREEN));
				if (opt.cost() > 0) {
					if (opt.unlocked())
						tip.add(Component.translatable("gui.minefield.balloons.tooltip.already_bought")
								.withStyle(ChatFormatting.AQUA));
					else
						tip.add(Component.translatable("gui.minefield.balloons.tooltip.cost", opt.cost(),
								BalloonCoinHelper.breakdown(opt.cost()).toReadableString())
								.withStyle(balance >= opt.cost() ? ChatFormatting.GOLD
										: ChatFormatting.RED));
				} else {
					tip.add(Component.literal("Gratis").withStyle(ChatFormatting.GRAY));
				}
				if (!opt.hasPermission()) {
					tip.add(Component.translatable("gui.minefield.balloons.tooltip.lock_perm", opt.permissionNode())
							.withStyle(ChatFormatting.RED));
				} else if (opt.cost() > 0 && !opt.unlocked() && balance < opt.cost()) {
					tip.add(Component.translatable("gui.minefield.balloons.tooltip.lock_coins", opt.cost() - balance)
							.withStyle(ChatFormatting.RED));
				}
				g.renderComponentTooltip(font, tip, mouseX, mouseY);
				return;
			}
		}
	}

	/**
	 * Hit tests run in a fixed order, and the first match consumes the click, so controls drawn
	 * inside a larger region are tested before that region.
	 */
	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		final int px = guiLeft(), py = guiTop();
		if (button == 0) {
			// Each header chip sends an unequip for equipped entry i, even when that entry's
			// balloon is missing from the catalog and no icon was drawn.
			int chipX = px + 172, chipY = py + 14;
			for (int i = 0; i < Math.min(4, data.equipped().size()); i++) {
				if (isMouseOver(mouseX, mouseY, chipX + i * 21, chipY, 18, 18)) {
					playClick(1.1f);
					// action 1: unequip
					PacketDistributor.sendToServer(new C2SBalloonActionPacket(
							C2SBalloonActionPacket.ACTION_UNEQUIP_ONE, data.equipped().get(i).balloonId(), -1, true));
					return true;
				}
			}
			final int tabY = py + 42, tabH = 16, gap = 2;
			final boolean needArrows = allTabs.size() > MAX_VISIBLE_TABS;
			final int startX = needArrows ? px + 28 : px + 11;
			final int tabW = needArrows ? 50 : 56;
			if (needArrows) {
				if (tabScrollOffset > 0 && isMouseOver(mouseX, mouseY, px + 10, tabY, 16, tabH)) {
					tabScrollOffset--;
					playClick(1.0f);
					return true;
				}
				int maxTabScroll = allTabs.size() - MAX_VISIBLE_TABS;
				if (tabScrollOffset < maxTabScroll && isMouseOver(mouseX, mouseY, px + 342, tabY, 16, tabH)) {
					tabScrollOffset++;
					playClick(1.0f);
					return true;
				}
			}
			// Tab positions use the same widths and offsets as renderCategoryTabs.
			int count = Math.min(MAX_VISIBLE_TABS, allTabs.size() - tabScrollOffset);
			for (int i = 0; i < count; i++) {
				var cat = allTabs.get(tabScrollOffset + i);
				int tx = startX + i * (tabW + gap);
				if (isMouseOver(mouseX, mouseY, tx, tabY, tabW, tabH)) {
					selectedCategory = cat.id();
					// Entering customize mode resets its page and resyncs target and option; the
					// hex box is hidden because isCustomizeMode is now true.
					if (isCustomizeMode()) {
						customizePage = 0;
						syncCustomizeSelection();
						syncHexBoxVisibility();
					} else {
						// Switching category resets to page 0 before the rebuild, then selects the
						// first group or clears the selection.
						currentPage = 0;
						rebuildGroupedList();
						if (!groupedBalloons.isEmpty())
							selectGroup(groupedBalloons.getFirst());
						else {
							selectedGroup = null;
							selectedBalloon = null;
							syncHexBoxVisibility();
						}
					}
					playClick(1.15f);
					return true;
				}
			}
			// The prev and next buttons act on customizePage or currentPage depending on mode.
			final int barY = py + 214;
			if (isCustomizeMode()) {
				int custTotal = getCustomizeTotalPages();
				if (customizePage > 0 && isMouseOver(mouseX, mouseY, px + 12, barY, 58, 16)) {
					customizePage--;
					playClick(1.0f);
					return true;
				}
				if (customizePage + 1 < custTotal && isMouseOver(mouseX, mouseY, px + 130, barY, 58, 16)) {
					customizePage++;
					playClick(1.0f);
					return true;
				}
			} else {
				if (currentPage > 0 && isMouseOver(mouseX, mouseY, px + 12, barY, 58, 16)) {
					currentPage--;
					playClick(1.0f);
					return true;
				}
				if (currentPage + 1 < totalPages && isMouseOver(mouseX, mouseY, px + 130, barY, 58, 16)) {
					currentPage++;
					playClick(1.0f);
					return true;
				}
			}
			// Unequip-all sends an empty balloon id and passes the shift key state to the server.
			if (!data.equipped().isEmpty() && isMouseOver(mouseX, mouseY, px + 190, barY, 50, 16)) {
				playClick(0.95f);
				// action 2: unequip all
				PacketDistributor.sendToServer(new C2SBalloonActionPacket(
						C2SBalloonActionPacket.ACTION_UNEQUIP_ALL, "", -1, hasShiftDown()));
				return true;
			}
			// The toggle buttons lie inside the viewport, so they must be tested before the
			// viewport starts a drag.
			final int vx = px + VIEW_X, vy = py + VIEW_Y, btnY = vy + VIEW_H - 19;
			if (isMouseOver(mouseX, mouseY, vx + 67, btnY, 16, 16)) {
				autoRotatePreview = !autoRotatePreview;
				playClick(1.1f);
				return true;
			}
			if (isMouseOver(mouseX, mouseY, vx + 85, btnY, 16, 16)) {
				showPlayerWithBalloon = !showPlayerWithBalloon;
				playClick(1.1f);
				return true;
			}
			// Any other left click in the viewport starts a drag, which mouseDragged turns into
			// rotation.
			if (isMouseOver(mouseX, mouseY, vx, vy, VIEW_W, VIEW_H)) {
				draggingPreview = true;
				return true;
			}
			if (isCustomizeMode()) {
				return handleCustomizeClick(px, py, mouseX, mouseY);
			} else {
				// Strip arrows and slots are only clickable for groups with several variants,
				// matching where the strip is drawn.
				if (selectedGroup != null && selectedGroup.variants().size() > 1) {
					var variants = selectedGroup.variants();
					final int stripY = py + 176, slotSize = 16, vGap = 2;
					boolean vNeedArrows = variants.size() > MAX_VISIBLE_VARIANTS;
					if (vNeedArrows) {
						if (variantScrollOffset > 0 && isMouseOver(mouseX, mouseY, px + 251, stripY, 9, slotSize)) {
							variantScrollOffset--;
							playClick(1.0f);
							return true;
						}
						int maxOff = variants.size() - MAX_VISIBLE_VARIANTS;
						if (variantScrollOffset < maxOff && isMouseOver(mouseX, mouseY, px + 349, stripY, 9, slotSize)) {
							variantScrollOffset++;
							playClick(1.0f);
							return true;
						}
					}
					int visible = Math.min(MAX_VISIBLE_VARIANTS, variants.size() - variantScrollOffset);
					int totalStripW = (visible * slotSize) + (Math.max(0, visible - 1) * vGap);
					int vStartX = px + VIEW_X + ((VIEW_W - totalStripW) / 2);
					for (int i = 0; i < visible; i++) {
						int sx = vStartX + (i * (slotSize + vGap));
						if (isMouseOver(mouseX, mouseY, sx, stripY, slotSize, slotSize)) {
							selectVariant(variants.get(variantScrollOffset + i));
							playClick(1.2f);
							return true;
						}
					}
				}
				// The main action button; locking is checked again in triggerEquipOrBuy, which
				// shows a local error instead of sending.
				if (selectedBalloon != null && isMouseOver(mouseX, mouseY, px + 256, py + 212, 96, 16)) {
					triggerEquipOrBuy(selectedBalloon);
					return true;
				}
			}
		}
		// Reached by unhandled left clicks and by every other button; in catalog mode a card click
		// with any button selects its group.
		if (isCustomizeMode())
			return super.mouseClicked(mouseX, mouseY, button);
		int startIdx = currentPage * PAGE_SIZE;
		for (int i = 0; i < PAGE_SIZE; i++) {
			int idx = startIdx + i;
			if (idx >= groupedBalloons.size())
				break;
			var group = groupedBalloons.get(idx);
			int col = i % GRID_COLS, row = i / GRID_COLS;
			int cx = px + GRID_X + (col * (CARD_W + CARD_GAP)), cy = py + GRID_Y + (row * (CARD_H + CARD_GAP));
			if (isMouseOver(mouseX, mouseY, cx, cy, CARD_W, CARD_H)) {
				selectGroup(group);
				playClick(1.15f);
				return true;
			}
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	/**
	 * Returns false when nothing is equipped, so the click falls through to the base screen.
	 */
	private boolean handleCustomizeClick(int px, int py, double mouseX, double mouseY) {
		var targetEq = getCustomizeTargetEquipped();
		if (targetEq == null)
			return false;
		int topY = py + GRID_Y, chipStartX = px + 44;
		for (int i = 0; i < Math.min(4, data.equipped().size()); i++) {
			if (isMouseOver(mouseX, mouseY, chipStartX + i * 21, topY, 18, 18)) {
				// Switching the target clears the highlighted option so it re-resolves to that
				// balloon's applied option.
				customizeBalloonId = data.equipped().get(i).balloonId();
				selectedCustomOptionId = "";
				syncCustomizeSelection();
				playClick(1.15f);
				return true;
			}
		}
		// Rope toggling goes straight to the server; the new state shows once the reply packet
		// arrives.
		if (isMouseOver(mouseX, mouseY, px + 158, topY, 82, 18)) {
			playClick(1.1f);
			// action 4: toggle rope
			PacketDistributor.sendToServer(new C2SBalloonActionPacket(
					C2SBalloonActionPacket.ACTION_TOGGLE_ROPE, targetEq.balloonId(), -1, true, ""));
			return true;
		}
		int subY = py + 88, subW = 74, subH = 14, subGap = 3;
		for (int i = 0; i < 3; i++) {
			int sx = px + 12 + i * (subW + subGap);
			if (isMouseOver(mouseX, mouseY, sx, subY, subW, subH)) {
				// Clicking the already active sub-tab is consumed without resetting page or
				// selection.
				if (customizeSubTab != i) {
					customizeSubTab = i;
					customizePage = 0;
					selectedCustomOptionId = "";
					syncCustomizeSelection();
					playClick(1.15f);
				}
				return true;
			}
		}
		var list = getActiveCustomList();
		int startIdx = customizePage * CUST_PAGE_SIZE, gridY = py + 106;
		for (int i = 0; i < CUST_PAGE_SIZE; i++) {
			int idx = startIdx + i;
			if (idx >= list.size())
				break;
			var opt = list.get(idx);
			int col = i % CUST_COLS, row = i / CUST_COLS;
			int cx = px + 12 + col * (CUST_CARD_W + CUST_GAP_X), cy = gridY + row * (CUST_CARD_H + CUST_GAP_Y);
			if (isMouseOver(mouseX, mouseY, cx, cy, CUST_CARD_W, CUST_CARD_H)) {
				// Option cards only change the local highlight; applying requires the action
				// button.
				selectedCustomOptionId = opt.id();
				playClick(1.15f);
				return true;
			}
		}
		// A null option (empty list) leaves the click unhandled.
		if (isMouseOver(mouseX, mouseY, px + 256, py + 212, 96, 16)) {
			var opt = getSelectedCustomOption();
			if (opt != null) {
				triggerApplyOrBuyCustomization(targetEq, opt);
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks permission and funds locally and shows an error instead of sending; an option that is
	 * already applied sends nothing.
	 */
	private void triggerApplyOrBuyCustomization(S2COpenBalloonsGuiPacket.EquippedEntry targetEq,
			S2COpenBalloonsGuiPacket.CustomizationEntry opt) {
		int balance = getPlayerCoinBalance();
		if (!opt.hasPermission()) {
			showLocalError(Component.translatable("gui.minefield.balloons.err.no_permission", opt.permissionNode())
					.getString());
			return;
		}
		if (opt.cost() > 0 && !opt.unlocked() && balance < opt.cost()) {
			showLocalError(Component
					.translatable("gui.minefield.balloons.err.insufficient_funds", opt.cost(), balance).getString());
			return;
		}
		if (opt.id().equalsIgnoreCase(getActiveCustomId(targetEq)))
			return;
		// actions 5/6/7: set animation / particle / sound
		int action = switch (customizeSubTab) {
			case 1 -> C2SBalloonActionPacket.ACTION_SET_PARTICLE;
			case 2 -> C2SBalloonActionPacket.ACTION_SET_SOUND;
			default -> C2SBalloonActionPacket.ACTION_SET_ANIMATION;
		};
		playClick(1.2f);
		PacketDistributor.sendToServer(
				new C2SBalloonActionPacket(action, targetEq.balloonId(), -1, true, opt.id()));
	}

	/**
	 * Checks permission and funds locally and shows an error instead of sending, then sends the
	 * colour change or the equip toggle.
	 */
	private void triggerEquipOrBuy(S2COpenBalloonsGuiPacket.BalloonGuiEntry b) {
		int balance = getPlayerCoinBalance();
		if (!b.hasPermission()) {
			showLocalError(
					Component.translatable("gui.minefield.balloons.err.no_permission", b.permissionNode()).getString());
			return;
		}
		if (b.cost() > 0 && !b.unlocked() && balance < b.cost()) {
			showLocalError(Component
					.translatable("gui.minefield.balloons.err.insufficient_funds", b.cost(), balance).getString());
			return;
		}
		playClick(1.15f);
		// -1 is sent as the colour for balloons without custom colours.
		int rgb = b.allowCustomColor() ? selectedCustomRgb : -1;
		var eq = getEquippedEntry(b.id());
		// action 3: update colour, action 0: equip / buy / unequip
		int action = (eq != null && b.allowCustomColor() && eq.customRgb() != rgb)
				? C2SBalloonActionPacket.ACTION_APPLY_EQUIP
				: C2SBalloonActionPacket.ACTION_EQUIP_OR_TOGGLE;
		PacketDistributor.sendToServer(
				new C2SBalloonActionPacket(action, b.id(), rgb, hasShiftDown()));
	}

	/**
	 * Local errors last 4 s, slightly shorter than server feedback, and play a refusal sound at
	 * the player's position.
	 */
	private void showLocalError(String msg) {
		feedbackMessage = msg;
		feedbackSuccess = false;
		feedbackExpireAtMs = Util.getMillis() + 4000L;
		if (minecraft != null && minecraft.player != null)
			minecraft.player.level().playSound(minecraft.player, minecraft.player.blockPosition(),
					SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.7f, 1.0f);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (draggingPreview && button == 0) {
			// Example: dragging 10 px right and 10 px down changes yaw by -22 and pitch by +11
			// degrees, pitch clamped to -30..35.
			previewYaw -= (float) dragX * 2.2f;
			previewPitch = Mth.clamp(previewPitch + (float) dragY * 1.1f, -30f, 35f);
			return true;
		}
		return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		// Ends the drag only for the left button, which resumes auto-rotation if it is enabled.
		if (button == 0 && draggingPreview) {
			draggingPreview = false;
			return true;
		}
		return super.mouseReleased(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		final int px = guiLeft(), py = guiTop();
		// The wheel over the left content area pages the grid or option list: scrolling down
		// (negative) goes forward, up goes back.
		if (isMouseOver(mouseX, mouseY, px + 8, py + 62, 236, 146)) {
			if (isCustomizeMode()) {
				int custTotal = getCustomizeTotalPages();
				if (scrollY < 0 && customizePage + 1 < custTotal) {
					customizePage++;
					playClick(1.0f);
					return true;
				}
				if (scrollY > 0 && customizePage > 0) {
					customizePage--;
					playClick(1.0f);
					return true;
				}
			} else {
				if (scrollY < 0 && currentPage + 1 < totalPages) {
					currentPage++;
					playClick(1.0f);
					return true;
				}
				if (scrollY > 0 && currentPage > 0) {
					currentPage--;
					playClick(1.0f);
					return true;
				}
			}
		}
		// The wheel over the variant strip scrolls it by one slot, only for groups with more than
		// five variants.
		if (selectedGroup != null && selectedGroup.variants().size() > MAX_VISIBLE_VARIANTS
				&& isMouseOver(mouseX, mouseY, px + 249, py + 174, 111, 20)) {
			int maxOff = selectedGroup.variants().size() - MAX_VISIBLE_VARIANTS;
			if (scrollY < 0 && variantScrollOffset < maxOff) {
				variantScrollOffset++;
				playClick(1.0f);
				return true;
			}
			if (scrollY > 0 && variantScrollOffset > 0) {
				variantScrollOffset--;
				playClick(1.0f);
				return true;
			}
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}
	/**
	 * Same preference as selectGroup, but the currently selected variant wins on the selected
	 * card.
	 */
	private S2COpenBalloonsGuiPacket.BalloonGuiEntry getRepresentativeVariant(BalloonGroup group,
			boolean isSelected, int balance) {
		if (isSelected && selectedBalloon != null && group.variants().contains(selectedBalloon))
			return selectedBalloon;
		for (var v : group.variants())
			if (getEquippedEntry(v.id()) != null)
				return v;
		for (var v : group.variants()) {
			boolean canAfford = v.cost() <= 0 || v.unlocked() || balance >= v.cost();
			if (v.hasPermission() && canAfford)
				return v;
		}
		return group.variants().getFirst();
	}
	private boolean isAnyVariantEquipped(BalloonGroup group) {
		for (var v : group.variants())
			if (getEquippedEntry(v.id()) != null)
				return true;
		return false;
	}

	private boolean isAnyVariantPermitted(BalloonGroup group) {
		for (var v : group.variants())
			if (v.hasPermission())
				return true;
		return false;
	}

	/**
	 * Available means usable now: permission plus free, owned or affordable.
	 */
	private boolean isAnyVariantAvailable(BalloonGroup group, int balance) {
		for (var v : group.variants()) {
			boolean canAfford = v.cost() <= 0 || v.unlocked() || balance >= v.cost();
			if (v.hasPermission() && canAfford)
				return true;
		}
		return false;
	}

	/**
	 * Buyable means a paid, not yet owned variant that the player has permission for and can
	 * afford right now.
	 */
	private boolean hasAnyPurchasableVariant(BalloonGroup group, int balance) {
		for (var v : group.variants())
			if (v.hasPermission() && v.cost() > 0 && !v.unlocked() && balance >= v.cost())
				return true;
		return false;
	}

	/**
	 * Zero when there is no client player, which makes every paid, not yet owned item read as
	 * unaffordable.
	 */
	private int getPlayerCoinBalance() {
		if (minecraft != null && minecraft.player != null)
			return BalloonCoinHelper.getInventoryCoinBalance(minecraft.player);
		return 0;
	}

	/**
	 * Maps a category icon key, case-insensitively, to an index on the icon sheet; a null or
	 * unknown key uses index 5.
	 */
	private static int resolveCategoryIcon(String iconName) {
		if (iconName == null)
			return 5;
		return switch (iconName.toLowerCase(Locale.ROOT)) {
			case "all" -> 4;
			case "dye", "dyeable", "tenibles" -> 6;
			case "fx", "special", "especiales" -> 7;
			case "vip" -> 8;
			case "customize" -> 13;
			default -> 5;
		};
	}

	private void drawIcon16(GuiGraphics g, int iconIndex, int x, int y, float scale) {
		// Example: index 13 is row 0, column 13, read from u 234, v 0; index 14 wraps to row 1 at
		// v 20.
		int row = iconIndex / 14, col = iconIndex % 14;
		PoseStack pose = g.pose();
		pose.pushPose();
		pose.translate((float) x, (float) y, 0.0f);
		pose.scale(scale, scale, 1.0f);
		g.blit(ICONS_TEX, 0, 0, col * 18, row * 20, 16, 16, ICONS_W, ICONS_H);
		pose.popPose();
	}

	private void playClick(float pitch) {
		if (minecraft != null && minecraft.player != null)
			minecraft.player.level().playSound(minecraft.player, minecraft.player.blockPosition(),
					SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.7f, pitch);
	}

	private int guiLeft() {
		// Integer centring, e.g. a width of 854 gives (854 - 368) / 2 = 243.
		return (this.width - GUI_W) / 2;
	}

	private int guiTop() {
		return (this.height - GUI_H) / 2;
	}

	private static boolean isMouseOver(double mx, double my, int x, int y, int w, int h) {
		// Half-open test: the left and top edges are inside, the right and bottom edges are not.
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	private static void drawConstrainedString(GuiGraphics g, Font font, Component comp, int x, int y, float scale,
			int maxW, int color, boolean shadow) {
		PoseStack pose = g.pose();
		pose.pushPose();
		pose.translate((float) x, (float) y, 0.0f);
		int rawW = font.width(comp);
		// Shrinks the scale only when the text would exceed maxW and never enlarges it; e.g. a 200
		// px string at 0.56 is 112 px, over a 90 px limit, so it scales to 0.45. Empty text keeps
		// the requested scale.
		float effectiveScale = (rawW > 0 && (rawW * scale) > maxW) ? (float) maxW / rawW : scale;
		pose.scale(effectiveScale, effectiveScale, 1.0f);
		g.drawString(font, comp, 0, 0, color, shadow);
		pose.popPose();
	}

	private static void drawConstrainedCenteredString(GuiGraphics g, Font font, Component comp, int centerX, int y,
			float scale, int maxW, int color, boolean shadow) {
		int rawW = font.width(comp);
		// The fitted scale is computed first so centring uses the actual drawn width, e.g. 100 px
		// at 0.5 centres 50 px around centerX.
		float effectiveScale = (rawW > 0 && (rawW * scale) > maxW) ? (float) maxW / rawW : scale;
		int renderW = Math.round(rawW * effectiveScale);
		drawConstrainedString(g, font, comp, centerX - (renderW / 2), y, effectiveScale, maxW, color, shadow);
	}
}
