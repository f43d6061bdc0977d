// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter (1.21.1): the size limit for reading NBT (never enforced here).
package net.minecraft.nbt;

public class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
