// Stand-in for Minecraft's VertexConsumer (not the real class): takes vertices one element at a time.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    /** vertex: the position, transformed by the matrix. */
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z);

    /** color with 0-255 channels. */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** color with 0-1 channels. */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return m_6122_((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /** endVertex: the vertex given so far is complete. */
    void m_5752_();
}
