/*
 * Tests PDF export with BookPdfExporter and import of an empty PDF with BookPdfImporter, using
 * PDFBox to reopen and render what was written. Export takes the book, the folder holding its page
 * images and the output folder, and returns the file it wrote. Import runs asynchronously and
 * reports through callbacks, so the test waits on a CompletableFuture for the outcome.
 */
package io.oblavio.smartbooks.book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;

class BookPdfTest {
    @Test
    void exportNamesFilesWithoutOverwritingAndWritesEveryPage() throws IOException {
        // One temporary folder under the working directory holds both the book's page images and
        // the exported PDFs.
        File out = Files.createTempDirectory(Path.of("."), "pdfs").toFile();
        File bookDir = new File(out, "book");
        bookDir.mkdirs();
        // A stored page image is what the PDF shows for that page.
        BufferedImage red = new BufferedImage(450, 600, BufferedImage.TYPE_INT_RGB);
        // Every pixel of the 450 by 600 page image is pure red, so any point sampled well inside
        // the rendered page should be red.
        for (int y = 0; y < 600; y++) for (int x = 0; x < 450; x++) red.setRGB(x, y, 0xff0000);
        ImageIO.write(red, "png", new File(bookDir, "page_0.png"));
        BookData book = new BookData();
        book.id = "abcdefgh-1234";
        // The leading and trailing spaces, the colon and the question mark are all kept out of the
        // file name, which becomes "My Book", while the PDF's title metadata keeps the string
        // exactly as given.
        book.title = " My: Book? ";
        book.pages.add(new BookData.BookPage());
        book.pages.add(new BookData.BookPage());

        File first = BookPdfExporter.exportBook(book, bookDir, out);
        // Exporting again with the same name does not overwrite: the second file gets the suffix
        // _1.
        File second = BookPdfExporter.exportBook(book, bookDir, out);
        assertEquals("My Book.pdf", first.getName());
        assertEquals("My Book_1.pdf", second.getName());
        try (PDDocument doc = PDDocument.load(first)) {
            // Only page_0.png exists, yet both pages of the book appear, so a page without a
            // stored image still gets a PDF page.
            assertEquals(2, doc.getNumberOfPages());
            assertEquals(" My: Book? ", doc.getDocumentInformation().getTitle());
            // Samples the point (225, 300) of page 0 rendered at PDFBox's default scale; the
            // thresholds accept any strongly red colour rather than one exact value.
            Color centre = new Color(new PDFRenderer(doc).renderImage(0).getRGB(225, 300));
            assertTrue(centre.getRed() > 200 && centre.getGreen() < 60 && centre.getBlue() < 60, centre.toString());
        }

        // No usable title: the id's first 8 characters; no pages: one blank page.
        book.title = "???";
        book.pages.clear();
        File fallback = BookPdfExporter.exportBook(book, bookDir, out);
        // With "???" nothing usable is left, so the name falls back to the first eight characters
        // of abcdefgh-1234.
        assertEquals("abcdefgh.pdf", fallback.getName());
        try (PDDocument doc = PDDocument.load(fallback)) {
            assertEquals(1, doc.getNumberOfPages());
        }
    }

    @Test
    void importReportsAnEmptyPdf() throws Exception {
        // The 50-page cap is played through the editor's import in EditorTest.
        File empty = Files.createTempFile(Path.of("."), "empty", ".pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            doc.save(empty);
        }
        // Synchronized because the importer's callbacks may run on another thread than the one
        // asserting.
        List<Integer> pages = Collections.synchronizedList(new ArrayList<>());
        CompletableFuture<Object> error = new CompletableFuture<>();
        // The page callback records indexes and progress is ignored; the last two callbacks both
        // complete the same future, so whichever runs first decides what get returns.
        BookPdfImporter.importAsync(empty, (i, image) -> pages.add(i), (n, total) -> {}, error::complete, error::complete);
        // Waits at most 30 seconds for the exact message, and no page index may have been
        // delivered.
        assertEquals("PDF has no pages", error.get(30, TimeUnit.SECONDS));
        assertTrue(pages.isEmpty());
    }
}
