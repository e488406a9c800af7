// Stand-in for Minecraft's Font (not the real class): the GUI text renderer. Every character takes a cell 6 px wide
// (one more in bold) and the line is 9 px high, near the game's own font; glyphs are drawn with Java2D's monospaced
// font. Text may carry the game's formatting codes ("§" and a code character: 0-9 a-f colours, l bold, m
// strikethrough, n underline, o italic, k obfuscated (drawn plain), r reset); the codes take no width.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

import net.minecraft.ChatFormatting;

public class Font {
    private static final int ADVANCE = 6;
    /** The glyphs' baseline below the top of the line. */
    private static final int BASELINE = 7;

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
        return text == null ? 0 : measure(text, Integer.MAX_VALUE)[1];
    }

    /** plainSubstrByWidth: the longest start of the text (codes included) no wider than maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        return text.substring(0, measure(text, maxWidth)[0]);
    }

    /** Walks the text while it fits in maxWidth; returns where it stopped and the width up to there. */
    private static int[] measure(String text, int maxWidth) {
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
        return new int[] {i, width};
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
            ChatFormatting format = ChatFormatting.getByCode(text.charAt(i + 1));
            if (format == null) {
                return 2;
            }
            Integer rgb = format.getColor();
            if (rgb != null || format == ChatFormatting.RESET) {
                // A colour ends the other formatting, as in the game; reset also returns to the text's colour.
                colour = rgb != null ? baseColour & 0xFF000000 | rgb : baseColour;
                bold = italic = underline = strikethrough = false;
            } else if (format == ChatFormatting.BOLD) {
                bold = true;
            } else if (format == ChatFormatting.ITALIC) {
                italic = true;
            } else if (format == ChatFormatting.UNDERLINE) {
                underline = true;
            } else if (format == ChatFormatting.STRIKETHROUGH) {
                strikethrough = true;
            }
            return 2;
        }
    }
}
