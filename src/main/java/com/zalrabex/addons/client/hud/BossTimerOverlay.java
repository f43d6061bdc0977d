package com.zalrabex.addons.client.hud;

import com.zalrabex.addons.client.boss.ClientBossEncounterState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Boss encounter countdown overlay (top-left).
 * <p>
 * Display style: header with participant badge, large {@code MM:SS} countdown
 * number with the boss name next to it, and a thin progress bar at the bottom.
 * Urgency and timeout states are signalled by colour.
 */
public final class BossTimerOverlay {

    private static final ResourceLocation LAYER_ID =
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "boss_timer");

    // ── Box dimensions ────────────────────────────────────────────────────
    /** Top-left corner X (game pixels). */
    private static final int BOX_X = 10;
    /** Top-left corner Y (game pixels). */
    private static final int BOX_Y = 10;
    /** Box width in game pixels. */
    private static final int BOX_W = 140;
    /** Box height in game pixels. */
    private static final int BOX_H = 42;

    private BossTimerOverlay() {}

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY, LAYER_ID, BossTimerOverlay::render);
    }

    // ── Render ────────────────────────────────────────────────────────────

    private static void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.level == null || mc.player == null) return;
        if (!ClientBossEncounterState.isActive()) return;

        int     rem          = ClientBossEncounterState.getRemainingSeconds();
        // Kept at least 1 so the progress division below never divides by zero.
        int     total        = Math.max(1, ClientBossEncounterState.getTotalSeconds());
        boolean timeoutEnding = ClientBossEncounterState.isTimeoutEnding();

        // Urgency bands — only two tiers.
        boolean urgent  = rem <= 45;
        // Bands: 45 s or less is urgent, 46–90 s is caution, above that uses the theme accent.
        boolean caution = !urgent && rem <= 90;

        // Pulse factor used only on the urgent accent colour.
        float time  = mc.level.getGameTime() + deltaTracker.getGameTimeDeltaPartialTick(false);
        // Time is in ticks plus partial tick, so the pulse is smooth between ticks; it swings
        // between 0.30 and 1.0, with a period of about 14 ticks.
        float pulse = 0.65f + 0.35f * Mth.sin(time * 0.45f);

        // Accent colour (header, outline, stripe, bar).
        int accentColor;
        int bgColor;
        if (timeoutEnding) {
            accentColor = 0xFFFF334B;
            bgColor     = 0xE826060C;
        } else if (urgent) {
            // The green channel ranges from about 16 to 55 while red stays 0xFF and blue 0x3C.
            int g2 = (int) (0x37 * pulse);          // pulsed green channel
            accentColor = 0xFF000000 | (0xFF << 16) | (g2 << 8) | 0x3C;
            bgColor     = 0xDC1C070C;
        } else if (caution) {
            accentColor = 0xFFF59E0B;               // amber
            bgColor     = 0xD8141F08;
        } else {
            accentColor = resolveThemeAccent(ClientBossEncounterState.getSkyTheme());
            bgColor     = 0xD4080D18;
        }

        int x = BOX_X;
        int y = BOX_Y;

        // ── Background ────────────────────────────────────────────────────
        g.fill(x, y, x + BOX_W, y + BOX_H, bgColor);

        // Thin accent outline around the box.
        g.renderOutline(x, y, BOX_W, BOX_H, 0xAA000000 | (accentColor & 0x00FFFFFF));

        // Accent top stripe (2 px) — colour-coded urgency indicator.
        g.fill(x, y, x + BOX_W, y + 2, accentColor);

        Font font = mc.font;

        // ── Header row (y+5): title left, participant badge right ────────
        String header = timeoutEnding
                ? Component.translatable("gui.minefield.boss_timer.expired").getString()
                : Component.translatable("gui.minefield.boss_timer.header").getString();
        drawScaled(g, font, header, x + 6, y + 5, 0.68f, accentColor, true);

        // Participant badge on the right side of the header.
        int    count = ClientBossEncounterState.getParticipantCount();
        boolean allowed = ClientBossEncounterState.isPlayerAllowed();
        // The count shows at least 1, so the badge never reads zero participants.
        String badge = (allowed ? "§a✔ " : "§c🔒 ") + "§f⚔" + Math.max(1, count);
        // Position badge right-aligned inside the box.
        int badgeW  = Math.round(font.width(badge) * 0.65f);
        int badgeX  = x + BOX_W - 6 - badgeW;
        drawScaled(g, font, badge, badgeX, y + 5, 0.65f, 0xFFE2E8F0, true);

        // ── Countdown number (y+16, large) ────────────────────────────────
        int    mm        = rem / 60;
        int    ss        = rem % 60;
        String clockText = timeoutEnding
                ? "00:00"
                : String.format(Locale.ROOT, "%02d:%02d", mm, ss);
        int clockColor = timeoutEnding ? 0xFFFF5566
                : urgent       ? 0xFFFF6B7A
                : caution      ? 0xFFFBBF24
                : 0xFFF8FAFC;
        // At 1.35 scale the clock fills roughly y+16 to y+28, leaving room for the bar.
        drawScaled(g, font, clockText, x + 6, y + 16, 1.35f, clockColor, true);

        // ── Boss name (y+20, small, next to countdown) ───────────────────
        String bossName = ClientBossEncounterState.getBossName();
        if (bossName != null && !bossName.isBlank()) {
            // Draw boss name to the right of the countdown at smaller scale.
            drawScaledMaxW(g, font, bossName, x + 56, y + 20, 0.64f, 78, 0xFFCBD5E1, false);
        }

        // ── Progress bar — 3 px near the bottom of the box ───────────────
        int barX = x + 6;
        // The bar occupies y+35..y+38, 4 px above the box bottom.
        int barY = y + BOX_H - 7;
        int barW = BOX_W - 12;
        g.fill(barX, barY, barX + barW, barY + 3, 0xFF1A2233);
        // Empties completely once the timeout ending state is active.
        float progress = timeoutEnding ? 0f : Mth.clamp((float) rem / total, 0f, 1f);
        int fillW = Math.round(barW * progress);
        if (fillW > 0) {
            g.fill(barX, barY, barX + fillW, barY + 3, accentColor);
        }
    }

    // ── Theme accent color ────────────────────────────────────────────────

    private static int resolveThemeAccent(String theme) {
        // A null theme gets a different red from an unknown theme name.
        if (theme == null) return 0xFFE11D48;
        // Theme matching ignores case and surrounding whitespace.
        return switch (theme.toLowerCase(Locale.ROOT).trim()) {
            case "frost_eclipse"     -> 0xFF38BDF8;
            case "void_abyss"       -> 0xFFC084FC;
            case "toxic_containment" -> 0xFF4ADE80;
            case "solar_forge"     -> 0xFFFBBF24;
            default               -> 0xFFEF4444;
        };
    }

    // ── Scaled text helpers ───────────────────────────────────────────────

    private static void drawScaled(GuiGraphics g, Font font, String text,
                                    int x, int y, float scale, int color, boolean shadow) {
        // Push/pop keeps the translate and scale from leaking into later draws.
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0f);
        pose.scale(scale, scale, 1f);
        g.drawString(font, text, 0, 0, color, shadow);
        pose.popPose();
    }

    private static void drawScaledMaxW(GuiGraphics g, Font font, String text,
                                        int x, int y, float scale, int maxW,
                                        int color, boolean shadow) {
        int rawW = font.width(text);
        // Empty text is skipped.
        if (rawW <= 0) return;
        // The scale shrinks so the text is exactly maxW wide; for example, rawW 200 at 0.64 is 128
        // > 78, so it draws at 0.39. A maxW of 0 or less keeps the given scale.
        float eff = (rawW * scale) > maxW && maxW > 0
                ? (float) maxW / rawW
                : scale;
        drawScaled(g, font, text, x, y, eff, color, shadow);
    }
}
