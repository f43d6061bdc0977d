// Stand-in for LuckPerms' net.luckperms.api.cacheddata.CachedMetaData: meta values, read from granted nodes keyed "meta.KEY.VALUE".
package net.luckperms.api.cacheddata;

import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.node.Node;

public final class CachedMetaData {
    private final NodeMap nodes;

    CachedMetaData(NodeMap nodes) {
        this.nodes = nodes;
    }

    /** The value of the meta key, or null when no granted meta node sets it. */
    public String getMetaValue(String key) {
        String prefix = "meta." + key + ".";
        for (Node node : nodes.toCollection()) {
            if (node.getValue() && node.getKey().startsWith(prefix)) return node.getKey().substring(prefix.length());
        }
        return null;
    }
}
