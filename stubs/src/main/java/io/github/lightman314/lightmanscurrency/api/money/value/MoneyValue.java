// Stand-in for Lightman's Currency's api.money.value.MoneyValue: an amount of money of one kind, counted in its smallest unit.
package io.github.lightman314.lightmanscurrency.api.money.value;

import net.minecraft.network.chat.MutableComponent;

public abstract class MoneyValue {
    /** The kind of money, e.g. "lightmanscurrency:coins!main". */
    public abstract String getUniqueName();

    public abstract long getCoreValue();

    public abstract MutableComponent getText();
}
