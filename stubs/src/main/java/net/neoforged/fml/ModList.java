// Stand-in for FML's net.neoforged.fml.ModList: answers which mods are loaded (another mod counts when its stand-in is on the class path).
package net.neoforged.fml;

import java.util.Map;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    /** Always loaded: this mod and the platform. */
    private static final Set<String> BUILT_IN = Set.of("minefield_mods_addons", "minecraft", "neoforge");

    /** Other mods: mod id -> one class of its API that the mod's reflection loads. */
    private static final Map<String, String> PROBES = Map.of(
            "lightmanscurrency", "io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference",
            "openpartiesandclaims", "xaero.pac.common.server.api.OpenPACServerAPI",
            "ftbteams", "dev.ftb.mods.ftbteams.api.FTBTeamsAPI",
            "luckperms", "net.luckperms.api.LuckPermsProvider",
            "xaerominimap", "xaero.common.XaeroMinimapSession",
            "superbwarfare", "com.atsuishio.superbwarfare.Mod");

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        if (BUILT_IN.contains(modId)) return true;
        String probe = PROBES.get(modId);
        if (probe == null) return false;
        try {
            Class.forName(probe, false, ModList.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
