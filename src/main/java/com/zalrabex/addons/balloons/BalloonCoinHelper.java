/*
 * Takes coin payments worth 1, 10, 100 and 1000 from a player's main inventory and hands back
 * change in the largest denominations. checkCanPay and charge share one routine. It expands every
 * coin into a single unit, picks a set that covers the cost, counts how many to remove from each
 * slot, and places the change on a copied inventory to confirm it fits. Only charge then applies
 * the removal and change to the real inventory, placing coins in the same order the simulation
 * used, and syncs the open menu.
 */
package com.zalrabex.addons.balloons;

import com.zalrabex.addons.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class BalloonCoinHelper {
    private BalloonCoinHelper() {}

    /**
     * FREE and PAID count as success. NO_CHANGE_SPACE means the coins were there but the change
     * would not fit, so nothing was taken.
     */
    public enum ChargeStatus {
        FREE,
        PAID,
        NO_CHANGE_SPACE,
        INSUFFICIENT_FUNDS
    }

    /**
     * Each denomination is ten of the one below, which lets breakdown split an amount digit by
     * digit. Any other item, or a null or empty stack, is worth zero.
     */
    public static int getCoinValue(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        if (stack.is(ModItems.COPPER_COIN.get())) {
            return 1;
        }
        if (stack.is(ModItems.IRON_COIN.get())) {
            return 10;
        }
        if (stack.is(ModItems.GOLD_COIN.get())) {
            return 100;
        }
        if (stack.is(ModItems.DIAMOND_COIN.get())) {
            return 1000;
        }
        return 0;
    }

    public static int getInventoryCoinBalance(Player player) {
        if (player == null) {
            return 0;
        }
        long total = 0L;
        for (ItemStack stack : player.getInventory().items) {
            int val = getCoinValue(stack);
            if (val > 0) {
                total += (long) val * stack.getCount();
            }
        }
        // Summed in a long so a full inventory of high coins can't overflow mid-loop, then clamped
        // to Integer.MAX_VALUE. Only the main items list is scanned, so armor and offhand slots
        // add nothing.
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    public record CoinBreakdown(int diamonds, int golds, int irons, int coppers) {
        public String toReadableString() {
            List<String> parts = new ArrayList<>();
            if (diamonds > 0) parts.add(diamonds + "x Diamante");
            if (golds > 0) parts.add(golds + "x Oro");
            if (irons > 0) parts.add(irons + "x Hierro");
            if (coppers > 0) parts.add(coppers + "x Cobre");
            // An all-zero breakdown, such as for a cost of zero, prints "Gratis" instead of an
            // empty string.
            return parts.isEmpty() ? "Gratis" : String.join(", ", parts);
        }
    }

    /**
     * Negative amounts become zero. Example: 2345 gives 2 diamond, 3 gold, 4 iron and 5 copper,
     * the fewest coins for that value.
     */
    public static CoinBreakdown breakdown(int amount) {
        int rem = Math.max(0, amount);
        int d = rem / 1000;
        rem %= 1000;
        int g = rem / 100;
        rem %= 100;
        int i = rem / 10;
        rem %= 10;
        int c = rem;
        return new CoinBreakdown(d, g, i, c);
    }

    /**
     * paidTotal and changeGiven are zero for FREE and INSUFFICIENT_FUNDS. For NO_CHANGE_SPACE they
     * report what would have been paid and returned.
     */
    public record CoinChargeResult(ChargeStatus status, int cost, int paidTotal, int changeGiven) {
        public boolean isSuccess() {
            return status == ChargeStatus.FREE || status == ChargeStatus.PAID;
        }
    }

    /**
     * Dry run: the same selection and change check as charge, with the inventory left untouched.
     */
    public static CoinChargeResult checkCanPay(ServerPlayer player, int cost) {
        return process(player, cost, false);
    }

    public static CoinChargeResult charge(ServerPlayer player, int cost) {
        return process(player, cost, true);
    }

    /**
     * One coin, not one stack: a stack of 20 copper yields 20 units with the same slot index.
     */
    private record CoinUnit(int slotIndex, int value) {}

    /**
     * With execute false it stops after the fit check. charge recomputes everything from the
     * inventory at the moment it is called rather than reusing an earlier check.
     */
    private static CoinChargeResult process(ServerPlayer player, int cost, boolean execute) {
        if (cost <= 0) {
            return new CoinChargeResult(ChargeStatus.FREE, 0, 0, 0);
        }

        List<ItemStack> invItems = player.getInventory().items;
        List<CoinUnit> units = new ArrayList<>();
        long totalBalance = 0L;

        for (int slot = 0; slot < invItems.size(); slot++) {
            ItemStack stack = invItems.get(slot);
            int val = getCoinValue(stack);
            if (val > 0) {
                int count = stack.getCount();
                totalBalance += (long) val * count;
                for (int c = 0; c < count; c++) {
                    units.add(new CoinUnit(slot, val));
                }
            }
        }

        // Comparing against the full total ensures the selection loop below can reach the cost.
        if (totalBalance < cost) {
            return new CoinChargeResult(ChargeStatus.INSUFFICIENT_FUNDS, cost, 0, 0);
        }

        List<CoinUnit> selected = selectOptimalCoins(units, cost);
        int selectedTotal = 0;
        // Insertion order follows the selection, which is sorted by ascending value, so the
        // removal visits slots in that order.
        Map<Integer, Integer> consumeBySlot = new LinkedHashMap<>();
        for (CoinUnit unit : selected) {
            selectedTotal += unit.value();
            consumeBySlot.merge(unit.slotIndex(), 1, Integer::sum);
        }

        // Example: paying 50 with one gold coin leaves 50 change, which breakdown turns into five
        // iron coins.
        int change = Math.max(0, selectedTotal - cost);

        // Checked against a copy. If the change can't fit, the player keeps their coins and gets
        // NO_CHANGE_SPACE.
        if (!canFitChange(invItems, consumeBySlot, change)) {
            return new CoinChargeResult(ChargeStatus.NO_CHANGE_SPACE, cost, selectedTotal, change);
        }

        if (execute) {
            applyPaymentAndChange(player, consumeBySlot, change);
        }

        return new CoinChargeResult(ChargeStatus.PAID, cost, selectedTotal, change);
    }

    /**
     * Takes coins greedily from the smallest until the cost is reached, then drops the smallest
     * coins that aren't needed. Example: three copper and one gold for a cost of 50 take 1+1+1+100
     * = 103. Each copper is then dropped, since 102, 101 and 100 still cover 50, but the gold
     * can't be, leaving only the gold with 50 change.
     */
    private static List<CoinUnit> selectOptimalCoins(List<CoinUnit> allUnits, int cost) {
        List<CoinUnit> sortedAsc = new ArrayList<>(allUnits);
        sortedAsc.sort(Comparator.comparingInt(CoinUnit::value));

        List<CoinUnit> chosen = new ArrayList<>();
        int accumulated = 0;

        for (CoinUnit unit : sortedAsc) {
            if (accumulated >= cost) {
                break;
            }
            chosen.add(unit);
            accumulated += unit.value();
        }

        // Drop surplus coins, smallest first
        chosen.sort(Comparator.comparingInt(CoinUnit::value));
        int i = 0;
        while (i < chosen.size()) {
            CoinUnit candidate = chosen.get(i);
            if (accumulated - candidate.value() >= cost) {
                accumulated -= candidate.value();
                chosen.remove(i);
            } else {
                i++;
            }
        }

        return chosen;
    }

    private static boolean canFitChange(List<ItemStack> invItems, Map<Integer, Integer> consumeBySlot, int change) {
        if (change <= 0) {
            return true;
        }

        int size = invItems.size();
        // Works on copies so the shrink and grow calls below never touch the player's real stacks.
        ItemStack[] sim = new ItemStack[size];
        for (int i = 0; i < size; i++) {
            ItemStack s = invItems.get(i);
            sim[i] = s.isEmpty() ? ItemStack.EMPTY : s.copy();
        }

        // Simulate removing paid coins
        for (Map.Entry<Integer, Integer> e : consumeBySlot.entrySet()) {
            int slot = e.getKey();
            int count = e.getValue();
            // Slots emptied by the payment become free for change, as they do in the real removal.
            if (slot >= 0 && slot < size && !sim[slot].isEmpty()) {
                sim[slot].shrink(count);
                if (sim[slot].isEmpty()) {
                    sim[slot] = ItemStack.EMPTY;
                }
            }
        }

        // Denominations are placed largest first, and each call leaves its placements in sim, so
        // the smaller coins only see the space that is left.
        CoinBreakdown bd = breakdown(change);
        return simulatePlace(sim, ModItems.DIAMOND_COIN.get(), bd.diamonds())
                && simulatePlace(sim, ModItems.GOLD_COIN.get(), bd.golds())
                && simulatePlace(sim, ModItems.IRON_COIN.get(), bd.irons())
                && simulatePlace(sim, ModItems.COPPER_COIN.get(), bd.coppers());
    }

    /**
     * Tops up matching stacks before using empty slots, the same order placeActual follows, so a
     * true result predicts the real placement on the same inventory.
     */
    private static boolean simulatePlace(ItemStack[] sim, Item item, int count) {
        if (count <= 0) {
            return true;
        }

        int toPlace = count;
        ItemStack proto = new ItemStack(item);
        int maxStack = proto.getMaxStackSize();

        // Stack on existing identical stacks first
        for (int i = 0; i < sim.length && toPlace > 0; i++) {
            if (!sim[i].isEmpty() && ItemStack.isSameItemSameComponents(sim[i], proto)) {
                int space = maxStack - sim[i].getCount();
                if (space > 0) {
                    int add = Math.min(space, toPlace);
                    sim[i].grow(add);
                    toPlace -= add;
                }
            }
        }

        // Place on empty slots
        for (int i = 0; i < sim.length && toPlace > 0; i++) {
            if (sim[i].isEmpty()) {
                int add = Math.min(maxStack, toPlace);
                sim[i] = new ItemStack(item, add);
                toPlace -= add;
            }
        }

        return toPlace == 0;
    }

    /**
     * Only reached after canFitChange succeeded for these slot counts and this change, so nothing
     * checks whether placeActual placed everything.
     */
    private static void applyPaymentAndChange(ServerPlayer player, Map<Integer, Integer> consumeBySlot, int change) {
        List<ItemStack> invItems = player.getInventory().items;

        // Consume
        for (Map.Entry<Integer, Integer> e : consumeBySlot.entrySet()) {
            int slot = e.getKey();
            int count = e.getValue();
            if (slot >= 0 && slot < invItems.size()) {
                ItemStack stack = invItems.get(slot);
                if (!stack.isEmpty()) {
                    stack.shrink(count);
                    if (stack.isEmpty()) {
                        invItems.set(slot, ItemStack.EMPTY);
                    }
                }
            }
        }

        // Place change
        if (change > 0) {
            CoinBreakdown bd = breakdown(change);
            placeActual(invItems, ModItems.DIAMOND_COIN.get(), bd.diamonds());
            placeActual(invItems, ModItems.GOLD_COIN.get(), bd.golds());
            placeActual(invItems, ModItems.IRON_COIN.get(), bd.irons());
            placeActual(invItems, ModItems.COPPER_COIN.get(), bd.coppers());
        }

        // Marks the inventory changed and sends the changed slots to the player's open menu, so
        // the client shows the new coin counts.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    /**
     * Mirrors simulatePlace on the live list: it grows existing coin stacks in place, then puts
     * new stacks into empty slots. Any remainder is not placed anywhere, which the earlier
     * canFitChange check is there to prevent.
     */
    private static void placeActual(List<ItemStack> invItems, Item item, int count) {
        if (count <= 0) {
            return;
        }

        int toPlace = count;
        ItemStack proto = new ItemStack(item);
        int maxStack = proto.getMaxStackSize();

        // Stack on existing
        for (int i = 0; i < invItems.size() && toPlace > 0; i++) {
            ItemStack cur = invItems.get(i);
            if (!cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, proto)) {
                int space = maxStack - cur.getCount();
                if (space > 0) {
                    int add = Math.min(space, toPlace);
                    cur.grow(add);
                    toPlace -= add;
                }
            }
        }

        // Fill empty
        for (int i = 0; i < invItems.size() && toPlace > 0; i++) {
            if (invItems.get(i).isEmpty()) {
                int add = Math.min(maxStack, toPlace);
                invItems.set(i, new ItemStack(item, add));
                toPlace -= add;
            }
        }
    }
}
