// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractButton {
    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        Component createNarrationMessage(Supplier<Component> defaultNarration);
    }

    public static final CreateNarration f_252438_ = Supplier::get; // DEFAULT_NARRATION

    protected final OnPress onPress;
    /**
     * Stored but never read in this stub, unlike Minecraft, which builds the button's spoken
     * narration through it.
     */
    protected final CreateNarration createNarration;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = narration;
    }

    protected Button(Builder b) {
        this(b.x, b.y, b.width, b.height, b.message, b.onPress, b.narration);
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); } // builder

    @Override
    public void onPress() { onPress.onPress(this); }

    /**
     * Draws nothing in this stub, unlike Minecraft, which draws the button's background and
     * centred label.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private CreateNarration narration = f_252438_;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder size(int width, int height) { this.width = width; this.height = height; return this; }
        public Builder m_252987_(int x, int y, int width, int height) { return pos(x, y).size(width, height); } // bounds
        public Button m_253136_() { return new Button(this); } // build
    }
}
