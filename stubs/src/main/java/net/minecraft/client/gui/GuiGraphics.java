// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** GUI drawing surface: keeps a real pose stack, draws nothing. Text calls return the end x as usual. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(null);

    /** The text drawn through this graphics, in order, where it was drawn (nothing is drawn; the host prints it). */
    public final java.util.List<DrawnText> drawnText = new java.util.ArrayList<>();

    public record DrawnText(String text, int x, int y, int width) {}

    private int record(Font font, String text, int x, int y) {
        drawnText.add(new DrawnText(text, x, y, font.m_92895_(text)));
        return x + font.m_92895_(text);
    }

    public GuiGraphics() {}

    /**
     * Both arguments are ignored and drawing goes to this graphics' own buffer source, unlike
     * Minecraft, which draws into the buffer source passed in.
     */
    public GuiGraphics(net.minecraft.client.Minecraft mc, MultiBufferSource.BufferSource buffers) {}

    public PoseStack m_280168_() { return pose; } // pose
    public MultiBufferSource.BufferSource m_280091_() { return buffers; } // bufferSource
    public void m_280262_() {} // flush

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {} // fill
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {} // fillGradient
    public void m_280637_(int x, int y, int w, int h, int color) {} // renderOutline
    public void m_280588_(int x1, int y1, int x2, int y2) {} // enableScissor
    public void m_280618_() {} // disableScissor

    public int m_280488_(Font font, String text, int x, int y, int color) { return record(font, text, x, y); } // drawString
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return record(font, text, x, y); }
    public int m_280430_(Font font, Component text, int x, int y, int color) { return record(font, text.getString(), x, y); }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return record(font, text.getString(), x, y); }
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) { return record(font, text.text(), x, y); }
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return record(font, text.text(), x, y); }
    public void m_280137_(Font font, String text, int x, int y, int color) { record(font, text, x - font.m_92895_(text) / 2, y); } // drawCenteredString
    public void m_280653_(Font font, Component text, int x, int y, int color) { record(font, text.getString(), x - font.m_92895_(text.getString()) / 2, y); }
    /**
     * The width is ignored and the text is recorded as one unwrapped line, unlike Minecraft, which
     * splits it to that width and draws each line below the last.
     */
    public void m_280554_(Font font, Component text, int x, int y, int width, int color) { record(font, text.getString(), x, y); } // drawWordWrap

    public void m_280557_(Font font, Component text, int x, int y) {} // renderTooltip
    public void m_280666_(Font font, List<Component> lines, int x, int y) {} // renderComponentTooltip

    public void m_280218_(ResourceLocation tex, int x, int y, int u, int v, int w, int h) {} // blit
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {} // blit
    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int rw, int rh, int texW, int texH) {} // blit

    public void m_280203_(ItemStack stack, int x, int y) {} // renderFakeItem
}
