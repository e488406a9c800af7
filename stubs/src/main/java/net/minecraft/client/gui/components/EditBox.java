// Stand-in for Minecraft's EditBox (not the real class): a one-line text field. A left click inside focuses it and
// puts the caret under the mouse; while focused, typed characters go in at the caret and Backspace, Delete, Left,
// Right, Home and End work. The responder hears every change of the value. Drawn as the game draws it: a frame
// (white when focused), black inside, the text scrolled so the caret shows, and a blinking caret while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    /** The first character shown, so that the caret stays inside the box. */
    private int displayPos;
    /** Ticks counted for the caret's blinking. */
    private int frame;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: the text, cut to the maximum length; the caret goes to its end. */
    public void m_94144_(String text) {
        // No filter check here; the game's setValue leaves the value unchanged when its filter
        // rejects the text.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        setCursor(value.length());
        changed();
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setResponder: called with the new value on every change. */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setMaxLength: a longer value is cut to it. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            setCursor(Math.min(cursorPos, value.length()));
            changed();
        }
    }

    /** tick: advances the caret's blinking. */
    public void m_94120_() {
        frame++;
    }

    @Override
    public void m_93692_(boolean focused) {
        if (focused && !m_93696_()) {
            frame = 0;
        }
        super.m_93692_(focused);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !m_5953_(mouseX, mouseY)) {
            return false;
        }
        m_93692_(true);
        int clickX = (int) Math.floor(mouseX) - textX();
        String shown = font.m_92834_(value.substring(displayPos), innerWidth());
        setCursor(displayPos + font.m_92834_(shown, clickX).length());
        return true;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!m_93696_()) {
            return false;
        }
        // As the game's chat rules: no formatting sign, no control characters.
        if (codePoint == '\u00a7' || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        insertText(String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_()) {
            return false;
        }
        // Modifiers are ignored: unlike the game's field, no Shift selection, Control word moves
        // or Ctrl+A, C, V, X.
        switch (keyCode) {
            case KEY_BACKSPACE:
                if (cursorPos > 0) {
                    value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
                    setCursor(cursorPos - 1);
                    changed();
                }
                return true;
            case KEY_DELETE:
                if (cursorPos < value.length()) {
                    value = value.substring(0, cursorPos) + value.substring(cursorPos + 1);
                    changed();
                }
                return true;
            case KEY_LEFT:
                setCursor(cursorPos - 1);
                return true;
            case KEY_RIGHT:
                setCursor(cursorPos + 1);
                return true;
            case KEY_HOME:
                setCursor(0);
                return true;
            case KEY_END:
                setCursor(value.length());
                return true;
            default:
                return false;
        }
    }

    /** render */
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        guiGraphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.m_280509_(x, y, x + width, y + height, 0xFF000000);
        String shown = font.m_92834_(value.substring(displayPos), innerWidth());
        int textY = y + (height - 8) / 2;
        guiGraphics.m_280056_(font, shown, textX(), textY, 0xFFE0E0E0, true);
        if (m_93696_() && frame / 6 % 2 == 0) {
            int caretX = textX() + font.m_92895_(value.substring(displayPos, cursorPos));
            if (cursorPos == value.length()) {
                guiGraphics.m_280056_(font, "_", caretX, textY, 0xFFE0E0E0, true);
            } else {
                guiGraphics.m_280509_(caretX - 1, textY - 1, caretX, textY + 1 + font.f_92710_, 0xFFD0D0D0);
            }
        }
    }

    private void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String added = text.length() > room ? text.substring(0, room) : text;
        value = value.substring(0, cursorPos) + added + value.substring(cursorPos);
        setCursor(cursorPos + added.length());
        changed();
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    /** Moves the caret (kept inside the text) and scrolls the shown part so it stays in view. */
    private void setCursor(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        displayPos = Math.min(displayPos, value.length());
        if (cursorPos < displayPos) {
            displayPos = cursorPos;
        }
        while (font.m_92895_(value.substring(displayPos, cursorPos)) > innerWidth()) {
            displayPos++;
        }
    }

    private int textX() {
        return m_252754_() + 4;
    }

    private int innerWidth() {
        return width - 8;
    }
}
