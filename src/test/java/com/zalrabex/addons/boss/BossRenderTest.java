package com.zalrabex.addons.boss;

import static com.zalrabex.addons.boss.Bosses.after;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 8 (the crate chest blocks) and job 9 (the boss renderers and their model manager). The mod ships
 * no boss models, so each renderer asks BossModelManager for its model, the manager logs that the
 * resource is missing and returns null, and the renderer draws nothing.
 */
class BossRenderTest {
    @TempDir static Path dir;

    static final String MISSING = "Boss model resource missing: minefield_mods_addons:models/bosses/";

    /** What the session printed, then what the mod logged (to standard error), after a line "--- log". */
    static String playAndLog(String... lines) {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            return GameSession.play(dir, lines) + "--- log\n" + log.toString(StandardCharsets.UTF_8);
        } finally {
            System.setErr(err);
        }
    }

    @Test
    void crateChestsHoldItemsAndOpenLikeChests() {
        // the screen's hotbar slot 0 and the crate's slot 0 (a 3-row chest screen at 152,51)
        String out = playAndLog("join Alice", "gamemode Alice creative", "tp Alice 0 4 0", "place Alice 2 4 2 minefield_mods_addons:crate_chest_2",
                "place Alice -2 4 2 minefield_mods_addons:crate_chest_4", "give Alice minecraft:diamond 5",
                "use Alice 2 4 2", "click 165 199", "click 165 74", "screen", "close", "inv Alice", "render");
        assertTrue(out.contains("[Alice] opened menu Cofre de Recompensa II\n"), out);
        assertTrue(after(out, "> screen\n").startsWith("[screen] net.minecraft.client.gui.screens.inventory.ContainerScreen\n"
                + "[text] Cofre de Recompensa II\n[slots] 0:minecraft:diamondx5\n"), out);
        assertTrue(out.contains("> inv Alice\n[inv Alice] \n"), out);
        // the block entity renderer draws each crate by its tier's model
        String render = after(out, "> render\n").split("\n")[0];
        assertTrue(render.contains("minefield_mods_addons:crate_chest at 2, 4, 2") && render.contains("at -2, 4, 2"), render);
        String log = after(out, "--- log");
        assertTrue(log.contains(MISSING + "crate_2.json") && log.contains(MISSING + "crate_4.json"), log);

        // after a restart the crate still holds the diamonds, and drops them when broken
        out = GameSession.play(dir, "join Alice", "use Alice 2 4 2", "screen", "close", "break Alice 2 4 2", "entities 5");
        assertTrue(after(out, "> screen\n").contains("[text] Cofre de Recompensa II\n[slots] 0:minecraft:diamondx5\n"), out);
        assertTrue(out.contains(" minecraft:item entity.minecraft.item at 2.5 4.5 2.5\n"), out);
    }

    @Test
    void bossRenderersAskForTheirModels() {
        List<String> lines = new ArrayList<>(List.of("join Bea", "gamemode Bea creative", "tp Bea 0 4 -40"));
        List<String> models = List.of("warlord_kragan", "furacas", "awakened_warrior", "amonde_skeleton_boss", "aloc_demonic_mech",
                "bl_illusionist", "awakened_archer");
        for (int i = 0; i < models.size(); i++) lines.add("summon minefield_mods_addons:" + models.get(i) + " " + (i * 6 - 18) + " 4 -30");
        lines.addAll(List.of("summon minefield_mods_addons:boss_reward_crate 0 4 -36", "render"));
        String out = playAndLog(lines.toArray(String[]::new));
        String render = after(out, "> render\n").split("\n")[0];
        String log = after(out, "--- log");
        for (String model : models) {
            assertTrue(render.contains("minefield_mods_addons:" + model), render);
            assertTrue(log.contains(MISSING + model + ".json"), model + " " + log);
        }
        assertTrue(log.contains(MISSING + "crate_4.json"), log); // the reward crate, tier 4 until configured
    }
}
