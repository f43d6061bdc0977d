// Stand-in for NeoForge's net.neoforged.neoforge.attachment.IAttachmentHolder (21.1): something that carries data attachments (entities).
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    /** The value, created from the type's default first if absent. */
    <T> T getData(AttachmentType<T> type);

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }
}
