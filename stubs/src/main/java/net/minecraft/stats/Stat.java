// Stand-in for Minecraft's net.minecraft.stats.Stat (1.21.1): one counted statistic.
package net.minecraft.stats;

public class Stat<T> {
    private final T value;

    Stat(StatType<T> type, T value) {
        this.value = value;
    }

    public T getValue() { return value; }
}
