// Stand-in for LuckPerms' net.luckperms.api.node.Node: a permission key set to true or false.
package net.luckperms.api.node;

public final class Node {
    private final String key;
    private final boolean value;

    Node(String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    public static NodeBuilder builder(String key) {
        return new NodeBuilder(key);
    }

    public String getKey() {
        return key;
    }

    public boolean getValue() {
        return value;
    }
}
