/*
 * Charges a player an amount in one coin chain, first from coins carried in the main inventory and
 * otherwise from a bank account. The bank account and its money storage are reached by reflection
 * on the Lightman's Currency API. checkCanPay and charge share processPayment and differ only in
 * whether anything is mutated. On the inventory path, carried coins are expanded into single
 * units, a covering subset is chosen, and change placement is simulated on copied stacks. Only
 * then are the real stacks changed, using the same placement rules. The returned PaymentResult
 * status tells callers which source paid or why payment failed.
 */
package com.zalrabex.addons.server;

import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.menu.ATMMenu;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class EconomyPaymentHelper {
    /**
     * FREE, PAID_INVENTORY and PAID_BANK count as success; NO_CHANGE_SPACE means the coins
     * sufficed but the change would not fit.
     */
    public enum PaymentStatus {
        FREE,
        PAID_INVENTORY,
        PAID_BANK,
        NO_CHANGE_SPACE,
        INSUFFICIENT_FUNDS
    }

    public record PaymentResult(
            PaymentStatus status,
            long cost,
            long paidFromInventory,
            long changeGiven,
            String formattedCost,
            String formattedChange
    ) {
        public boolean isSuccess() {
            return status == PaymentStatus.FREE
                    || status == PaymentStatus.PAID_INVENTORY
                    || status == PaymentStatus.PAID_BANK;
        }
    }

    /**
     * Represents one coin together with the inventory slot it came from, so chosen coins can be
     * removed slot by slot.
     */
    private record SelectedCoinUnit(int slotIndex, Item item, long unitValue) {
    }

    private EconomyPaymentHelper() {
    }

    public static PaymentResult checkCanPay(ServerPlayer player, long cost, String chain) {
        return processPayment(player, cost, chain, false);
    }

    public static PaymentResult charge(ServerPlayer player, long cost, String chain) {
        return processPayment(player, cost, chain, true);
    }

    /**
     * Sums value times count over main-inventory stacks whose coin definition belongs to the chain
     * and has a positive value.
     */
    public static long getInventoryBalance(Player player, String chain) {
        if (player == null) {
            return 0L;
        }

        long total = 0L;
        List<ItemStack> items = player.getInventory().items;

        for (ItemStack stack : items) {
            if (stack.isEmpty()) {
                continue;
            }

            ATMMenu.CoinDef def = ATMMenu.findCoinDefForStack(stack, chain);
            if (def == null || !chain.equals(def.chain()) || def.value() <= 0L) {
                continue;
            }

            total += def.value() * stack.getCount();
        }

        return total;
    }

    /**
     * Returns the core value of the storage entry for this chain, and 0 whenever the account,
     * storage or any reflective call is missing or throws.
     */
    public static long getBankBalance(Player player, String chain) {
        if (player == null) {
            return 0L;
        }

        try {
            Object account = ATMMenu.getBankAccount(player);
            if (account == null) {
                return 0L;
            }

            Object storage = account.getClass().getMethod("getMoneyStorage").invoke(account);
            if (storage == null) {
                return 0L;
            }

            try {
                Method allValuesMethod = storage.getClass().getMethod("allValues");
                Iterable<?> values = (Iterable<?>) allValuesMethod.invoke(storage);
                if (values != null) {
                    String expectedUnique = "lightmanscurrency:coins!" + chain;
                    for (Object mv : values) {
                        if (mv == null) continue;
                        String uniqueName = "";
                        try {
                            uniqueName = String.valueOf(mv.getClass().getMethod("getUniqueName").invoke(mv));
                        } catch (Exception ignored) {}
                        // Matches either the exact coins id for the chain or any entry whose name
                        // ends with "!" plus the chain. An unreadable name stays empty and matches
                        // neither.
                        if (uniqueName.equals(expectedUnique) || uniqueName.endsWith("!" + chain)) {
                            Object coreVal = mv.getClass().getMethod("getCoreValue").invoke(mv);
                            if (coreVal instanceof Number n) {
                                return n.longValue();
                            }
                        }
                    }
                    return 0L;
                }
            } catch (Exception ignored) {}

            return 0L;
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * With execute false, no inventory or bank state changes, but the status still reports how the
     * payment would go.
     */
    private static PaymentResult processPayment(ServerPlayer player, long cost, String chain, boolean execute) {
        String formattedCost = ATMMenu.formatChainValue(chain, Math.max(0L, cost));

        // A zero or negative cost is free and skips the inventory scan entirely.
        if (cost <= 0L) {
            return new PaymentResult(PaymentStatus.FREE, 0L, 0L, 0L, formattedCost, ATMMenu.formatChainValue(chain, 0L));
        }

        List<ItemStack> invItems = player.getInventory().items;
        int invSize = invItems.size();

        List<SelectedCoinUnit> availableUnits = new ArrayList<>();
        long totalInventoryValue = 0L;

        for (int slot = 0; slot < invSize; slot++) {
            ItemStack stack = invItems.get(slot);
            if (stack.isEmpty()) {
                continue;
            }

            ATMMenu.CoinDef def = ATMMenu.findCoinDefForStack(stack, chain);
            if (def == null || !chain.equals(def.chain()) || def.value() <= 0L) {
                continue;
            }

            int count = stack.getCount();
            totalInventoryValue += def.value() * count;

            // Each coin becomes its own unit, so a stack of 64 adds 64 entries for
            // selectOptimalCoins to pick from.
            for (int c = 0; c < count; c++) {
                availableUnits.add(new SelectedCoinUnit(slot, def.item(), def.value()));
            }
        }

        boolean hadEnoughInInventoryButNoSpace = false;
        long pendingChangeForError = 0L;

        // The inventory is tried only when its total value covers the cost; otherwise payment goes
        // straight to the bank.
        if (totalInventoryValue >= cost) {
            List<SelectedCoinUnit> selected = selectOptimalCoins(availableUnits, cost);

            long selectedTotal = 0L;
            Map<Integer, Integer> consumeBySlot = new LinkedHashMap<>();

            for (SelectedCoinUnit unit : selected) {
                selectedTotal += unit.unitValue();
                consumeBySlot.merge(unit.slotIndex(), 1, Integer::sum);
            }

            // Change is whatever the chosen coins exceed the cost by, and it is returned as core
            // coins.
            long change = Math.max(0L, selectedTotal - cost);
            ATMMenu.CoinDef[] coreDefs = ATMMenu.getCoreCoinDefs(chain);

            if (canFitChangeAfterConsuming(invItems, consumeBySlot, change, coreDefs)) {
                if (execute) {
                    applyInventoryPaymentAndChange(player, consumeBySlot, change, coreDefs);
                }

                return new PaymentResult(
                        PaymentStatus.PAID_INVENTORY,
                        cost,
                        selectedTotal,
                        change,
                        formattedCost,
                        ATMMenu.formatChainValue(chain, change)
                );
            }

            // Payment still falls back to the bank; this change amount is reported only if the
            // bank also fails.
            hadEnoughInInventoryButNoSpace = true;
            pendingChangeForError = change;
        }

        try {
            Object account = ATMMenu.getBankAccount(player);
            if (account != null) {
                // The MoneyValue class is loaded by name because the reflective lookups below need
                // it as a parameter type.
                Class<?> moneyValueClass = Class.forName("io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue");
                Object costValue = ATMMenu.createCoinValue(cost, chain);

                Object storage = account.getClass().getMethod("getMoneyStorage").invoke(account);
                boolean hasFunds = (boolean) storage.getClass()
                        .getMethod("containsValue", moneyValueClass)
                        .invoke(storage, costValue);

                // containsValue is checked before withdrawMoney, so in dry-run mode a funded
                // account reports PAID_BANK without withdrawing anything.
                if (hasFunds) {
                    if (execute) {
                        Object withdrawn = account.getClass()
                                .getMethod("withdrawMoney", moneyValueClass)
                                .invoke(account, costValue);
                        logBankInteraction(account, player, withdrawn);
                    }

                    return new PaymentResult(
                            PaymentStatus.PAID_BANK,
                            cost,
                            0L,
                            0L,
                            formattedCost,
                            ATMMenu.formatChainValue(chain, 0L)
                    );
                }
            }
        } catch (Exception e) {
            // Reflective or bank errors are logged and fall through to the failure results below,
            // never to an exception for the caller.
            MineFieldModsAddons.LOGGER.error("\033[31m[MineField Mods Addons]\033[0m Failed to process bank payment", e);
        }

        if (hadEnoughInInventoryButNoSpace) {
            return new PaymentResult(
                    PaymentStatus.NO_CHANGE_SPACE,
                    cost,
                    0L,
                    pendingChangeForError,
                    formattedCost,
                    ATMMenu.formatChainValue(chain, pendingChangeForError)
            );
        }

        return new PaymentResult(
                PaymentStatus.INSUFFICIENT_FUNDS,
                cost,
                0L,
                0L,
                formattedCost,
                ATMMenu.formatChainValue(chain, 0L)
        );
    }

    /**
     * Expects the units to total at least cost, as the caller guarantees; otherwise all units come
     * back and still fall short.
     */
    private static List<SelectedCoinUnit> selectOptimalCoins(List<SelectedCoinUnit> allUnits, long cost) {
        List<SelectedCoinUnit> sortedAsc = new ArrayList<>(allUnits);
        sortedAsc.sort(Comparator.comparingLong(SelectedCoinUnit::unitValue));

        List<SelectedCoinUnit> chosen = new ArrayList<>();
        long accumulated = 0L;

        // Takes the cheapest coins first until the running total reaches the cost.
        for (SelectedCoinUnit unit : sortedAsc) {
            if (accumulated >= cost) {
                break;
            }

            chosen.add(unit);
            accumulated += unit.unitValue();
        }

        chosen.sort(Comparator.comparingLong(SelectedCoinUnit::unitValue));

        // Drops, from the smallest upward, any coin whose removal still leaves the total at or
        // above cost. For example, with coins 1, 1 and 10 and a cost of 10, the greedy pass takes
        // all three for 12, and this pass drops both 1s to leave exactly 10.
        int i = 0;
        while (i < chosen.size()) {
            SelectedCoinUnit candidate = chosen.get(i);
            if (accumulated - candidate.unitValue() >= cost) {
                accumulated -= candidate.unitValue();
                chosen.remove(i);
            } else {
                i++;
            }
        }

        return chosen;
    }

    /**
     * Answers whether the change can be placed once the chosen coins are removed, using copies so
     * the real inventory is untouched.
     */
    private static boolean canFitChangeAfterConsuming(
            List<ItemStack> invItems,
            Map<Integer, Integer> consumeBySlot,
            long change,
            ATMMenu.CoinDef[] coreDefs
    ) {
        if (change <= 0L) {
            return true;
        }

        // Positive change with no core coin definitions cannot be paid out, so the answer is
        // false.
        if (coreDefs == null || coreDefs.length == 0) {
            return false;
        }

        int size = invItems.size();
        ItemStack[] simSlots = new ItemStack[size];
        for (int i = 0; i < size; i++) {
            ItemStack original = invItems.get(i);
            simSlots[i] = original.isEmpty() ? ItemStack.EMPTY : original.copy();
        }

        for (Map.Entry<Integer, Integer> entry : consumeBySlot.entrySet()) {
            int slot = entry.getKey();
            int toRemove = entry.getValue();

            if (slot < 0 || slot >= size) {
                continue;
            }

            if (!simSlots[slot].isEmpty()) {
                simSlots[slot].shrink(toRemove);
                if (simSlots[slot].isEmpty()) {
                    simSlots[slot] = ItemStack.EMPTY;
                }
            }
        }

        long remaining = change;
        // Splits change in the order getCoreCoinDefs returns the coins, with each taking as many
        // as fit into the remainder. For example, with values 10, 5 and 1 in that order, 37
        // becomes three 10s, one 5 and two 1s.
        for (ATMMenu.CoinDef coin : coreDefs) {
            if (coin.value() <= 0L || remaining < coin.value()) {
                continue;
            }

            long count = remaining / coin.value();
            remaining %= coin.value();

            if (count <= 0L) {
                continue;
            }

            long toPlace = count;
            ItemStack prototype = new ItemStack(coin.item());
            int maxStack = prototype.getMaxStackSize();

            // Tops up existing matching stacks to their max size before using empty slots.
            for (int i = 0; i < size && toPlace > 0L; i++) {
                if (simSlots[i].isEmpty()) {
                    continue;
                }

                if (!ItemStack.isSameItemSameComponents(simSlots[i], prototype)) {
                    continue;
                }

                int space = maxStack - simSlots[i].getCount();
                if (space <= 0) {
                    continue;
                }

                int add = (int) Math.min(space, toPlace);
                simSlots[i].grow(add);
                toPlace -= add;
            }

            for (int i = 0; i < size && toPlace > 0L; i++) {
                if (!simSlots[i].isEmpty()) {
                    continue;
                }

                int add = (int) Math.min(maxStack, toPlace);
                simSlots[i] = new ItemStack(coin.item(), add);
                toPlace -= add;
            }

            // A coin that cannot be fully placed makes the whole payment fail the space check.
            if (toPlace > 0L) {
                return false;
            }
        }

        // A remainder smaller than every core coin value cannot be paid out, so it also yields
        // false.
        return remaining == 0L;
    }

    /**
     * Repeats the simulation's removal and placement on the real stacks. It does not check for
     * leftovers, so it relies on canFitChangeAfterConsuming having passed with the same arguments.
     */
    private static void applyInventoryPaymentAndChange(
            ServerPlayer player,
            Map<Integer, Integer> consumeBySlot,
            long change,
            ATMMenu.CoinDef[] coreDefs
    ) {
        List<ItemStack> invItems = player.getInventory().items;
        int size = invItems.size();

        for (Map.Entry<Integer, Integer> entry : consumeBySlot.entrySet()) {
            int slot = entry.getKey();
            int toRemove = entry.getValue();

            if (slot < 0 || slot >= size) {
                continue;
            }

            ItemStack stack = invItems.get(slot);
            if (stack.isEmpty()) {
                continue;
            }

            stack.shrink(toRemove);
            if (stack.isEmpty()) {
                invItems.set(slot, ItemStack.EMPTY);
            }
        }

        // Uses the same coin order and slot order as the simulation, so the coins land where the
        // check predicted.
        if (change > 0L && coreDefs != null) {
            long remaining = change;

            for (ATMMenu.CoinDef coin : coreDefs) {
                if (coin.value() <= 0L || remaining < coin.value()) {
                    continue;
                }

                long count = remaining / coin.value();
                remaining %= coin.value();

                if (count <= 0L) {
                    continue;
                }

                long toPlace = count;
                ItemStack prototype = new ItemStack(coin.item());
                int maxStack = prototype.getMaxStackSize();

                for (int i = 0; i < size && toPlace > 0L; i++) {
                    ItemStack cur = invItems.get(i);
                    if (cur.isEmpty()) {
                        continue;
                    }

                    if (!ItemStack.isSameItemSameComponents(cur, prototype)) {
                        continue;
                    }

                    int space = maxStack - cur.getCount();
                    if (space <= 0) {
                        continue;
                    }

                    int add = (int) Math.min(space, toPlace);
                    cur.grow(add);
                    toPlace -= add;
                }

                for (int i = 0; i < size && toPlace > 0L; i++) {
                    if (!invItems.get(i).isEmpty()) {
                        continue;
                    }

                    int add = (int) Math.min(maxStack, toPlace);
                    invItems.set(i, new ItemStack(coin.item(), add));
                    toPlace -= add;
                }
            }
        }

        // Marks the inventory changed and broadcasts the open container's changes so the new
        // stacks are sent out.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    /**
     * Records the withdrawal through whichever matching account method is found first, and stops
     * after the first call that succeeds.
     */
    private static void logBankInteraction(Object account, Player player, Object withdrawnMoneyValue) {
        if (account == null || withdrawnMoneyValue == null) {
            return;
        }

        for (Method m : account.getClass().getMethods()) {
            if (!m.getName().equals("LogInteraction") && !m.getName().equals("pushLocalNotification")) {
                continue;
            }

            Class<?>[] params = m.getParameterTypes();
            // Accepts only three-parameter methods whose first parameter takes a Player and whose
            // third is a boolean; a method that throws is skipped and the next candidate is tried.
            if (params.length == 3 && params[0].isAssignableFrom(Player.class) && params[2] == boolean.class) {
                try {
                    m.invoke(account, player, withdrawnMoneyValue, false);
                    return;
                } catch (Exception ignored) {
                }
            }
        }
    }
}
