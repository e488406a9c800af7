// Stand-in for Minecraft's GuiGraphics (not the real class): draws the GUI into the window image (an ARGB
// BufferedImage) with Java2D. Every draw goes through the pose stack's current matrix (its 2D part as an
// AffineTransform) and stays inside the scissor; translucent colours are blended over what is there.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissorStack = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, BufferedImage target) {
        this.minecraft = minecraft;
        this.g = target.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** fill: the rectangle between the two corners (given in either order). */
    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {
        if (prepare()) {
            g.setColor(new Color(colour, true));
            g.fill(rectangle(x1, y1, x2, y2));
        }
    }

    /** fillGradient: colourFrom at the top edge running to colourTo at the bottom edge. */
    public void m_280024_(int x1, int y1, int x2, int y2, int colourFrom, int colourTo) {
        if (x1 != x2 && y1 != y2 && prepare()) {
            g.setPaint(new GradientPaint(0, y1, new Color(colourFrom, true), 0, y2, new Color(colourTo, true)));
            g.fill(rectangle(x1, y1, x2, y2));
        }
    }

    /** renderOutline: a 1 px frame just inside the rectangle. */
    public void m_280637_(int x, int y, int width, int height, int colour) {
        m_280509_(x, y, x + width, y + 1, colour);
        m_280509_(x, y + height - 1, x + width, y + height, colour);
        m_280509_(x, y + 1, x + 1, y + height - 1, colour);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, colour);
    }

    /** drawString: the text's top-left at (x, y); returns the x where it ends. */
    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        if (text == null) {
            return 0;
        }
        if (!prepare()) {
            return x + font.m_92895_(text) + (shadow ? 1 : 0);
        }
        return font.draw(g, text, x, y, colour, shadow);
    }

    /** drawString for a Component (its text). */
    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, colour, shadow);
    }

    /** drawCenteredString: centred on centreX, with a shadow. */
    public void m_280137_(Font font, String text, int centreX, int y, int colour) {
        m_280056_(font, text, centreX - font.m_92895_(text) / 2, y, colour, true);
    }

    /**
     * blit: draws the part of the texture at (u, v) of size width x height, where the whole texture counts
     * as textureWidth x textureHeight (its real pixels are scaled to that), at (x, y). A location with no
     * texture draws the game's missing-texture checkerboard.
     */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        if (!prepare()) {
            return;
        }
        AbstractTexture registered = minecraft.m_91097_().m_118506_(texture);
        BufferedImage image = registered != null ? registered.getUploadedImage() : null;
        if (image == null) {
            image = missingTexture();
        }
        double sx = (double) image.getWidth() / textureWidth;
        double sy = (double) image.getHeight() / textureHeight;
        AffineTransform at = new AffineTransform();
        at.translate(x, y);
        at.scale(1 / sx, 1 / sy);
        at.translate(-u * sx, -v * sy);
        Graphics2D clipped = (Graphics2D) g.create();
        try {
            clipped.clip(rectangle(x, y, x + width, y + height));
            clipped.drawImage(image, at, null);
        } finally {
            clipped.dispose();
        }
    }

    /** enableScissor: later drawing stays inside this rectangle (and inside the one enabled before it). */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        Rectangle outer = scissorStack.peekLast();
        if (outer != null) {
            r = r.intersection(outer);
            r.width = Math.max(0, r.width);
            r.height = Math.max(0, r.height);
        }
        scissorStack.addLast(r);
        RenderSystem.enableScissor(r.x, r.y, r.width, r.height);
    }

    /** disableScissor: back to the rectangle enabled before the last one (or none). */
    public void m_280618_() {
        if (scissorStack.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissorStack.removeLast();
        Rectangle r = scissorStack.peekLast();
        if (r == null) {
            RenderSystem.disableScissor();
        } else {
            RenderSystem.enableScissor(r.x, r.y, r.width, r.height);
        }
    }

    /**
     * renderItem: the game would draw the item's model; here a 16x16 book-like icon stands for it, its colour
     * worked out from the item's id so different items look different.
     */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        float hue = (String.valueOf(id).hashCode() & 0xFFFF) / 65536.0F;
        int colour = Color.HSBtoRGB(hue, 0.6F, 0.85F) | 0xFF000000;
        int dark = Color.HSBtoRGB(hue, 0.6F, 0.4F) | 0xFF000000;
        m_280509_(x + 2, y + 1, x + 14, y + 15, colour);
        m_280637_(x + 2, y + 1, 12, 14, dark);
        m_280509_(x + 4, y + 1, x + 5, y + 15, dark);
        m_280509_(x + 11, y + 3, x + 13, y + 13, 0xFFF0EAD6);
    }

    /** For the game's loop: ends drawing into the image. */
    public void close() {
        g.dispose();
        if (!scissorStack.isEmpty()) {
            scissorStack.clear();
            RenderSystem.disableScissor();
        }
    }

    /**
     * Sets g to draw in GUI coordinates through the pose's matrix, clipped to the scissor. False when the
     * matrix flattens everything (a zero scale), so nothing would show.
     */
    private boolean prepare() {
        Matrix4f m = pose.m_85850_().m_252922_();
        AffineTransform at = new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31());
        if (at.getDeterminant() == 0) {
            return false;
        }
        g.setTransform(new AffineTransform());
        g.setClip(RenderSystem.getScissor());
        g.setTransform(at);
        return true;
    }

    private static Rectangle2D rectangle(int x1, int y1, int x2, int y2) {
        return new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    private static BufferedImage missingTexture() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
            }
        }
        return image;
    }
}
