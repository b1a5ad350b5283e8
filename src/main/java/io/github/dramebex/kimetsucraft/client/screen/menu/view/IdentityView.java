/*
 * Draws the character identity page of the menu in a fixed order: the rank banner, the breath
 * emblem, a divider, the LVL and POINTS plates, and then a two-column, three-row board of stat
 * icons with counters. All positions are in the canvas's art units, and MenuCanvas converts them
 * to screen pixels. While it draws the board, it passes the hovered stat's tooltip lines to the
 * shared MenuTooltip. statAt maps a pointer position to a stat using the same icon rectangle, so
 * click handling and hover highlighting agree.
 */
package io.github.dramebex.kimetsucraft.client.screen.menu.view;

import io.github.dramebex.kimetsucraft.client.screen.menu.MenuCanvas;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuData;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuLayout;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuTextures;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuTooltip;
import io.github.dramebex.kimetsucraft.client.screen.menu.PixelText;
import io.github.dramebex.kimetsucraft.player.StatDescriptions;
import io.github.dramebex.kimetsucraft.player.StatType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** The identity stage: the breath emblem, the rank banner, the level/points plates and the
 *  six-stat point board. */
public final class IdentityView {

    /** One grid cell per stat: even indices in the left column, odd ones in the right, three rows. */
    private static final StatType[] GRID = {
            StatType.DEXTERITY, StatType.CONCENTRATION, StatType.VITALITY,
            StatType.RANGE, StatType.REGENERATION, StatType.SPEED};
    /**
     * Every counter sizes its text from this fixed five-character sample, so all six counters
     * share one pixel size and "3/12" renders at the same scale as "12/12".
     */
    private static final String COUNTER_REFERENCE = "00/00";
    /**
     * Colour values passed with each kind of tooltip line that buildTooltip produces.
     */
    private static final int TOOLTIP_HEADER  = -929918;
    private static final int TOOLTIP_CURRENT = -7278960;
    private static final int TOOLTIP_NEXT    = -5383962;
    private static final int TOOLTIP_EXTRA   = -3722;
    private static final int TOOLTIP_LORE    = -1146130;
    private static final int TOOLTIP_HINT    = -4478540;

    public void render(GuiGraphics g, MenuCanvas c, MenuData d, double mx, double my, MenuTooltip tooltip) {
        drawRankBanner(g, c, d);
        drawEmblem(g, c, d);
        c.blit(g, MenuTextures.DIVIDER, 95, 191, 120, 7);
        drawPlate(g, c, 89, "LVL", Integer.toString(d.level), -14919054);
        // The points value gets its own colour only while at least one point is unspent; at zero
        // it uses the same colour as the level value.
        int pointColour = d.points > 0 ? -3696815 : -14919054;
        drawPlate(g, c, 158, "POINTS", Integer.toString(d.points), pointColour);
        drawStats(g, c, d, mx, my, tooltip);
    }

    /** The stat whose icon covers the pointer, or null outside the grid. */
    public StatType statAt(MenuCanvas c, double mx, double my) {
        // Uses the same rectangle as the hover test in drawStats (the icon at cell x + 3, 25 by
        // 25). If one changes without the other, clicks and highlights stop agreeing.
        for (int i = 0; i < GRID.length; i++) {
            // The icon alone is the hit target.
            if (c.hit(mx, my, cellX(i) + 3, cellY(i), 25, 25)) {
                return GRID[i];
            }
        }
        return null;
    }

    private void drawRankBanner(GuiGraphics g, MenuCanvas c, MenuData d) {
        c.blitShadowed(g, MenuTextures.BANNER, 105, 112, 94, 23);
        // A null rank draws an empty banner instead of failing.
        String rank = d.rank == null ? "" : d.rank.name();
        int artPx = PixelText.bestArtPx(c, rank, 80, c.titleTextPx());
        PixelText.drawCenteredIn(g, c, rank, 105, 112, 94, 23, artPx, -858419);
    }

    private void drawEmblem(GuiGraphics g, MenuCanvas c, MenuData d) {
        ResourceLocation emblem = MenuTextures.breathEmblem(d.breath);
        // When the current breath has no emblem, the ornament frame is skipped too.
        if (emblem == null) {
            return;
        }
        c.blit(g, emblem, 97, 111, 114, 114);
        c.blit(g, MenuTextures.EMBLEM_ORNAMENT, 97, 108, 113, 117);
    }

    // LVL / POINTS: one shared plate artwork with a label and a value. The text stays centred as a whole.
    private void drawPlate(GuiGraphics g, MenuCanvas c, int artX, String label, String value, int valueColour) {
        c.blitShadowed(g, MenuTextures.PLATE, artX, 203, 62, 11);
        String line = label + " " + value;
        int artPx = PixelText.bestArtPx(c, line, 54, c.bodyTextPx());
        // The whole "LABEL value" line is measured so the pair is centred together inside the 62
        // by 11 plate. The two parts are then drawn separately so each can have its own colour,
        // and the value starts after the width of the label plus a space, plus one art pixel.
        int totalW = PixelText.width(line, artPx);
        int boxX = c.x(artX);
        int boxY = c.y(203);
        int textX = boxX + (c.px(62) - totalW) / 2;
        int textY = boxY + (c.px(11) - PixelText.height(artPx)) / 2;
        PixelText.drawScreen(g, c, label, textX, textY, artPx, -14016986);
        PixelText.drawScreen(g, c, value, textX + PixelText.width(label + " ", artPx) + artPx, textY, artPx, valueColour);
    }

    private void drawStats(GuiGraphics g, MenuCanvas c, MenuData d, double mx, double my, MenuTooltip tooltip) {
        for (int i = 0; i < GRID.length; i++) {
            StatType stat = GRID[i];
            int cx = cellX(i);
            int cy = cellY(i);
            int value = d.stat(stat);
            // Stats that cannot take a point still register hover, so they show a tooltip but get
            // no outline.
            boolean allocatable = d.canAllocate(stat);
            int iconX = cx + 3;
            boolean hover = c.hit(mx, my, iconX, cy, 25, 25);
            if (allocatable) {
                c.blitShadowed(g, MenuTextures.statIcon(stat), iconX, cy, 25, 25);
            } else {
                // Stats that cannot take a point are drawn faded.
                c.blitFaded(g, MenuTextures.statIcon(stat), iconX, cy, 25, 25, 0.45f);
            }
            if (allocatable && hover) {
                c.outline(g, iconX - 1, cy - 1, 27, 27, -11547696);
            }

            int counterX = cx + 31;
            int counterY = cy + 5;
            c.blitShadowed(g, MenuTextures.COUNTER, counterX, counterY, 30, 15);
            String counterText = value + "/12";
            // Uses at least 2 art pixels per text pixel, whatever bestArtPx returns.
            int artPx = Math.max(2, PixelText.bestArtPx(c, COUNTER_REFERENCE, 23, c.titleTextPx()));
            // The colour switches once the stat reaches the cap of 12 shown in the counter text.
            int colour = value >= 12 ? -14919054 : -14016986;
            PixelText.drawCenteredIn(g, c, counterText, counterX, counterY, 30, 15,
                    artPx, colour);

            if (hover) {
                List<MenuTooltip.Line> lines = buildTooltip(stat, d);
                // The pointer is converted back to art units before it is stored for the tooltip.
                tooltip.set(c.toUnitX(mx), c.toUnitY(my), lines);
            }
        }
    }

    private List<MenuTooltip.Line> buildTooltip(StatType stat, MenuData d) {
        StatDescriptions.StatTooltip statTooltip = d.statTooltip(stat);
        List<MenuTooltip.Line> lines = new ArrayList<>();
        // A stat with no description yields an empty list, and drawStats still passes that list to
        // the tooltip.
        if (statTooltip == null) {
            return lines;
        }
        lines.add(new MenuTooltip.Line(statTooltip.title(), TOOLTIP_HEADER));
        lines.add(new MenuTooltip.Line(statTooltip.current(), TOOLTIP_CURRENT));
        if (statTooltip.extra() != null) {
            lines.add(new MenuTooltip.Line(statTooltip.extra(), TOOLTIP_EXTRA));
        }
        lines.add(new MenuTooltip.Line(statTooltip.next(), TOOLTIP_NEXT));
        lines.add(new MenuTooltip.Line(statTooltip.lore(), TOOLTIP_LORE));
        // The hint tells which case applies: a point can be spent, points remain but this stat
        // cannot take one, or no points are left.
        String act = d.canAllocate(stat) ? "Click to spend one point."
                : (d.points > 0 ? "Already maxed." : "No points available.");
        lines.add(new MenuTooltip.Line(act, TOOLTIP_HINT));
        return lines;
    }

    private static int cellX(int i) {
        // Even indices go in the left column and odd ones in the right; for example, index 3
        // (RANGE) lands at x 158 in row 1.
        return i % 2 == 0 ? 89 : 158;
    }

    private static int cellY(int i) {
        // Two stats share each row, so i / 2 picks the row's y from MenuLayout.STAT_ROW_Y.
        return MenuLayout.STAT_ROW_Y[i / 2];
    }
}
