// Stand-in for Minecraft's Minecraft (not the real class): the client. It runs work queued with execute on the
// client's turn of the game's loop, holds the client player, the open screen, the clipboard, the font and the
// textures, and draws the open screen into the window image (an ARGB image of the GUI size) for each frame.
package net.minecraft.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.entity.player.Player;

public class Minecraft extends BlockableEventLoop {
    /** What the window shows behind a screen, standing in for the world's view (a daytime sky). */
    private static final int WORLD_BACKDROP = 0xFF78A7FF;

    private static Minecraft instance;

    /** player: the client-side player (set by the game). */
    public Player f_91074_;
    /** screen: the open screen, null when none. */
    public Screen f_91080_;
    /** keyboardHandler */
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    /** font */
    public final Font f_91062_ = new Font();
    private final TextureManager textureManager = new TextureManager();
    private final int guiWidth;
    private final int guiHeight;
    private final BufferedImage window;
    private boolean localServer;

    public Minecraft(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.window = new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB);
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** setScreen: the new screen replaces the old one and is initialised at the GUI size; null closes. */
    public void m_91152_(Screen screen) {
        // Unlike the game's setScreen, the old screen's removed hook is not called, and null is
        // never replaced by the title or death screen.
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, guiWidth, guiHeight);
        }
    }

    /** isLocalServer: true while the game runs its own (integrated) server. */
    public boolean m_91090_() {
        return localServer;
    }

    /** For the game: whether it runs a local server. */
    public void setLocalServer(boolean localServer) {
        this.localServer = localServer;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** For the game's loop: ticks the open screen. */
    public void tickScreen() {
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
    }

    /**
     * For the game's loop: renders a frame. The window image is cleared to the world's backdrop and the open
     * screen draws itself over it with the mouse at (mouseX, mouseY). Returns the window image itself
     * (guiWidth x guiHeight; the next frame draws over it).
     */
    public BufferedImage renderFrame(int mouseX, int mouseY) {
        Graphics2D clear = window.createGraphics();
        clear.setComposite(AlphaComposite.Src);
        clear.setColor(new Color(WORLD_BACKDROP, true));
        clear.fillRect(0, 0, guiWidth, guiHeight);
        clear.dispose();
        if (f_91080_ != null) {
            RenderSystem.bindRenderTarget(window);
            GuiGraphics guiGraphics = new GuiGraphics(this, window);
            try {
                f_91080_.m_88315_(guiGraphics, mouseX, mouseY, 0.0F);
            } finally {
                guiGraphics.close();
                RenderSystem.bindRenderTarget(null);
            }
        }
        return window;
    }
}
