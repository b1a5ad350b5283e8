// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {} // drawWithShader (no-op)
}
