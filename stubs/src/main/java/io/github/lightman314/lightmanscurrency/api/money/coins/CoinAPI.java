// Stand-in for Lightman's Currency's api.money.coins.CoinAPI: the server's coin chains, and exchanging coins up and down them inside a container.
package io.github.lightman314.lightmanscurrency.api.money.coins;

import io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData;
import io.github.lightman314.lightmanscurrency.api.money.coins.data.coin.CoinEntry;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CoinAPI {
    private static final CoinAPI API = new CoinAPI();

    /**
     * The chains this server set up, as the mod's code uses them: "main" of the mod's copper, iron, gold and diamond
     * coins (1, 10, 100, 1000) and "vip_coins" of its emerald coin.
     */
    private final Map<String, ChainData> chains = new LinkedHashMap<>();

    private CoinAPI() {
        chains.put("main", new ChainData("main", "$", "", List.of(
                new CoinEntry("minefield_mods_addons:coppercoin", 1L, false),
                new CoinEntry("minefield_mods_addons:ironcoin", 10L, false),
                new CoinEntry("minefield_mods_addons:goldcoin", 100L, false),
                new CoinEntry("minefield_mods_addons:diamondcoin", 1000L, false))));
        chains.put("vip_coins", new ChainData("vip_coins", "", " Vip", List.of(
                new CoinEntry("minefield_mods_addons:emeraldcoin", 1L, false))));
    }

    public static CoinAPI getApi() { return API; }

    @Nullable
    public ChainData ChainData(String chain) { return chains.get(chain); }

    @Nullable
    public ChainData ChainDataOfCoin(Item coin) {
        for (ChainData data : chains.values()) if (data.findEntry(coin) != null) return data;
        return null;
    }

    public boolean IsCoin(Item coin, boolean allowSideChains) {
        ChainData data = ChainDataOfCoin(coin);
        return data != null && (allowSideChains || !data.findEntry(coin).isSideChain());
    }

    /** One exchange: as many of the coin as the next larger coin is worth become one of it. False when short or out of room. */
    public boolean CoinExchangeUp(Container container, Item coin) {
        CoinEntry[] pair = neighbours(coin, true);
        if (pair == null) return false;
        int rate = (int) (pair[1].getCoreValue() / pair[0].getCoreValue());
        return swap(container, coin, rate, pair[1].getCoin(), 1);
    }

    /** One exchange: one of the coin becomes as many of the next smaller coin as it is worth. False when absent or out of room. */
    public boolean CoinExchangeDown(Container container, Item coin) {
        CoinEntry[] pair = neighbours(coin, false);
        if (pair == null) return false;
        int rate = (int) (pair[0].getCoreValue() / pair[1].getCoreValue());
        return swap(container, coin, 1, pair[1].getCoin(), rate);
    }

    /** Exchanges up from the smallest coin of each chain to the largest, as long as it goes: the fewest coins for the same money. */
    public void CoinExchangeAllUp(Container container) {
        for (ChainData data : chains.values()) {
            List<CoinEntry> core = data.getAllEntries(false);
            for (int i = 0; i < core.size() - 1; i++) {
                while (CoinExchangeUp(container, core.get(i).getCoin())) {}
            }
        }
    }

    /** Exchanges down from the largest coin of each chain to the smallest, as long as there is room. */
    public void CoinExchangeAllDown(Container container) {
        for (ChainData data : chains.values()) {
            List<CoinEntry> core = data.getAllEntries(false);
            for (int i = core.size() - 1; i > 0; i--) {
                while (CoinExchangeDown(container, core.get(i).getCoin())) {}
            }
        }
    }

    /** Puts the coins together in the slots that hold coins, largest value first; other items stay where they are. */
    public void SortCoinsByValue(Container container) {
        List<Integer> coinSlots = new ArrayList<>();
        Map<Item, Integer> counts = new LinkedHashMap<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty() || !IsCoin(stack.getItem(), true)) continue;
            coinSlots.add(i);
            counts.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }
        List<Item> order = new ArrayList<>(counts.keySet());
        order.sort(Comparator.comparingLong((Item item) -> ChainDataOfCoin(item).getCoreValue(item)).reversed());
        int next = 0;
        for (Item item : order) {
            int left = counts.get(item);
            while (left > 0) {
                int size = Math.min(left, container.getMaxStackSize(new ItemStack(item)));
                container.setItem(coinSlots.get(next++), new ItemStack(item, size));
                left -= size;
            }
        }
        while (next < coinSlots.size()) container.setItem(coinSlots.get(next++), ItemStack.EMPTY);
    }

    /** The coin's core entry and the next larger (up) or smaller (down) core coin of its chain; null when there is none. */
    @Nullable
    private CoinEntry[] neighbours(Item coin, boolean up) {
        ChainData data = ChainDataOfCoin(coin);
        if (data == null) return null;
        List<CoinEntry> core = data.getAllEntries(false);
        int i = core.indexOf(data.findEntry(coin));
        int j = up ? i + 1 : i - 1;
        if (i < 0 || j < 0 || j >= core.size()) return null;
        return new CoinEntry[]{core.get(i), core.get(j)};
    }

    /** Takes `take` of one coin out and puts `give` of another in; the container is left as it was when that cannot be done. */
    private static boolean swap(Container container, Item from, int take, Item to, int give) {
        int size = container.getContainerSize();
        ItemStack[] before = new ItemStack[size];
        int have = 0;
        for (int i = 0; i < size; i++) {
            before[i] = container.getItem(i).copy();
            if (before[i].is(from)) have += before[i].getCount();
        }
        if (have < take) return false;
        for (int i = size - 1; i >= 0 && take > 0; i--) {
            ItemStack stack = container.getItem(i);
            if (!stack.is(from)) continue;
            int n = Math.min(take, stack.getCount());
            take -= n;
            container.setItem(i, n == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - n));
        }
        int max = container.getMaxStackSize(new ItemStack(to));
        for (int pass = 0; pass < 2 && give > 0; pass++) {
            for (int i = 0; i < size && give > 0; i++) {
                ItemStack stack = container.getItem(i);
                boolean fits = pass == 0 ? stack.is(to) && stack.getCount() < max : stack.isEmpty();
                if (!fits) continue;
                int n = Math.min(give, max - stack.getCount());
                give -= n;
                container.setItem(i, new ItemStack(to, stack.getCount() + n));
            }
        }
        if (give > 0) {
            for (int i = 0; i < size; i++) container.setItem(i, before[i]);
            return false;
        }
        return true;
    }
}
