// Stand-in for NeoForge's net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext: one extra context value passed with a permission query.
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionDynamicContext<T> {
}
