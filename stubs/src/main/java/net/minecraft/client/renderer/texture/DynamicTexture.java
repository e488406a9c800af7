// Stand-in for Minecraft's DynamicTexture (not the real class): a texture made from a NativeImage in memory. It is
// uploaded when made (the ABGR pixels turned into the ARGB image blit draws) and again on upload(); close() frees
// the NativeImage and the uploaded pixels.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        m_117985_();
    }

    /** upload */
    public void m_117985_() {
        // The game only logs a warning for a disposed texture; this stub throws.
        if (pixels == null) {
            throw new IllegalStateException("Trying to upload disposed texture");
        }
        int w = pixels.m_84982_();
        int h = pixels.m_85084_();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int abgr = pixels.m_84985_(x, y);
                row[x] = abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | (abgr >>> 16) & 0xFF;
            }
            image.setRGB(0, y, w, 1, row, 0, w);
        }
        uploaded = image;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        super.close();
    }
}
