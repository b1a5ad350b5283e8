// Stand-in for Minecraft (not served by a registry here).
package net.minecraft;

import javax.annotation.Nullable;

/** Legacy chat colours and formats; toString gives the section-sign code. */
public enum ChatFormatting {
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    RED('c', 0xFF5555),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    BOLD('l', null),
    UNDERLINE('n', null),
    ITALIC('o', null),
    RESET('r', null);

    private final char code;
    @Nullable
    private final Integer color;

    ChatFormatting(char code, @Nullable Integer color) {
        this.code = code;
        this.color = color;
    }

    public char getChar() { return code; }

    public boolean isColor() { return color != null; }

    @Nullable
    public Integer getColor() { return color; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
