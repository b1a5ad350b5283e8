/*
 * Draws the detail page for one technique entry and turns clicks on it into actions for the
 * caller. render draws the title banner, the icon, six stat plates, the scrolling description and
 * the back button, then picks at most one tooltip from the hover region. The description pass
 * stores lineCount and visibleLines, and scroll, maxScroll and click read them, so scroll limits
 * always reflect the last rendered entry. Values shown in the plates (clamped priorities and
 * DEX-scaled damage) are computed once in render and passed on to the tooltip code, so both show
 * the same numbers.
 */
package io.github.dramebex.kimetsucraft.client.screen.menu.view;

import io.github.dramebex.kimetsucraft.client.gfx.TechniqueIcons;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuCanvas;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuData;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuLayout;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuTextures;
import io.github.dramebex.kimetsucraft.client.screen.menu.MenuTooltip;
import io.github.dramebex.kimetsucraft.client.screen.menu.PixelText;
import io.github.dramebex.kimetsucraft.client.stats.TechniqueStatsUtil;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueDescriptions;
import io.github.dramebex.kimetsucraft.technique.TechniqueForms;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Detail page for one technique: title, icon, stat rows, description and tooltips, all read
 * from {@code StandardStats}.
 */
public final class AbilityView {

    /**
     * What click reports; NONE covers every point outside the back button and the active arrows.
     */
    public enum Action { NONE, BACK, SCROLL_UP, SCROLL_DOWN }

    // Tooltip palette.
    private static final int TITLE = 0xFFF1CF82;
    private static final int BODY = 0xFFEFEFEF;
    private static final int GOOD = 0xFF90EE90;
    private static final int INFO = 0xFFADD8E6;

    /**
     * Index of the first description line shown; scroll() and drawDescription keep it within
     * 0..maxScroll().
     */
    private int scroll;
    /**
     * Wrapped description line count from the last drawDescription call; it is 0 before any
     * render, so maxScroll is 0 and scroll() pins at 0.
     */
    private int lineCount;
    private int visibleLines = 1;

    public void resetScroll() {
        scroll = 0;
    }

    public void scroll(int delta) {
        // Clamps into 0..maxScroll: with lineCount 10 and visibleLines 4 the limit is 6, so scroll
        // 5 with delta 3 ends at 6.
        scroll = Math.max(0, Math.min(maxScroll(), scroll + delta));
    }

    private int maxScroll() {
        return Math.max(0, lineCount - visibleLines);
    }

    /**
     * A null entry draws nothing and leaves the tooltip untouched.
     */
    public void render(GuiGraphics g, MenuCanvas c, MenuData data, MenuData.Entry entry, double mx, double my, MenuTooltip tip) {
        if (entry == null) {
            return;
        }
        Techniques.Def def = entry.def();
        TechniqueStatsUtil.StandardStats stats = TechniqueStatsUtil.fetch(entry.id());

        drawTitle(g, c, def.name());
        drawIcon(g, c, entry);

        // DEX counts for at most 12 levels of damage scaling.
        int dex = Math.min(12, Math.max(0, data.stat(StatType.DEXTERITY)));
        // Example: base 4, per level 0.5 and DEX 20 give dex 12, so the damage is 4 + 0.5 * 12 =
        // 10.
        float scaledDamage = stats.damageBase() + stats.damagePerLevel() * dex;

        // Stat rows: priorities, range and stamina beside the icon, then damage and cooldown.
        int ap = clampPriority(stats.attackPriority());
        int dp = clampPriority(stats.defensePriority());
        row(g, c, 473, 147, 36, "AP", Integer.toString(ap));
        row(g, c, 512, 147, 36, "DP", Integer.toString(dp));
        // A negative range is shown as a dash instead of a number.
        row(g, c, 473, MenuLayout.ABILITY_SIDE_Y[0], 76, "RANGE", stats.range() < 0 ? "-" : fmt(stats.range()));
        row(g, c, 473, MenuLayout.ABILITY_SIDE_Y[1], 76, "STAMINA", fmt(def.staminaCost()));
        row(g, c, 419, 202, 62, "DAMAGE", fmt(scaledDamage));
        // Cooldown ticks divided by 20 give seconds, so 30 ticks shows as 1.5S.
        row(g, c, 486, 202, 62, "CD", fmt(def.cooldownTicks() / 20f) + "S");

        drawDescription(g, c, entry);
        drawBackButton(g, c, mx, my);

        collectTooltip(c, entry, stats, def, scaledDamage, dex, ap, dp, mx, my, tip);
    }

    public Action click(MenuCanvas c, double mx, double my) {
        // Same rectangle that drawBackButton paints, so hover and click agree.
        if (c.hit(mx, my, 434, 290, 102, 24)) {
            return Action.BACK;
        }
        // Arrow hit boxes at y 224 and 273 match the drawArrow rows, and they only respond while
        // there is something to scroll.
        if (maxScroll() > 0) {
            if (c.hit(mx, my, 540, 224, 9, 9)) {
                return Action.SCROLL_UP;
            }
            if (c.hit(mx, my, 540, 273, 9, 9)) {
                return Action.SCROLL_DOWN;
            }
        }
        return Action.NONE;
    }

    /** The description block scrolls with the wheel, like the other long-text views. */
    public boolean overDescription(MenuCanvas c, double mx, double my) {
        // Same rectangle as the description frame filled in drawDescription.
        return c.hit(mx, my, 420, 219, 132, 68);
    }

    private void drawTitle(GuiGraphics g, MenuCanvas c, String name) {
        c.blitShadowed(g, MenuTextures.BANNER, 417, 109, 138, 32);
        // Step the title size down until the wrapped lines fit the banner's text well; size 1
        // is used whatever its height.
        int maxW = 104;
        int textH = c.px(16);
        int scale = 1;
        // Scale-1 wrap as a fallback for when the loop below never runs because titleTextPx is
        // below 1.
        List<String> lines = PixelText.wrap(c, name, maxW, 1);
        for (int sc = c.titleTextPx(); sc >= 1; sc--) {
            List<String> wrapped = PixelText.wrap(c, name, maxW, sc);
            // Block height is the line heights plus a 2*sc gap between lines; at sc 1 the loop
            // takes the result even if it overflows.
            int h = wrapped.size() * PixelText.height(sc) + Math.max(0, wrapped.size() - 1) * 2 * sc;
            if (h <= textH || sc == 1) {
                scale = sc;
                lines = wrapped;
                break;
            }
        }
        int lineStep = PixelText.lineHeight(scale);
        // Centres the block in the 32-unit banner; the last line's trailing 2*scale gap is taken
        // off the block height.
        int y = c.y(109) + (c.px(32) - (lines.size() * lineStep - 2 * scale)) / 2;
        // Centre x is 433 + 104/2 = 485 units, and each line is shifted left by half its own
        // width.
        int cx = c.x(433 + maxW / 2);
        for (String line : lines) {
            PixelText.drawScreen(g, c, line, cx - PixelText.width(line, scale) / 2, y, scale, 0xFFF2E6CD);
            y += lineStep;
        }
    }

    private void drawIcon(GuiGraphics g, MenuCanvas c, MenuData.Entry entry) {
        int ix = 419;
        int iy = 147;
        int is = 51;
        c.fill(g, ix, iy, is, is, 0xFF1C111B);
        c.fill(g, ix + 2, iy + 2, is - 4, is - 4, 0xFF3A2638);
        int inset = 3;
        // The 3-unit inset leaves a 45-unit square for the icon inside the 51-unit frame.
        int inner = is - inset * 2;
        TechniqueIcons.drawIcon(g, c.x(ix + inset), c.y(iy + inset), c.px(inner), entry.id());
        if (!entry.unlocked()) {
            // Locked entries get a translucent dark wash over the icon plus a 24-unit lock centred
            // at offset (51-24)/2 = 13.
            c.fill(g, ix + inset, iy + inset, inner, inner, 0xA0140D13);
            c.blit(g, MenuTextures.LOCK, ix + (is - 24) / 2, iy + (is - 24) / 2, 24, 24);
        }
    }

    /** Plate row: label left, value right. */
    private void row(GuiGraphics g, MenuCanvas c, int x, int y, int w, String label, String value) {
        c.blitShadowed(g, MenuTextures.PLATE, x, y, w, 15);
        // Shrink the text until label and value fit side by side with a gap between them.
        int scale = c.bodyTextPx();
        // The loop stops at scale 1 even if label and value still do not fit the plate width minus
        // 8 units of padding.
        while (scale > 1 && PixelText.width(label, scale) + PixelText.width(value, scale) + 3 * scale > c.px(w - 8)) {
            scale--;
        }
        PixelText.drawLeftIn(g, c, label, x + 4, y, 15, scale, 0xFF5F4754);
        PixelText.drawRightIn(g, c, value, x + w - 4, y, 15, scale, 0xFF1C5A72);
    }

    private void drawDescription(GuiGraphics g, MenuCanvas c, MenuData.Entry entry) {
        int dx = 420;
        int dy = 219;
        c.fill(g, dx, dy, 132, 68, 0xFF1C111B);
        c.fill(g, dx + 2, dy + 2, 128, 64, 0xFFEFE0BD);
        int scale = c.copyTextPx();
        // One text line advances its glyph height plus a 3*scale gap.
        int linePx = PixelText.height(scale) + 3 * scale;
        int tx = c.x(425);
        int ty = c.y(224);
        // This value is divided by linePx below to get the visible line count, so it acts as the
        // vertical budget for lines.
        int textW = c.px(58);
        String text = TechniqueDescriptions.describe(entry.id());
        // A short lead label before the first colon gets its own line with a rule under it.
        String lead = leadLabel(text);
        if (lead != null) {
            // Drops the label, the colon and the spaces after it, so only the body is wrapped.
            text = text.substring(text.indexOf(':') + 1).stripLeading();
            PixelText.drawScreen(g, c, lead, tx, ty, scale, 0xFF1C5A72);
            // The rule sits one scale below the label; the label and its gap then take one line's
            // height from the text budget.
            int ruleY = ty + PixelText.height(scale) + scale;
            g.m_280509_(tx, ruleY, tx + c.px(113), ruleY + scale, 0xFF69445E);
            ty += PixelText.height(scale) + 3 * scale;
            textW -= PixelText.height(scale) + 3 * scale;
        }
        // At least one line is always shown, so maxScroll never exceeds lineCount - 1.
        visibleLines = Math.max(1, textW / linePx);
        List<String> lines = PixelText.wrap(c, text, 113, scale);
        lineCount = lines.size();
        // Pulls scroll back when the current entry is shorter than the one the offset was set for.
        if (scroll > maxScroll()) {
            scroll = maxScroll();
        }
        for (int i = scroll; i < Math.min(lines.size(), scroll + visibleLines); i++) {
            String line = lines.get(i);
            // Empty wrapped lines advance only half a line but still use one slot of visibleLines.
            if (line.isEmpty()) {
                ty += linePx / 2;
            } else {
                PixelText.drawScreenCased(g, c, line, tx, ty, scale, 0xFF2A1E26);
                ty += linePx;
            }
        }
        // Each arrow is drawn only while there is text hidden in its direction.
        if (scroll > 0) {
            drawArrow(g, c, 224, true);
        }
        if (scroll < maxScroll()) {
            drawArrow(g, c, 273, false);
        }
    }

    /** The label before the first colon, upper-cased, if the description opens with a short one; else null. */
    private static String leadLabel(String text) {
        int colon = text.indexOf(':');
        // a label is short and holds no full stop
        if (colon < 1 || colon > 20) {
            return null;
        }
        String word = text.substring(0, colon);
        return word.indexOf('.') >= 0 ? null : word.toUpperCase(Locale.ROOT);
    }

    /**
     * A 4-row chevron (1, 3, 5, 7 wide) inside the 9-unit scroll hit box; the hit rect never
     * paints.
     */
    private void drawArrow(GuiGraphics g, MenuCanvas c, int y, boolean up) {
        int rows = 4;
        int ax = 544;
        for (int i = 0; i < rows; i++) {
            // Up arrows grow 1, 3, 5, 7 from top to bottom and down arrows shrink 7, 5, 3, 1;
            // subtracting width/2 centres each row on x 544, inside the 540..549 hit box.
            int width = 1 + (up ? i : rows - 1 - i) * 2;
            c.fill(g, ax - width / 2, y + 2 + i, width, 1, 0xFF27677A);
        }
    }

    private void drawBackButton(GuiGraphics g, MenuCanvas c, double mx, double my) {
        int bx = 434;
        int by = 290;
        c.blitShadowed(g, MenuTextures.BANNER, bx, by, 102, 24);
        boolean hover = c.hit(mx, my, bx, by, 102, 24);
        String label = "BACK TO FORMS";
        // Picks a text scale that fits the label within 92 of the button's 102 units, capped at
        // the body text size.
        int scale = PixelText.bestArtPx(c, label, 92, c.bodyTextPx());
        PixelText.drawCenteredIn(g, c, label, bx, by, 102, 24, scale, hover ? 0xFF4FCBD0 : 0xFFF2E6CD);
    }

    private void collectTooltip(MenuCanvas c, MenuData.Entry entry, TechniqueStatsUtil.StandardStats stats, Techniques.Def def,
                                float scaledDamage, int dex, int ap, int dp, double mx, double my, MenuTooltip tip) {
        // The first matching region wins: icon or title, then AP, DP and damage; the RANGE,
        // STAMINA and CD plates have no tooltip, and a null list leaves tip unchanged.
        List<MenuTooltip.Line> lines = null;
        if (c.hit(mx, my, 419, 147, 51, 51) || c.hit(mx, my, 417, 109, 138, 32)) {
            lines = identityTooltip(entry, stats, def);
        } else if (over(c, 473, 147, 36, mx, my)) {
            lines = priorityTooltip("Attack Priority", ap,
                    "How forcefully the attack asserts itself.",
                    "Higher beats lower in clashes and is more likely to interrupt.");
        } else if (over(c, 512, 147, 36, mx, my)) {
            lines = priorityTooltip("Defense Priority", dp,
                    "How well the move resists being interrupted or staggered.",
                    "Higher priority shrugs off lower-priority hits and knockback.");
        } else if (over(c, 419, 202, 62, mx, my)) {
            lines = new ArrayList<>();
            lines.add(new MenuTooltip.Line("Damage", TITLE));
            lines.add(new MenuTooltip.Line("Base: " + fmt(stats.damageBase()), BODY));
            // Example: per level 0.5 and DEX 12 give the line "Scale: 0.5 x DEX 12 = 6".
            lines.add(new MenuTooltip.Line("Scale: " + fmt(stats.damagePerLevel()) + " x DEX " + dex
                    + " = " + fmt(stats.damagePerLevel() * dex), BODY));
            lines.add(new MenuTooltip.Line("Total: " + fmt(scaledDamage), GOOD));
            // Per-hit and potential-total lines appear only for techniques with more than one hit.
            if (stats.hits() > 1) {
                lines.add(new MenuTooltip.Line("Per hit; up to " + stats.hits() + " hits"
                        + (stats.canRehit() ? " (rehit possible)" : ""), INFO));
                // The potential total multiplies the scaled damage by the hit count: 10 over 3
                // hits shows 30.
                lines.add(new MenuTooltip.Line("Potential total: " + fmt(scaledDamage * stats.hits()), INFO));
            }
        }
        if (lines != null) {
            tip.set(c.toUnitX(mx), c.toUnitY(my), lines);
        }
    }

    private List<MenuTooltip.Line> identityTooltip(MenuData.Entry entry, TechniqueStatsUtil.StandardStats stats, Techniques.Def def) {
        List<MenuTooltip.Line> lines = new ArrayList<>();
        lines.add(new MenuTooltip.Line(def.name(), TITLE));
        String form = TechniqueForms.label(entry.id());
        // With a form label the second line reads as form and type together; without one it shows
        // the type only.
        if (!form.isEmpty()) {
            lines.add(new MenuTooltip.Line(capitalise(form) + "  -  " + capitalise(def.type().name()), 0xFFBBA9B4));
        } else {
            lines.add(new MenuTooltip.Line(capitalise(def.type().name()), 0xFFBBA9B4));
        }
        lines.add(new MenuTooltip.Line("Min level: " + def.minLevel(), entry.unlocked() ? BODY : 0xFFD0646E));
        lines.add(new MenuTooltip.Line("Stun: " + stunDetail(stats), BODY));
        // Only a push above 0.2 counts as mobility.
        lines.add(new MenuTooltip.Line("Mobility: " + (stats.mobilityPush() > 0.2f ? "moves you (dash, leap or displacement)" : "no"), BODY));
        lines.add(new MenuTooltip.Line("Multi-hit: " + (stats.hits() <= 1 ? "no" : stats.hits() + " hits on a single target"), BODY));
        lines.add(new MenuTooltip.Line(entry.unlocked() ? "Unlocked" : "Locked", entry.unlocked() ? GOOD : 0xFFD0646E));
        return lines;
    }

    private List<MenuTooltip.Line> priorityTooltip(String name, int value, String meaning, String computed) {
        return List.of(
                new MenuTooltip.Line(name + ": " + priorityLabel(value) + " (" + value + ")", TITLE),
                new MenuTooltip.Line(meaning, BODY),
                new MenuTooltip.Line(computed, BODY),
                new MenuTooltip.Line("Scale: Very Low (1) to Very High (5).", INFO));
    }

    private boolean over(MenuCanvas c, int x, int y, int w, double mx, double my) {
        return c.hit(mx, my, x, y, w, 15);
    }

    /** Clamp to the 1-5 priority scale for display. */
    private static int clampPriority(int priority) {
        return Math.max(1, Math.min(5, priority));
    }

    /**
     * Expects a clamped value; anything other than 1 to 4 falls through to Very High.
     */
    private static String priorityLabel(int clamped) {
        return switch (clamped) {
            case 1 -> "Very Low";
            case 2 -> "Low";
            case 3 -> "Medium";
            case 4 -> "High";
            default -> "Very High";
        };
    }

    private static String stunDetail(TechniqueStatsUtil.StandardStats stats) {
        // The switch covers all four stun types, and a duration is added only when it is positive.
        return switch (stats.stunType()) {
            case NONE -> "none";
            case SILENCE -> stats.stunSeconds() > 0 ? "silence for " + fmt(stats.stunSeconds()) + "s" : "silence";
            case ROOT_SILENT -> stats.stunSeconds() > 0 ? "root for " + fmt(stats.stunSeconds()) + "s" : "root";
            case PARALYSIS -> stats.stunSeconds() > 0 ? "paralysis for " + fmt(stats.stunSeconds()) + "s" : "paralysis";
        };
    }

    private static String capitalise(String upper) {
        // The input must have at least one character; BLADE becomes Blade.
        return upper.charAt(0) + upper.substring(1).toLowerCase(Locale.ROOT);
    }

    private static String fmt(float value) {
        // Values within 0.001 of a whole number print as integers, so 2.0004 shows as 2 while 1.5
        // shows as 1.5.
        if (Math.abs(value - Math.round(value)) < 1e-3) {
            return Integer.toString(Math.round(value));
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
