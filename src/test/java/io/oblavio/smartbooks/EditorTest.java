package io.oblavio.smartbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import io.oblavio.smartbooks.book.BookData;
import io.oblavio.smartbooks.book.BookData.BookElement;
import io.oblavio.smartbooks.book.BookPdfImporter;
import net.minecraft.world.level.storage.LevelResource;
import standin.GameSession;

/** J3-J7: the editor's pages, text, tables, images and element tools, checked in the saved book.json. */
class EditorTest extends GameSessionTestBase {
    // SmartBookEditorScreen at 854x480: the 450x600 page is drawn at (289, 70), scaled by min(614/450, 450/600) * 0.82.
    private static final int CANVAS_X = 289;
    private static final int CANVAS_Y = 70;
    /**
     * SCALE = min(1.364, 0.75) * 0.82 = 0.615, so the page covers 276.75x369 screen pixels from
     * (289, 70); 289 + 276.75 / 2 ≈ 427, the centre of the 854-wide window.
     */
    private static final float SCALE = Math.min(614 / 450f, 450 / 600f) * 0.82f;
    // Header and left sidebar.
    private static final String TITLE_BOX = "click 180 14";
    private static final String PAGES_TAB = "click 40 44";
    private static final String TEMPLATES_TAB = "click 40 66";
    private static final String TEXT_TAB = "click 40 88";
    private static final String UPLOADS_TAB = "click 40 110";
    private static final String ADD_PAGE = "click 60 462";
    private static final String ADD_HEADING = "click 60 174";
    private static final String ADD_SUBHEADING = "click 60 197";
    private static final String ADD_PARAGRAPH = "click 60 220";
    private static final String ADD_TABLE = "click 60 249";
    private static final String URL_BOX = "click 60 209";
    private static final String DOWNLOAD = "click 60 230";
    // Right inspector (x from 734).
    private static final String LOCK = "click 790 110";
    private static final String FRONT = "click 820 158";
    private static final String FONT = "click 790 195";
    private static final String SWATCH_RED = "click 787 280";
    private static final String CUSTOM_COLOUR = "click 780 323";
    private static final String OPACITY_LESS = "click 760 225";
    private static final String ROUND_PLUS = "click 835 243";
    private static final String BORDER_PLUS = "click 835 261";
    private static final String BORDER_STYLE = "click 790 279";
    private static final String ROWS_PLUS = "click 830 196";
    private static final String COLS_PLUS = "click 830 214";
    private static final String HEADER = "click 790 232";
    private static final String TABLE_SIZE_PLUS = "click 830 250";
    // The colour picker popup (200x190 at the window's centre).
    private static final String HEX_BOX = "click 420 165";
    private static final String PICKER_DONE = "click 497 161";
    /**
     * "key N [mods]" takes GLFW key codes (257 Enter, 258 Tab, 259 Backspace, 261 Delete, 262
     * Right, 263 Left, 264 Down, 268 Home, 269 End); modifier 2 is Ctrl and 1 is Shift, so "key 88
     * 2" is Ctrl+X.
     */
    private static final String ESCAPE = "key 256";

    @Test
    void pagesAddSelectDeleteReorderAndTitle() throws IOException {
        // Two Add Page clicks make three pages; pageRow(0) selects the first, so the heading lands
        // on it.
        run("give smartbooks:smart_book_blue", "use", ADD_PAGE, ADD_PAGE, pageRow(0), TEXT_TAB, ADD_HEADING, PAGES_TAB,
                // Drag page 1 below page 3, then delete the first page until one is left (the last is never deleted).
                "press 40 172", "drag 40 220", "release 40 220", "screenshot editor-pages.png",
                deletePage(0), deletePage(0), deletePage(0), TITLE_BOX, "key 269");
        // "Untitled Smart Book" is 19 characters: after End, 19 Backspaces empty the title box.
        run(Collections.nCopies("Untitled Smart Book".length(), "key 259").toArray(String[]::new));
        run("type Travel Notes", ESCAPE);

        BookData book = saved();
        assertEquals("Travel Notes", book.title);
        assertEquals("Travel Notes", held("title"));
        // After the drag the heading page is last; the first two deletes remove the empty pages
        // and the third is refused.
        assertEquals(1, book.pages.size());
        assertEquals("Awesome Title", book.pages.get(0).elements.get(0).text);
    }

    @Test
    void textAddEditMarkupAndStyle() throws IOException {
        run("give smartbooks:smart_book_blue", "use", TEXT_TAB, ADD_HEADING, SWATCH_RED, ADD_SUBHEADING, ADD_PARAGRAPH,
                // A double click on the paragraph (on top of the other two) edits it in place.
                canvas("click", 225, 180), canvas("click", 225, 180), "key 65 2", "type Hello world", shiftLeft(5),
                "key 88 2");
        // Ctrl+A and typing replace the paragraph's text; Shift+Left x5 selects "world" and Ctrl+X
        // leaves "Hello ".
        assertEquals("[clipboard] world\n", act("clipboard"));
        // Home and Ctrl+V give "worldHello ", Enter makes "world\nHello ", End and Backspace drop
        // the space, and Shift+Left x5 with Ctrl+C copies "Hello".
        run("key 268", "key 86 2", "key 257", "key 269", "key 259", shiftLeft(5), "key 67 2");
        assertEquals("[clipboard] Hello\n", act("clipboard"));
        // Ctrl+B wraps the selection as "**Hello**"; the "x" typed at Home goes again with Left
        // then Delete.
        run("key 66 2", "key 268", "type x", "key 263", "key 261", "screenshot editor-text.png",
                FONT, CUSTOM_COLOUR, "tick", HEX_BOX, "type #123456", "screenshot editor-picker.png", PICKER_DONE,
                // A click on the empty page ends the editing; a single click then selects the paragraph: typing adds nothing.
                canvas("click", 225, 500), "wait 300", canvas("click", 225, 180), "type y", ESCAPE);

        List<BookElement> els = saved().pages.get(0).elements;
        assertEquals(3, els.size());
        // The red swatch was clicked with the heading selected; the font and custom colour went to
        // the paragraph.
        assertEquals(24, els.get(0).fontSize);
        assertEquals("#FF5555", els.get(0).fontColor);
        assertEquals("Interesting Subheading", els.get(1).text);
        assertEquals(18, els.get(1).fontSize);
        assertEquals("world\n**Hello**", els.get(2).text);
        assertEquals("Outfit", els.get(2).fontFamily);
        assertEquals("#123456", els.get(2).fontColor);
    }

    @Test
    void tableRowsColsHeaderAndCells() throws IOException {
        // Rows+ and Cols+ take the table to 5x4, Header turns the header row off and Size+ gives
        // font size 12.
        run("give smartbooks:smart_book_blue", "use", TEXT_TAB, ADD_TABLE, ROWS_PLUS, COLS_PLUS, HEADER, TABLE_SIZE_PLUS,
                // 5x4 cells of 102x40 on the table at (20, 40): a double click in row 1, column 1.
                canvas("click", 172, 100), canvas("click", 172, 100), "type ab", "key 259", "key 258", "type c",
                "screenshot editor-table.png", ESCAPE);
        assertTrue(act("screen").contains("SmartBookEditorScreen"), "Escape first leaves the cell");
        // The second Escape closes the editor, which writes book.json.
        run(ESCAPE);

        BookElement table = saved().pages.get(0).elements.get(0);
        assertEquals(5, table.tableRows);
        assertEquals(4, table.tableCols);
        assertFalse(table.tableHasHeader);
        assertEquals(12, table.fontSize);
        assertEquals(List.of("Column 1", "Column 2", "Column 3", ""), table.tableCells.get(0));
        // Page point (172, 100) is column (172 - 20) / 102 = 1.49 and row (100 - 40) / 40 = 1.5,
        // so cell (1, 1); "ab" and Backspace leave "a", and Tab moves on to column 2 for "c".
        assertEquals(List.of("", "a", "c", ""), table.tableCells.get(1));
        assertEquals(5, table.tableCells.size());
    }

    @Test
    void imageFromUrlWithStylesAndPdfImport() throws Exception {
        // The latch shows the editor fetched the URL before the server is stopped.
        CountDownLatch served = new CountDownLatch(1);
        HttpServer server = serve(served);
        try {
            // The URL box sits where the last frame drew it, so a tick (a frame) comes between the tab and the click.
            run("give smartbooks:smart_book_blue", "use", UPLOADS_TAB, "tick", URL_BOX,
                    "type http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png",
                    DOWNLOAD);
            assertTrue(served.await(5, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        // The 500 ms wait lets the downloaded image reach the page before its inspector controls
        // are clicked.
        run("wait 500", OPACITY_LESS, ROUND_PLUS, BORDER_PLUS, BORDER_STYLE, "screenshot editor-image.png", ESCAPE);

        BookElement image = saved().pages.get(0).elements.get(0);
        assertEquals("image", image.type);
        // The image is kept inline as a base64 PNG data URL; the prefix is cut off before
        // decoding.
        BufferedImage shown = ImageIO.read(new ByteArrayInputStream(
                Base64.getDecoder().decode(image.imageSource.substring("data:image/png;base64,".length()))));
        assertEquals(20, shown.getWidth());
        assertEquals(0xFF0000, shown.getRGB(5, 5) & 0xFFFFFF);
        assertEquals(0.9f, image.opacity, 0.001f);
        assertEquals(2, image.borderRadius);
        assertEquals(1, image.borderWidth);
        assertEquals("solid", image.borderStyle);

        // PDF import: each page becomes a 450x600 page image, at most 50.
        File pdf = File.createTempFile("smartbooks-import", ".pdf");
        try (PDDocument doc = new PDDocument()) {
            // 90x120 has the page's 3:4 ratio (x5 gives 450x600); 51 pages is one over the cap,
            // and only page 0 is filled black.
            for (int i = 0; i < 51; i++) doc.addPage(new PDPage(new PDRectangle(90, 120)));
            try (PDPageContentStream ink = new PDPageContentStream(doc, doc.getPage(0))) {
                ink.addRect(0, 0, 90, 120);
                ink.fill();
            }
            doc.save(pdf);
        }
        // The callbacks may run on another thread, hence the synchronized list and the latch.
        List<BufferedImage> pages = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        // A one-slot array lets the lambda store the count; if the error callback fires instead,
        // -1 stays and the assertion below fails.
        int[] total = {-1};
        BookPdfImporter.importAsync(pdf, (i, img) -> pages.add(img), (n, of) -> { },
                n -> { total[0] = n; done.countDown(); }, err -> done.countDown());
        // Both the finish and the error callback count down, so a failed import ends the wait
        // early.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        pdf.delete();
        assertEquals(50, total[0]);
        assertEquals(50, pages.size());
        assertEquals(450, pages.get(0).getWidth());
        assertEquals(600, pages.get(0).getHeight());
        // The centre (225, 300) is black on the filled first page and white on the blank second
        // one.
        assertEquals(0x000000, pages.get(0).getRGB(225, 300) & 0xFFFFFF);
        assertEquals(0xFFFFFF, pages.get(1).getRGB(225, 300) & 0xFFFFFF);
    }

    @Test
    void elementToolsMoveResizeNudgeDuplicateDeleteLockUndo() throws IOException {
        // 30 / 0.615 ≈ 48.78. The heading's centre (225, 180) is at screen (427, 181); the first
        // drag puts it at (1.22, 198.78), and the second adds 29 / 0.615 ≈ 47.15 to x, which snaps
        // to 50.
        float step = 30 / SCALE; // 30 screen pixels in page units
        // Two clicks on a text box within 300 ms make a double click (editing): the waits keep presses apart.
        run("give smartbooks:smart_book_blue", "use", TEXT_TAB, ADD_HEADING,
                // The heading (50, 150, 350x60) is dragged by 30 px left and down, then back to the right by 29 px,
                // where its centre snaps to the page's centre line (x = 50).
                "press 427 181", "drag 397 211", "release 397 211", "wait 300", "press 397 211", "drag 426 211", "release 426 211",
                // Its south-east corner (400, 198.8 + 60) is dragged 20 px right and down.
                "press 535 229", "drag 555 249", "release 555 249", "key 262", "key 264",
                // Two copies (Ctrl+D), the second deleted; the first (15 further right and down) is selected and locked.
                "key 68 2", "key 68 2", "key 261", "click 559 254", LOCK, "wait 300",
                "press 559 254", "drag 500 254", "release 500 254", "key 263", "screenshot editor-tools.png",
                // Undo takes back the last paragraph, redo brings it back, undo again.
                TEXT_TAB, ADD_PARAGRAPH, ADD_PARAGRAPH, "key 90 2", "key 89 2", "key 90 2", ESCAPE);

        List<BookElement> els = saved().pages.get(0).elements;
        BookElement heading = els.get(0);
        // Right and Down each nudge the heading by one page unit: x 50 + 1, y 198.78 + 1.
        assertEquals(51, heading.x, 0.01);
        assertEquals(150 + step + 1, heading.y, 0.01);
        assertEquals(350 + 20 / SCALE, heading.width, 0.01);
        assertEquals(60 + 20 / SCALE, heading.height, 0.01);
        BookElement copy = els.get(1);
        // The copy starts 15 to the right of and below the heading; once locked, the drag and the
        // Left key leave it there.
        assertEquals(66, copy.x, 0.01);
        assertEquals(heading.y + 15, copy.y, 0.01);
        assertTrue(copy.locked);
        // Undo, redo, undo leave one of the two added paragraphs.
        assertEquals(3, els.size(), "the heading, its copy and one paragraph");
    }

    @Test
    void frontPutsTheElementBeforeEveryOther() throws IOException {
        // Front on the paragraph, then on the table under it (clicked above the paragraph).
        run("give smartbooks:smart_book_blue", "use", TEXT_TAB, ADD_TABLE, ADD_PARAGRAPH, FRONT, canvas("click", 225, 80),
                FRONT, ESCAPE);
        // List order is adding order here: index 0 is the table, index 1 the paragraph.
        List<BookElement> els = saved().pages.get(0).elements;
        assertTrue(els.get(0).zIndex > els.get(1).zIndex, "the table in front of the paragraph");
    }

    @Test
    void newEditEndsTheRedoChain() throws IOException {
        // Two undos and two redos bring both back, a plain click on the heading between them changing nothing;
        // after an undo, a new paragraph leaves nothing to redo.
        run("give smartbooks:smart_book_blue", "use", TEXT_TAB, ADD_HEADING, ADD_SUBHEADING, "key 90 2", "key 90 2",
                "key 89 2", canvas("click", 225, 180), "key 89 2", "key 90 2", ADD_PARAGRAPH, "key 89 2", ESCAPE);
        // Heading 24, subheading 18: after two undos and two redos both are back, undo drops the
        // subheading, and the new paragraph (12) leaves the last Ctrl+Y nothing to redo.
        assertEquals(List.of(24, 12), saved().pages.get(0).elements.stream().map(e -> e.fontSize).toList());
    }

    @Test
    void syncWithFewerPagesLeavesAPageOpen() throws IOException {
        // The server's one-page copy comes into the editor showing page 3: /smartbooks unsign (player_alpha may
        // use it) syncs the book back.
        String world = game.getServer().m_129843_(LevelResource.f_78182_).toFile().getName();
        game.close();
        game = new GameSession(new File("."), world, "player_alpha", GameSession.DEFAULT_WIDTH, GameSession.DEFAULT_HEIGHT);
        // Escape saves a one-page book; sneak-use reopens the editor, and two Add Page clicks
        // leave it on page 3 before the sync brings back one page.
        run("give smartbooks:smart_book_blue", "use", ESCAPE, "sneak on", "use", ADD_PAGE, ADD_PAGE,
                "command smartbooks unsign", TEXT_TAB, ADD_HEADING, ESCAPE);
        // The heading lands on the one page left, which shows the editor did not stay on a missing
        // page.
        assertEquals(1, saved().pages.get(0).elements.size());
    }

    /** Does the actions (a line each; one string may hold several lines); none may end in an error. */
    private void run(String... actions) {
        // String::lines splits multi-line strings, such as shiftLeft's, into one action each.
        String out = act(Arrays.stream(actions).flatMap(String::lines).toArray(String[]::new));
        assertFalse(out.contains("[error]"), out);
    }

    /** A mouse action at a point of the page (page units). */
    private static String canvas(String action, float x, float y) {
        // Rounded to whole pixels: page (225, 180) gives screen (427, 181).
        return action + " " + Math.round(CANVAS_X + x * SCALE) + " " + Math.round(CANVAS_Y + y * SCALE);
    }

    private static String pageRow(int i) {
        // Page rows are 18 px apart from y 172, so row 2 is at y 208.
        return "click 40 " + (172 + 18 * i);
    }

    private static String deletePage(int i) {
        return "click 105 " + (172 + 18 * i);
    }

    private static String shiftLeft(int times) {
        return String.join("\n", Collections.nCopies(times, "key 263 1"));
    }

    /** The book the held item names, as the editor saved it in config/smartbooks/books/<id>/book.json. */
    private BookData saved() throws IOException {
        // The path is relative to the game folder the tests run in.
        File json = new File("config/smartbooks/books/" + held("book_id"), "book.json");
        return new Gson().fromJson(Files.readString(json.toPath()), BookData.class);
    }

    /** Serves a 20x10 red PNG at /pic.png on 127.0.0.1, counting down when it has been sent. */
    private static HttpServer serve(CountDownLatch served) throws IOException {
        // TYPE_INT_RGB has no alpha, so every pixel reads back as 0xFF0000 after the PNG round
        // trip.
        BufferedImage red = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 10; y++) red.setRGB(x, y, 0xFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        // Port 0 takes any free port, which is read back with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            // The latch counts down only after the whole body is written and the exchange is
            // closed.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
            served.countDown();
        });
        server.start();
        return server;
    }
}
