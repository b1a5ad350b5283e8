package io.github.dramebex.kimetsucraft.client.screen.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The pixel font, drawn from the bundled glyph atlas (see {@link MenuTextures#FONT}). The atlas
 * is one row of cells in the order of {@link #GLYPHS}, cell 0 blank, plus one replacement cell
 * at the end, and is baked at {@link #GLYPH_H} rows; {@link #drawScreenCased} scales it to any
 * art size.
 */
public final class PixelText {

    /** The baked cell order; also the exact character set the atlas carries. */
    private static final String GLYPHS = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/.,-:()%+?!';=[]\\`abcdefghijklmnopqrstuvwxyz";

    /** The cell shown for anything outside {@link #GLYPHS}: the extra cell after the last glyph. */
    private static final int REPLACEMENT = GLYPHS.length();

    private static final int CELLS = GLYPHS.length() + 1;

    /** Atlas cell metrics in baked pixels; a glyph is the advance minus the inter-glyph gap. */
    private static final int CELL_W = 6;
    private static final int GLYPH_H = 7;

    private static final int ATLAS_W = CELL_W * CELLS;

    private PixelText() {}

    /** Width in screen pixels for a string at a given art-pixel size; the last char's trailing gap is dropped. */
    public static int width(String text, int artPx) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return text.length() * CELL_W * artPx - artPx;
    }

    /** Height of a line of glyphs. */
    public static int height(int artPx) {
        return GLYPH_H * artPx;
    }

    /** Line advance for a block of text: the glyph run plus its inter-line gap, in screen pixels. */
    public static int lineHeight(int artPx) {
        // A glyph run plus a two-pixel inter-line gap.
        return (GLYPH_H + 2) * artPx;
    }

    /**
     * How many characters fit in {@code widthUnits} menu units at art size {@code artPx}: the
     * whole glyphs, with the inter-glyph gap forgiven on the last. This inverts {@link #width},
     * so a string of exactly this many characters measures at most the available width.
     */
    public static int fitChars(MenuCanvas canvas, int widthUnits, int artPx) {
        return Math.max(0, (canvas.px(widthUnits) + artPx) / (CELL_W * artPx));
    }

    /**
     * The largest whole art size at which {@code text} fits in {@code widthUnits} menu units,
     * floored at 1.
     */
    public static int bestArtPx(MenuCanvas canvas, String text, int widthUnits, int maxArtPx) {
        int px = canvas.px(widthUnits);
        for (int scale = maxArtPx; scale > 1; scale--) {
            if (width(text, scale) <= px) {
                return scale;
            }
        }
        return 1;
    }

    /** Draw text upper-cased at menu-unit coordinates. */
    public static void draw(GuiGraphics g, MenuCanvas canvas, String text, int x, int y, int artPx, int argb) {
        drawScreen(g, canvas, text, canvas.x(x), canvas.y(y), artPx, argb);
    }

    /** Screen-coordinate variant of {@link #draw}, upper-cased. */
    public static void drawScreen(GuiGraphics g, MenuCanvas canvas, String text, int sx, int sy, int artPx, int argb) {
        if (text == null) {
            return;
        }
        drawScreenCased(g, canvas, text.toUpperCase(Locale.ROOT), sx, sy, artPx, argb);
    }

    /**
     * Draw text as written, without changing its case. Characters outside {@link #GLYPHS} show
     * the replacement cell.
     */
    public static void drawScreenCased(GuiGraphics g, MenuCanvas canvas, String text, int sx, int sy, int artPx, int argb) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            int glyph = GLYPHS.indexOf(text.charAt(i));
            if (glyph < 0) {
                glyph = REPLACEMENT;
            }
            if (glyph == 0) {
                continue; // a space: the advance carries the gap
            }
            // Cell advance is baked at CELL_W; drawing scales it to any art size.
            canvas.blitScreenTinted(g, MenuTextures.FONT, sx + i * CELL_W * artPx, sy,
                    CELL_W * artPx, GLYPH_H * artPx, // destination slot and glyph box, in screen pixels
                    glyph * CELL_W, 0,
                    CELL_W, GLYPH_H,
                    ATLAS_W, GLYPH_H, argb);
        }
    }

    /**
     * Draw text horizontally centred on the menu-unit x {@code centerX}; {@code y} is the cap-top,
     * as everywhere else.
     */
    public static void drawCentered(GuiGraphics g, MenuCanvas canvas, String text, int centerX, int y, int artPx, int argb) {
        drawScreen(g, canvas, text, canvas.x(centerX) - width(text, artPx) / 2, canvas.y(y), artPx, argb);
    }

    /**
     * Draw text centred both ways in a menu-unit box ({@code x},{@code y},{@code w},{@code h}).
     */
    public static void drawCenteredIn(GuiGraphics g, MenuCanvas canvas, String text, int x, int y, int w, int h, int artPx, int argb) {
        int sx = canvas.x(x) + (canvas.px(w) - width(text, artPx)) / 2;
        int sy = canvas.y(y) + (canvas.px(h) - height(artPx)) / 2;
        drawScreen(g, canvas, text, sx, sy, artPx, argb);
    }

    /**
     * Draw text ending at the menu-unit right edge {@code rightX}, centred vertically in a band
     * starting at {@code y} and {@code h} tall.
     */
    public static void drawRightIn(GuiGraphics g, MenuCanvas canvas, String text, int rightX, int y, int h, int artPx, int argb) {
        int sx = canvas.x(rightX) - width(text, artPx);
        int sy = canvas.y(y) + (canvas.px(h) - height(artPx)) / 2;
        drawScreen(g, canvas, text, sx, sy, artPx, argb);
    }

    /**
     * Draw text starting at the menu-unit left edge {@code x}, centred vertically in a band
     * starting at {@code y} and {@code h} tall: the row label's counterpart to
     * {@link #drawRightIn}.
     */
    public static void drawLeftIn(GuiGraphics g, MenuCanvas canvas, String text, int x, int y, int h, int artPx, int argb) {
        int sy = canvas.y(y) + (canvas.px(h) - height(artPx)) / 2;
        drawScreen(g, canvas, text, canvas.x(x), sy, artPx, argb);
    }

    /**
     * Break text into lines that fit {@code widthUnits} menu units at the given art size, greedy
     * and word-boundary; over-wide words are hard-broken rather than clipped. {@code \n} forces a
     * break and a blank line survives as "".
     */
    public static List<String> wrap(MenuCanvas canvas, String text, int widthUnits, int artPx) {
        List<String> out = new ArrayList<>();
        if (text == null || text.isBlank()) {
            return out;
        }
        for (String paragraph : text.split("\n")) {
            if (paragraph.isBlank()) {
                out.add("");
            } else {
                wrapParagraph(canvas, paragraph, widthUnits, artPx, out);
            }
        }
        return out;
    }

    private static void wrapParagraph(MenuCanvas canvas, String paragraph, int widthUnits, int artPx, List<String> out) {
        // Whole characters forgive the trailing gap: a string of exactly maxChars fits by width().
        int maxChars = Math.max(1, fitChars(canvas, widthUnits, artPx));
        StringBuilder line = new StringBuilder();
        for (String word : paragraph.trim().split("\\s+")) {
            while (word.length() > maxChars) {
                // A word wider than the line: cut what fits on its own line, carry the rest.
                if (line.length() > 0) {
                    out.add(line.toString());
                    line.setLength(0);
                }
                out.add(word.substring(0, maxChars));
                word = word.substring(maxChars);
            }
            if (line.length() == 0) {
                line.append(word);
            } else if (line.length() + 1 + word.length() <= maxChars) {
                line.append(' ').append(word);
            } else {
                out.add(line.toString());
                line.setLength(0);
                line.append(word);
            }
        }
        if (line.length() > 0) {
            out.add(line.toString());
        }
    }

    /** Cut a single line to the characters that fit in {@code widthUnits} at {@code artPx}. */
    public static String clip(MenuCanvas canvas, String text, int widthUnits, int artPx) {
        if (text == null) {
            return "";
        }
        int maxChars = fitChars(canvas, widthUnits, artPx);
        return text.length() <= maxChars ? text : text.substring(0, Math.max(0, maxChars));
    }
}
