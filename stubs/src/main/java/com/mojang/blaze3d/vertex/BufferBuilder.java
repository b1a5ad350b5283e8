// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.vertex;

/** Counts the vertices of a batch and keeps nothing else; ending a batch hands the count to the uploader. */
public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private int vertices;

    public BufferBuilder() {}

    public BufferBuilder(int capacity) {}

    public record RenderedBuffer(int vertices) {}

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { building = true; vertices = 0; } // begin

    @Override
    public void m_5752_() { if (building) vertices++; } // endVertex

    public RenderedBuffer m_231175_() { building = false; return new RenderedBuffer(vertices); } // end
}
