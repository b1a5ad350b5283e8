// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A text field holding real text, with max length, filter, responder and typed characters. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public EditBox(Font font, int x, int y, int width, int height, EditBox previous, Component message) {
        this(font, x, y, width, height, message);
        if (previous != null) m_94144_(previous.m_94155_());
    }

    public void m_94144_(String text) { // setValue
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        if (responder != null) responder.accept(value);
    }

    public String m_94155_() { return value; } // getValue

    public void m_94199_(int max) { // setMaxLength
        maxLength = max;
        if (value.length() > max) {
            value = value.substring(0, max);
            if (responder != null) responder.accept(value);
        }
    }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; } // setResponder
    public void m_94153_(Predicate<String> filter) { this.filter = filter; } // setFilter
    public void m_94186_(boolean editable) { this.editable = editable; } // setEditable
    public void m_257771_(Component hint) { this.hint = hint; } // setHint
    public void m_94196_(int pos) { cursor = Math.max(0, Math.min(pos, value.length())); } // moveCursorTo
    public void m_94120_() { cursor = value.length(); } // moveCursorToEnd

    /** Inserts text at the cursor, as typing would. */
    public void insertText(String text) {
        if (!editable) return;
        String next = value.substring(0, cursor) + text + value.substring(cursor);
        // Text that would go past the max length is rejected whole, unlike Minecraft, which cuts
        // the inserted text down to fit.
        if (next.length() > maxLength || !filter.test(next)) return;
        value = next;
        cursor += text.length();
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) { // charTyped
        // The section sign is accepted here, unlike Minecraft, which rejects it along with control
        // characters when typed.
        if (!m_93696_() || !editable || c < 32 || c == 127) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        // Only backspace, left and right are handled; Minecraft's EditBox also handles delete,
        // home, end, select-all, copy, cut and paste.
        if (!m_93696_() || !editable) return false;
        if (keyCode == 259 && cursor > 0) { // backspace
            String next = value.substring(0, cursor - 1) + value.substring(cursor);
            if (filter.test(next)) {
                value = next;
                cursor--;
                if (responder != null) responder.accept(value);
            }
            return true;
        }
        if (keyCode == 263) { m_94196_(cursor - 1); return true; } // left
        if (keyCode == 262) { m_94196_(cursor + 1); return true; } // right
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) { m_93692_(true); }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // draws its text
        graphics.m_280488_(font, value, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, 0xE0E0E0);
    }

    @Override
    public String toString() { return "EditBox[" + value + "]"; }
}
