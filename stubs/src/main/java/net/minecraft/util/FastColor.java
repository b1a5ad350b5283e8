// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.util;

public final class FastColor {
    private FastColor() {}

    /** Packed 0xAARRGGBB colours. */
    public static final class ARGB32 {
        private ARGB32() {}

        // alpha
        public static int m_13655_(int argb) { return argb >>> 24; }
        // red
        public static int m_13665_(int argb) { return (argb >> 16) & 0xFF; }
        // green
        public static int m_13667_(int argb) { return (argb >> 8) & 0xFF; }
        // blue
        public static int m_13669_(int argb) { return argb & 0xFF; }

        // color(a, r, g, b)
        public static int m_13660_(int a, int r, int g, int b) { return (a << 24) | (r << 16) | (g << 8) | b; }
    }
}
