// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/** Plain font: every character is CHAR_W pixels wide; formatting codes take no room. Draws nothing. */
public class Font {
    public static final int CHAR_W = 6;
    public final int f_92710_ = 9; // lineHeight

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    public int m_92895_(String text) { // width
        if (text == null) return 0;
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            n++;
        }
        return n * CHAR_W;
    }

    public int m_92852_(Component text) { // width(FormattedText)
        return m_92895_(plain(text));
    }

    /** The plain text of a component (one place to read it). */
    public static String plain(Component c) {
        return c == null ? "" : c.getString();
    }

    public String m_92834_(String text, int maxWidth) { // plainSubstrByWidth
        if (text == null) return "";
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            w += CHAR_W;
            if (w > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /** Splits text into lines no wider than maxWidth (as strings). */
    public List<String> splitPlain(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && m_92895_(next) > maxWidth) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(next);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) { // split
        List<FormattedCharSequence> out = new ArrayList<>();
        // Styles are dropped and each line is plain text, unlike Minecraft, whose split keeps the
        // component's formatting on every line.
        for (String line : splitPlain(plain(text), maxWidth)) out.add(FormattedCharSequence.of(line));
        return out;
    }

    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) { // drawInBatch
        // Nothing is drawn; only the end x is computed from the fixed-width measure.
        return (int) x + m_92895_(text);
    }
}
