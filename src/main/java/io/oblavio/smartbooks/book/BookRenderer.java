package io.oblavio.smartbooks.book;

import io.oblavio.smartbooks.Constants;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a book page into a 450x600 ARGB image: the background first, then each visible element in
 * zIndex order, each inside its own rotated and clipped copy of the graphics.
 */
public class BookRenderer {

    private static final int PAGE_W = 450;
    private static final int PAGE_H = 600;

    // Inline style bits; they double as the marker kinds of the editor's markup.
    private static final int BOLD = 1;
    private static final int ITALIC = 2;
    private static final int UNDERLINE = 4;

    private static final int CELL_PADDING = 4;
    private static final Color SELECTION_COLOR = new Color(51, 153, 255, 90);
    private static final Color CELL_EDIT_COLOR = new Color(51, 153, 255);
    private static final Color CELL_EDIT_FILL = new Color(51, 153, 255, 50);

    /**
     * Text is measured with antialiasing and fractional metrics, the same hints it is drawn with,
     * so the layout that getCharIndexAt hit-tests is the layout on the page.
     */
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    /**
     * Decoded images by source string. A source that does not decode is kept as null, so it is
     * not decoded (and logged) again on every render.
     */
    private static final Map<String, BufferedImage> BASE64_CACHE = Collections.synchronizedMap(new HashMap<>());

    /**
     * One text element laid out: the characters drawn, each with its font, underline flag and
     * advance (letter spacing included), broken into lines of [start, end) character ranges.
     */
    private static class Layout {
        String chars;
        Font[] fonts;
        boolean[] underline;
        float[] advance;
        List<int[]> lines = new ArrayList<>();
        float lineStep;
        float ascent;
        float descent;
    }

    public static BufferedImage renderPage(BookData.BookPage page) {
        return renderPage(page, false);
    }

    public static BufferedImage renderPage(BookData.BookPage page, boolean editorMode) {
        BufferedImage image = new BufferedImage(PAGE_W, PAGE_H, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        drawBackground(g, page);

        // List.sort is stable, so elements with the same zIndex keep their list order and the
        // later one is drawn on top, which is the one the editor's hit test picks first.
        List<BookData.BookElement> elements = new ArrayList<>(page.elements);
        elements.sort(Comparator.comparingInt(el -> el.zIndex));
        for (BookData.BookElement el : elements) {
            if (el == null || el.hidden) continue;
            Graphics2D eg = (Graphics2D) g.create();
            try {
                // AlphaComposite.getInstance throws for an alpha outside 0 to 1, so opacity is
                // clamped first.
                eg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, el.opacity))));
                // The rotation is about the box's centre in page coordinates, so it has to come
                // before the translate below.
                eg.rotate(Math.toRadians(el.rotation), el.x + el.width / 2.0, el.y + el.height / 2.0);
                // From here on (0, 0) is the box's top-left corner and nothing is drawn outside
                // the box.
                eg.translate(el.x, el.y);
                eg.clip(new Rectangle2D.Float(0, 0, el.width, el.height));
                if ("text".equals(el.type)) {
                    drawText(eg, el, editorMode);
                } else if ("image".equals(el.type)) {
                    drawImage(eg, el, editorMode);
                } else if ("table".equals(el.type)) {
                    drawTable(eg, el, editorMode);
                }
            } catch (Exception e) {
                // A broken element is skipped so the rest of the page still renders.
                Constants.LOG.error("Failed to render element " + el.id, e);
            } finally {
                eg.dispose();
            }
        }
        g.dispose();
        return image;
    }

    public static byte[] renderPageAsJpeg(BookData.BookPage page, float quality) throws IOException {
        // The PDF exporter's encoder flattens the page onto white, since JPEG has no alpha.
        return BookPdfExporter.toJpeg(renderPage(page), quality);
    }

    /**
     * Uses the raw layout (markers counted as characters), the one drawn while the caret is in
     * the element. A point above the first line counts on the first line, one below the last
     * line on the last; within a line the left half of a character gives its index and the right
     * half the next.
     */
    public static int getCharIndexAt(BookData.BookElement el, float relX, float relY) {
        Layout layout = layoutText(el, true);
        int lineIdx = layout.lineStep > 0 ? (int) Math.floor(relY / layout.lineStep) : 0;
        // The layout always has at least one line, even for empty text, so size() - 1 is never
        // negative.
        lineIdx = Math.max(0, Math.min(layout.lines.size() - 1, lineIdx));
        int[] line = layout.lines.get(lineIdx);
        float x = lineX(layout, line, el);
        for (int i = line[0]; i < line[1]; i++) {
            // With advances of 10 from x 0, relX 4 gives line[0] and relX 6 gives line[0] + 1.
            if (relX < x + layout.advance[i] / 2f) return i;
            x += layout.advance[i];
        }
        return line[1];
    }

    /**
     * Empties the whole map, including sources that failed, so those are decoded again.
     */
    public static void invalidateBase64Cache() {
        BASE64_CACHE.clear();
    }

    private static BufferedImage decodeCached(String source) {
        if (source == null || source.isEmpty()) return null;
        // The lookup, the decode and the put share one lock, so each source is decoded only once
        // even when pages render on several threads. Other renders wait meanwhile.
        synchronized (BASE64_CACHE) {
            // This uses containsKey rather than a null check, since a failed decode is stored as
            // null.
            if (BASE64_CACHE.containsKey(source)) return BASE64_CACHE.get(source);
            BufferedImage decoded = ImageHelper.decodeBase64(source);
            BASE64_CACHE.put(source, decoded);
            return decoded;
        }
    }

    private static void drawBackground(Graphics2D g, BookData.BookPage page) {
        g.setColor(ImageHelper.parseHexColor(page.backgroundColor));
        g.fillRect(0, 0, PAGE_W, PAGE_H);

        BufferedImage bg = decodeCached(page.backgroundImage);
        if (bg != null) {
            g.drawImage(bg, 0, 0, PAGE_W, PAGE_H, null);
        }

        if ("lined".equals(page.backgroundType)) {
            // Ruled lines 24 pixels apart under a top margin, and a red margin line on the left.
            g.setColor(new Color(110, 150, 210, 120));
            for (int y = 60; y < PAGE_H; y += 24) {
                g.fillRect(0, y, PAGE_W, 1);
            }
            g.setColor(new Color(220, 80, 80, 120));
            g.fillRect(50, 0, 1, PAGE_H);
        } else if ("grid".equals(page.backgroundType)) {
            g.setColor(new Color(110, 140, 180, 80));
            for (int x = 15; x < PAGE_W; x += 20) {
                g.fillRect(x, 0, 1, PAGE_H);
            }
            for (int y = 20; y < PAGE_H; y += 20) {
                g.fillRect(0, y, PAGE_W, 1);
            }
        } else if ("parchment".equals(page.backgroundType)) {
            // A warm tint, then an elliptical gradient that stays clear in the middle and browns
            // towards the edges; the corners lie past the gradient's end and take its last colour.
            g.setColor(new Color(225, 195, 135, 90));
            g.fillRect(0, 0, PAGE_W, PAGE_H);
            AffineTransform toPage = new AffineTransform();
            toPage.translate(PAGE_W / 2.0, PAGE_H / 2.0);
            // The unit circle is stretched to 1.1 times the half page, giving radii of 247.5 by
            // 330 pixels. The midpoints of the edges sit at 1/1.1, about 0.91 of the way out. The
            // corners sit at about 1.29, past the gradient's end.
            toPage.scale(PAGE_W / 2.0 * 1.1, PAGE_H / 2.0 * 1.1);
            g.setPaint(new RadialGradientPaint(new Point2D.Float(0, 0), 1f, new Point2D.Float(0, 0),
                    new float[]{0f, 0.6f, 1f},
                    new Color[]{new Color(110, 70, 20, 0), new Color(110, 70, 20, 0), new Color(110, 70, 20, 90)},
                    MultipleGradientPaint.CycleMethod.NO_CYCLE, MultipleGradientPaint.ColorSpaceType.SRGB, toPage));
            g.fillRect(0, 0, PAGE_W, PAGE_H);
        }
    }

    /**
     * Family names map onto Java's logical fonts, and any other name, null included, gets
     * sans-serif. The size is at least 1.
     */
    private static Font makeFont(String family, int style, int size) {
        String name = Font.SANS_SERIF;
        if ("Lora".equals(family) || "Playfair Display".equals(family) || "Cinzel".equals(family)) {
            name = Font.SERIF;
        } else if ("Special Elite".equals(family) || "VT323".equals(family) || "Minecraftia".equals(family)
                || "Minecrafter".equals(family)) {
            name = Font.MONOSPACED;
        } else if ("Arial Black".equals(family)) {
            // Arial Black stays sans-serif but always has bold added.
            style |= Font.BOLD;
        }
        return new Font(name, style, Math.max(1, size));
    }

    /**
     * Strips the markup the editor's Ctrl+B, Ctrl+I and Ctrl+U write ("**", "_", "__") and
     * returns the remaining characters, adding each one's style bits to styles. Markers of one
     * kind pair up in order; an odd last one has no partner and is kept as text.
     */
    private static String parseMarkup(String text, List<Integer> styles) {
        // Tokens are {start, length, kind}; kind 0 is a plain character. "__" is matched before
        // "_", so "___x___" reads as underline plus italic.
        List<int[]> tokens = new ArrayList<>();
        // The array is indexed by kind (0, 1, 2 or 4), hence five slots.
        int[] counts = new int[UNDERLINE + 1];
        for (int i = 0; i < text.length(); ) {
            int kind = text.startsWith("**", i) ? BOLD : text.startsWith("__", i) ? UNDERLINE
                    : text.charAt(i) == '_' ? ITALIC : 0;
            int len = kind == BOLD || kind == UNDERLINE ? 2 : 1;
            tokens.add(new int[]{i, len, kind});
            counts[kind]++;
            i += len;
        }
        StringBuilder sb = new StringBuilder();
        int[] seen = new int[UNDERLINE + 1];
        int style = 0;
        for (int[] token : tokens) {
            int kind = token[2];
            // A marker toggles its style unless it is the last of its kind and that kind's count
            // is odd. With three "**", seen runs 1, 2, 3 against a count of 3, so the first two
            // toggle and the third is appended as text. Styles combine by XOR, so markers of
            // different kinds may overlap.
            if (kind != 0 && (++seen[kind] < counts[kind] || counts[kind] % 2 == 0)) {
                style ^= kind;
                continue;
            }
            for (int k = 0; k < token[1]; k++) {
                sb.append(text.charAt(token[0] + k));
                styles.add(style);
            }
        }
        return sb.toString();
    }

    /**
     * Raw keeps the markers as characters, so index i of the layout is index i of el.text;
     * otherwise the markup is applied and its markers are left out.
     */
    private static Layout layoutText(BookData.BookElement el, boolean raw) {
        String text = el.text == null ? "" : el.text;
        List<Integer> styles = new ArrayList<>();
        Layout layout = new Layout();
        layout.chars = raw ? text : parseMarkup(text, styles);
        int n = layout.chars.length();
        layout.fonts = new Font[n];
        layout.underline = new boolean[n];
        layout.advance = new float[n];

        // Index by Font style (PLAIN, BOLD, ITALIC, BOLD | ITALIC); each variant is made once.
        Font[] variants = new Font[4];
        int baseStyle = (el.bold ? Font.BOLD : 0) | (el.italic ? Font.ITALIC : 0);
        variants[baseStyle] = makeFont(el.fontFamily, baseStyle, el.fontSize);
        for (int i = 0; i < n; i++) {
            // In raw mode styles stays empty, and every character takes only the element's own
            // style.
            int s = raw ? 0 : styles.get(i);
            // Markup bold or italic adds to the element's style. It cannot switch off bold or
            // italic that the element already has.
            int fontStyle = baseStyle | ((s & BOLD) != 0 ? Font.BOLD : 0) | ((s & ITALIC) != 0 ? Font.ITALIC : 0);
            if (variants[fontStyle] == null) variants[fontStyle] = makeFont(el.fontFamily, fontStyle, el.fontSize);
            char c = layout.chars.charAt(i);
            layout.fonts[i] = variants[fontStyle];
            layout.underline[i] = el.underline || (s & UNDERLINE) != 0;
            // A newline takes no width, because its break comes from the paragraph split below.
            // Each character is measured alone, matching the one-character drawString calls, so no
            // kerning enters the layout.
            layout.advance[i] = c == '\n' ? 0f
                    : (float) variants[fontStyle].getStringBounds(String.valueOf(c), FRC).getWidth() + el.letterSpacing;
        }

        // Ascent and descent come from the base font only, so all lines share them whatever bold
        // or italic runs they hold.
        LineMetrics metrics = variants[baseStyle].getLineMetrics("Ag", FRC);
        layout.ascent = metrics.getAscent();
        layout.descent = metrics.getDescent();
        // The step ignores font metrics: lineHeight 1.5 at size 16 gives 24 pixels per line.
        layout.lineStep = el.lineHeight * el.fontSize;

        // Each newline ends a paragraph and belongs to no line. A trailing newline leaves an empty
        // last paragraph [n, n), so a caret after it gets a line of its own.
        int start = 0;
        while (true) {
            int end = layout.chars.indexOf('\n', start);
            if (end < 0) end = n;
            wrapParagraph(layout, start, end, el.width, el.letterSpacing);
            if (end >= n) break;
            start = end + 1;
        }
        return layout;
    }

    /**
     * Breaks chars[start, end) into lines no wider than maxWidth. A line breaks at its last space
     * that fits, and the space is left out of both lines; a word wider than the box breaks
     * between characters. Every line takes at least one character.
     */
    private static void wrapParagraph(Layout layout, int start, int end, float maxWidth, float letterSpacing) {
        while (true) {
            float width = 0;
            int j = start;
            int lastSpace = -1;
            while (j < end) {
                // The spacing after a line's last character does not count towards its width.
                if (j > start && width + layout.advance[j] - letterSpacing > maxWidth) break;
                if (layout.chars.charAt(j) == ' ') lastSpace = j;
                width += layout.advance[j];
                j++;
            }
            if (j >= end) {
                layout.lines.add(new int[]{start, end});
                return;
            }
            if (layout.chars.charAt(j) == ' ') {
                layout.lines.add(new int[]{start, j});
                start = j + 1;
            } else if (lastSpace > start) {
                layout.lines.add(new int[]{start, lastSpace});
                start = lastSpace + 1;
            } else {
                layout.lines.add(new int[]{start, j});
                start = j;
            }
        }
    }

    private static float lineX(Layout layout, int[] line, BookData.BookElement el) {
        float width = 0;
        for (int i = line[0]; i < line[1]; i++) width += layout.advance[i];
        // The trailing spacing is taken off, as in wrapParagraph, so centring and right alignment
        // use the visible width. A line wider than the box gives a negative x and is clipped.
        if (line[1] > line[0]) width -= el.letterSpacing;
        if ("center".equals(el.align)) return (el.width - width) / 2f;
        if ("right".equals(el.align)) return el.width - width;
        return 0f;
    }

    /**
     * The x of the caret before character index (or after the line's last character when index
     * is the line's end).
     */
    private static float caretX(Layout layout, int[] line, BookData.BookElement el, int index) {
        float x = lineX(layout, line, el);
        for (int i = line[0]; i < index; i++) x += layout.advance[i];
        return x;
    }

    private static void drawText(Graphics2D g, BookData.BookElement el, boolean editorMode) {
        boolean editing = editorMode && el.cursorIndex >= 0;
        Layout layout = layoutText(el, editing);
        int n = layout.chars.length();

        if (editing && el.selectionStart >= 0 && el.selectionEnd >= 0 && el.selectionStart != el.selectionEnd) {
            // Selection indices are clamped to the text length.
            int selMin = Math.min(n, Math.min(el.selectionStart, el.selectionEnd));
            int selMax = Math.min(n, Math.max(el.selectionStart, el.selectionEnd));
            g.setColor(SELECTION_COLOR);
            for (int k = 0; k < layout.lines.size(); k++) {
                int[] line = layout.lines.get(k);
                int from = Math.max(selMin, line[0]);
                int to = Math.min(selMax, line[1]);
                // A selection running on past the line's end also takes the break after it, shown
                // as a short stretch past the last character.
                boolean takesBreak = selMin <= line[1] && selMax > line[1];
                // When from > to, the selection does not touch this line.
                if (from > to || (from == to && !takesBreak)) continue;
                float x0 = caretX(layout, line, el, from);
                // The stretch past the line is 0.3 x fontSize, which is 4.8 pixels at size 16.
                float x1 = caretX(layout, line, el, to) + (takesBreak ? el.fontSize * 0.3f : 0f);
                g.fill(new Rectangle2D.Float(x0, k * layout.lineStep, x1 - x0, layout.lineStep));
            }
        }

        Color color = ImageHelper.parseHexColor(el.fontColor);
        g.setColor(color);
        // The glyphs sit in the middle of each line's band of lineHeight x fontSize.
        float baselineOffset = (layout.lineStep - layout.ascent - layout.descent) / 2f + layout.ascent;
        for (int k = 0; k < layout.lines.size(); k++) {
            int[] line = layout.lines.get(k);
            float baseline = k * layout.lineStep + baselineOffset;
            float x = lineX(layout, line, el);
            for (int i = line[0]; i < line[1]; i++) {
                Font font = layout.fonts[i];
                char c = layout.chars.charAt(i);
                // Spaces are not drawn, but they still advance and still carry underline and
                // strikethrough.
                if (c != ' ') {
                    g.setFont(font);
                    g.drawString(String.valueOf(c), x, baseline);
                }
                if (layout.underline[i] || el.strikethrough) {
                    // The metrics come from each character's own font, so a bold run's underline
                    // follows the bold face.
                    LineMetrics metrics = font.getLineMetrics(String.valueOf(c), FRC);
                    float thickness = Math.max(1f, metrics.getUnderlineThickness());
                    if (layout.underline[i]) {
                        g.fill(new Rectangle2D.Float(x, baseline + metrics.getUnderlineOffset(), layout.advance[i], thickness));
                    }
                    if (el.strikethrough) {
                        g.fill(new Rectangle2D.Float(x, baseline + metrics.getStrikethroughOffset(), layout.advance[i],
                                Math.max(1f, metrics.getStrikethroughThickness())));
                    }
                }
                x += layout.advance[i];
            }
        }

        if (editing) {
            int caret = Math.min(n, el.cursorIndex);
            // The caret goes on the last line starting at or before it: after a space or newline
            // the line broke at, it stays at the end of the earlier line; at a break inside a word
            // it starts the next line.
            int lineIdx = 0;
            for (int k = 0; k < layout.lines.size(); k++) {
                if (layout.lines.get(k)[0] <= caret) lineIdx = k;
            }
            float x = caretX(layout, layout.lines.get(lineIdx), el, caret);
            // The bar is shifted left by half its 1.5-pixel width to centre it on the position. It
            // is then kept inside the box so the clip never hides it at either edge.
            x = Math.max(0f, Math.min(el.width - 1.5f, x - 0.75f));
            g.fill(new Rectangle2D.Float(x, lineIdx * layout.lineStep, 1.5f, layout.lineStep));
        }
    }

    private static void drawImage(Graphics2D g, BookData.BookElement el, boolean editorMode) {
        BufferedImage source = decodeCached(el.imageSource);
        if (source != null) {
            g.drawImage(ImageHelper.processImage(source, el), 0, 0, null);
            return;
        }
        // Outside the editor, an empty image slot draws nothing.
        if (!editorMode) return;

        // Placeholder for an empty slot: a pale frame with a dashed outline and a picture icon.
        float w = el.width;
        float h = el.height;
        g.setColor(new Color(233, 236, 239, 200));
        g.fill(new Rectangle2D.Float(0, 0, w, h));
        g.setColor(new Color(134, 142, 150));
        g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{6f, 4f}, 0f));
        // The outline is inset by half the stroke width so the clip does not cut off its outer
        // half.
        g.draw(new Rectangle2D.Float(0.75f, 0.75f, w - 1.5f, h - 1.5f));
        // The icon scales with a third of the shorter side.
        float s = Math.min(w, h) / 3f;
        float cx = w / 2f;
        float cy = h / 2f;
        g.setColor(new Color(173, 181, 189));
        g.fill(new Ellipse2D.Float(cx + s * 0.1f, cy - s * 0.45f, s * 0.25f, s * 0.25f));
        Path2D.Float mountains = new Path2D.Float();
        mountains.moveTo(cx - s / 2f, cy + s * 0.35f);
        mountains.lineTo(cx - s * 0.15f, cy - s * 0.15f);
        mountains.lineTo(cx + s * 0.05f, cy + s * 0.1f);
        mountains.lineTo(cx + s * 0.2f, cy - s * 0.05f);
        mountains.lineTo(cx + s / 2f, cy + s * 0.35f);
        mountains.closePath();
        g.fill(mountains);
    }

    private static void drawTable(Graphics2D g, BookData.BookElement el, boolean editorMode) {
        el.initTableCells();
        int rows = el.tableRows;
        int cols = el.tableCols;
        if (rows <= 0 || cols <= 0) return;
        // Whole-pixel cells, as the editor's double-click hit test counts them.
        int cellW = (int) (el.width / cols);
        int cellH = (int) (el.height / rows);

        int baseStyle = (el.bold ? Font.BOLD : 0) | (el.italic ? Font.ITALIC : 0);
        Font cellFont = makeFont(el.fontFamily, baseStyle, el.fontSize);
        Font headerFont = makeFont(el.fontFamily, baseStyle | Font.BOLD, el.fontSize);
        for (int r = 0; r < rows; r++) {
            boolean header = el.tableHasHeader && r == 0;
            // Body rows alternate starting from the first row under the header.
            int bodyRow = el.tableHasHeader ? r - 1 : r;
            Color bg = ImageHelper.parseHexColor(header ? el.tableHeaderBg : bodyRow % 2 == 0 ? el.tableCellBg : el.tableAltRowBg);
            Font font = header ? headerFont : cellFont;
            LineMetrics metrics = font.getLineMetrics("Ag", FRC);
            float baseline = (cellH - metrics.getAscent() - metrics.getDescent()) / 2f + metrics.getAscent();
            for (int c = 0; c < cols; c++) {
                g.setColor(bg);
                g.fillRect(c * cellW, r * cellH, cellW, cellH);
                String text = el.tableCells.get(r).get(c);
                if (text == null || text.isEmpty()) continue;
                Graphics2D cg = (Graphics2D) g.create();
                // Cell text is not wrapped. The clip cuts it at the right padding and keeps it out
                // of the next cell.
                cg.clipRect(c * cellW + CELL_PADDING, r * cellH, cellW - 2 * CELL_PADDING, cellH);
                cg.setFont(font);
                cg.setColor(ImageHelper.parseHexColor(header ? el.tableHeaderFg : el.fontColor));
                cg.drawString(text, (float) (c * cellW + CELL_PADDING), r * cellH + baseline);
                cg.dispose();
            }
        }

        boolean editCell = editorMode && el.tableEditRow >= 0 && el.tableEditRow < rows
                && el.tableEditCol >= 0 && el.tableEditCol < cols;
        if (editCell) {
            g.setColor(CELL_EDIT_FILL);
            g.fillRect(el.tableEditCol * cellW, el.tableEditRow * cellH, cellW, cellH);
        }

        // One-pixel lines on every cell boundary; the outer right and bottom lines are moved one
        // pixel in so that they stay inside the box.
        g.setColor(ImageHelper.parseHexColor(el.tableBorderColor));
        for (int c = 0; c <= cols; c++) {
            // With cols 3 and cellW 100, the lines fall at x 0, 100, 200 and 299.
            g.fillRect(Math.min(c * cellW, cols * cellW - 1), 0, 1, rows * cellH);
        }
        for (int r = 0; r <= rows; r++) {
            g.fillRect(0, Math.min(r * cellH, rows * cellH - 1), cols * cellW, 1);
        }

        if (editCell) {
            g.setColor(CELL_EDIT_COLOR);
            g.setStroke(new BasicStroke(2f));
            // The 2-pixel stroke is centred on the path, so insetting the rectangle by 1 keeps the
            // outline within the cell.
            g.drawRect(el.tableEditCol * cellW + 1, el.tableEditRow * cellH + 1, cellW - 2, cellH - 2);
        }
    }
}
