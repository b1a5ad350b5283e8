// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) { this.value = value & 0xFFFFFF; }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb); }

    public static TextColor fromLegacyFormat(ChatFormatting f) {
        return f.getColor() == null ? null : new TextColor(f.getColor());
    }

    // getValue: 0xRRGGBB
    public int m_131265_() { return value; }

    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
    /**
     * This always prints hex, whereas the game's TextColor prints a colour made from a legacy
     * format by its name.
     */
    @Override public String toString() { return String.format("#%06X", value); }
}
