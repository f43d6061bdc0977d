/*
 * Checks the profile rules without a game running. It covers the XP-to-level curve and its rank
 * bands, which reward keys the rewards config lists and finds for a player level, and how the file
 * storage records claims once, keeps them for a fresh instance and answers level lookups. The
 * config is loaded once, after the game folder points at a temporary directory, and every test
 * reads that same loaded state.
 */
package com.zalrabex.addons.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.config.ProfileRewardsConfig;
import com.zalrabex.addons.config.ProfileRewardsConfig.ResolvedReward;
import com.zalrabex.addons.profile.DiscordLevelMath.LevelProgress;
import com.zalrabex.addons.profile.DiscordLevelMath.RankCategory;
import com.zalrabex.addons.server.FileRewardsStorage;
import com.zalrabex.addons.server.RewardsStorage.DiscordLevelRecord;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The level maths and the rules a claim rests on: which rewards exist for a level, and that each is recorded once. */
class ProfileRulesTest {
    @TempDir
    static Path dir;

    /**
     * Runs before any test. The game folder must be set before load so that the config resolves
     * under the temporary directory.
     */
    @BeforeAll
    static void gameFolder() {
        FMLPaths.setGameDir(dir);
        ProfileRewardsConfig.load();
    }

    @Test
    void levelCurveAndRanks() {
        // Pairs of level and the total XP needed to reach it. The steps 100, 155 and 220 fit
        // 5n²+50n+100 for n from 0, and nine such steps sum to 3720 for level 10.
        long[][] table = {{1, 0}, {2, 100}, {3, 255}, {4, 475}, {10, 3720}};
        for (long[] row : table) {
            assertEquals(row[1], DiscordLevelMath.totalXpForLevel((int) row[0]), "level " + row[0]);
        }
        // For each level, its first XP point belongs to it and the point before belongs to the
        // level below, so the inverse lookup is exact at every boundary up to 600.
        for (int level = 2; level <= 600; level++) {
            long start = DiscordLevelMath.totalXpForLevel(level);
            assertEquals(level, DiscordLevelMath.levelFromTotalXp(start));
            assertEquals(level - 1, DiscordLevelMath.levelFromTotalXp(start - 1));
        }
        // Negative totals clamp to level 1.
        assertEquals(1, DiscordLevelMath.levelFromTotalXp(-5));
        assertEquals(131072, DiscordLevelMath.levelFromTotalXp(Long.MAX_VALUE), "the search stops without overflowing");
        // At 300 XP, level 3 starts at 255, so the player is 45 into it. The step to level 4 is
        // 220, leaving 175. The 20 is 45 of 220 as a whole percentage, and 300 is the total echoed
        // back.
        assertEquals(new LevelProgress(3, 45, 220, 175, 20, 300), DiscordLevelMath.getLevelProgress(300));
        // Negative XP gives the same progress as zero: level 1, with the whole first 100-XP step
        // still to go.
        assertEquals(new LevelProgress(1, 0, 100, 100, 0, 0), DiscordLevelMath.getLevelProgress(-1));

        // Bands are inclusive at their lower edge, so 9 is still the first rank and 10 is the
        // next.
        assertEquals(RankCategory.HIERRO, RankCategory.fromLevel(0));
        assertEquals(RankCategory.HIERRO, RankCategory.fromLevel(9));
        assertEquals(RankCategory.BRONCE, RankCategory.fromLevel(10));
        assertEquals(RankCategory.DIAMANTE, RankCategory.fromLevel(69));
        // Any level beyond the top band stays in the last rank.
        assertEquals(RankCategory.RADIANTE, RankCategory.fromLevel(Integer.MAX_VALUE));
        // Ids are trimmed and matched without case, and an unknown id falls back to the lowest
        // rank instead of null.
        assertEquals(RankCategory.ORO, RankCategory.fromId(" Oro "));
        assertEquals(RankCategory.HIERRO, RankCategory.fromId("mithril"));
    }

    @Test
    void rewardsListedAndFoundForALevel() {
        // At level 10 the list already holds every category and every level reward up to 120, so
        // rewards are listed before they are reachable.
        List<ResolvedReward> at10 = ProfileRewardsConfig.getResolvedRewardsForPlayer(10);
        assertEquals(9 + 119, at10.size(), "nine categories, then levels 2 to 120");
        assertEquals("category:hierro", at10.getFirst().rewardKey());
        assertEquals("category:radiante", at10.get(8).rewardKey());
        assertEquals("level:2", at10.get(9).rewardKey());
        assertEquals("Nivel 2", at10.get(9).definition().title);
        // Higher players see further: at 115 the list runs to level 125, and at 900 it stops at
        // level 500.
        assertEquals("level:125", ProfileRewardsConfig.getResolvedRewardsForPlayer(115).getLast().rewardKey());
        assertEquals("level:500", ProfileRewardsConfig.getResolvedRewardsForPlayer(900).getLast().rewardKey());

        // Keys are trimmed and lower-cased before matching, so this finds the Oro category, which
        // needs level 30.
        ResolvedReward oro = ProfileRewardsConfig.findRewardByKey("category: ORO ", 1);
        assertEquals("category:oro", oro.rewardKey());
        assertEquals(30, oro.requiredLevel());
        assertEquals(5, ProfileRewardsConfig.findRewardByKey("level:7", 1).definition().xpLevels);
        assertEquals("level:130", ProfileRewardsConfig.findRewardByKey("level:130", 130).rewardKey());
        // Level rewards run from 2 to 500. Malformed numbers, unknown categories and other words
        // give null rather than an error.
        for (String key : new String[] {"level:1", "level:501", "level:x", "category:mithril", "ALL"}) {
            assertNull(ProfileRewardsConfig.findRewardByKey(key, 500), key);
        }
        assertNull(ProfileRewardsConfig.findRewardByKey("level:121", 10), "past maxAutoLevel until the player reaches it");
    }

    @Test
    void fileStorageRecordsEachClaimOnceAndKnowsOnlyTestLevels() {
        // init is called before use. The same calls are repeated on a second instance below to
        // show the claims were kept beyond this instance.
        FileRewardsStorage storage = new FileRewardsStorage();
        storage.init();
        UUID ana = UUID.randomUUID();
        assertTrue(storage.tryRecordClaim(ana, "local:" + ana, "level:2", "level"));
        // A second identical claim returns false, which is how a double claim is refused.
        assertFalse(storage.tryRecordClaim(ana, "local:" + ana, "level:2", "level"), "already claimed");
        assertTrue(storage.tryRecordClaim(ana, "local:" + ana, "category:hierro", "category"));
        // A blank reward key is refused.
        assertFalse(storage.tryRecordClaim(ana, "x", " ", "level"));

        FileRewardsStorage reread = new FileRewardsStorage();
        reread.init();
        assertEquals(Set.of("level:2", "category:hierro"), reread.getClaimedRewardKeys(ana, null));
        // Reset returns how many claims it removed, so a second reset finds none.
        assertEquals(2, reread.resetPlayerClaims(ana));
        assertEquals(0, reread.resetPlayerClaims(ana));
        assertEquals(Set.of(), reread.getClaimedRewardKeys(ana, null));

        // 300 XP written for a local test account reads back as level 3, matching the curve above.
        assertTrue(reread.setLocalTestXp(ana, "Ana", 300));
        DiscordLevelRecord record = reread.fetchDiscordLevel("local:" + ana);
        assertEquals(new DiscordLevelRecord(true, true, "local:" + ana, "Ana", 300, 300, 3, 15, 1), record);
        DiscordLevelRecord unknown = reread.fetchDiscordLevel("123456789");
        // A numeric id is looked up but not found: the storage reports itself available with no
        // record.
        assertTrue(unknown.dbAvailable() && !unknown.found(), "a real Discord id has no data in file mode");
    }
}
