// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.platform;

/** The client window: sizes only, no real window. */
public class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 2.0;

    public int m_85441_() { return width; }  // getWidth
    public int m_85442_() { return height; } // getHeight
    public double m_85449_() { return guiScale; } // getGuiScale
    public void m_85378_(double scale) { guiScale = scale; } // setGuiScale
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }  // getGuiScaledWidth
    public int m_85446_() { return (int) Math.ceil(height / guiScale); } // getGuiScaledHeight

    public int m_85385_(int option, boolean forceUnicode) { // calculateScale
        int scale = 1;
        while (scale != option && scale < width && scale < height
                && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        if (forceUnicode && scale % 2 != 0) scale++;
        return scale;
    }

}
