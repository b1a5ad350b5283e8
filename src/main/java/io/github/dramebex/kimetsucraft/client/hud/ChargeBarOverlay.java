/*
 * Draws a horizontal charge bar above the hearts row while ClientEvents reports a charge in
 * progress, and otherwise hands drawing to ThunderclapRingHud's idle view. Each frame, render
 * reads the charge fraction and tick counts from ClientEvents. It derives two looping pulse phases
 * from the milliseconds since the charge was first drawn. It then layers frame, background, tier
 * separators, inactive segments, tiered fill, minimum-charge marker, overcharge outline, edge
 * glow, text and flame specks in that order, so later layers paint over earlier ones. The static
 * start time is the only value kept between frames, and it is cleared whenever charging stops.
 */
package io.github.dramebex.kimetsucraft.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import io.github.dramebex.kimetsucraft.client.ClientEvents;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Demon Slayer-style charge bar with ornate metallic design.
 * Features tiered fill colors (orange→yellow→white based on charge percentage),
 * segment markers (60%, 85%, 95% thresholds), elegant frame, glow effects, and dynamic text.
 */
public class ChargeBarOverlay implements IGuiOverlay {

    /**
     * Fill area size in pixels; barX and barY mark its top-left corner, and the frame, outline and
     * glow are drawn outside these bounds.
     */
    private static final int BAR_WIDTH = 140;
    private static final int BAR_HEIGHT = 10;
    /**
     * Thickness of the gold and dark bands around the fill area; the outer dark box and the
     * overcharge outline are placed relative to it.
     */
    private static final int BAR_BORDER = 2;
    /**
     * Inset kept between each inactive segment and the bar edges or separators, so the separator
     * lines stay visible between segments.
     */
    private static final int SEGMENT_GAP = 1;

    /* ---- Multiplier tier breakpoints (normalized 0.0-1.0) ---- */
    private static final float TIER_1_END = 0.60f;   // 0.5x — orange
    /**
     * With BAR_WIDTH 140 these fractions put the separators at 84, 119 and 133 pixels from barX;
     * the fill, the edge glow and the multiplier text all pick their tier from these same
     * constants.
     */
    private static final float TIER_2_END = 0.85f;   // 0.67x — yellow
    private static final float TIER_3_END = 0.95f;   // 1.0x — bright white-yellow
    // Above TIER_3_END: 1.2x — pure white

    /* ---- Colors: Ornate metallic frame with tiered fill ---- */
    private static final int COLOR_BG_OUTER = FastColor.ARGB32.m_13660_(255, 15, 10, 8);          // Dark brown outer
    /**
     * Drawn with alpha 200 over the outer box, which also covers the fill area, so the two blend
     * inside the bar.
     */
    private static final int COLOR_BG_INNER = FastColor.ARGB32.m_13660_(200, 30, 20, 15);         // Dark inner
    private static final int COLOR_BORDER_DARK = FastColor.ARGB32.m_13660_(255, 80, 50, 30);      // Dark metallic
    private static final int COLOR_BORDER_LIGHT = FastColor.ARGB32.m_13660_(255, 180, 120, 60);   // Gold metallic

    /* ---- Tiered fill colors (Demon Slayer style progression) ---- */
    private static final int COLOR_TIER_1 = FastColor.ARGB32.m_13660_(255, 200, 80, 20);         // Orange (0.5x)
    private static final int COLOR_TIER_2 = FastColor.ARGB32.m_13660_(255, 255, 140, 30);        // Yellow (0.67x)
    private static final int COLOR_TIER_3 = FastColor.ARGB32.m_13660_(255, 255, 200, 50);        // Bright yellow (1.0x)
    private static final int COLOR_TIER_4 = FastColor.ARGB32.m_13660_(255, 255, 240, 180);       // White (1.2x)

    /* ---- Bright variants for pulse and edge glow ---- */
    private static final int COLOR_TIER_1_BRIGHT = FastColor.ARGB32.m_13660_(255, 255, 120, 40);
    /**
     * The base tier color is blended toward these by the pulse, and each one alone is the
     * edge-glow color while the fill edge is in that tier.
     */
    private static final int COLOR_TIER_2_BRIGHT = FastColor.ARGB32.m_13660_(255, 255, 180, 60);
    private static final int COLOR_TIER_3_BRIGHT = FastColor.ARGB32.m_13660_(255, 255, 230, 100);
    private static final int COLOR_TIER_4_BRIGHT = FastColor.ARGB32.m_13660_(255, 255, 255, 220);

    /**
     * Alpha 100, so the inner background shows through the empty segments.
     */
    private static final int COLOR_SEGMENT_INACTIVE = FastColor.ARGB32.m_13660_(100, 60, 40, 30);
    private static final int COLOR_SEPARATOR = FastColor.ARGB32.m_13660_(200, 100, 70, 50);      // Golden separator

    /* ---- Y offset above the hearts row ---- */
    private static final int Y_OFFSET_FROM_HEARTS = 32;

    /* ---- Animation state ---- */
    private static long animationStartTime = 0;

    /**
     * Blending is switched on only after the idle and thunderclap branches return, and switched
     * off at the end of the normal path, so each early return leaves it as it was.
     */
    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        if (!ClientEvents.isCharging()) {
            // Clearing the start time makes the next charge's pulses begin again at phase zero.
            animationStartTime = 0L; // Reset animation when not charging
            // Idle thunder ring HUD while not charging
            ThunderclapRingHud.renderIdle(g, screenWidth, screenHeight);
            return;
        }

        var mc = Minecraft.m_91087_();
        // Skips drawing when f_92062_ on f_91066_ is set or f_91074_ is null; this check comes
        // before the start time is recorded, so timing begins on the first frame that is actually
        // drawn.
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null) return;

        // Track animation start time for smooth effects
        if (animationStartTime == 0) {
            // Set once per charge; zero is the reset marker written above.
            animationStartTime = System.currentTimeMillis();
        }

        // ═══ Thunderclap: use ring ability HUD instead of standard charge bar ═══
        if (ClientEvents.getChargingTechnique() == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH) {
            // The ring HUD receives partialTick, which the bar below does not use.
            ThunderclapRingHud.render(g, screenWidth, screenHeight, partialTick);
            return;
        }

        // Treated as a fraction of the bar, where 1.0 fills all 140 pixels.
        float charge = ClientEvents.getActualChargePercentage();
        int chargeTicks = ClientEvents.getChargeTicks();
        int minChargeTicks = ClientEvents.getMinChargeTicks();
        int maxChargeTicks = ClientEvents.getMaxChargeTicks();

        // Example: 1250 ms after the start gives animationPulse 0.25 and fastPulse 50/300, about
        // 0.17.
        long currentTime = System.currentTimeMillis() - animationStartTime;
        float animationPulse = (currentTime % 1000) / 1000.0f; // 0.0 to 1.0 over 1 second
        float fastPulse = (currentTime % 300) / 300.0f; // Faster pulse for warnings

        // Bar position (above the hearts row, centered)
        int centerX = screenWidth / 2;
        // Example: a 640 by 480 screen gives centerX 320, heartsY 441, barX 250 and barY 409.
        int heartsY = screenHeight - 39;
        int barX = centerX - BAR_WIDTH / 2;
        int barY = heartsY - Y_OFFSET_FROM_HEARTS;

        // Needed for the partial-alpha colors below to mix with what is already drawn.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // 1. Draw ornate metallic frame
        drawMetallicFrame(g, barX, barY);

        // 2. Draw dark inner background
        g.m_280509_(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, COLOR_BG_INNER);

        // 3. Draw tier separator lines (golden dividers at 60%, 85%, 95%)
        int tier1X = (int)(BAR_WIDTH * TIER_1_END);
        int tier2X = (int)(BAR_WIDTH * TIER_2_END);
        int tier3X = (int)(BAR_WIDTH * TIER_3_END);

        drawSeparatorLine(g, barX + tier1X, barY, BAR_HEIGHT);
        drawSeparatorLine(g, barX + tier2X, barY, BAR_HEIGHT);
        drawSeparatorLine(g, barX + tier3X, barY, BAR_HEIGHT);

        // 4. Draw inactive segment backgrounds
        drawInactiveSegments(g, barX, barY, tier1X, tier2X, tier3X);

        // 5. Draw tiered fill bars with color transitions
        if (charge > 0) {
            // drawChargeBar also returns when the truncated fill width is zero, which happens for
            // any charge below 1/140.
            drawChargeBar(g, barX, barY, charge, animationPulse, fastPulse);
        }

        // 6. Draw minimum charge threshold marker (pulsing once passed)
        float minChargeP = (float) minChargeTicks / maxChargeTicks;
        int minChargeX = barX + (int)(BAR_WIDTH * minChargeP);
        boolean pastMinCharge = charge >= minChargeP;
        drawThresholdMarker(g, minChargeX, barY, pastMinCharge, animationPulse);

        // 7. Draw maximum charge warning (red flashing when near 100%)
        if (charge >= 0.92f) { // Warning at 92%
            // The outline fades in over the last eight percent, with alpha growing from zero at
            // 0.92.
            drawOverchargeWarning(g, barX, barY, charge, fastPulse);
        }

        // 8. Draw animated border glow at fill edge
        if (charge > 0) {
            // Drawn after the fill and the marker, so the glow sits on top of both.
            drawEdgeGlow(g, barX, barY, charge, animationPulse);
        }

        // 9. Draw text overlay (multiplier, percentage, status)
        drawTextOverlay(g, mc, centerX, barY, charge, minChargeP, chargeTicks, maxChargeTicks, animationPulse);

        // 10. Particle effects (flames at high charge)
        if (charge >= 0.7f) { // 70%+
            // Particle count rises from 5 at 0.70 to 11 at 1.0.
            drawFlameParticles(g, barX, barY, charge, currentTime);
        }

        RenderSystem.disableBlend();
    }

    /**
     * The outer dark box is one pixel larger than the bands on every side and also covers the fill
     * area. The gold and dark bands meet without overlapping: gold owns the top-right and
     * bottom-left corners, dark owns the bottom-right.
     */
    private void drawMetallicFrame(GuiGraphics g, int x, int y) {
        // Ornate metallic border with gradient effect
        int border = BAR_BORDER;

        // Outer dark frame
        g.m_280509_(x - border - 1, y - border - 1,
                x + BAR_WIDTH + border + 1, y + BAR_HEIGHT + border + 1, COLOR_BG_OUTER);

        // Top and left golden highlights
        g.m_280509_(x - border, y - border,
                x + BAR_WIDTH + border, y, COLOR_BORDER_LIGHT);
        g.m_280509_(x - border, y - border,
                x, y + BAR_HEIGHT + border, COLOR_BORDER_LIGHT);

        // Bottom and right metallic shadows
        g.m_280509_(x, y + BAR_HEIGHT,
                x + BAR_WIDTH + border, y + BAR_HEIGHT + border, COLOR_BORDER_DARK);
        g.m_280509_(x + BAR_WIDTH, y,
                x + BAR_WIDTH + border, y + BAR_HEIGHT + border, COLOR_BORDER_DARK);
    }

    /**
     * One pixel wide over the full bar height; inactive segments stop SEGMENT_GAP short of it and
     * fill tiers start one pixel after it, so it stays visible.
     */
    private void drawSeparatorLine(GuiGraphics g, int x, int y, int height) {
        g.m_280509_(x, y, x + 1, y + height, COLOR_SEPARATOR);
    }

    /**
     * One faint box per tier range, each inset by SEGMENT_GAP on all sides; the first spans barX+1
     * to barX+83 across and barY+1 to barY+9 down.
     */
    private void drawInactiveSegments(GuiGraphics g, int barX, int barY, int tier1X, int tier2X, int tier3X) {
        // Draw very faint inactive segments
        g.m_280509_(barX + SEGMENT_GAP, barY + SEGMENT_GAP,
                barX + tier1X - SEGMENT_GAP, barY + BAR_HEIGHT - SEGMENT_GAP, COLOR_SEGMENT_INACTIVE);
        g.m_280509_(barX + tier1X + SEGMENT_GAP, barY + SEGMENT_GAP,
                barX + tier2X - SEGMENT_GAP, barY + BAR_HEIGHT - SEGMENT_GAP, COLOR_SEGMENT_INACTIVE);
        g.m_280509_(barX + tier2X + SEGMENT_GAP, barY + SEGMENT_GAP,
                barX + tier3X - SEGMENT_GAP, barY + BAR_HEIGHT - SEGMENT_GAP, COLOR_SEGMENT_INACTIVE);
        g.m_280509_(barX + tier3X + SEGMENT_GAP, barY + SEGMENT_GAP,
                barX + BAR_WIDTH - SEGMENT_GAP, barY + BAR_HEIGHT - SEGMENT_GAP, COLOR_SEGMENT_INACTIVE);
    }

    /**
     * Draws each tier's part of the fill separately, clipped to the fill width, so the color
     * changes at the breakpoints. Example at charge 0.9: fillWidth 126, tier one covers barX+1 up
     * to barX+84, tier two barX+85 to barX+119, tier three barX+120 to barX+126, and tier four is
     * skipped.
     */
    private void drawChargeBar(GuiGraphics g, int barX, int barY, float charge, float pulse, float fastPulse) {
        int fillWidth = (int)(BAR_WIDTH * charge);
        if (fillWidth <= 0) return;

        // Animation pulse intensity based on charge level
        float pulseIntensity = 0.15f + (charge * 0.35f); // Stronger pulse at higher charge
        // Only the positive half of this sine is used below through Math.max with 0, so tiers
        // brighten during the first half of each second and hold their base color in the second
        // half; at charge 0.5 the peak blend is 0.325.
        float pulseValue = (float)Math.sin(pulse * Math.PI * 2) * pulseIntensity;

        // Draw up to 4 tiers as they're filled
        int tier1X = (int)(BAR_WIDTH * TIER_1_END);
        int tier2X = (int)(BAR_WIDTH * TIER_2_END);
        int tier3X = (int)(BAR_WIDTH * TIER_3_END);

        int currentX = barX;

        // Tier 1: Orange (0.5x) - 0% to 60%
        if (charge > 0) {
            // With fillWidth 1 the width passed is zero, so only empty rows are drawn.
            int tierEndX = Math.min(fillWidth, tier1X);
            int tierColor = lerpColor(COLOR_TIER_1, COLOR_TIER_1_BRIGHT, Math.max(0, pulseValue));
            drawGradientSegment(g, currentX + 1, barY + 1,
                    tierEndX - 1, BAR_HEIGHT - 2, tierColor, darkenColor(tierColor, 0.6f));
        }

        // Tier 2: Yellow (0.67x) - 60% to 85%
        if (charge > TIER_1_END) {
            int tierStartX = tier1X + 1;
            int tierEndX = Math.min(fillWidth, tier2X);
            // Needed because charge can pass 0.60 while fillWidth is still 84, for example 0.605,
            // leaving no room after the separator.
            if (tierEndX > tierStartX) {
                int tierColor = lerpColor(COLOR_TIER_2, COLOR_TIER_2_BRIGHT, Math.max(0, pulseValue));
                drawGradientSegment(g, barX + tierStartX, barY + 1,
                        tierEndX - tierStartX, BAR_HEIGHT - 2, tierColor, darkenColor(tierColor, 0.6f));
            }
        }

        // Tier 3: Bright Yellow (1.0x) - 85% to 95%
        if (charge > TIER_2_END) {
            int tierStartX = tier2X + 1;
            int tierEndX = Math.min(fillWidth, tier3X);
            if (tierEndX > tierStartX) {
                int tierColor = lerpColor(COLOR_TIER_3, COLOR_TIER_3_BRIGHT, Math.max(0, pulseValue));
                drawGradientSegment(g, barX + tierStartX, barY + 1,
                        tierEndX - tierStartX, BAR_HEIGHT - 2, tierColor, darkenColor(tierColor, 0.6f));
            }
        }

        // Tier 4: White (1.2x) - 95% to 100%
        if (charge > TIER_3_END) {
            int tierStartX = tier3X + 1;
            int tierEndX = fillWidth;
            if (tierEndX > tierStartX) {
                // Tier four pulses on the 300 ms cycle and remaps the whole sine to 0..1 instead
                // of using only its positive half.
                float maxPulse = (float)Math.sin(fastPulse * Math.PI * 2) * 0.5f + 0.5f;
                int tierColor = lerpColor(COLOR_TIER_4, COLOR_TIER_4_BRIGHT, maxPulse);
                drawGradientSegment(g, barX + tierStartX, barY + 1,
                        tierEndX - tierStartX, BAR_HEIGHT - 2, tierColor, darkenColor(tierColor, 0.7f));

                // Extra bright glow for MAX charge
                int glowColor = FastColor.ARGB32.m_13660_((int)(100 * maxPulse), 255, 255, 200);
                // Covers the full bar height rather than the inset rows, with alpha following the
                // same pulse from 0 to 100.
                g.m_280509_(barX + tierStartX, barY, barX + tierEndX, barY + BAR_HEIGHT, glowColor);
            }
        }
    }

    /**
     * Row i uses t = i/height, so with height 8 the last row reaches 7/8 of the way to bottomColor
     * and never bottomColor itself.
     */
    private void drawGradientSegment(GuiGraphics g, int x, int y, int width, int height, int topColor, int bottomColor) {
        // Vertical gradient from top to bottom
        for (int i = 0; i < height; i++) {
            float t = (float)i / height;
            int color = lerpColor(topColor, bottomColor, t);
            g.m_280509_(x, y + i, x + width, y + i + 1, color);
        }
    }

    private void drawThresholdMarker(GuiGraphics g, int x, int y, boolean passed, float pulse) {
        int markerHeight = BAR_HEIGHT + 6;
        // The marker reaches three pixels above and below the bar, 16 pixels tall in all.
        int markerY = y - 3;

        if (passed) {
            // Pulsing green checkmark/line
            float pulseVal = (float)Math.sin(pulse * Math.PI * 2) * 0.3f + 0.7f;
            // Alpha swings between 0.4 and 1.0 of 255, which is 102 to 255 after truncation.
            int color = FastColor.ARGB32.m_13660_((int)(255 * pulseVal), 100, 255, 100);
            g.m_280509_(x - 1, markerY, x + 2, markerY + markerHeight, color);
            // Small checkmark indicator
            g.m_280509_(x - 2 - 1, y + BAR_HEIGHT / 2 - 1, x - 2 + 1, y + BAR_HEIGHT / 2 + 1, color);
            // Each 2 by 2 tick touches the three-pixel line, one on each side, on rows y+4 and
            // y+5.
            g.m_280509_(x + 2, y + BAR_HEIGHT / 2 - 1, x + 2 + 2, y + BAR_HEIGHT / 2 + 1, color);
        } else {
            // White line with lower opacity
            int color = FastColor.ARGB32.m_13660_(200, 255, 255, 255);
            g.m_280509_(x, markerY, x + 1, markerY + markerHeight, color);
        }
    }

    /**
     * Draws a two-pixel ring just outside the gold and dark bands; the top and bottom strips
     * include the corners, so the side strips only span between them.
     */
    private void drawOverchargeWarning(GuiGraphics g, int barX, int barY, float charge, float fastPulse) {
        // Red flashing warning when approaching 100%
        float warningIntensity = (charge - 0.92f) / 0.08f; // 0.0 at 92%, 1.0 at 100%
        float flashValue = (float)Math.sin(fastPulse * Math.PI * 2);
        // Example at charge 0.96: intensity 0.5, and the factor 0.5 plus half the sine runs
        // between 0 and 1, so alpha moves between 0 and 50 every 300 ms.
        int alpha = (int)(100 * warningIntensity * (0.5f + flashValue * 0.5f));
        int warningColor = FastColor.ARGB32.m_13660_(alpha, 255, 50, 50);

        // Pulsing red outline around the frame
        g.m_280509_(barX - BAR_BORDER - 2, barY - BAR_BORDER - 2,
                barX + BAR_WIDTH + BAR_BORDER + 2, barY - BAR_BORDER,
                warningColor); // Top
        g.m_280509_(barX - BAR_BORDER - 2, barY + BAR_HEIGHT + BAR_BORDER,
                barX + BAR_WIDTH + BAR_BORDER + 2, barY + BAR_HEIGHT + BAR_BORDER + 2,
                warningColor); // Bottom
        g.m_280509_(barX - BAR_BORDER - 2, barY - BAR_BORDER,
                barX - BAR_BORDER, barY + BAR_HEIGHT + BAR_BORDER,
                warningColor); // Left
        g.m_280509_(barX + BAR_WIDTH + BAR_BORDER, barY - BAR_BORDER,
                barX + BAR_WIDTH + BAR_BORDER + 2, barY + BAR_HEIGHT + BAR_BORDER,
                warningColor); // Right
    }

    /**
     * Example: charge 0.7 puts edgeX at barX+98 and picks the tier-two bright color; a charge
     * exactly on a breakpoint keeps the lower tier, matching the > tests in drawChargeBar.
     */
    private void drawEdgeGlow(GuiGraphics g, int barX, int barY, float charge, float pulse) {
        // Animated pulsing glow at the fill edge
        int fillWidth = (int)(BAR_WIDTH * charge);
        int edgeX = barX + fillWidth;

        // Determine glow color based on current tier
        int glowColor;
        if (charge > TIER_3_END) {
            glowColor = COLOR_TIER_4_BRIGHT;
        } else if (charge > TIER_2_END) {
            glowColor = COLOR_TIER_3_BRIGHT;
        } else if (charge > TIER_1_END) {
            glowColor = COLOR_TIER_2_BRIGHT;
        } else {
            glowColor = COLOR_TIER_1_BRIGHT;
        }

        // Pulsing intensity, fading outwards
        float pulseIntensity = (float)Math.sin(pulse * Math.PI * 2) * 0.3f + 0.7f;
        // Widest box first, so each narrower, more opaque box blends on top; box i is 2i+1 pixels
        // wide, reaches i pixels beyond the bar above and below, and has alpha 15, 30, 45 or 60
        // times the pulse for i from 3 down to 0.
        for (int i = 3; i >= 0; i--) {
            int alpha = (int)(60 * pulseIntensity * (1.0f - i * 0.25f));
            // Rebuilds the color from glowColor's channel values with the computed alpha.
            int color = FastColor.ARGB32.m_13660_(alpha,
                    FastColor.ARGB32.m_13665_(glowColor),
                    FastColor.ARGB32.m_13667_(glowColor),
                    FastColor.ARGB32.m_13669_(glowColor));
            g.m_280509_(edgeX - i, barY - i, edgeX + i + 1, barY + BAR_HEIGHT + i, color);
        }
    }

    private void drawFlameParticles(GuiGraphics g, int barX, int barY, float charge, long time) {
        // Simple animated flame particles rising from the bar at high charge
        int particleCount = (int)(5 + (charge - 0.7f) * 20); // More particles at higher charge

        for (int i = 0; i < particleCount; i++) {
            // Positions come only from elapsed time and the index, with no stored particle state;
            // the offset advances by 2 per second, and each index shifts it by a fixed step.
            float particleOffset = (time * 0.002f + i * 137.5f) % 1000; // Pseudo-random offset
            float particleX = (float)Math.sin(particleOffset * 0.1f) * 56.0f;
            // Horizontal spread stays within 56 pixels of the bar's centre; the vertical term
            // wraps every 20 offset units, placing specks from 18 pixels above barY to 1 below it.
            float particleY = (particleOffset % 20) - 10; // Rise and fall

            int px = barX + BAR_WIDTH / 2 + (int)particleX;
            int py = barY - 8 + (int)particleY;

            // Fractional part of half the offset, used to blend each speck between the two colors.
            float particleLife = ((particleOffset * 0.5f) % 1.0f);
            int color = lerpColor(
                    FastColor.ARGB32.m_13660_(150, 255, 100, 20),
                    FastColor.ARGB32.m_13660_(100, 255, 200, 50),
                    particleLife);

            // Always 1 or 2 pixels square.
            int size = 1 + (int)(particleOffset * 0.3f % 2);
            g.m_280509_(px, py, px + size, py + size, color);
        }
    }

    private void drawTextOverlay(GuiGraphics g, Minecraft mc, int centerX, int barY,
                                   float charge, float minChargeP, int chargeTicks, int maxChargeTicks, float pulse) {
        // Determine damage multiplier
        String multiplierText;
        int multiplierColor;

        // Each tier test uses <=, so a charge exactly on a breakpoint shows the lower multiplier,
        // as the fill does.
        if (charge <= 0) {
            multiplierText = "";
            multiplierColor = 0xFFFFFF;
        } else if (charge <= TIER_1_END) {
            multiplierText = "0.5x";
            multiplierColor = 0xFF9933;
        } else if (charge <= TIER_2_END) {
            multiplierText = "0.67x";
            multiplierColor = 0xFFAA33;
        } else if (charge <= TIER_3_END) {
            multiplierText = "1.0x";
            multiplierColor = 0xFFCC44;
        } else {
            multiplierText = "1.2x";
            multiplierColor = 0xFFEEAA;
        }

        // Charge percentage
        int percent = Math.round(charge * 100);
        String percentText = percent + "%";

        // Status text
        String statusText;
        int statusColor;

        // The branch order gives CHARGING... priority whenever charge is below minChargeP, even at
        // a high fraction; the later thresholds sit just above the tier breakpoints, so a charge
        // from minChargeP up to 0.61 reads READY.
        if (charge < minChargeP) {
            statusText = "CHARGING...";
            statusColor = 0xAAAAAA;
        } else if (charge >= 0.96f) {
            // Perfect charge (96%+)
            float flashPulse = (float)Math.sin(pulse * Math.PI * 4);
            statusText = "PERFECT!";
            statusColor = flashPulse > 0 ? 0xFFFF00 : 0xFFAA00;
        } else if (charge >= 0.86f) {
            // Excellent (86-96%)
            statusText = "EXCELLENT!";
            statusColor = 0xFFDD44;
        } else if (charge >= 0.61f) {
            // Good (61-86%)
            statusText = "GOOD";
            statusColor = 0xFFAA33;
        } else {
            statusText = "READY";
            statusColor = 0x88FF88;
        }

        // Draw multiplier (left side, prominent)
        if (!multiplierText.isEmpty()) {
            // Right-aligned so the text ends 8 pixels left of the bar; (BAR_HEIGHT - 9) / 2 is 0
            // in integer division, so the text top lines up with barY.
            int multX = centerX - BAR_WIDTH / 2 - mc.f_91062_.m_92895_(multiplierText) - 8;
            int multY = barY + (BAR_HEIGHT - 9) / 2;
            g.m_280056_(mc.f_91062_, multiplierText, multX, multY, multiplierColor, true);
        }

        // Draw percentage (right side)
        int percentX = centerX + BAR_WIDTH / 2 + 8;
        int percentY = barY + (BAR_HEIGHT - 9) / 2;
        // Turns red at the same 0.92 threshold as the outline and the warning text.
        int percentCol = charge >= 0.92f ? 0xFF5555 : 0xFFFFFF;
        g.m_280056_(mc.f_91062_, percentText, percentX, percentY, percentCol, true);

        // Draw status below bar (centered)
        int statusX = centerX - mc.f_91062_.m_92895_(statusText) / 2;
        // Example: barY + 16, four pixels below the bottom band.
        int statusY = barY + BAR_HEIGHT + BAR_BORDER + 4;
        g.m_280056_(mc.f_91062_, statusText, statusX, statusY, statusColor, true);

        // Draw "RELEASE NOW!" warning when near max (92%+)
        if (charge >= 0.92f) {
            // Three sine cycles per second; the text shows only while the sine is positive, half
            // of the time.
            float warningFlash = (float)Math.sin(pulse * Math.PI * 6);
            if (warningFlash > 0) {
                String warningText = "RELEASE NOW!";
                int warningX = centerX - mc.f_91062_.m_92895_(warningText) / 2;
                // Two pixels above where the skill name goes; the name is hidden from 0.92 up, so
                // the two never show together.
                int warningY = barY - 9 - 6;
                g.m_280056_(mc.f_91062_, warningText, warningX, warningY, 0xFF5555, true);
            }
        }
        // Skill name above bar
        TechniqueId tech = ClientEvents.getChargingTechnique();
        // Shown for any charging technique other than NONE, always with the same label.
        if (tech != null && tech != TechniqueId.NONE) {
            String skillName = "RENGOKU";
            int skillX = centerX - mc.f_91062_.m_92895_(skillName) / 2;
            int skillY = barY - 9 - 4;
            if (charge < 0.92f) { // Don't show with warning
                g.m_280056_(mc.f_91062_, skillName, skillX, skillY, 0x888888, true);
            }
        }
    }

    // ========== Color Helper Methods ==========

    private static int lerpColor(int c1, int c2, float t) {
        // Clamping keeps any interpolated channel between the two input values; each channel is
        // truncated, so halfway between 200 and 255 gives 227.
        t = Mth.m_14036_(t, 0f, 1f);
        int a1 = FastColor.ARGB32.m_13655_(c1);
        int r1 = FastColor.ARGB32.m_13665_(c1);
        int g1 = FastColor.ARGB32.m_13667_(c1);
        int b1 = FastColor.ARGB32.m_13669_(c1);
        int a2 = FastColor.ARGB32.m_13655_(c2);
        int r2 = FastColor.ARGB32.m_13665_(c2);
        int g2 = FastColor.ARGB32.m_13667_(c2);
        int b2 = FastColor.ARGB32.m_13669_(c2);
        int a = (int)(a1 + (a2 - a1) * t);
        int r = (int)(r1 + (r2 - r1) * t);
        int g = (int)(g1 + (g2 - g1) * t);
        int b = (int)(b1 + (b2 - b1) * t);
        return FastColor.ARGB32.m_13660_(a, r, g, b);
    }

    /**
     * Scales the three color channels and keeps alpha; with 0.6, channels 200, 80 and 20 become
     * 120, 48 and 12. The only factors passed are 0.6 and 0.7, so results stay within 0 to 255.
     */
    private static int darkenColor(int color, float factor) {
        int a = FastColor.ARGB32.m_13655_(color);
        int r = (int)(FastColor.ARGB32.m_13665_(color) * factor);
        int g = (int)(FastColor.ARGB32.m_13667_(color) * factor);
        int b = (int)(FastColor.ARGB32.m_13669_(color) * factor);
        return FastColor.ARGB32.m_13660_(a, r, g, b);
    }
}
