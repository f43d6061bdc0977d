/*
 * Registers the server's chat commands on a Brigadier dispatcher. They cover account linking,
 * announcements, bonus claim grants, profiles, the boss arena and editor, teleports and balloon
 * administration. Each command node gates itself with a permission level or a balloon permission
 * check, parses typed arguments, and hands the real work to a manager class. It then reports back
 * through the command source and, for some commands, through packets sent to a player's client.
 * The teleport and bloons trees are built both at command registration and again at server start,
 * and each rebuild first strips any same-named node from the dispatcher root by reflection.
 * Several roots are registered under two literals from one shared builder method.
 */
package com.zalrabex.addons;

import com.zalrabex.addons.balloons.BalloonPermissions;
import com.zalrabex.addons.balloons.BalloonTextFormatter;
import com.zalrabex.addons.boss.BloodfuryArenaManager;
import com.zalrabex.addons.boss.BossEncounterManager;
import com.zalrabex.addons.config.BalloonConfig;
import com.zalrabex.addons.config.BossConfigManager;
import com.zalrabex.addons.config.ProfileRewardsConfig;
import com.zalrabex.addons.config.TeleportConfig;
import com.zalrabex.addons.entity.BalloonEntity;
import com.zalrabex.addons.network.S2CAnnouncementPacket;
import com.zalrabex.addons.network.S2CBossConfigSyncPacket;
import com.zalrabex.addons.network.S2COpenBossEditorPacket;
import com.zalrabex.addons.network.S2COpenChunkShopPacket;
import com.zalrabex.addons.profile.DiscordLevelMath;
import com.zalrabex.addons.server.AuthManager;
import com.zalrabex.addons.server.BalloonManager;
import com.zalrabex.addons.server.OpacClaimsManager;
import com.zalrabex.addons.server.PlaceholderBridge;
import com.zalrabex.addons.server.ProfileRewardsManager;
import com.zalrabex.addons.server.TeleportManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Static handlers on the NeoForge game event bus; the class keeps no mutable state, only constant
 * suggestion lists and suggestion providers built once at class load.
 */
@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.GAME)
public class ModCommands {

    /**
     * LOWEST priority makes this handler run after listeners with higher priority on the same
     * event, so the teleport and bloons overrides inside register can remove and replace nodes
     * those listeners already added under the same names.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The event hands over the dispatcher being filled for this registration pass; everything
        // is added to it directly.
        register(event.getDispatcher());
    }

    /**
     * Runs against the server's live dispatcher and reapplies only the teleport and bloons
     * overrides, so if those names were re-added after the register-commands pass, they are
     * stripped and rebuilt once more before players join.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onServerStartingEnsureCommands(ServerStartingEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getServer().getCommands().getDispatcher();
        registerTeleportCommandsOverride(dispatcher);
        registerBloonsCommandsOverride(dispatcher);
    }

    /**
     * Overrides go first so their removals happen before anything else is added; the remaining
     * roots are registered plainly, and by Brigadier's rules a root with a name that already
     * exists is merged into the existing node rather than replacing it. Each command returns 1 for
     * success and 0 for failure unless noted.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        registerTeleportCommandsOverride(dispatcher);
        registerBloonsCommandsOverride(dispatcher);

        // /bonusclaims
        dispatcher.register(buildBonusClaimsCommand("bonusclaims"));

        // Reload command
        dispatcher.register(Commands.literal("bossconfigreload")
            .requires(source -> source.hasPermission(2))
            .executes(context -> {
                // ReloadResult carries a success flag and the number of bosses loaded, which is
                // fed into the success message.
                BossConfigManager.ReloadResult result = BossConfigManager.reloadConfig();
                if (result.success) {
                    // Passing true to sendSuccess also shows the message to other operators and
                    // writes it to the server log, so config reloads leave an audit trail.
                    context.getSource().sendSuccess(() -> Component.translatable("command.minefield_mods_addons.boss_config_reloaded", result.bossCount), true);
                    // Sync to all players
                    for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
                        // This command builds one sync packet per online player from the freshly
                        // loaded map, while the kragan and arena reload paths call broadcastSync
                        // with the server instead.
                        PacketDistributor.sendToPlayer(player, new S2CBossConfigSyncPacket(BossConfigManager.getBossDataMap()));
                    }
                    return 1;
                } else {
                    context.getSource().sendFailure(Component.translatable("command.minefield_mods_addons.boss_config_reload_failed"));
                    return 0;
                }
            })
        );

        // Boss Editor Command
        dispatcher.register(buildBossEditorCommand("bosseditor"));
        // The same builder produces an independent tree for each alias, so any change to
        // buildBossEditorCommand applies to both names.
        dispatcher.register(buildBossEditorCommand("bossadmin"));

        // /unregister <player>
        dispatcher.register(Commands.literal("unregister")
            .requires(source -> source.hasPermission(4)) // Permission Level 4
            .then(Commands.argument("player", StringArgumentType.string())
                 .suggests((context, builder) -> {
                     // Suggestions come from every name AuthManager returns, not from online
                     // players; builder.suggest adds each name without matching it against the
                     // text typed so far, unlike SharedSuggestionProvider.suggest used elsewhere
                     // in this class.
                     for (String name : AuthManager.getAllPlayerNames()) {
                         builder.suggest(name);
                     }
                     return builder.buildFuture();
                 })
                 .executes(context -> {
                     // string() accepts one unquoted word or a quoted string, so the name is
                     // looked up as typed rather than through an entity selector.
                     String playerName = StringArgumentType.getString(context, "player");
                     // A null result means no account matched the name; it is reported as not
                     // found and nothing is unregistered.
                     UUID targetUuid = AuthManager.findPlayerByName(playerName);
                     
                     if (targetUuid == null) {
                         context.getSource().sendFailure(Component.translatable("chat.minefield.auth.error_player_not_found"));
                         return 0;
                     }
                     
                     // getTextName yields the player's name, or the source's own name when run
                     // from the console, and is recorded as the author of the unregistration.
                     String author = context.getSource().getTextName();
                     AuthManager.unregisterPlayer(targetUuid, author);
                     
                     context.getSource().sendSuccess(() -> Component.translatable("chat.minefield.auth.unregistered"), true);
                     // The escape sequences are ANSI color codes that tint the log prefix in
                     // terminals that render them; the log records the UUID rather than the name
                     // typed.
                     MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Player {} unregistered by {}.", targetUuid, author);
                     return 1;
                 })
            )
        );

        // /vincular
        dispatcher.register(Commands.literal("vincular")
            .executes(context -> {
                // getPlayerOrException throws a command error for non-player sources such as the
                // console, so only players can run /vincular.
                ServerPlayer player = context.getSource().getPlayerOrException();
                
                // The registration check runs before a code is generated, so unregistered players
                // get a specific message instead of the generic code error.
                if (!AuthManager.isRegistered(player.getUUID())) {
                    context.getSource().sendFailure(Component.translatable("chat.minefield.auth.error_not_registered"));
                    return 0;
                }
                
                // Generate code (-1 on failure)
                int code = AuthManager.generateAuthCode(player.getUUID());
                
                if (code == -1) {
                    context.getSource().sendFailure(Component.translatable("chat.minefield.auth.error_auth_code"));
                    return 0;
                }
                
                // Send message with clickable code
                MutableComponent codeComponent = Component.literal(String.valueOf(code))
                    .withStyle(style -> style.withColor(net.minecraft.ChatFormatting.GREEN)
                        .withClickEvent(new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.COPY_TO_CLIPBOARD, String.valueOf(code)))
                        .withHoverEvent(new net.minecraft.network.chat.HoverEvent(net.minecraft.network.chat.HoverEvent.Action.SHOW_TEXT, Component.literal("§7Click para copiar"))));
                
                // The chat line is prefix translation, then the code in green, then suffix
                // translation; clicking the code copies its digits to the clipboard, and hovering
                // shows a short hint.
                net.minecraft.network.chat.Component message = Component.translatable("chat.minefield.auth.vincular_prefix")
                    .append(codeComponent)
                    .append(Component.translatable("chat.minefield.auth.vincular_suffix"));
                
                // The log entry is written before the message is sent, so the code is recorded
                // even if delivery to the client fails.
                AuthManager.appendLog(player.getUUID(), "auth_code", "Auth code generated for Discord linking", player.getName().getString());
                
                // sendSystemMessage goes only to this player, not through sendSuccess, so the code
                // is not echoed to operators or the console.
                player.sendSystemMessage(message);
                // The server log line names the player but leaves out the code itself.
                MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Auth code generated for player {}", player.getName().getString());
                
                return 1;
            })
        );

        // /anuncio all|player|rapido
        dispatcher.register(buildAnnouncementCommand("anuncio"));
        // Second alias for the same announcement tree, with identical arguments and permission.
        dispatcher.register(buildAnnouncementCommand("mfannounce"));

        // /perfil
        dispatcher.register(buildProfileCommand("perfil"));
        // Second alias for the profile tree.
        dispatcher.register(buildProfileCommand("profile"));

        // /arena
        dispatcher.register(buildArenaCommand("arena"));
        // Second alias for the arena tree.
        dispatcher.register(buildArenaCommand("bossarena"));

        // /kragan reload
        dispatcher.register(Commands.literal("kragan")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("reload")
                .executes(ctx -> {
                    // Same reload and result handling as /bossconfigreload, but sync goes through
                    // broadcastSync, and it runs before the success message is sent.
                    BossConfigManager.ReloadResult result = BossConfigManager.reloadConfig();
                    if (result.success) {
                        BossConfigManager.broadcastSync(ctx.getSource().getServer());
                        ctx.getSource().sendSuccess(() -> Component.translatable("command.minefield_mods_addons.boss_config_reloaded", result.bossCount), true);
                        return 1;
                    } else {
                        ctx.getSource().sendFailure(Component.translatable("command.minefield_mods_addons.boss_config_reload_failed"));
                        return 0;
                    }
                })
            )
        );
    }

    /**
     * The bare root has no permission check, so any player can try to enter the lobby; the
     * subcommands need level 2. enterArenaLobby's boolean becomes 1 or 0 for Brigadier.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildArenaCommand(String literal) {
        return Commands.literal(literal)
            .executes(ctx -> {
                ServerPlayer sp = ctx.getSource().getPlayerOrException();
                return BloodfuryArenaManager.enterArenaLobby(sp) ? 1 : 0;
            })
            .then(Commands.literal("resetcooldown")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    // Resets the summon cooldown kept by BossEncounterManager for this server; no
                    // argument selects a boss or player.
                    BossEncounterManager.resetSummonCooldown(ctx.getSource().getServer());
                    ctx.getSource().sendSuccess(() -> Component.translatable("command.minefield_mods_addons.kragan.cooldown_reset"), true);
                    return 1;
                })
            )
            .then(Commands.literal("reload")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    // Identical to /kragan reload, offered here so admins can reload from the
                    // arena command as well.
                    BossConfigManager.ReloadResult result = BossConfigManager.reloadConfig();
                    if (result.success) {
                        BossConfigManager.broadcastSync(ctx.getSource().getServer());
                        ctx.getSource().sendSuccess(() -> Component.translatable("command.minefield_mods_addons.boss_config_reloaded", result.bossCount), true);
                        return 1;
                    } else {
                        ctx.getSource().sendFailure(Component.translatable("command.minefield_mods_addons.boss_config_reload_failed"));
                        return 0;
                    }
                })
            );
    }

    /**
     * Level 2 is required on the root itself, so the command is hidden from players below it in
     * both aliases.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildBossEditorCommand(String literal) {
        return Commands.literal(literal)
            .requires(source -> source.hasPermission(2))
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // Loads the server-side boss config on first use if nothing loaded it yet, so the
                // map sent next is not taken from an unloaded manager.
                if (!BossConfigManager.isConfigLoadedOnServer()) {
                    BossConfigManager.loadConfigOnServer();
                }
                // Packets to one player travel in order over the same connection, so sending the
                // data sync first means it reaches the client before the packet that opens the
                // editor.
                PacketDistributor.sendToPlayer(player,
                    new S2CBossConfigSyncPacket(BossConfigManager.getBossDataMap()));
                // The editor packet carries only the storage-mode label; the boss data itself
                // arrives in the sync packet sent just before.
                PacketDistributor.sendToPlayer(player,
                    new S2COpenBossEditorPacket(BossConfigManager.getStorageModeLabel()));
                return 1;
            });
    }

    /**
     * Any player can open their own profile through the bare root. Viewing another player and
     * reloading need level 2, and resetting rewards or setting test XP needs level 4.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildProfileCommand(String literal) {
        return Commands.literal(literal)
            .executes(ctx -> {
                ServerPlayer viewer = ctx.getSource().getPlayerOrException();
                // Viewer and target are the same player here; the boolean flags and empty string
                // match the other-player branch, so both open the GUI the same way.
                ProfileRewardsManager.openProfileGui(viewer, viewer, false, true, "");
                return 1;
            })
            .then(Commands.literal("reload")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    // Reloads the profile rewards config only; unlike the boss reloads, nothing is
                    // sent to clients afterwards.
                    ProfileRewardsConfig.load();
                    ctx.getSource().sendSuccess(
                        () -> Component.translatable("command.minefield_mods_addons.profile.reloaded"), true);
                    return 1;
                }))
            .then(Commands.literal("resetrewards")
                .requires(source -> source.hasPermission(4))
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        // The count returned by resetRewards is shown in the feedback; the command
                        // still returns 1 even when it is zero.
                        int cleared = ProfileRewardsManager.resetRewards(target.getUUID());
                        ctx.getSource().sendSuccess(
                            () -> Component.translatable("command.minefield_mods_addons.profile.rewards_reset",
                                target.getName().getString(), cleared), true);
                        return 1;
                    })))
            .then(Commands.literal("testxp")
                .requires(source -> source.hasPermission(4))
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("xp", LongArgumentType.longArg(0, 100_000_000L))
                        .executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            // The parser limits xp to 0 through 100,000,000, so negative or larger
                            // values are rejected before this point.
                            long xp = LongArgumentType.getLong(ctx, "xp");
                            // A false result takes the failure branch and returns 0; the level is
                            // only computed on success.
                            boolean ok = ProfileRewardsManager.setLocalTestXp(target, xp);
                            if (ok) {
                                // The level is derived from the same total only to show it in the
                                // feedback message.
                                int lvl = DiscordLevelMath.levelFromTotalXp(xp);
                                ctx.getSource().sendSuccess(
                                    () -> Component.translatable(
                                        "command.minefield_mods_addons.profile.testxp_set",
                                        target.getName().getString(), xp, lvl), true);
                                return 1;
                            }
                            ctx.getSource().sendFailure(Component.translatable(
                                "command.minefield_mods_addons.profile.testxp_mysql_blocked"));
                            return 0;
                        }))))
            .then(Commands.argument("player", EntityArgument.player())
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    // Brigadier tries a literal child first when the next word matches it, so
                    // reload, resetrewards and testxp are never parsed as a player name here; the
                    // viewer must be a player even though the target can be any online player.
                    ServerPlayer viewer = ctx.getSource().getPlayerOrException();
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                    ProfileRewardsManager.openProfileGui(viewer, target, false, true, "");
                    return 1;
                }));
    }

    /**
     * These are only suggestions: estilo is a plain word argument, so a style outside this list is
     * still accepted and passed through to the packet unchanged.
     */
    private static final List<String> BANNER_STYLES = List.of(
        "scp", "scp_safe", "scp_euclid", "scp_keter", "scp_apollyon", "scp_neutralized", "rol", "alerta", "economia", "boss", "info"
    );

    /**
     * Also suggestions only; any single word is sent as the sound id, and rapido uses the auto
     * entry.
     */
    private static final List<String> BANNER_SOUNDS = List.of(
        "auto", "none", "bell", "challenge", "dragon", "coin", "anvil", "evacuation_alert", "scp_alert", "purga_alert",
        "nuclear_destruction_activated", "chaos-insur", "security-force", "problem-control", "desc-30-s", "desc-comp",
        "scp-106", "purga2", "talk_scp_049_1", "talk_scp_049_2", "talk_scp_049_3", "talk_scp_049_4", "talk_scp_049_5", "help", "guard-no", "v020a", "v020d"
    );

    /**
     * SharedSuggestionProvider.suggest keeps only entries that match what the player has typed so
     * far for this argument.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_STYLES = (context, builder) ->
        SharedSuggestionProvider.suggest(BANNER_STYLES, builder);
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_SOUNDS = (context, builder) ->
        SharedSuggestionProvider.suggest(BANNER_SOUNDS, builder);

    /**
     * Three forms: all, player with a target selector, and rapido with a fixed duration and sound.
     * Duration is limited to 2 through 60 seconds. Word arguments cannot contain spaces, while
     * contenido is greedy and takes the rest of the line, so it must stay the last argument.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildAnnouncementCommand(String rootLiteral) {
        return Commands.literal(rootLiteral)
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("all")
                .then(Commands.argument("estilo", StringArgumentType.word())
                    .suggests(SUGGEST_STYLES)
                    .then(Commands.argument("duracion", IntegerArgumentType.integer(2, 60))
                        .then(Commands.argument("sonido", StringArgumentType.word())
                            .suggests(SUGGEST_SOUNDS)
                            .then(Commands.argument("contenido", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    String style = StringArgumentType.getString(ctx, "estilo");
                                    int duration = IntegerArgumentType.getInteger(ctx, "duracion");
                                    String sound = StringArgumentType.getString(ctx, "sonido");
                                    String rawContent = StringArgumentType.getString(ctx, "contenido");
                                    // The online player list is read at execution time; when
                                    // nobody is online, nothing is sent and the result is 0.
                                    List<ServerPlayer> players = ctx.getSource().getServer().getPlayerList().getPlayers();
                                    return broadcastBanner(ctx.getSource(), players, style, duration, sound, rawContent);
                                })
                            )
                        )
                    )
                )
            )
            .then(Commands.literal("player")
                .then(Commands.argument("targets", EntityArgument.players())
                    .then(Commands.argument("estilo", StringArgumentType.word())
                        .suggests(SUGGEST_STYLES)
                        .then(Commands.argument("duracion", IntegerArgumentType.integer(2, 60))
                            .then(Commands.argument("sonido", StringArgumentType.word())
                                .suggests(SUGGEST_SOUNDS)
                                .then(Commands.argument("contenido", StringArgumentType.greedyString())
                                    .executes(ctx -> {
                                        // EntityArgument.getPlayers throws a command error when
                                        // the selector matches no players, so this branch never
                                        // broadcasts to an empty set.
                                        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                                        String style = StringArgumentType.getString(ctx, "estilo");
                                        int duration = IntegerArgumentType.getInteger(ctx, "duracion");
                                        String sound = StringArgumentType.getString(ctx, "sonido");
                                        String rawContent = StringArgumentType.getString(ctx, "contenido");
                                        return broadcastBanner(ctx.getSource(), targets, style, duration, sound, rawContent);
                                    })
                                )
                            )
                        )
                    )
                )
            )
            .then(Commands.literal("rapido")
                .then(Commands.argument("estilo", StringArgumentType.word())
                    .suggests(SUGGEST_STYLES)
                    .then(Commands.argument("contenido", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            String style = StringArgumentType.getString(ctx, "estilo");
                            String rawContent = StringArgumentType.getString(ctx, "contenido");
                            List<ServerPlayer> players = ctx.getSource().getServer().getPlayerList().getPlayers();
                            // The quick form fixes the duration at 8 seconds and the sound at
                            // auto, the same values a full command would pass explicitly.
                            return broadcastBanner(ctx.getSource(), players, style, 8, "auto", rawContent);
                        })
                    )
                )
            );
    }

    /**
     * Splits the content into title and message once, then resolves placeholders separately for
     * every recipient before sending each one its own packet. Returns the number of packets sent.
     */
    private static int broadcastBanner(CommandSourceStack source, Collection<ServerPlayer> targets, String style, int durationSeconds, String soundId, String rawContent) {
        String rawTitle = "";
        String rawMessage = rawContent;
        // Only the first pipe counts; without one, the title stays empty and the message is the
        // whole content, untrimmed.
        int pipeIndex = rawContent.indexOf('|');
        if (pipeIndex >= 0) {
            // Example: "Evento | Abre ya | hoy" gives title "Evento" and message "Abre ya | hoy";
            // text after later pipes stays in the message.
            rawTitle = rawContent.substring(0, pipeIndex).trim();
            rawMessage = rawContent.substring(pipeIndex + 1).trim();
        }

        int sentCount = 0;
        for (ServerPlayer target : targets) {
            // Placeholders are resolved per target, so each player sees values for themselves
            // rather than for the sender.
            String resolvedTitle = PlaceholderBridge.formatText(target, rawTitle);
            String resolvedMessage = PlaceholderBridge.formatText(target, rawMessage);
            PacketDistributor.sendToPlayer(target, new S2CAnnouncementPacket(style, resolvedTitle, resolvedMessage, soundId, durationSeconds));
            sentCount++;
        }

        // sentCount changes inside the loop, so an effectively final copy is needed for the
        // message lambda to capture.
        int total = sentCount;
        source.sendSuccess(() -> Component.translatable("command.minefield_mods_addons.announcement_sent", total), true);
        // The count becomes the command result, so a player-less broadcast returns 0 even though a
        // success message is shown.
        return total;
    }

    /**
     * Suggestions only: placeholder is a greedy string, so any text is accepted and passed to
     * resolveBonusMultiplier as is.
     */
    private static final List<String> MULTIPLIER_PLACEHOLDERS = List.of(
        "%mycommand_playerdata_bonus_multiplier%",
        "bonus_multiplier"
    );

    private static final SuggestionProvider<CommandSourceStack> SUGGEST_MULTIPLIER_VARS = (context, builder) ->
        SharedSuggestionProvider.suggest(MULTIPLIER_PLACEHOLDERS, builder);

    /**
     * Whole tree needs level 2. The bare player form and the add form take the same arguments and
     * call the same grant method; the amount ranges from -100000 to 100000, so a negative value
     * removes claims. set replaces the bonus with a value from 0 to 100000, and info only reports.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildBonusClaimsCommand(String literal) {
        return Commands.literal(literal)
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("cantidad", IntegerArgumentType.integer(-100000, 100000))
                    .executes(ctx -> executeGrantBonusClaims(
                        ctx.getSource(),
                        EntityArgument.getPlayer(ctx, "player"),
                        IntegerArgumentType.getInteger(ctx, "cantidad"),
                        false,
                        null
                    ))
                    .then(Commands.argument("usar_multiplicador", BoolArgumentType.bool())
                        .executes(ctx -> executeGrantBonusClaims(
                            ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "player"),
                            IntegerArgumentType.getInteger(ctx, "cantidad"),
                            BoolArgumentType.getBool(ctx, "usar_multiplicador"),
                            null
                        ))
                        .then(Commands.argument("placeholder", StringArgumentType.greedyString())
                            .suggests(SUGGEST_MULTIPLIER_VARS)
                            .executes(ctx -> executeGrantBonusClaims(
                                ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player"),
                                IntegerArgumentType.getInteger(ctx, "cantidad"),
                                BoolArgumentType.getBool(ctx, "usar_multiplicador"),
                                StringArgumentType.getString(ctx, "placeholder")
                            ))
                        )
                    )
                )
            )
            .then(Commands.literal("add")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("cantidad", IntegerArgumentType.integer(-100000, 100000))
                        .executes(ctx -> executeGrantBonusClaims(
                            ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "player"),
                            IntegerArgumentType.getInteger(ctx, "cantidad"),
                            false,
                            null
                        ))
                        .then(Commands.argument("usar_multiplicador", BoolArgumentType.bool())
                            .executes(ctx -> executeGrantBonusClaims(
                                ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player"),
                                IntegerArgumentType.getInteger(ctx, "cantidad"),
                                BoolArgumentType.getBool(ctx, "usar_multiplicador"),
                                null
                            ))
                            .then(Commands.argument("placeholder", StringArgumentType.greedyString())
                                .suggests(SUGGEST_MULTIPLIER_VARS)
                                .executes(ctx -> executeGrantBonusClaims(
                                    ctx.getSource(),
                                    EntityArgument.getPlayer(ctx, "player"),
                                    IntegerArgumentType.getInteger(ctx, "cantidad"),
                                    BoolArgumentType.getBool(ctx, "usar_multiplicador"),
                                    StringArgumentType.getString(ctx, "placeholder")
                                ))
                            )
                        )
                    )
                )
            )
            .then(Commands.literal("set")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("cantidad", IntegerArgumentType.integer(0, 100000))
                        .executes(ctx -> {
                            // The set range starts at 0, so this branch cannot drive the bonus
                            // negative the way a negative add can.
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                            int val = IntegerArgumentType.getInteger(ctx, "cantidad");
                            // setBonusClaims returns the updated claim stats, which both the
                            // client feedback and the admin message read from.
                            var stats = OpacClaimsManager.setBonusClaims(target, val);
                            // The player's client gets a feedback packet with the new stats and an
                            // empty message text, unlike grants, which include a translated line.
                            PacketDistributor.sendToPlayer(target, S2COpenChunkShopPacket.forFeedback(stats, true, ""));
                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                "command.minefield_mods_addons.bonus_claims.set",
                                target.getName().getString(), stats.bonusClaims(), stats.totalClaims()
                            ), true);
                            return 1;
                        })
                    )
                )
            )
            .then(Commands.literal("info")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                        // Stats are read directly without changes; used, default, bonus and total
                        // claims all come from this one snapshot.
                        var stats = OpacClaimsManager.getClaimStats(target);
                        // A null placeholder asks resolveBonusMultiplier for its default lookup,
                        // the same one used by grants that set the multiplier flag without a
                        // placeholder.
                        double mult = PlaceholderBridge.resolveBonusMultiplier(target, null);
                        // false keeps this report with the caller only; it is neither broadcast to
                        // operators nor logged like the changing commands.
                        ctx.getSource().sendSuccess(() -> Component.translatable(
                            "command.minefield_mods_addons.bonus_claims.info",
                            target.getName().getString(), stats.usedClaims(), stats.defaultClaims(),
                            stats.bonusClaims(), stats.totalClaims(), String.valueOf(mult)
                        ), false);
                        return 1;
                    })
                )
            );
    }

    /**
     * Computes the amount to grant, applies it through OpacClaimsManager, then tells three
     * parties: the target's client through a feedback packet, the command source, and the target
     * in chat.
     */
    private static int executeGrantBonusClaims(
        CommandSourceStack source,
        ServerPlayer target,
        int baseAmount,
        boolean useMultiplier,
        String customPlaceholder
    ) {
        // Without the multiplier flag these defaults pass through unchanged, so the amount applied
        // is exactly the typed base.
        double multiplier = 1.0;
        int finalAmount = baseAmount;

        if (useMultiplier) {
            multiplier = PlaceholderBridge.resolveBonusMultiplier(target, customPlaceholder);
            // Math.round returns a long that is narrowed to int. Example: base 5 with multiplier
            // 1.5 gives 7.5, which rounds to 8; base 10 with 0.25 gives 2.5, which rounds to 3.
            finalAmount = (int) Math.round(baseAmount * multiplier);
            // Only positive bases are raised to 1: base 3 with multiplier 0.1 gives 0.3, which
            // rounds to 0 and is lifted to 1. Base -3 with 0.1 rounds -0.3 to 0 and stays 0.
            if (baseAmount > 0 && finalAmount < 1) {
                finalAmount = 1;
            }
        }

        // The amount may be negative or zero and is applied as is; the returned stats already
        // reflect the change.
        var updatedStats = OpacClaimsManager.addBonusClaims(target, finalAmount);

        // Effectively final copies so the feedback lambdas below can capture the final amount and
        // multiplier.
        int granted = finalAmount;
        double usedMult = multiplier;
        // The translated text is flattened to a plain string on the server, because the feedback
        // packet carries a string rather than a component.
        Component feedbackForGui = Component.translatable(
            "gui.minefield.chunk_shop.msg.purchase_success",
            granted,
            updatedStats.totalClaims()
        );
        PacketDistributor.sendToPlayer(target, S2COpenChunkShopPacket.forFeedback(updatedStats, true, feedbackForGui.getString()));

        // The multiplied message also reports the typed base and the multiplier, so admins can see
        // how the granted number was reached.
        if (useMultiplier) {
            source.sendSuccess(() -> Component.translatable(
                "command.minefield_mods_addons.bonus_claims.granted_multiplied",
                granted, baseAmount, String.valueOf(usedMult), target.getName().getString(),
                updatedStats.bonusClaims(), updatedStats.totalClaims()
            ), true);
        } else {
            source.sendSuccess(() -> Component.translatable(
                "command.minefield_mods_addons.bonus_claims.granted",
                granted, target.getName().getString(),
                updatedStats.bonusClaims(), updatedStats.totalClaims()
            ), true);
        }

        // The target always gets a chat line with the granted amount and the new default, bonus
        // and total claims, whoever ran the command.
        target.sendSystemMessage(Component.translatable(
            "chat.minefield.chunk_shop.bonus_received",
            granted,
            updatedStats.defaultClaims(),
            updatedStats.bonusClaims(),
            updatedStats.totalClaims()
        ));

        // The result is never below 1: a grant of 0 returns 1 and a grant of -5 returns 5, so
        // removals also count as success.
        return Math.max(1, Math.abs(granted));
    }

    // ── Remover y re-registrar comandos teleport ──

    public static void registerTeleportCommandsOverride(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every listed name is stripped from the root before being rebuilt below. Without this,
        // register would merge into an existing node of the same name and keep its old
        // requirements and subcommands.
        String[] teleportCmds = {
            "tpa", "back", "tpaccept", "tpdeny", "tpayes", "tpano",
            "spawn", "setspawn", "home", "sethome", "delhome", "homes"
        };
        // Removal for a name that was never registered leaves the maps unchanged, so this loop
        // also works on the first run.
        for (String cmd : teleportCmds) {
            removeCommandFromRoot(dispatcher, cmd);
        }

        // /tpa [target]
        dispatcher.register(Commands.literal("tpa")
            .executes(ctx -> {
                // Without a target, /tpa opens the request GUI instead of sending a request
                // directly.
                ServerPlayer sender = ctx.getSource().getPlayerOrException();
                TeleportManager.openTpaGui(sender);
                return 1;
            })
            .then(Commands.argument("target", EntityArgument.player())
                .executes(ctx -> {
                    ServerPlayer sender = ctx.getSource().getPlayerOrException();
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                    // The manager's return value becomes the command result, so success or failure
                    // is decided there.
                    return TeleportManager.sendTpaRequest(sender, target);
                })
            )
        );

        // /back
        dispatcher.register(Commands.literal("back")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // Any player can use /back; there is no permission check on this node.
                return TeleportManager.executeBack(player);
            })
        );

        // /spawn
        dispatcher.register(Commands.literal("spawn")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // Teleports through TeleportManager; the command returns whatever that call
                // reports.
                return TeleportManager.executeSpawn(player);
            })
        );

        // /setspawn (OP 2)
        dispatcher.register(Commands.literal("setspawn")
            .requires(source -> source.hasPermission(2))
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // Only the level 2 check above guards this; the spawn point comes from the player
                // running it.
                return TeleportManager.setSpawn(player);
            })
        );

        // Shared by /home and /delhome. Non-player sources get an empty suggestion list because
        // home names are looked up by the source entity's UUID.
        SuggestionProvider<CommandSourceStack> suggestHomes = (ctx, builder) -> {
            net.minecraft.world.entity.Entity sourceEntity = ctx.getSource().getEntity();
            if (sourceEntity instanceof ServerPlayer player) {
                // The list is filtered against the typed text by SharedSuggestionProvider.suggest.
                return SharedSuggestionProvider.suggest(TeleportManager.getPlayerHomeNames(player.getUUID()), builder);
            }
            return builder.buildFuture();
        };

        // /sethome [nombre]
        dispatcher.register(Commands.literal("sethome")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // A null name lets TeleportManager choose the home name when none is typed.
                return TeleportManager.executeSetHome(player, null);
            })
            .then(Commands.argument("nombre", StringArgumentType.word())
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // word() stops at spaces, so home names given here are single words.
                    String name = StringArgumentType.getString(ctx, "nombre");
                    return TeleportManager.executeSetHome(player, name);
                })
            )
        );

        // /home [nombre]
        dispatcher.register(Commands.literal("home")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // Same null-name convention as /sethome when no name is given.
                return TeleportManager.executeHome(player, null);
            })
            .then(Commands.argument("nombre", StringArgumentType.word())
                .suggests(suggestHomes)
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    String name = StringArgumentType.getString(ctx, "nombre");
                    return TeleportManager.executeHome(player, name);
                })
            )
        );

        // /delhome <nombre>
        dispatcher.register(Commands.literal("delhome")
            .then(Commands.argument("nombre", StringArgumentType.word())
                .suggests(suggestHomes)
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    String name = StringArgumentType.getString(ctx, "nombre");
                    // /delhome has no bare form, so a name is always required.
                    return TeleportManager.executeDelHome(player, name);
                })
            )
        );

        // /homes
        dispatcher.register(Commands.literal("homes")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // Lists the caller's homes; nothing here limits or pages the output.
                return TeleportManager.executeListHomes(player);
            })
        );

        // /tpaccept y /tpayes
        dispatcher.register(buildTpResponseCommand("tpaccept", true));
        // /tpayes is an alias built the same way as /tpaccept.
        dispatcher.register(buildTpResponseCommand("tpayes", true));

        // /tpdeny y /tpano
        dispatcher.register(buildTpResponseCommand("tpdeny", false));
        // /tpano mirrors /tpdeny.
        dispatcher.register(buildTpResponseCommand("tpano", false));

        // /tpaconfigreload
        removeCommandFromRoot(dispatcher, "tpaconfigreload");
        // tpaconfigreload is removed separately because it is not in the teleport name list above.
        dispatcher.register(Commands.literal("tpaconfigreload")
            .requires(source -> source.hasPermission(2))
            .executes(ctx -> {
                // Reloads the teleport config; nothing is sent to clients.
                TeleportConfig.load();
                ctx.getSource().sendSuccess(() -> Component.translatable("command.minefield_mods_addons.tpa_config_reloaded"), true);
                return 1;
            })
        );
    }

    /**
     * The accept flag is fixed when the tree is built and captured by both lambdas, so one builder
     * serves the accept and deny aliases.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildTpResponseCommand(String literal, boolean accept) {
        return Commands.literal(literal)
            .executes(ctx -> {
                ServerPlayer target = ctx.getSource().getPlayerOrException();
                // A null request id is passed when none is typed; the id form passes the typed
                // word as is.
                return accept
                        ? TeleportManager.acceptTpaRequest(target, null)
                        : TeleportManager.denyTpaRequest(target, null);
            })
            .then(Commands.argument("requestId", StringArgumentType.word())
                .executes(ctx -> {
                    ServerPlayer target = ctx.getSource().getPlayerOrException();
                    String reqId = StringArgumentType.getString(ctx, "requestId");
                    return accept
                            ? TeleportManager.acceptTpaRequest(target, reqId)
                            : TeleportManager.denyTpaRequest(target, reqId);
                })
            );
    }

    // ── Bloons admin — reemplaza el árbol /bloons existente ──

    private static final SuggestionProvider<CommandSourceStack> SUGGEST_ALL_BALLOONS = (ctx, builder) -> {
        // Ensures the balloon config is loaded before the list is read, so suggestions work even
        // if nothing loaded it yet.
        BalloonConfig.ensureLoaded();
        // Only ids are offered, in the order getAllBalloons returns them.
        List<String> ids = BalloonConfig.getAllBalloons().stream()
            .map(b -> b.id)
            .toList();
        return SharedSuggestionProvider.suggest(ids, builder);
    };

    /**
     * Fixed hex suggestions only; the color argument is greedy and parsed later, so any text can
     * be typed.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_BALLOON_COLORS = (ctx, builder) ->
        SharedSuggestionProvider.suggest(List.of("#FF4D6D", "#38BDF8", "#34D399", "#FBBF24", "#A855F7", "#FFFFFF"), builder);

    /**
     * Both bloons and balloons are stripped, but only bloons is registered again, so after this no
     * balloons root remains from any source.
     */
    public static void registerBloonsCommandsOverride(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Remover árbol existente con id "bloons" o "balloons"
        removeCommandFromRoot(dispatcher, "bloons");
        removeCommandFromRoot(dispatcher, "balloons");

        dispatcher.register(buildBloonsAdminCommand("bloons"));
    }

    /**
     * The root is visible to anyone who passes at least one of the three permission checks; each
     * branch then rechecks its own permission, so holding only bloons.reload exposes just the
     * reload branch.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildBloonsAdminCommand(String literal) {
        return Commands.literal(literal)
            .requires(src -> BalloonPermissions.checkCommandPermission(src, "bloons.force", false)
                || BalloonPermissions.checkCommandPermission(src, "bloons.admin", false)
                || BalloonPermissions.checkCommandPermission(src, "bloons.reload", false))
            // /bloons force equip|unequip <player> ...
            .then(Commands.literal("force")
                .requires(src -> BalloonPermissions.checkCommandPermission(src, "bloons.force", false))
                .then(Commands.literal("equip")
                    .then(Commands.argument("jugador", EntityArgument.player())
                        .then(Commands.argument("id", StringArgumentType.word())
                            .suggests(SUGGEST_ALL_BALLOONS)
                            .executes(ctx -> executeForceEquip(ctx.getSource(), EntityArgument.getPlayer(ctx, "jugador"),
                                StringArgumentType.getString(ctx, "id"), -1))
                            .then(Commands.argument("color", StringArgumentType.greedyString())
                                .suggests(SUGGEST_BALLOON_COLORS)
                                .executes(ctx -> executeForceEquip(ctx.getSource(), EntityArgument.getPlayer(ctx, "jugador"),
                                    StringArgumentType.getString(ctx, "id"),
                                    BalloonTextFormatter.parseRgb(StringArgumentType.getString(ctx, "color"), -1)))))))
                .then(Commands.literal("unequip")
                    .then(Commands.argument("jugador", EntityArgument.player())
                        .executes(ctx -> {
                            // Without an id, every balloon on the target is removed; the id form
                            // below removes one.
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "jugador");
                            // The result carries a success flag and a chat message; the message is
                            // only shown on failure.
                            var out = BalloonManager.unequipAllBalloons(target, false);
                            if (out.success()) {
                                ctx.getSource().sendSuccess(
                                    () -> Component.translatable(
                                        "command.minefield_mods_addons.balloons.force_unequipped",
                                        target.getName().getString()), true);
                                return 1;
                            }
                            // On failure the manager's own message is relayed as the error, and 0
                            // is returned.
                            ctx.getSource().sendFailure(out.chatMessage());
                            return 0;
                        })
                        .then(Commands.argument("id", StringArgumentType.word())
                            .suggests(SUGGEST_ALL_BALLOONS)
                            .executes(ctx -> {
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "jugador");
                                String id = StringArgumentType.getString(ctx, "id");
                                // Unequips only the named balloon; on success the same feedback
                                // key as unequip-all is used.
                                var out = BalloonManager.unequipSingleBalloon(target, id, false);
                                if (out.success()) {
                                    ctx.getSource().sendSuccess(
                                        () -> Component.translatable(
                                            "command.minefield_mods_addons.balloons.force_unequipped",
                                            target.getName().getString()), true);
                                    return 1;
                                }
                                ctx.getSource().sendFailure(out.chatMessage());
                                return 0;
                            }))))
            )
            // /bloons spawn <id> <pos> [color]
            .then(Commands.literal("spawn")
                .requires(src -> BalloonPermissions.checkCommandPermission(src, "bloons.admin", false))
                .then(Commands.argument("id", StringArgumentType.word())
                    .suggests(SUGGEST_ALL_BALLOONS)
                    .then(Commands.argument("pos", Vec3Argument.vec3())
                        .executes(ctx -> executeSpawnStatic(ctx.getSource(),
                            StringArgumentType.getString(ctx, "id"),
                            Vec3Argument.getVec3(ctx, "pos"), -1))
                        .then(Commands.argument("color", StringArgumentType.greedyString())
                            .suggests(SUGGEST_BALLOON_COLORS)
                            .executes(ctx -> executeSpawnStatic(ctx.getSource(),
                                StringArgumentType.getString(ctx, "id"),
                                Vec3Argument.getVec3(ctx, "pos"),
                                BalloonTextFormatter.parseRgb(StringArgumentType.getString(ctx, "color"), -1)))))))
            // /bloons remove <radio>
            .then(Commands.literal("remove")
                .requires(src -> BalloonPermissions.checkCommandPermission(src, "bloons.admin", false))
                .then(Commands.argument("radio", DoubleArgumentType.doubleArg(0.5, 256.0))
                    .executes(ctx -> {
                        // The parser limits the radius to 0.5 through 256 blocks.
                        double radius = DoubleArgumentType.getDouble(ctx, "radio");
                        // Level and center come from the command source, so execute can shift
                        // where the search happens.
                        net.minecraft.server.level.ServerLevel level = ctx.getSource().getLevel();
                        net.minecraft.world.phys.Vec3 center = ctx.getSource().getPosition();
                        // Returns how many static balloons were removed inside the radius; 0 leads
                        // to the failure message.
                        int removed = BalloonManager.removeStaticBalloons(level, center, radius);
                        // Locale.ROOT keeps a dot as the decimal point whatever the server locale,
                        // so radius 12 is shown as 12.0.
                        if (removed > 0) {
                            ctx.getSource().sendSuccess(
                                () -> Component.translatable(
                                    "command.minefield_mods_addons.balloons.removed_static",
                                    removed, String.format(java.util.Locale.ROOT, "%.1f", radius)), true);
                            // The count removed becomes the command result rather than a flat 1.
                            return removed;
                        }
                        ctx.getSource().sendFailure(Component.translatable(
                            "command.minefield_mods_addons.balloons.none_in_radius",
                            String.format(java.util.Locale.ROOT, "%.1f", radius)));
                        return 0;
                    })))
            // /bloons reload
            .then(Commands.literal("reload")
                .requires(src -> BalloonPermissions.checkCommandPermission(src, "bloons.reload", false))
                .executes(ctx -> {
                    // Reload runs first, so the count read next reflects the new config.
                    BalloonManager.reloadAll(ctx.getSource().getServer());
                    int count = BalloonConfig.getAllBalloons().size();
                    ctx.getSource().sendSuccess(
                        () -> Component.translatable("command.minefield_mods_addons.balloons.reloaded", count), true);
                    return 1;
                })
            );
    }

    /**
     * Shared by both force equip forms; customRgb is -1 when no color is typed, and -1 is also the
     * fallback passed to parseRgb.
     */
    private static int executeForceEquip(CommandSourceStack source, ServerPlayer target, String id, int customRgb) {
        // The two boolean arguments are fixed for forced equips; the command returns 1 or 0 from
        // the result's success flag.
        var out = BalloonManager.equipBalloon(target, id, customRgb, true, false);
        if (out.success()) {
            source.sendSuccess(
                () -> Component.translatable("command.minefield_mods_addons.balloons.force_equipped", id, target.getName().getString()), true);
            return 1;
        }
        source.sendFailure(out.chatMessage());
        return 0;
    }

    /**
     * Spawns a static balloon at the given position in the source's level; any null result is
     * reported with the not-found message for the id.
     */
    private static int executeSpawnStatic(CommandSourceStack source, String id, Vec3 pos, int customRgb) {
        net.minecraft.server.level.ServerLevel level = source.getLevel();
        BalloonEntity spawned = BalloonManager.spawnStaticBalloon(level, id, pos, customRgb);
        if (spawned == null) {
            source.sendFailure(Component.translatable("chat.minefield.balloons.not_found", id));
            return 0;
        }
        // Coordinates are formatted with two decimals under Locale.ROOT, so x 10.5 is shown as
        // 10.50.
        source.sendSuccess(
            () -> Component.translatable(
                "command.minefield_mods_addons.balloons.spawned_static",
                id,
                String.format(java.util.Locale.ROOT, "%.2f", pos.x),
                String.format(java.util.Locale.ROOT, "%.2f", pos.y),
                String.format(java.util.Locale.ROOT, "%.2f", pos.z)), true);
        return 1;
    }

    /**
     * Brigadier's CommandNode keeps each child in its children map and also in the literals or
     * arguments map, keyed by name, so the name is removed from all three to drop the node
     * cleanly.
     */
    private static void removeCommandFromRoot(CommandDispatcher<CommandSourceStack> dispatcher, String literal) {
        // Removes the named entry from the root node's internal maps via reflection.
        try {
            // The root's type is used raw because the reflected maps are reached through
            // CommandNode regardless of the source type.
            RootCommandNode root = dispatcher.getRoot();
            String[] fieldNames = { "children", "literals", "arguments" };
            for (String fieldName : fieldNames) {
                try {
                    // The fields are declared on CommandNode, which the root node extends; a field
                    // name missing from the library being used is skipped and the rest are still
                    // tried.
                    Field f = CommandNode.class.getDeclaredField(fieldName);
                    // setAccessible can fail under module access rules; that failure reaches the
                    // outer catch, which logs a warning instead of stopping registration.
                    f.setAccessible(true);
                    Object mapObj = f.get(root);
                    // The pattern check skips a field that turns out not to hold a Map instead of
                    // failing.
                    if (mapObj instanceof Map<?, ?> map) {
                        // Removing a key that is absent has no effect, so names that were never
                        // registered pass through safely.
                        map.remove(literal);
                    }
                } catch (NoSuchFieldException ignored) {}
            }
        } catch (Throwable t) {
            // After a failed removal the caller still registers its tree, which then merges into
            // the existing node under Brigadier's rules.
            MineFieldModsAddons.LOGGER.warn("[MineField Mods Addons] Could not remove existing command node '{}': {}", literal, t.getMessage());
        }
    }
}
