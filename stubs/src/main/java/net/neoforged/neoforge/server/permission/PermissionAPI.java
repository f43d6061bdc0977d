// Stand-in for NeoForge's net.neoforged.neoforge.server.permission.PermissionAPI: answers permission queries with each registered node's default resolver.
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class PermissionAPI {
    private static final Set<PermissionNode<?>> REGISTERED = new LinkedHashSet<>();

    private PermissionAPI() {
    }

    /** Asks a registered node for this player; a node nobody registered throws, as in NeoForge. */
    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!REGISTERED.contains(node)) {
            throw new IllegalStateException("Attempted to query PermissionNode '" + node.getNodeName() + "' but it is not registered");
        }
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }

    public static Collection<PermissionNode<?>> getRegisteredNodes() {
        return Set.copyOf(REGISTERED);
    }

    /** The launcher hands over the nodes gathered by PermissionGatherEvent.Nodes (replacing earlier ones). */
    public static void setRegisteredNodes(Collection<PermissionNode<?>> nodes) {
        REGISTERED.clear();
        REGISTERED.addAll(nodes);
    }

    /** Posts PermissionGatherEvent.Nodes on the game bus and keeps what it gathered (what NeoForge does at server start). */
    public static void initializePermissionAPI() {
        setRegisteredNodes(NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes()).getNodes());
    }
}
