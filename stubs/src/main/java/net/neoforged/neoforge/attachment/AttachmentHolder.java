// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentHolder (21.1): attachment storage a holder class (Entity) can extend, with NBT save/load.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jetbrains.annotations.Nullable;

public abstract class AttachmentHolder implements IAttachmentHolder {
    /** The NBT key under which entities save their attachments. */
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        // Unregistered types get a value here; NeoForge's getData throws IllegalArgumentException
        // for them.
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault(this));
    }

    /** Every serializable attachment, keyed by its registry id; null when there is none. */
    @Nullable
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            Tag written = write(entry.getKey(), entry.getValue(), provider);
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(entry.getKey());
            if (written != null && id != null) {
                tag.put(id.toString(), written);
            }
        }
        return tag.isEmpty() ? null : tag;
    }

    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            // Invalid, unknown or serializer-less keys are skipped with no log here; NeoForge logs
            // an error for each.
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type != null && type.serializer() != null) {
                read(type, tag.get(key), provider);
            }
        }
    }

    /** Copies serializable attachments (only those marked copyOnDeath, if asked) onto another holder, through their serializer. */
    void copyAttachmentsTo(AttachmentHolder target, HolderLookup.Provider provider, boolean onlyCopyOnDeath) {
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            if (!onlyCopyOnDeath || entry.getKey().copyOnDeath()) {
                Tag written = write(entry.getKey(), entry.getValue(), provider);
                if (written != null) {
                    target.read(entry.getKey(), written, provider);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag write(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        IAttachmentSerializer<Tag, T> serializer = (IAttachmentSerializer<Tag, T>) type.serializer();
        return serializer == null ? null : serializer.write((T) value, provider);
    }

    @SuppressWarnings("unchecked")
    private <T> void read(AttachmentType<T> type, Tag tag, HolderLookup.Provider provider) {
        IAttachmentSerializer<Tag, T> serializer = (IAttachmentSerializer<Tag, T>) type.serializer();
        attachments.put(type, serializer.read(this, tag, provider));
    }
}
