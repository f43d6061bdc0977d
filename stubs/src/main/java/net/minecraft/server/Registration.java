// Part of the stand-in launcher: the loading events NeoForge posts on the mod bus, and the command registration at server start.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;

final class Registration {
    private static final String MOD_ID = "minefield_mods_addons";

    private Registration() {}

    static void postAll(IEventBus modBus) {
        BuiltInRegistries.bootStrap();
        for (Registry<?> registry : new ArrayList<>(BuiltInRegistries.REGISTRY.stream().toList())) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY.stream().toList()) {
            List<String> ids = new ArrayList<>();
            for (ResourceLocation id : registry.keySet()) if (id.getNamespace().equals(MOD_ID)) ids.add(id.getPath());
            long blockItems = registry == BuiltInRegistries.ITEM ? BuiltInRegistries.ITEM.stream().filter(i -> i instanceof net.minecraft.world.item.BlockItem
                    && BuiltInRegistries.ITEM.getKey(i).getNamespace().equals(MOD_ID)).count() : 0;
            String split = blockItems > 0 ? " (" + (ids.size() - blockItems) + " items, " + blockItems + " block items)" : "";
            if (!ids.isEmpty()) Main.print("[registry] " + registry.key().location() + ": " + ids.size() + split + " " + Main.sorted(ids));
        }
        EntityAttributeCreationEvent attributes = modBus.post(new EntityAttributeCreationEvent());
        attributes.getAttributes().forEach(DefaultAttributes::put);
        Main.print("[registry] attributes for " + attributes.getAttributes().size() + " entity types");
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.stream().toList()) {
            ResourceLocation id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
            if (!id.getNamespace().equals(MOD_ID)) continue;
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, Main.registryAccess()));
            List<String> items = new ArrayList<>();
            for (ItemStack stack : tab.getDisplayItems()) items.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath());
            Main.print("[creative tab] " + id + ": " + items.size() + " " + items);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        List<String> payloads = new ArrayList<>();
        NetworkRegistry.ENTRIES.forEach((id, e) -> payloads.add((e.toClient() ? "S2C " : "C2S ") + id.getPath()));
        Main.print("[network] " + payloads.size() + " payloads " + payloads);
        PermissionAPI.initializePermissionAPI();
        Main.print("[permissions] " + PermissionAPI.getRegisteredNodes().size() + " nodes");
    }

    static void registerCommands(MinecraftServer server) {
        // Passes null where NeoForge hands a CommandBuildContext, so a command that builds
        // registry-based arguments from the context gets null here.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), Commands.CommandSelection.DEDICATED, null));
        List<String> roots = new ArrayList<>();
        server.getCommands().getDispatcher().getRoot().getChildren().forEach(n -> roots.add(n.getName()));
        Main.print("[commands] " + roots.size() + " " + Main.sorted(roots));
    }
}
