// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type); // getBuffer

    static BufferSource immediate(BufferBuilder builder) { return new BufferSource(builder); }

    /** Hands out a consumer that keeps nothing; ending a batch draws nothing. */
    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder builder;

        protected BufferSource(BufferBuilder builder) {
            this.builder = builder != null ? builder : new BufferBuilder();
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) { return builder; }

        public void m_109911_() {} // endBatch
    }
}
