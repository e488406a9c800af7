// Stand-in for Minecraft's Font (not the real class): the GUI text renderer. Every character takes a cell 6 px wide
// (one more in bold) and the line is 9 px high, near the game's own font; glyphs are drawn with Java2D's monospaced
// font. Text may carry the game's formatting codes ("§" and a code character: 0-9 a-f colours, l bold, m
// strikethrough, n underline, o italic, k obfuscated (drawn plain), r reset); the codes take no width.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

public class Font {
    private static final int ADVANCE = 6;
    /** The glyphs' baseline below the top of the line. */
    private static final int BASELINE = 7;
    private static final int[] FORMAT_COLOURS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    /** lineHeight */
    public final int f_92710_ = 9;

    private final java.awt.Font[] glyphFonts = new java.awt.Font[4];

    public Font() {
        java.awt.Font base = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
        for (int style = 0; style < 4; style++) {
            glyphFonts[style] = base.deriveFont(style);
        }
    }

    /** width: the text's width in pixels. */
    public int m_92895_(String text) {
        if (text == null) {
            return 0;
        }
        Style style = new Style(0);
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int skip = style.readCode(text, i);
            if (skip > 0) {
                i += skip;
                continue;
            }
            width += style.advance();
            i += Character.charCount(text.codePointAt(i));
        }
        return width;
    }

    /** plainSubstrByWidth: the longest start of the text (codes included) no wider than maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        Style style = new Style(0);
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            int skip = style.readCode(text, i);
            if (skip > 0) {
                i += skip;
                continue;
            }
            if (width + style.advance() > maxWidth) {
                break;
            }
            width += style.advance();
            i += Character.charCount(text.codePointAt(i));
        }
        return text.substring(0, i);
    }

    /**
     * Draws the text with its top-left at (x, y) through g's transform and clip; a colour without alpha bits
     * is taken as opaque, as in the game. The shadow is the text again one pixel down-right at a quarter of
     * the brightness, under it. Returns the x where the text ends (one more with a shadow).
     */
    int draw(Graphics2D g, String text, float x, float y, int colour, boolean shadow) {
        if ((colour & 0xFC000000) == 0) {
            colour |= 0xFF000000;
        }
        if (shadow) {
            drawLayer(g, text, x + 1, y + 1, colour, true);
        }
        float end = drawLayer(g, text, x, y, colour, false);
        return (int) end + (shadow ? 1 : 0);
    }

    private float drawLayer(Graphics2D g, String text, float x, float y, int colour, boolean shadow) {
        Style style = new Style(colour);
        for (int i = 0; i < text.length(); ) {
            int skip = style.readCode(text, i);
            if (skip > 0) {
                i += skip;
                continue;
            }
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            int argb = shadow ? (style.colour & 0xFCFCFC) >> 2 | style.colour & 0xFF000000 : style.colour;
            g.setColor(new Color(argb, true));
            if (!Character.isWhitespace(cp)) {
                g.setFont(glyphFonts[(style.bold ? java.awt.Font.BOLD : 0) | (style.italic ? java.awt.Font.ITALIC : 0)]);
                g.drawString(new String(Character.toChars(cp)), x, y + BASELINE);
            }
            int advance = style.advance();
            if (style.underline) {
                g.fill(new java.awt.geom.Rectangle2D.Float(x - 1, y + BASELINE + 1, advance + 1, 1));
            }
            if (style.strikethrough) {
                g.fill(new java.awt.geom.Rectangle2D.Float(x - 1, y + BASELINE / 2.0F, advance + 1, 1));
            }
            x += advance;
        }
        return x;
    }

    /** The style in force while walking a text. */
    private static final class Style {
        private final int baseColour;
        int colour;
        boolean bold;
        boolean italic;
        boolean underline;
        boolean strikethrough;

        Style(int baseColour) {
            this.baseColour = baseColour;
            this.colour = baseColour;
        }

        int advance() {
            return ADVANCE + (bold ? 1 : 0);
        }

        /** If a formatting code starts at i, applies it and returns its length (a lone "§" at the end: 1), else 0. */
        int readCode(String text, int i) {
            if (text.charAt(i) != '\u00a7') {
                return 0;
            }
            if (i + 1 >= text.length()) {
                return 1;
            }
            char code = Character.toLowerCase(text.charAt(i + 1));
            int index = "0123456789abcdef".indexOf(code);
            if (index >= 0 || code == 'r') {
                // A colour ends the other formatting, as in the game; reset also returns to the text's colour.
                colour = index >= 0 ? baseColour & 0xFF000000 | FORMAT_COLOURS[index] : baseColour;
                bold = italic = underline = strikethrough = false;
            } else if (code == 'l') {
                bold = true;
            } else if (code == 'o') {
                italic = true;
            } else if (code == 'n') {
                underline = true;
            } else if (code == 'm') {
                strikethrough = true;
            }
            return 2;
        }
    }
}
