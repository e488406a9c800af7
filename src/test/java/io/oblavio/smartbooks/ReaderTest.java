package io.oblavio.smartbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import io.oblavio.smartbooks.client.SmartBookReaderScreen;
import net.minecraft.world.level.storage.LevelResource;

/** J11: the reader shows the cover, then spreads; it syncs with the server on opening and offers Edit to the author. */
class ReaderTest extends GameSessionTestBase {
    // SmartBookEditorScreen's Add Page; SmartBookReaderScreen's previous / next arrows and Edit (window 854x480).
    private static final String ADD_PAGE = "click 60 462";
    private static final String PREVIOUS = "click 30 240";
    private static final String NEXT = "click 824 240";
    private static final String EDIT = "click 371 17";
    // SmartBookshelfScreen's first row.
    private static final String SHELF_ROW_0 = "click 427 133";

    @Test
    void readerTurnsPagesSyncsAndEdits() throws Exception {
        // Two Add Page clicks give three pages, page_0 to page_2.
        act("give smartbooks:smart_book_yellow", "use", ADD_PAGE, ADD_PAGE, "key 256");
        String id = held("book_id");
        File local = new File("config/smartbooks/books/" + id);
        File server = new File(game.getServer().m_129843_(LevelResource.f_78182_).toFile(), "smartbooks/books/" + id);

        // With the client's copy gone, opening the reader fetches the book from the server.
        delete(local);
        // A plain use, without sneaking, opens the reader.
        assertTrue(act("use").contains("[screen] SmartBookReaderScreen"));
        assertTrue(new File(local, "book.json").exists() && new File(local, "page_2.png").exists());

        // Three pages: the cover, then pages 2-3. Each turn plays its animation before the next one.
        assertEquals(0, state("currentPageGroup"));
        act(NEXT);
        // Straight after the click the turn is still running.
        assertEquals(true, state("inTransition"));
        act("wait 500", "tick");
        assertEquals(false, state("inTransition"));
        assertEquals(1, state("currentPageGroup"));
        // Each pair is an action and the spread it leads to: Left, A, scroll up and Previous go
        // back; D, Right and scroll down go forward.
        String[][] turns = {{"key 263", "0"}, {"key 68", "1"}, {"key 65", "0"}, {"scroll 427 240 -1", "1"},
                {"scroll 427 240 1", "0"}, {"key 262", "1"}, {PREVIOUS, "0"}};
        for (String[] step : turns) {
            turn(step[0]);
            assertEquals(Integer.parseInt(step[1]), state("currentPageGroup"), step[0]);
        }

        // The author of an unsigned book may edit it from the reader.
        assertTrue(act(EDIT).contains("[screen] SmartBookEditorScreen"));
        act("key 256");

        // A book the server lacks is uploaded from the client's copy when a reader opens it (here from a shelf).
        delete(server);
        // The shelf goes in slot 1 and is placed at (0, 64, 2); the book in slot 0 is then used on
        // it twice.
        act("give smartbooks:smart_bookshelf", "select 1", "place 0 64 2", "select 0", "useon 0 64 2", "useon 0 64 2");
        assertTrue(act(SHELF_ROW_0).contains("[screen] SmartBookReaderScreen"));
        // The server now has the book and all three page images.
        assertTrue(new File(server, "book.json").exists() && new File(server, "page_2.png").exists());

        // Pages 2-3 are the last spread.
        turn("key 262");
        turn("key 262");
        // Three pages are the cover and one spread: there is no empty spread after it.
        assertEquals(1, state("currentPageGroup"));
    }

    /** Turns a page and waits for the turn's 450 ms to pass; the turn ends with the first frame drawn after that. */
    private void turn(String action) {
        // 500 ms outlasts the 450 ms turn; the tick draws the frame that ends it.
        act(action, "wait 500", "tick");
    }

    /** A field of the open reader: which spread it shows and whether a page is turning (not printed, not otherwise visible). */
    private Object state(String name) throws ReflectiveOperationException {
        Field field = SmartBookReaderScreen.class.getDeclaredField(name);
        // setAccessible lets the test read the field whatever its access.
        field.setAccessible(true);
        return field.get(game.getMinecraft().f_91080_);
    }

    private static void delete(File dir) throws Exception {
        try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
            // Reverse order empties each directory before it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        assertFalse(dir.exists());
    }
}
