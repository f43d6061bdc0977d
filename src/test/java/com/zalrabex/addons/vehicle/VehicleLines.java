package com.zalrabex.addons.vehicle;

import java.util.List;

import net.minecraft.network.chat.Component;

/** What the vehicle tests type and read back; the vehicle is SuperbWarfare's stand-in, its seats 3 blocks apart. */
final class VehicleLines {
    private VehicleLines() {}

    /** Player names are new on every run: the login storage lives beside earlier runs. */
    static final String ID = Long.toString(System.nanoTime() % 2_000_000_000L, 36);
    static final String A = "A" + ID, B = "B" + ID;
    static final String V = "superbwarfare:vehicle";
    static final String LOCK = "press key.minefield_mods_addons.toggle_lock";
    static final String SEAT = "press key.minefield_mods_addons.change_seat";

    /** The action-bar line NAME sees for message.minefield_mods_addons.KEY. */
    static String bar(String name, String key) {
        return "[" + name + " actionbar] " + Component.translatable("message.minefield_mods_addons." + key).getString();
    }

    /** Every action-bar line, in order. */
    static List<String> bars(String out) {
        return out.lines().filter(l -> l.contains(" actionbar] ")).toList();
    }
}
