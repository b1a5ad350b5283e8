/*
 * Builds a centered panel with one button per player-selectable breath type, filled in columns of
 * seven, plus a close button. The setup method first clamps the effective GUI scale through
 * guiScaleOverride, then calls computeLayout, whose panel and button fields the button placement
 * and rendering read. Choosing a type sends C2S_SetBreath to the server and opens
 * BreathMenuScreen. Both m_7379_ and m_7861_ restore the GUI scale before delegating to the
 * superclass.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.screen.menu.BreathMenuScreen;
import io.github.dramebex.kimetsucraft.network.C2S_SetBreath;
import io.github.dramebex.kimetsucraft.network.KCNetwork;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lets the player choose which breath style they use.
 * Shows the player-selectable breath types.
 */
public class BreathSelectScreen extends Screen {
    private static final int PADDING = 8;
    private static final int HEADER_H = 18;
    private static final int BASE_PANEL_W = 420;
    private static final int BASE_PANEL_H = 240;
    private static final int BASE_BTN_W = 200;
    private static final int BASE_BTN_H = 20;
    private static final int BASE_GAP = 24;

    private int panelW;
    private int panelH;
    private int panelX;
    private int panelY;
    private int btnW;
    private int btnH;
    private int btnGap;
    private final GuiScaleOverride guiScaleOverride = new GuiScaleOverride();

    public BreathSelectScreen() {
        super(Component.m_237115_("screen.kimetsucraft.breath_select.title"));
    }

    @Override
    protected void m_7856_() {
        // The clamp runs before computeLayout so that the layout is derived from the screen
        // dimensions in place after the override.
        guiScaleOverride.clampEffective(this, Minecraft.m_91087_(), 2, 3);
        computeLayout();

        List<BreathType> options = BreathType.playerSelectable();

        // Layout: extra columns if many options
        int rowsPerColumn = 7;
        // Ceiling division gives the number of columns: 9 options give (9 + 6) / 7 = 2. With no
        // options, the max keeps it at 1.
        int columns = Math.max(1, (options.size() + rowsPerColumn - 1) / rowsPerColumn);

        // Columns are separated by an 8-pixel gutter, so two 200-wide columns span 408.
        int totalButtonsW = columns * btnW + (columns - 1) * 8;
        // Centers the button block inside the padded panel. If the block is wider than that space,
        // the max pins it to the left padding.
        int startX = panelX + PADDING + Math.max(0, (panelW - PADDING * 2 - totalButtonsW) / 2);
        int startY = panelY + HEADER_H + 14;

        for (int i = 0; i < options.size(); i++) {
            BreathType bt = options.get(i);

            // Fills column by column, so index 8 lands in column 1, row 1.
            int col = i / rowsPerColumn;
            int row = i % rowsPerColumn;

            int x = startX + col * (btnW + 8);
            int y = startY + row * btnGap;

            // The lambda captures this per-iteration copy, so each button sends its own type.
            final BreathType choose = bt;
            this.m_142416_(KCScreenTheme.createButton(
                x,
                y,
                btnW,
                btnH,
                Component.m_237115_("breath.kimetsucraft." + bt.name().toLowerCase(Locale.ROOT)),
                (button) -> {
                    KCNetwork.CHANNEL.sendToServer(new C2S_SetBreath(choose));
                    // Return to the breath menu
                    Minecraft.m_91087_().m_91152_(new BreathMenuScreen());
                },
                KCScreenTheme.ButtonVariant.CONTROL
            ));
        }

        // Close button
        this.m_142416_(KCScreenTheme.createButton(panelX + panelW - 80 - PADDING, panelY + panelH - 24 - PADDING, 80, 20,
            Component.m_237115_("screen.kimetsucraft.close"),
            (button) -> this.m_7379_(),
            KCScreenTheme.ButtonVariant.SECONDARY
        ));
    }

    private void computeLayout() {
        // Keeps an 8-pixel margin on each side, with floors of 100 and 80 on tiny screens.
        int availW = Math.max(100, this.f_96543_ - 16);
        int availH = Math.max(80, this.f_96544_ - 16);

        float scaleW = (float) availW / (float) BASE_PANEL_W;
        float scaleH = (float) availH / (float) BASE_PANEL_H;
        // The scale is capped at 1, so the panel only shrinks. A width of 316 gives availW 300 and
        // a scale of about 0.714, so panelW is 300.
        float scale = Math.min(1.0f, Math.min(scaleW, scaleH));

        // These minimum sizes apply after scaling and can exceed the available space on very small
        // screens.
        panelW = Math.max(180, Math.round(BASE_PANEL_W * scale));
        panelH = Math.max(120, Math.round(BASE_PANEL_H * scale));
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;

        btnW = Math.max(90, Math.round(BASE_BTN_W * scale));
        btnH = Math.max(16, Math.round(BASE_BTN_H * scale));
        // The gap is at least btnH + 2, so rows never overlap even when the scaled gap rounds low.
        btnGap = Math.max(btnH + 2, Math.round(BASE_GAP * scale));
    }

    @Override
    public void m_6574_(@Nonnull Minecraft minecraft, int width, int height) {
        super.m_6574_(minecraft, width, height);
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The background, panel and header are drawn before the widgets, and the title is drawn
        // last so it sits on top of the header.
        m_280273_(gfx);
        KCScreenTheme.drawPanel(gfx, panelX, panelY, panelW, panelH);
        KCScreenTheme.drawHeader(gfx, panelX, panelY, panelW, HEADER_H);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        gfx.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, panelY + 5, -12182);
    }

    @Override
    public void m_7379_() {
        // The GUI scale is restored before the screen closes.
        restoreGuiScale();
        super.m_7379_();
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
