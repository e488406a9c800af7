// Stand-in for Minecraft's AbstractTexture (not the real class): a texture as the renderer holds it. In place of GPU
// memory it keeps the uploaded pixels as an ARGB image, which GuiGraphics.blit draws; close() releases them.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public abstract class AbstractTexture implements AutoCloseable {
    protected BufferedImage uploaded;

    /** The uploaded pixels, or null before an upload or after close. */
    public BufferedImage getUploadedImage() {
        return uploaded;
    }

    @Override
    public void close() {
        uploaded = null;
    }
}
