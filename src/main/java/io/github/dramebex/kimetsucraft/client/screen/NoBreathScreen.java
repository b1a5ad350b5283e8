/*
 * Shows a fixed 300 by 140 panel with a title, a wrapped message and one close button. On each
 * layout, the GUI scale in effect is first clamped between 2 and 3 through GuiScaleOverride, and
 * only then is the panel centered. The two overrides at the end each restore the scale before
 * calling their parent.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Painel que mostra a mensagem de falta de Respiração.
 */
public class NoBreathScreen extends Screen {

    private static final int PADDING = 8;
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 140;
    private static final int HEADER_H = 18;

    private final GuiScaleOverride guiScaleOverride = new GuiScaleOverride();

    private int panelX;
    private int panelY;

    public NoBreathScreen() {
        super(Component.m_237115_("screen.kimetsucraft.no_breath.title"));
    }

    @Override
    protected void m_7856_() {
        // Runs before the centering below, so panelX and panelY are computed from whatever
        // dimensions the clamp leaves.
        guiScaleOverride.clampEffective(this, Minecraft.m_91087_(), 2, 3);
        panelX = (this.f_96543_ - PANEL_W) / 2;
        panelY = (this.f_96544_ - PANEL_H) / 2;

        int btnW = 80, btnH = 20;
        // Centers the button along the bottom: x = panelX + (300 - 80) / 2 = panelX + 110 and y =
        // panelY + 140 - 20 - 8 = panelY + 112.
        m_142416_(KCScreenTheme.createButton(panelX + (PANEL_W - btnW) / 2,
                panelY + PANEL_H - btnH - PADDING,
                btnW, btnH, Component.m_237115_("screen.kimetsucraft.close"),
                b -> m_7379_(), KCScreenTheme.ButtonVariant.SECONDARY));
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        KCScreenTheme.drawPanel(gfx, panelX, panelY, PANEL_W, PANEL_H);
        KCScreenTheme.drawHeader(gfx, panelX, panelY, PANEL_W, HEADER_H);
        // The title and message are drawn after the parent's widgets.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        gfx.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, panelY + 5, 0xFFFF7A7A);

        Component msg = Component.m_237115_("screen.kimetsucraft.no_breath.message");
        // The message wraps to 300 - 16 = 284 pixels and starts 18 + 8 = 26 pixels below the panel
        // top, just under the header.
        int maxWidth = PANEL_W - PADDING * 2;
        int textX = panelX + PADDING;
        int textY = panelY + HEADER_H + PADDING;
        gfx.m_280554_(this.f_96547_, msg, textX, textY, maxWidth, 0xFFEEEEEE);
    }

    @Override
    public void m_7379_() {
        // The scale is restored here and in the override below, so either path resets it before
        // the parent runs.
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
