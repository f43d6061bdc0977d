// Stand-in for NeoForge's net.neoforged.neoforge.registries.NeoForgeRegistries (21.1): NeoForge's own registries and their keys.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class NeoForgeRegistries {
    /**
     * This stub takes the registry from BuiltInRegistries when the class loads, whereas NeoForge
     * builds this registry itself.
     */
    @SuppressWarnings("unchecked")
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES =
            (Registry<AttachmentType<?>>) BuiltInRegistries.REGISTRY.get(Keys.ATTACHMENT_TYPES.location());

    private NeoForgeRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"));

        private Keys() {
        }
    }
}
