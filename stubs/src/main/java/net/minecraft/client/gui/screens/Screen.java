// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A screen: title, size, its widgets (renderables and children), focus and input routing. */
public abstract class Screen implements Renderable, GuiEventListener {
    private static boolean shiftDown;

    protected final Component f_96539_; // title
    protected Minecraft f_96541_; // minecraft
    protected Font f_96547_; // font
    public int f_96543_; // width
    public int f_96544_; // height
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean isDragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public List<? extends GuiEventListener> m_6702_() { return children; } // children

    /** Host: the renderables, in the order added. */
    public List<Renderable> renderables() { return renderables; }

    /**
     * Always false here, because nothing sets shiftDown, whereas Minecraft reads the live state of
     * the shift keys.
     */
    public static boolean m_96638_() { return shiftDown; }   // hasShiftDown

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) { // addRenderableWidget
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void m_169411_(GuiEventListener listener) { // removeWidget
        if (listener instanceof Renderable r) renderables.remove(r);
        children.remove(listener);
        if (focused == listener) focused = null;
    }

    protected void m_169413_() { // clearWidgets
        renderables.clear();
        children.clear();
        focused = null;
    }

    public void m_6575_(Minecraft minecraft, int width, int height) { // init
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    public void m_6574_(Minecraft minecraft, int width, int height) { // resize
        m_6575_(minecraft, width, height);
    }

    protected void m_7856_() {} // init

    public void m_86600_() {} // tick

    public void m_7861_() {} // removed

    public void m_7379_() { // onClose
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    public boolean m_7043_() { return true; } // isPauseScreen

    public boolean m_6913_() { return true; } // shouldCloseOnEsc

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render
        for (Renderable r : new ArrayList<>(renderables)) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws nothing here; in Minecraft it dims the screen with a gradient or draws the dirt
     * background.
     */
    public void m_280273_(GuiGraphics graphics) {} // renderBackground

    public void m_7522_(GuiEventListener listener) { // setFocused
        if (focused != null && focused != listener) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    @Override
    public void m_93692_(boolean focused) {}

    @Override
    public boolean m_93696_() { return true; }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) isDragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) { // mouseReleased
        // The release goes to the focused widget here, while Minecraft passes it to the child
        // under the cursor.
        isDragging = false;
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { // mouseDragged
        return focused != null && isDragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) { // mouseScrolled
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        if (keyCode == 256 && m_6913_()) { // escape
            m_7379_();
            return true;
        }
        // Only Escape is handled here; when the focused widget does not take a key, Minecraft's
        // Screen also moves focus with Tab and the arrow keys.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) { // charTyped
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) { return true; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + Font.plain(f_96539_) + "]";
    }
}
