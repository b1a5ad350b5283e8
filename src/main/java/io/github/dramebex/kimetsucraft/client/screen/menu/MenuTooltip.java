package io.github.dramebex.kimetsucraft.client.screen.menu;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The menu's tooltip — a box of word-wrapped lines drawn at a high z in the
 * canvas's scaled space, so it reads above the rest of the menu.
 *
 * <p>Lines wider than 200 canvas px are wrapped at spaces.
 */
public final class MenuTooltip {

    public record Line(String text, int color) {}

    private static final int Z = 400;
    private static final int PAD = 5;
    private static final int LINE_H = 11;
    private static final int MAX_W = 200;

    private final List<Line> lines = new ArrayList<>();
    private int anchorX, anchorY;

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    public void clear() {
        lines.clear();
    }

    /** Replaces the tooltip content; the board opens just below-right of the
     *  anchor, nudged back on-canvas in {@link #render}. */
    public void set(int x, int y, List<Line> content) {
        lines.clear();
        lines.addAll(content);
        anchorX = x;
        anchorY = y;
    }

    public void render(GuiGraphics g, MenuCanvas canvas, Font font) {
        if (lines.isEmpty()) return;

        // Long lines re-split to MAX_W.
        List<Line> wrapped = new ArrayList<>();
        for (Line line : lines) wrapped.addAll(wrap(font, line));

        int width = 0;
        for (Line line : wrapped) width = Math.max(width, font.m_92895_(line.text()));
        int boxW = width + PAD * 2;
        int boxH = wrapped.size() * LINE_H + PAD * 2 - 2;

        // Opens down-right of the cursor, slid inside the 640x360 canvas so a
        // hover near the right/bottom edge can't push it off-stage.
        int x = Math.max(2, Math.min(anchorX + 6, 640 - boxW - 2));
        int y = Math.max(2, Math.min(anchorY + 6, 360 - boxH - 2));

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(canvas.x(0), canvas.y(0), Z);
        pose.m_85841_(canvas.scale(), canvas.scale(), 1f);
        g.m_280509_(x, y, x + boxW, y + boxH, 0xF0140D13);
        // 1px frame around the board.
        g.m_280509_(x, y, x + boxW, y + 1, 0xFFC79751);
        g.m_280509_(x, y + boxH - 1, x + boxW, y + boxH, 0xFFC79751);
        g.m_280509_(x, y, x + 1, y + boxH, 0xFFC79751);
        g.m_280509_(x + boxW - 1, y, x + boxW, y + boxH, 0xFFC79751);

        int ty = y + PAD;
        for (Line line : wrapped) {
            g.m_280056_(font, line.text(), x + PAD, ty, line.color(), false);
            ty += LINE_H;
        }
        pose.m_85849_();
    }

    private static List<Line> wrap(Font font, Line line) {
        List<Line> out = new ArrayList<>();
        if (font.m_92895_(line.text()) <= MAX_W) {
            out.add(line);
            return out;
        }
        StringBuilder current = new StringBuilder();
        for (String word : line.text().split(" ")) {
            String candidate = current.length() == 0 ? word : current + " " + word;
            if (font.m_92895_(candidate) <= MAX_W) {
                current.setLength(0);
                current.append(candidate);
            } else {
                if (current.length() > 0) out.add(new Line(current.toString(), line.color()));
                current.setLength(0);
                current.append(word);
            }
        }
        if (current.length() > 0) out.add(new Line(current.toString(), line.color()));
        return out;
    }
}
