// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type); // getBuffer

    static BufferSource m_109898_(BufferBuilder builder) { return new BufferSource(builder); } // immediate

    /** Hands out a consumer that keeps nothing; ending a batch draws nothing. */
    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_; // builder

        protected BufferSource(BufferBuilder builder) {
            this.f_109904_ = builder != null ? builder : new BufferBuilder();
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) { return f_109904_; }

        public void m_109911_() {} // endBatch
    }
}
