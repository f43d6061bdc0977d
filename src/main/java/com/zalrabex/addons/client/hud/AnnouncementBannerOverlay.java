/*
 * Shows server-sent announcements one at a time as animated banners on the client HUD. Packets go
 * through enqueue() into a FIFO queue. Each frame, render() takes the next item when nothing is
 * showing and times it on the wall clock through enter, hold and exit phases. It plays the
 * banner's sound on the first frame it draws, then hands off to one drawing routine per
 * BannerStyle. All timing and scroll state sits in one shared instance, so register() must add
 * that same INSTANCE as a GUI layer for queued packets to ever appear.
 */
package com.zalrabex.addons.client.hud;

import com.zalrabex.addons.ModItems;
import com.zalrabex.addons.network.S2CAnnouncementPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Banners de noticias y eventos globales enviados por el servidor.
 * Los mensajes se muestran en cola, uno tras otro, con su sonido y animación según el estilo.
 */
public class AnnouncementBannerOverlay implements LayeredDraw.Layer {
    /**
     * The single shared instance. The constructor is private, so the registered layer and every
     * enqueue() caller work on the same queue and active-banner state.
     */
    public static final AnnouncementBannerOverlay INSTANCE = new AnnouncementBannerOverlay();

    /**
     * Atlas of banner backgrounds. Each of the five strip styles takes a 64-pixel row at v = 64 *
     * n, and the side pillars and the seal backing sit below those rows, from v = 320.
     */
    @SuppressWarnings("deprecation")
    private static final ResourceLocation BANNERS_TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/gui/announcement_banners.png");
    /**
     * Intercom frame texture. The round insignia at u=0, v=96 (56x56) is also reused by the SCP
     * class cards as a badge and a tinted watermark.
     */
    @SuppressWarnings("deprecation")
    private static final ResourceLocation SCP_INTERCOM_TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/gui/scp_intercom.png");
    @SuppressWarnings("deprecation")
    private static final ResourceLocation WARNING_ICON_TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/icon_warning.png");
    @SuppressWarnings("deprecation")
    private static final ResourceLocation POTUS_SEAL_TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/item/sales_of_the_president_of_the_minefield_mods.png");
    @SuppressWarnings("deprecation")
    private static final ResourceLocation WHITE_HOUSE_TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/item/the_white_house.png");
    @SuppressWarnings("deprecation")
    private static final ResourceLocation MINEFIELD_NETWORK_TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/minefield_network.png");

    /**
     * Sizes of the banner atlas and of one strip. 384 / 64 gives six rows: five style backgrounds
     * plus the decoration row that starts at v = 320.
     */
    private static final int BANNERS_TEX_W = 320;
    private static final int BANNERS_TEX_H = 384;
    private static final int BANNER_W = 320;
    private static final int BANNER_H = 64;

    /**
     * The intercom panel (224x92) is cut from the top-left of a 256x160 texture. The rest of that
     * texture holds the insignia.
     */
    private static final int SCP_TEX_W = 256;
    private static final int SCP_TEX_H = 160;
    private static final int SCP_PANEL_W = 224;
    private static final int SCP_PANEL_H = 92;

    /**
     * Pending banners in arrival order. It has no size limit; each one waits until every banner
     * before it has run its full enter, hold and exit time.
     */
    private final Deque<BannerItem> queue = new ArrayDeque<>();
    /**
     * Banner currently on screen, or null when render() should poll the queue.
     */
    private BannerItem activeBanner = null;
    /**
     * Util.getMillis() value when the active banner started, so elapsed time also advances while
     * the game is paused or the layer is skipped.
     */
    private long activeStartTimeMs = 0L;
    /**
     * Stops the sound from replaying on every frame of the same banner; it is reset each time a
     * new banner becomes active.
     */
    private boolean soundPlayedForActive = false;
    /**
     * Smoothed scroll offset of the intercom text box, carried from frame to frame. It is reset to
     * 0 for each new banner so text starts at the top.
     */
    private float scpSmoothScrollY = 0.0f;

    private AnnouncementBannerOverlay() {
    }

    /**
     * Registers the layer above all other GUI layers, so banners draw over the vanilla HUD.
     */
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "announcement_banner"), INSTANCE);
    }

    /**
     * Turns a packet into a queued BannerItem, converting seconds to milliseconds for the hold
     * phase. The packet's style name goes through BannerStyle.fromName, so unknown names become
     * ROL.
     */
    public void enqueue(S2CAnnouncementPacket packet) {
        // Hold time is forced into 2..90 seconds, e.g. 0 becomes 2 (2000 ms) and 300 becomes 90
        // (90000 ms). This keeps the later divisions by holdDurationMs away from zero.
        int durationSec = Mth.clamp(packet.durationSeconds(), 2, 90);
        BannerStyle style = BannerStyle.fromName(packet.style());
        queue.addLast(new BannerItem(style, packet.title(), packet.message(), packet.soundId(), durationSec * 1000L));
    }

    @Override
    public void render(@Nonnull GuiGraphics gui, @Nonnull DeltaTracker tracker) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a player or with the HUD hidden, but the active banner's clock
        // keeps running, so it can expire unseen.
        if (mc.player == null || mc.options.hideGui) return;

        long now = Util.getMillis();
        // Starts the next queued banner only when none is active; all per-banner state (start
        // time, sound flag, scroll) is reset here.
        if (activeBanner == null) {
            if (queue.isEmpty()) return;
            activeBanner = queue.pollFirst();
            activeStartTimeMs = now;
            soundPlayedForActive = false;
            scpSmoothScrollY = 0.0f;
        }

        long enterMs = activeBanner.style.enterDurationMs;
        long exitMs = activeBanner.style.exitDurationMs;
        long elapsed = now - activeStartTimeMs;
        // Full lifetime of one banner. For example, ROL with a 10 s hold lasts 600 + 10000 + 450 =
        // 11050 ms.
        long totalDuration = enterMs + activeBanner.holdDurationMs + exitMs;

        // Once the lifetime is over, the slot is freed and this frame draws nothing; the next
        // queued banner starts on the following frame.
        if (elapsed >= totalDuration) {
            activeBanner = null;
            return;
        }

        // The sound fires on the first frame the banner is actually drawn, not when the packet
        // arrives.
        if (!soundPlayedForActive) {
            soundPlayedForActive = true;
            playBannerSound(mc, activeBanner.soundId, activeBanner.style);
        }

        // Each style has its own renderer; all five SCP class styles share the card renderer,
        // which picks colours by style.
        switch (activeBanner.style) {
            case ROL -> renderUnitedStatesRolBanner(gui, mc.font, now, elapsed, enterMs, exitMs, activeBanner);
            case ALERTA -> renderAlertaEmergencyBanner(gui, mc.font, now, elapsed, enterMs, exitMs, activeBanner);
            case ECONOMIA -> renderEconomiaVaultToast(gui, mc.font, now, elapsed, enterMs, exitMs, activeBanner);
            case BOSS -> renderBossCinematicBanner(gui, mc.font, now, elapsed, enterMs, exitMs, activeBanner);
            case INFO -> renderInfoNetworkBanner(gui, mc.font, now, elapsed, enterMs, exitMs, activeBanner);
            case SCP -> renderScpIntercom(gui, mc.font, now, elapsed, enterMs, exitMs, activeBanner);
            case SCP_SAFE, SCP_EUCLID, SCP_KETER, SCP_APOLLYON, SCP_NEUTRALIZED ->
                renderScpClassCardBanner(gui, mc.font, now, elapsed, enterMs, exitMs, activeBanner);
        }
    }

    /* ═══════════════════════════════════════════════════════════════ */
    /*  SCP FOUNDATION INTERCOM — Cartel CRT fundación (evento SCP)  */
    /* ═══════════════════════════════════════════════════════════════ */
    private void renderScpIntercom(GuiGraphics gui, Font font, long now, long elapsed, long enterMs, long exitMs, BannerItem banner) {
        // Intercom layout: the panel is vertically centred at the left edge, scaled to 0.92.
        // During enter it stretches open vertically like a CRT; during exit it squashes shut and
        // fades.
        int screenH = gui.guiHeight();
        float scale = 0.92f;
        float alpha = 1.0f;
        float crtScaleY = 1.0f;
        float glitchOffsetX = 0f;

        // Enter phase: alpha reaches 1 at 1/1.4 of the enter time, and the vertical scale follows
        // easeOutBack, which briefly overshoots past 1.
        if (elapsed < enterMs) {
            float t = (float) elapsed / (float) enterMs;
            alpha = Mth.clamp(t * 1.4f, 0f, 1f);
            crtScaleY = easeOutBack(t);
            // For the first 45% of the enter phase the panel jitters sideways by up to 4 px,
            // shrinking to 0 as t grows.
            if (t < 0.45f) glitchOffsetX = Mth.sin(elapsed * 0.6f) * 4f * (1f - t);
        } else if (elapsed > enterMs + banner.holdDurationMs) {
            float t = (float) (elapsed - enterMs - banner.holdDurationMs) / (float) exitMs;
            float inv = 1f - Mth.clamp(t, 0f, 1f);
            alpha = inv;
            crtScaleY = easeInCubic(inv);
        }

        // Panel height on screen, e.g. round(92 * 0.92) = 85, used to centre the panel vertically.
        int scaledH = Math.round(SCP_PANEL_H * scale);
        float panelX = 10f + glitchOffsetX;
        float panelY = (screenH - scaledH) / 2f;

        PoseStack pose = gui.pose();
        pose.pushPose();
        float centerY = panelY + scaledH / 2f;
        pose.translate(panelX, centerY, 200f);
        // The panel is scaled about its own vertical middle: translate to the centre line, scale Y
        // by crtScaleY (never below 0.02), then shift up half the panel. This makes it collapse
        // toward a horizontal line rather than toward its top.
        pose.scale(scale, scale * Math.max(0.02f, crtScaleY), 1f);
        pose.translate(0f, -SCP_PANEL_H / 2f, 0f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

        // Marco del intercom oficial
        gui.blit(SCP_INTERCOM_TEX, 0, 0, 0, 0, SCP_PANEL_W, SCP_PANEL_H, SCP_TEX_W, SCP_TEX_H);

        // Insigna circular de fundación (textura integrada en el intercom)
        pose.pushPose();
        // Places the insignia at half scale, centred near the panel's left edge, with a slight
        // blue tint and 92% of the panel alpha.
        pose.translate(34f, SCP_PANEL_H / 2f - 3f, 5f);
        pose.scale(0.52f, 0.52f, 1f);
        RenderSystem.setShaderColor(0.9f, 0.95f, 1f, alpha * 0.92f);
        gui.blit(SCP_INTERCOM_TEX, -28, -28, 0f, 96f, 56, 56, SCP_TEX_W, SCP_TEX_H);
        pose.popPose();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

        /* ── Mensaje progresivo tipo terminal CRT ── */
        long typeStart = enterMs / 2;
        // Typing starts halfway through the enter phase and spans at least 1400 ms or 72% of the
        // hold. For example, a 10000 ms hold types over 7200 ms, from 210 ms to 7410 ms with SCP's
        // 420 ms enter.
        long typeDuration = Math.max(1400, (long) (banner.holdDurationMs * 0.72f));
        float typeProgress = Mth.clamp((float) (elapsed - typeStart) / typeDuration, 0f, 1f);
        String visibleMsg = revealFormattedText(banner.message, typeProgress);
        // The waveform animates only while text is still being typed and the last revealed
        // character is not a space or . , ; so pauses in the text show an idle line.
        boolean isSpeaking = typeProgress > 0f && typeProgress < 0.995f;
        char currentChar = visibleMsg.isEmpty() ? ' ' : visibleMsg.charAt(visibleMsg.length() - 1);
        boolean isPauseChar = currentChar == ' ' || currentChar == '.' || currentChar == ',' || currentChar == ';';
        drawScpVoiceWaveform(gui, now, isSpeaking && !isPauseChar, alpha);

        // Text alpha is kept at 5 or above, because a colour whose alpha byte is below 4 is drawn
        // fully opaque by the font renderer.
        int alphaInt = Mth.clamp((int) (alpha * 255), 5, 255);

        /* ── Indicador LED en vivo ── */
        boolean blinkOn = (now / 420) % 2 == 0;
        // LED toggles every 420 ms between bright and dark red, using the panel alpha.
        int ledColor = (alphaInt << 24) | (blinkOn ? 0xFF3838 : 0x661818);
        gui.fill(10, 10, 15, 15, ledColor);

        /* ── Cabecera ── */
        pose.pushPose();
        pose.translate(19f, 9f, 10f);
        pose.scale(0.72f, 0.72f, 1f);
        Component headerTitle = banner.style.getDisplayTitle(banner.title);
        gui.drawString(font, headerTitle, 0, 0, (alphaInt << 24) | 0xE8EEF5, false);
        pose.popPose();

        /* ── Transmisión + cronómetro ── */
        pose.pushPose();
        // Transmission timer from elapsed ms, e.g. 12345 ms gives "TX 12.3s". Seconds wrap at 60
        // because of the % 60.
        String txTime = String.format(Locale.ROOT, "TX %02d.%ds", (elapsed / 1000) % 60, (elapsed / 100) % 10);
        float txScale = 0.62f;
        int txW = Math.round(font.width(txTime) * txScale);
        pose.translate(SCP_PANEL_W - txW - 10, 10f, 10f);
        pose.scale(txScale, txScale, 1f);
        gui.drawString(font, txTime, 0, 0, (alphaInt << 24) | 0xFFAA33, false);
        pose.popPose();

        /* ── Pantalla de texto (terminal + scroll CRT) ── */
        int boxX = 68;
        int boxY = 28;
        // Text box inside the panel: x 68..210, y 28..77, i.e. 142 x 49 panel pixels.
        int boxW = SCP_PANEL_W - boxX - 14;
        int boxH = 49;
        String cursor = ((now / 260) % 2 == 0) ? "§e█" : " ";
        // While typing, a blinking yellow block cursor follows the text (260 ms period); once
        // fully typed, a dim underscore blinks every 450 ms instead.
        String terminalText = visibleMsg + (typeProgress < 1f ? cursor : ((now / 450) % 2 == 0 ? "§8_" : ""));

        float textScale = 0.78f;
        // Wrap width in unscaled font units, e.g. round((142 - 6) / 0.78) = 174, so lines fit the
        // box after the 0.78 text scale.
        int wrapW = Math.round((boxW - 6) / textScale);
        List<FormattedCharSequence> lines = font.split(Component.literal(terminalText), wrapW);
        int lineStep = font.lineHeight + 2;
        float totalTextHeight = lines.size() * lineStep * textScale;
        float visibleBoxHeight = boxH - 4f;
        // Scroll just enough to keep the last line in view. With the vanilla 9-pixel font
        // (11-pixel step), 7 lines are 7 * 11 * 0.78 = 60.06 tall, giving 60.06 - 45 + 4 = 19.06.
        float targetScrollY = Math.max(0f, totalTextHeight - visibleBoxHeight + 4f);
        // In the last 900 ms of the hold, the target scroll grows by up to 18 more pixels, so the
        // text rolls upward before the exit starts.
        if (elapsed > enterMs + banner.holdDurationMs - 900L) {
            float endScroll = (float) (elapsed - (enterMs + banner.holdDurationMs - 900L)) / 900f;
            targetScrollY += Mth.clamp(endScroll, 0f, 1f) * 18f;
        }
        // Moves 18% of the remaining distance each frame, easing toward the target at a rate that
        // depends on frame rate.
        scpSmoothScrollY = Mth.lerp(0.18f, scpSmoothScrollY, targetScrollY);

        // The clip rectangle is computed by hand in screen coordinates, mirroring the pose
        // transforms (panel X, centre line, scale and crtScaleY), so it shrinks with the panel
        // during the CRT animation.
        int scLeft = Math.round(panelX + boxX * scale);
        int scRight = Math.round(panelX + (boxX + boxW) * scale);
        int scTop = Math.round(centerY - (SCP_PANEL_H / 2f - boxY) * scale * crtScaleY);
        int scBot = Math.round(centerY - (SCP_PANEL_H / 2f - (boxY + boxH)) * scale * crtScaleY);
        // Skips the text entirely when the squashed box is under three pixels tall, as happens
        // early in the enter phase or late in the exit phase.
        if (scBottomValid(scTop, scBot)) {
            gui.enableScissor(scLeft, scTop, scRight, scBot);
            pose.pushPose();
            pose.translate(boxX + 3f, boxY + 3f - scpSmoothScrollY, 10f);
            pose.scale(textScale, textScale, 1f);
            for (int i = 0; i < lines.size(); i++) {
                float lineScreenY = i * lineStep * textScale - scpSmoothScrollY;
                // Lines scrolled toward or past the top edge fade. A line at screen y -6 or above
                // gets the minimum 0.15, and one at y 4 or lower is at full strength.
                float lineFade = Mth.clamp((lineScreenY + 6f) / 10f, 0.15f, 1f);
                int lineAlpha = Mth.clamp((int) (alphaInt * lineFade), 5, 255);
                int lineColor = (lineAlpha << 24) | 0xD8E6F2;
                gui.drawString(font, lines.get(i), 0, i * lineStep, lineColor, false);
            }
            pose.popPose();
            gui.disableScissor();
        }

        // Faint scan line that moves down one pixel every 28 ms and wraps inside the 49-pixel box.
        int scanY = boxY + (int) ((now / 28) % boxH);
        int scanAlpha = (int) (alpha * 38f);
        gui.fill(boxX, scanY, boxX + boxW, scanY + 1, (scanAlpha << 24) | 0x90D8FF);

        // Remaining-time bar: full during enter (negative elapsed clamps to 1), emptying linearly
        // through the hold and staying empty during exit.
        float holdProgress = 1f - Mth.clamp((float) (elapsed - enterMs) / banner.holdDurationMs, 0f, 1f);
        int progW = Math.round(boxW * holdProgress);
        gui.fill(boxX, boxY + boxH + 2, boxX + boxW, boxY + boxH + 4, ((int) (alpha * 120f) << 24) | 0x182028);
        if (progW > 0)
            gui.fill(boxX, boxY + boxH + 2, boxX + progW, boxY + boxH + 4, ((int) (alpha * 220f) << 24) | 0xE6A028);

        // Shader colour is global render state, so it is restored to opaque white before the pose
        // is popped, or later GUI drawing would inherit the fade.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        pose.popPose();
    }

    private boolean scBottomValid(int top, int bot) {
        // True when the clip has at least three pixels of height.
        return bot > top + 2;
    }

    /** Onda de voz animada del cartel SCP (simula locutor del intercom). */
    private void drawScpVoiceWaveform(GuiGraphics gui, long now, boolean activeSpeech, float alpha) {
        // Drawn in panel-local coordinates, since it is called while the intercom pose is active:
        // 11 bars, 2 px wide with 2 px gaps, spanning x 12..56 around y 69.
        int baseX = 12;
        int centerY = 69;
        int bars = 11;
        int barW = 2;
        int gap = 2;
        int carrierAlpha = (int) (alpha * 90f);
        gui.fill(10, centerY, 58, centerY + 1, (carrierAlpha << 24) | 0x4A607A);
        for (int i = 0; i < bars; i++) {
            float phase = now * 0.022f + i * 0.85f;
            float secondary = Mth.sin(now * 0.041f - i * 1.3f);
            // Bell-shaped envelope peaking at the middle bar, i = 5 (1.0), and falling to about
            // 0.23 at both ends.
            float env = 1f - Math.abs(i - 5f) / 6.5f;
            // While speaking, the half-height mixes two sine waves, reaching up to 9.5 * env + 1.5
            // (11 in the centre). When idle it slowly breathes between 1 and 2.8.
            float amp = activeSpeech
                ? (0.65f * Math.abs(Mth.sin(phase)) + 0.35f * Math.abs(secondary)) * env * 9.5f + 1.5f
                : Math.abs(Mth.sin(now * 0.006f + i * 0.5f)) * 1.8f + 1.0f;
            int halfH = Math.max(1, Math.round(amp));
            int bx = baseX + i * (barW + gap);
            int barAlpha = (int) (alpha * (activeSpeech ? 235f : 130f));
            // Bars taller than 6 px half-height turn red during speech; otherwise they are amber.
            int barColor = (barAlpha << 24) | ((activeSpeech && halfH > 6) ? 0xFF5252 : 0xE8A838);
            gui.fill(bx, centerY - halfH, bx + barW, centerY + halfH + 1, barColor);
        }
    }

    /* ═══════════════════════════════════════════════════════════════ */
    /*  STYLE ROL: ESTADOS UNIDOS                                     */
    /* ═══════════════════════════════════════════════════════════════ */
    private void renderUnitedStatesRolBanner(GuiGraphics gui, Font font, long now, long elapsed, long enterMs, long exitMs, BannerItem banner) {
        // ROL banner: top-centre strip that unrolls outward from the screen centre, with
        // white-house icons on both sides, a red-white-red rule, and pillars plus a seal that
        // follow the unroll edges.
        int screenW = gui.guiWidth();
        // Smaller scale on GUI widths under 360 so the 320-px strip fits.
        float scale = screenW < 360 ? 0.78f : 0.92f;
        float alpha;
        float unroll;

        if (elapsed < enterMs) {
            float t = (float) elapsed / (float) enterMs;
            alpha = Mth.clamp(t * 1.5f, 0f, 1f);
            unroll = easeOutBack(t);
        } else if (elapsed < enterMs + banner.holdDurationMs) {
            alpha = 1f;
            unroll = 1f;
        } else {
            float t = (float) (elapsed - enterMs - banner.holdDurationMs) / (float) exitMs;
            float inv = 1f - Mth.clamp(t, 0f, 1f);
            alpha = inv;
            unroll = easeInCubic(inv);
        }

        // easeOutBack can overshoot, so unroll is kept in 0.04..1.04; the width calculations below
        // also cap it at 1.
        unroll = Mth.clamp(unroll, 0.04f, 1.04f);
        int scaledW = Math.round(BANNER_W * scale);
        int targetX = (screenW - scaledW) / 2;
        int targetY = 14;

        int centerScreenX = screenW / 2;
        // Half of the clipped width on screen. At scale 0.92 the strip is 294 px wide, giving at
        // most (294 - 20) / 2 = 137 px each side of centre and never less than 8.
        int halfVisibleW = Math.max(8, Math.round(((scaledW - 20) / 2f) * Math.min(1f, unroll)));
        int scissorLeft = centerScreenX - halfVisibleW;
        int scissorRight = centerScreenX + halfVisibleW;

        PoseStack pose = gui.pose();
        pose.pushPose();
        pose.translate(targetX, targetY, 200f);
        pose.scale(scale, scale, 1f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

        // Everything until disableScissor is clipped to the unrolled band; because the strip is
        // centred, the band opens symmetrically.
        gui.enableScissor(scissorLeft, 0, scissorRight, gui.guiHeight());
        gui.blit(BANNERS_TEX, 0, 0, 0, 0, BANNER_W, BANNER_H, BANNERS_TEX_W, BANNERS_TEX_H);
        drawBorderShimmer(gui, now, BannerStyle.ROL, alpha);

        // The two icons sit at x 31 and x 289, 68% size and slightly translucent.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha * 0.92f);
        pose.pushPose();
        pose.translate(31f, 33f, 12f);
        pose.scale(0.68f, 0.68f, 1f);
        gui.blit(WHITE_HOUSE_TEX, -16, -12, 0, 0, 32, 24, 32, 24);
        pose.popPose();

        pose.pushPose();
        pose.translate(289f, 33f, 12f);
        pose.scale(0.68f, 0.68f, 1f);
        gui.blit(WHITE_HOUSE_TEX, -16, -12, 0, 0, 32, 24, 32, 24);
        pose.popPose();

        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

        int alphaInt = Mth.clamp((int) (alpha * 255), 5, 255);

        Component title = banner.style.getDisplayTitle(banner.title);
        pose.pushPose();
        float titleScale = 0.90f;
        int titleW = Math.round(font.width(title) * titleScale);
        pose.translate((BANNER_W - titleW) / 2f, 15f, 15f);
        pose.scale(titleScale, titleScale, 1f);
        gui.drawString(font, title, 0, 0, (alphaInt << 24) | 0xFFE68A, true);
        pose.popPose();

        int lineAlpha = (int) (alpha * 170f);
        // Thin rule under the title: red 58..140, white 140..180, red 180..262.
        gui.fill(58, 25, 140, 26, (lineAlpha << 24) | 0xD62839); // Rojo
        gui.fill(140, 25, 180, 26, (lineAlpha << 24) | 0xF4F7FC); // Blanco
        gui.fill(180, 25, 262, 26, (lineAlpha << 24) | 0xD62839); // Rojo

        // Typing starts at half the enter time and lasts 900 ms. Negative values clamp to 0, and
        // revealFormattedText still shows at least one character then.
        float typeProg = Mth.clamp((elapsed - enterMs / 2) / 900f, 0f, 1f);
        String visibleMsg = revealFormattedText(banner.message, typeProg);
        float msgScale = 0.80f;
        // Wraps at 205 / 0.8 = 256 font units; only the first two lines are drawn and any further
        // lines are dropped.
        List<FormattedCharSequence> lines = font.split(Component.literal(visibleMsg), Math.round(205f / msgScale));
        int maxLines = Math.min(2, lines.size());
        for (int i = 0; i < maxLines; i++) {
            FormattedCharSequence seq = lines.get(i);
            int lw = Math.round(font.width(seq) * msgScale);
            pose.pushPose();
            // One line is placed at y 34; two lines at y 29 and 39, keeping the block vertically
            // centred.
            float ly = (maxLines == 1 ? 34f : 29f) + i * 10f;
            pose.translate((BANNER_W - lw) / 2f, ly, 15f);
            pose.scale(msgScale, msgScale, 1f);
            gui.drawString(font, seq, 0, 0, (alphaInt << 24) | 0xF4F7FC, true);
            pose.popPose();
        }

        // Clipping ends here so the pillars and seal below can be drawn outside the unrolled band.
        gui.disableScissor();

        float halfLocalW = (BANNER_W / 2f - 12f) * Math.min(1f, unroll);
        int leftPillarX = Math.round((BANNER_W / 2f) - halfLocalW - 10f);
        // Pillars ride the unroll edges. Fully open, halfLocalW = 148, so the pillars sit at x 2
        // and x 304; at unroll 0.04 they sit at x 144 and x 162, nearly touching.
        int rightPillarX = Math.round((BANNER_W / 2f) + halfLocalW - 4f);
        
        gui.blit(BANNERS_TEX, leftPillarX, 0, 0, 320f, 14, BANNER_H, BANNERS_TEX_W, BANNERS_TEX_H);
        gui.blit(BANNERS_TEX, rightPillarX, 0, 16, 320f, 14, BANNER_H, BANNERS_TEX_W, BANNERS_TEX_H);

        pose.pushPose();
        // Seal at the top centre, 76% size: a 36x36 backing from the atlas (v = 322), then the
        // 22x22 seal drawn over it.
        pose.translate(BANNER_W / 2f, 2f, 25f);
        pose.scale(0.76f, 0.76f, 1f);
        gui.blit(BANNERS_TEX, -18, -18, 34, BANNER_H + 258, 36, 36, BANNERS_TEX_W, BANNERS_TEX_H);
        gui.blit(POTUS_SEAL_TEX, -11, -11, 0, 0, 22, 22, 22, 22);
        pose.popPose();

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        pose.popPose();
    }

    /* ═══════════════════════════════════════════════════════════════ */
    /*  STYLE ALERTA: ALERTA DE EMERGENCIA (Críticos)                  */
    /* ═══════════════════════════════════════════════════════════════ */
    private void renderAlertaEmergencyBanner(GuiGraphics gui, Font font, long now, long elapsed, long enterMs, long exitMs, BannerItem banner) {
        // ALERTA banner: drops in from above with a short shake, a pulsing red wash, and warning
        // icons that swell in turn. The message is shown in full with no typing.
        int screenW = gui.guiWidth();
        float scale = screenW < 360 ? 0.78f : 0.92f;
        float alpha;
        float slideY;

        if (elapsed < enterMs) {
            float t = (float) elapsed / (float) enterMs;
            alpha = easeOutCubic(t);
            // Slides from y -75 to y 10; easeOutBack pushes it slightly past 10 before it settles.
            slideY = Mth.lerp(easeOutBack(t), -75f, 10f);
        } else if (elapsed < enterMs + banner.holdDurationMs) {
            alpha = 1f;
            slideY = 10f;
        } else {
            float t = (float) (elapsed - enterMs - banner.holdDurationMs) / (float) exitMs;
            float inv = 1f - Mth.clamp(t, 0f, 1f);
            alpha = inv;
            slideY = Mth.lerp(easeInCubic(inv), -75f, 10f);
        }

        float shakeX = 0f;
        float shakeY = 0f;
        // During the first 650 ms of the banner the panel shakes up to 3.2 px, fading linearly;
        // this can outlast the 420 ms enter phase.
        if (elapsed < 650L) {
            float intensity = (1f - (elapsed / 650f)) * 3.2f;
            shakeX = Mth.sin(elapsed * 0.9f) * intensity;
            shakeY = Mth.cos(elapsed * 1.3f) * intensity;
        }

        int scaledW = Math.round(BANNER_W * scale);
        float panelX = (screenW - scaledW) / 2f + shakeX;
        float panelY = slideY + shakeY;

        PoseStack pose = gui.pose();
        pose.pushPose();
        pose.translate(panelX, panelY, 200f);
        pose.scale(scale, scale, 1f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        gui.blit(BANNERS_TEX, 0, 0, 0, BANNER_H * 1, BANNER_W, BANNER_H, BANNERS_TEX_W, BANNERS_TEX_H);

        // Pulso rojo intermitente
        float sirenWave = 0.5f + 0.5f * Mth.sin((now % 550L) / 550f * Mth.PI * 2f);
        // Siren cycle of 550 ms: sirenWave swings 0..1, and the red overlay's alpha peaks at 85
        // times the banner alpha.
        int sirenAlpha = (int) (alpha * sirenWave * 85f);
        gui.fill(8, 11, BANNER_W - 8, BANNER_H - 11, (sirenAlpha << 24) | 0xFF2020);

        // Iconos triangulares de advertencia
        float leftScale = 1.0f + 0.14f * sirenWave;
        // The icons pulse in opposite phase: when the left one is at 1.14x the right one is at
        // 1.0x.
        float rightScale = 1.0f + 0.14f * (1f - sirenWave);

        pose.pushPose();
        pose.translate(28f, 32f, 15f);
        pose.scale(leftScale, leftScale, 1f);
        gui.blit(WARNING_ICON_TEX, -9, -9, 0, 0, 18, 18, 18, 18);
        pose.popPose();

        pose.pushPose();
        pose.translate(BANNER_W - 28f, 32f, 15f);
        pose.scale(rightScale, rightScale, 1f);
        gui.blit(WARNING_ICON_TEX, -9, -9, 0, 0, 18, 18, 18, 18);
        pose.popPose();

        int alphaInt = Mth.clamp((int) (alpha * 255), 5, 255);
        
        Component title = banner.style.getDisplayTitle(banner.title);
        pose.pushPose();
        float titleScale = 0.96f;
        int tw = Math.round(font.width(title) * titleScale);
        pose.translate((BANNER_W - tw) / 2f, 14f, 20f);
        pose.scale(titleScale, titleScale, 1f);
        gui.drawString(font, title, 0, 0, (alphaInt << 24) | 0xFF6B6B, true);
        pose.popPose();

        float msgScale = 0.82f;
        // Wraps the whole message at 220 / 0.82 = 268 font units, keeping at most two lines.
        List<FormattedCharSequence> lines = font.split(Component.literal(banner.message), Math.round(220f / msgScale));
        int maxLines = Math.min(2, lines.size());
        for (int i = 0; i < maxLines; i++) {
            FormattedCharSequence seq = lines.get(i);
            int lw = Math.round(font.width(seq) * msgScale);
            pose.pushPose();
            pose.translate((BANNER_W - lw) / 2f, (maxLines == 1 ? 33f : 28f) + i * 10f, 20f);
            pose.scale(msgScale, msgScale, 1f);
            gui.drawString(font, seq, 0, 0, (alphaInt << 24) | 0xFFF2F2, true);
            pose.popPose();
        }

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        pose.popPose();
    }

    /* ═══════════════════════════════════════════════════════════════ */
    /*  STYLE ECONOMÍA: BANCO CENTRAL (Circulación / Mercado)         */
    /* ═══════════════════════════════════════════════════════════════ */
    private void renderEconomiaVaultToast(GuiGraphics gui, Font font, long now, long elapsed, long enterMs, long exitMs, BannerItem banner) {
        // ECONOMIA toast: slides in from beyond the right screen edge to the top-right corner. It
        // shows a bobbing item icon, left-aligned typed text and a draining accent bar.
        int screenW = gui.guiWidth();
        float scale = 0.80f;
        float alpha;
        float slideProgress;

        if (elapsed < enterMs) {
            float t = (float) elapsed / (float) enterMs;
            alpha = easeOutCubic(t);
            slideProgress = easeOutBack(t);
        } else if (elapsed < enterMs + banner.holdDurationMs) {
            alpha = 1f;
            slideProgress = 1f;
        } else {
            float t = (float) (elapsed - enterMs - banner.holdDurationMs) / (float) exitMs;
            float inv = 1f - Mth.clamp(t, 0f, 1f);
            alpha = inv;
            slideProgress = easeInCubic(inv);
        }

        int scaledW = Math.round(BANNER_W * scale);
        // At scale 0.8 the toast is 256 px wide, so it rests 8 px from the right edge and starts
        // 20 px beyond it; easeOutBack briefly carries it past the resting point.
        float targetX = screenW - scaledW - 8f;
        float startX = screenW + 20f;
        float currentX = Mth.lerp(slideProgress, startX, targetX);
        float currentY = 10f;

        PoseStack pose = gui.pose();
        pose.pushPose();
        pose.translate(currentX, currentY, 200f);
        pose.scale(scale, scale, 1f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        gui.blit(BANNERS_TEX, 0, 0, 0, BANNER_H * 2, BANNER_W, BANNER_H, BANNERS_TEX_W, BANNERS_TEX_H);
        drawBorderShimmer(gui, now, BannerStyle.ECONOMIA, alpha);

        // Icono flotante animado
        pose.pushPose();
        // The icon bobs ±1.2 px on a 2400 ms sine cycle.
        float coinBob = Mth.sin((now % 2400L) / 2400f * Mth.PI * 2f) * 1.2f;
        pose.translate(34f, 32f + coinBob, 15f);
        pose.scale(1.25f, 1.25f, 1f);
        // renderItem draws a 16x16 item from its corner, so offsetting by -8 centres it on the
        // translated point; the 1.25 scale enlarges it around that point.
        gui.renderItem(banner.style.resolveIconStack(), -8, -8);
        pose.popPose();

        // Title, accent rule and typed message are shared with the left-aligned layout in
        // renderLeftAlignedBannerTexts.
        renderLeftAlignedBannerTexts(gui, font, elapsed, enterMs, banner, alpha);

        // Bar is full until the hold starts and drains to empty by the end of the hold.
        float holdProgress = 1f - Mth.clamp((float) (elapsed - enterMs) / banner.holdDurationMs, 0f, 1f);
        drawProgressBar(gui, holdProgress, BannerStyle.ECONOMIA, alpha);

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        pose.popPose();
    }

    /* ═══════════════════════════════════════════════════════════════ */
    /*  STYLE BOSS: PRESAGIO DE JEFE (Dark / Invasión)                 */
    /* ═══════════════════════════════════════════════════════════════ */
    private void renderBossCinematicBanner(GuiGraphics gui, Font font, long now, long elapsed, long enterMs, long exitMs, BannerItem banner) {
        // BOSS banner: fades in place with rising purple particles, and the title slowly grows
        // over the banner's whole lifetime, with a fading echo during the first 900 ms.
        int screenW = gui.guiWidth();
        float scale = screenW < 360 ? 0.82f : 0.96f;
        float alpha;
        
        if (elapsed < enterMs) {
            alpha = easeOutCubic((float) elapsed / (float) enterMs);
        } else if (elapsed < enterMs + banner.holdDurationMs) {
            alpha = 1f;
        } else {
            float t = (float) (elapsed - enterMs - banner.holdDurationMs) / (float) exitMs;
            alpha = 1f - Mth.clamp(t, 0f, 1f);
        }

        int scaledW = Math.round(BANNER_W * scale);
        float panelX = (screenW - scaledW) / 2f;
        float panelY = 16f;

        PoseStack pose = gui.pose();
        pose.pushPose();
        pose.translate(panelX, panelY, 200f);
        pose.scale(scale, scale, 1f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        gui.blit(BANNERS_TEX, 0, 0, 0, BANNER_H * 3, BANNER_W, BANNER_H, BANNERS_TEX_W, BANNERS_TEX_H);

        for (int p = 0; p < 14; p++) {
            // 14 particles, each drifting right at 1-3 px per 40 ms and wrapping within x 28..291.
            // Each rises from y 54 to y 8 over 1600 ms, offset by 230 ms from the previous one,
            // and its alpha is highest mid-rise.
            float px = 28L + (p * 21 + (now / 40L) * (p % 3 + 1)) % (BANNER_W - 56);
            float pyCycle = ((now + p * 230L) % 1600L) / 1600f;
            float py = 54f - pyCycle * 46f;
            int pAlpha = (int) (Mth.sin(pyCycle * Mth.PI) * 180f * alpha);
            if (pAlpha > 5) {
                gui.fill((int) px, (int) py, (int) px + 2, (int) py + 2, (pAlpha << 24) | 0xE088FF);
            }
        }

        int alphaInt = Mth.clamp((int) (alpha * 255), 5, 255);

        Component title = banner.style.getDisplayTitle(banner.title);
        // Fraction of the whole lifetime, so the title scale goes from 1.05 at the start to 1.15
        // at the end.
        float totalProgress = (float) elapsed / (float) (enterMs + banner.holdDurationMs + exitMs);
        float titleZoom = 1.05f + totalProgress * 0.10f;
        
        int tw = font.width(title);
        // Animación de eco/zoom inicial de la letra de boss
        if (elapsed < 900L) {
            // The echo copy grows an extra 0.35 scale while fading from alpha 110 to 0 across 900
            // ms, and is skipped once its alpha is 5 or below.
            float ghostProgress = (float) elapsed / 900f;
            float ghostScale = titleZoom + ghostProgress * 0.35f;
            int ghostAlpha = (int) ((1f - ghostProgress) * 110f * alpha);
            if (ghostAlpha > 5) {
                pose.pushPose();
                pose.translate(BANNER_W / 2f - (tw * ghostScale) / 2f, 14f, 15f);
                pose.scale(ghostScale, ghostScale, 1f);
                gui.drawString(font, title, 0, 0, (ghostAlpha << 24) | 0xD875FF, false);
                pose.popPose();
            }
        }

        pose.pushPose();
        // The title is centred by multiplying the unscaled width by the current zoom, so it grows
        // evenly from the middle.
        pose.translate(BANNER_W / 2f - (tw * titleZoom) / 2f, 14f, 20f);
        pose.scale(titleZoom, titleZoom, 1f);
        gui.drawString(font, title, 0, 0, (alphaInt << 24) | 0xF0A8FF, true);
        pose.popPose();

        float msgScale = 0.85f;
        List<FormattedCharSequence> lines = font.split(Component.literal(banner.message), Math.round(260f / msgScale));
        int maxLines = Math.min(2, lines.size());
        for (int i = 0; i < maxLines; i++) {
            FormattedCharSequence seq = lines.get(i);
            int lw = Math.round(font.width(seq) * msgScale);
            pose.pushPose();
            pose.translate((BANNER_W - lw) / 2f, (maxLines == 1 ? 35f : 30f) + i * 10f, 20f);
            pose.scale(msgScale, msgScale, 1f);
            gui.drawString(font, seq, 0, 0, (alphaInt << 24) | 0xF4ECFF, true);
            pose.popPose();
        }

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        pose.popPose();
    }

    /* ═══════════════════════════════════════════════════════════════ */
    /*  STYLE INFO: MINEFIELD NETWORK (System Notification)           */
    /* ═══════════════════════════════════════════════════════════════ */
    private void renderInfoNetworkBanner(GuiGraphics gui, Font font, long now, long elapsed, long enterMs, long exitMs, BannerItem banner) {
        // INFO banner: drops from y -42 to y 10 while a left-anchored clip widens to reveal it. It
        // shows the network logo, a two-colour rule, typed text and a segmented countdown bar.
        int screenW = gui.guiWidth();
        float scale = 0.88f;
        float alpha;
        float slideY;
        float revealProgress;

        if (elapsed < enterMs) {
            float t = (float) elapsed / (float) enterMs;
            alpha = easeOutCubic(t);
            slideY = Mth.lerp(easeOutBack(t), -42f, 10f);
            // The reveal starts at easeOutCubic(0.18) ≈ 0.45 of the width, not zero, and reaches
            // full width at 1/1.2 of the enter time.
            revealProgress = easeOutCubic(Mth.clamp(t * 1.2f, 0.18f, 1f));
        } else if (elapsed < enterMs + banner.holdDurationMs) {
            alpha = 1f;
            slideY = 10f;
            revealProgress = 1f;
        } else {
            float t = (float) (elapsed - enterMs - banner.holdDurationMs) / (float) exitMs;
            float inv = 1f - Mth.clamp(t, 0f, 1f);
            alpha = inv;
            slideY = Mth.lerp(easeInCubic(inv), -42f, 10f);
            revealProgress = easeOutCubic(inv);
        }

        int scaledW = Math.round(BANNER_W * scale);
        int panelX = (screenW - scaledW) / 2;
        int panelY = Math.round(slideY);
        // Revealed width in screen pixels, never below 54 so the logo area always shows.
        int visibleW = Math.max(54, Math.round(scaledW * revealProgress));

        PoseStack pose = gui.pose();
        pose.pushPose();
        // The clip starts at the banner's left screen edge, so the banner is uncovered left to
        // right; it stays active until the end of this method.
        gui.enableScissor(panelX, 0, panelX + visibleW, gui.guiHeight());
        pose.translate(panelX, panelY, 200f);
        pose.scale(scale, scale, 1f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        gui.blit(BANNERS_TEX, 0, 0, 0, BANNER_H * 4, BANNER_W, BANNER_H, BANNERS_TEX_W, BANNERS_TEX_H);
        drawBorderShimmer(gui, now, BannerStyle.INFO, alpha);

        pose.pushPose();
        float pulse = 1.0f + 0.05f * Mth.sin((now % 2200L) / 2200f * Mth.PI * 2f);
        pose.translate(34f, 32f, 15f);
        pose.scale(pulse, pulse, 1f);
        gui.blit(MINEFIELD_NETWORK_TEX, -13, -13, 0, 0, 26, 26, 26, 26);
        pose.popPose();

        int alphaInt = Mth.clamp((int) (alpha * 255), 5, 255);
        int textLeftX = 64;
        int maxTextAreaW = BANNER_W - textLeftX - 16;

        pose.pushPose();
        float titleScale = 0.92f;
        pose.translate(textLeftX, 13f, 20f);
        pose.scale(titleScale, titleScale, 1f);
        Component rawTitle = banner.style.getDisplayTitle(banner.title);
        gui.drawString(font, rawTitle, 0, 0, (alphaInt << 24) | 0xFFCF70, true);
        pose.popPose();

        int lineAlpha = (int) (alpha * 165f);
        gui.fill(textLeftX, 25, textLeftX + 65, 26, (lineAlpha << 24) | 0xFF9238);
        gui.fill(textLeftX + 65, 25, BANNER_W - 16, 26, (lineAlpha << 24) | 0x5AD8FF);

        // Typing starts at half the enter time and completes 800 ms later.
        long typeElapsed = Math.max(0L, elapsed - enterMs / 2L);
        float typeProgress = Mth.clamp(typeElapsed / 800f, 0f, 1f);
        String visibleMsg = revealFormattedText(banner.message, typeProgress);
        float msgScale = 0.82f;
        List<FormattedCharSequence> lines = font.split(Component.literal(visibleMsg), Math.round(maxTextAreaW / msgScale));
        int maxLines = Math.min(2, lines.size());
        pose.pushPose();
        pose.translate(textLeftX, maxLines == 1 ? 33f : 28f, 20f);
        pose.scale(msgScale, msgScale, 1f);
        for (int i = 0; i < maxLines; i++) {
            FormattedCharSequence sequence = lines.get(i);
            gui.drawString(font, sequence, 0, i * (font.lineHeight + 2), (alphaInt << 24) | 0xEEF6FF, true);
        }
        pose.popPose();

        float holdProgress = 1f - Mth.clamp((float) (elapsed - enterMs) / banner.holdDurationMs, 0f, 1f);
        // Draws the remaining hold time as lit segments rather than a continuous fill.
        drawSegmentedProgressBar(gui, holdProgress, alpha);

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        gui.disableScissor();
        pose.popPose();
    }

    /**
     * 20 segments across x 64..302 on row 52. Segments with index below round(20 * progress) are
     * lit, the first six orange and the rest cyan; the others are drawn as dim background.
     */
    private void drawSegmentedProgressBar(GuiGraphics gui, float progress, float alpha) {
        int barX = 64;
        int barY = 52;
        int totalW = BANNER_W - barX - 16;
        int segments = 20;
        int gap = 2;
        // Segment width from the 240 px span: (240 - 19 * 2) / 20 = 10 (integer division), so the
        // bar actually covers 20 * 12 - 2 = 238 px.
        int segW = (totalW - (segments - 1) * gap) / segments;
        int activeSegments = Math.round(segments * progress);

        for (int i = 0; i < segments; i++) {
            int sx = barX + i * (segW + gap);
            if (i < activeSegments) {
                int fgAlpha = (int) (alpha * 225f);
                // Los primeros segmentos en naranja, el resto en azul
                int col = i < 6 ? 0xFF9A3C : 0x5CE1FF;
                gui.fill(sx, barY, sx + segW, barY + 2, (fgAlpha << 24) | col);
            } else {
                int bgAlpha = (int) (alpha * 85f);
                gui.fill(sx, barY, sx + segW, barY + 2, (bgAlpha << 24) | 0x162234);
            }
        }
    }

    /**
     * Left-aligned title, underline and up to two typed message lines starting at x 64, coloured
     * from the style's title and accent colours. Called inside the caller's scaled banner pose.
     */
    private void renderLeftAlignedBannerTexts(GuiGraphics gui, Font font, long elapsed, long enterMs, BannerItem banner, float alpha) {
        int alphaInt = Mth.clamp((int) (alpha * 255), 5, 255);
        int textLeftX = 64;
        int maxTextAreaW = BANNER_W - textLeftX - 16;

        PoseStack pose = gui.pose();
        pose.pushPose();
        float titleScale = 0.94f;
        pose.translate(textLeftX, 13f, 20f);
        pose.scale(titleScale, titleScale, 1f);
        Component rawTitle = banner.style.getDisplayTitle(banner.title);
        // Style colours are stored with an opaque alpha byte; masking to RGB lets the fade alpha
        // replace it.
        int titleColor = (alphaInt << 24) | (banner.style.titleColor & 0xFFFFFF);
        gui.drawString(font, rawTitle, 0, 0, titleColor, true);
        pose.popPose();

        int lineAlpha = (int) (alpha * 95f);
        gui.fill(textLeftX, 24, BANNER_W - 18, 25, (lineAlpha << 24) | (banner.style.accentColor & 0xFFFFFF));

        // Typing starts at half the enter time and completes 850 ms later; wrapping uses 240 /
        // 0.82 = 293 font units.
        long typeElapsed = Math.max(0L, elapsed - enterMs / 2L);
        float typeProgress = Mth.clamp(typeElapsed / 850f, 0f, 1f);
        String visibleMsg = revealFormattedText(banner.message, typeProgress);
        float msgScale = 0.82f;
        int wrapWidth = Math.round(maxTextAreaW / msgScale);
        List<FormattedCharSequence> lines = font.split(Component.literal(visibleMsg), wrapWidth);
        int maxLines = Math.min(2, lines.size());

        pose.pushPose();
        float msgStartY = maxLines == 1 ? 33f : 28f;
        pose.translate(textLeftX, msgStartY, 20f);
        pose.scale(msgScale, msgScale, 1f);
        int bodyColor = (alphaInt << 24) | 0xF2EFE9;
        for (int i = 0; i < maxLines; i++) {
            gui.drawString(font, lines.get(i), 0, i * (font.lineHeight + 2), bodyColor, true);
        }
        pose.popPose();
    }

    /**
     * Cuts a string to a fraction of its visible characters while keeping § formatting codes
     * intact. A § and the character after it are copied as one code and not counted as visible. At
     * least one visible character is always returned for non-empty text.
     */
    private String revealFormattedText(String text, float progress) {
        if (text == null || text.isEmpty()) return "";
        if (progress >= 0.995f) return text;
        
        int visibleCharsTotal = 0;
        for (int i = 0; i < text.length(); i++) {
            // First pass counts visible characters only. A § at the very end has no following
            // character, so it counts as visible.
            if (text.charAt(i) == '§' && (i + 1) < text.length()) {
                i++;
            } else {
                visibleCharsTotal++;
            }
        }
        // Example: "§aHello" has 5 visible characters; at progress 0.5 the target is round(2.5) =
        // 3, so the result is "§aHel".
        int targetVisible = Math.max(1, Math.round(visibleCharsTotal * progress));
        StringBuilder sb = new StringBuilder(text.length());
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && (i + 1) < text.length()) {
                sb.append(c).append(text.charAt(i + 1));
                i++;
            } else {
                sb.append(c);
                count++;
                // Stops right after the target character, so formatting codes after the cut-off
                // are dropped.
                if (count >= targetVisible) break;
            }
        }
        return sb.toString();
    }

    /**
     * Continuous bar at x 64..302, y 53: a dark background, then an accent-coloured fill whose
     * width is round(238 * progress).
     */
    private void drawProgressBar(GuiGraphics gui, float progress, BannerStyle style, float alpha) {
        int barX = 64;
        int barY = 53;
        int barW = BANNER_W - barX - 18;
        int fillW = Math.round(barW * progress);
        int bgAlpha = (int) (alpha * 110f);
        gui.fill(barX, barY, barX + barW, barY + 2, (bgAlpha << 24) | 0x05080E);
        if (fillW > 0) {
            int fgAlpha = (int) (alpha * 220f);
            int color = (fgAlpha << 24) | (style.accentColor & 0xFFFFFF);
            gui.fill(barX, barY, barX + fillW, barY + 2, color);
        }
    }

    /**
     * A 36-px glint that sweeps along the top and bottom borders (y 5..7 and y 57..59) every 2400
     * ms, tinted with the style's title colour and brightest in its middle.
     */
    private void drawBorderShimmer(GuiGraphics gui, long now, BannerStyle style, float alpha) {
        int periodMs = 2400;
        long t = now % periodMs;
        float norm = (float) t / (float) periodMs;
        int sweepW = 36;
        // The sweep start runs from -24 at the beginning of a cycle to 320 at the end (norm *
        // 332), so the glint enters and leaves smoothly; columns outside x 12..307 are skipped.
        int startX = 12 + Math.round(norm * (BANNER_W - 24 + sweepW)) - sweepW;
        for (int dx = 0; dx < sweepW; dx++) {
            int x = startX + dx;
            if (x < 12 || x >= BANNER_W - 12) continue;
            float wave = Mth.sin((dx / (float) sweepW) * Mth.PI);
            int a = (int) (wave * 75f * alpha);
            if (a <= 0) continue;
            int col = (a << 24) | (style.titleColor & 0xFFFFFF);
            gui.fill(x, 5, x + 1, 7, col);
            gui.fill(x, BANNER_H - 7, x + 1, BANNER_H - 5, col);
        }
    }

    /* ═══════════════════════════════════════════════════════════════ */
    /*  SCP class cards                                                */
    /* ═══════════════════════════════════════════════════════════════ */
    private void renderScpClassCardBanner(GuiGraphics gui, Font font, long now, long elapsed, long enterMs, long exitMs,
        BannerItem banner) {
        // SCP class card: a 308x74 card with a coloured header and per-class colours and effects.
        // It slides down from y -82 to y 12 while a centred clip widens, then shows a subtitle,
        // the typed message and a draining bar.
        int screenW = gui.guiWidth();
        float scale = screenW < 360 ? 0.80f : 0.94f;
        int cardW = 308;
        int cardH = 74;
        int headerH = 22;
        float alpha;
        float slideY;
        float revealX;

        if (elapsed < enterMs) {
            float t = (float) elapsed / (float) enterMs;
            alpha = easeOutCubic(t);
            slideY = Mth.lerp(easeOutBack(t), -82f, 12f);
            revealX = easeOutCubic(Mth.clamp(t * 1.25f, 0.15f, 1f));
        } else if (elapsed < enterMs + banner.holdDurationMs) {
            alpha = 1f;
            slideY = 12f;
            revealX = 1f;
        } else {
            float t = (float) (elapsed - enterMs - banner.holdDurationMs) / (float) exitMs;
            float inv = 1f - Mth.clamp(t, 0f, 1f);
            alpha = inv;
            slideY = Mth.lerp(easeInCubic(inv), -82f, 12f);
            revealX = easeOutCubic(inv);
        }

        float shakeX = 0f;
        float shakeY = 0f;
        // Keter and Apollyon shake on both axes for 520 ms (up to 2.4 px); the other classes give
        // a brief 260 ms horizontal twitch of up to 2 px.
        if (banner.style == BannerStyle.SCP_KETER || banner.style == BannerStyle.SCP_APOLLYON) {
            if (elapsed < 520L) {
                float amp = (1f - elapsed / 520f) * 2.4f;
                shakeX = Mth.sin(elapsed * 0.85f) * amp;
                shakeY = Mth.cos(elapsed * 1.15f) * amp * 0.7f;
            }
        } else if (elapsed < 260L) {
            shakeX = Mth.sin(elapsed * 0.7f) * 2f * (1f - elapsed / 260f);
        }

        int scaledW = Math.round(cardW * scale);
        float panelX = (screenW - scaledW) / 2f + shakeX;
        float panelY = slideY + shakeY;

        int headerRgb;
        int headerDarkRgb;
        int borderRgb;
        int accentRgb;
        // Header, border and accent colours per class. Euclid is the only style routed here
        // without its own case, so it uses the default amber set.
        switch (banner.style) {
            case SCP_SAFE -> {
                headerRgb = 0x169C3B;
                headerDarkRgb = 0x0B5C21;
                borderRgb = 0x22C55E;
                accentRgb = 0x4ADE80;
            }
            case SCP_KETER -> {
                headerRgb = 0xC81E1E;
                headerDarkRgb = 0x7A0E0E;
                borderRgb = 0xEF4444;
                accentRgb = 0xFF6B6B;
            }
            case SCP_APOLLYON -> {
                headerRgb = 0x7E22CE;
                headerDarkRgb = 0x4C1182;
                borderRgb = 0xA855F7;
                accentRgb = 0xD885FF;
            }
            case SCP_NEUTRALIZED -> {
                headerRgb = 0x525866;
                headerDarkRgb = 0x30353F;
                borderRgb = 0x9CA3AF;
                accentRgb = 0xE5E7EB;
            }
            default -> {
                headerRgb = 0xD4920A;
                headerDarkRgb = 0x8A5C04;
                borderRgb = 0xF59E0B;
                accentRgb = 0xFCD34D;
            }
        }

        int alphaInt = Mth.clamp((int) (alpha * 255), 5, 255);
        // The clip is centred on the card and at least 40 px wide, so the card opens from its
        // middle outward.
        int visibleW = Math.max(40, Math.round(scaledW * revealX));
        int scLeft = Math.round(panelX + (scaledW - visibleW) / 2f);

        PoseStack pose = gui.pose();
        pose.pushPose();
        gui.enableScissor(scLeft, 0, scLeft + visibleW, gui.guiHeight());
        pose.translate(panelX, panelY, 210f);
        pose.scale(scale, scale, 1f);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Two overlapping fills leave the 2x2 corners empty, giving the card notched corners; the
        // background is at most alpha 238.
        int bgCol = (Math.round(alpha * 238f) << 24) | 0x090C12;
        gui.fill(2, 0, cardW - 2, cardH, bgCol);
        gui.fill(0, 2, cardW, cardH - 2, bgCol);

        int hTop = (alphaInt << 24) | headerRgb;
        int hBot = (alphaInt << 24) | headerDarkRgb;
        // Header gradient from the bright to the dark class colour, over the top 22 px.
        gui.fillGradient(2, 2, cardW - 2, headerH, hTop, hBot);

        float sweepNorm = (now % 2200L) / 2200f;
        // A 28-px white gloss crosses the header every 2200 ms, travelling from x -30 to cardW +
        // 30 so it enters and exits fully.
        int sweepX = Math.round(sweepNorm * (cardW + 60)) - 30;
        for (int dx = 0; dx < 28; dx++) {
            int sx = sweepX + dx;
            if (sx < 2 || sx >= cardW - 2) continue;
            float wave = Mth.sin((dx / 28f) * Mth.PI);
            int sa = (int) (wave * 62f * alpha);
            if (sa > 3) gui.fill(sx, 2, sx + 1, headerH, (sa << 24) | 0xFFFFFF);
        }

        // Four border fills that skip the corners, matching the notched background.
        int bCol = (alphaInt << 24) | borderRgb;
        gui.fill(2, 0, cardW - 2, 2, bCol);
        gui.fill(2, cardH - 2, cardW - 2, cardH, bCol);
        gui.fill(0, 2, 2, cardH - 2, bCol);
        gui.fill(cardW - 2, 2, cardW, cardH - 2, bCol);
        gui.fill(2, headerH, cardW - 2, headerH + 1, (Math.round(alpha * 200f) << 24) | accentRgb);

        // Watermark insignia on the right side, with alpha pulsing between about 0.09 and 0.19 of
        // the card alpha.
        float wmPulse = 0.14f + 0.05f * Mth.sin(now * 0.004f);
        pose.pushPose();
        pose.translate(cardW - 34f, cardH / 2f + 10f, 5f);
        pose.scale(0.84f, 0.84f, 1f);
        // Shader colour multiplies the texture, so the insignia is tinted with the class accent
        // RGB.
        RenderSystem.setShaderColor(
            ((accentRgb >> 16) & 0xFF) / 255f,
            ((accentRgb >> 8) & 0xFF) / 255f,
            (accentRgb & 0xFF) / 255f,
            alpha * wmPulse
        );
        gui.blit(SCP_INTERCOM_TEX, -28, -28, 0f, 96f, 56, 56, SCP_TEX_W, SCP_TEX_H);
        pose.popPose();

        // Apollyon adds 12 rising particles inside the body below the header; Keter instead
        // strobes red strips down both sides on a 460 ms cycle.
        if (banner.style == BannerStyle.SCP_APOLLYON) {
            for (int p = 0; p < 12; p++) {
                float px = 14L + (p * 25 + (now / 35L) * (p % 3 + 1)) % (cardW - 28);
                float cyc = ((now + p * 190L) % 1400L) / 1400f;
                float py = cardH - 5 - cyc * (cardH - headerH - 8);
                int pa = (int) (Mth.sin(cyc * Mth.PI) * 165f * alpha);
                if (pa > 5) gui.fill((int) px, (int) py, (int) px + 2, (int) py + 2, (pa << 24) | 0xD885FF);
            }
        } else if (banner.style == BannerStyle.SCP_KETER) {
            float strobe = 0.5f + 0.5f * Mth.sin((now % 460L) / 460f * Mth.PI * 2f);
            int ka = (int) (alpha * strobe * 95f);
            gui.fill(2, headerH + 1, 8, cardH - 2, (ka << 24) | 0xFF3030);
            gui.fill(cardW - 8, headerH + 1, cardW - 2, cardH - 2, (ka << 24) | 0xFF3030);
        }

        // The scan line moves down one pixel per 30 ms through the 46 rows below the header, then
        // wraps.
        int scanY = headerH + 2 + (int) ((now / 30L) % (cardH - headerH - 6));
        gui.fill(4, scanY, cardW - 4, scanY + 1, ((int) (alpha * 28f) << 24) | accentRgb);

        // Small insignia badge in the header, breathing ±4% around 0.34 scale.
        float badgeScale = 0.34f * (1f + 0.04f * Mth.sin(now * 0.005f));
        pose.pushPose();
        pose.translate(18f, 11.5f, 15f);
        pose.scale(badgeScale, badgeScale, 1f);
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha * 0.96f);
        gui.blit(SCP_INTERCOM_TEX, -28, -28, 0f, 96f, 56, 56, SCP_TEX_W, SCP_TEX_H);
        pose.popPose();
        // Restores white at the card alpha after the tinted watermark and badge draws.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

        Component displayTitle = banner.style.getDisplayTitle(banner.title);
        pose.pushPose();
        float titleScale = 0.88f;
        pose.translate(33f, 7.5f, 18f);
        pose.scale(titleScale, titleScale, 1f);
        // Titles wider than 233 font units are shrunk to fit. For example, a 280-wide title gets
        // an extra 233 / 280 ≈ 0.83 scale.
        int maxTitleW = Math.round(205f / titleScale);
        if (font.width(displayTitle) > maxTitleW) {
            float fit = (float) maxTitleW / (float) font.width(displayTitle);
            pose.scale(fit, fit, 1f);
        }
        gui.drawString(font, displayTitle, 0, 0, (alphaInt << 24) | 0xFFFFFF, true);
        pose.popPose();

        // For Neutralized, a stamp shrinks from 1.45x to 0.6x over 420 ms with an easeOutBack
        // bounce during the first 520 ms; after that, and for every other class, the fixed
        // foundation tag is shown.
        if (banner.style == BannerStyle.SCP_NEUTRALIZED && elapsed < 520L) {
            float stampT = Mth.clamp(elapsed / 420f, 0f, 1f);
            float stampScale = Mth.lerp(easeOutBack(stampT), 1.45f, 0.60f);
            pose.pushPose();
            pose.translate(cardW - 62f, 8.5f, 22f);
            pose.scale(stampScale, stampScale, 1f);
            gui.drawString(font, "✔ ELIMINADO", 0, 0, (alphaInt << 24) | 0xF9FAFB, true);
            pose.popPose();
        } else {
            pose.pushPose();
            float tagScale = 0.56f;
            String tag = "FUNDACIÓN SCP";
            int tagW = Math.round(font.width(tag) * tagScale);
            pose.translate(cardW - tagW - 8f, 9f, 18f);
            pose.scale(tagScale, tagScale, 1f);
            gui.drawString(font, tag, 0, 0, (alphaInt << 24) | 0xF1F5F9, false);
            pose.popPose();
        }

        // Subtitle text comes from a translation key built from the style name, e.g. SCP_KETER
        // gives "gui.minefield.announcement.subtitle.scp_keter".
        String subtitleKey = "gui.minefield.announcement.subtitle." + banner.style.name().toLowerCase(Locale.ROOT);
        Component subtitle = Component.translatable(subtitleKey);
        pose.pushPose();
        pose.translate(10f, headerH + 5f, 18f);
        pose.scale(0.64f, 0.64f, 1f);
        gui.drawString(font, subtitle, 0, 0, (alphaInt << 24) | accentRgb, false);
        pose.popPose();

        gui.fill(10, headerH + 12, cardW - 56, headerH + 13, (Math.round(alpha * 110f) << 24) | accentRgb);

        // Typing starts at half the enter time and completes 820 ms later; a small square in the
        // border colour marks the start of the message.
        long typeElapsed = Math.max(0L, elapsed - enterMs / 2L);
        float typeProgress = Mth.clamp(typeElapsed / 820f, 0f, 1f);
        String visibleMsg = revealFormattedText(banner.message, typeProgress);
        gui.fill(11, headerH + 19, 15, headerH + 23, (alphaInt << 24) | borderRgb);

        float msgScale = 0.80f;
        // Message wraps at (308 - 64) / 0.8 = 305 font units, at most two lines, indented past the
        // marker square.
        List<FormattedCharSequence> lines = font.split(Component.literal(visibleMsg), Math.round((cardW - 64) / msgScale));
        int maxLines = Math.min(2, lines.size());
        pose.pushPose();
        pose.translate(20f, headerH + 17f, 18f);
        pose.scale(msgScale, msgScale, 1f);
        for (int i = 0; i < maxLines; i++) {
            FormattedCharSequence sequence = lines.get(i);
            gui.drawString(font, sequence, 0, i * (font.lineHeight + 2), (alphaInt << 24) | 0xF3F4F6, true);
        }
        pose.popPose();

        // Bar across x 10..298 near the card bottom, draining during the hold in the class border
        // colour.
        float holdProgress = 1f - Mth.clamp((float) (elapsed - enterMs) / banner.holdDurationMs, 0f, 1f);
        int barX = 10;
        int barY = cardH - 7;
        int barW = cardW - 20;
        gui.fill(barX, barY, barX + barW, barY + 2, (Math.round(alpha * 100f) << 24) | 0x161B26);
        int fillW = Math.round(barW * holdProgress);
        if (fillW > 0) gui.fill(barX, barY, barX + fillW, barY + 2, (alphaInt << 24) | borderRgb);

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        gui.disableScissor();
        pose.popPose();
    }

    /** Sonido del banner: ID personalizado, o el predeterminado del estilo ("none"/"off" lo silencian). */
    private void playBannerSound(Minecraft mc, String soundId, BannerStyle style) {
        if (soundId != null && (soundId.equalsIgnoreCase("none") || soundId.equalsIgnoreCase("off"))) return;
        net.minecraft.sounds.SoundEvent eventToPlay = null;
        float pitch = 1.0f;
        float volume = 1.0f;

        // A custom id is used unless it is null, blank, "default" or "auto"; those fall through to
        // the style's built-in sound.
        if (soundId != null && !soundId.isBlank() && !soundId.equalsIgnoreCase("default") && !soundId.equalsIgnoreCase("auto")) {
            String key = soundId.trim().toLowerCase(Locale.ROOT);
            // Short aliases map to vanilla sounds, some with their own pitch or volume.
            switch (key) {
                case "bell", "campana" -> eventToPlay = net.minecraft.sounds.SoundEvents.BELL_BLOCK;
                case "challenge", "reto", "epico" -> eventToPlay = net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE;
                case "dragon", "boss" -> eventToPlay = net.minecraft.sounds.SoundEvents.ENDER_DRAGON_GROWL;
                case "coin", "moneda", "xp" -> {
                    eventToPlay = net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP;
                    pitch = 1.15f;
                }
                case "anvil", "yunque" -> {
                    eventToPlay = net.minecraft.sounds.SoundEvents.ANVIL_LAND;
                    pitch = 0.85f;
                    volume = 0.7f;
                }
                default -> {
                    // Any other key is treated as a sound id. With a colon it is parsed as given;
                    // without one it is tried in this mod's namespace, then in "minecraft". For
                    // example, "block.note_block.pling" resolves to
                    // minecraft:block.note_block.pling. An id that cannot be built or is not
                    // registered plays nothing.
                    net.minecraft.resources.ResourceLocation rl = key.contains(":")
                            ? net.minecraft.resources.ResourceLocation.tryParse(key)
                            : net.minecraft.resources.ResourceLocation.tryBuild("minefield_mods_addons", key);
                    if (rl != null && net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.containsKey(rl)) {
                        eventToPlay = net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.get(rl);
                    } else {
                        net.minecraft.resources.ResourceLocation vanillaRl = net.minecraft.resources.ResourceLocation.tryBuild("minecraft", key);
                        if (vanillaRl != null && net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.containsKey(vanillaRl)) {
                            eventToPlay = net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.get(vanillaRl);
                        }
                    }
                }
            }
        } else {
            // Default sound per style; for ALERTA, SCP, SCP_EUCLID and SCP_KETER a mod sound is
            // used when registered, otherwise a vanilla fallback.
            eventToPlay = switch (style) {
                case ROL -> net.minecraft.sounds.SoundEvents.BELL_BLOCK;
                case ALERTA -> resolveModOrVanillaSound("minefield_mods_addons:evacuation_alert", net.minecraft.sounds.SoundEvents.BELL_BLOCK);
                case ECONOMIA -> net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP;
                case BOSS -> net.minecraft.sounds.SoundEvents.ENDER_DRAGON_GROWL;
                case INFO -> net.minecraft.sounds.SoundEvents.UI_TOAST_IN;
                case SCP -> resolveModOrVanillaSound("minefield_mods_addons:scp_alert", net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE);
                case SCP_SAFE -> net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE;
                case SCP_EUCLID -> resolveModOrVanillaSound("minefield_mods_addons:scp_alert", net.minecraft.sounds.SoundEvents.BELL_BLOCK);
                case SCP_KETER -> resolveModOrVanillaSound("minefield_mods_addons:evacuation_alert", net.minecraft.sounds.SoundEvents.WITHER_SPAWN);
                case SCP_APOLLYON -> net.minecraft.sounds.SoundEvents.ENDER_DRAGON_GROWL;
                case SCP_NEUTRALIZED -> net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE;
            };
        }

        // Plays as a UI sound, so it is not placed in the world.
        if (eventToPlay != null) {
            mc.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(eventToPlay, pitch, volume));
        }
    }

    /**
     * Returns the registered sound for a full namespaced id, or the given fallback when the id
     * cannot be parsed or is not registered.
     */
    private static SoundEvent resolveModOrVanillaSound(String id, SoundEvent fallback) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl != null && BuiltInRegistries.SOUND_EVENT.containsKey(rl)) {
            SoundEvent se = BuiltInRegistries.SOUND_EVENT.get(rl);
            if (se != null) return se;
        }
        return fallback;
    }

    /* ── Funciones de interpolación física curvas ── */
    private static float easeOutCubic(float x) { return 1f - (1f - x) * (1f - x) * (1f - x); }
    private static float easeInCubic(float x) { return 1f - (1f - x) * (1f - x) * (1f - x); }
    /**
     * Back-style easing with overshoot constant 1.45: it gives 0 at x = 0 and 1 at x = 1 but rises
     * above 1 in between. For example, x = 0.7 gives 1 + 2.45 * (-0.027) + 1.45 * 0.09 ≈ 1.064.
     */
    private static float easeOutBack(float x) {
        float c1 = 1.45f;
        float c3 = c1 + 1f;
        return 1f + c3 * (x - 1f) * (x - 1f) * (x - 1f) + c1 * (x - 1f) * (x - 1f);
    }

    /**
     * Visual and audio presets for each banner kind: title and accent colours (ARGB with an opaque
     * alpha byte), an icon item name, and the enter and exit durations used by render() to build
     * the timeline.
     */
    public enum BannerStyle {
        ROL        (0, 0xFFFFE68A, 0xFFDAA23A, "★ ESTADOS UNIDOS DE MINEFIELD ★", "potus_icon",600L,450L),
        ALERTA     (1, 0xFFFF7A70, 0xFFE03030, "⚠ ALERTA DE EMERGENCIA ⚠",      "evil_key",420L,400L),
        ECONOMIA   (2, 0xFF80FFBA, 0xFF2EB26A, "❖ BANCO CENTRAL ❖",              "emeraldcoin", 500L, 420L),
        BOSS       (3, 0xFFE598FF, 0xFF9E3EDA, "☠ PRESAGIO DE JEFE ☠",           "netheritecoin", 700L, 600L),
        INFO       (4, 0xFFFFCF70, 0xFF5CE1FF, "◈ MINEFIELD NETWORK ◈",            "mine_field_mods_icon", 480L, 380L),
        SCP        (5, 0xFFE8EEF5, 0xFFE6A028, "SCP FOUNDATION // INTERCOM",         "evil_key",420L,380L),
        SCP_SAFE   (6, 0xFF4ADE80, 0xFF22C55E, "CLASE SEGURA",                      "evil_key",520L,420L),
        SCP_EUCLID (7, 0xFFFCD34D, 0xFFF59E0B, "CLASE EUCLID",                       "evil_key",520L,420L),
        SCP_KETER  (8, 0xFFFF6B6B, 0xFFEF4444, "CLASE KETER",                        "evil_key",560L,450L),
        SCP_APOLLYON(9, 0xFFD885FF, 0xFFA855F7, "CLASE APOLLYON",               "evil_key",620L,480L),
        SCP_NEUTRALIZED(10, 0xFFE5E7EB, 0xFF9CA3AF, "CLASE DE NEUTRALIZACIÓN",    "evil_key",560L,450L);

        public final int rowIndex;
        /**
         * Used as RGB only; renderers mask off the stored alpha and apply the current fade alpha.
         */
        public final int titleColor;
        public final int accentColor;
        public final String defaultTitle;
        private final String itemName;
        /**
         * Fixed animation lengths in ms around the packet-supplied hold time; both are positive,
         * so the phase fractions never divide by zero.
         */
        public final long enterDurationMs;
        public final long exitDurationMs;

        BannerStyle(int rowIndex, int titleColor, int accentColor, String defaultTitle, String itemName,
                    long enterDurationMs, long exitDurationMs) {
            this.rowIndex = rowIndex;
            this.titleColor = titleColor;
            this.accentColor = accentColor;
            this.defaultTitle = defaultTitle;
            this.itemName = itemName;
            this.enterDurationMs = enterDurationMs;
            this.exitDurationMs = exitDurationMs;
        }

        /** Título mostrado: el del paquete o, si falta, la clave de traducción del estilo. */
        public Component getDisplayTitle(String customTitle) {
            return (customTitle != null && !customTitle.isBlank())
                ? Component.literal(customTitle)
                : Component.translatable("gui.minefield.announcement.title." + this.name().toLowerCase(Locale.ROOT));
        }

        /**
         * Looks up the style's item in this mod's namespace. If the lookup yields null or air, or
         * anything throws, the stack falls back to a gold coin.
         */
        public ItemStack resolveIconStack() {
            try {
                ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", itemName);
                Item item = BuiltInRegistries.ITEM.get(rl);
                if (item != null && item != Items.AIR) return new ItemStack(item);
            } catch (Throwable ignored) {
            }
            return new ItemStack(ModItems.GOLD_COIN.get());
        }

        /**
         * Maps a packet style name, trimmed and case-insensitive, to a style, accepting Spanish
         * and English aliases. Null or unknown names give ROL; e.g. " Keter " gives SCP_KETER.
         */
        public static BannerStyle fromName(String raw) {
            if (raw == null) return ROL;
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "alerta", "alert", "peligro", "danger", "purga" -> ALERTA;
                case "economia", "economy", "banco", "bank", "mercado", "shop" -> ECONOMIA;
                case "boss", "jefe", "evento", "event", "invasion" -> BOSS;
                case "info", "sistema", "system", "network", "ayuda" -> INFO;
                case "scp", "intercom", "cassie", "fundacion" -> SCP;
                case "scp_safe", "safe", "segura", "seguro" -> SCP_SAFE;
                case "scp_euclid", "euclid" -> SCP_EUCLID;
                case "scp_keter", "keter" -> SCP_KETER;
                case "scp_apollyon", "apollyon" -> SCP_APOLLYON;
                case "scp_neutralized", "neutralized", "neutralizacion", "neutralizado", "neutralizada" -> SCP_NEUTRALIZED;
                default -> ROL;
            };
        }
    }

    /**
     * One queued announcement. The hold time is in milliseconds and excludes the style's enter and
     * exit times; title and sound id may be null or blank.
     */
    private record BannerItem(BannerStyle style, String title, String message, String soundId, long holdDurationMs) {
    }
}
