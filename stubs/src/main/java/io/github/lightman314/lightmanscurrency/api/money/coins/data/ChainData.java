// Stand-in for Lightman's Currency's api.money.coins.data.ChainData: one coin chain, its coins from smallest to largest and how it writes amounts.
package io.github.lightman314.lightmanscurrency.api.money.coins.data;

import io.github.lightman314.lightmanscurrency.api.money.coins.data.coin.CoinEntry;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import javax.annotation.Nullable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ChainData {
    public final String chain;
    private final String prefix;
    private final String suffix;
    private final List<CoinEntry> entries;

    /** entries from the smallest coin to the largest; amounts are written prefix + number + suffix. */
    public ChainData(String chain, String prefix, String suffix, List<CoinEntry> entries) {
        this.chain = chain;
        this.prefix = prefix;
        this.suffix = suffix;
        this.entries = List.copyOf(entries);
    }

    public List<CoinEntry> getAllEntries(boolean includeSideChains) {
        return includeSideChains ? entries : entries.stream().filter(e -> !e.isSideChain()).toList();
    }

    /** What one of the coin is worth in this chain; 0 when it is not one of its coins. */
    public long getCoreValue(Item coin) {
        CoinEntry entry = findEntry(coin);
        return entry == null ? 0L : entry.getCoreValue();
    }

    @Nullable
    public CoinEntry findEntry(Item coin) {
        if (coin == Items.AIR) return null;
        for (CoinEntry entry : entries) if (entry.getCoin() == coin) return entry;
        return null;
    }

    public String format(long coreValue) {
        return prefix + NumberFormat.getIntegerInstance(Locale.US).format(coreValue) + suffix;
    }
}
