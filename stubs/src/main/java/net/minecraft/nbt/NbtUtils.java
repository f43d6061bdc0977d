// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils (1.21.1): a UUID as an int array tag.
package net.minecraft.nbt;

import java.util.UUID;
import net.minecraft.core.UUIDUtil;

public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID uuid) { return new IntArrayTag(UUIDUtil.uuidToIntArray(uuid)); }

    public static UUID loadUUID(Tag tag) { return UUIDUtil.uuidFromIntArray(((IntArrayTag) tag).getAsIntArray()); }
}
