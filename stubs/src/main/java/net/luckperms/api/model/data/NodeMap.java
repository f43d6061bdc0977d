// Stand-in for LuckPerms' net.luckperms.api.model.data.NodeMap: the nodes set on a holder, one per key.
package net.luckperms.api.model.data;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.luckperms.api.node.Node;

public final class NodeMap {
    private final Map<String, Node> nodes = new ConcurrentHashMap<>();

    /** Sets the node; a node with the same key and another value is replaced. */
    public DataMutateResult add(Node node) {
        Node old = nodes.put(node.getKey(), node);
        return old != null && old.getValue() == node.getValue() ? DataMutateResult.FAIL_ALREADY_HAS : DataMutateResult.SUCCESS;
    }

    public Collection<Node> toCollection() {
        return List.copyOf(nodes.values());
    }
}
