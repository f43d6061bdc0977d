// Stand-in for NeoForge's net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContextKey: names one kind of extra context a node can be asked with.
package net.neoforged.neoforge.server.permission.nodes;

import java.util.function.Function;

public record PermissionDynamicContextKey<T>(Class<T> typeToken, String name, Function<T, String> serializer) {
}
