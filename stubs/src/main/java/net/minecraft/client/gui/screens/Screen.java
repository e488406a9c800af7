// Stand-in for Minecraft's Screen (not the real class): a GUI screen with its child widgets. As in the game, a click
// goes to the first child that takes it (which becomes the focused one), a drag to the focused child while the left
// button is held, a release or a scroll to the child under the mouse, and keys and characters to the focused child;
// Escape closes the screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private static final int KEY_ESCAPE = 256;
    /** The GLFW modifier bits the game says are held while it passes the current input (1 Shift, 2 Control). */
    private static int heldModifiers;

    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** getTitle */
    public Component m_96636_() {
        return f_96539_;
    }

    /** init(minecraft, width, height): takes the window's GUI size and font, then builds the widgets anew. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        focused = null;
        m_7856_();
    }

    /** init: where a screen adds its widgets. */
    protected void m_7856_() {
    }

    /** addWidget: a child that takes input (drawn by the screen itself, not by render). */
    protected <T extends GuiEventListener> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    /** render: a plain screen has nothing of its own to draw (its widgets are drawn by the screen that adds them). */
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /** renderBackground: darkens the world behind the screen. */
    public void m_280273_(GuiGraphics guiGraphics) {
        // Here always the gradient; the game draws it only with a world loaded, else a dirt
        // background.
        guiGraphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
    }

    /** setFocused: the old focused child loses focus, the new one gains it. */
    public void m_7522_(GuiEventListener listener) {
        if (focused != null) {
            focused.m_93692_(false);
        }
        if (listener != null) {
            listener.m_93692_(true);
        }
        focused = listener;
    }

    /** mouseClicked */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    /** mouseReleased */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.m_6348_(mouseX, mouseY, button);
    }

    /** mouseDragged */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.m_6050_(mouseX, mouseY, delta);
    }

    /** keyPressed (GLFW key code, scancode, GLFW modifier bits) */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Always closes here, Tab does nothing; the game checks shouldCloseOnEsc and moves focus
        // with Tab.
        if (keyCode == KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    /** charTyped */
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    /** tick: a plain screen has nothing to advance; screens override it. */
    public void m_86600_() {
    }

    /** onClose: closes the screen. */
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(null);
    }

    /** isPauseScreen: whether a single-player game pauses while the screen is open. */
    public boolean m_7043_() {
        return true;
    }

    /** For the game: the GLFW modifier bits held while it passes the current key or click. */
    public static void setHeldModifiers(int glfwModifiers) {
        heldModifiers = glfwModifiers;
    }

    /** hasControlDown */
    public static boolean m_96637_() {
        // The game polls GLFW for the keys held now; here only the bits last passed to
        // setHeldModifiers count.
        return (heldModifiers & 2) != 0;
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return (heldModifiers & 1) != 0;
    }

    private GuiEventListener childAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children) {
            if (child.m_5953_(mouseX, mouseY)) {
                return child;
            }
        }
        return null;
    }
}
