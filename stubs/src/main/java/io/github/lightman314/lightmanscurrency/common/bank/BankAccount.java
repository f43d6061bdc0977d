// Stand-in for Lightman's Currency's player bank account: a balance per coin chain and the account's notifications, saved with the world.
package io.github.lightman314.lightmanscurrency.common.bank;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyStorage;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

public final class BankAccount implements IBankAccount {
    private static final int MAX_NOTIFICATIONS = 50;

    private Map<String, Long> balances = new TreeMap<>();
    /** Oldest first. */
    private List<Notification> notifications = new ArrayList<>();
    /** Writes the bank to disk; set by the bank when it loads or makes the account. */
    public transient Runnable saver = () -> {};

    @Override
    public MoneyStorage getMoneyStorage() { return new MoneyStorage(balances); }

    public void depositMoney(MoneyValue value) {
        if (!(value instanceof CoinValue coins) || coins.getCoreValue() <= 0L) return;
        balances.merge(coins.getChain(), coins.getCoreValue(), Long::sum);
        saver.run();
    }

    /** Takes the value out, or all there is of its chain when that is less; returns what was taken. */
    public MoneyValue withdrawMoney(MoneyValue value) {
        if (!(value instanceof CoinValue coins)) return CoinValue.fromNumber("main", 0L);
        long taken = Math.min(coins.getCoreValue(), balances.getOrDefault(coins.getChain(), 0L));
        if (taken > 0L) {
            balances.merge(coins.getChain(), -taken, Long::sum);
            saver.run();
        }
        return CoinValue.fromNumber(coins.getChain(), taken);
    }

    /** Records a deposit or withdrawal the player made as a notification of the account. */
    public void LogInteraction(Player player, MoneyValue amount, boolean isDeposit) {
        String who = player.getName().getString();
        String text = isDeposit ? who + " ingresó " + amount.getText().getString() + " en el banco"
                : who + " retiró " + amount.getText().getString() + " del banco";
        notifications.add(new Notification(text, System.currentTimeMillis()));
        if (notifications.size() > MAX_NOTIFICATIONS) notifications.removeFirst();
        saver.run();
    }

    public List<Notification> getNotifications() { return List.copyOf(notifications); }

    /** One line of the account's history and when it happened. */
    public static final class Notification {
        private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM HH:mm").withZone(ZoneId.systemDefault());
        private String text;
        private long time;

        Notification(String text, long time) {
            this.text = text;
            this.time = time;
        }

        public List<MutableComponent> getMessageLines() { return List.of(Component.literal(text)); }

        public MutableComponent getTimeStampMessage() { return Component.literal(TIME.format(Instant.ofEpochMilli(time))); }
    }
}
