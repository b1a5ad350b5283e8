// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Vertex sink; every stand-in consumer drops what it is given. */
public interface VertexConsumer {
    default VertexConsumer m_5483_(double x, double y, double z) { return this; } // vertex
    default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) { return this; } // vertex
    default VertexConsumer m_6122_(int r, int g, int b, int a) { return this; } // color
    default VertexConsumer m_7421_(float u, float v) { return this; } // uv
    default VertexConsumer m_7122_(int u, int v) { return this; } // overlayCoords
    default VertexConsumer m_86008_(int overlay) { return this; } // overlayCoords
    default VertexConsumer m_7120_(int u, int v) { return this; } // uv2
    default VertexConsumer m_5601_(float x, float y, float z) { return this; } // normal
    default VertexConsumer m_252939_(Matrix3f m, float x, float y, float z) { return this; } // normal
    default void m_5752_() {} // endVertex
    default void m_7404_(int r, int g, int b, int a) {} // defaultColor
    default void m_141991_() {} // unsetDefaultColor

    /** A consumer that keeps nothing. */
    VertexConsumer NONE = new VertexConsumer() {};
}
