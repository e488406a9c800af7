// Stand-in for Minecraft's NativeImage (not the real class): an RGBA image in memory, its pixels held as ints in
// ABGR order (alpha in the top byte, red in the low byte), as the game's NativeImage reads and writes them. close()
// frees the pixels; using the image after that throws.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /** useCalloc only chose the game's native allocator; the pixels here always start as 0 (transparent). */
    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** getWidth */
    public int m_84982_() {
        return width;
    }

    /** getHeight */
    public int m_85084_() {
        return height;
    }

    /** getPixelRGBA: the pixel as ABGR. */
    public int m_84985_(int x, int y) {
        return pixels()[index(x, y)];
    }

    /** setPixelRGBA: the pixel as ABGR. */
    public void m_84988_(int x, int y, int abgr) {
        pixels()[index(x, y)] = abgr;
    }

    @Override
    public void close() {
        pixels = null;
    }

    private int[] pixels() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException(
                    "(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }
}
