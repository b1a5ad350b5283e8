// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(null);

    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; } // bufferSource
}
