/*
 * Defines the handshake packets that let a dedicated server confirm each joining player by a
 * client-held token. The server sends an empty query, the client answers with its UUID and token,
 * and the response handler decides through AuthManager whether to register, verify or disconnect
 * the player. A registered player whose token fails can still get in if the connection IP matches
 * the stored one; the server then issues a fresh token through the sync packet. A per-IP account
 * limit from AuthConfig is checked on registration and whenever a verified player arrives from a
 * new IP.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.MineFieldModsAddons;
import com.zalrabex.addons.config.AuthConfig;
import com.zalrabex.addons.server.AuthManager;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class AuthPackets {

    /**
     * Only holds nested packet records and static helpers, so it is never instantiated.
     */
    private AuthPackets() {}

    /** Extract the player's IP from their connection */
    private static String getPlayerIp(ServerPlayer player) {
        // A non-socket remote address makes the cast throw, and an unresolved address makes the
        // lookup throw; both land in the catch.
        try {
            var addr = (InetSocketAddress) player.connection.getRemoteAddress();
            return addr.getAddress().getHostAddress();
        } catch (Exception e) {
            // Every connection whose address can't be read shares this one value, so such players
            // are counted together against the per-IP limit.
            return "0.0.0.0";
        }
    }

    // S2C: Server asks client for auth token
    public record ServerAuthQueryPacket() implements CustomPacketPayload {
        /**
         * Carries no data; its arrival alone tells the client to reply with a
         * ClientAuthResponsePacket.
         */
        public static final CustomPacketPayload.Type<ServerAuthQueryPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "auth_query"));
        /**
         * The unit codec writes no bytes and decodes to this single shared instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerAuthQueryPacket> STREAM_CODEC =
            StreamCodec.unit(new ServerAuthQueryPacket());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // S2C: Sync refreshed auth token to client
    public record S2CSyncTokenPacket(String token) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CSyncTokenPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "sync_token"));
        /**
         * Sends just the new token string, which the client is expected to store in place of its
         * old one.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CSyncTokenPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CSyncTokenPacket::token, S2CSyncTokenPacket::new
        );
        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // C2S: Client responds with auth token
    public record ClientAuthResponsePacket(UUID playerUuid, String token) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ClientAuthResponsePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "auth_response"));
        /**
         * The UUID travels as its text form, so a malformed string makes UUID.fromString throw and
         * the payload fails to decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClientAuthResponsePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.map(UUID::fromString, UUID::toString), ClientAuthResponsePacket::playerUuid,
            ByteBufCodecs.STRING_UTF8, ClientAuthResponsePacket::token,
            ClientAuthResponsePacket::new
        );
        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * Checks run in a fixed order: server kind, storage availability, UUID match, then either
         * the verify path for known players or the register path for new ones. Each failure
         * disconnects with its own translated reason.
         */
        public static void handle(ClientAuthResponsePacket packet, IPayloadContext context) {
            // Moves the work off the network thread onto the main thread before any player or
            // storage state is touched.
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    // When the server is known and is not dedicated (an integrated single-player
                    // server), the response is ignored; a null server still goes on to the checks.
                    if (player.getServer() != null && !player.getServer().isDedicatedServer()) return;
                    
                    // Runs before anything reads stored accounts, so an unavailable store ends in
                    // a disconnect rather than a false "not registered" and a duplicate
                    // registration.
                    if (!AuthManager.ensureAvailable()) {
                        player.connection.disconnect(Component.translatable("chat.minefield.auth.error_storage_unavailable"));
                        return;
                    }

                    // Rejects a response claiming another player's UUID, so one client can't
                    // register or verify a token under someone else's account.
                    if (!player.getUUID().equals(packet.playerUuid)) {
                        player.connection.disconnect(Component.translatable("chat.minefield.auth.error_uuid_mismatch"));
                        return;
                    }

                    // Registered players take the verify path; unknown UUIDs fall through to
                    // registration below.
                    if (AuthManager.isRegistered(player.getUUID())) {
                        boolean verified = AuthManager.verifyPlayer(player.getUUID(), packet.token);
                        if (!verified) {
                            String ip = getPlayerIp(player);
                            String storedIp = AuthManager.getPlayerIp(player.getUUID());
                            // IP fallback: with a bad token but the same IP as stored, the player
                            // is accepted and sent a new token. A null stored IP never matches, so
                            // a player with no recorded IP can't use this path.
                            if (ip.equals(storedIp) && storedIp != null) {
                                String newToken = AuthManager.refreshPlayerToken(player.getUUID());
                                if (newToken != null) {
                                    // The new token is sent only if the refresh gave one, yet the
                                    // player is marked verified either way.
                                    PacketDistributor.sendToPlayer(player, new S2CSyncTokenPacket(newToken));
                                }
                                verified = true;
                                MineFieldModsAddons.LOGGER.warn("\u001B[33m[MineField Mods Addons]\u001B[0m Auth - Player {} authenticated by IP match (token invalid, same IP {})", player.getName().getString(), ip);
                            } else {
                                MineFieldModsAddons.LOGGER.warn("\u001B[33m[MineField Mods Addons]\u001B[0m Auth - Player {} token rejected and IP mismatch (connecting: {}, stored: {})",
                                    player.getName().getString(), ip, storedIp != null ? storedIp : "none");
                            }
                        }

                        if (verified) {
                            String ip = getPlayerIp(player);
                            String storedIp = AuthManager.getPlayerIp(player.getUUID());
                            int maxAccounts = AuthConfig.getMaxAccountsPerIp();

                            // The limit is checked only when the IP differs from the stored one,
                            // because at the stored IP the player is already counted. Example: max
                            // 3, stored IP A, connecting from B where 3 accounts already sit, so 3
                            // >= 3 and the player is disconnected.
                            if (!ip.equals(storedIp) && AuthManager.countAccountsByIp(ip) >= maxAccounts) {
                                MineFieldModsAddons.LOGGER.warn("\u001B[33m[MineField Mods Addons]\u001B[0m Auth - IP limit exceeded for {}: {} has {} accounts (max {}), and IP changed from {} to {}", 
                                    player.getName().getString(), ip, AuthManager.countAccountsByIp(ip), maxAccounts, storedIp, ip);
                                player.connection.disconnect(Component.translatable("chat.minefield.auth.error_ip_limit", maxAccounts));
                                return;
                            }
                            // Records the current IP only after the limit check passes, so the
                            // next login's IP fallback compares against this connection.
                            AuthManager.updateIp(player.getUUID(), ip);
                            MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Auth - Player {} authenticated successfully", player.getName().getString());
                            
                            player.sendSystemMessage(Component.translatable("chat.minefield.auth.authenticated"));
                            
                            // Discord link reminder for unlinked verified players
                            if (!AuthManager.hasDiscordLinked(player.getUUID())) {
                                // A green "/vincular" piece that, when clicked, puts the command
                                // into the chat box without sending it, with a hover hint.
                                MutableComponent vincular = Component.literal("/vincular")
                                    .withStyle(s -> s.withColor(ChatFormatting.GREEN)
                                        .withClickEvent(new ClickEvent(
                                            ClickEvent.Action.SUGGEST_COMMAND, "/vincular"))
                                        .withHoverEvent(new HoverEvent(
                                            HoverEvent.Action.SHOW_TEXT,
                                            Component.literal("§7Click para escribir"))));
                                // Prefix, clickable command and suffix are joined into a single
                                // chat message.
                                player.sendSystemMessage(
                                    Component.translatable("chat.minefield.auth.discord_prompt_prefix")
                                        .append(vincular)
                                        .append(Component.translatable("chat.minefield.auth.discord_prompt_suffix")));
                            }
                        } else {
                            // Reached when the token failed and the IP fallback did not apply.
                            player.connection.disconnect(Component.translatable("chat.minefield.auth.error_wrong_token"));
                        }
                    } else {
                        // New player: the limit counts accounts already stored for this IP.
                        // Example: max 2 and an IP with 2 accounts gives 2 >= 2, so registration
                        // is blocked.
                        String ip = getPlayerIp(player);
                        int maxAccounts = AuthConfig.getMaxAccountsPerIp();
                        if (AuthManager.countAccountsByIp(ip) >= maxAccounts) {
                            MineFieldModsAddons.LOGGER.warn("\u001B[33m[MineField Mods Addons]\u001B[0m Auth - Registration blocked for {}: IP {} has reached the limit of {} accounts", player.getName().getString(), ip, maxAccounts);
                            player.connection.disconnect(Component.translatable("chat.minefield.auth.error_ip_limit", maxAccounts));
                            return;
                        }

                        // A false result from registration is treated as a storage failure and
                        // ends the connection.
                        if (AuthManager.registerPlayer(player.getUUID(), player.getName().getString(), packet.token)) {
                            // The IP is saved only after a successful registration, so a failed
                            // attempt leaves no IP record behind.
                            AuthManager.updateIp(player.getUUID(), ip);
                            MineFieldModsAddons.LOGGER.info("\u001B[36m[MineField Mods Addons]\u001B[0m Auth - Player {} registered successfully", player.getName().getString());
                            player.sendSystemMessage(Component.translatable("chat.minefield.auth.registered"));
                        } else {
                            MineFieldModsAddons.LOGGER.error("\u001B[31m[MineField Mods Addons]\u001B[0m Auth - Failed to register player {} due to storage error", player.getName().getString());
                            player.connection.disconnect(Component.translatable("chat.minefield.auth.error_storage_unavailable"));
                        }
                    }
                }
            });
        }
    }
}
