/*
 * Kills a throwaway SAFE boss whose rewards each try one rule of the roll, reads the crate it
 * leaves, then summons Furacas with three players to check its health scaling. An empty first
 * session makes the mod write its config files, which are then edited on disk before the live game
 * reads them.
 */
package com.zalrabex.addons.boss;

import static com.zalrabex.addons.boss.Bosses.TERMINAL;
import static com.zalrabex.addons.boss.Bosses.after;
import static com.zalrabex.addons.boss.Bosses.configDir;
import static com.zalrabex.addons.boss.Bosses.steps;
import static com.zalrabex.addons.boss.Bosses.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zalrabex.addons.GameSession;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The reward roll (counts, chance, player scaling, stacks, bad ids) and the boss health scaling, with three players. */
class BossRewardRulesTest {
    @TempDir static Path dir;

    @Test
    void rewardRollAndHealthScaling() throws Exception {
        GameSession.play(dir);
        // No cooldown, so Furacas can be summoned right after the dummy's fight ends.
        Bosses.arenaConfig(dir, 0);
        // This is Furacas's base health, which the three-player scaling checked at the end
        // multiplies.
        Bosses.editBoss(dir, "furacas", j -> j.getAsJsonObject("combat").addProperty("baseHealth", 200));
        // a SAFE boss any player can kill with one blow, whose rewards try each rule of the roll
        JsonArray rewards = JsonParser.parseString("["
                + "{itemId:'minecraft:diamond',minCount:4,maxCount:4,chance:1.0,scaleWithPlayers:true},"   // 4 x 1.9 = 7.6 -> 8
                + "{itemId:'minecraft:netherite_scrap',minCount:100,maxCount:100,chance:1.0,scaleWithPlayers:false},"  // 64 + 36
                + "{itemId:'minecraft:gold_nugget',minCount:5,maxCount:2,chance:1.0,scaleWithPlayers:true},"  // 5..2 -> 5, x1.9 -> 10
                + "{itemId:'minecraft:no_such_item',minCount:1,maxCount:1,chance:1.0},"
                + "{itemId:' ',minCount:1,maxCount:1,chance:1.0},"
                + "{itemId:'minecraft:nether_star',minCount:1,maxCount:1,chance:0.0}]").getAsJsonArray();
        Path bosses = configDir(dir).resolve("bosses");
        // The dummy starts as a full copy of the Furacas file, so it keeps every field the edits
        // below don't touch.
        Files.writeString(bosses.resolve("dummy.json"), Files.readString(bosses.resolve("furacas.json")));
        Bosses.editBoss(dir, "dummy", j -> {
            j.addProperty("id", "dummy");
            // Its entity is a volcanic footman, which one 1000-point blow from Alice kills.
            j.addProperty("bossEntityType", "minefield_mods_addons:volcanic_footman");
            // The class sets the crate's tier, checked as 1 below.
            j.addProperty("scpClass", "SAFE");
            j.getAsJsonObject("combat").add("rewards", rewards);
        });

        // Kragan, aloc, amonde, archer, warrior, illusionist, dummy (row 6), furacas (row 7)
        String out = LiveGame.play(dir, steps("join Alice", "join Bob", "join Carol", "/arena", "as Bob /arena", "as Carol /arena",
                "gamemode Alice creative", "gamemode Bob creative", "gamemode Carol creative", TERMINAL, "give Alice " + Bosses.COIN + " 2",
                summon(6), "attack Alice minefield_mods_addons:volcanic_footman 1000", "tick 2",
                "tp Alice 0 80 4", "interact Alice minefield_mods_addons:boss_reward_crate", "tick 41", "screen", "close", summon(7), "entities 30"));

        // The unknown id, the blank id and the zero-chance nether star leave no slot, and the 100
        // scrap fill one full stack of 64 before a second of 36.
        assertTrue(after(out, "> screen\n").contains("[slots] 0:minecraft:diamondx8 1:minecraft:netherite_scrapx64 "
                + "2:minecraft:netherite_scrapx36 3:minecraft:gold_nuggetx10\n"), out);
        // The dummy's crate is the first one saved, and a SAFE boss's crate has tier 1.
        assertEquals(1, Bosses.crates(dir).getFirst().getInt("Tier"));
        // 200 x (1 + 0.65 x 2) with three players
        assertTrue(after(out, "> entities 30").contains("Furacas, El Corruptor Abisal at 0.5 80.0 6.5 health=460.0/460.0"), out);
    }
}
