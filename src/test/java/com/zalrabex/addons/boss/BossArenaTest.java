/*
 * Covers the arena commands and the arena's block protections by playing scripted sessions and
 * reading both the transcript and the saved arena data file. The first test teleports a player
 * from the overworld into the arena. It probes the generated floor, reuses /bossarena from inside
 * the arena and resets the summon cooldown, then checks that one return point was stored. The
 * second shows that breaking, placing and using blocks is cancelled for a survival player in the
 * arena, except the boss terminal. Creative mode and the overworld are not restricted.
 */
package com.zalrabex.addons.boss;

import static com.zalrabex.addons.boss.Bosses.ARENA;
import static com.zalrabex.addons.boss.Bosses.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2 (/arena, /bossarena, /arena resetcooldown) and job 7 (the arena's protections). */
class BossArenaTest {
    @TempDir static Path dir;

    @Test
    void arenaTakesPlayersThereAndRemembersWhereFrom() throws Exception {
        // The player uses /arena from 5 4 7 in the overworld, and /bossarena is used after
        // arrival. The non-op player's resetcooldown is refused with an argument error, and the
        // op's reset is broadcast as a sync packet to the other player too.
        String out = GameSession.play(dir, "join Alice", "join Bob", "op Alice 2", "tp Alice 5 4 7", "/arena",
                "entities 3", "block 0 79 6 " + ARENA, "block 0 79 60 " + ARENA, "/bossarena",
                "as Bob /arena resetcooldown", "/arena resetcooldown");
        // after cuts the transcript at the typed command, so the sync packet must be the first
        // thing the command produced, ahead of the welcome message.
        assertTrue(after(out, "> /arena\n").startsWith("[S2C Alice] minefield_mods_addons:boss_encounter_sync\n"
                + "[Alice] Has entrado en la Arena de la Furia Sangrienta."), out);
        // The player lands with x between -2.9 and 2.9, at y 80.1 and z -13.5.
        assertTrue(out.matches("(?s).*\\[entity] #\\d+ minecraft:player Alice at -?[0-2]\\.\\d 80\\.1 -13\\.5.*"), out);
        // the floor the chunk generator laid from the arena data, and the void around it
        assertTrue(out.contains("> block 0 79 6 " + ARENA + "\n[host] minecraft:stone"), out);
        assertTrue(out.contains("> block 0 79 60 " + ARENA + "\n[host] minecraft:air"), out);
        assertTrue(out.contains("> as Bob /arena resetcooldown\n[Bob] Incorrect argument for command"), out);
        String reset = after(out, "> /arena resetcooldown");
        assertTrue(reset.contains("[Alice] Enfriamiento de invocación reiniciado."), reset);
        assertTrue(reset.contains("[S2C Bob] minefield_mods_addons:boss_encounter_sync"), reset);

        // The arena's saved data lives in its own file under world/data, inside the usual data
        // compound.
        CompoundTag data = NbtIo.readCompressed(dir.resolve("world/data/minefield_bloodfury_arena.dat"),
                NbtAccounter.unlimitedHeap()).getCompound("data");
        // The reset leaves the last summon time at 0, so no cooldown is running.
        assertEquals(0L, data.getLong("LastBossSummonEpochMs"));
        // one return point, the overworld spot /arena was used from; /bossarena inside the arena kept it
        assertEquals(1, data.getList("ReturnLocations", Tag.TAG_COMPOUND).size());
        CompoundTag back = data.getList("ReturnLocations", Tag.TAG_COMPOUND).getCompound(0);
        assertEquals("minecraft:overworld", back.getString("Dim"));
        // Only x and z of the return point are checked: 5.0 and 7.0, as the player stood before
        // /arena.
        assertEquals(5.0, back.getDouble("X"));
        assertEquals(7.0, back.getDouble("Z"));
    }

    @Test
    void arenaIsProtectedOutsideCreative() {
        // The terminal at 3 80 -13 is placed with the ARENA argument. The player holds an emerald
        // block while using the floor, and "close" shuts the summoning screen before the gamemode
        // changes. The last break happens back in the overworld at 0 3 0.
        String out = GameSession.play(dir, "join Alice", "/arena",
                "setblock 3 80 -13 minefield_mods_addons:boss_terminal " + ARENA,
                "break Alice 0 79 0", "place Alice 0 80 0 minecraft:stone",
                "give Alice minecraft:emerald_block", "use Alice 0 79 0", "use Alice 3 80 -13", "close",
                "gamemode Alice creative", "break Alice 0 79 0",
                "gamemode Alice survival", "tp Alice 0 4 0 minecraft:overworld", "break Alice 0 3 0");
        String refused = "[Alice actionbar] La arena está protegida: no puedes romper ni colocar bloques aquí.";
        // A break refusal shows the action-bar message before the host reports the cancel, whereas
        // a place refusal reports only the cancel.
        assertTrue(out.contains("> break Alice 0 79 0\n" + refused + "\n[host] break cancelled"), out);
        assertTrue(out.contains("> place Alice 0 80 0 minecraft:stone\n[host] place cancelled"), out);
        assertTrue(out.contains("> use Alice 0 79 0\n" + refused + "\n[host] use cancelled"), out);
        assertTrue(after(out, "> use Alice 3 80 -13").contains("[S2C Alice] minefield_mods_addons:open_boss_summoning_gui"), out);
        // Matching the two typed lines back to back with the success right after proves that no
        // refusal came between them in creative.
        assertTrue(out.contains("> gamemode Alice creative\n> break Alice 0 79 0\n[host] broke 0, 79, 0"), out);
        assertTrue(out.contains("> break Alice 0 3 0\n[host] broke 0, 3, 0"), out);
    }
}
