/*
 * Defines the bloons permission nodes and decides whether a player or command source holds one.
 * Fixed command nodes are built when the class loads. Nodes for the balloon, animation, particle
 * and sound permission strings in BalloonConfig are built when the gather event fires. All of them
 * collect in one shared map that is handed to that event. A player check asks PermissionBridge by
 * reflection for an explicit value, then for the node's first-segment wildcard, and then falls
 * back to operator level 2, the NeoForge PermissionAPI for known nodes and finally a default given
 * by the caller.
 */
package com.zalrabex.addons.balloons;

import com.zalrabex.addons.config.BalloonConfig;
import com.zalrabex.addons.server.PermissionBridge;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContextKey;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.GAME)
public final class BalloonPermissions {

    public static final String CMD_MENU = "bloons.menu";
    public static final String CMD_EQUIP = "bloons.equip";
    public static final String CMD_UNEQUIP = "bloons.unequip";
    public static final String CMD_FORCE = "bloons.force";
    public static final String CMD_ADMIN = "bloons.admin";
    public static final String CMD_RELOAD = "bloons.reload";

    // Registro dinámico para Permission Gather
    private static final Map<String, PermissionNode<Boolean>> REGISTERED_NODES = new ConcurrentHashMap<>();

    /**
     * These initializers call createNode, which writes into REGISTERED_NODES, so the map has to
     * stay declared above them; below them it would still be null and class loading would fail.
     * Menu, equip and unequip default to everyone, and the other three default to operators.
     */
    public static final PermissionNode<Boolean> NODE_MENU = createNode("bloons", "menu", true, "Bloons Menu", "Permite abrir la interfaz de globos (/bloons)");
    public static final PermissionNode<Boolean> NODE_EQUIP = createNode("bloons", "equip", true, "Bloons Equip", "Permite equipar globos (/bloons equip)");
    public static final PermissionNode<Boolean> NODE_UNEQUIP = createNode("bloons", "unequip", true, "Bloons Unequip", "Permite desequipar globos (/bloons unequip)");
    public static final PermissionNode<Boolean> NODE_FORCE = createNode("bloons", "force", false, "Bloons Force", "Permite forzar equipar o desequipar globos a otros jugadores");
    public static final PermissionNode<Boolean> NODE_ADMIN = createNode("bloons", "admin", false, "Bloons Admin", "Permite colocar y remover globos estáticos en el mundo");
    public static final PermissionNode<Boolean> NODE_RELOAD = createNode("bloons", "reload", false, "Bloons Reload", "Permite recargar la configuración de globos");

    private BalloonPermissions() {}

    /**
     * The default resolver grants the node to everyone when defaultTrueForAll is set, and
     * otherwise only to a non-null player at operator level 2. The node is stored under
     * "namespace.path", replacing any earlier entry with that key.
     */
    private static PermissionNode<Boolean> createNode(String namespace, String path, boolean defaultTrueForAll, String title, String desc) {
        String fullNode = namespace + "." + path;
        PermissionNode<Boolean> node = new PermissionNode<>(
                namespace,
                path,
                PermissionTypes.BOOLEAN,
                (player, uuid, contexts) -> defaultTrueForAll || (player != null && player.hasPermissions(2)),
                new PermissionDynamicContextKey[0]
        );
        node.setInformation(Component.literal(title), Component.literal(desc));
        REGISTERED_NODES.put(fullNode, node);
        return node;
    }

    @SubscribeEvent
    public static void onGatherPermissions(PermissionGatherEvent.Nodes event) {
        BalloonConfig.ensureLoaded();
        // 1. Nodos de globos
        for (BalloonConfig.BalloonDefinition def : BalloonConfig.getAllBalloons()) {
            registerDynamicBalloonNode(def.permission);
        }
        // 2. Nodos de animaciones, partículas y sonidos
        for (BalloonConfig.AnimationOption opt : BalloonConfig.getAnimations()) {
            registerDynamicBalloonNode(opt.permission);
        }
        for (BalloonConfig.ParticleOption opt : BalloonConfig.getParticles()) {
            registerDynamicBalloonNode(opt.permission);
        }
        for (BalloonConfig.SoundOption opt : BalloonConfig.getSounds()) {
            registerDynamicBalloonNode(opt.permission);
        }

        // Registrar todos los nodos creados
        event.addNodes(REGISTERED_NODES.values().toArray(PermissionNode[]::new));
    }

    /**
     * Dynamic nodes default to false, so by default only operators pass. The string is split at
     * its first dot: "bloons.balloon.red" gives namespace "bloons" and path "balloon.red", while
     * "red", ".red" and "red." are skipped.
     */
    private static void registerDynamicBalloonNode(@Nullable String rawNode) {
        if (rawNode == null || rawNode.isBlank()) return;
        String node = rawNode.trim();
        // Known keys, including the fixed command nodes, are kept as they are, so their defaults
        // and descriptions are not overwritten.
        if (REGISTERED_NODES.containsKey(node)) return;

        int dot = node.indexOf('.');
        if (dot <= 0 || dot >= node.length() - 1) return;
        
        String ns = node.substring(0, dot);
        String path = node.substring(dot + 1);
        createNode(ns, path, false, "Balloon: " + node, "Acceso al globo con permiso " + node);
    }

    // ==========================================
    // Verificación de Permisos de Comando y Menú
    // ==========================================

    public static boolean checkCommandPermission(CommandSourceStack source, String node, boolean defaultPlayerAllowed) {
        // Players get the full node lookup with the caller's default; for other sources the node
        // is not consulted at all.
        if (source == null) return false;
        if (source.getEntity() instanceof ServerPlayer player) {
            return checkPlayerNode(player, node, defaultPlayerAllowed, true);
        }
        // Fuente no jugador (consola, block, etc) -> requiere nivel 2 de op
        return source.hasPermission(2);
    }

    public static boolean hasBalloonPermission(ServerPlayer player, @Nullable String permissionNode) {
        if (player == null) return false;
        if (permissionNode == null || permissionNode.isBlank()) return true; // Si no requiere permiso, está permitido
        return checkPlayerNode(player, permissionNode.trim(), false, true);
    }

    /**
     * Operators and holders of bloons.max.unlimited get the config value raised to at least 10, so
     * 3 becomes 10 and 15 stays 15. Otherwise the highest explicitly true bloons.max.N wins, even
     * when it is below the config value. The config value applies only when none of these nodes is
     * set. They are read from the bridge alone, with no wildcard or PermissionAPI step.
     */
    public static int resolveMaxEquipped(ServerPlayer player) {
        int baseMax = BalloonConfig.getMaxEquippedPerPlayer();
        if (player == null) return baseMax;

        // Si es OP de nivel 2 o tiene 'bloons.max.unlimited', usar el máximo (al menos 10)
        if (player.hasPermissions(2) || Boolean.TRUE.equals(checkExplicitLpOrBukkit(player.getUUID(), "bloons.max.unlimited"))) {
            return Math.max(baseMax, 10);
        }

        // Buscar el límite más alto posible: bloons.max.1 al bloons.max.10
        for (int n = 10; n >= 1; n--) {
            String n_node = "bloons.max." + n;
            if (Boolean.TRUE.equals(checkExplicitLpOrBukkit(player.getUUID(), n_node))) {
                return n;
            }
        }

        return baseMax;
    }

    // ==========================================
    // Helper de resolución de permisos a través de reflection
    // ==========================================

    private static boolean checkPlayerNode(ServerPlayer player, String node, boolean defaultIfUnset, boolean allowWildcard) {
        // 1. Buscar consulta explícita en el proveedor de permisos
        Boolean explicit = checkExplicitLpOrBukkit(player.getUUID(), node);
        // An explicit bridge value, even false, ends the lookup, so a player denied a node there
        // is refused even as an operator.
        if (explicit != null) return explicit;

        // 2. Wildcard .* si se permite
        if (allowWildcard) {
            int dot = node.indexOf('.');
            if (dot > 0) {
                // Only the first segment is kept: "bloons.balloon.red" and "bloons.equip" both
                // become "bloons.*".
                String wildcard = node.substring(0, dot) + ".*";
                Boolean wild = checkExplicitLpOrBukkit(player.getUUID(), wildcard);
                if (wild != null) return wild;
            }
        }

        // 3. OP de nivel 2 o NeoForge PermissionAPI
        if (player.hasPermissions(2)) return true;

        // Operators already returned true above, so PermissionAPI is asked only for non-operators
        // and only for nodes built by createNode. Any exception from it falls through to the
        // default.
        PermissionNode<Boolean> registered = REGISTERED_NODES.get(node);
        if (registered != null) {
            try {
                Boolean res = PermissionAPI.getPermission(player, registered, new PermissionDynamicContext[0]);
                return res == null ? defaultIfUnset : res;
            } catch (Throwable ignored) {}
        }

        return defaultIfUnset;
    }

    /**
     * queryBridge returns the bridge's Boolean when it gets one and the passed default otherwise,
     * so asking with true and with false agrees only when the bridge answered. A null or
     * non-Boolean result, or any exception, makes the two answers differ and yields null. Each
     * check therefore calls the bridge twice.
     */
    @Nullable
    private static Boolean checkExplicitLpOrBukkit(UUID uuid, String node) {
        // Verificar si es true o false para saber si el permiso está configurado explícitamente
        boolean ifTrue = queryBridge(uuid, node, true);
        boolean ifFalse = queryBridge(uuid, node, false);
        // Si la consulta con default true y false devuelve lo mismo, es un valor explícito en el proveedor
        if (ifTrue == ifFalse) return ifTrue;
        return null;
    }

    /**
     * The method is looked up and invoked reflectively on every call with a null receiver, so only
     * a static method can answer. A missing method, an access failure or an exception inside it
     * all return defaultIfUnset.
     */
    private static boolean queryBridge(UUID uuid, String node, boolean defaultIfUnset) {
        try {
            Method m = PermissionBridge.class.getDeclaredMethod("checkExplicitPermission", UUID.class, String.class);
            m.setAccessible(true);
            Object res = m.invoke(null, uuid, node);
            if (res instanceof Boolean b) return b;
        } catch (Throwable ignored) {}
        return defaultIfUnset;
    }
}
