// Stand-in for LuckPerms' net.luckperms.api.node.NodeBuilder: builds a node, granted (true) unless set otherwise.
package net.luckperms.api.node;

public final class NodeBuilder {
    private final String key;
    private boolean value = true;

    NodeBuilder(String key) {
        this.key = key;
    }

    public NodeBuilder value(boolean value) {
        this.value = value;
        return this;
    }

    public Node build() {
        return new Node(key, value);
    }
}
