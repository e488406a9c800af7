package io.oblavio.smartbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

/** J13: /smartbooks export_book writes the held book as a PDF into the game folder's pdfs/. */
class ExportCommandTest extends GameSessionTestBase {
    private static final String EXPORT = "command smartbooks export_book";
    // SmartBookEditorScreen's title box and Add Page.
    private static final String TITLE_BOX = "click 170 14";
    private static final String ADD_PAGE = "click 60 462";

    @Test
    void exportWritesNumberedPdfsOrSaysWhyNot() throws Exception {
        // With no book held the command answers in red.
        assertTrue(act(EXPORT).contains("[chat] (red) Hold a Smart Book in your main hand!"));
        act("give smartbooks:smart_book_lime", "use");
        // A book that has only been opened has no server data until it is saved.
        assertTrue(act(EXPORT).contains("[chat] (red) No book data found on server for this book. Open and save it first."));

        // The book gets the title "Export Test" (19 Backspaces clear "Untitled Smart Book") and two pages.
        act(TITLE_BOX, "key 269");
        for (int i = 0; i < 19; i++) act("key 259");
        act("type Export Test", ADD_PAGE, "key 256");
        File first = new File("pdfs/Export Test.pdf");
        File second = new File("pdfs/Export Test_1.pdf");
        // Files left by an earlier run would shift the numbering, so both are deleted first.
        first.delete();
        second.delete();

        // A second export does not overwrite the first: it adds _1 to the name.
        assertTrue(act(EXPORT).contains("[chat] ✓ PDF exported: pdfs/Export Test.pdf"));
        assertTrue(act(EXPORT).contains("[chat] ✓ PDF exported: pdfs/Export Test_1.pdf"));
        for (File pdf : new File[] {first, second}) {
            try (PDDocument document = PDDocument.load(pdf)) {
                // Two pages: the one a new book starts with plus the one from Add Page.
                assertEquals(2, document.getNumberOfPages());
                assertEquals("Export Test", document.getDocumentInformation().getTitle());
            }
        }
    }
}
