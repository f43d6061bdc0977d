// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentInternals (21.1): copies a player's attachments onto its respawned copy.
package net.neoforged.neoforge.attachment;

import net.minecraft.world.entity.Entity;

public final class AttachmentInternals {
    private AttachmentInternals() {
    }

    /** On death only the copyOnDeath attachments move over; otherwise (returning from the End) all serializable ones do. */
    public static <E extends Entity> void copyEntityAttachments(E from, E to, boolean isDeath) {
        ((AttachmentHolder) from).copyAttachmentsTo(to, from.registryAccess(), isDeath);
    }
}
