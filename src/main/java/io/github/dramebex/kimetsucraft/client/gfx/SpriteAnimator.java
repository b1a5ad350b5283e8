package io.github.dramebex.kimetsucraft.client.gfx;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Simple spritesheet animator for GUIs.
 * - Supports horizontal or vertical tiling
 * - Supports time-based speed or "slow-mo" effect via speed multiplier
 */
public class SpriteAnimator {
    public enum Layout { H, V } // H: tiles in one row; V: tiles in one column

    private final ResourceLocation texture;
    private int frameW;
    private int frameH;
    private int frames;          // total frames
    private long frameTimeMs;     // base time per frame (ms) at speed 1.0
    private final Layout layout;

    private float speedMultiplier = 1f; // >1 = faster, <1 = slower
    private boolean sizeChecked = false;
    private int texW = 0, texH = 0;

    private final long startMs;

    public SpriteAnimator(ResourceLocation texture,
                          int frameW, int frameH,
                          int frames, long frameTimeMs,
                          Layout layout) {
        this.texture = texture;
        this.frameW = frameW;
        this.frameH = frameH;
        this.frames = frames;
        this.frameTimeMs = Math.max(1, frameTimeMs);
        this.layout = layout;
        this.startMs = System.currentTimeMillis();
    }

    /** Multiply playback speed. 0.2 = 20% (5x slower), 1.0 = normal, 2.0 = 2x faster. */
    public SpriteAnimator setSpeedMultiplier(float mul) {
        this.speedMultiplier = mul <= 0 ? 1f : mul;
        return this;
    }

    /** Current frame index based on wall-clock and speed multiplier. */
    public int getFrameIndexByTime() {
        return getFrameIndexByTime(System.currentTimeMillis());
    }

    public int getFrameIndexByTime(long nowMs) {
        ensureSheetInfo();
        if (frames <= 0) return 0;
        long elapsed = Math.max(0, nowMs - startMs);
        // slow-mo by scaling effective frameTime
        long scaledFrameTime = Math.max(1L, (long) Math.floor(frameTimeMs / Math.max(1e-4f, speedMultiplier)));
        long idx = (elapsed / scaledFrameTime) % frames;
        return (int) idx;
    }

    /** Draw current frame at (x, y). */
    public void blit(GuiGraphics gfx, int x, int y) {
        blit(gfx, x, y, getFrameIndexByTime());
    }

    /** Draw a specific frame index at (x, y). */
    public void blit(GuiGraphics gfx, int x, int y, int frameIndex) {
        ensureSheetInfo();
        if (texW <= 0 || texH <= 0 || frameW <= 0 || frameH <= 0 || frames <= 0) return;

        // compute frame rect (strict)
        final int idx = Math.floorMod(frameIndex, frames); // safety: keep in range
        final int u, v;
        if (layout == Layout.H) {
            u = idx * frameW;
            v = 0;
        } else {
            u = 0;
            v = idx * frameH;
        }

        // bounds check
        if (u < 0 || v < 0 || u + frameW > texW || v + frameH > texH) {
            // clamp the draw rect within bounds
            final int safeW = Math.max(0, Math.min(frameW, texW - u));
            final int safeH = Math.max(0, Math.min(frameH, texH - v));
            if (safeW <= 0 || safeH <= 0) return;

            // inset 1px to avoid edge bleed
            blitSubRect(gfx, x, y, u, v, safeW, safeH);
            return;
        }

        // inset 1px to avoid edge bleed
        blitSubRect(gfx, x, y, u, v, frameW, frameH);
    }

    /**
     * Draw a sub-rectangle of the texture with a 1px inset on u,v and 2px shrink on w,h.
     * Arguments follow GuiGraphics blit(texture, x, y, u, v, w, h, texW, texH).
     */
    private void blitSubRect(GuiGraphics gfx, int x, int y,
                             int u, int v, int w, int h) {
        // inset by 1 px on the left/top, shrink by 2 px total in w/h
        int su = u, sv = v, sw = w, sh = h;
        if (sw > 1 && sh > 1) {
            int inset = 1;
            su += inset;
            sv += inset;
            sw = Math.max(1, sw - (inset * 2));
            sh = Math.max(1, sh - (inset * 2));
        }
        gfx.m_280163_(texture, x, y, su, sv, sw, sh, texW, texH);
    }

    // Read the texture size once; infer frames/frameSize if zero.
    @SuppressWarnings("deprecation")
    private void ensureSheetInfo() {
        if (sizeChecked) return;
        sizeChecked = true;

        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        var opt = rm.m_213713_(texture);
        if (opt.isPresent()) {
            try (InputStream in = opt.get().m_215507_()) {
                NativeImage img = NativeImage.m_85058_(in);
                texW = img.m_84982_();
                texH = img.m_85084_();
                img.close();
            } catch (Exception ignored) {
                texW = texH = 0;
            }

            // derive frames if not provided
            if (layout == Layout.H) {
                if (frameH <= 0) frameH = texH;
                if (frameW <= 0) frameW = frameH; // assume square frames if not given
                if (frames <= 0 && frameW > 0) frames = texW / frameW;
            } else {
                if (frameW <= 0) frameW = texW;
                if (frameH <= 0) frameH = frameW; // assume square frames
                if (frames <= 0 && frameH > 0) frames = texH / frameH;
            }

            if (frames <= 0) frames = 1; // last-resort fallback
        } else {
            // Resource not available; keep sizes as 0 to avoid bad draws
            texW = texH = 0;
            frames = Math.max(frames, 1);
        }
    }
}
