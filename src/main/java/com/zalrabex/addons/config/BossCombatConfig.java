/*
 * A mutable data holder for boss combat tuning: base health and damage, per-extra-player
 * multipliers, a damage multiplier cap, minion limits, and a list of loot reward entries. Defaults
 * come from the field initializers, and ensureDefaults repairs out-of-range values in an existing
 * instance.
 */
package com.zalrabex.addons.config;

import java.util.ArrayList;
import java.util.List;

public class BossCombatConfig {
    /**
     * One loot line with an item id, an inclusive-looking count range, a chance that lies between
     * 0.4 and 1.0 in the defaults, and a flag for scaling with player count.
     */
    public static class RewardEntry {
        public String itemId;
        public int minCount;
        public int maxCount;
        public double chance;
        public boolean scaleWithPlayers;

        public RewardEntry() {}

        public RewardEntry(String itemId, int minCount, int maxCount, double chance, boolean scaleWithPlayers) {
            this.itemId = itemId;
            this.minCount = minCount;
            this.maxCount = maxCount;
            this.chance = chance;
            this.scaleWithPlayers = scaleWithPlayers;
        }
    }

    public double baseHealth = 1200.0;
    public double healthMultiplierPerExtraPlayer = 0.65;
    public double baseAttackDamage = 13.0;
    public double damageMultiplierPerExtraPlayer = 0.12;
    public double maxDamageMultiplier = 1.85;
    public int maxActiveMinionsBase = 8;
    public int extraMinionCapPerPlayer = 3;
    /**
     * Each instance builds its own list, so changes to one config's rewards never affect
     * another's.
     */
    public List<RewardEntry> rewards = createDefaultRewards();

    /**
     * Fabrica la config por defecto de Kragan.
     */
    public static BossCombatConfig createDefaultKragan() {
        return new BossCombatConfig();
    }

    public static List<RewardEntry> createDefaultRewards() {
        List<RewardEntry> list = new ArrayList<>();
        // The list has ten entries, and five of them (netherite ingot, diamond, emerald block,
        // netherite scrap and gold coin) have scaleWithPlayers set to true.
        list.add(new RewardEntry("minefield_mods_addons:diamondcoin", 5, 5, 1.0, false));
        list.add(new RewardEntry("minecraft:netherite_ingot", 1, 2, 1.0, true));
        list.add(new RewardEntry("minecraft:enchanted_golden_apple", 1, 2, 1.0, false));
        list.add(new RewardEntry("minecraft:diamond", 8, 16, 1.0, true));
        list.add(new RewardEntry("minecraft:emerald_block", 2, 4, 0.85, true));
        list.add(new RewardEntry("minecraft:totem_of_undying", 1, 2, 0.8, false));
        list.add(new RewardEntry("minecraft:netherite_scrap", 2, 5, 0.75, true));
        list.add(new RewardEntry("minefield_mods_addons:goldcoin", 6, 12, 0.85, true));
        list.add(new RewardEntry("minecraft:nether_star", 1, 1, 0.45, false));
        list.add(new RewardEntry("minefield_mods_addons:netheritecoin", 1, 1, 0.4, false));
        return list;
    }

    /**
     * Only the checked fields are repaired; the two per-player multipliers are left as they are.
     */
    public void ensureDefaults() {
        if (baseHealth <= 0) {
            baseHealth = 1200.0;
        }
        if (baseAttackDamage <= 0) {
            baseAttackDamage = 13.0;
        }
        // A value below 1.0 is reset, so 0.9 becomes 1.85 while exactly 1.0 is kept.
        if (maxDamageMultiplier < 1.0) {
            maxDamageMultiplier = 1.85;
        }
        if (maxActiveMinionsBase <= 0) {
            maxActiveMinionsBase = 8;
        }
        // Zero is allowed for the extra cap, unlike the base cap, which must be positive.
        if (extraMinionCapPerPlayer < 0) {
            extraMinionCapPerPlayer = 3;
        }

        // A null or empty list is replaced with a fresh default list, but the entries inside a
        // non-empty list are not checked.
        if (rewards == null || rewards.isEmpty()) {
            rewards = createDefaultRewards();
        }
    }
}
