// Stand-in for Minecraft's net.minecraft.network.syncher.SyncedDataHolder (1.21.1): what owns a SynchedEntityData (entities) and hears its changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    /** Called after set(...) changed a value. */
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}
