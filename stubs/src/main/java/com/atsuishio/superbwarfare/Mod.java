// Stand-in for SuperbWarfare's main class com.atsuishio.superbwarfare.Mod: the mod constructed by the loader, registering its entity types.
package com.atsuishio.superbwarfare;

import com.atsuishio.superbwarfare.init.ModEntities;
import net.neoforged.bus.api.IEventBus;

@net.neoforged.fml.common.Mod(Mod.MODID)
public class Mod {
    public static final String MODID = "superbwarfare";

    public Mod(IEventBus modBus) {
        ModEntities.REGISTRY.register(modBus);
    }
}
