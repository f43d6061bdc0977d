// Stand-in for NeoForge's net.neoforged.neoforge.server.permission.nodes.PermissionType: the value type of a permission node.
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionType<T> {
    PermissionType(Class<T> typeToken, String typeName) {
    }
}
