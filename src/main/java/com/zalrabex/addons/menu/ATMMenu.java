/*
 * Runs an ATM block's container menu on both server and client: six coin tray slots, then the
 * player's 27 main inventory slots and 9 hotbar slots, plus server-side handlers that deposit,
 * withdraw and exchange coins against the player's bank account. All bank and coin work goes
 * through an external coin API reached purely by reflection. initLCClasses resolves its classes
 * and methods once into static handles, and per-chain coin definitions are cached in static maps,
 * with a hard-coded fallback set used when the API yields nothing. The deposit, withdraw and
 * exchange handlers report their outcome with a feedback packet, and on success they refresh the
 * client's log panel through syncLogsToClient, which merges in-memory exchange entries with the
 * account's notifications. When the menu closes, the tray's contents go back to the player.
 */
package com.zalrabex.addons.menu;

import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.ModBlocks;
import com.zalrabex.addons.ModMenuTypes;
import com.zalrabex.addons.network.S2CATMFeedbackPacket;
import com.zalrabex.addons.network.S2CATMLogsPacket;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class ATMMenu extends AbstractContainerMenu {

    /**
     * Tray size and the boundary between tray and player slots: menu indices 0 to 5 are the tray,
     * and quickMoveStack and every tray loop rely on that.
     */
    public static final int COIN_SLOT_COUNT = 6;

    /**
     * Menu index layout: tray 0–5, main inventory 6–32, hotbar 33–41. TOTAL_SLOTS is 42 and serves
     * as the exclusive end for moveItemStackTo.
     */
    private static final int PLAYER_INV_START = COIN_SLOT_COUNT;
    private static final int HOTBAR_START = PLAYER_INV_START + 27;
    private static final int TOTAL_SLOTS = HOTBAR_START + 9;

    /**
     * Screen pixel positions: tray slot i sits at x = 15 + 18·i, so the sixth slot (i = 5) is at x
     * = 105, all at y = 83.
     */
    public static final int COIN_SLOT_X = 15;
    public static final int COIN_SLOT_Y = 83;
    public static final int COIN_SLOT_STEP = 18;

    /**
     * Main inventory row r sits at y = 161 + 18·r, so the third row is at y = 197. The hotbar sits
     * below it at y = 219, with the same x start and step.
     */
    public static final int INV_SLOT_X = 42;
    public static final int INV_SLOT_Y = 161;
    public static final int INV_SLOT_STEP = 18;
    public static final int HOTBAR_SLOT_X = 42;
    public static final int HOTBAR_SLOT_Y = 219;

    /**
     * Overriding setChanged makes every change to the tray call broadcastChanges at once, so
     * handler writes through setItem reach the client without a separate sync call.
     */
    private final SimpleContainer coinInput = new SimpleContainer(COIN_SLOT_COUNT) {
        @Override
        public void setChanged() {
            super.setChanged();
            ATMMenu.this.broadcastChanges();
        }
    };

    /**
     * Owner of the menu. Handlers read its inventory and bank account, and packets are sent only
     * when it is a ServerPlayer.
     */
    private final Player player;
    private final BlockPos pos;
    /**
     * Per-menu flag toggled by the tab commands. When false, tray slots report inactive, refuse
     * placement, and shift-click into the tray is blocked.
     */
    private boolean coinSlotsActive = true;

    /**
     * Static caches keyed by chain id and shared by every menu. The core map holds non-side-chain
     * coins, the all map holds every coin, both sorted by value descending. loadChainCoinDefs
     * fills them and nothing here clears them.
     */
    private static final Map<String, CoinDef[]> coreCoinDefsByChain = new ConcurrentHashMap<>();
    private static final Map<String, CoinDef[]> allCoinDefsByChain = new ConcurrentHashMap<>();
    /**
     * In-memory exchange log per player UUID, newest first, capped at 20 entries by
     * recordSessionExchangeLog. Being static, it outlives the menu that wrote it.
     */
    private static final Map<UUID, List<S2CATMLogsPacket.LogEntry>> sessionExtraLogs = new ConcurrentHashMap<>();

    /**
     * Reflection handles for the coin API. Any handle stays null if initLCClasses could not
     * resolve it, so callers check coinApiInstance or the method handles before use.
     */
    private static Class<?> moneyValueClass = null;
    private static Class<?> coinValueClass = null;
    private static Class<?> coinApiClass = null;
    private static Class<?> chainDataClass = null;
    private static Class<?> coinEntryClass = null;
    private static boolean lcClassesLoaded = false;
    private static Object coinApiInstance = null;
    private static Method isCoinMethod = null;
    private static Method chainDataOfCoinMethod = null;

    /**
     * value is the coin's worth in its chain's core units; for example, the fallback gold coin is
     * worth 100 and the copper coin 1. isSideChain marks coins kept out of the core list.
     */
    public record CoinDef(Item item, long value, String chain, boolean isSideChain) {}

    /**
     * Slots are added as tray, then main inventory, then hotbar, so menu indices match the layout
     * constants above.
     */
    private ATMMenu(int id, Inventory playerInventory, BlockPos pos) {
        super(ModMenuTypes.ATM.get(), id);
        this.player = playerInventory.player;
        this.pos = pos;

        for (int i = 0; i < COIN_SLOT_COUNT; i++) {
            addSlot(new CoinSlot(coinInput, i, COIN_SLOT_X + i * COIN_SLOT_STEP, COIN_SLOT_Y));
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory container indices run 9–35 (col + row·9 + 9; row 1, col 0 gives
                // 18), while the hotbar uses container indices 0–8.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, INV_SLOT_X + col * INV_SLOT_STEP, INV_SLOT_Y + row * INV_SLOT_STEP));
            }
        }

        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, HOTBAR_SLOT_X + col * INV_SLOT_STEP, HOTBAR_SLOT_Y));
        }

        // Warms the definition caches for the two chains that appear throughout this class, on
        // whichever side builds the menu.
        getCoreCoinDefs("main");
        getCoreCoinDefs("vip_coins");
    }

    /**
     * The server factory takes pos directly, while the client factory reads the block position
     * from the opening buffer, so both sides check the same block in stillValid.
     */
    public static ATMMenu createServer(int id, Inventory inventory, BlockPos pos) {
        return new ATMMenu(id, inventory, pos);
    }

    public static ATMMenu createClient(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        return new ATMMenu(id, inventory, buf.readBlockPos());
    }

    public SimpleContainer getCoinInput() {
        return coinInput;
    }

    public boolean areCoinSlotsActive() {
        return coinSlotsActive;
    }

    public void setCoinSlotsActive(boolean active) {
        this.coinSlotsActive = active;
    }

    /**
     * stillValid needs the block at pos to still be the ATM and the player's squared distance to
     * its center to be at most 64, that is, within 8 blocks.
     */
    @Override
    public boolean stillValid(Player player) {
        return player.level().getBlockState(pos).is(ModBlocks.ATM.get())
            && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D;
    }

    /**
     * Shift-click handling. Tray stacks go to the player slots, filled from the hotbar end because
     * reverse is true. Player stacks enter the tray only while the slots are active and the item
     * counts as a coin. Returning the pre-move copy signals a move; returning EMPTY ends the
     * transfer.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (slotIndex < COIN_SLOT_COUNT) {
            if (!this.moveItemStackTo(stack, PLAYER_INV_START, TOTAL_SLOTS, true)) return ItemStack.EMPTY;
        } else {
            if (!coinSlotsActive || !isCoinItem(stack.getItem())) return ItemStack.EMPTY;
            if (!this.moveItemStackTo(stack, 0, COIN_SLOT_COUNT, false)) return ItemStack.EMPTY;
        }

        // A fully moved stack clears the source slot through setByPlayer, while a partial move
        // only marks the slot changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return original;
    }

    /**
     * Server only: tray coins are handed back before super.removed, and then the player's whole
     * inventory menu is resent with a new state id. That way the client sees items added by
     * returnTrayCoinsToPlayer after this menu is gone.
     */
    @Override
    public void removed(Player player) {
        if (!player.level().isClientSide) {
            returnTrayCoinsToPlayer();
        }
        super.removed(player);
        if (!player.level().isClientSide && player instanceof ServerPlayer sp) {
            sp.connection.send(new ClientboundContainerSetContentPacket(sp.inventoryMenu.containerId, sp.inventoryMenu.incrementStateId(), sp.inventoryMenu.getItems(), sp.inventoryMenu.getCarried()));
        }
    }

    /**
     * Inventory.add shrinks the stack by what it stores. If it reports that not everything fit,
     * the remainder is dropped into the world. The slot is emptied either way.
     */
    private void returnTrayCoinsToPlayer() {
        for (int i = 0; i < coinInput.getContainerSize(); i++) {
            ItemStack stack = coinInput.getItem(i);
            if (!stack.isEmpty()) {
                if (!player.getInventory().add(stack)) player.drop(stack, false);
                coinInput.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Totals are built first, and a chain's items are only removed once that chain's total has
     * been deposited. An exception leaves the stacks of every chain not yet deposited where they
     * were.
     */
    public void handleDeposit(String preferredChain, boolean fromInventory) {
        // The account is looked up first, so without one nothing is scanned or consumed.
        Object account = getBankAccount(player);
        if (account == null) {
            sendFeedback(false, true, "gui.minefield_mods_addons.atm.msg.error", "");
            return;
        }

        // LinkedHashMap keeps chains in first-seen order, so deposits and the summary follow tray
        // order, then inventory order. consumeActions defers removal of each matched stack until
        // its chain is deposited.
        Map<String, Long> totalsByChain = new LinkedHashMap<>();
        Map<String, List<Runnable>> consumeActions = new LinkedHashMap<>();

        // The tray accepts coins of any chain. Each matched slot adds value × count to its chain's
        // total; for example, 3 fallback gold coins (100) and 5 iron coins (10) give main a total
        // of 350.
        for (int i = 0; i < COIN_SLOT_COUNT; i++) {
            final int slotIdx = i;
            ItemStack stack = coinInput.getItem(slotIdx);
            if (stack.isEmpty()) continue;
            CoinDef matched = findCoinDefForStack(stack, preferredChain);
            // Stacks that match no coin, or only a zero-value coin, stay in the tray untouched.
            if (matched == null || matched.value() <= 0L) continue;

            long stackVal = matched.value() * stack.getCount();
            totalsByChain.merge(matched.chain(), stackVal, Long::sum);
            consumeActions.computeIfAbsent(matched.chain(), k -> new ArrayList<>()).add(() -> coinInput.setItem(slotIdx, ItemStack.EMPTY));
        }

        // The inventory scan covers inv.items (main inventory and hotbar). Unlike the tray, it
        // takes only coins whose chain equals preferredChain.
        if (fromInventory) {
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.items.size(); i++) {
                final int invIdx = i;
                ItemStack stack = inv.items.get(invIdx);
                if (stack.isEmpty()) continue;
                CoinDef matched = findCoinDefForStack(stack, preferredChain);
                
                if (matched == null || matched.value() <= 0L || !matched.chain().equals(preferredChain)) continue;

                long stackVal = matched.value() * stack.getCount();
                totalsByChain.merge(matched.chain(), stackVal, Long::sum);
                consumeActions.computeIfAbsent(matched.chain(), k -> new ArrayList<>()).add(() -> inv.items.set(invIdx, ItemStack.EMPTY));
            }
        }

        // Nothing matched in either source, so the player gets the no_coins message and nothing
        // changes.
        if (totalsByChain.isEmpty()) {
            sendFeedback(false, true, "gui.minefield_mods_addons.atm.msg.no_coins", "");
            return;
        }

        try {
            Method depositMethod = account.getClass().getMethod("depositMoney", moneyValueClass);
            Method logInteractionMethod = getLogInteractionMethod(account);
            StringBuilder summary = new StringBuilder();

            for (Map.Entry<String, Long> entry : totalsByChain.entrySet()) {
                String chainId = entry.getKey();
                long totalVal = entry.getValue();
                if (totalVal <= 0L) continue;

                // Each chain gets one value object for its whole total. That value is deposited,
                // and only then are that chain's stacks removed.
                Object moneyValue = createCoinValue(totalVal, chainId);
                depositMethod.invoke(account, moneyValue);
                for (Runnable consume : consumeActions.get(chainId)) consume.run();

                if (logInteractionMethod != null) {
                    // A logging failure is swallowed so it cannot abort the loop after this
                    // chain's coins are already consumed.
                    try { logInteractionMethod.invoke(account, player, moneyValue, true); } catch (Exception ignored) {}
                }

                // The feedback text joins the per-chain texts with " + " and is sent prefixed with
                // "+".
                String formatted = formatMoneyValueObject(moneyValue, totalVal);
                if (!summary.isEmpty()) summary.append(" + ");
                summary.append(formatted);
            }

            if (fromInventory) player.getInventory().setChanged();

            broadcastChanges();
            sendFeedback(true, true, "gui.minefield_mods_addons.atm.msg.deposited", "+" + summary);
            syncLogsToClient();
        } catch (Exception e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m ATM deposit failed", e);
            if (fromInventory) player.getInventory().setChanged();
            broadcastChanges();
            sendFeedback(false, true, "gui.minefield_mods_addons.atm.msg.error", "");
        }
    }

    /**
     * Steps run in order: validate the chain and amount, check funds, simulate space, and only
     * then withdraw, so a refused request changes nothing. The payout breaks the withdrawn core
     * value into coins greedily, using the chain's core definitions sorted by value descending.
     */
    public void handleWithdraw(long amount, String chain) {
        CoinDef[] coinDefs = getCoreCoinDefs(chain);
        if (coinDefs == null || coinDefs.length == 0 || amount <= 0L) {
            sendFeedback(false, false, "gui.minefield_mods_addons.atm.msg.invalid_amount", "");
            return;
        }

        try {
            Object account = getBankAccount(player);
            if (account == null) {
                sendFeedback(false, false, "gui.minefield_mods_addons.atm.msg.error", "");
                return;
            }

            Object withdrawValue = createCoinValue(amount, chain);
            Object storage = account.getClass().getMethod("getMoneyStorage").invoke(account);
            // Asks the account's money storage whether it contains the requested value; when it
            // does not, the player is told funds are insufficient.
            boolean hasFunds = (boolean) storage.getClass().getMethod("containsValue", moneyValueClass).invoke(storage, withdrawValue);
            
            if (!hasFunds) {
                sendFeedback(false, false, "gui.minefield_mods_addons.atm.msg.insufficient", "");
                return;
            }

            // The space check simulates the requested amount, while the payout below uses the core
            // value of the object actually withdrawn.
            if (!canFitInInventoryOrTray(amount, coinDefs)) {
                sendFeedback(false, false, "gui.minefield_mods_addons.atm.msg.no_space", "");
                return;
            }

            Object withdrawn = account.getClass().getMethod("withdrawMoney", moneyValueClass).invoke(account, withdrawValue);
            
            Method logInteractionMethod = getLogInteractionMethod(account);
            if (logInteractionMethod != null) {
                try { logInteractionMethod.invoke(account, player, withdrawn, false); } catch (Exception ignored) {}
            }

            long withdrawnAmount = (long) withdrawn.getClass().getMethod("getCoreValue").invoke(withdrawn);
            String formattedWithdrawn = formatMoneyValueObject(withdrawn, withdrawnAmount);

            // Greedy breakdown with the fallback main coins: 1234 gives 1 diamond (1000), then 234
            // gives 2 gold, then 34 gives 3 iron, then 4 gives 4 copper. Coins worth more than
            // what remains are skipped.
            long remaining = withdrawnAmount;
            for (CoinDef coin : coinDefs) {
                if (coin.value() <= 0L || remaining < coin.value()) continue;
                long count = remaining / coin.value();
                remaining = remaining % coin.value();
                distributeWithdrawnCoins(coin.item(), count);
            }

            player.getInventory().setChanged();
            broadcastChanges();
            sendFeedback(true, false, "gui.minefield_mods_addons.atm.msg.withdrawn", "-" + formattedWithdrawn);
            syncLogsToClient();
        } catch (Exception e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m ATM withdraw failed", e);
            sendFeedback(false, false, "gui.minefield_mods_addons.atm.msg.error", "");
        }
    }

    /**
     * The tab toggles and sync_logs need no coin API. Every other command requires
     * coinApiInstance, and an unrecognised command leaves the snapshot unchanged, which ends in
     * exchange_none.
     */
    public void handleExchangeCommand(String command, String chain) {
        if (command == null || command.isBlank()) return;

        if ("tab:slots_on".equals(command)) {
            this.coinSlotsActive = true;
            return;
        } else if ("tab:slots_off".equals(command)) {
            this.coinSlotsActive = false;
            return;
        } else if ("sync_logs".equals(command)) {
            syncLogsToClient();
            return;
        }

        initLCClasses();
        if (coinApiInstance == null) {
            sendFeedback(false, true, "gui.minefield_mods_addons.atm.msg.error", "");
            return;
        }

        // If the tray holds anything, the API works on the tray directly. Otherwise it works on
        // copies of the inventory items, which are written back only when something changed.
        boolean useTray = hasCoinsInTray();
        SimpleContainer workingContainer;
        
        if (useTray) {
            workingContainer = coinInput;
        } else {
            workingContainer = new SimpleContainer(player.getInventory().items.size());
            for (int i = 0; i < player.getInventory().items.size(); i++) {
                workingContainer.setItem(i, player.getInventory().items.get(i).copy());
            }
        }

        // The before/after snapshot detects whether the API did anything: any change of item,
        // count or slot makes the strings differ.
        String snapshotBefore = snapshotCoins(workingContainer);
        String actionLabel = "";

        try {
            if ("exchangeAllUp".equals(command)) {
                coinApiClass.getMethod("CoinExchangeAllUp", Container.class).invoke(coinApiInstance, workingContainer);
                coinApiClass.getMethod("SortCoinsByValue", Container.class).invoke(coinApiInstance, workingContainer);
                actionLabel = "Compactar Monedas (Menor ➔ Mayor)";
            } else if ("exchangeAllDown".equals(command)) {
                coinApiClass.getMethod("CoinExchangeAllDown", Container.class).invoke(coinApiInstance, workingContainer);
                coinApiClass.getMethod("SortCoinsByValue", Container.class).invoke(coinApiInstance, workingContainer);
                actionLabel = "Fraccionar Monedas (Mayor ➔ Menor)";
            } else if (command.startsWith("exchangeUp:")) {
                String itemId = command.substring("exchangeUp:".length());
                // An unknown id resolves to air and is skipped, which ends in exchange_none. A
                // malformed id makes ResourceLocation.parse throw, which reaches the error branch.
                Item coinItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
                if (coinItem != Items.AIR) {
                    coinApiClass.getMethod("CoinExchangeUp", Container.class, Item.class).invoke(coinApiInstance, workingContainer, coinItem);
                    actionLabel = "Cambio Superior: " + (new ItemStack(coinItem).getHoverName().getString());
                }
            } else if (command.startsWith("exchangeDown:")) {
                String itemId = command.substring("exchangeDown:".length());
                Item coinItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
                if (coinItem != Items.AIR) {
                    coinApiClass.getMethod("CoinExchangeDown", Container.class, Item.class).invoke(coinApiInstance, workingContainer, coinItem);
                    actionLabel = "Cambio Inferior: " + (new ItemStack(coinItem).getHoverName().getString());
                }
            }

            String snapshotAfter = snapshotCoins(workingContainer);
            if (snapshotBefore.equals(snapshotAfter)) {
                sendFeedback(false, true, "gui.minefield_mods_addons.atm.msg.exchange_none", "");
                return;
            }

            // Writes the worked copies back slot by slot; the container has the same size as
            // inv.items, so indices line up.
            if (!useTray) {
                for (int i = 0; i < player.getInventory().items.size(); i++) {
                    player.getInventory().items.set(i, workingContainer.getItem(i));
                }
                player.getInventory().setChanged();
            } else {
                // The tray was changed in place, and setChanged here triggers the broadcast
                // through the override on coinInput.
                coinInput.setChanged();
            }

            broadcastChanges();
            recordSessionExchangeLog(actionLabel);
            sendFeedback(true, true, "gui.minefield_mods_addons.atm.msg.exchanged", "");
            syncLogsToClient();
        } catch (Exception e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Coin exchange failed", e);
            sendFeedback(false, true, "gui.minefield_mods_addons.atm.msg.error", "");
        }
    }

    private boolean hasCoinsInTray() {
        for (int i = 0; i < COIN_SLOT_COUNT; i++) {
            if (!coinInput.getItem(i).isEmpty()) return true;
        }
        return false;
    }

    /**
     * Builds one entry per non-empty slot, for any item, not only coins, in the form index:id x
     * count; for example, three stone in slot 0 becomes "0:minecraft:stonex3;".
     */
    private static String snapshotCoins(Container c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (!s.isEmpty()) {
                sb.append(i).append(':').append(BuiltInRegistries.ITEM.getKey(s.getItem())).append('x').append(s.getCount()).append(';');
            }
        }
        return sb.toString();
    }

    /**
     * Blank labels are not logged. New entries go to the front, and once the list passes 20 the
     * oldest one at the end is dropped.
     */
    private void recordSessionExchangeLog(String description) {
        if (description == null || description.isBlank()) return;
        // Timestamp comes from the server's local clock, as HH:mm:ss.
        String time = java.time.LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss"));
        List<S2CATMLogsPacket.LogEntry> list = sessionExtraLogs.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
        list.addFirst(new S2CATMLogsPacket.LogEntry("EXCHANGE", description, time));
        if (list.size() > 20) {
            list.removeLast();
        }
    }

    /**
     * Session exchange entries come first, then account notifications until the list holds 40. The
     * 40 limit counts the exchange entries too, so with 20 of them at most 20 notifications are
     * added. A failure reading one notification skips only its text or time, a failure on the
     * account keeps what was collected, and the packet is always sent.
     */
    public void syncLogsToClient() {
        if (!(player instanceof ServerPlayer sp)) return;

        List<S2CATMLogsPacket.LogEntry> entries = new ArrayList<>();
        List<S2CATMLogsPacket.LogEntry> extras = sessionExtraLogs.get(player.getUUID());
        if (extras != null) {
            entries.addAll(extras);
        }

        try {
            Object account = getBankAccount(player);
            if (account != null) {
                List<?> notifications = (List<?>) account.getClass().getMethod("getNotifications").invoke(account);
                if (notifications != null) {
                    // Leer de más reciente a más antigua y añadir al final hasta un total de 40
                    int count = notifications.size();
                    for (int i = count - 1; i >= 0 && entries.size() < 40; i--) {
                        Object notif = notifications.get(i);
                        if (notif == null) continue;

                        String msgText = "";
                        try {
                            List<?> lines = (List<?>) notif.getClass().getMethod("getMessageLines").invoke(notif);
                            if (lines != null && !lines.isEmpty()) {
                                StringBuilder lb = new StringBuilder();
                                // Only Component lines are used, joined by single spaces; a
                                // notification with no readable text is skipped.
                                for (Object lineObj : lines) {
                                    if (lineObj instanceof Component c) {
                                        if (!lb.isEmpty()) lb.append(" ");
                                        lb.append(c.getString());
                                    }
                                }
                                msgText = lb.toString();
                            }
                        } catch (Exception ignored) {}

                        if (!msgText.isBlank()) {
                            String timeText = "";
                            try {
                                Object tsComp = notif.getClass().getMethod("getTimeStampMessage").invoke(notif);
                                if (tsComp instanceof Component c) timeText = c.getString();
                            } catch (Exception ignored) {}

                            String lower = msgText.toLowerCase(java.util.Locale.ROOT);
                            String type = "BANK";
                            // The type is guessed from substrings of the lower-cased text, deposit
                            // words first, so text matching both sets is DEPOSIT. Anything else is
                            // BANK.
                            if (lower.contains("deposit") || lower.contains("ingres") || lower.contains("añad")) {
                                type = "DEPOSIT";
                            } else if (lower.contains("withdraw") || lower.contains("retir") || lower.contains("extra")) {
                                type = "WITHDRAW";
                            }

                            entries.add(new S2CATMLogsPacket.LogEntry(type, msgText, timeText));
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        PacketDistributor.sendToPlayer(sp, new S2CATMLogsPacket(entries));
    }

    /**
     * The account's logging method is optional: null means it was not found, and callers then skip
     * logging.
     */
    @Nullable
    private static Method getLogInteractionMethod(Object account) {
        try { return account.getClass().getMethod("LogInteraction", Player.class, moneyValueClass, boolean.class); } catch (Exception e) { return null; }
    }

    /**
     * Sends only to a ServerPlayer, so calls made on the client side do nothing. isDeposit is
     * passed through to the packet unchanged.
     */
    private void sendFeedback(boolean success, boolean isDeposit, String messageKey, String formattedAmount) {
        if (player instanceof ServerPlayer sp) {
            PacketDistributor.sendToPlayer(sp, new S2CATMFeedbackPacket(success, isDeposit, messageKey, formattedAmount));
        }
    }

    /**
     * Dry run of the withdrawal payout. It copies inventory items, then the tray, into one array
     * and places the same greedy breakdown as handleWithdraw: each coin kind fills empty slots up
     * to its max stack or tops up matching stacks, first fit in order. Placements carry over
     * between coin kinds. It returns false as soon as any kind cannot fit; for example, 6400
     * one-unit coins with a max stack of 64 need 100 empty slots.
     */
    private boolean canFitInInventoryOrTray(long amount, CoinDef[] coinDefs) {
        long remaining = amount;
        int totalCapacitySlots = player.getInventory().items.size() + COIN_SLOT_COUNT;
        ItemStack[] simSlots = new ItemStack[totalCapacitySlots];
        
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            ItemStack s = player.getInventory().items.get(i);
            simSlots[i] = s.isEmpty() ? ItemStack.EMPTY : s.copy();
        }
        for (int i = 0; i < COIN_SLOT_COUNT; i++) {
            ItemStack s = coinInput.getItem(i);
            simSlots[player.getInventory().items.size() + i] = s.isEmpty() ? ItemStack.EMPTY : s.copy();
        }

        for (CoinDef coin : coinDefs) {
            if (coin.value() <= 0L || remaining < coin.value()) continue;
            long count = remaining / coin.value();
            remaining = remaining % coin.value();
            if (count <= 0L) continue;

            long toPlace = count;
            // Uses the item's default max stack size, the same value distributeWithdrawnCoins uses
            // for its chunks.
            int maxStackSize = coin.item().getDefaultMaxStackSize();
            for (int i = 0; i < totalCapacitySlots && toPlace > 0L; i++) {
                if (simSlots[i].isEmpty()) {
                    long amountForSlot = Math.min(toPlace, maxStackSize);
                    simSlots[i] = new ItemStack(coin.item(), (int) amountForSlot);
                    toPlace -= amountForSlot;
                } else if (ItemStack.isSameItemSameComponents(simSlots[i], new ItemStack(coin.item()))) {
                    int space = maxStackSize - simSlots[i].getCount();
                    if (space > 0) {
                        int toAdd = (int) Math.min(space, toPlace);
                        simSlots[i].grow(toAdd);
                        toPlace -= toAdd;
                    }
                }
            }
            if (toPlace > 0L) return false;
        }
        return true;
    }

    /**
     * Hands out count coins in chunks of at most one max stack. Each chunk goes to the inventory
     * first, any leftover goes into empty or matching tray slots, and the rest is dropped. toPlace
     * drops by the full chunk whichever way it was placed.
     */
    private void distributeWithdrawnCoins(Item item, long count) {
        int maxStack = item.getDefaultMaxStackSize();
        long toPlace = count;
        while (toPlace > 0L) {
            int stackAmount = (int) Math.min(toPlace, maxStack);
            ItemStack stack = new ItemStack(item, stackAmount);
            // Inventory.add shrinks the stack by what it stored, so the tray only receives what
            // remains.
            if (!player.getInventory().add(stack) && !stack.isEmpty()) {
                for (int i = 0; i < COIN_SLOT_COUNT && !stack.isEmpty(); i++) {
                    ItemStack traySlot = coinInput.getItem(i);
                    if (traySlot.isEmpty()) {
                        coinInput.setItem(i, stack.copy());
                        stack.setCount(0);
                    } else if (traySlot.is(item) && traySlot.getCount() < traySlot.getMaxStackSize()) {
                        int space = traySlot.getMaxStackSize() - traySlot.getCount();
                        int move = Math.min(space, stack.getCount());
                        traySlot.grow(move);
                        stack.shrink(move);
                        coinInput.setItem(i, traySlot);
                    }
                }
                if (!stack.isEmpty()) player.drop(stack, false);
            }
            toPlace -= stackAmount;
        }
    }

    /**
     * Returns true when the API or its IsCoin method is unavailable, or when the call throws, so
     * in those cases the tray and shift-click accept any item.
     */
    public static boolean isCoinItem(Item item) {
        initLCClasses();
        if (isCoinMethod == null || coinApiInstance == null) return true;
        try { return (boolean) isCoinMethod.invoke(coinApiInstance, item, true); } catch (Exception e) { return true; }
    }

    /**
     * Returns null for an empty stack or an item no step recognises. Otherwise the first match
     * wins, so a coin present in preferredChain's list never reaches the API lookup.
     */
    @Nullable
    public static CoinDef findCoinDefForStack(ItemStack stack, String preferredChain) {
        if (stack.isEmpty()) return null;
        Item item = stack.getItem();

        // Primero la cadena preferida, incluidas sus monedas de side-chain.
        CoinDef[] preferredDefs = getAllCoinDefs(preferredChain);
        if (preferredDefs != null) {
            for (CoinDef def : preferredDefs) {
                if (stack.is(def.item())) return def;
            }
        }

        // API oficial (otras cadenas)
        initLCClasses();
        if (chainDataOfCoinMethod != null && coinApiInstance != null && chainDataClass != null) {
            try {
                Object chainData = chainDataOfCoinMethod.invoke(coinApiInstance, item);
                if (chainData != null) {
                    // Chain id and value come from the API's chain data. A value of zero or less
                    // falls through to the fallback search.
                    String chainId = (String) chainDataClass.getField("chain").get(chainData);
                    long val = (long) chainDataClass.getMethod("getCoreValue", Item.class).invoke(chainData, item);
                    if (val > 0L) return new CoinDef(item, val, chainId, false);
                }
            } catch (Exception ignored) {}
        }

        // Fallback de registro (monedas base registradas bajo main / vip)
        for (CoinDef def : getFallbackCoins("main")) {
            if (stack.is(def.item())) return def;
        }
        for (CoinDef def : getFallbackCoins("vip_coins")) {
            if (stack.is(def.item())) return def;
        }
        return null;
    }

    /**
     * Inner class, so it reads the owning menu's coinSlotsActive live: toggling the flag
     * immediately hides the tray and blocks placement.
     */
    private class CoinSlot extends Slot {
        public CoinSlot(SimpleContainer container, int slot, int x, int y) { super(container, slot, x, y); }
        @Override public boolean mayPlace(ItemStack stack) { return coinSlotsActive && isCoinItem(stack.getItem()); }
        @Override public boolean isActive() { return coinSlotsActive; }
    }

    /**
     * Synchronized, with the flag set before the try, so concurrent callers wait and a failed load
     * is attempted only once. Handles resolved before a failure stay set, and later ones stay
     * null.
     */
    private static synchronized void initLCClasses() {
        if (lcClassesLoaded) return;
        lcClassesLoaded = true;
        try {
            coinValueClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue");
            moneyValueClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue");
            coinApiClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI");
            chainDataClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData");
            coinEntryClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.coins.data.coin.CoinEntry");

            coinApiInstance = coinApiClass.getMethod("getApi").invoke(null);
            isCoinMethod = coinApiClass.getMethod("IsCoin", Item.class, boolean.class);
            chainDataOfCoinMethod = coinApiClass.getMethod("ChainDataOfCoin", Item.class);
        } catch (Exception e) {
            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Failed to init LC reflection classes", e);
        }
    }

    /**
     * A cache miss loads the chain. An unknown chain other than vip_coins ends up with the
     * fallback main coins, whose chain field is "main".
     */
    public static CoinDef[] getCoreCoinDefs(String chain) {
        CoinDef[] cached = coreCoinDefsByChain.get(chain);
        if (cached != null) return cached;
        loadChainCoinDefs(chain);
        return coreCoinDefsByChain.getOrDefault(chain, getFallbackCoins(chain));
    }

    public static CoinDef[] getAllCoinDefs(String chain) {
        CoinDef[] cached = allCoinDefsByChain.get(chain);
        if (cached != null) return cached;
        loadChainCoinDefs(chain);
        return allCoinDefsByChain.getOrDefault(chain, getFallbackCoins(chain));
    }

    /**
     * Keeps entries with a positive value and a non-air item, sorted by value descending. The
     * chain is cached from the API only if it has at least one core coin; otherwise, or on any
     * exception, both maps get the fallback set. Either way the result stays cached, so the API is
     * asked about a chain only once.
     */
    private static void loadChainCoinDefs(String chain) {
        initLCClasses();
        try {
            if (coinApiInstance != null) {
                Object chainData = coinApiClass.getMethod("ChainData", String.class).invoke(coinApiInstance, chain);
                if (chainData != null) {
                    List<?> allEntries = (List<?>) chainDataClass.getMethod("getAllEntries", boolean.class).invoke(chainData, true);
                    if (allEntries != null && !allEntries.isEmpty()) {
                        List<CoinDef> coreList = new ArrayList<>();
                        List<CoinDef> allList = new ArrayList<>();
                        for (Object entry : allEntries) {
                            Item item = (Item) coinEntryClass.getMethod("getCoin").invoke(entry);
                            long value = ((Number) coinEntryClass.getMethod("getCoreValue").invoke(entry)).longValue();
                            boolean side = (boolean) coinEntryClass.getMethod("isSideChain").invoke(entry);
                            if (value > 0L && item != Items.AIR) {
                                CoinDef def = new CoinDef(item, value, chain, side);
                                allList.add(def);
                                if (!side) {
                                    coreList.add(def);
                                }
                            }
                        }
                        coreList.sort((a, b) -> Long.compare(b.value(), a.value()));
                        allList.sort((a, b) -> Long.compare(b.value(), a.value()));
                        if (!coreList.isEmpty()) {
                            coreCoinDefsByChain.put(chain, coreList.toArray(new CoinDef[0]));
                            allCoinDefsByChain.put(chain, allList.toArray(new CoinDef[0]));
                            return;
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        CoinDef[] fallback = getFallbackCoins(chain);
        coreCoinDefsByChain.put(chain, fallback);
        allCoinDefsByChain.put(chain, fallback);
    }

    /**
     * Items are looked up by id in the item registry. vip_coins gets one coin worth 1, and every
     * other chain gets the four main coins worth 1000, 100, 10 and 1, already in descending order.
     */
    private static CoinDef[] getFallbackCoins(String chain) {
        if ("vip_coins".equals(chain)) {
            return new CoinDef[]{ new CoinDef(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "emeraldcoin")), 1L, "vip_coins", false) };
        }
        return new CoinDef[]{
            new CoinDef(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "diamondcoin")), 1000L, "main", false),
            new CoinDef(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "goldcoin")), 100L, "main", false),
            new CoinDef(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "ironcoin")), 10L, "main", false),
            new CoinDef(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "coppercoin")), 1L, "main", false)
        };
    }

    /**
     * Resolves the bank reference class and the player's account by reflection on every call; any
     * failure, including a null player, gives null.
     */
    @Nullable
    public static Object getBankAccount(Player player) {
        if (player == null) return null;
        try {
            Class<?> refClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference");
            Method of = refClass.getMethod("of", Player.class);
            Object ref = of.invoke(null, player);
            Method get = refClass.getMethod("get");
            return get.invoke(ref);
        } catch (Exception e) { return null; }
    }

    /**
     * Throws when the coin value class was never resolved or the call fails, and every caller
     * catches it.
     */
    public static Object createCoinValue(long amount, String chain) throws Exception {
        initLCClasses();
        Method fromNumber = coinValueClass.getMethod("fromNumber", String.class, long.class);
        return fromNumber.invoke(null, chain, amount);
    }

    /**
     * Zero or less gives "0 Vip" or "$0". Otherwise it uses the API's text, or on failure a
     * US-grouped number, so 1234567 becomes "$1,234,567", or "1,234,567 Vip" for vip_coins.
     */
    public static String formatChainValue(String chain, long coreValue) {
        if (coreValue <= 0L) return "vip_coins".equals(chain) ? "0 Vip" : "$0";
        try {
            Object mv = createCoinValue(coreValue, chain);
            return formatMoneyValueObject(mv, coreValue);
        } catch (Exception e) {
            String num = NumberFormat.getIntegerInstance(Locale.US).format(coreValue);
            return "vip_coins".equals(chain) ? num + " Vip" : "$" + num;
        }
    }

    /**
     * Uses the value object's own text when it is a non-blank Component; otherwise it falls back
     * to "$" plus the US-grouped core value, whatever the chain.
     */
    private static String formatMoneyValueObject(Object moneyValue, long fallbackCoreValue) {
        if (moneyValue != null) {
            try {
                Object comp = moneyValue.getClass().getMethod("getText").invoke(moneyValue);
                if (comp instanceof Component c) {
                    String s = c.getString();
                    if (s != null && !s.isBlank()) return s;
                }
            } catch (Exception ignored) {}
        }
        return "$" + NumberFormat.getIntegerInstance(Locale.US).format(fallbackCoreValue);
    }
}
