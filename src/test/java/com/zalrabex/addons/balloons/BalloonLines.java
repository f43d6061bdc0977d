package com.zalrabex.addons.balloons;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

/** What the balloon tests type and read back. */
final class BalloonLines {
    private BalloonLines() {}

    /** Player names are new on every run: the login storage lives in the working directory, beside earlier runs. */
    static final String ID = Long.toString(System.nanoTime() % 2_000_000_000L, 36);

    static String t(String key, Object... args) { return Component.translatable(key, args).getString(); }

    static UUID uuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)); }

    /** How many balloons each typed `entities` line listed, in order. */
    static List<Integer> balloonCounts(String out) {
        List<Integer> counts = new ArrayList<>();
        for (String block : out.split("\n> ")) {
            if (!block.startsWith("entities")) continue;
            Matcher m = Pattern.compile("\\[entity] #\\d+ minefield_mods_addons:balloon ").matcher(block);
            int n = 0;
            while (m.find()) n++;
            counts.add(n);
        }
        return counts;
    }
}
