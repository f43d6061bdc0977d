/*
 * Draws a custom health bar on the client HUD for an arena boss near the player, and hides the
 * vanilla boss bar that the boss claims by title. Each frame, a GUI layer above the vanilla boss
 * overlay looks for a boss within 85 blocks and eases its health ratio into static state shared
 * across frames. It then picks one of three renderers: the textured illusionist frame, a
 * procedural panel coloured from THEMES, or the Kragan texture with two wings. The eased ratios
 * snap to the real value whenever the tracked entity id changes, so a new boss shows its true
 * health at once. register is not an event subscriber, so the layer exists only if it is given the
 * layer registration event.
 */
package com.zalrabex.addons.client.hud;

import com.zalrabex.addons.entity.boss.AbstractArenaBossEntity;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class KraganBossBarOverlay {
    /**
     * Id of the HUD layer that register adds.
     */
    private static final ResourceLocation LAYER_ID = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "kragan_bossbar");
    /**
     * Kragan frame texture; its 208x49 size must match TEX_W and TEX_H, because the blit reads the
     * whole file at that size.
     */
    private static final ResourceLocation KRAGAN_FRAME_TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/gui/kragan_bossbar.png");
    private static final ResourceLocation ILLUSIONIST_FRAME_TEX = ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/gui/bossbar_illusionist.png");

    // Geometría del marco con textura de la bossbar de Kragan.
    private static final int TEX_W = 208;
    /**
     * Everything below is measured in pixels inside the Kragan texture, relative to its top-left
     * corner.
     */
    private static final int TEX_H = 49;
    /**
     * The left wing's health lane spans x 15 to 85 in the texture.
     */
    private static final int LEFT_BAR_X = 15;
    private static final int LEFT_BAR_W = 70;
    /**
     * The right wing's lane spans x 123 to 193, so a 38 px gap separates the wings.
     */
    private static final int RIGHT_BAR_X = 123;
    private static final int RIGHT_BAR_W = 70;
    /**
     * Both lanes share the same row and height.
     */
    private static final int BAR_Y = 20;
    private static final int BAR_H = 5;
    /**
     * Health maps onto 140 logical pixels: the first 70 go to the left wing and the next 70 to the
     * right, skipping the gap.
     */
    private static final int TOTAL_LOGICAL_W = LEFT_BAR_W + RIGHT_BAR_W;

    // Temas de las bossbars sin textura (Furacas, Awakened Warrior, Amonde, Aloc, Awakened Archer).
    private record BossBarTheme(
            String emblem, String leftGlyph, String rightGlyph,
            int bgOuter, int bgInner, int borderPrimary, int borderAccent,
            int p1Top, int p1Bot, int p2Top, int p2Bot,
            int p3Top, int p3Bot, int trailTop, int trailBot,
            int titleBase, int segments) {}

    /**
     * Style ids from getBossBarStyleId select a theme. Colours are ARGB, and the p1, p2 and p3
     * pairs are the top and bottom gradient colours for each phase. The trail pair colours the
     * delayed-damage strip, and segments is the number of equal sections marked on the bar. Map.of
     * builds an immutable map and fails at class load on a duplicate key.
     */
    private static final Map<String, BossBarTheme> THEMES = Map.of(
            // Furacas: verde tóxico laboratorio.
            "furacas", new BossBarTheme("☣", "◄", "►",
                    0xE807160B, 0xF00D2212, 0xFF22C55E, 0xFFBEF264,
                    0xFF22C55E, 0xFF14532D, 0xFF84CC16, 0xFF365314,
                    0xFFA3E635, 0xFF1A2E05, 0xFFECFCCB, 0xFF65A30D,
                    0xFFD9F99D, 10),
            // Awakened Warrior: dorado forjado magma.
            "awakened_warrior", new BossBarTheme("⚔", "❖", "❖",
                    0xEC1A0B0A, 0xF2291210, 0xFFD97706, 0xFFFDE68A,
                    0xFFEA580C, 0xFF7C2D12, 0xFFDC2626, 0xFF7F1D1D,
                    0xFFF43F5E, 0xFF4C0519, 0xFFFEF08A, 0xFFCA8A04,
                    0xFFFED7AA, 12),
            // Amonde: malva arcano necrótico.
            "amonde", new BossBarTheme("☠", "✧", "✧",
                    0xEC130C1C, 0xF21E142D, 0xFFA855F7, 0xFF4ADE80,
                    0xFF9333EA, 0xFF3B0764, 0xFF7C3AED, 0xFF2E1065,
                    0xFF4ADE80, 0xFF14532D, 0xFFE9D5FF, 0xFF7E22CE,
                    0xFFE9D5FF, 10),
            // Aloc: rojo y ámbar.
            "aloc", new BossBarTheme("⚙", "▰", "▰",
                    0xF0141214, 0xF5211C1E, 0xFFEF4444, 0xFFF59E0B,
                    0xFFEF4444, 0xFF7F1D1D, 0xFFF97316, 0xFF7C2D12,
                    0xFFFF2A55, 0xFF500724, 0xFFFDE047, 0xFFB45309,
                    0xFFFCA5A5, 20),
            // Illusionist: se dibuja con su textura dedicada (bossbar_illusionist.png).
            "illusionist", new BossBarTheme("♦", "♠", "♣",
                    0xEE1A0816, 0xF42B0D24, 0xFFF59E0B, 0xFFF43F5E,
                    0xFFE11D48, 0xFF881337, 0xFFC026D3, 0xFF581C87,
                    0xFFF59E0B, 0xFF78350F, 0xFFFDE68A, 0xFFDB2777,
                    0xFFFDF2F8, 8),
            // Awakened Archer: celeste y ámbar.
            "awakened_archer", new BossBarTheme("◎", "»", "«",
                    0xEC08161E, 0xF20E2430, 0xFF38BDF8, 0xFFFBBF24,
                    0xFF06B6D4, 0xFF164E63, 0xFF38BDF8, 0xFF1E3A8A,
                    0xFFF59E0B, 0xFF78350F, 0xFFBAE6FD, 0xFF0284C7,
                    0xFFE0F2FE, 12));

    /**
     * Eased health ratio, shared by every renderer and updated once per rendered frame.
     */
    private static float displayedRatio = 1.0F;
    /**
     * Lagging ratio that shows recent damage as a strip behind displayedRatio; it is never left
     * below displayedRatio.
     */
    private static float delayedDamageRatio = 1.0F;
    /**
     * Id of the boss whose ratios are held above; -1 means none, so the next boss found snaps
     * instead of easing.
     */
    private static int trackedEntityId = -1;

    /**
     * Private constructor, because the class only holds static handlers.
     */
    private KraganBossBarOverlay() {
    }

    /**
     * Registering above BOSS_OVERLAY draws this layer after the vanilla boss bars, in the same
     * frame.
     */
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY, LAYER_ID, KraganBossBarOverlay::render);
    }

    @SubscribeEvent
    public static void onSuppressVanillaBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        Minecraft mc = Minecraft.getInstance();
        AbstractArenaBossEntity active = findActiveArenaBoss(mc);
        if (active == null) {
            return;
        }
        // The title is compared as plain text, so formatting does not take part in the match.
        String title = event.getBossEvent().getName().getString();
        // Cada boss decide qué bossbar vanilla oculta.
        if (active.matchesVanillaBossBarTitle(title)) {
            event.setCanceled(true);
        }
    }

    @Nullable
    private static AbstractArenaBossEntity findActiveArenaBoss(Minecraft mc) {
        if (mc.level == null || mc.player == null) {
            return null;
        }
        AABB box = mc.player.getBoundingBox().inflate(85.0D);
        List<AbstractArenaBossEntity> list = mc.level.getEntitiesOfClass(
                AbstractArenaBossEntity.class,
                box,
                e -> e.isAlive() || e.deathTime < 120
        );
        return list.isEmpty() ? null : list.getFirst();
    }

    /**
     * Layer callback, called every frame. It updates the shared ratios before dispatching, so all
     * three renderers read the same values.
     */
    private static void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // With the GUI hidden, it returns before touching the ratios, and they resume easing from
        // where they were.
        if (mc.options.hideGui) {
            return;
        }
        AbstractArenaBossEntity boss = findActiveArenaBoss(mc);
        if (boss == null || boss.shouldHideCustomBossBar()) {
            // Clearing the id makes the boss's next appearance snap to its current health.
            trackedEntityId = -1;
            return;
        }

        float partial = deltaTracker.getGameTimeDeltaPartialTick(false);

        float reveal = boss.getBossBarRevealFactor(partial);
        // Cubic ease-out of the reveal factor: reveal 0.5 gives 1 - 0.5³ = 0.875, so the bar
        // slides in fast and settles slowly.
        float revealEased = 1.0F - (1.0F - reveal) * (1.0F - reveal) * (1.0F - reveal);
        // Time in ticks plus the partial tick, so the sine-based pulses and shakes move smoothly
        // between ticks.
        float time = boss.tickCount + partial;

        // Max health is floored at 1 to avoid dividing by zero; for example 150 / 300 gives 0.5,
        // and the result is clamped to 0..1.
        float targetRatio = Mth.clamp(boss.getHealth() / Math.max(1.0F, boss.getMaxHealth()), 0.0F, 1.0F);
        // A different boss, or the first frame after none, takes the target directly, with no
        // trail.
        if (trackedEntityId != boss.getId()) {
            trackedEntityId = boss.getId();
            displayedRatio = targetRatio;
            delayedDamageRatio = targetRatio;
        } else {
            // Closes 22% of the gap each rendered frame, so the speed depends on frame rate; from
            // 1.0 toward 0.5, one frame gives 0.89.
            displayedRatio = Mth.lerp(0.22F, displayedRatio, targetRatio);
            // While the trail sits more than 0.002 above the eased ratio, it drops 0.0045 per
            // frame without passing it. A drop from 1.0 to 0.5 therefore drains over roughly 110
            // frames.
            if (delayedDamageRatio > displayedRatio + 0.002F) {
                delayedDamageRatio = Math.max(displayedRatio, delayedDamageRatio - 0.0045F);
            } else {
                // Healing, or a trail that has caught up, makes the trail follow the eased ratio
                // exactly.
                delayedDamageRatio = displayedRatio;
            }
        }

        String styleId = boss.getBossBarStyleId();
        // The illusionist style is checked first and returns, so it always uses its texture. Any
        // other id missing from THEMES, or a null id, falls back to the Kragan frame.
        if ("illusionist".equals(styleId)) {
            renderIllusionistBossBar(g, mc.font, boss, time, revealEased);
            return;
        }
        BossBarTheme customTheme = styleId != null ? THEMES.get(styleId) : null;
        if (customTheme != null) {
            renderThemedBossBar(g, mc.font, boss, customTheme, time, revealEased);
        } else {
            renderKraganBossBar(g, mc.font, boss, time, revealEased);
        }
    }

    /** Bossbar del Ilusionista con su propio sprite (bossbar_illusionist.png). */
    private static void renderIllusionistBossBar(GuiGraphics g, Font font, AbstractArenaBossEntity boss,
                                                 float time, float revealEased) {
        final int phase = boss.getPhase();
        final int invMode = boss.getInvulnMode();
        final boolean invulnerable = boss.isCombatInvulnerable();

        // Frame size and the health lane's offset inside the illusionist sprite region.
        final int frameW = 220;
        final int frameH = 42;
        final int barOffX = 26;
        final int barOffY = 13;
        final int barW = 168;
        final int barH = 6;

        final int screenW = g.guiWidth();
        int baseX = (screenW - frameW) / 2;
        // Slides in from 58 px above its resting y of 12 as revealEased goes from 0 to 1.
        int baseY = 12 - Math.round((58.0F) * (1.0F - revealEased));

        // Shake offsets the whole bar, with the vertical swing at 70% of the horizontal and at a
        // different speed, so the motion is not a straight line.
        float amp = boss.getBossBarShakeAmp();
        if (amp > 0) {
            baseX += Math.round(Mth.sin(time * 1.9F) * amp);
            baseY += Math.round(Mth.cos(time * 2.3F) * (amp * 0.7F));
        }

        // Drawing order matters: dark lane, damage trail, health fill, shield tint, then the frame
        // blitted on top so its border covers the lane edges.
        g.fill(baseX + barOffX, baseY + barOffY, baseX + barOffX + barW, baseY + barOffY + barH,
                scaleAlpha(0xEE1A0714, revealEased));
        int trailW = Math.round(barW * Mth.clamp(delayedDamageRatio, 0.0F, 1.0F));
        if (trailW > 0) {
            g.fillGradient(baseX + barOffX, baseY + barOffY, baseX + barOffX + trailW, baseY + barOffY + barH,
                    scaleAlpha(0xFFFDE68A, revealEased), scaleAlpha(0xFFDB2777, revealEased));
        }
        int topCol;
        int botCol;
        // Invulnerability overrides the phase colours with a pulsing gold. Any phase other than 1
        // or 2 takes the pulsing amber branch.
        if (invulnerable) {
            topCol = pulseColor(0xFFFFE066, time, 0.4F);
            botCol = 0xFFB45309;
        } else if (phase == 1) {
            topCol = 0xFFE11D48;
            botCol = 0xFF881337;
        } else if (phase == 2) {
            topCol = 0xFFC026D3;
            botCol = 0xFF581C87;
        } else {
            topCol = pulseColor(0xFFF59E0B, time, 0.45F);
            botCol = 0xFF78350F;
        }
        int fillW = Math.round(barW * Mth.clamp(displayedRatio, 0.0F, 1.0F));
        if (fillW > 0) {
            g.fillGradient(baseX + barOffX, baseY + barOffY, baseX + barOffX + fillW, baseY + barOffY + barH,
                    scaleAlpha(topCol, revealEased), scaleAlpha(botCol, revealEased));
        }
        if (invulnerable) {
            // Shield alpha swings from 30 to 140 with the sine, then fades with the reveal.
            int shieldAlpha = (int) ((85 + (int) (55.0F * Mth.sin(time * 0.3F))) * revealEased);
            g.fill(baseX + barOffX, baseY + barOffY, baseX + barOffX + barW, baseY + barOffY + barH,
                    (shieldAlpha << 24) | 0x00FFD166);
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The shader colour carries the reveal fade for the texture, because blit takes no colour
        // argument.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, revealEased);
        // Reads a 220x42 region starting at u 18, v 5 of a 256x256 texture.
        g.blit(ILLUSIONIST_FRAME_TEX, baseX, baseY, 18.0F, 5.0F, frameW, frameH, 256, 256);
        // The shader colour is reset so that later HUD draws are not faded.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        // Any phase other than 1 or 2 is labelled III.
        String phaseRoman = phase == 1 ? "I" : (phase == 2 ? "II" : "III");
        int players = boss.getScaledPlayersCount();
        // The player count is appended only when more than one player is counted, using the § gold
        // formatting code.
        String phaseBadge = "FASE " + phaseRoman + (players > 1 ? "  §6[⚔ x" + players + "]" : "");
        String hpText = Math.round(boss.getHealth()) + " / " + Math.round(boss.getMaxHealth());

        g.pose().pushPose();
        // Text is drawn at 75% size. Screen positions are multiplied by 1/0.75 so they land at the
        // intended unscaled spots.
        g.pose().scale(0.75F, 0.75F, 1.0F);
        float invScale = 1.0F / 0.75F;
        g.drawString(font, hpText, Math.round((baseX + barOffX + 10) * invScale), Math.round((baseY + barOffY - 9) * invScale),
                scaleAlpha(0xFFFDF2F8, revealEased), true);
        int badgeW = font.width(phaseBadge);
        // Right-aligned: the text width is subtracted in scaled space, because the font measures
        // unscaled glyphs.
        g.drawString(font, phaseBadge, Math.round((baseX + frameW - barOffX - 10) * invScale) - badgeW, Math.round((baseY + barOffY - 9) * invScale),
                scaleAlpha(0xFFFBBF24, revealEased), true);
        g.pose().popPose();

        String statusBanner = boss.getBossBarStatusBanner();
        if (statusBanner != null) {
            // The banner is green while the boss is stunned and vulnerable, and amber for any
            // other mode.
            int statusCol = invMode == AbstractArenaBossEntity.STATE_STUNNED_VULNERABLE ? 0xFF4ADE80 : 0xFFFFD166;
            g.drawCenteredString(font, statusBanner, baseX + frameW / 2, baseY + frameH + 2, scaleAlpha(statusCol, revealEased));
        }
    }

    /**
     * Bossbar genérica procedural con el tema propio del boss. El porcentaje queda en
     * la línea de información (texto), no como etiqueta sobre la barra.
     */
    private static void renderThemedBossBar(GuiGraphics g, Font font, AbstractArenaBossEntity boss,
                                            BossBarTheme theme, float time, float revealEased) {
        final int phase = boss.getPhase();
        final int invMode = boss.getInvulnMode();
        final boolean invulnerable = boss.isCombatInvulnerable();

        // The 216 px bar is centred on screen, and the panel extends 12 px beyond it on each side.
        final int barW = 216;
        final int barH = 9;
        final int panelW = barW + 24;
        final int screenW = g.guiWidth();
        int centerX = screenW / 2;
        int baseX = centerX - barW / 2;
        // Rests at y 22 and starts 58 px higher, fading in as revealEased rises.
        int baseY = 22 - Math.round((58.0F) * (1.0F - revealEased));

        float amp = boss.getBossBarShakeAmp();
        if (amp > 0) {
            baseX += Math.round(Mth.sin(time * 1.9F) * amp);
            baseY += Math.round(Mth.cos(time * 2.3F) * (amp * 0.7F));
        }

        // Panel de fondo con borde en dos tonos.
        int px0 = baseX - 12;
        int py0 = baseY - 12;
        int px1 = baseX + barW + 12;
        int py1 = baseY + barH + 10;
        // The outer fill shows only as a 2 px rim, because the inner fill is inset by 2 on every
        // side.
        g.fill(px0, py0, px1, py1, scaleAlpha(theme.bgOuter, revealEased));
        g.fill(px0 + 2, py0 + 2, px1 - 2, py1 - 2, scaleAlpha(theme.bgInner, revealEased));
        // From phase 3 onward, the top and bottom edges pulse in the accent colour; before that
        // they use the primary border.
        int borderCol = phase >= 3 ? pulseColor(theme.borderAccent, time, 0.35F) : theme.borderPrimary;
        g.fill(px0, py0, px1, py0 + 1, scaleAlpha(borderCol, revealEased));
        g.fill(px0, py1 - 1, px1, py1, scaleAlpha(borderCol, revealEased));
        // The side edges are 2 px wide, always in the accent colour, and drawn after the top and
        // bottom edges so they cover the corners.
        g.fill(px0, py0, px0 + 2, py1, scaleAlpha(theme.borderAccent, revealEased));
        g.fill(px1 - 2, py0, px1, py1, scaleAlpha(theme.borderAccent, revealEased));

        // Carril y barra de vida.
        g.fill(baseX - 1, baseY - 1, baseX + barW + 1, baseY + barH + 1, scaleAlpha(0xFF060608, revealEased));
        int trailW = Math.round(barW * Mth.clamp(delayedDamageRatio, 0.0F, 1.0F));
        if (trailW > 0) {
            g.fillGradient(baseX, baseY, baseX + trailW, baseY + barH,
                    scaleAlpha(theme.trailTop, revealEased), scaleAlpha(theme.trailBot, revealEased));
        }
        int topCol;
        int botCol;
        if (invulnerable) {
            topCol = pulseColor(0xFFFFE066, time, 0.4F);
            botCol = 0xFFB45309;
        } else if (phase == 1) {
            topCol = theme.p1Top;
            botCol = theme.p1Bot;
        } else if (phase == 2) {
            topCol = theme.p2Top;
            botCol = theme.p2Bot;
        } else {
            topCol = pulseColor(theme.p3Top, time, 0.45F);
            botCol = theme.p3Bot;
        }
        int fillW = Math.round(barW * Mth.clamp(displayedRatio, 0.0F, 1.0F));
        if (fillW > 0) {
            g.fillGradient(baseX, baseY, baseX + fillW, baseY + barH,
                    scaleAlpha(topCol, revealEased), scaleAlpha(botCol, revealEased));
        }
        // Draws segments - 1 translucent dividers at equal fractions; with 10 segments they fall
        // every 21.6 px, rounded.
        if (theme.segments > 1) {
            int segCol = scaleAlpha(0x55000000, revealEased);
            for (int i = 1; i < theme.segments; i++) {
                int sx = baseX + Math.round(barW * (i / (float) theme.segments));
                g.fill(sx, baseY, sx + 1, baseY + barH, segCol);
            }
        }
        // Marcas de umbral al 70% y al 35%.
        int tickCol = scaleAlpha(0xEEFFFFFF, revealEased);
        // The markers fall at 151 px (216 × 0.70) and 76 px (216 × 0.35, rounded) from the left
        // edge of the bar.
        int t70 = baseX + Math.round(barW * 0.70F);
        int t35 = baseX + Math.round(barW * 0.35F);
        g.fill(t70, baseY - 1, t70 + 1, baseY + barH + 1, tickCol);
        g.fill(t35, baseY - 1, t35 + 1, baseY + barH + 1, tickCol);
        if (invulnerable) {
            int shieldAlpha = (int) ((85 + (int) (55.0F * Mth.sin(time * 0.3F))) * revealEased);
            g.fill(baseX, baseY, baseX + barW, baseY + barH, (shieldAlpha << 24) | 0x00FFD166);
        }

        // Glifos de los extremos.
        g.drawString(font, theme.leftGlyph, px0 + 3, baseY, scaleAlpha(theme.borderAccent, revealEased), true);
        // The right glyph sits 9 px inside the panel's right edge, mirroring the left glyph's 3 px
        // inset.
        g.drawString(font, theme.rightGlyph, px1 - 9, baseY, scaleAlpha(theme.borderAccent, revealEased), true);

        String phaseRoman = phase == 1 ? "I" : (phase == 2 ? "II" : "III");
        int players = boss.getScaledPlayersCount();
        String header = theme.emblem + " " + boss.getBossBarTitleText(phaseRoman)
                + (players > 1 ? "  §6[⚔ x" + players + "]" : "");
        // From phase 3 onward, the title switches to the accent colour.
        int titleCol = phase >= 3 ? theme.borderAccent : theme.titleBase;
        g.drawCenteredString(font, header, centerX, py0 + 2, scaleAlpha(titleCol, revealEased));

        // Línea de información: vida exacta a la izquierda, porcentaje a la derecha.
        String hpText = Math.round(boss.getHealth()) + " / " + Math.round(boss.getMaxHealth());
        // The percentage comes from the eased ratio, so it counts down along with the bar rather
        // than jumping to the exact health.
        String pctText = Math.round(Mth.clamp(displayedRatio, 0.0F, 1.0F) * 100.0F) + "%";
        g.pose().pushPose();
        g.pose().scale(0.75F, 0.75F, 1.0F);
        float invScale = 1.0F / 0.75F;
        g.drawString(font, hpText, Math.round(baseX * invScale), Math.round((baseY + barH + 2) * invScale),
                scaleAlpha(0xFFE2E8F0, revealEased), true);
        int pctW = font.width(pctText);
        g.drawString(font, pctText, Math.round((baseX + barW) * invScale) - pctW, Math.round((baseY + barH + 2) * invScale),
                scaleAlpha(theme.borderAccent, revealEased), true);
        g.pose().popPose();

        String statusBanner = boss.getBossBarStatusBanner();
        if (statusBanner != null) {
            int statusCol = invMode == AbstractArenaBossEntity.STATE_STUNNED_VULNERABLE ? 0xFF4ADE80 : 0xFFFFD166;
            g.drawCenteredString(font, statusBanner, centerX, py1 + 3, scaleAlpha(statusCol, revealEased));
        }
    }

    private static void renderKraganBossBar(GuiGraphics g, Font font, AbstractArenaBossEntity boss, float time, float revealEased) {
        final int phase = boss.getPhase();
        final int invMode = boss.getInvulnMode();
        final boolean invulnerable = boss.isCombatInvulnerable();

        final int screenW = g.guiWidth();
        // Centres the 208 px texture, which rests 8 px from the top after the slide-in.
        int baseX = (screenW - TEX_W) / 2;
        int baseY = 8 - Math.round((58.0F) * (1.0F - revealEased));

        float amp = boss.getBossBarShakeAmp();
        if (amp > 0) {
            baseX += Math.round(Mth.sin(time * 1.9F) * amp);
            baseY += Math.round(Mth.cos(time * 2.3F) * (amp * 0.7F));
        }

        // Carriles de fondo por debajo del marco.
        g.fill(baseX + LEFT_BAR_X - 1, baseY + BAR_Y - 1, baseX + LEFT_BAR_X + LEFT_BAR_W + 1,
                baseY + BAR_Y + BAR_H + 1, scaleAlpha(0xEC18060A, revealEased));
        g.fill(baseX + RIGHT_BAR_X - 1, baseY + BAR_Y - 1, baseX + RIGHT_BAR_X + RIGHT_BAR_W + 1,
                baseY + BAR_Y + BAR_H + 1, scaleAlpha(0xEC18060A, revealEased));

        // Estela del daño retrasado, dividida en las dos alas.
        drawSplitWingFill(g, baseX, baseY, delayedDamageRatio, scaleAlpha(0xFFFFE222, revealEased), scaleAlpha(0xFFD97706, revealEased));

        int topCol;
        int botCol;
        if (invulnerable) {
            // The green channel shimmers between 161 and 215 on a fixed red of 0xFF and blue of
            // 0x78, which gives a moving gold.
            float shimmer = 0.75F + 0.25F * Mth.sin(time * 0.35F);
            int c = (int) (0xD7 * shimmer);
            topCol = 0xFF000000 | (0xFF << 16) | (c << 8) | 0x78;
            botCol = 0xFFB45309;
        } else if (phase == 1) {
            topCol = 0xFFEF233C;
            botCol = 0xFF881322;
        } else if (phase == 2) {
            topCol = 0xFFF97316;
            botCol = 0xFF9A1B12;
        } else {
            // Red pulses between 204 and 255, with green fixed at 0x14 and blue at 0x3A.
            float pulse = 0.8F + 0.2F * Mth.sin(time * 0.45F);
            int r = (int) (0xFF * pulse);
            topCol = 0xFF000000 | (r << 16) | 0x1400 | 0x3A;
            botCol = 0xFF4C0519;
        }
        drawSplitWingFill(g, baseX, baseY, displayedRatio, scaleAlpha(topCol, revealEased), scaleAlpha(botCol, revealEased));

        // Marcadores de transición al 70% y al 35%.
        int tickColor = scaleAlpha(0xCCFFD166, revealEased);
        // Marks the 70% and 35% thresholds on the split lanes; see drawThresholdTick for where
        // they land.
        drawThresholdTick(g, baseX, baseY, 0.70F, tickColor);
        drawThresholdTick(g, baseX, baseY, 0.35F, tickColor);

        if (invulnerable) {
            // Shield alpha runs from 40 to 150 before the reveal fade, a little denser than on the
            // other two bars.
            int shieldAlpha = (int) ((95 + (int) (55.0F * Mth.sin(time * 0.3F))) * revealEased);
            int shieldOverlay = (shieldAlpha << 24) | 0x00FFD166;
            g.fill(baseX + LEFT_BAR_X, baseY + BAR_Y, baseX + LEFT_BAR_X + LEFT_BAR_W, baseY + BAR_Y + BAR_H, shieldOverlay);
            g.fill(baseX + RIGHT_BAR_X, baseY + BAR_Y, baseX + RIGHT_BAR_X + RIGHT_BAR_W, baseY + BAR_Y + BAR_H, shieldOverlay);
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        if (phase >= 3) {
            // In phase 3 and later, the green and blue tint drops to between 0.76 and 1.0, which
            // pulses the frame toward red.
            float glow = 0.88F + 0.12F * Mth.sin(time * 0.3F);
            RenderSystem.setShaderColor(1.0F, glow, glow, revealEased);
        } else {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, revealEased);
        }
        g.blit(KRAGAN_FRAME_TEX, baseX, baseY, 0.0F, 0.0F, TEX_W, TEX_H, TEX_W, TEX_H);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        String phaseRoman = phase == 1 ? "I" : (phase == 2 ? "II" : "III");
        int players = boss.getScaledPlayersCount();
        String header = boss.getBossBarTitleText(phaseRoman) + (players > 1 ? "  §6[⚔ x" + players + "]" : "");
        int titleCol = phase >= 3 ? 0xFFFF4D6D : (phase == 2 ? 0xFFFBBF24 : 0xFFF8FAFC);
        // The title sits 4 px above the frame's top edge.
        g.drawCenteredString(font, header, baseX + (TEX_W / 2), baseY - 4, scaleAlpha(titleCol, revealEased));

        // Vida exacta e indicador de furia en la fila superior; el hueco inferior
        // queda para el banner de estado.
        String hpText = Math.round(boss.getHealth()) + " / " + Math.round(boss.getMaxHealth());
        g.pose().pushPose();
        g.pose().scale(0.75F, 0.75F, 1.0F);
        float invScale = 1.0F / 0.75F;
        // Health text starts at texture x 18, and the rage text ends at x 190, both on texture row
        // 12.
        g.drawString(font, hpText, Math.round((baseX + 18) * invScale), Math.round((baseY + 12) * invScale),
                scaleAlpha(0xFFE2E8F0, revealEased), true);

        int ragePct = boss.getRagePct();
        // A negative rage value hides the indicator; at 80 or above it turns red.
        if (ragePct >= 0) {
            String rageText = "FURIA " + ragePct + "%";
            int rageW = font.width(rageText);
            int rageCol = ragePct >= 80 ? 0xFFFF4D6D : 0xFFF59E0B;
            g.drawString(font, rageText, Math.round((baseX + 190) * invScale) - rageW, Math.round((baseY + 12) * invScale),
                    scaleAlpha(rageCol, revealEased), true);
        }
        g.pose().popPose();

        // Banner de estado centrado debajo del marco.
        String statusBanner = boss.getBossBarStatusBanner();
        if (statusBanner != null) {
            int statusCol = invMode == AbstractArenaBossEntity.STATE_STUNNED_VULNERABLE ? 0xFF4ADE80 : 0xFFFFD166;
            // The status banner sits 1 px below the frame.
            g.drawCenteredString(font, statusBanner, baseX + (TEX_W / 2), baseY + TEX_H + 1, scaleAlpha(statusCol, revealEased));
        }
    }

    /**
     * Scales red, green and blue by a factor that swings from 0.64 to 1.0, leaving alpha
     * unchanged. For example, red 245 at the low point becomes 157.
     */
    private static int pulseColor(int argb, float time, float speed) {
        float p = 0.82F + 0.18F * Mth.sin(time * speed);
        int a = (argb >>> 24) & 0xFF;
        int r = Mth.clamp(Math.round(((argb >>> 16) & 0xFF) * p), 0, 255);
        int g = Mth.clamp(Math.round(((argb >>> 8) & 0xFF) * p), 0, 255);
        int b = Mth.clamp(Math.round((argb & 0xFF) * p), 0, 255);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Fills the left wing first and spills the rest into the right wing, so health drains from the
     * right end. A ratio of 0.6 gives 84 px: the full 70 on the left and 14 on the right.
     */
    private static void drawSplitWingFill(GuiGraphics g, int baseX, int baseY, float ratio, int colTop, int colBottom) {
        int filledPx = Math.round(TOTAL_LOGICAL_W * Mth.clamp(ratio, 0.0F, 1.0F));
        if (filledPx <= 0) {
            return;
        }

        int leftFill = Math.min(LEFT_BAR_W, filledPx);
        if (leftFill > 0) {
            g.fillGradient(baseX + LEFT_BAR_X, baseY + BAR_Y, baseX + LEFT_BAR_X + leftFill, baseY + BAR_Y + BAR_H, colTop, colBottom);
        }

        if (filledPx > LEFT_BAR_W) {
            int rightFill = Math.min(RIGHT_BAR_W, filledPx - LEFT_BAR_W);
            g.fillGradient(baseX + RIGHT_BAR_X, baseY + BAR_Y, baseX + RIGHT_BAR_X + rightFill, baseY + BAR_Y + BAR_H, colTop, colBottom);
        }
    }

    /**
     * Places a 1 px marker on the same 140 px scale as the fill. A threshold of 0.70 gives 98,
     * which lands in the right wing at texture x 151; 0.35 gives 49, which lands in the left wing
     * at x 64. Exactly 70 marks the end of the left wing.
     */
    private static void drawThresholdTick(GuiGraphics g, int baseX, int baseY, float threshold, int color) {
        int px = Math.round(TOTAL_LOGICAL_W * threshold);
        int drawX = px <= LEFT_BAR_W ? (baseX + LEFT_BAR_X + px) : (baseX + RIGHT_BAR_X + (px - LEFT_BAR_W));
        g.fill(drawX, baseY + BAR_Y - 1, drawX + 1, baseY + BAR_Y + BAR_H + 1, color);
    }

    /**
     * Multiplies only the alpha byte and keeps RGB. For example, alpha 0xEE (238) at factor 0.5
     * becomes 119, and the result is clamped to 0..255.
     */
    private static int scaleAlpha(int argb, float factor) {
        int a = Mth.clamp(Math.round(((argb >>> 24) & 0xFF) * factor), 0, 255);
        return (a << 24) | (argb & 0x00FFFFFF);
    }
}
