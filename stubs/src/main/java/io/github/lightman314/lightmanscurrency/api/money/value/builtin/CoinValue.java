// Stand-in for Lightman's Currency's api.money.value.builtin.CoinValue: an amount of one coin chain.
package io.github.lightman314.lightmanscurrency.api.money.value.builtin;

import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class CoinValue extends MoneyValue {
    private final String chain;
    private final long coreValue;

    private CoinValue(String chain, long coreValue) {
        this.chain = chain;
        this.coreValue = Math.max(0L, coreValue);
    }

    public static CoinValue fromNumber(String chain, long coreValue) {
        return new CoinValue(chain, coreValue);
    }

    public String getChain() { return chain; }

    @Override
    public String getUniqueName() { return "lightmanscurrency:coins!" + chain; }

    @Override
    public long getCoreValue() { return coreValue; }

    /** Written as the chain shows its amounts ("$1,234", "5 Vip"); a chain the bank does not know shows the bare number. */
    @Override
    public MutableComponent getText() {
        ChainData data = CoinAPI.getApi().ChainData(chain);
        return Component.literal(data != null ? data.format(coreValue) : String.valueOf(coreValue));
    }
}
