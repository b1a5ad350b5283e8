/*
 * Draws a vertical stamina gauge at the right edge of the screen, centred vertically, with the
 * stamina value as text to its left, but only in combat mode with the XP-bar style off. Each
 * render reads stamina and max from the player's breath capability, eases a displayed ratio toward
 * the real one, and compares the real ratio with the previous frame's to start a red drop flash or
 * a green regen flash. Instance fields carry the eased ratio, previous ratio, last change time,
 * flash counters and cached textures between frames.
 */
package io.github.dramebex.kimetsucraft.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.ClientCombatMode;
import io.github.dramebex.kimetsucraft.client.ClientHudConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * A droite : jauge de stamina avec texture verticale + flash sur perte/gain (barres fines par tranches),
 * pulsation rouge sous 20%. Affiche le texte X/Y a gauche. Disparition progressive si pleine et inactive.
 */
public class StaminaOverlay implements IGuiOverlay {

    // Textures pour la jauge de stamina (verticale)
    private static final ResourceLocation TEX_KATANA_EMPTY_PREF = new ResourceLocation("kimetsucraft", "textures/gui/katana_hud_empty.png");
    private static final ResourceLocation TEX_KATANA_FILL_PREF  = new ResourceLocation("kimetsucraft", "textures/gui/katana_hud.png");
    private static final ResourceLocation TEX_KATANA_EMPTY_ALT  = new ResourceLocation("kimetsucraft", "textures/gui/icons/hud/katana_hud_empty.png");
    private static final ResourceLocation TEX_KATANA_FILL_ALT   = new ResourceLocation("kimetsucraft", "textures/gui/icons/hud/katana_hud.png");
    /**
     * The chosen textures are resolved on the first render and kept for the life of this overlay
     * instance.
     */
    private ResourceLocation texEmptyResolved, texFillResolved; private boolean texturesResolved = false;

    // Dimensions jauge de stamina
    private static final int KATANA_W = 9, KATANA_H = 126;
    /**
     * At this scale the gauge covers round(9*1.85)=17 by round(126*1.85)=233 screen pixels.
     */
    private static final float KATANA_SCALE = 1.85f;
    private static final int MARGIN_RIGHT = 8;
    private static final int TEXT_COLOR = FastColor.ARGB32.m_13660_(255, 235, 255, 235);

    // Animation / transitions
    private long lastChangeTick = 0; private float lastRawRatio = -1f; private float displayedRatio = 0f;

    /**
     * Flash counters count down once per render call, not per game tick, so their real duration
     * depends on frame rate.
     */
    private int dropFlashTicks = 0; private static final int DROP_FLASH_DURATION = 40;
    /**
     * From and to values are texture rows measured from the top, so row 126 is empty and row 0 is
     * full.
     */
    private int dropFlashFromV = 0, dropFlashToV = 0;
    private int regenFlashTicks = 0; private static final int REGEN_FLASH_DURATION = 45;
    /**
     * prevRawRatio starts negative so the first frame cannot trigger a flash.
     */
    private int regenFromV = 0, regenToV = 0; private float prevRawRatio = -1f;

    // Dimensions barres de stamina (pour flash vert/rouge)
    private static final float[][] REGEN_BAR_CONFIG = {
        {0.00f, 2, 0},   // 0-1%: x=2, w=0
        {0.01f, 3, 2},   // 1-2%: x=3, w=2
        {0.02f, 1, 6},   // 2-4%: x=1, w=6
        {0.04f, 2, 4},   // 4-20%: x=2, w=4
        {0.20f, 1, 6},   // 20-82%: x=1, w=6
        {0.82f, 2, 5},   // 82-89%: x=2, w=5
        {0.89f, 3, 4},   // 89-91%: x=3, w=4
        {0.91f, 3, 5},   // 91-94%: x=3, w=5
        {0.94f, 4, 5},   // 94-95%: x=4, w=5
        {0.95f, 5, 3},   // 95-96%: x=5, w=3
        {0.96f, 6, 2},   // 96-98%: x=6, w=2
        {0.98f, 7, 1}    // 98-100%: x=7, w=1
    };

    @Override public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        // Nothing is drawn when the HUD is hidden or combat mode is off.
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91066_.f_92062_) return; if (!ClientCombatMode.isCombatMode()) return;
        if (ClientHudConfig.isStaminaXpBar()) return; // disable stamina bar when XP bar style enabled
        Player player = mc.f_91074_; if (player == null) return;
        // The array lets the capability lambda write results out; if the capability is absent both
        // stay 0 and the max check below returns.
        final float[] values = new float[]{0f, 0f};
        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> { values[0] = cap.getStamina(); values[1] = Math.max(0.0001f, cap.getMaxStamina()); });
        float stamina = values[0]; float max = values[1]; if (max <= 0) return; float ratio = Math.max(0f, Math.min(1f, stamina / max));
        // Each frame moves the shown level a quarter of the remaining gap, e.g. from 0 toward 1 it
        // shows 0.25, then 0.4375.
        displayedRatio = Mth.m_14179_(0.25f, displayedRatio, ratio);
        long ticksNow = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
        // lastChangeTick only moves when the ratio changes by more than 0.0001, which drives the
        // idle fade-out.
        if (lastRawRatio < 0f || Math.abs(ratio - lastRawRatio) > 0.0001f) { lastChangeTick = ticksNow; lastRawRatio = ratio; }
        // A drop above 2% starts the red flash and otherwise any rise starts the green one; e.g.
        // 0.5 to 0.3 sets rows 63 to 88.
        if (prevRawRatio >= 0f) { float drop = prevRawRatio - ratio; float rise = ratio - prevRawRatio; if (drop > 0.02f) { dropFlashTicks = DROP_FLASH_DURATION; dropFlashFromV = KATANA_H - Math.round(KATANA_H * prevRawRatio); dropFlashToV = KATANA_H - Math.round(KATANA_H * Math.max(0f, ratio)); } else if (rise > 0.0001f) { regenFlashTicks = REGEN_FLASH_DURATION; regenFromV = KATANA_H - Math.round(KATANA_H * Math.min(1f, prevRawRatio)); regenToV = KATANA_H - Math.round(KATANA_H * Math.min(1f, ratio)); } }

        int drawW = Math.round(KATANA_W * KATANA_SCALE); int drawH = Math.round(KATANA_H * KATANA_SCALE);
        // x places the gauge 8 px from the right edge, and y centres its 233 px height.
        int x = screenWidth - MARGIN_RIGHT - drawW; int y = (screenHeight - drawH) / 2;
        // The icons/hud path is used when the resource manager finds it, otherwise the shorter
        // path is used.
        RenderSystem.enableBlend(); if (!texturesResolved) { ResourceManager rm = mc.m_91098_(); texEmptyResolved = rm.m_213713_(TEX_KATANA_EMPTY_ALT).isPresent() ? TEX_KATANA_EMPTY_ALT : TEX_KATANA_EMPTY_PREF; texFillResolved = rm.m_213713_(TEX_KATANA_FILL_ALT).isPresent() ? TEX_KATANA_FILL_ALT : TEX_KATANA_FILL_PREF; texturesResolved = true; }
        // Drawing is done in gauge-local texture units after translate and scale; once full and
        // idle for more than 40 ticks alpha falls linearly, e.g. idle 60 gives 0.7, reaching 0.4
        // at 80.
        PoseStack pose = g.m_280168_(); pose.m_85836_(); pose.m_252880_(x, y, 0); pose.m_85841_(KATANA_SCALE, KATANA_SCALE, 1); float globalAlpha = 1f; if (ratio >= 0.999f) { long idle = (mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_()) - lastChangeTick; if (idle > 40) { float t = Mth.m_14036_((idle - 40) / 40f, 0f, 1f); globalAlpha = 1f - 0.6f * t; } }
        // A black copy at 45% alpha offset by (1,2) serves as a drop shadow under the empty frame.
        RenderSystem.setShaderColor(0f, 0f, 0f, 0.45f * globalAlpha); g.m_280163_(texEmptyResolved, 1, 2, 0, 0, KATANA_W, KATANA_H, KATANA_W, KATANA_H);
        RenderSystem.setShaderColor(1f, 1f, 1f, globalAlpha); g.m_280163_(texEmptyResolved, 0, 0, 0, 0, KATANA_W, KATANA_H, KATANA_W, KATANA_H);
        // Destination y equals source v, so the fill rises from the bottom; below 20% a red copy
        // pulses between 0.20 and 0.45 alpha with a period near 18 ticks.
        if (displayedRatio > 0f && texFillResolved != null) { int visibleH = Math.round(KATANA_H * displayedRatio); if (visibleH > 0) { int vSrc = KATANA_H - visibleH; int yDstLocal = vSrc; g.m_280163_(texFillResolved, 0, yDstLocal, 0, vSrc, KATANA_W, visibleH, KATANA_W, KATANA_H); if (ratio < 0.20f) { long ticks = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_(); float phase = (float)((Math.sin((ticks + partialTick) * 0.35f) + 1.0) * 0.5); float alpha = (0.20f + 0.25f * phase) * globalAlpha; RenderSystem.setShaderColor(1f, 0.35f, 0.35f, alpha); g.m_280163_(texFillResolved, 0, yDstLocal, 0, vSrc, KATANA_W, visibleH, KATANA_W, KATANA_H); RenderSystem.setShaderColor(1f, 1f, 1f, globalAlpha); } } }
        if (regenFlashTicks > 0) {
            // The one-row band sits just above the higher of the two levels, e.g. 0.5 to 0.6 gives
            // rows 63 and 50, so the band spans row 49 to 50.
            int bandH = 1; int edge = Math.min(regenFromV, regenToV); int bandBottom = Mth.m_14045_(edge, 0, KATANA_H); int bandTop = Math.max(0, bandBottom - bandH); int colorAlpha = (int)(globalAlpha * 0.6f * 255);
            int color = FastColor.ARGB32.m_13660_(colorAlpha, 0, 255, 0);
            // Find which bar the flash falls into
            float currentStaminaPercent = 1f - (float) bandTop / KATANA_H;
            int left = (int) REGEN_BAR_CONFIG[0][1]; int width = (int) REGEN_BAR_CONFIG[0][2];
            // Scanning from the highest threshold down picks the last entry whose threshold is at
            // or below the level.
            for (int i = REGEN_BAR_CONFIG.length - 1; i >= 0; i--) {
                if (currentStaminaPercent >= REGEN_BAR_CONFIG[i][0]) {
                    left = (int) REGEN_BAR_CONFIG[i][1]; width = (int) REGEN_BAR_CONFIG[i][2];
                    break;
                }
            }
            int right = left + width;
            // Entries of width 0, such as the first, draw nothing.
            if (right > left && width > 0) g.m_280509_(left, bandTop, right, bandBottom, color);
            regenFlashTicks--;
        }
        if (dropFlashTicks > 0) {
            // The band slides from the old level to the new as the counter falls, clamped to rows
            // 0 to 125.
            float p = 1f - (float)dropFlashTicks / (float)DROP_FLASH_DURATION; int yBand = Mth.m_14045_(Math.round(Mth.m_14179_(p, dropFlashFromV, dropFlashToV)), 0, KATANA_H - 1);
            // ceil(6/1.85) is 4, so the band is 4 texture rows tall, about 7 screen pixels, cut
            // short near the bottom.
            int minScreenPx = 6; int hBandLocal = Math.max(4, (int)Math.ceil(minScreenPx / (float) KATANA_SCALE)); int hBand = Math.min(hBandLocal, KATANA_H - yBand); int colorAlpha = (int)(globalAlpha * 0.6f * 255);
            int color = FastColor.ARGB32.m_13660_(colorAlpha, 255, 0, 0);
            // Find which bar the flash falls into (same logic as REGEN)
            float currentStaminaPercent = 1f - (float) yBand / KATANA_H;
            int left = (int) REGEN_BAR_CONFIG[0][1]; int width = (int) REGEN_BAR_CONFIG[0][2];
            for (int i = REGEN_BAR_CONFIG.length - 1; i >= 0; i--) {
                if (currentStaminaPercent >= REGEN_BAR_CONFIG[i][0]) {
                    left = (int) REGEN_BAR_CONFIG[i][1]; width = (int) REGEN_BAR_CONFIG[i][2];
                    break;
                }
            }
            int right = left + width;
            if (right > left && width > 0) g.m_280509_(left, yBand, right, yBand + hBand, color);
            dropFlashTicks--;
        }
        // Storing the ratio after drawing makes the next frame compare against this one.
        pose.m_85849_(); prevRawRatio = ratio;
        // The text is right-aligned 6 px left of the gauge; its colour keeps TEXT_COLOR's RGB but
        // takes the faded alpha.
        Font font = mc.f_91062_; String text = String.format("%d/%d", Math.round(stamina), Math.round(max)); int tx = x - 6 - font.m_92895_(text); int ty = y + drawH/2 - font.f_92710_/2; int textAlpha = (int)(globalAlpha * 255); int textColor = (textAlpha << 24) | (TEXT_COLOR & 0xFFFFFF);
        g.m_280056_(font, text, tx+1, ty+1, FastColor.ARGB32.m_13660_(textAlpha, 0, 0, 0), false); g.m_280056_(font, text, tx, ty, textColor, false);
        // Resetting the shader colour keeps the last tint from affecting later HUD drawing.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }
}
