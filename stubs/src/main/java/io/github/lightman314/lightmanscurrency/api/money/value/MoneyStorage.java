// Stand-in for Lightman's Currency's api.money.value.MoneyStorage: the amounts an account holds, one per coin chain.
package io.github.lightman314.lightmanscurrency.api.money.value;

import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class MoneyStorage {
    private final Map<String, Long> balances;

    /** A view of the account's balances by chain. */
    public MoneyStorage(Map<String, Long> balances) {
        this.balances = balances;
    }

    public boolean containsValue(MoneyValue value) {
        return value instanceof CoinValue coins && balances.getOrDefault(coins.getChain(), 0L) >= coins.getCoreValue();
    }

    /** Every chain with money in it. */
    public List<MoneyValue> allValues() {
        List<MoneyValue> values = new ArrayList<>();
        balances.forEach((chain, amount) -> {
            if (amount > 0L) values.add(CoinValue.fromNumber(chain, amount));
        });
        return values;
    }

    public boolean isEmpty() {
        return allValues().isEmpty();
    }

    /** The amounts joined, e.g. "$300, 5 Vip". */
    public MutableComponent getAllValueText() {
        MutableComponent text = Component.empty();
        List<MoneyValue> values = allValues();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) text.append(", ");
            text.append(values.get(i).getText());
        }
        return text;
    }
}
