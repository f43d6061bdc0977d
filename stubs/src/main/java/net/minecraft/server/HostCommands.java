// Part of the stand-in launcher: the typed lines a player, an operator or the host would act out.
package net.minecraft.server;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI.ClaimResult;

/**
 * Turns each typed line into an action on the running server. A line starting with / runs as a
 * command of the local client's player; otherwise the first word picks a case in run, and the
 * following words are read by position as names, ids, coordinates and numbers. Helpers find
 * players by name, entities by number, UUID or type, and levels by dimension id, and throw
 * IllegalArgumentException when nothing matches. Block use, breaking and placing, entity
 * interaction, mounting and dismounting first post their NeoForge event and stop with a
 * "cancelled" line if it is cancelled; only then do they do the game's part directly. Results are
 * reported through Main.print.
 */
final class HostCommands {
    private HostCommands() {}

    static void run(String line) throws RuntimeException {
        MinecraftServer server = Main.server();
        if (line.startsWith("/")) {
            command(player(null), line);
            return;
        }
        String[] w = line.split(" +");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (w[0]) {
            case "join" -> Main.join(w[1], w.length > 2 ? w[2] : "127.0.0.1");
            case "leave" -> server.getPlayerList().remove(player(w[1]));
            case "op" -> {
                server.getPlayerList().op(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 4);
                Main.print("[host] " + w[1] + " has op level " + (w.length > 2 ? w[2] : "4"));
            }
            case "client" -> {
                Main.setLocalName(w[1]);
                if (server.getPlayerList().getPlayerByName(w[1]) != null) ClientHost.connect(w[1]);
            }
            case "as" -> command(player(w[1]), rest.substring(rest.indexOf(' ') + 1));
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest);
            case "suggest" -> suggest(rest);
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "screen", "click", "type", "key", "press", "close", "hud", "render" -> ClientHost.run(w[0], rest);
            case "give" -> give(player(w[1]), w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
            case "clear" -> player(w[1]).getInventory().clearContent();
            case "inv" -> inventory(player(w[1]));
            case "setblock" -> setblock(w);
            case "block" -> Main.print("[host] " + ServerLevel.stateString(levelOf(w, 4).getBlockState(pos(w, 1))));
            case "use" -> use(player(w[1]), pos(w, 2));
            case "break" -> breakBlock(player(w[1]), pos(w, 2));
            case "place" -> place(player(w[1]), pos(w, 2), w[5]);
            case "attack" -> attack(player(w[1]), entity(w[2]), w.length > 3 ? Float.parseFloat(w[3]) : -1);
            case "hurt" -> {
                LivingEntity target = (LivingEntity) entity(w[1]);
                target.hurt(target.damageSources().generic(), Float.parseFloat(w[2]));
            }
            case "tp" -> tp(player(w[1]), w);
            case "gamemode" -> player(w[1]).setGameMode(GameType.valueOf(w[2].toUpperCase(Locale.ROOT)));
            case "team" -> team(player(w[1]), w[2], w.length > 3 ? w[3] : null);
            case "ftbteam" -> {
                ServerPlayer p = player(w[1]);
                dev.ftb.mods.ftbteams.api.FTBTeamsAPI.api().getManager().joinParty(p.getUUID(), p.getGameProfile().getName(), w[2]);
                Main.print("[host] " + w[1] + " is in FTB party " + w[2]);
            }
            case "summon" -> summon(w);
            case "entities" -> entities(w.length > 1 ? Double.parseDouble(w[1]) : 32);
            case "interact" -> interact(player(w[1]), entity(w[2]));
            case "mount" -> mount(player(w[1]), entity(w[2]));
            case "dismount" -> dismount(player(w[1]));
            case "send" -> send(player(w[1]), w);
            case "claim" -> claim(player(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1, w.length > 3 && w[3].equals("forceload"));
            case "chatclick" -> {
                ClickEvent click = clickable(player(w[1]).lastChatMessage);
                Main.print("[host] " + (click == null ? "nothing to click" : "click " + click.getAction() + " " + click.getValue()));
                // A chat click that runs a command sends it as the player, as the game's client does.
                if (click != null && click.getAction() == ClickEvent.Action.RUN_COMMAND) command(player(w[1]), click.getValue());
            }
            default -> Main.print("[host] unknown line: " + line);
        }
    }

    /** What a click on NAME's last chat message does: the first part of it that has a click event. */
    @Nullable
    private static ClickEvent clickable(@Nullable Component message) {
        if (message == null) return null;
        if (message.getStyle().getClickEvent() != null) return message.getStyle().getClickEvent();
        for (Component part : message.getSiblings()) {
            ClickEvent click = clickable(part);
            if (click != null) return click;
        }
        return null;
    }

    private static ServerPlayer player(@Nullable String name) {
        ServerPlayer p = name == null ? Main.localServerPlayer() : Main.server().getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no such player online: " + (name == null ? "(local client)" : name));
        return p;
    }

    /** An entity by its number (see `entities`), its UUID, its type id (the first living one of that type) or an online player's name. */
    private static Entity entity(String ref) {
        for (ServerLevel level : Main.server().getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                if (String.valueOf(e.getId()).equals(ref) || e.getUUID().toString().equals(ref)
                        || e.isAlive() && ref.equals(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())))) return e;
            }
        }
        return player(ref);
    }

    private static void command(ServerPlayer player, String text) {
        Main.server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), text);
    }

    /** `suggest [as NAME] /partial command` prints what Tab would offer. */
    private static void suggest(String rest) {
        ServerPlayer player = null;
        if (rest.startsWith("as ")) {
            String[] parts = rest.split(" ", 3);
            player = player(parts[1]);
            rest = parts[2];
        }
        CommandSourceStack source = (player != null ? player : player(null)).createCommandSourceStack();
        String text = rest.startsWith("/") ? rest.substring(1) : rest;
        ParseResults<CommandSourceStack> parse = Main.server().getCommands().getDispatcher().parse(text, source);
        List<String> out = new ArrayList<>();
        for (Suggestion s : Main.server().getCommands().getDispatcher().getCompletionSuggestions(parse).join().getList()) out.add(s.getText());
        Main.print("[suggest] " + String.join(", ", out));
    }

    /** Server ticks at the real pace of 20 a second (the mod times its cooldowns and warmups by the clock). */
    private static void tick(int n) {
        long next = System.nanoTime();
        for (int i = 0; i < n; i++) {
            Main.server().tickServer();
            Main.settle();
            ClientHost.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static void give(ServerPlayer player, String id, int count) {
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).orElse(null);
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        ItemStack stack = new ItemStack(item, count);
        player.getInventory().add(stack);
        Main.print("[host] gave " + count + " " + id + " to " + player.getGameProfile().getName());
    }

    private static void inventory(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty()) out.add(i + ":" + BuiltInRegistries.ITEM.getKey(s.getItem()) + "x" + s.getCount());
        }
        Main.print("[inv " + player.getGameProfile().getName() + "] " + String.join(" ", out));
    }

    private static BlockPos pos(String[] w, int at) {
        return new BlockPos(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    /** The level named at w[at] (a dimension id), else the local player's, else the overworld. */
    private static ServerLevel levelOf(String[] w, int at) {
        if (w.length > at) {
            ServerLevel l = Main.server().getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(w[at])));
            if (l == null) throw new IllegalArgumentException("no such level " + w[at]);
            return l;
        }
        ServerPlayer local = Main.localServerPlayer();
        return local != null ? local.serverLevel() : Main.server().overworld();
    }

    private static BlockState state(String text) {
        try {
            return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), text, false).blockState();
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static void setblock(String[] w) {
        ServerLevel level = levelOf(w, 5);
        level.setBlock(pos(w, 1), state(w[4]), 3);
        Main.print("[host] " + w[4] + " at " + w[1] + " " + w[2] + " " + w[3] + " in " + level.dimension().location());
    }

    /** A right-click on a block with the main hand, as the server handles it. */
    private static void use(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        // The hit always lands at the block's centre on its top face, whatever way the player
        // faces, unlike the game, which takes the face and point from the client's aim.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit));
        if (event.isCanceled()) {
            Main.print("[host] use cancelled");
            return;
        }
        BlockState state = level.getBlockState(pos);
        ItemStack held = player.getMainHandItem();
        // Unlike the game's own handling, sneaking is not checked here. When the block passes,
        // only useWithoutItem follows, and the held item's own use on the block is never tried.
        ItemInteractionResult itemResult = state.useItemOn(held, level, player, InteractionHand.MAIN_HAND, hit);
        if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            InteractionResult result = state.useWithoutItem(level, player, hit);
            Main.print("[host] use " + ServerLevel.stateString(state) + ": " + result);
        } else {
            Main.print("[host] use " + ServerLevel.stateString(state) + " with item: " + itemResult);
        }
    }

    private static void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
        if (event.isCanceled()) {
            Main.print("[host] break cancelled");
            return;
        }
        // Unlike the game's survival breaking, no harvest check is made and the held tool takes no
        // wear. destroyBlock with drops rolls the loot as if with an empty hand.
        if (level.destroyBlock(pos, true) && !player.isCreative()) player.getStats().increment(Stats.BLOCK_MINED.get(state.getBlock()), 1);
        Main.print("[host] broke " + pos.toShortString());
    }

    private static void place(ServerPlayer player, BlockPos pos, String block) {
        ServerLevel level = player.serverLevel();
        BlockState state = state(block);
        BlockEvent.EntityPlaceEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, level.getBlockState(pos.below()), player));
        if (event.isCanceled()) {
            Main.print("[host] place cancelled");
            return;
        }
        // The state is set directly, so no item is taken from the inventory and no placement rules
        // run. The event's placed-against block is always the one below.
        level.setBlock(pos, state, 3);
        Main.print("[host] placed " + block + " at " + pos.toShortString());
    }

    /** A melee hit; the damage is the player's attack damage unless given. */
    private static void attack(ServerPlayer player, Entity target, float damage) {
        float before = target instanceof LivingEntity l ? l.getHealth() : 0.0F;
        // A negative damage means player.attack with the game's own damage calculation. A given
        // damage goes through hurt instead, and the stat counts tenths of health: health 20
        // falling to 14.5 adds round(5.5 × 10) = 55.
        if (damage < 0) player.attack(target);
        else if (target.hurt(player.damageSources().playerAttack(player), damage) && target instanceof LivingEntity l && before > l.getHealth()) {
            player.awardStat(Stats.DAMAGE_DEALT, Math.round((before - l.getHealth()) * 10.0F));
        }
        String health = target instanceof LivingEntity l ? " health " + l.getHealth() : "";
        Main.print("[host] " + player.getGameProfile().getName() + " hit " + target.getName().getString() + health);
    }

    private static void tp(ServerPlayer player, String[] w) {
        ServerLevel level = w.length > 5 ? levelOf(w, 5) : player.serverLevel();
        player.teleportTo(level, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), player.getYRot(), player.getXRot());
    }

    private static void team(ServerPlayer player, String name, @Nullable String color) {
        var scoreboard = Main.server().getScoreboard();
        PlayerTeam team = scoreboard.addPlayerTeam(name);
        if (color != null) team.setColor(ChatFormatting.getByName(color));
        scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
        Main.print("[host] " + player.getGameProfile().getName() + " is in team " + name);
    }

    /** `summon TYPE X Y Z [DIM]` */
    private static void summon(String[] w) {
        ServerLevel level = levelOf(w, 5);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(w[1]));
        Entity e = type == null ? null : type.create(level);
        if (e == null) throw new IllegalArgumentException("unknown entity type " + w[1]);
        // The new entity faces yaw 0 and pitch 0, and unlike /summon no spawn setup runs for mobs.
        e.moveTo(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), 0, 0);
        level.addFreshEntity(e);
        Main.print("[host] summoned " + w[1] + " #" + e.getId());
    }

    /** The entities near the local player (or the overworld spawn), one a line. */
    private static void entities(double radius) {
        ServerPlayer local = Main.localServerPlayer();
        Level level = local != null ? local.level() : Main.server().overworld();
        Vec3 c = local != null ? local.position() : Vec3.atCenterOf(Main.server().overworld().getSharedSpawnPos());
        for (Entity e : level.getEntities((Entity) null, new AABB(c, c).inflate(radius), x -> true)) {
            String health = e instanceof LivingEntity l ? String.format(Locale.ROOT, " health=%.1f/%.1f", l.getHealth(), l.getMaxHealth()) : "";
            Main.print(String.format(Locale.ROOT, "[entity] #%d %s %s at %.1f %.1f %.1f%s", e.getId(),
                    BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()), e.getName().getString(), e.getX(), e.getY(), e.getZ(), health));
        }
    }

    /** Getting into a vehicle (or onto any entity), as NeoForge lets its mount event refuse it. */
    private static void mount(ServerPlayer player, Entity target) {
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(player, target, player.level(), true)).isCanceled()) {
            Main.print("[host] mount cancelled");
            return;
        }
        Main.print("[host] mount: " + player.startRiding(target));
    }

    /** Getting out (sneaking while riding). */
    private static void dismount(ServerPlayer player) {
        Entity vehicle = player.getVehicle();
        if (vehicle == null) throw new IllegalArgumentException(player.getGameProfile().getName() + " rides nothing");
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(player, vehicle, player.level(), false)).isCanceled()) {
            Main.print("[host] dismount cancelled");
            return;
        }
        player.stopRiding();
        Main.print("[host] dismounted");
    }

    /** `send NAME CLASS ARGS...`: the server sends NAME the payload CLASS made by its constructor from the words (numbers, true/false, enum constants, text). */
    private static void send(ServerPlayer player, String[] w) {
        try {
            for (Constructor<?> c : Class.forName(w[2]).getConstructors()) {
                Class<?>[] types = c.getParameterTypes();
                if (types.length != w.length - 3) continue;
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) args[i] = word(types[i], w[i + 3]);
                PacketDistributor.sendToPlayer(player, (CustomPacketPayload) c.newInstance(args));
                return;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make " + w[2] + ": " + e);
        }
        throw new IllegalArgumentException("no constructor of " + w[2] + " takes " + (w.length - 3) + " values");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object word(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type.isEnum()) return Enum.valueOf((Class<? extends Enum>) type, text);
        return text;
    }

    /** A right-click on an entity with the main hand. */
    private static void interact(ServerPlayer player, Entity target) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
        if (event.isCanceled()) {
            Main.print("[host] interact cancelled");
            return;
        }
        Main.print("[host] interact: " + target.interact(player, InteractionHand.MAIN_HAND));
    }

    /** `claim NAME [COUNT] [forceload]`: the player claims COUNT more chunks with Open Parties and Claims, from theirs eastwards. */
    private static void claim(ServerPlayer player, int count, boolean forceload) {
        var claims = OpenPACServerAPI.get(Main.server()).getServerClaimsManager();
        int x = player.blockPosition().getX() >> 4, z = player.blockPosition().getZ() >> 4, done = 0;
        ClaimResult result = ClaimResult.CLAIMED;
        for (int i = 0; done < count; i++) {
            result = claims.tryToClaim(player, player.level().dimension().location().toString(), x + i, z, forceload);
            if (result == ClaimResult.CLAIMED) done++;
            else if (result != ClaimResult.ALREADY_YOURS) break;
        }
        Main.print("[host] " + player.getGameProfile().getName() + " claimed " + done + " chunk(s): " + result);
    }
}
