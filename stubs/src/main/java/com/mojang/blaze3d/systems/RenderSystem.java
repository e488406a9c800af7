// Stand-in for Minecraft's RenderSystem (not the real class): the renderer's state. It holds the bound shader
// textures, the blend switch and function, the shader, the scissor rectangle and (in place of the bound framebuffer)
// the image drawing goes to; the Tesselator and GuiGraphics draw by it.
package com.mojang.blaze3d.systems;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    private static boolean blend;
    /** The blend function as GL's source/destination factors for colour and alpha. */
    private static final int[] blendFunc = new int[4];
    private static ShaderInstance shader;
    private static Rectangle scissor;
    private static BufferedImage renderTarget;

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        shaderTextures[unit] = texture;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }

    /** Source alpha over the rest: GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA for colour, GL_ONE, GL_ZERO for alpha. */
    public static void defaultBlendFunc() {
        blendFunc[0] = 770;
        blendFunc[1] = 771;
        blendFunc[2] = 1;
        blendFunc[3] = 0;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    /** Drawing stays inside this rectangle (GUI coordinates, top-left origin) until disableScissor. */
    public static void enableScissor(int x, int y, int width, int height) {
        // Negative sizes become 0 here. The game's RenderSystem passes them straight to glScissor,
        // which gives GL_INVALID_VALUE.
        scissor = new Rectangle(x, y, Math.max(0, width), Math.max(0, height));
    }

    public static void disableScissor() {
        scissor = null;
    }

    /** The scissor rectangle, or null when drawing is not clipped. */
    public static Rectangle getScissor() {
        return scissor == null ? null : new Rectangle(scissor);
    }

    /** For the game's loop: the image that stands for the window's framebuffer (null: none bound). */
    public static void bindRenderTarget(BufferedImage image) {
        renderTarget = image;
    }

    public static BufferedImage getRenderTarget() {
        return renderTarget;
    }
}
