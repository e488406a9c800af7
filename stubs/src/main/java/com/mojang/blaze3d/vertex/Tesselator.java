// Stand-in for Minecraft's Tesselator (not the real class): one shared BufferBuilder; end() draws what was built
// into the bound render target (the window image, see RenderSystem): each quad as two triangles (vertices 0-1-2 and
// 0-2-3) with the vertex colours blended across them, inside the scissor, blended over the image while blending is
// on.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    private final BufferBuilder builder = new BufferBuilder();

    /** getInstance */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** getBuilder */
    public BufferBuilder m_85915_() {
        return builder;
    }

    /** end: draws the built vertices. */
    public void m_85914_() {
        // Rasterises on the CPU and ignores any shader; the game's end uploads the buffer and
        // draws it with the current shader.
        BufferBuilder.RenderedBuffer buffer = builder.end();
        BufferedImage target = RenderSystem.getRenderTarget();
        if (target == null) {
            return;
        }
        List<BufferBuilder.Vertex> v = buffer.vertices();
        int n = buffer.mode().primitiveLength;
        for (int i = 0; i + n <= v.size(); i += n) {
            drawQuad(target, v.get(i), v.get(i + 1), v.get(i + 2), v.get(i + 3));
        }
    }

    private static void drawQuad(BufferedImage target, BufferBuilder.Vertex a, BufferBuilder.Vertex b,
            BufferBuilder.Vertex c, BufferBuilder.Vertex d) {
        Rectangle area = new Rectangle(0, 0, target.getWidth(), target.getHeight());
        Rectangle scissor = RenderSystem.getScissor();
        if (scissor != null) {
            area = area.intersection(scissor);
        }
        int minX = Math.max(area.x, (int) Math.floor(min(a.x(), b.x(), c.x(), d.x())));
        int maxX = Math.min(area.x + area.width, (int) Math.ceil(max(a.x(), b.x(), c.x(), d.x())));
        int minY = Math.max(area.y, (int) Math.floor(min(a.y(), b.y(), c.y(), d.y())));
        int maxY = Math.min(area.y + area.height, (int) Math.ceil(max(a.y(), b.y(), c.y(), d.y())));
        boolean blend = RenderSystem.isBlendEnabled();
        for (int py = minY; py < maxY; py++) {
            for (int px = minX; px < maxX; px++) {
                // Each pixel is tested at its centre and drawn once, by the first triangle holding it.
                float sx = px + 0.5F;
                float sy = py + 0.5F;
                float[] w = weights(a, b, c, sx, sy);
                BufferBuilder.Vertex second = b;
                BufferBuilder.Vertex third = c;
                if (!inside(w)) {
                    w = weights(a, c, d, sx, sy);
                    second = c;
                    third = d;
                    if (!inside(w)) {
                        continue;
                    }
                }
                int colour = shade(w, a, second, third);
                target.setRGB(px, py, blend ? over(colour, target.getRGB(px, py)) : colour);
            }
        }
    }

    /** The barycentric weights of (x, y) in the triangle, or null when the triangle has no area. */
    private static float[] weights(BufferBuilder.Vertex a, BufferBuilder.Vertex b, BufferBuilder.Vertex c,
            float x, float y) {
        float area = (b.x() - a.x()) * (c.y() - a.y()) - (c.x() - a.x()) * (b.y() - a.y());
        if (area == 0) {
            return null;
        }
        float wa = ((b.x() - x) * (c.y() - y) - (c.x() - x) * (b.y() - y)) / area;
        float wb = ((c.x() - x) * (a.y() - y) - (a.x() - x) * (c.y() - y)) / area;
        return new float[] {wa, wb, 1.0F - wa - wb};
    }

    private static boolean inside(float[] w) {
        return w != null && w[0] >= 0 && w[1] >= 0 && w[2] >= 0;
    }

    /** The colour with each channel weighted from the triangle's corners. */
    private static int shade(float[] w, BufferBuilder.Vertex a, BufferBuilder.Vertex b, BufferBuilder.Vertex c) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            float ch = w[0] * (a.argb() >>> shift & 0xFF) + w[1] * (b.argb() >>> shift & 0xFF)
                    + w[2] * (c.argb() >>> shift & 0xFF);
            out |= Math.max(0, Math.min(255, Math.round(ch))) << shift;
        }
        return out;
    }

    /** src drawn over dst with src's alpha. */
    private static int over(int src, int dst) {
        float sa = (src >>> 24) / 255.0F;
        float da = (dst >>> 24) / 255.0F;
        float oa = sa + da * (1 - sa);
        if (oa == 0) {
            return 0;
        }
        int out = Math.round(oa * 255) << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            float ch = ((src >>> shift & 0xFF) * sa + (dst >>> shift & 0xFF) * da * (1 - sa)) / oa;
            out |= Math.max(0, Math.min(255, Math.round(ch))) << shift;
        }
        return out;
    }

    private static float min(float a, float b, float c, float d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    private static float max(float a, float b, float c, float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }
}
