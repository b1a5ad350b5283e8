// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.vertex;

/** Collects nothing; building and ending a batch are no-ops. */
public class BufferBuilder implements VertexConsumer {
    private boolean building;

    public BufferBuilder() {}

    public BufferBuilder(int capacity) {}

    public static final class RenderedBuffer {}

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { building = true; } // begin

    public RenderedBuffer m_231175_() { building = false; return new RenderedBuffer(); } // end
}
