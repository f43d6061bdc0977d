/*
 * Converts between a player's cumulative XP and their level, and maps levels to named rank tiers.
 * totalXpForLevel gives the XP total at which a level starts, from a cubic formula.
 * levelFromTotalXp inverts it by search, and getLevelProgress combines the two to describe how far
 * a player is through the current level.
 */
package com.zalrabex.addons.profile;

public final class DiscordLevelMath {
    /**
     * Tiers are declared in ascending level order with contiguous ranges from 1 upward, and
     * RADIANTE has no upper bound.
     */
    public enum RankCategory {
        HIERRO("hierro", "Hierro", 10199981, 1, 9, 0),
        BRONCE("bronce", "Bronce", 11104578, 10, 19, 1),
        PLATA("plata", "Plata", 13357788, 20, 29, 2),
        ORO("oro", "Oro", 15254346, 30, 39, 3),
        PLATINO("platino", "Platino", 3780770, 40, 49, 4),
        DIAMANTE("diamante", "Diamante", 4890367, 50, 69, 5),
        ASCENDENTE("ascendente", "Ascendente", 3128683, 70, 89, 6),
        INMORTAL("inmortal", "Inmortal", 11748576, 90, 119, 7),
        RADIANTE("radiante", "Radiante", 16767083, 120, Integer.MAX_VALUE, 8);

        private final String id;
        private final String displayName;
        private final int colorRgb;
        private final int minLevel;
        private final int maxLevel;
        private final int badgeIndex;

        RankCategory(String id, String displayName, int colorRgb, int minLevel, int maxLevel, int badgeIndex) {
            this.id = id;
            this.displayName = displayName;
            this.colorRgb = colorRgb;
            this.minLevel = minLevel;
            this.maxLevel = maxLevel;
            this.badgeIndex = badgeIndex;
        }

        public String id() {
            return id;
        }

        public String displayName() {
            return displayName;
        }

        public int colorRgb() {
            return colorRgb;
        }

        public int minLevel() {
            return minLevel;
        }

        public int maxLevel() {
            return maxLevel;
        }

        public int badgeIndex() {
            return badgeIndex;
        }

        /**
         * Levels below 1 are clamped to 1, then the first tier whose inclusive range contains the
         * level is returned.
         */
        public static RankCategory fromLevel(int level) {
            int l = Math.max(1, level);
            for (RankCategory cat : RankCategory.values()) {
                if (l >= cat.minLevel && l <= cat.maxLevel) {
                    return cat;
                }
            }
            return HIERRO;
        }

        /**
         * Ids are matched case-insensitively after trimming, and null, blank or unknown ids all
         * resolve to HIERRO.
         */
        public static RankCategory fromId(String id) {
            if (id == null || id.isBlank()) return HIERRO;
            for (RankCategory cat : RankCategory.values()) {
                if (cat.id.equalsIgnoreCase(id.trim())) return cat;
            }
            return HIERRO;
        }
    }

    private DiscordLevelMath() {
    }

    /**
     * With l = level - 1, the total is 5l(2l²+27l+91)/6. For example, level 2 starts at 100 XP and
     * level 3 at 255, and levels 1 and below start at 0.
     */
    public static long totalXpForLevel(int level) {
        if (level <= 1) {
            return 0L;
        }

        long l = level - 1L;
        return (5L * l * (2L * l * l + 27L * l + 91L)) / 6L;
    }

    /**
     * Finds the highest level whose start total does not exceed xp. For example, 150 XP gives
     * level 2, because level 2 starts at 100 and level 3 at 255.
     */
    public static int levelFromTotalXp(long xp) {
        if (xp <= 0L) {
            return 1;
        }

        int lo = 1;
        int hi = 2;

        // Doubles the upper bound until it overshoots xp, capped so hi stops at 131072 at most.
        while (hi < 100_000 && totalXpForLevel(hi) <= xp) {
            hi *= 2;
        }

        while (lo < hi) {
            // Rounding mid up keeps the lo = mid branch making progress when lo and hi differ by
            // one.
            int mid = (lo + hi + 1) >>> 1;
            if (totalXpForLevel(mid) <= xp) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }

        return lo;
    }

    /**
     * Negative xp is treated as 0. For example, 150 XP gives level 2, base 100, next 255,
     * currentLevelXp 50, neededForNext 155, remainingXp 105 and 32 percent.
     */
    public static LevelProgress getLevelProgress(long xp) {
        long totalXp = Math.max(0L, xp);
        int level = levelFromTotalXp(totalXp);
        long base = totalXpForLevel(level);
        long next = totalXpForLevel(level + 1);
        long currentLevelXp = totalXp - base;
        // Flooring at 1 keeps the percentage division from dividing by zero.
        long neededForNext = Math.max(1L, next - base);
        long remainingXp = Math.max(0L, next - totalXp);
        int percentage = (int) Math.min(100L, Math.max(0L, (currentLevelXp * 100L) / neededForNext));
        return new LevelProgress(level, currentLevelXp, neededForNext, remainingXp, percentage, totalXp);
    }

    public record LevelProgress(
            int level,
            long currentLevelXp,
            long neededForNext,
            long remainingXp,
            int percentage,
            long totalXp
    ) {
    }
}
