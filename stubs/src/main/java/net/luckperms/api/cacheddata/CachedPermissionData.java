// Stand-in for LuckPerms' net.luckperms.api.cacheddata.CachedPermissionData: what a holder's nodes say about a permission.
package net.luckperms.api.cacheddata;

import java.util.HashMap;
import java.util.Map;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.node.Node;
import net.luckperms.api.util.Tristate;

public final class CachedPermissionData {
    private final NodeMap nodes;

    CachedPermissionData(NodeMap nodes) {
        this.nodes = nodes;
    }

    /** TRUE or FALSE as the node with this key is set, UNDEFINED when none is. */
    public Tristate checkPermission(String permission) {
        Boolean value = getPermissionMap().get(permission);
        return value == null ? Tristate.UNDEFINED : Tristate.of(value);
    }

    public Map<String, Boolean> getPermissionMap() {
        Map<String, Boolean> map = new HashMap<>();
        for (Node node : nodes.toCollection()) map.put(node.getKey(), node.getValue());
        return map;
    }
}
