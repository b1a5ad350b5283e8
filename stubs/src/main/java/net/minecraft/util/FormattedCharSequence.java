// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.util;

/** One line of laid-out text. */
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence of(String text) { return () -> text; }
}
