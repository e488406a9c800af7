// Stand-in for Minecraft's BufferBuilder (not the real class): collects the vertices (screen position and ARGB
// colour) between begin and the Tesselator's end.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    /** A finished vertex. */
    record Vertex(float x, float y, int argb) {
    }

    /** What a finished buffer holds. */
    record RenderedBuffer(VertexFormat.Mode mode, List<Vertex> vertices) {
    }

    private boolean building;
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private final List<Vertex> vertices = new ArrayList<>();
    private float x;
    private float y;
    private int argb = 0xFFFFFFFF;

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        building = true;
        this.mode = mode;
        this.format = format;
        vertices.clear();
    }

    @Override
    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector3f p = matrix.transformPosition(new Vector3f(x, y, z));
        this.x = p.x;
        this.y = p.y;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        argb = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
        return this;
    }

    @Override
    public void m_5752_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        // Only position and colour are kept, whatever the format. The game's BufferBuilder stores
        // every element the format names.
        vertices.add(new Vertex(x, y, argb));
    }

    /** end: hands over what was built and gets ready for the next begin. */
    RenderedBuffer end() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new RenderedBuffer(mode, List.copyOf(vertices));
    }
}
