// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.chat;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/** Immutable text style; each with* answers a new style. */
public final class Style {
    public static final Style f_131099_ = new Style(null, false, false, false, null, null); // EMPTY

    @Nullable private final TextColor color;
    /**
     * A plain boolean, so a null argument to the with* flag setters becomes false; Minecraft keeps
     * nullable Booleans, where null means unset.
     */
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    @Nullable private final ClickEvent clickEvent;
    @Nullable private final HoverEvent hoverEvent;

    private Style(@Nullable TextColor color, boolean bold, boolean italic, boolean underlined,
                  @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    // getColor
    @Nullable
    public TextColor m_131135_() { return color; }

    public Style withColor(@Nullable TextColor c) { return new Style(c, bold, italic, underlined, clickEvent, hoverEvent); }

    // withColor(ChatFormatting)
    public Style m_131140_(@Nullable ChatFormatting f) { return withColor(f == null ? null : TextColor.fromLegacyFormat(f)); }

    // withColor(rgb)
    public Style m_178520_(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

    // withBold
    public Style m_131136_(@Nullable Boolean b) { return new Style(color, Boolean.TRUE.equals(b), italic, underlined, clickEvent, hoverEvent); }

    // withItalic
    public Style m_131155_(@Nullable Boolean b) { return new Style(color, bold, Boolean.TRUE.equals(b), underlined, clickEvent, hoverEvent); }

    // withUnderlined
    public Style m_131162_(@Nullable Boolean b) { return new Style(color, bold, italic, Boolean.TRUE.equals(b), clickEvent, hoverEvent); }

    // withClickEvent
    public Style m_131142_(@Nullable ClickEvent e) { return new Style(color, bold, italic, underlined, e, hoverEvent); }

    // withHoverEvent
    public Style m_131144_(@Nullable HoverEvent e) { return new Style(color, bold, italic, underlined, clickEvent, e); }

    /** Applies a legacy format: a colour replaces the colour, a format sets its flag, RESET clears. */
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return f_131099_;
        if (f.isColor()) return m_131140_(f);
        return switch (f) {
            case BOLD -> m_131136_(true);
            case ITALIC -> m_131155_(true);
            case UNDERLINE -> m_131162_(true);
            default -> this;
        };
    }

    public boolean isEmpty() { return this.equals(f_131099_); }

    @Override
    public boolean equals(Object o) {
        // Click and hover events are compared by identity here; Minecraft compares them with
        // equals.
        return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.bold == bold && s.italic == italic
                && s.underlined == underlined && s.clickEvent == clickEvent && s.hoverEvent == hoverEvent;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(color, bold, italic, underlined); }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + (clickEvent != null ? ", click=" + clickEvent : "") + "}";
    }
}
