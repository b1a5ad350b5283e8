/*
 * Builds and runs a modal editor for a fixed-length list of decimal numbers, with one text box per
 * point laid out in two columns. m_7856_ rebuilds the boxes from descriptor.listSize() and the
 * initial values, then adds Save and Cancel buttons. m_88315_ repaints the panel, the table
 * stripes and the point labels around those widgets, using the same geometry helpers so the labels
 * line up with the boxes. Save runs attemptSave, which checks every box against the descriptor's
 * element bounds. It either shows the first problem on screen or hands the strings to onSave and
 * returns to the parent screen.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigFieldDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Per-point editor for a list of doubles: a two-column grid of numeric
 * input boxes, one per point, styled with {@link KCScreenTheme}.
 */
public class DoubleListEditorScreen extends Screen {

    private static final int PANEL_W = 560;
    private static final int PANEL_H = 300;
    private static final int HEADER_H = 24;
    private static final int ROW_H = 26;
    private static final int INPUT_W = 94;
    private static final int INPUT_H = 18;
    private static final int BODY_TOP_OFFSET = 74;

    private final Screen parent;
    private final GeneralConfigFieldDescriptor descriptor;
    /**
     * Starting text for each box, matched by index. Entries past descriptor.listSize() are never
     * shown or saved, and points with no entry start as "0.0".
     */
    private final List<String> initialValues;
    private final Consumer<List<String>> onSave;
    private final List<EditBox> inputs = new ArrayList<>();
    private final GuiScaleOverride guiScaleOverride = new GuiScaleOverride();
    /**
     * Empty until a save attempt fails; m_88315_ draws it only when its text is non-empty, and
     * each later failing attempt replaces it.
     */
    private Component errorMessage = Component.m_237119_();

    public DoubleListEditorScreen(
            Screen parent,
            GeneralConfigFieldDescriptor descriptor,
            List<String> initialValues,
            Consumer<List<String>> onSave
    ) {
        super(Component.m_237113_(descriptor.label()));
        this.parent = parent;
        this.descriptor = descriptor;
        // Copied so that later changes to the caller's list do not alter the boxes' starting text.
        this.initialValues = new ArrayList<>(initialValues);
        this.onSave = onSave;
    }

    @Override
    protected void m_7856_() {
        // The scale override is set up here; restoreGuiScale undoes it when the screen is closed
        // through m_7379_ or removed through m_7861_.
        guiScaleOverride.clampEffective(this, Minecraft.m_91087_(), 2, 3);
        // Cleared first so that a repeated call rebuilds the box list instead of appending a
        // second set after the old boxes.
        inputs.clear();
        int panelLeft = panelLeft();
        int panelTop = panelTop();
        int bodyTop = bodyTop();
        // With 5 points rowsPerColumn is 3, so indices 0 to 2 fill column 0 and indices 3 to 4
        // fill column 1 (index 3 gives column 3/3 = 1 and row 3%3 = 0).
        int rowsPerColumn = rowsPerColumn();
        // At the full 560 px panel width this gives 252, so inputLeft places each box 252 - 94 -
        // 14 = 144 px right of its column start, leaving room for the "Point n" label drawn there.
        int colW = (panelWidth() - 56) / 2;
        for (int i = 0; i < descriptor.listSize(); i++) {
            int column = i / rowsPerColumn;
            int row = i % rowsPerColumn;
            int colX = columnLeft(column);
            int inputX = inputLeft(colX, colW);
            EditBox box = new EditBox(this.f_96547_, inputX, bodyTop + row * ROW_H, INPUT_W, INPUT_H, Component.m_237113_("Point " + (i + 1)));
            box.m_94199_(32);
            String initial = i < initialValues.size() ? initialValues.get(i) : "0.0";
            box.m_94144_(initial);
            m_142416_(box);
            inputs.add(box);
        }

        int buttonsY = panelTop + panelHeight() - 34;
        int centerX = this.f_96543_ / 2;
        Button save = KCScreenTheme.createButton(
                centerX - 118,
                buttonsY,
                108,
                22,
                Component.m_237113_("Save"),
                b -> attemptSave(),
                KCScreenTheme.ButtonVariant.PRIMARY
        );
        // Cancel leaves for the parent without calling onSave, so every edit is discarded.
        Button cancel = KCScreenTheme.createButton(
                centerX + 10,
                buttonsY,
                108,
                22,
                Component.m_237113_("Cancel"),
                b -> Minecraft.m_91087_().m_91152_(parent),
                KCScreenTheme.ButtonVariant.SECONDARY
        );
        m_142416_(save);
        m_142416_(cancel);
    }

    private int panelWidth() {
        // Keeps at least 12 px of margin on each side; on a 400 px wide screen the panel shrinks
        // to 376 px.
        return Math.min(PANEL_W, this.f_96543_ - 24);
    }

    private int panelHeight() {
        return Math.min(PANEL_H, this.f_96544_ - 24);
    }

    private int panelLeft() {
        return (this.f_96543_ - panelWidth()) / 2;
    }

    private int panelTop() {
        return (this.f_96544_ - panelHeight()) / 2;
    }

    private int rowsPerColumn() {
        // Half the point count, rounded up, so an odd count puts the extra row in the left column.
        // An empty list still yields 1, so the index division in the layout code never divides by
        // zero.
        return Math.max(1, (descriptor.listSize() + 1) / 2);
    }

    private int bodyTop() {
        return panelTop() + BODY_TOP_OFFSET;
    }

    private int columnWidth() {
        // At a width of 560 this is 248, which makes columnLeft(1) equal to panelLeft + 28 + 256.
        return (panelWidth() - 64) / 2;
    }

    private int columnLeft(int column) {
        return panelLeft() + 28 + column * (columnWidth() + 8);
    }

    private int inputLeft(int columnLeft, int columnWidth) {
        // Even on narrow panels, at least 84 px is kept between the column's left edge and the box
        // for the label.
        return columnLeft + Math.max(84, columnWidth - INPUT_W - 14);
    }

    /**
     * Checks the boxes in order and stops at the first bad one, so onSave runs only when every
     * point parses and lies within the bounds. The trimmed text is saved as typed, not reformatted
     * from the parsed double.
     */
    private void attemptSave() {
        List<String> result = new ArrayList<>(inputs.size());
        // A null bound leaves that side unchecked.
        Double minBound = descriptor.elementMin();
        Double maxBound = descriptor.elementMax();
        for (int i = 0; i < inputs.size(); i++) {
            String raw = inputs.get(i).m_94155_().trim();
            double parsed;
            try {
                parsed = Double.parseDouble(raw);
            } catch (NumberFormatException ex) {
                errorMessage = Component.m_237113_("Point " + (i + 1) + ": not a number ('" + raw + "').");
                return;
            }
            // For example, with a minimum of 0.0 the entry "-0.5" stops here with "Point n: below
            // minimum 0.0.".
            if (minBound != null && parsed < minBound) {
                errorMessage = Component.m_237113_("Point " + (i + 1) + ": below minimum " + minBound + ".");
                return;
            }
            if (maxBound != null && parsed > maxBound) {
                errorMessage = Component.m_237113_("Point " + (i + 1) + ": above maximum " + maxBound + ".");
                return;
            }
            result.add(raw);
        }
        // Reached only after every box has passed, so the callback gets exactly one string per
        // box, in box order.
        onSave.accept(result);
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order is background, then panel fills, then the widgets last through
        // super.m_88315_, so each later draw covers the earlier ones.
        super.m_280273_(graphics);

        int panelLeft = panelLeft();
        int panelTop = panelTop();
        int panelW = panelWidth();
        int panelH = panelHeight();
        int bodyTop = bodyTop();
        int rowsPerColumn = rowsPerColumn();
        int colW = columnWidth();
        KCScreenTheme.drawPanel(graphics, panelLeft, panelTop, panelW, panelH);
        KCScreenTheme.drawHeader(graphics, panelLeft, panelTop, panelW, HEADER_H);

        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, panelTop + 8, KCScreenTheme.COLOR_ACCENT);
        graphics.m_280488_(this.f_96547_, "Per-point curve", panelLeft + 20, panelTop + 34, KCScreenTheme.COLOR_TEXT);
        // The count label is right-aligned by subtracting its measured width from a point 20 px
        // inside the panel's right edge.
        graphics.m_280488_(
                this.f_96547_,
                descriptor.listSize() + " values",
                panelLeft + panelW - 20 - this.f_96547_.m_92895_(descriptor.listSize() + " values"),
                panelTop + 34,
                KCScreenTheme.COLOR_HINT
        );
        KCScreenTheme.drawSeparator(graphics, panelLeft + 18, panelTop + 58, panelW - 36);

        // The table frame reaches 7 px above the first row and 3 px below the last; with 3 rows it
        // spans bodyTop - 7 to bodyTop + 81.
        int tableTop = bodyTop - 7;
        int tableBottom = bodyTop + rowsPerColumn * ROW_H + 3;
        graphics.m_280509_(panelLeft + 18, tableTop, panelLeft + panelW - 18, tableBottom, 856887054);
        // A one-pixel divider at the panel's horizontal middle, between the two columns.
        graphics.m_280509_(panelLeft + panelW / 2, tableTop + 4, panelLeft + panelW / 2 + 1, tableBottom - 4, 1438946602);
        for (int row = 0; row < rowsPerColumn; row++) {
            int rowTop = bodyTop + row * ROW_H - 4;
            // Only even rows are shaded, giving alternating stripes across both columns; each
            // stripe starts 4 px above its boxes and is 24 px tall.
            if ((row % 2) == 0) {
                graphics.m_280509_(panelLeft + 22, rowTop, panelLeft + panelW - 22, rowTop + ROW_H - 2, 572331796);
            }
        }
        // Uses the same index-to-column mapping as m_7856_, so "Point n" lines up with box n, set
        // 5 px down to sit beside the 18 px box.
        for (int i = 0; i < inputs.size(); i++) {
            int column = i / rowsPerColumn;
            int row = i % rowsPerColumn;
            int colX = columnLeft(column);
            int y = bodyTop + row * ROW_H + 5;
            graphics.m_280488_(this.f_96547_, "Point " + (i + 1), colX, y, KCScreenTheme.COLOR_MUTED);
        }

        if (!errorMessage.getString().isEmpty()) {
            graphics.m_280653_(
                    this.f_96547_,
                    errorMessage,
                    this.f_96543_ / 2,
                    panelTop + panelH - 50,
                    KCScreenTheme.COLOR_ERROR
            );
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() {
        return true;
    }

    @Override
    public void m_7379_() {
        // Releases the scale override before returning to the parent screen.
        restoreGuiScale();
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public void m_7861_() {
        restoreGuiScale();
        super.m_7861_();
    }

    private void restoreGuiScale() {
        guiScaleOverride.restore(Minecraft.m_91087_());
    }
}
