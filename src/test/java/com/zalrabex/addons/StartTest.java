/*
 * Boots the launcher three times on one temporary game folder: a client joins and registers, a
 * second launch on the same folder logs the same name in again, and a bare launch then checks that
 * the mod's item and block registers match the game registries and the creative tab.
 */
package com.zalrabex.addons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: the launcher loads the mod, a player joins and reads the lang file's words, and a restart keeps the account. */
class StartTest {
    @TempDir static Path dir;
    /**
     * Base 36 of a value below 2,000,000,000 has at most six digits, since 36^6 is 2,176,782,336,
     * so the name stays within 11 characters and differs from run to run.
     */
    static final String P = "Start" + Long.toString(System.nanoTime() % 2_000_000_000L, 36);

    @Test
    void aPlayerJoinsIsRegisteredInWordsAndIsKnownAfterARestart() {
        String out = GameSession.play(dir, "client " + P, "join " + P);
        assertTrue(out.contains("[server] levels: [minecraft:overworld, minecraft:the_nether, minecraft:the_end, minefield_mods_addons:bloodfury_arena]"));
        assertTrue(out.contains("[" + P + "] ¡Cuenta registrada! Bienvenido a MineField.\n"), out);
        assertTrue(out.contains("[server] stopped"));
        // A fresh launch on the same folder only greets the player as returning if the account
        // stored by the first launch was kept.
        String again = GameSession.play(dir, "client " + P, "join " + P);
        assertTrue(again.contains("[" + P + "] ¡Bienvenido de nuevo! Has iniciado sesión correctamente.\n"), again);
    }

    @Test
    void theRegistersAndTheCreativeTabHoldWhatTheModDeclares() {
        // A session with no lines only types stop; it boots the server so the registers below are
        // filled before they are read.
        GameSession.play(dir);
        List<Item> declared = Stream.concat(ModItems.ITEMS.getEntries().stream().map(h -> (Item) h.get()),
                ModBlocks.BLOCKS.getEntries().stream().map(h -> h.get().asItem())).toList();
        assertEquals(33, ModItems.ITEMS.getEntries().size());
        assertEquals(8, ModBlocks.BLOCKS.getEntries().size());
        for (var block : ModBlocks.BLOCKS.getEntries()) {
            assertEquals(block.get(), BuiltInRegistries.BLOCK.get(block.getId()));
            // Each block must also have a BlockItem under the same id that places that very block.
            assertTrue(BuiltInRegistries.ITEM.get(block.getId()) instanceof BlockItem b && b.getBlock() == block.get(), block.getId().toString());
        }
        for (var item : ModItems.ITEMS.getEntries()) assertEquals(item.get(), BuiltInRegistries.ITEM.get(item.getId()));
        Set<Item> shown = ModCreativeTab.MINEFIELD_MODS_ITEMS.get().getDisplayItems().stream().map(ItemStack::getItem).collect(Collectors.toSet());
        assertEquals(Set.copyOf(declared), shown);
        // 41 is the 33 items plus the 8 block items; together with the set comparison above, this
        // shows each declared item is displayed exactly once.
        assertEquals(41, ModCreativeTab.MINEFIELD_MODS_ITEMS.get().getDisplayItems().size());
    }
}
