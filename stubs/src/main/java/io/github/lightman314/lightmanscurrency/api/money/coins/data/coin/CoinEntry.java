// Stand-in for Lightman's Currency's api.money.coins.data.coin.CoinEntry: one coin of a chain and its worth in the chain's smallest unit.
package io.github.lightman314.lightmanscurrency.api.money.coins.data.coin;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class CoinEntry {
    private final ResourceLocation coin;
    private final long coreValue;
    private final boolean sideChain;

    public CoinEntry(String coinId, long coreValue, boolean sideChain) {
        this.coin = ResourceLocation.parse(coinId);
        this.coreValue = coreValue;
        this.sideChain = sideChain;
    }

    /** The coin's item (air while no such item is registered). */
    public Item getCoin() { return BuiltInRegistries.ITEM.get(coin); }

    public long getCoreValue() { return coreValue; }

    public boolean isSideChain() { return sideChain; }
}
