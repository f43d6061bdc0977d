package com.zalrabex.addons.boss;

import static com.zalrabex.addons.boss.Bosses.ARENA;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 5: each of the seven bosses, summoned beside a survival player, fights, changes phase under
 * the players' blows and dies of them; Kragan, in the arena, takes his own way out (job 6).
 * Kragan and Aloc fight on their arena floors; the five others on the overworld's ground, far apart.
 */
class BossFightsTest {
    @TempDir static Path dir;

    /** boss type, its name, its fighter (a player), where it stands, where its fighter stands, what its skills raise */
    record Fight(String type, String name, String fighter, String at, String player, String raises) {}

    static final String OW = "minecraft:overworld";
    static final List<Fight> FIGHTS = List.of(
            new Fight("warlord_kragan", "Warlord Kragan", "Kragan", "0.5 80 6.5 " + ARENA, "0.5 80 3 " + ARENA, "volcanic_footman"),
            new Fight("aloc_demonic_mech", "Áloc, El Mecha Demoníaco", "Aloc", "1024.5 80 0.5 " + ARENA, "1024.5 80 -3 " + ARENA, "boss_projectile"),
            new Fight("furacas", "Furacas, El Corruptor Abisal", "Furacas", "200 4 4 " + OW, "200 4 0 " + OW, "-"),
            new Fight("awakened_warrior", "Awakened Warrior, Campeón Carmesí", "Warrior", "400 4 4 " + OW, "400 4 0 " + OW, "-"),
            new Fight("amonde_skeleton_boss", "Amonde, El Coloso Óseo", "Amonde", "600 4 4 " + OW, "600 4 0 " + OW, "amonde_skeleton_minion"),
            new Fight("bl_illusionist", "El Ilusionista", "Illus", "800 4 4 " + OW, "800 4 0 " + OW, "illusionist_rabbit"),
            new Fight("awakened_archer", "Awakened Archer, Cazador Celestial", "Archer", "1000 4 4 " + OW, "1000 4 0 " + OW, "boss_projectile"));
    static final String NS = "minefield_mods_addons:";
    /** Two creative watchers list the entities of each level every round: Ow in the overworld, Ar in the arena. */
    static final List<String> LOOK = List.of("client Ow", "entities 3000", "client Ar", "entities 2000");
    static final Pattern ENTITY = Pattern.compile("\\[entity] #\\d+ (\\S+) .* at (\\S+) (\\S+) (\\S+) health=([\\d.]+)/([\\d.]+)");

    @Test
    void sevenBossesFightChangePhaseAndDie() throws Exception {
        List<Object> steps = new ArrayList<>(List.of("join Ar", "join Ow", "/arena", "gamemode Ar creative", "gamemode Ow creative"));
        for (Fight f : FIGHTS) {
            steps.addAll(List.of("join " + f.fighter(), "tp " + f.fighter() + " " + f.player(), "summon " + NS + f.type() + " " + f.at()));
        }
        steps.addAll(List.of("tick 100"));
        steps.addAll(LOOK);
        Rounds rounds = new Rounds();
        steps.add(rounds);
        steps.addAll(List.of("tick 60"));
        steps.addAll(LOOK);
        String out = LiveGame.play(dir, steps.toArray());

        List<String> huds = new ArrayList<>();
        for (Matcher m = Pattern.compile("\n> hud\n(\\[hud] [^\n]*)").matcher(out); m.find(); ) huds.add(m.group(1));
        assertEquals(FIGHTS.size(), rounds.looked.size(), rounds.looked + " " + huds);
        for (Fight f : FIGHTS) {
            // its blows: its fighter got hurt or died, or what its skills raise came out
            assertTrue(out.contains(" " + NS + f.raises() + " ") || out.contains("[server] " + f.fighter() + " died")
                    || out.matches("(?s).*minecraft:player " + f.fighter() + " at \\S+ \\S+ \\S+ health=(1?\\d|\\d)\\.\\d/20.*"), f.fighter());
            // the watcher beside it saw its bar in phase II when a blow below 70% did nothing
            String hud = huds.get(rounds.looked.indexOf(f.type()));
            assertTrue(hud.matches(".*(" + f.name() + ".*(Fase II|• II)|FASE II).*"), f.type() + " " + hud);
            assertTrue(out.matches("(?s).*\\[host] " + f.fighter() + " hit [^\\n]* health 0\\.0\n.*"), f.fighter() + " never died");
        }
        assertTrue(out.contains(" " + NS + "volcanic_wizard "), out);
        assertTrue(out.contains("[Kragan actionbar] ¡Kragan está protegido! Acaba con los 2 magos del escudo."), out);
        // Kragan's own way out: the victory message and a tier-4 crate in the arena's centre
        assertTrue(out.contains("[Ar] ¡Warlord Kragan ha caído! Un Cofre de Recompensa ha aparecido en la arena."), out);
        String last = out.substring(out.lastIndexOf("> client Ar"));
        assertTrue(last.contains(NS + "boss_reward_crate Cofre de Recompensa at 0.5 80.0 0.5"), last);
        assertEquals(4, Bosses.crates(dir).getFirst().getInt("Tier"));
    }

    /**
     * The fight, a round every ten ticks: each fighter hits its boss (each blow capped by the boss), Kragan's
     * shield wizards and Amonde's minions are struck down, and a watcher looks at the bar of a boss the first
     * time a blow below 70% does nothing (its phase change). Ends when no boss is alive, or after 80 rounds.
     */
    static final class Rounds implements Function<String, String> {
        private final Deque<String> queue = new ArrayDeque<>();
        private final List<String> looked = new ArrayList<>();
        private final Map<String, String> lastHealth = new HashMap<>();
        private int rounds;

        @Override
        public String apply(String out) {
            if (queue.isEmpty()) {
                String seen = out.substring(out.lastIndexOf("> client Ow"));
                Map<String, String[]> alive = new HashMap<>();
                for (Matcher m = ENTITY.matcher(seen); m.find(); ) {
                    if (Double.parseDouble(m.group(5)) > 0) alive.putIfAbsent(m.group(1), new String[] {m.group(2), m.group(3), m.group(4), m.group(5), m.group(6)});
                }
                boolean any = false;
                for (Fight f : FIGHTS) {
                    String[] boss = alive.get(NS + f.type());
                    if (boss == null) continue;
                    any = true;
                    queue.add("attack " + f.fighter() + " " + NS + f.type() + " 100000");
                    boolean refused = boss[3].equals(lastHealth.put(f.type(), boss[3]));
                    if (refused && Double.parseDouble(boss[3]) <= 0.7 * Double.parseDouble(boss[4]) && !looked.contains(f.type())) {
                        looked.add(f.type());
                        String watcher = f.at().contains(ARENA) ? "Ar" : "Ow";
                        queue.addAll(List.of("tp " + watcher + " " + boss[0] + " " + boss[1] + " " + (Double.parseDouble(boss[2]) - 6)
                                + (watcher.equals("Ar") ? " " + ARENA : " " + OW), "client " + watcher, "hud"));
                    }
                }
                if (!any || ++rounds > 80) return null;
                if (alive.containsKey(NS + "volcanic_wizard")) queue.add("attack Kragan " + NS + "volcanic_wizard 1000");
                if (alive.containsKey(NS + "amonde_skeleton_minion")) queue.add("attack Amonde " + NS + "amonde_skeleton_minion 1000");
                queue.add("tick 10");
                queue.addAll(LOOK);
            }
            return queue.poll();
        }
    }
}
