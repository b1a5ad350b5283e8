// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** Reads an image only to know its size; pixels are not kept for drawing. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
    }

    public static NativeImage m_85058_(InputStream in) throws IOException { // read
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not an image");
        return new NativeImage(img.getWidth(), img.getHeight(), false);
    }

    public int m_84982_() { return width; }  // getWidth
    public int m_85084_() { return height; } // getHeight

    @Override
    public void close() {}
}
