/*
 * Renders pages holding a single element with BookRenderer and compares pixels, so the assertions
 * rest on whole images rather than on drawing calls. Inline markers must give the same image as
 * the matching style flags. Table cells must be filled with the header, cell and alternate-row
 * colours. getCharIndexAt must map points to character positions in wrapped text.
 */
package io.oblavio.smartbooks.book;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class BookRendererTest {
    /**
     * Placed at the page's top-left corner so image pixels line up with the element's own
     * coordinates.
     */
    private static BookData.BookElement element(String type, String text) {
        BookData.BookElement el = new BookData.BookElement();
        el.type = type;
        el.text = text;
        el.x = 0;
        el.y = 0;
        return el;
    }

    private static BufferedImage render(BookData.BookElement el) {
        BookData.BookPage page = new BookData.BookPage();
        page.elements.add(el);
        return BookRenderer.renderPage(page);
    }

    /**
     * Every pixel of the rendered page as ARGB ints, row after row, for a 450 by 600 image.
     */
    private static int[] pixels(BookData.BookElement el) {
        return render(el).getRGB(0, 0, 450, 600, null, 0, 450);
    }

    @Test
    void markupStylesTheTextAndItsMarkersAreNotDrawn() {
        int[] plain = pixels(element("text", "ab"));
        Map<String, Consumer<BookData.BookElement>> markers = Map.of(
                "**", el -> el.bold = true, "_", el -> el.italic = true, "__", el -> el.underline = true);
        // For each marker, the styled text must differ from plain text, and the marked-up text
        // must match the styled element pixel for pixel, which holds only if the markers
        // themselves are not drawn; "_" is italic and "__" underline, so the doubled marker must
        // not be read as two italics.
        markers.forEach((marker, style) -> {
            BookData.BookElement styled = element("text", "ab");
            style.accept(styled);
            int[] expected = pixels(styled);
            assertFalse(Arrays.equals(plain, expected), marker);
            assertArrayEquals(expected, pixels(element("text", marker + "ab" + marker)), marker);
        });
    }

    @Test
    void tablesColourTheHeaderRowAndAlternateTheBodyRows() {
        BookData.BookElement table = element("table", null);
        table.width = 450;
        table.height = 120;
        table.tableRows = 4;
        table.tableCols = 3;
        table.fontSize = 20;
        table.tableHasHeader = true;
        table.tableHeaderBg = "#102030";
        table.tableHeaderFg = "#ffff00";
        table.tableCellBg = "#ff0000";
        table.tableAltRowBg = "#00ff00";
        BufferedImage image = render(table);
        // With 120 pixels of height over 4 rows each row is 30 tall, and 450 over 3 columns gives
        // 150-wide columns; x = c*150+140 and y = r*30+15 sample near each cell's right end at
        // mid-height, and the expected colours run header, cell, alternate, cell.
        int[] rows = {0x102030, 0xff0000, 0x00ff00, 0xff0000};
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 3; c++) assertEquals(rows[r], image.getRGB(c * 150 + 140, r * 30 + 15) & 0xffffff, r + "," + c);
        }
        boolean headerText = false;
        // Scans the left 140 by 30 pixels of the first header cell for any pixel in exactly the
        // header's foreground colour.
        for (int y = 0; y < 30; y++) for (int x = 0; x < 140; x++) headerText |= (image.getRGB(x, y) & 0xffffff) == 0xffff00;
        assertTrue(headerText, "the header's label is drawn in the header colour");

        // Without a header, row 0 takes the cell colour and row 1 the alternate one, so
        // alternation starts from the first body row either way.
        table.tableHasHeader = false;
        image = render(table);
        assertEquals(0xff0000, image.getRGB(140, 15) & 0xffffff);
        assertEquals(0x00ff00, image.getRGB(140, 45) & 0xffffff);
    }

    @Test
    void charIndexAtFollowsTheWrappedLines() {
        // At a width of 50, "hello world" wraps onto two lines; line is one line's height
        // (lineHeight times fontSize), so y values of line/2 and line*1.5 fall in the first and
        // second lines.
        BookData.BookElement el = element("text", "hello world");
        el.width = 50;
        float line = el.lineHeight * el.fontSize;
        // A point left of and above the text clamps to index 0.
        assertEquals(0, BookRenderer.getCharIndexAt(el, -5, -5));
        assertEquals(0, BookRenderer.getCharIndexAt(el, 0.5f, line / 2)); // the left half of "h"
        // Far right of the first line gives 5, the position of the space the line broke at.
        assertEquals(5, BookRenderer.getCharIndexAt(el, 1000, line / 2));
        // "world" wraps to the second line, after the space the line broke at.
        assertEquals(6, BookRenderer.getCharIndexAt(el, -5, line * 1.5f));
        assertEquals(el.text.length(), BookRenderer.getCharIndexAt(el, 1000, line * 1.5f));
        // A point below the last line counts on the last line.
        assertEquals(6, BookRenderer.getCharIndexAt(el, -5, 1000));
    }
}
