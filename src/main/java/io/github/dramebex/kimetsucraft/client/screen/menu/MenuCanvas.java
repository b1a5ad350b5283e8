package io.github.dramebex.kimetsucraft.client.screen.menu;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Fits the fixed 640x360 canvas into the window at the largest whole scale and draws in canvas units, so the HUD
 * keeps its proportions on any window size.
 */
public final class MenuCanvas {

    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;

    /** Body text size per canvas unit. */
    private static final float BODY_TEXT_RATIO = 0.80f;

    /** Title/accent text size per canvas unit. */
    private static final float TITLE_TEXT_RATIO = 1.20f;

    /** Copy-note text size per canvas unit; never below min(2, body size). */
    private static final float COPY_TEXT_RATIO = 0.60f;

    private int unitScale = 1;
    private int originX;
    private int originY;

    /** Keeps the canvas centred and as large as fits in the given window size. */
    public void fit(int windowWidth, int windowHeight) {
        unitScale = Math.max(1, Math.min(windowWidth / WIDTH, windowHeight / HEIGHT));
        originX = (windowWidth - WIDTH * unitScale) / 2;
        originY = (windowHeight - HEIGHT * unitScale) / 2;
    }

    public int scale() {
        return unitScale;
    }

    /** Body text tier in real pixels. */
    public int bodyTextPx() {
        return Math.max(1, Math.round(BODY_TEXT_RATIO * unitScale));
    }

    /** Title/accent text tier in real pixels. */
    public int titleTextPx() {
        return Math.max(1, Math.round(TITLE_TEXT_RATIO * unitScale));
    }

    /** Copy-note label size, proportional to the unit but not below min(2, {@link #bodyTextPx()}). */
    public int copyTextPx() {
        int floor = Math.min(2, bodyTextPx());
        return Math.max(floor, Math.round(COPY_TEXT_RATIO * unitScale));
    }

    public int x(int units) {
        return originX + units * unitScale;
    }

    public int y(int units) {
        return originY + units * unitScale;
    }

    public int px(int units) {
        return units * unitScale;
    }

    /** Canvas units needed to cover {@code screenPx} real pixels, rounding up so nothing falls short. */
    public int toUnitsUp(int screenPx) {
        return (screenPx + unitScale - 1) / unitScale;
    }

    /** Floor, not truncation, so points left of the canvas map to negative units instead of onto 0. */
    public int toUnitX(double screenX) {
        return (int) Math.floor((screenX - originX) / unitScale);
    }

    public int toUnitY(double screenY) {
        return (int) Math.floor((screenY - originY) / unitScale);
    }

    public boolean hit(double sx, double sy, int ux, int uy, int uw, int uh) {
        int u = toUnitX(sx), v = toUnitY(sy);
        return u >= ux && u < ux + uw && v >= uy && v < uy + uh;
    }

    /** Stretch {@code tex} into {@code (x,y,w,h)} (canvas units). */
    public void blit(GuiGraphics g, ResourceLocation tex, int x, int y, int w, int h) {
        blitFaded(g, tex, x, y, w, h, 1f);
    }

    /** {@link #blit} with a one-canvas-unit shadow underneath. */
    public void blitShadowed(GuiGraphics g, ResourceLocation tex, int x, int y, int w, int h) {
        int[] sz = MenuTextures.size(tex);
        blitScreenTinted(g, tex, x(x + 1), y(y + 1), px(w), px(h),
                0, 0, sz[0], sz[1], sz[0], sz[1], 0x8C1C1019);
        blit(g, tex, x, y, w, h);
    }

    /** {@link #blit} at the given alpha. */
    public void blitFaded(GuiGraphics g, ResourceLocation tex, int x, int y, int w, int h, float alpha) {
        int[] sz = MenuTextures.size(tex);
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        g.m_280411_(tex, x(x), y(y), px(w), px(h), 0f, 0f, sz[0], sz[1], sz[0], sz[1]);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /** Blit straight in screen pixels. */
    public void blitScreen(GuiGraphics g, ResourceLocation tex, int sx, int sy, int sw, int sh) {
        int[] sz = MenuTextures.size(tex);
        blitScreenTinted(g, tex, sx, sy, sw, sh, 0, 0, sz[0], sz[1], sz[0], sz[1], 0xFFFFFFFF);
    }

    /** Screen-pixel blit of a texture region with an ARGB tint applied through the shader colour. */
    public void blitScreenTinted(GuiGraphics g, ResourceLocation tex, int sx, int sy, int sw, int sh,
                                 float u, float v, int regionW, int regionH, int texW, int texH, int argb) {
        float a = (argb >>> 24) / 255f, r = ((argb >> 16) & 0xFF) / 255f,
                green = ((argb >> 8) & 0xFF) / 255f, b = (argb & 0xFF) / 255f;
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(r, green, b, a);
        g.m_280411_(tex, sx, sy, sw, sh, u, v, regionW, regionH, texW, texH);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    public void fill(GuiGraphics g, int ux, int uy, int uw, int uh, int argb) {
        g.m_280509_(x(ux), y(uy), x(ux + uw), y(uy + uh), argb);
    }

    private static final int N_TILE_SHADOW = 0x8C1C1019;
    private static final int N_TILE_BORDER = 0xFF1C111B;
    private static final int N_TILE_HILITE = 0xFFF3E2BF;
    private static final int N_TILE_FACE = 0xFFD5C39E;
    private static final int N_TILE_BAR = 0xFF9D7E5D;

    /** An available technique tile of size {@code s} at {@code (x,y)} in canvas units. */
    public void tile(GuiGraphics g, int x, int y, int s) {
        fill(g, x + 1, y + 1, s, s, N_TILE_SHADOW);                            // one-unit drop shadow
        fill(g, x, y, s, s, N_TILE_BORDER);                                    // border
        fill(g, x + 2, y + 2, s - 4, s - 4, N_TILE_HILITE);
        fill(g, x + 3, y + 3, s - 6, s - 6, N_TILE_FACE);
        fill(g, x + 3, y + s - 6, s - 6, 3, N_TILE_BAR);                       // bottom bar
        fill(g, x + s - 3, y + s - 3, 3, 3, N_TILE_BORDER);                    // corner notch
        fill(g, x + s - 3, y + s - 3, 2, 2, 0xFFC79751);                       // corner dot
    }

    /** Locked technique: frame over a one-unit shadow, with no bar and no corner dot. */
    public void emptyTile(GuiGraphics g, int x, int y, int s) {
        fill(g, x + 1, y + 1, s, s, N_TILE_SHADOW);                            // one-unit drop shadow
        fill(g, x, y, s, s, N_TILE_BORDER);                                    // border
        fill(g, x + 2, y + 2, s - 4, s - 4, 0xFF55374C);                       // frame
        fill(g, x + 3, y + 3, s - 6, s - 6, 0xFF2F2030);                       // inner face
    }

    /** One-unit frame around {@code (ux,uy,uw,uh)}. */
    public void outline(GuiGraphics g, int ux, int uy, int uw, int uh, int argb) {
        fill(g, ux, uy, uw, 1, argb);
        fill(g, ux, uy + uh - 1, uw, 1, argb);
        fill(g, ux, uy, 1, uh, argb);
        fill(g, ux + uw - 1, uy, 1, uh, argb);
    }

    /** Clips following drawing to {@code (ux,uy,uw,uh)} in canvas units. */
    public void scissor(GuiGraphics g, int ux, int uy, int uw, int uh) {
        g.m_280588_(x(ux), y(uy), x(ux + uw), y(uy + uh));
    }
}
