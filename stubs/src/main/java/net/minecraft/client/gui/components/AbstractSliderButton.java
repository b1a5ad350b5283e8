// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_; // value (0..1)

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_(); // updateMessage

    protected abstract void m_5697_(); // applyValue

    /** Moves the handle to the given fraction (0..1), as a click or drag would. */
    public void setFraction(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFraction((mouseX - (m_252754_() + 4)) / (double) (f_93618_ - 8));
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
}
