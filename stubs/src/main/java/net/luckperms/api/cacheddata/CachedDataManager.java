// Stand-in for LuckPerms' net.luckperms.api.cacheddata.CachedDataManager: a holder's permission and meta data, read from its nodes.
package net.luckperms.api.cacheddata;

import net.luckperms.api.model.data.NodeMap;

public final class CachedDataManager {
    private final CachedPermissionData permissionData;
    private final CachedMetaData metaData;

    public CachedDataManager(NodeMap nodes) {
        this.permissionData = new CachedPermissionData(nodes);
        this.metaData = new CachedMetaData(nodes);
    }

    public CachedPermissionData getPermissionData() {
        return permissionData;
    }

    public CachedMetaData getMetaData() {
        return metaData;
    }
}
