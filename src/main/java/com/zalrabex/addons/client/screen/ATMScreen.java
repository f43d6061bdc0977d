/*
 * Client-side screen for the ATM container menu, with four tabs (deposit, withdraw, exchange,
 * logs) over two accounts keyed by the chain ids "main" and "vip_coins". Its buttons never move
 * coins themselves: they send deposit, withdraw and exchange packets carrying the selected chain,
 * and the public onServerFeedback and onServerLogs take feedback and log packets to update the
 * status ticker, sounds and log list. Each frame, renderBg rereads balances by reflection
 * (throttled to 350 ms), refreshes which buttons are enabled and eases the shown balances toward
 * the read ones. Every widget is built once per init, and selectTab decides which of them are
 * visible.
 */
package com.zalrabex.addons.client.screen;

import com.zalrabex.addons.ModItems;
import com.zalrabex.addons.menu.ATMMenu;
import com.zalrabex.addons.network.C2SDepositPacket;
import com.zalrabex.addons.network.C2SExchangePacket;
import com.zalrabex.addons.network.C2SWithdrawPacket;
import com.zalrabex.addons.network.S2CATMFeedbackPacket;
import com.zalrabex.addons.network.S2CATMLogsPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The constructor sizes the panel to 244x248. currentTab and currentChain are instance fields, so
 * they survive init running again on a window resize, while the widget lists are rebuilt.
 */
public class ATMScreen extends AbstractContainerScreen<ATMMenu> {

    // =====================================================================
    // Coordenadas matemáticas del sprite combinado según layout espacial
    // =====================================================================
    private static final int TEX_W = 512;
    /**
     * Size of the whole texture atlas passed to every blit, so the u and v values used throughout
     * are pixel offsets into a 512x512 image.
     */
    private static final int TEX_H = 512;

    // Tamaño del panel dibujado (244x248)
    private static final int PANEL_W = 244;
    /**
     * The constructor copies these into imageWidth and imageHeight, which is what makes leftPos
     * and topPos centre exactly this area.
     */
    private static final int PANEL_H = 248;

    // La textura base es un atlas de 512x512
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "minefield_mods_addons", "textures/gui/atm.png");

    /**
     * Values of currentTab. selectTab and every per-tab branch compare against these, and the tab
     * buttons are created in this order so that button i selects index i.
     */
    public static final int TAB_DEPOSIT = 0;
    public static final int TAB_WITHDRAW = 1;
    public static final int TAB_EXCHANGE = 2;
    public static final int TAB_LOGS = 3;

    // Paleta de colores
    private static final int COLOR_GOLD = 0xFFF5CC6A;
    private static final int COLOR_VALUE = 0xFFFFEA85;
    private static final int COLOR_EMERALD = 0xFF42F59B;
    private static final int COLOR_CYAN = 0xFF5CE1FF;
    private static final int COLOR_PURPLE = 0xFFC792EA;
    private static final int COLOR_CRIMSON = 0xFFFF5E6E;
    private static final int COLOR_MUTED = 0xFF8E9FB8;
    private static final int COLOR_WHITE = 0xFFF4F7FC;
    
    // Estado de la pantalla
    private int currentTab = TAB_DEPOSIT;
    /**
     * Chain id of the selected account. The account cards only ever set "main" or "vip_coins", and
     * getActiveChainBalance, rebuildWithdrawCards and the withdraw icon treat any value other than
     * "vip_coins" as the main account.
     */
    private String currentChain = "main";

    /**
     * The target is the last balance read by refreshBalance. The displayed double is eased toward
     * it each frame by interpolateBalance, so the account card counts up or down instead of
     * jumping.
     */
    private long targetMainBalance = 0L;
    private double displayedMainBalance = 0D;

    private long targetVipBalance = 0L;
    private double displayedVipBalance = 0D;

    /**
     * Millisecond stamp of the last balance read, used by refreshBalance as a 350 ms throttle.
     * forceBalanceRefresh zeroes it to skip the wait.
     */
    private long balanceRefreshTime = 0L;
    /**
     * Time of the previous renderBg call, turned into the easing step dt. init resets it so that
     * the first frame after opening does not measure the time the screen was closed.
     */
    private long lastFrameTimeMs = 0L;

    /**
     * Filled by onServerFeedback. The top ticker shows the message for 4000 ms after this stamp,
     * and an empty message key keeps the ticker on the idle status.
     */
    private long feedbackTimestampMs = 0L;
    private boolean feedbackSuccess = true;
    private boolean feedbackIsDeposit = true;
    private String feedbackMessageKey = "";
    private String feedbackAmountText = "";

    /**
     * Replaced wholesale by onServerLogs. logScrollOffset is the index of the first drawn row,
     * kept within 0..size-4 by both the renderer and the scroll handler.
     */
    private final List<S2CATMLogsPacket.LogEntry> logEntries = new ArrayList<>();
    private int logScrollOffset = 0;
    /**
     * Four rows on a 16 px pitch starting at y 83 fill the 64 px band that both the scrollbar
     * track and the log tooltip hit test assume.
     */
    private static final int LOG_VISIBLE_ROWS = 4;

    // Botones
    private AccountCardButton mainAccountBtn;
    private AccountCardButton vipAccountBtn;
    
    private final List<TabButton> tabButtons = new ArrayList<>();
    
    private SpriteButton depositTrayBtn;
    private SpriteButton depositInvBtn;
    
    /**
     * Always holds four cards, created in init. rebuildWithdrawCards indexes its four-element
     * preset arrays by position in this list.
     */
    private final List<WithdrawCoinCard> withdrawCards = new ArrayList<>();
    private EditBox withdrawField;
    private SpriteButton clearWithdrawBtn;
    private SpriteButton maxWithdrawBtn;
    private SpriteButton confirmWithdrawBtn;
    
    private SpriteButton exchangeAllUpBtn;
    private SpriteButton exchangeAllDownBtn;
    /**
     * Holds the three up/down pairs in row order, up button before down, so that selectTab can
     * show or hide them together.
     */
    private final List<SpriteButton> pairExchangeButtons = new ArrayList<>();

    /**
     * Only sizes the panel. Widgets cannot be built here because leftPos, topPos and font are
     * known only once init runs.
     */
    public ATMScreen(ATMMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
    }

    @Override
    protected void init() {
        // super.init computes leftPos and topPos from imageWidth and imageHeight, and every widget
        // position below is an offset from them.
        super.init();

        int cx = this.leftPos;
        int cy = this.topPos;

        lastFrameTimeMs = Util.getMillis();

        // init runs again on each window resize after the screen's widgets are cleared, so these
        // lists are emptied too. Without this they would keep stale, detached widgets, and the
        // cards and pair buttons would be doubled.
        tabButtons.clear();
        withdrawCards.clear();
        pairExchangeButtons.clear();

        // 1. Controles de cuentas reales (indexados con U responsive)
        mainAccountBtn = addRenderableWidget(new AccountCardButton(cx + 10, cy + 24, 110, 19, "main", new ItemStack(ModItems.GOLD_COIN.get()), Component.translatable("gui.minefield_mods_addons.atm.account_main"), b -> selectChain("main")));
        // Each card passes selectChain the same id it stores as chainId. AccountCardButton
        // compares that id with currentChain to pick its highlighted sprite.
        vipAccountBtn = addRenderableWidget(new AccountCardButton(cx + 124, cy + 24, 110, 19, "vip_coins", new ItemStack(ModItems.EMERALD_COIN.get()), Component.translatable("gui.minefield_mods_addons.atm.account_vip"), b -> selectChain("vip_coins")));

        // 2. Mapas de botones de Pestañas con texto internacionalizable
        String[] tabKeys = {
                "gui.minefield_mods_addons.atm.tab.deposit",
                "gui.minefield_mods_addons.atm.tab.withdraw",
                "gui.minefield_mods_addons.atm.tab.exchange",
                "gui.minefield_mods_addons.atm.tab.logs"
        };
        // U offset of each tab's highlighted sprite in the atlas row at v 306. Tabs are 56 px wide
        // and placed 58 px apart, at x offsets 8, 66, 124 and 182.
        int[] tabActiveUVs = {116, 174, 232, 290};

        for (int i = 0; i < 4; i++) {
            // Copied into an effectively final local because the lambda cannot capture the
            // changing loop variable.
            int tabIdx = i;
            TabButton tBtn = new TabButton(cx + 8 + (i * 58), cy + 48, 56, 16, tabIdx, tabActiveUVs[i], Component.translatable(tabKeys[i]), b -> selectTab(tabIdx));
            tabButtons.add(tBtn);
            addRenderableWidget(tBtn);
        }

        // ================================================================
        // 3. TAB 0: DEPÓSITO
        // ================================================================
        depositTrayBtn = addRenderableWidget(new SpriteButton(cx + 11, cy + 117, 112, 16, 0, 326, 114, 326, 0, 346, Component.translatable("gui.minefield_mods_addons.atm.btn.deposit_tray"), btn -> sendDeposit(false)));
        // The tray and inventory buttons share the disabled sprite at (0, 346). The exchange-all
        // buttons reuse exactly these positions and sprites, and selectTab shows only one of the
        // two pairs at a time.
        depositInvBtn = addRenderableWidget(new SpriteButton(cx + 11, cy + 135, 112, 16, 228, 326, 342, 326, 0, 346, Component.translatable("gui.minefield_mods_addons.atm.btn.deposit_inv"), btn -> sendDeposit(true)));

        // ================================================================
        // 4. TAB 1: RETIRO
        // ================================================================
        for (int i = 0; i < 4; i++) {
            // Cards are 52 px wide on a 56 px step, giving x offsets 13, 69, 125 and 181. Their
            // item, value and label are set later by rebuildWithdrawCards.
            WithdrawCoinCard card = new WithdrawCoinCard(cx + 13 + (i * 56), cy + 79);
            withdrawCards.add(card);
            addRenderableWidget(card);
        }

        // At most eleven characters and a digits-only filter keep the text parseable by
        // Long.parseLong in getTypedWithdrawAmount. An empty string is the zero state.
        withdrawField = new EditBox(font, cx + 29, cy + 113, 60, 10, Component.literal(""));
        withdrawField.setMaxLength(11);
        withdrawField.setFilter(s -> s.matches("\\d*"));
        withdrawField.setValue("");
        // Unbordered because renderWithdrawTabBg draws its own sunken box at (13, 109), with the
        // coin icon drawn at x 15, left of the text.
        withdrawField.setBordered(false);
        withdrawField.setTextColor(COLOR_VALUE);
        addRenderableWidget(withdrawField);

        clearWithdrawBtn = addRenderableWidget(new SpriteButton(cx + 95, cy + 109, 34, 16, 0, 396, 36, 396, 72, 396, Component.translatable("gui.minefield_mods_addons.atm.btn.clear"), btn -> withdrawField.setValue("")));
        // Fills the field with the full balance of the active chain and does nothing when that
        // balance is zero. updateActiveStates also disables this button when the field already
        // equals the balance.
        maxWithdrawBtn = addRenderableWidget(new SpriteButton(cx + 131, cy + 109, 28, 16, 110, 396, 140, 396, 170, 396, Component.translatable("gui.minefield_mods_addons.atm.btn.max"), btn -> {
            long avail = getActiveChainBalance();
            if (avail > 0L) withdrawField.setValue(String.valueOf(avail));
        }));
        confirmWithdrawBtn = addRenderableWidget(new SpriteButton(cx + 162, cy + 109, 68, 16, 114, 346, 184, 346, 254, 346, Component.translatable("gui.minefield_mods_addons.atm.withdraw"), btn -> sendWithdraw()));

        // ================================================================
        // 5. TAB 2: CAMBIO
        // ================================================================
        exchangeAllUpBtn = addRenderableWidget(new SpriteButton(cx + 11, cy + 117, 112, 16, 0, 326, 114, 326, 0, 346, Component.translatable("gui.minefield_mods_addons.atm.btn.exchange_up_all"), btn -> sendExchange("exchangeAllUp")));
        exchangeAllDownBtn = addRenderableWidget(new SpriteButton(cx + 11, cy + 135, 112, 16, 228, 326, 342, 326, 0, 346, Component.translatable("gui.minefield_mods_addons.atm.btn.exchange_down_all"), btn -> sendExchange("exchangeAllDown")));

        // Botones de cambio por pareja de monedas
        String[] upCoinIds = {"minefield_mods_addons:coppercoin", "minefield_mods_addons:ironcoin", "minefield_mods_addons:goldcoin"};
        // Row i pairs upCoinIds[i] with downCoinIds[i], two neighbouring coins. Each command is
        // the verb, a colon and the coin id, and it is sent as-is together with currentChain.
        String[] downCoinIds = {"minefield_mods_addons:ironcoin", "minefield_mods_addons:goldcoin", "minefield_mods_addons:diamondcoin"};

        for (int row = 0; row < 3; row++) {
            // Rows sit 22 px apart at y offsets 82, 104 and 126, one pixel above the matching rows
            // of the table drawn by renderExchangeTabLabels.
            int ry = cy + 82 + (row * 22); 
            String upCmd = "exchangeUp:" + upCoinIds[row];
            String downCmd = "exchangeDown:" + downCoinIds[row];
            
            SpriteButton upBtn = addRenderableWidget(new SpriteButton(cx + 186, ry, 22, 16, 202, 396, 226, 396, 202, 396, Component.literal("⬆"), b -> sendExchange(upCmd)));
            SpriteButton downBtn = addRenderableWidget(new SpriteButton(cx + 210, ry, 22, 16, 250, 396, 274, 396, 250, 396, Component.literal("⬇"), b -> sendExchange(downCmd)));
            
            pairExchangeButtons.add(upBtn);
            pairExchangeButtons.add(downBtn);
        }

        // Inicializar estados de fichas dinámicas por defecto de cadena
        rebuildWithdrawCards();
        
        // Order matters. The cards get their items before their first draw. Balances are read now
        // and copied to the displayed values, so the cards do not count up from zero on open.
        // selectTab runs after every widget exists because it sets their visibility. The log
        // request then goes out whatever the tab, so the logs tab has entries on its first use.
        forceBalanceRefresh();
        displayedMainBalance = targetMainBalance;
        displayedVipBalance = targetVipBalance;
        
        // Configuración inicial de pestañas y slots
        selectTab(currentTab);
        
        // Enviar al servidor una orden para cargar los logs iniciales
        PacketDistributor.sendToServer(new C2SExchangePacket("sync_logs", currentChain));
    }

    /**
     * Switching account clears the typed amount, reconfigures the four withdraw cards and rereads
     * balances at once. Choosing the chain that is already active returns immediately and keeps
     * the typed amount.
     */
    private void selectChain(String chain) {
        if (currentChain.equals(chain)) return;
        currentChain = chain;
        
        if (withdrawField != null) {
            withdrawField.setValue("");
        }
        rebuildWithdrawCards();
        forceBalanceRefresh();
    }

    /**
     * Runs on every tab click and at the end of init, even for the tab already shown, so the slot
     * state is resent each time.
     */
    private void selectTab(int tab) {
        this.currentTab = tab;
        
        // Indicador importantísimo: pestañas 0 y 2 tienen slots de entrada habilitados
        boolean showTraySlots = (tab == TAB_DEPOSIT || tab == TAB_EXCHANGE);
        // The same flag goes to the local menu and, as a tab:slots_on or tab:slots_off command, to
        // the server. Only the deposit and exchange tabs turn it on.
        menu.setCoinSlotsActive(showTraySlots);
        PacketDistributor.sendToServer(new C2SExchangePacket(showTraySlots ? "tab:slots_on" : "tab:slots_off", currentChain));
        
        // Opening the logs tab returns scrolling to the top and requests a fresh list, which is
        // handled when a packet reaches onServerLogs.
        if (tab == TAB_LOGS) {
            logScrollOffset = 0;
            PacketDistributor.sendToServer(new C2SExchangePacket("sync_logs", currentChain));
        }

        boolean isDep = tab == TAB_DEPOSIT;
        boolean isWit = tab == TAB_WITHDRAW;
        boolean isExc = tab == TAB_EXCHANGE;

        if (depositTrayBtn != null) depositTrayBtn.visible = isDep;
        if (depositInvBtn != null) depositInvBtn.visible = isDep;

        for (WithdrawCoinCard c : withdrawCards) c.visible = isWit;
        if (withdrawField != null) {
            withdrawField.visible = isWit;
            if (isWit) {
                // On the withdraw tab the field takes focus so digits can be typed at once.
                // Leaving the tab clears its focus so keys stop going to a hidden field.
                setFocused(withdrawField);
            } else {
                withdrawField.setFocused(false);
            }
        }
        if (clearWithdrawBtn != null) clearWithdrawBtn.visible = isWit;
        if (maxWithdrawBtn != null) maxWithdrawBtn.visible = isWit;
        if (confirmWithdrawBtn != null) confirmWithdrawBtn.visible = isWit;

        if (exchangeAllUpBtn != null) exchangeAllUpBtn.visible = isExc;
        if (exchangeAllDownBtn != null) exchangeAllDownBtn.visible = isExc;
        for (SpriteButton b : pairExchangeButtons) b.visible = isExc;
    }

    /**
     * Fills cards by position, so each preset array must stay four long to match withdrawCards.
     * The VIP chain uses one emerald coin item with steps of 1, 5, 10 and 50. Any other chain uses
     * four coin items worth 1, 10, 100 and 1000.
     */
    private void rebuildWithdrawCards() {
        if ("vip_coins".equals(currentChain)) {
            Item vipItem = ModItems.EMERALD_COIN.get();
            long[] presets = {1, 5, 10, 50};
            String[] labels = {"+1 Vip", "+5 Vip", "+10 Vip", "+50 Vip"};
            for (int i = 0; i < withdrawCards.size(); i++) {
                withdrawCards.get(i).configure(vipItem, presets[i], labels[i]);
            }
        } else {
            Item[] items = {
                    ModItems.COPPER_COIN.get(),
                    ModItems.IRON_COIN.get(),
                    ModItems.GOLD_COIN.get(),
                    ModItems.DIAMOND_COIN.get()
            };
            long[] values = {1, 10, 100, 1000};
            String[] labels = {"+$1", "+$10", "+$100", "+$1,000"};
            for (int i = 0; i < withdrawCards.size(); i++) {
                withdrawCards.get(i).configure(items[i], values[i], labels[i]);
            }
        }
    }

    /**
     * Reads the target balance rather than the animated one, so Max, the withdraw preview and the
     * button states all use the last real read.
     */
    private long getActiveChainBalance() {
        return "vip_coins".equals(currentChain) ? targetVipBalance : targetMainBalance;
    }

    /**
     * Returns 0 for a missing field, blank text or text that Long.parseLong rejects. It never
     * returns a negative value.
     */
    private long getTypedWithdrawAmount() {
        if (withdrawField == null) return 0L;
        String text = withdrawField.getValue();
        if (text == null || text.isBlank()) return 0L;
        try {
            return Math.max(0L, Long.parseLong(text.trim()));
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * Clamps at zero. For example, with 30 typed, a right click on the 100 card gives max(0, -70)
     * = 0, which empties the field instead of showing 0.
     */
    private void adjustWithdrawAmount(long delta) {
        long current = getTypedWithdrawAmount();
        long next = Math.max(0L, current + delta);
        if (next == 0L) {
            withdrawField.setValue("");
        } else {
            withdrawField.setValue(String.valueOf(next));
        }
    }

    /**
     * Stamps the feedback for the ticker and rereads balances straight away. A successful withdraw
     * clears the field. Success plays the orb sound at pitch 1.25 for a deposit and 1.05
     * otherwise; failure plays the villager refusal.
     */
    public void onServerFeedback(S2CATMFeedbackPacket pkt) {
        feedbackTimestampMs = Util.getMillis();
        feedbackSuccess = pkt.success();
        feedbackIsDeposit = pkt.isDeposit();
        feedbackMessageKey = pkt.messageKey();
        feedbackAmountText = pkt.formattedAmount();
        
        forceBalanceRefresh();
        
        if (pkt.success()) {
            if (!pkt.isDeposit() && withdrawField != null) {
                withdrawField.setValue("");
            }
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, pkt.isDeposit() ? 1.25f : 1.05f, 0.75f));
        } else {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f, 0.7f));
        }
    }

    /**
     * A null entry list leaves the log empty. Scrolling returns to the top, since the old offset
     * may point past the end of the new list.
     */
    public void onServerLogs(S2CATMLogsPacket pkt) {
        logEntries.clear();
        if (pkt.entries() != null) {
            logEntries.addAll(pkt.entries());
        }
        logScrollOffset = 0;
    }

    @Override
    protected void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        long now = Util.getMillis();
        // Seconds since the previous frame, capped at 0.1. For example, 16 ms gives 0.016. With
        // the cap, a long stall at most snaps the balance to its target.
        float dt = Mth.clamp((now - lastFrameTimeMs) / 1000f, 0f, 0.1f);
        lastFrameTimeMs = now;

        // Balances and button enabled states are updated here because renderBg runs once per
        // frame. Button clickability therefore tracks the tray and the typed amount without any
        // event handlers.
        refreshBalance();
        updateActiveStates();

        displayedMainBalance = interpolateBalance(displayedMainBalance, targetMainBalance, dt);
        displayedVipBalance = interpolateBalance(displayedVipBalance, targetVipBalance, dt);

        int x = this.leftPos;
        int y = this.topPos;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // 1. Dibuja el panel principal
        gui.blit(TEXTURE, x, y, 0, 0, PANEL_W, PANEL_H, TEX_W, TEX_H);

        // Animaciones de radar / scanner sobre el borde superior (Y=67)
        int scanY = y + 67 + (int) ((now / 35L) % 84L);
        // scanY steps one pixel every 35 ms through 84 positions, from y 67 to 150, and repeats
        // every 2940 ms. The 0x12 alpha keeps the line faint.
        gui.fill(x + 10, scanY, x + PANEL_W - 10, scanY + 2, 0x1200E5FF);
        
        // cardPulse swings between 0 and 1, so the LED alpha runs from 0x91 (145) up to 0x91 +
        // 0x6E = 255, shifted into the top byte over a fixed green.
        float cardPulse = 0.5f + 0.5f * Mth.sin(now / 300f);
        int ledAlpha = (int) (0x91 + (0x6E * cardPulse));
        gui.fill(x + 20, y + 163, x + 26, y + 166, (ledAlpha << 24) | 0x38EF7D);

        // Renderizado dinámico por cada cuadro de pestaña
        if (currentTab == TAB_DEPOSIT) {
            renderDepositTabBg(gui, x, y, now);
        } else if (currentTab == TAB_WITHDRAW) {
            renderWithdrawTabBg(gui, x, y);
        } else if (currentTab == TAB_EXCHANGE) {
            renderExchangeTabBg(gui, x, y, now);
        } else if (currentTab == TAB_LOGS) {
            renderLogsTabBg(gui, x, y);
        }
    }

    /**
     * Draws the tray strip from the atlas at (0, 256), the glow on filled slots, and the
     * right-hand box that renderDepositTabLabels fills with the coin guide.
     */
    private void renderDepositTabBg(GuiGraphics gui, int x, int y, long now) {
        // Fondo de las ranuras de la bandeja
        gui.blit(TEXTURE, x + 11, y + 79, 0, 256, 114, 24, TEX_W, TEX_H);

        // Se ilumina en vivo la textura de la bandeja si hay items presentes
        highlightTraySlots(gui, x, y, now);

        // Borde cuadrado inferior derecho para la explicación
        drawSunkenSubPanel(gui, x + 128, y + 69, 104, 82, 0xFF050B14, 0xFF28466C);
    }

    private void renderWithdrawTabBg(GuiGraphics gui, int x, int y) {
        // Campo de la cantidad a retirar
        drawSunkenSubPanel(gui, x + 13, y + 109, 80, 16, 0xFF040912, 0xFFDAA844);
        
        // Panel de vista previa del desglose
        drawSunkenSubPanel(gui, x + 13, y + 128, 217, 23, 0xFF050B14, 0xFF24486E);
    }

    /**
     * Uses the same tray strip and glow as the deposit tab, because both tabs enable the tray
     * slots. Only the border colour of the right box differs.
     */
    private void renderExchangeTabBg(GuiGraphics gui, int x, int y, long now) {
        gui.blit(TEXTURE, x + 11, y + 79, 0, 256, 114, 24, TEX_W, TEX_H);
        highlightTraySlots(gui, x, y, now);
        drawSunkenSubPanel(gui, x + 128, y + 69, 105, 82, 0xFF050B14, 0xFF6B5322);
    }

    private void renderLogsTabBg(GuiGraphics gui, int x, int y) {
        // Área de bitácora con fondo profundo
        drawSunkenSubPanel(gui, x + 12, y + 69, 220, 82, 0xFF040912, 0xFF4A3878);
        
        // Cabecera de bitácora (fondo sutil)
        gui.fill(x + 13, y + 70, x + 231, y + 81, 0xFF0B1426);
    }

    /**
     * Slot positions come from ATMMenu's constants, so the glow follows wherever the menu places
     * the slots. Each filled slot's alpha is 35 + 25·sin(now/200 + i), ranging from 10 to 60, and
     * the +i phase makes neighbouring slots pulse out of step.
     */
    private void highlightTraySlots(GuiGraphics gui, int x, int y, long now) {
        SimpleContainer tray = menu.getCoinInput();
        for (int i = 0; i < ATMMenu.COIN_SLOT_COUNT; i++) {
            if (!tray.getItem(i).isEmpty()) {
                int sx = x + ATMMenu.COIN_SLOT_X + (i * ATMMenu.COIN_SLOT_STEP);
                int sy = y + ATMMenu.COIN_SLOT_Y;
                int glowAlpha = (int) (35 + 25 * Mth.sin((now / 200f) + i));
                gui.fill(sx, sy, sx + 16, sy + 16, (glowAlpha << 24) | 0xFFE066);
            }
        }
    }

    /**
     * The body is filled first. Dark one-pixel top and left edges and borderColor on the bottom
     * and right then land on top of it, giving an inset look.
     */
    private static void drawSunkenSubPanel(GuiGraphics gui, int x, int y, int w, int h, int bgColor, int borderColor) {
        gui.fill(x, y, x + w, y + h, bgColor);
        gui.fill(x, y, x + w, y + 1, 0xFF020408); 
        gui.fill(x, y, x + 1, y + h, 0xFF020408);
        gui.fill(x, y + h - 1, x + w, y + h, borderColor);
        gui.fill(x + w - 1, y, x + w, y + h, borderColor);
    }

    /**
     * Coordinates here are relative to leftPos and topPos, unlike renderBg, which adds x and y
     * itself.
     */
    @Override
    protected void renderLabels(GuiGraphics gui, int mouseX, int mouseY) {
        Font font = this.font;
        long now = Util.getMillis();

        // Título superior
        drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.header_title"), 12, 8, 0.82f, 106, COLOR_GOLD, true);
        drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.header_subtitle"), 12, 16, 0.62f, 106, COLOR_MUTED, false);

        // Banner de estado / feedback del servidor en la franja superior (Y 7)
        renderTopStatusTicker(gui, font, now);

        // Etiquetas especificas por pestana
        if (currentTab == TAB_DEPOSIT) {
            renderDepositTabLabels(gui, font);
        } else if (currentTab == TAB_WITHDRAW) {
            renderWithdrawTabLabels(gui, font);
        } else if (currentTab == TAB_EXCHANGE) {
            renderExchangeTabLabels(gui, font);
        } else if (currentTab == TAB_LOGS) {
            renderLogsTabLabels(gui, font);
        }
    }

    /**
     * Ticker box at (122, 7), 112x15, in panel coordinates. It shows either the latest server
     * feedback or the idle online status with a green dot.
     */
    private void renderTopStatusTicker(GuiGraphics gui, Font font, long now) {
        int tx = 122;
        int ty = 7;
        int tw = 112;
        int th = 15;

        long sinceFeedback = now - feedbackTimestampMs;
        // Feedback is shown while it is under 4000 ms old. Its colour is emerald for a successful
        // deposit, cyan for any other success and crimson for a failure. The optional amount text
        // is appended after the translated message.
        if (!feedbackMessageKey.isEmpty() && sinceFeedback >= 0 && sinceFeedback < 4000L) {
            int color = feedbackSuccess ? (feedbackIsDeposit ? COLOR_EMERALD : COLOR_CYAN) : COLOR_CRIMSON;
            int bg = feedbackSuccess ? 0x44126B3A : 0x447A1824;
            
            gui.fill(tx + 1, ty + 1, tx + tw - 1, ty + th - 1, bg);
            gui.fill(tx + 1, ty + 1, tx + 3, ty + th - 1, color);
            
            String prefix = feedbackSuccess ? "✔ " : "✖ ";
            String text = prefix + Component.translatable(feedbackMessageKey).getString();
            if (feedbackAmountText != null && !feedbackAmountText.isEmpty()) {
                text += " " + feedbackAmountText;
            }
            
            drawConstrainedString(gui, font, Component.literal(text), tx + 5, ty + 4, 0.70f, tw - 9, color, true);
        } else {
            // Indicador Ready sólido
            gui.fill(tx + 4, ty + 6, tx + 7, ty + 9, COLOR_EMERALD);
            drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.status_online"), tx + 11, ty + 4, 0.68f, tw - 16, COLOR_CYAN, false);
        }
    }

    private void renderDepositTabLabels(GuiGraphics gui, Font font) {
        // Etiqueta 1: Tutorial del Depósito
        drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.deposit.step1"), 12, 70, 0.68f, 114, COLOR_GOLD, false);
        
        // Panel monedas leídas en bandeja Y 106
        long trayVal = calculateTrayCoreValue();
        // trayVal is what the tray coins are worth on the current chain. When coins are present
        // but worth nothing on this chain, the label falls back to the raw coin count.
        int trayItems = countTrayItems();
        if (trayItems > 0) {
            String formatted = trayVal > 0L ? "+" + ATMMenu.formatChainValue(currentChain, trayVal) : trayItems + " monedas";
            drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.deposit.tray_ready", formatted), 12, 106, 0.70f, 114, COLOR_EMERALD, true);
        } else {
            drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.deposit.tray_hint"), 12, 106, 0.64f, 114, COLOR_MUTED, false);
        }

        // Tabla de ayuda del cajero
        drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.guide.title"), 133, 72, 0.70f, 96, COLOR_GOLD, true);
        gui.fill(132, 80, 228, 81, 0x55E5B84B);

        // Five guide rows, 13 px apart at y 83, 96, 109, 122 and 135. The item, label and colour
        // arrays are indexed together and must keep the same length.
        ItemStack[] guideCoins = {
                new ItemStack(ModItems.COPPER_COIN.get()),
                new ItemStack(ModItems.IRON_COIN.get()),
                new ItemStack(ModItems.GOLD_COIN.get()),
                new ItemStack(ModItems.DIAMOND_COIN.get()),
                new ItemStack(ModItems.EMERALD_COIN.get())
        };
        
        net.minecraft.network.chat.Component[] guideLabels = {
                Component.translatable("gui.minefield_mods_addons.atm.guide.copper"),
                Component.translatable("gui.minefield_mods_addons.atm.guide.iron"),
                Component.translatable("gui.minefield_mods_addons.atm.guide.gold"),
                Component.translatable("gui.minefield_mods_addons.atm.guide.diamond"),
                Component.translatable("gui.minefield_mods_addons.atm.guide.vip")
        };
        
        int[] guideColors = {0xFFE89B6C, 0xFFD8E2EE, 0xFFFFEA78, 0xFF68F0FF, COLOR_EMERALD};

        for (int i = 0; i < guideCoins.length; i++) {
            int gy = 83 + (i * 13);
            renderSmallItem(gui, guideCoins[i], 132, gy - 1, 0.68f);
            drawScaledString(gui, font, guideLabels[i], 146, gy + 2, 0.68f, guideColors[i], false);
        }
    }

    /**
     * Draws the instruction, the chain's coin icon inside the amount box, and a preview line in
     * the lower panel at y 136.
     */
    private void renderWithdrawTabLabels(GuiGraphics gui, Font font) {
        // Instrucción superior en Y 69
        drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.withdraw.step1"), 13, 69, 0.68f, 218, COLOR_GOLD, false);

        // Muestra el icono de seleccion grande en el campo Y 111
        ItemStack icon = "vip_coins".equals(currentChain) ? new ItemStack(ModItems.EMERALD_COIN.get()) : new ItemStack(ModItems.GOLD_COIN.get());
        renderSmallItem(gui, icon, 15, 111, 0.75f);

        // Desglose dinamico exacto de cobro (en la franja baja)
        long typed = getTypedWithdrawAmount();
        // The preview has three states: nothing typed; more than the active balance, shown in
        // crimson with both amounts; or a coin breakdown.
        long avail = getActiveChainBalance();

        if (typed <= 0) {
            drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.withdraw.preview_empty"), 18, 136, 0.70f, 206, COLOR_MUTED, false);
        } else if (typed > avail) {
            drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.withdraw.insufficient_preview", 
                    ATMMenu.formatChainValue(currentChain, typed), ATMMenu.formatChainValue(currentChain, avail)), 18, 136, 0.70f, 206, COLOR_CRIMSON, true);
        } else {
            // Dibuja: Entregado desglosado:
            drawScaledString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.withdraw.you_get"), 17, 136, 0.72f, COLOR_CYAN, true);
            
            // Greedy split in the order getCoreCoinDefs returns. Each definition takes rem / value
            // coins and passes the remainder on. With values 1000, 100, 10 and 1 in that order,
            // 1234 becomes x1, x2, x3 and x4. Definitions with a zero or negative value are
            // skipped, so there is no division by zero.
            ATMMenu.CoinDef[] defs = ATMMenu.getCoreCoinDefs(currentChain);
            long rem = typed;
            int drawX = 64;
            
            for (ATMMenu.CoinDef def : defs) {
                if (def.value() <= 0) continue;
                if (rem >= def.value()) {
                    long count = rem / def.value();
                    rem = rem % def.value();
                    
                    if (count > 0) {
                        renderSmallItem(gui, new ItemStack(def.item()), drawX, 132, 0.85f);
                        String countStr = "x" + count;
                        drawScaledString(gui, font, Component.literal(countStr), drawX + 15, 136, 0.75f, COLOR_VALUE, true);
                        // Each group advances by an 18 px icon slot, the scaled count width and a
                        // 6 px gap. Once drawX passes 210 the remaining groups are not drawn,
                        // which keeps the row inside the 217 px panel.
                        drawX += 18 + Math.round(font.width(countStr) * 0.75f) + 6;
                        if (drawX > 210) break;
                    }
                }
            }
        }
    }

    /**
     * The source label follows the tray: any coin in it names the tray as the source, otherwise
     * the inventory is named, in emerald or gold respectively.
     */
    private void renderExchangeTabLabels(GuiGraphics gui, Font font) {
        boolean hasTray = countTrayItems() > 0;
        Component sourceLabel = hasTray ? Component.translatable("gui.minefield_mods_addons.atm.exchange.source_tray") : Component.translatable("gui.minefield_mods_addons.atm.exchange.source_inv");
        
        drawConstrainedString(gui, font, sourceLabel, 12, 70, 0.68f, 114, hasTray ? COLOR_EMERALD : COLOR_GOLD, false);
        drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.exchange.hint"), 12, 106, 0.64f, 114, COLOR_MUTED, false);

        // Tabla de transmutaciones
        drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.exchange.pairs_title"), 133, 72, 0.70f, 96, COLOR_GOLD, true);

        ItemStack[] lowCoins = {new ItemStack(ModItems.COPPER_COIN.get()), new ItemStack(ModItems.IRON_COIN.get()), new ItemStack(ModItems.GOLD_COIN.get())};
        ItemStack[] highCoins = {new ItemStack(ModItems.IRON_COIN.get()), new ItemStack(ModItems.GOLD_COIN.get()), new ItemStack(ModItems.DIAMOND_COIN.get())};

        // Fixed 10 ⇄ 1 table. Row i shows ten of lowCoins[i] against one of highCoins[i], on the
        // same rows as the up and down buttons built in init.
        for (int row = 0; row < 3; row++) {
            int ry = 83 + (row * 22);
            drawScaledString(gui, font, Component.literal("10"), 131, ry + 4, 0.70f, COLOR_VALUE, false);
            renderSmallItem(gui, lowCoins[row], 141, ry + 1, 0.78f);
            
            drawScaledString(gui, font, Component.literal("⇄ 1"), 155, ry + 4, 0.70f, COLOR_CYAN, false);
            renderSmallItem(gui, highCoins[row], 171, ry + 1, 0.78f);
        }
    }

    private void renderLogsTabLabels(GuiGraphics gui, Font font) {
        drawConstrainedString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.logs.title"), 17, 72, 0.72f, 150, COLOR_PURPLE, true);
        
        String countText = logEntries.size() + " reg.";
        drawScaledString(gui, font, Component.literal(countText), 226 - Math.round(font.width(countText) * 0.68f), 72, 0.68f, COLOR_MUTED, false);

        if (logEntries.isEmpty()) {
            drawScaledString(gui, font, Component.translatable("gui.minefield_mods_addons.atm.logs.empty"), 24, 108, 0.75f, COLOR_MUTED, false);
            return;
        }

        // Renderiza los registros en fila con zebra striping
        int maxScroll = Math.max(0, logEntries.size() - LOG_VISIBLE_ROWS);
        // Clamped on every draw as well as on scroll, because a shorter new list can leave the
        // offset past the last page. With 10 entries, maxScroll is 6.
        logScrollOffset = Mth.clamp(logScrollOffset, 0, maxScroll);

        // Rows are 15 px tall on a 16 px pitch, leaving a 1 px gap. Even and odd screen positions
        // alternate the background tint.
        for (int i = 0; i < LOG_VISIBLE_ROWS; i++) {
            int idx = logScrollOffset + i;
            if (idx >= logEntries.size()) break;

            S2CATMLogsPacket.LogEntry entry = logEntries.get(idx);
            int rowY = 83 + (i * 16);

            // Zebra periodica
            int rowBg = (i % 2 == 0) ? 0x2216263B : 0x110C1524;
            gui.fill(15, rowY, 224, rowY + 15, rowBg);

            int badgeColor;
            String badgeText;
            // The three known types get their own colour and tag. Any other type string falls
            // through to the purple default.
            switch (entry.type()) {
                case "DEPOSIT" -> {
                    badgeColor = COLOR_EMERALD;
                    badgeText = "[+DEP]";
                }
                case "WITHDRAW" -> {
                    badgeColor = COLOR_CYAN;
                    badgeText = "[-RET]";
                }
                case "EXCHANGE" -> {
                    badgeColor = COLOR_GOLD;
                    badgeText = "[⇄CAM]";
                }
                default -> {
                    badgeColor = COLOR_PURPLE;
                    badgeText = "[★BCO]";
                }
            }

            // Franja de color a la izquierda (2px) y etiqueta del tipo
            gui.fill(15, rowY, 17, rowY + 15, badgeColor);
            drawScaledString(gui, font, Component.literal(badgeText), 20, rowY + 4, 0.65f, badgeColor, true);

            // Mensaje principal (truncado si excede 140px de ancho escalado)
            String cleanMsg = entry.message();
            // Text is drawn at 0.68 scale, so the unscaled width is multiplied before the test.
            // Characters are dropped until the text plus "..." fits 140 px, stopping at 10
            // characters even if it still does not fit.
            if (font.width(cleanMsg) * 0.68f > 140f) {
                while (cleanMsg.length() > 10 && font.width(cleanMsg + "...") * 0.68f > 140f) {
                    cleanMsg = cleanMsg.substring(0, cleanMsg.length() - 1);
                }
                cleanMsg = cleanMsg + "...";
            }
            drawScaledString(gui, font, Component.literal(cleanMsg), 48, rowY + 4, 0.68f, COLOR_WHITE, false);

            // Timestamp alineado a la derecha
            if (entry.timestamp() != null && !entry.timestamp().isBlank()) {
                String ts = entry.timestamp();
                // Only the last eight characters are kept. They are then right-aligned against x
                // 222 using their width at 0.60 scale.
                if (ts.length() > 8) ts = ts.substring(ts.length() - 8).trim(); // solo los últimos 8 caracteres
                int tsW = Math.round(font.width(ts) * 0.60f);
                drawScaledString(gui, font, Component.literal(ts), 222 - tsW, rowY + 5, 0.60f, COLOR_MUTED, false);
            }
        }

        // Barra de scroll estática a la derecha (Y 83 a 147)
        gui.fill(226, 83, 229, 147, 0xFF080E18);
        // The track runs 64 px down from y 83. The thumb height is the visible share of the list,
        // at least 12 px. Its position is offset / maxScroll of the free track. With 10 entries
        // the thumb is round(64·0.4) = 26 px, and offset 3 of 6 places it at 83 + round(38·0.5) =
        // 102.
        if (maxScroll > 0) {
            int trackH = 64;
            int thumbH = Math.max(12, Math.round(trackH * ((float) LOG_VISIBLE_ROWS / logEntries.size())));
            int thumbY = 83 + Math.round((trackH - thumbH) * ((float) logScrollOffset / maxScroll));
            gui.fill(226, thumbY, 229, thumbY + thumbH, COLOR_PURPLE);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        // A clicked tab takes the screen focus, so on the withdraw tab it is handed to the field.
        if (currentTab == TAB_WITHDRAW && withdrawField != null && getFocused() instanceof TabButton) {
            setFocused(withdrawField);
        }
        return handled;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // On the logs tab with entries, each wheel event moves exactly one row whatever its size,
        // up for a positive scrollY, and the event is consumed. Otherwise the event goes to the
        // inherited handler.
        if (currentTab == TAB_LOGS && !logEntries.isEmpty()) {
            int maxScroll = Math.max(0, logEntries.size() - LOG_VISIBLE_ROWS);
            int delta = scrollY > 0 ? -1 : (scrollY < 0 ? 1 : 0);
            logScrollOffset = Mth.clamp(logScrollOffset + delta, 0, maxScroll);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // The vanilla slot tooltip is drawn before the custom ones, so a custom tooltip draws over
        // it.
        super.render(gui, mouseX, mouseY, partialTick);
        this.renderTooltip(gui, mouseX, mouseY);
        renderCustomTooltips(gui, mouseX, mouseY);
    }

    /**
     * Checks in priority order and draws at most one tooltip: the deposit-all button first, then a
     * withdraw card, then a log row.
     */
    private void renderCustomTooltips(GuiGraphics gui, int mouseX, int mouseY) {
        int relX = mouseX - leftPos;
        int relY = mouseY - topPos;

        // Hint del botón depositar inventario
        if (currentTab == TAB_DEPOSIT && depositInvBtn != null && depositInvBtn.isHovered()) {
            // The amount counts inventory coins of the current chain only and turns red when that
            // total is 0.
            long invVal = calculateInventoryCoreValue(currentChain);
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.minefield_mods_addons.atm.tooltip.deposit_all_title").withStyle(ChatFormatting.GOLD));
            lines.add(Component.translatable("gui.minefield_mods_addons.atm.tooltip.deposit_all_desc").withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.minefield_mods_addons.atm.tooltip.deposit_all_amount", ATMMenu.formatChainValue(currentChain, invVal))
                    .withStyle(invVal > 0L ? ChatFormatting.GREEN : ChatFormatting.RED));
            gui.renderTooltip(this.font, lines, Optional.empty(), mouseX, mouseY);
            return;
        }

        // Hint de las fichas de cobro suma / resta
        if (currentTab == TAB_WITHDRAW) {
            for (WithdrawCoinCard card : withdrawCards) {
                if (card.isHovered() && card.visible) {
                    List<Component> lines = new ArrayList<>();
                    lines.add(card.coinStack.getHoverName().copy().withStyle(ChatFormatting.GOLD));
                    lines.add(Component.translatable("gui.minefield_mods_addons.atm.tooltip.coin_click_add").withStyle(ChatFormatting.GREEN));
                    lines.add(Component.translatable("gui.minefield_mods_addons.atm.tooltip.coin_click_sub").withStyle(ChatFormatting.AQUA));
                    gui.renderTooltip(this.font, lines, Optional.empty(), mouseX, mouseY);
                    return;
                }
            }
        }

        // Tooltips en modo registros para mostrar mensaje completo sin recortes
        if (currentTab == TAB_LOGS && relX >= 15 && relX <= 224 && relY >= 83 && relY < 147) {
            // Maps the pointer to a visible row by the 16 px pitch. For example, relY 100 gives
            // row (100 - 83) / 16 = 1, which is entry logScrollOffset + 1. The index check covers
            // pages with fewer than four rows.
            int row = (relY - 83) / 16;
            int idx = logScrollOffset + row;
            if (idx >= 0 && idx < logEntries.size()) {
                S2CATMLogsPacket.LogEntry entry = logEntries.get(idx);
                List<Component> lines = new ArrayList<>();
                lines.add(Component.literal(entry.message()).withStyle(ChatFormatting.WHITE));
                if (entry.timestamp() != null && !entry.timestamp().isBlank()) {
                    lines.add(Component.literal("⌚ " + entry.timestamp()).withStyle(ChatFormatting.GRAY));
                }
                gui.renderTooltip(this.font, lines, Optional.empty(), mouseX, mouseY);
            }
        }
    }

    // =====================================================================
    // VERIFICACION Y COBROS REACTIVOS AL JUGADOR
    // =====================================================================

    private void updateActiveStates() {
        // Called every frame from renderBg. Tray deposit needs coins in the tray, while inventory
        // deposit accepts coins from either source. Clear needs a typed amount. Max needs a
        // positive balance that differs from the typed one. Confirm needs 0 < typed ≤ balance, the
        // same test the withdraw preview uses.
        boolean hasTrayCoins = countTrayItems() > 0;
        boolean hasInvCoins = calculateInventoryCoreValue(currentChain) > 0L;
        long typedWithdraw = getTypedWithdrawAmount();
        long activeBal = getActiveChainBalance();

        if (depositTrayBtn != null) {
            depositTrayBtn.active = hasTrayCoins;
        }
        if (depositInvBtn != null) {
            depositInvBtn.active = hasInvCoins || hasTrayCoins;
        }
        if (clearWithdrawBtn != null) {
            clearWithdrawBtn.active = typedWithdraw > 0L;
        }
        if (maxWithdrawBtn != null) {
            maxWithdrawBtn.active = activeBal > 0L && typedWithdraw != activeBal;
        }
        if (confirmWithdrawBtn != null) {
            confirmWithdrawBtn.active = typedWithdraw > 0L && typedWithdraw <= activeBal;
        }
    }

    /**
     * Sums stack sizes rather than slots, so two slots of 5 coins give 10. The result drives the
     * tray labels, the glow-independent button states and the exchange source label.
     */
    private int countTrayItems() {
        SimpleContainer tray = menu.getCoinInput();
        int count = 0;
        for (int i = 0; i < ATMMenu.COIN_SLOT_COUNT; i++) {
            ItemStack s = tray.getItem(i);
            if (!s.isEmpty()) count += s.getCount();
        }
        return count;
    }

    /**
     * Values only coins that ATMMenu.findCoinDefForStack recognises for the current chain; other
     * items add nothing. For example, 3 coins worth 100 and 2 worth 10 give 320.
     */
    private long calculateTrayCoreValue() {
        SimpleContainer tray = menu.getCoinInput();
        long total = 0L;
        for (int i = 0; i < ATMMenu.COIN_SLOT_COUNT; i++) {
            ItemStack s = tray.getItem(i);
            if (s.isEmpty()) continue;
            ATMMenu.CoinDef def = ATMMenu.findCoinDefForStack(s, currentChain);
            if (def != null) {
                // CoinDef.value() is a long, so the product never wraps as an int.
                total += def.value() * s.getCount();
            }
        }
        return total;
    }

    /**
     * Walks the player's main inventory list and sums value times count for coins whose definition
     * belongs to the given chain. With no client player yet, it returns 0.
     */
    private long calculateInventoryCoreValue(String chain) {
        Player player = Minecraft.getInstance().player;
        if (player == null) return 0L;
        Inventory inv = player.getInventory();
        long total = 0L;
        
        for (ItemStack s : inv.items) {
            if (s.isEmpty()) continue;
            ATMMenu.CoinDef def = ATMMenu.findCoinDefForStack(s, chain);
            if (def != null && def.chain().equals(chain)) {
                total += def.value() * s.getCount();
            }
        }
        return total;
    }

    // =====================================================================
    // COMPONENTES DE RENDERIZADO DE DATOS GRÁFICOS
    // =====================================================================

    private static double interpolateBalance(double current, long target, float dt) {
        // Covers a fraction min(1, 12·dt) of the remaining gap each frame. At 16 ms per frame that
        // is about 19%, so from 0 toward 1000 the next value is 192. A gap under 1 snaps to the
        // target, so the animation ends exactly.
        double diff = target - current;
        if (Math.abs(diff) < 1.0) {
            return target;
        }
        return current + (diff * Math.min(1.0, dt * 12.0));
    }

    /**
     * Scales around the given top-left corner. The push and pop keep the transform from leaking
     * into later draws.
     */
    private static void renderSmallItem(GuiGraphics gui, ItemStack stack, int x, int y, float scale) {
        gui.pose().pushPose();
        gui.pose().translate(x, y, 0f);
        gui.pose().scale(scale, scale, 1f);
        gui.renderItem(stack, 0, 0);
        gui.pose().popPose();
    }

    /**
     * Same pose pattern as renderSmallItem. Because x and y are translated before scaling, the
     * position stays in unscaled pixels.
     */
    private static void drawScaledString(GuiGraphics gui, Font font, Component text, int x, int y, float scale, int color, boolean shadow) {
        gui.pose().pushPose();
        gui.pose().translate(x, y, 0f);
        gui.pose().scale(scale, scale, 1f);
        gui.drawString(font, text, 0, 0, color, shadow);
        gui.pose().popPose();
    }

    /**
     * Shrinks text to fit maxW but never draws it larger than maxScale. For example, 200 px of
     * text with maxW 106 and maxScale 0.82 draws at 0.53. The max(1, …) guard avoids dividing by
     * zero for empty text.
     */
    private static void drawConstrainedString(GuiGraphics gui, Font font, Component text, int x, int y, float maxScale, int maxW, int color, boolean shadow) {
        int textW = font.width(text);
        float scale = Math.min(maxScale, (float) maxW / Math.max(1, textW));
        drawScaledString(gui, font, text, x, y, scale, color, shadow);
    }

    // =====================================================================
    // IPC Y RED - ENVÍO Y SINCRONIZACIÓN
    // =====================================================================

    private void forceBalanceRefresh() {
        // Zeroing the stamp makes refreshBalance treat the last read as old, so the read happens
        // now instead of up to 350 ms later.
        balanceRefreshTime = 0L;
        refreshBalance();
    }

    /**
     * Reads the account through reflection: getBankAccount, then getMoneyStorage and allValues,
     * then getChain and getCoreValue on each value. Only "main" and "vip_coins" are kept, and a
     * later value of the same chain replaces an earlier one.
     */
    private void refreshBalance() {
        long now = Util.getMillis();
        if (now - balanceRefreshTime < 350L) return;
        balanceRefreshTime = now;

        long mainVal = 0L;
        long vipVal = 0L;
        
        // Lectura reflexiva de los saldos de la cuenta bancaria del jugador
        try {
            // Entries lacking the methods are skipped. Any other failure ends the read, keeping
            // what was read so far and 0 for the rest. Both targets are written in every case.
            Player player = Minecraft.getInstance().player;
            if (player != null) {
                Object account = ATMMenu.getBankAccount(player);
                if (account != null) {
                    Method getStorage = account.getClass().getMethod("getMoneyStorage");
                    Object storage = getStorage.invoke(account);
                    if (storage != null) {
                        Method allValues = storage.getClass().getMethod("allValues");
                        List<?> valList = (List<?>) allValues.invoke(storage);
                        if (valList != null) {
                            for (Object mv : valList) {
                                try {
                                    Method chainMeth = mv.getClass().getMethod("getChain");
                                    String ch = (String) chainMeth.invoke(mv);
                                    Method cvMeth = mv.getClass().getMethod("getCoreValue");
                                    long val = (Long) cvMeth.invoke(mv);
                                    
                                    if ("main".equals(ch)) {
                                        mainVal = val;
                                    } else if ("vip_coins".equals(ch)) {
                                        vipVal = val;
                                    }
                                } catch (NoSuchMethodException ignored) {}
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        this.targetMainBalance = mainVal;
        this.targetVipBalance = vipVal;
    }

    /**
     * Holding Shift while pressing the tray button also sends an inventory deposit, so in that
     * case both buttons send the same request.
     */
    private void sendDeposit(boolean fromInventory) {
        PacketDistributor.sendToServer(new C2SDepositPacket(currentChain, fromInventory || hasShiftDown()));
    }

    /**
     * Nothing is sent for an empty or zero field. On this side, the comparison with the balance
     * happens only through the confirm button's enabled state.
     */
    private void sendWithdraw() {
        long amount = getTypedWithdrawAmount();
        if (amount <= 0L) return;
        PacketDistributor.sendToServer(new C2SWithdrawPacket(amount, currentChain));
    }

    /**
     * Commands are plain strings such as exchangeAllUp or exchangeUp:<coin id>. The same packet
     * type also carries sync_logs and the tab slot commands.
     */
    private void sendExchange(String command) {
        PacketDistributor.sendToServer(new C2SExchangePacket(command, currentChain));
    }

    // =====================================================================
    // CLASES INTERNAS DE COMPONENTES
    // =====================================================================

    private class TabButton extends Button {
        private final int tabIndex;
        private final int activeU;

        /**
         * Inner, non-static class, so renderWidget can read currentTab. activeU picks this tab's
         * highlighted sprite in the shared atlas row.
         */
        protected TabButton(int x, int y, int w, int h, int tabIndex, int activeU, Component message, OnPress onPress) {
            super(x, y, w, h, message, onPress, DEFAULT_NARRATION);
            this.tabIndex = tabIndex;
            this.activeU = activeU;
        }

        @Override
        public void renderWidget(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
            boolean isCurrent = currentTab == tabIndex;
            // The current tab uses its own highlighted sprite whatever the hover state; other tabs
            // use u 58 when hovered and 0 otherwise. The label is centred from its scaled width,
            // and only the current tab's label has a shadow.
            int u = isCurrent ? activeU : (isHovered() ? 58 : 0);
            int v = 306; // Fila de pestañas dentro del atlas
            
            gui.blit(TEXTURE, getX(), getY(), u, v, getWidth(), getHeight(), TEX_W, TEX_H);
            
            Font font = Minecraft.getInstance().font;
            int color = isCurrent ? 0xFFFFFFFF : (isHovered() ? COLOR_GOLD : COLOR_MUTED);
            float scale = 0.72f;
            int tw = Math.round(font.width(getMessage()) * scale);
            ATMScreen.drawScaledString(gui, font, getMessage(), getX() + (getWidth() - tw) / 2, getY() + 5, scale, color, isCurrent);
        }
    }

    /**
     * Draws from the atlas row at v 284: u 112 for the selected main card, 224 for the selected
     * VIP card, 336 when hovered and 0 otherwise. It then draws the icon, the title and the eased
     * balance rounded to a whole number.
     */
    private class AccountCardButton extends Button {
        private final String chainId;
        private final ItemStack iconStack;

        protected AccountCardButton(int x, int y, int w, int h, String chainId, ItemStack iconStack, Component title, OnPress onPress) {
            super(x, y, w, h, title, onPress, DEFAULT_NARRATION);
            this.chainId = chainId;
            this.iconStack = iconStack;
        }

        @Override
        public void renderWidget(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
            boolean selected = currentChain.equals(chainId);
            int u = selected ? ("vip_coins".equals(chainId) ? 224 : 112) : (isHovered() ? 336 : 0);
            int v = 284; // Fila de selección de cartera dentro del atlas
            
            gui.blit(TEXTURE, getX(), getY(), u, v, getWidth(), getHeight(), TEX_W, TEX_H);
            
            renderSmallItem(gui, iconStack, getX() + 3, getY() + 3, 0.80f);

            Font font = Minecraft.getInstance().font;
            int labelColor = selected ? COLOR_WHITE : COLOR_MUTED;
            
            drawConstrainedString(gui, font, getMessage(), getX() + 18, getY() + 3, 0.65f, 88, labelColor, selected);
            
            // Muestra el valor actual con interpolación animada de conteo
            long bal = Math.round("vip_coins".equals(chainId) ? displayedVipBalance : displayedMainBalance);
            String formatted = ATMMenu.formatChainValue(chainId, bal);
            int valColor = "vip_coins".equals(chainId) ? COLOR_EMERALD : COLOR_VALUE;
            
            drawConstrainedString(gui, font, Component.literal(formatted), getX() + 18, getY() + 10, 0.78f, 88, valColor, true);
        }
    }

    /**
     * Static because it reads only constants. Each instance carries three u/v pairs, for the
     * normal, hovered and disabled states.
     */
    private static class SpriteButton extends Button {
        private final int uNormal;
        private final int vNormal;
        private final int uHover;
        private final int vHover;
        private final int uDisabled;
        private final int vDisabled;

        protected SpriteButton(int x, int y, int w, int h, int uNormal, int vNormal, int uHover, int vHover, int uDisabled, int vDisabled, Component message, OnPress onPress) {
            super(x, y, w, h, message, onPress, DEFAULT_NARRATION);
            this.uNormal = uNormal;
            this.vNormal = vNormal;
            this.uHover = uHover;
            this.vHover = vHover;
            this.uDisabled = uDisabled;
            this.vDisabled = vDisabled;
        }

        @Override
        public void renderWidget(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
            if (!this.visible) return;
            // A disabled button shows its disabled sprite even while hovered.
            int u = !this.active ? uDisabled : (this.isHovered() ? uHover : uNormal);
            int v = !this.active ? vDisabled : (this.isHovered() ? vHover : vNormal);
            
            gui.blit(TEXTURE, this.getX(), this.getY(), u, v, this.getWidth(), this.getHeight(), TEX_W, TEX_H);
            
            Font font = Minecraft.getInstance().font;
            int textColor = this.active ? (this.isHovered() ? 0xFFFFFFFF : COLOR_WHITE) : 0xFF626E82;
            
            int textW = font.width(this.getMessage());
            int maxW = this.getWidth() - 6;
            // Text normally draws at 0.76 and shrinks to fit width - 6 when it is wider. Buttons
            // 24 px wide or less, such as the 22 px arrows, use 0.85. For a 68 px button maxW is
            // 62, so a 100 px label scales to 0.62.
            float scale = (textW > maxW && maxW > 0) ? (float) maxW / textW : 0.76f;
            if (this.getWidth() <= 24) scale = 0.85f;
            
            int drawX = this.getX() + (this.getWidth() - Math.round(textW * scale)) / 2;
            // Centres vertically using 8 px as the glyph height. For a 16 px button at 0.76 this
            // gives round((16 - 6.08) / 2) = 5.
            int drawY = this.getY() + Math.round((this.getHeight() - (8f * scale)) / 2f);
            
            ATMScreen.drawScaledString(gui, font, this.getMessage(), drawX, drawY, scale, textColor, this.active);
        }
    }

    /**
     * Its press action does nothing. Clicks are handled in mouseClicked instead, so both mouse
     * buttons count: left adds and right subtracts.
     */
    private class WithdrawCoinCard extends Button {
        private ItemStack coinStack = ItemStack.EMPTY;
        private long unitValue = 1L;
        private String priceLabel = "+$1";

        protected WithdrawCoinCard(int x, int y) {
            super(x, y, 52, 26, Component.empty(), btn -> {}, DEFAULT_NARRATION);
        }

        public void configure(Item item, long unitValue, String priceLabel) {
            this.coinStack = new ItemStack(item);
            this.unitValue = unitValue;
            this.priceLabel = priceLabel;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Because this replaces the inherited click handling, activity and visibility are
            // checked here, so hidden cards on other tabs ignore clicks.
            if (this.active && this.visible && (button == 0 || button == 1) && this.clicked(mouseX, mouseY)) {
                // Control wins over Shift. On the 100 card, a Control click moves 6400, a Shift
                // click 1000 and a plain click 100.
                int mult = Screen.hasControlDown() ? 64 : (Screen.hasShiftDown() ? 10 : 1);
                long delta = unitValue * mult;
                if (button == 1) delta = -delta; // Boton secundario reduce valor al hacer clic
                
                adjustWithdrawAmount(delta);
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                return true;
            }
            return false;
        }

        @Override
        public void renderWidget(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
            int u = this.isHovered() ? 54 : 0;
            int v = 366;
            gui.blit(TEXTURE, getX(), getY(), u, v, 52, 26, TEX_W, TEX_H);
            
            renderSmallItem(gui, coinStack, getX() + 3, getY() + 5, 0.95f);
            
            Font font = Minecraft.getInstance().font;
            drawScaledString(gui, font, Component.literal(priceLabel), getX() + 20, getY() + 5, 0.75f, COLOR_VALUE, true);
            
            // Indicación del multiplicador de clic activo
            String hint = "Clic + / -";
            // While hovered, the hint names the multiplier the next click would use, following the
            // same Control-before-Shift order as mouseClicked.
            if (this.isHovered()) {
                hint = Screen.hasControlDown() ? "Clic: x64" : (Screen.hasShiftDown() ? "Clic: x10" : "+1 / -1");
            }
            drawScaledString(gui, font, Component.literal(hint), getX() + 20, getY() + 15, 0.60f, this.isHovered() ? COLOR_EMERALD : COLOR_MUTED, false);
        }
    }
}
