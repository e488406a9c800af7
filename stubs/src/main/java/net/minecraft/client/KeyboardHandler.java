// Stand-in for Minecraft's KeyboardHandler (not the real class): only the clipboard, kept in memory in place of the
// system clipboard (the game's `clipboard` action reads and sets it).
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    /** setClipboard */
    public void m_90911_(String text) {
        clipboard = text == null ? "" : text;
    }

    /** getClipboard: "" when empty. */
    public String m_90876_() {
        return clipboard;
    }
}
