/*
 * Checks the boss configuration: one JSON file per boss in the config's bosses folder, a separate
 * arena settings file, and the three commands that reload them. It then switches storage to MySQL
 * and checks that the table is filled from the folder and read back on reload. LiveGame.play mixes
 * typed steps with Runnables that run between them, which lets a file or table be edited in the
 * middle of a session.
 */
package com.zalrabex.addons.boss;

import static com.zalrabex.addons.boss.Bosses.after;
import static com.zalrabex.addons.boss.Bosses.configDir;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the boss configs, one file each, the three reload commands, and the bosses table in MySQL. */
class BossConfigTest {
    @TempDir static Path dir;

    /**
     * All three commands are expected to behave the same, so each is checked in the loop below.
     */
    static final String[] RELOADS = {"/bossconfigreload", "/kragan reload", "/arena reload"};

    @Test
    void filesThenMysql() throws Exception {
        Path bosses = configDir(dir).resolve("bosses");
        // The Runnable sets warlord_kragan's time limit to 95 seconds after the world has started
        // and before the reloads. The terminal screen opened at the end shows it as 01:35.
        String out = LiveGame.play(dir, "join Alice", "join Bob", "op Alice 2",
                "setblock 2 4 2 minefield_mods_addons:boss_terminal",
                (Runnable) () -> Bosses.editBoss(dir, "warlord_kragan", j -> j.addProperty("timeLimitSeconds", 95)),
                "as Bob /bossconfigreload", RELOADS[0], RELOADS[1], RELOADS[2],
                "use Alice 2 4 2", "screen");
        try (Stream<Path> files = Files.list(bosses)) {
            assertEquals(List.of("aloc_demonic_mech.json", "amonde_skeleton_boss.json", "awakened_archer.json",
                    "awakened_warrior.json", "bl_illusionist.json", "furacas.json", "warlord_kragan.json"),
                    files.map(p -> p.getFileName().toString()).sorted().toList());
        }
        // Whitespace is stripped so that only the keys and values are compared, not the file's
        // layout.
        assertEquals("{\"bossSummonCooldownSeconds\":1800,\"crateDespawnSeconds\":90}",
                Files.readString(configDir(dir).resolve("boss_arena.json")).replaceAll("\\s", ""));
        assertTrue(out.contains("> as Bob /bossconfigreload\n[Bob] Unknown or incomplete command"), out);
        for (String reload : RELOADS) {
            // Splitting on the next prompt keeps only what this command produced, so one reload's
            // messages cannot satisfy another's check.
            String said = after(out, "> " + reload + "\n").split("\n> ")[0];
            // Seven bosses, matching the seven files listed above.
            assertTrue(said.contains("[Alice] Configuración de jefes recargada: 7 jefes."), said);
            assertTrue(said.contains("[S2C Alice] minefield_mods_addons:boss_config_sync"), said);
            assertTrue(said.contains("[S2C Bob] minefield_mods_addons:boss_config_sync"), said);
        }
        assertTrue(after(out, "> screen").contains("⏱ Límite: 01:35"), out);

        // With MySQL storage the empty table is filled from the folder, and a reload reads the table.
        Bosses.useMysql(dir, "h12cfg_");
        // The table edit runs before the reload, so the new name shows only if the reload reads
        // the table. The 95-second limit carried over from the folder shows that the import kept
        // the edited file.
        out = LiveGame.play(dir, "join Alice", "join Bob",
                (Runnable) () -> sql("UPDATE h12cfg_bosses SET name = 'Kragan de la Tabla' WHERE id = 'warlord_kragan'"),
                RELOADS[0], "use Alice 2 4 2", "screen");
        assertTrue(after(out, "> " + RELOADS[0]).contains("[S2C Bob] minefield_mods_addons:boss_config_sync"), out);
        assertTrue(after(out, "> screen").contains("Kragan de la Tabla"), out);
        assertTrue(after(out, "> screen").contains("⏱ Límite: 01:35"), out);
        try (Connection c = Bosses.db(); ResultSet rs = c.createStatement().executeQuery(
                "SELECT COUNT(*), SUM(combat_json LIKE '%rewards%') FROM h12cfg_bosses")) {
            rs.next();
            assertEquals(7, rs.getInt(1));
            assertEquals(7, rs.getInt(2));
        }
    }

    static void sql(String statement) {
        try (Connection c = Bosses.db()) {
            // executeUpdate is used because the statements passed here change rows and return no
            // result set.
            c.createStatement().executeUpdate(statement);
        } catch (Exception e) {
            // Wrapping the checked exception lets sql run inside a Runnable step, and a failure
            // still stops the test.
            throw new IllegalStateException(e);
        }
    }
}
