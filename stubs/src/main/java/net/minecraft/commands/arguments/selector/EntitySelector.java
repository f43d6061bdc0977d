// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector (1.21.1): a player name or @s/@p/@a/@e, resolved when the command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class EntitySelector {
    public static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED =
            new SimpleCommandExceptionType(new LiteralMessage("Selector not allowed"));

    /** Either "@s", "@p", "@a", "@e" or a player name. */
    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    public boolean usesSelector() {
        return text.startsWith("@");
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector() && !source.hasPermission(2)) {
            throw ERROR_SELECTORS_NOT_ALLOWED.create();
        }
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        switch (text) {
            case "@s":
                return source.getEntity() == null ? List.of() : List.of(source.getEntity());
            case "@a":
                return List.copyOf(players);
            // @e looks only in the source's level here, while Minecraft's @e spans every loaded
            // level.
            case "@e": {
                List<Entity> all = new ArrayList<>();
                for (Entity entity : source.getLevel().getAllEntities()) {
                    all.add(entity);
                }
                return all;
            }
            case "@p": {
                if (source.getPlayer() != null) {
                    return List.of(source.getPlayer());
                }
                return players.stream()
                        .min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition())))
                        .map(List::of).orElse(List.of());
            }
            // A UUID string finds no entity here, while Minecraft resolves it to the entity with
            // that UUID.
            default:
                for (ServerPlayer player : players) {
                    if (player.getName().getString().toLowerCase(Locale.ROOT).equals(text.toLowerCase(Locale.ROOT))) {
                        return List.of(player);
                    }
                }
                return List.of();
        }
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : findEntities(source)) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }
}
