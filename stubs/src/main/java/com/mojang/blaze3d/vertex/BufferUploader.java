// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** Vertices handed over to be drawn since the host last set it to 0 (nothing is drawn; the host prints it). */
    public static int drawnVertices;

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { drawnVertices += buffer.vertices(); } // drawWithShader
}
