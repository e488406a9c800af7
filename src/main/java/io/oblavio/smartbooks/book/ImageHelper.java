/*
 * Client-side image utilities for book elements: native file dialogs, decoding images from base64
 * or a URL, cropping and framing an image to an element, uploading it as a game texture, and
 * encoding images back to PNG data URIs. A typical path is decode or download, then processImage,
 * then registerDynamicTexture, whose id-to-location mapping getCachedTexture later reads. Two
 * shared concurrent maps hold this state. TEXTURE_CACHE maps caller ids to locations, and
 * REGISTERED_DYNAMIC_TEXTURES maps locations to their live texture so a re-registration can close
 * the old one. Most methods log failures and return null rather than throw.
 */
package io.oblavio.smartbooks.book;

import com.mojang.blaze3d.platform.NativeImage;

import io.oblavio.smartbooks.Constants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class ImageHelper {
    private static final Map<String, ResourceLocation> TEXTURE_CACHE = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, DynamicTexture> REGISTERED_DYNAMIC_TEXTURES = new ConcurrentHashMap<>();

    public static String openFileDialog(String title, String defaultPath, String[] filterPatterns, String filterDescription) {
        try {
            if (filterPatterns == null) {
                return TinyFileDialogs.tinyfd_openFileDialog(title, defaultPath, null, filterDescription, false);
            }
            // The filter strings are allocated on the LWJGL stack and freed when the block exits,
            // so the dialog call must stay inside it.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer filters = stack.mallocPointer(filterPatterns.length);
                for (String pattern : filterPatterns) {
                    filters.put(stack.UTF8(pattern));
                }
                // flip sets the limit to the number of patterns written, which is what the native
                // call reads as the filter count.
                filters.flip();
                return TinyFileDialogs.tinyfd_openFileDialog(title, defaultPath, filters, filterDescription, false);
            }
        } catch (Exception e) {
            Constants.LOG.error("Failed to open file dialog", e);
            return null;
        }
    }

    public static String openSaveDialog(String title, String defaultPath, String[] filterPatterns, String filterDescription) {
        try {
            if (filterPatterns == null) {
                return TinyFileDialogs.tinyfd_saveFileDialog(title, defaultPath, null, filterDescription);
            }
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer filters = stack.mallocPointer(filterPatterns.length);
                for (String pattern : filterPatterns) {
                    filters.put(stack.UTF8(pattern));
                }
                filters.flip();
                return TinyFileDialogs.tinyfd_saveFileDialog(title, defaultPath, filters, filterDescription);
            }
        } catch (Exception e) {
            Constants.LOG.error("Failed to open save dialog", e);
            return null;
        }
    }

    public static BufferedImage decodeBase64(String base64Str) {
        try {
            // Drops everything up to the first comma, so a "data:image/png;base64," prefix is
            // removed. Plain base64 contains no comma and passes through whole.
            int commaIdx = base64Str.indexOf(",");
            if (commaIdx != -1) {
                base64Str = base64Str.substring(commaIdx + 1);
            }
            byte[] bytes = Base64.getDecoder().decode(base64Str.trim());
            try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes)) {
                // ImageIO.read returns null for an unrecognised format, so null means either
                // failure or non-image data.
                return ImageIO.read(bais);
            }
        } catch (Exception e) {
            Constants.LOG.error("Failed to decode base64 image", e);
            return null;
        }
    }

    /**
     * Runs off the game thread; the callback is posted back to the client thread and gets null
     * on failure or when the data is not an image.
     */
    public static void downloadImageAsync(String urlStr, Consumer<BufferedImage> callback) {
        CompletableFuture.runAsync(() -> {
            try {
                URL url = new URL(urlStr);
                BufferedImage img = ImageIO.read(url);
                Minecraft.m_91087_().execute(() -> callback.accept(img));
            } catch (Exception e) {
                Constants.LOG.error("Failed to download image: " + urlStr, e);
                Minecraft.m_91087_().execute(() -> callback.accept(null));
            }
        });
    }

    /**
     * Crop values are fractions of the source size. Example: on a 200x100 image, cropX 0.25 and
     * cropWidth 0.5 give cx 50 and cw 100.
     */
    public static BufferedImage processImage(BufferedImage original, BookData.BookElement element) {
        if (original == null) return null;
        int originalW = original.getWidth();
        int originalH = original.getHeight();

        int cx = (int) (element.cropX * originalW);
        int cy = (int) (element.cropY * originalH);
        int cw = (int) (element.cropWidth * originalW);
        int ch = (int) (element.cropHeight * originalH);

        // Clamping keeps the sub-image inside the source with at least 1x1 pixels. cropX 1.2 on
        // width 200 gives cx 199 and cw 1.
        cx = Math.max(0, Math.min(cx, originalW - 1));
        cy = Math.max(0, Math.min(cy, originalH - 1));
        cw = Math.max(1, Math.min(cw, originalW - cx));
        ch = Math.max(1, Math.min(ch, originalH - cy));

        BufferedImage cropped = original.getSubimage(cx, cy, cw, ch);

        int targetW = (int) element.width;
        int targetH = (int) element.height;
        // Element sizes are truncated to ints, and a non-positive width or height falls back to
        // 100.
        if (targetW <= 0) targetW = 100;
        if (targetH <= 0) targetH = 100;

        BufferedImage processed = new BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = processed.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Crops no larger than 48 on either side use nearest-neighbour, so small sources scale up
        // as hard-edged pixels.
        if (cropped.getWidth() > 48 && cropped.getHeight() > 48) {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        } else {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        }

        int radius = element.borderRadius;
        if (radius > 0) {
            // The rounded clip corners use diameter radius*2, so they are cut to transparency in
            // the ARGB result.
            g.setClip(new RoundRectangle2D.Float(0, 0, targetW, targetH, radius * 2, radius * 2));
        }

        g.drawImage(cropped, 0, 0, targetW, targetH, null);

        // The clip is cleared so the border is not trimmed by the rounded mask.
        g.setClip(null);
        if (element.borderWidth > 0 && !"none".equals(element.borderStyle)) {
            g.setColor(parseHexColor(element.borderColor));
            float bw = element.borderWidth;
            g.setStroke(getStrokeStyle(element.borderStyle, bw));
            if (radius > 0) {
                // The stroke is centred on a path inset by bw/2, so it lies fully inside the
                // image. With bw 4 on width 100, the path spans 2 to 98 and the stroke covers 0 to
                // 100.
                g.draw(new RoundRectangle2D.Float(bw / 2f, bw / 2f, targetW - bw, targetH - bw, radius * 2, radius * 2));
            } else {
                g.drawRect((int) (bw / 2f), (int) (bw / 2f), (int) (targetW - bw), (int) (targetH - bw));
            }
        }

        g.dispose();
        return processed;
    }

    /**
     * Accepts RRGGBB (opaque) or AARRGGBB, with an optional leading '#'. Any other length or a
     * parse error gives black.
     */
    public static Color parseHexColor(String hex) {
        if (hex == null || hex.isEmpty()) return Color.BLACK;
        try {
            if (hex.startsWith("#")) hex = hex.substring(1);
            if (hex.length() == 6) {
                return new Color(Integer.parseInt(hex, 16));
            } else if (hex.length() == 8) {
                // Parsed as long because alpha of 0x80 or more overflows Integer.parseInt.
                // "80FF0000" gives red with alpha 128.
                int argb = (int) Long.parseLong(hex, 16);
                return new Color((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >> 24) & 0xFF);
            }
        } catch (NumberFormatException ignored) {}
        return Color.BLACK;
    }

    /**
     * Dashed uses dash and gap of 2×width, so width 3 gives 6 on, 6 off. Dotted uses a 1-unit dash
     * with round caps and a 2×width gap. Any other style is solid.
     */
    private static Stroke getStrokeStyle(String style, float width) {
        if ("dashed".equals(style)) {
            return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{2f * width, 2f * width}, 0.0f);
        } else if ("dotted".equals(style)) {
            return new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, new float[]{1f, 2f * width}, 0.0f);
        }
        return new BasicStroke(width);
    }

    public static ResourceLocation registerDynamicTexture(String id, BufferedImage image) {
        if (image == null) return null;
        try {
            int w = image.getWidth();
            int h = image.getHeight();
            NativeImage nativeImage = new NativeImage(w, h, false);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int argb = image.getRGB(x, y);
                    int a = (argb >> 24) & 0xFF;
                    int r = (argb >> 16) & 0xFF;
                    int g = (argb >> 8) & 0xFF;
                    int b = argb & 0xFF;
                    // NativeImage stores pixels as ABGR
                    int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                    nativeImage.m_84988_(x, y, abgr);
                }
            }
            DynamicTexture texture = new DynamicTexture(nativeImage);
            // Lower-cases the id and turns any other character into '_', so "Page 1.png" becomes
            // "dynamic_page_1_png". Ids that differ only in case or punctuation share a location
            // and replace each other's texture.
            ResourceLocation loc = new ResourceLocation("smartbooks", "dynamic_" + id.toLowerCase().replaceAll("[^a-z0-9_]", "_"));

            // The old texture for the same location is closed so its native image is released when
            // a page is re-registered.
            DynamicTexture old = REGISTERED_DYNAMIC_TEXTURES.put(loc, texture);
            if (old != null) {
                try { old.close(); } catch (Exception ignored) {}
            }
            Minecraft.m_91087_().m_91097_().m_118495_(loc, texture);
            // Written only after the texture is handed over, so a failure before this point does
            // not record the id.
            TEXTURE_CACHE.put(id, loc);
            return loc;
        } catch (Exception e) {
            Constants.LOG.error("Failed to register dynamic texture: " + id, e);
            return null;
        }
    }

    public static void invalidateTexture(String id) {
        // Removes only the id mapping; the texture stays in REGISTERED_DYNAMIC_TEXTURES until its
        // location is registered again.
        TEXTURE_CACHE.remove(id);
    }

    public static ResourceLocation getCachedTexture(String id) {
        return TEXTURE_CACHE.get(id);
    }

    public static String fileToBase64DataUri(File file) {
        try {
            BufferedImage img = ImageIO.read(file);
            if (img == null) return null;
            return imageToBase64DataUri(img);
        } catch (Exception e) {
            Constants.LOG.error("Failed to convert file to base64: " + file, e);
            return null;
        }
    }

    public static String imageToBase64DataUri(BufferedImage img) {
        try {
            int maxSize = 256;
            int w = img.getWidth();
            int h = img.getHeight();
            // Shrinks so the longer side is 256, keeping the aspect ratio. A 1024x512 image gives
            // ratio 0.25 and becomes 256x128. Images already within 256 are encoded unchanged.
            if (w > maxSize || h > maxSize) {
                float ratio = Math.min((float) maxSize / w, (float) maxSize / h);
                w = Math.max(1, (int) (w * ratio));
                h = Math.max(1, (int) (h * ratio));
                BufferedImage resized = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = resized.createGraphics();
                if (img.getWidth() > 48 && img.getHeight() > 48) {
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                } else {
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                }
                g.drawImage(img, 0, 0, w, h, null);
                g.dispose();
                img = resized;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Always encoded as PNG, which keeps the ARGB alpha channel.
            ImageIO.write(img, "png", baos);
            String base64 = Base64.getEncoder().encodeToString(baos.toByteArray());
            return "data:image/png;base64," + base64;
        } catch (Exception e) {
            Constants.LOG.error("Failed to convert image to base64", e);
            return null;
        }
    }
}
