package io.oblavio.smartbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J2: using a smart book tags it and opens the editor or the reader; its name, glint and tooltip. */
class SmartBookItemTest extends GameSessionTestBase {
    private static final String EDITOR = "[screen] SmartBookEditorScreen";
    private static final String READER = "[screen] SmartBookReaderScreen";

    @Test
    void useTagsTheBookAndOpensEditorOrReader() {
        // A book given without a tag shows tag=none and the start-writing tooltip; the first use
        // creates the tag.
        String blank = act("give smartbooks:smart_book_green", "inv");
        assertTrue(blank.contains("name=\"Smart Book\" (gold) foil=false tag=none"), blank);
        assertTrue(blank.contains("  tooltip: Right-click to start writing (gray)"), blank);

        // A new book: the tag is made and the editor opens.
        assertTrue(act("use").contains(EDITOR));
        // The first use fills in the default tag: a new id, the default title, the player's name
        // as author, no pages and not signed.
        assertNotNull(held("book_id"));
        assertEquals("New Smart Book", held("title"));
        assertEquals("Dev", held("author"));
        assertEquals("0", held("pages_count"));
        assertEquals("0b", held("signed"));

        // Saved (Escape), the book has content: it opens in the reader, and in the editor while sneaking.
        act("key 256");
        // After the save the name is "Untitled Smart Book" in yellow, and the tooltip counts 1
        // page, although the tag held 0 pages before.
        String saved = act("inv");
        assertTrue(saved.contains("name=\"Untitled Smart Book\" (yellow) foil=false"), saved);
        assertTrue(saved.contains("  tooltip: by Dev (gray)\n  tooltip: 1 page (dark_green)\n"
                + "  tooltip: Sneak + right-click to edit (dark_gray italic)"), saved);
        assertTrue(act("use").contains(READER));
        // Sneaking switches an unsigned book with content to the editor.
        act("key 256", "sneak on");
        assertTrue(act("use").contains(EDITOR));
        // Sneak is turned off here, so the signed book below starts from a player who is not
        // sneaking.
        act("key 256", "sneak off");

        // A signed book: gold name, glint, the pages and signed lines; it opens in the reader even when sneaking.
        String signed = act("give smartbooks:smart_book_red{book_id:\"j2-signed\",title:\"Done\",author:\"Ann\","
                + "pages_count:3,signed:1b}", "select 1", "inv");
        // select 1 holds the new book: slot 0 still holds the first one.
        assertTrue(signed.contains("name=\"Done\" (gold) foil=true"), signed);
        assertTrue(signed.contains("  tooltip: by Ann (gray)\n  tooltip: 3 pages (dark_green)\n"
                + "  tooltip: Signed (dark_purple italic)"), signed);
        // Sneaking does not open the editor for a signed book.
        assertTrue(act("sneak on", "use").contains(READER));
    }
}
