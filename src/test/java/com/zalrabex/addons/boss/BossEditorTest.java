/*
 * Drives the boss editor screen through a scripted session: it saves a new time limit, renames a
 * boss by extending its id, and deletes it. It then creates a new boss and is refused three times,
 * for a bad id, an empty name and an unknown entity, before a valid save. Runnable steps check the
 * bosses folder between screen steps. The transcript, split at each screen dump, is checked piece
 * by piece afterwards.
 */
package com.zalrabex.addons.boss;

import static com.zalrabex.addons.boss.Bosses.configDir;
import static com.zalrabex.addons.boss.Bosses.keys;
import static com.zalrabex.addons.boss.Bosses.steps;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: /bosseditor (/bossadmin): edit and save, rename, delete, and the refusals of bad input. */
class BossEditorTest {
    @TempDir static Path dir;

    /** Editor points: Furacas in the list, the id, name, entity and time boxes, new, save, delete. */
    static final String FURACAS = "click 100 65", ID = "click 340 58", NAME = "click 340 82", ENTITY = "click 320 130",
            TIME = "click 250 208", NEW = "click 100 230", SAVE = "click 246 256", DELETE = "click 316 256";

    /**
     * The IOException is wrapped unchecked because read is called inside Runnable lambdas, which
     * cannot throw checked exceptions.
     */
    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    void editRenameDeleteAndRefusals() throws Exception {
        Path bosses = configDir(dir).resolve("bosses");
        // In order: a refused /bossadmin from the non-op player, editing the time to 60, appending
        // _v2 to the id, two delete clicks, and a new boss whose id "!" is refused and then
        // erased. The name is cleared and refused, then typed. The entity nope is refused, and
        // replacing its last four characters with furacas makes the final save succeed.
        String out = LiveGame.play(dir, steps("join Alice", "join Bob", "op Alice 2", "as Bob /bossadmin", "/bosseditor",
                FURACAS, TIME, keys(259, 3), "type 60", SAVE, "screen",
                (Runnable) () -> assertTrue(read(bosses.resolve("furacas.json")).contains("\"timeLimitSeconds\": 60")),
                ID, "type _v2", SAVE, "screen",
                (Runnable) () -> assertTrue(Files.exists(bosses.resolve("furacas_v2.json")) && !Files.exists(bosses.resolve("furacas.json"))),
                DELETE, DELETE, "screen",
                NEW, ID, "type !", SAVE, "screen", "key 259",
                NAME, keys(259, 12), SAVE, "screen", "type Jefe de Prueba",
                ENTITY, keys(259, 16), "type minefield_mods_addons:nope", SAVE, "screen",
                keys(259, 4), "type furacas", SAVE, "screen"));

        assertTrue(out.contains("> as Bob /bossadmin\n[Bob] Unknown or incomplete command"), out);
        // Splitting on the screen step makes screens[i] the output that begins with the i-th
        // screen dump, so each index lines up with one step of the script.
        String[] screens = out.split("> screen\n");
        assertTrue(screens[1].contains("[widget] EditBox \"[60]\"") && screens[1].contains("Jefe Furacas, El Corruptor Abisal guardado"), screens[1]);
        assertTrue(screens[1].contains("[S2C Bob] minefield_mods_addons:boss_config_sync"), screens[1]);
        assertTrue(screens[2].contains("[widget] EditBox \"[furacas_v2]\""), screens[2]);
        assertTrue(screens[3].contains("Jefe furacas_v2 eliminado"), screens[3]);
        assertTrue(screens[4].contains("Id no válido (solo a-z, 0-9 y _)"), screens[4]);
        assertTrue(screens[5].contains("Nombre no válido"), screens[5]);
        assertTrue(screens[6].contains("Entidad no válida: minefield_mods_addons:nope"), screens[6]);
        assertTrue(screens[7].contains("Jefe Jefe de Prueba guardado"), screens[7]);
        // the refused saves sent nothing to the server
        assertTrue(!screens[3].contains("[C2S") && !screens[4].contains("[C2S") && !screens[5].contains("[C2S"), out);

        // The rename and then the delete leave neither file for this boss in the folder.
        assertFalse(Files.exists(bosses.resolve("furacas.json")));
        assertFalse(Files.exists(bosses.resolve("furacas_v2.json")));
        // The new boss is saved as boss_7.json, and its entity is the edited value
        // minefield_mods_addons:furacas.
        String saved = Files.readString(bosses.resolve("boss_7.json"));
        assertTrue(saved.contains("\"name\": \"Jefe de Prueba\"") && saved.contains("\"bossEntityType\": \"minefield_mods_addons:furacas\""), saved);
    }
}
