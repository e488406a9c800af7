package io.oblavio.smartbooks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import io.oblavio.smartbooks.book.BookData;
import io.oblavio.smartbooks.network.NetworkSender;
import net.minecraft.world.level.storage.LevelResource;

/** J10: Sign & Lock makes the book final on the server, on the held item and on copies lying on the ground. */
class SignTest extends GameSessionTestBase {
    // SmartBookEditorScreen's Text tab, Heading and Sign & Lock; SmartBookReaderScreen's Edit button (shown when unsigned).
    private static final String TEXT_TAB = "click 60 88";
    private static final String ADD_HEADING = "click 60 173";
    private static final String SIGN = "click 704 14";
    private static final String READER_EDIT = "click 340 17";

    @Test
    void signedBookIsLockedEverywhere() throws Exception {
        act("give smartbooks:smart_book_green", "use", TEXT_TAB, ADD_HEADING, "key 256");
        String id = held("book_id");
        // A second copy of the same book lies on the ground.
        act("give smartbooks:smart_book_green{book_id:\"" + id + "\",title:\"Copy\",signed:0b}", "select 1", "drop", "select 0");

        // Sneaking, the book's author gets the editor.
        act("sneak on", "use", "sneak off");
        assertTrue(act(SIGN).contains("[screen] closed"));
        String inv = act("inv");
        // The signed item shows its name in gold with foil.
        assertTrue(inv.contains("name=\"Untitled Smart Book\" (gold) foil=true"), inv);
        assertEquals("1b", held("signed"));
        File server = new File(game.getServer().m_129843_(LevelResource.f_78182_).toFile(), "smartbooks/books/" + id);
        File json = new File(server, "book.json");
        String stored = Files.readString(json.toPath());
        assertTrue(JsonParser.parseString(stored).getAsJsonObject().get("signed").getAsBoolean());
        String ground = act("entities");
        // The copy on the ground was changed to signed:1b as well.
        assertTrue(ground.contains("book_id:\"" + id + "\"") && ground.contains("signed:1b"), ground);

        // From now on the book opens in the reader only, even when sneaking, and the reader offers no Edit.
        act("sneak on");
        assertTrue(act("use").contains("[screen] SmartBookReaderScreen"));
        act(READER_EDIT);
        // A click where Edit would be leaves the reader open.
        assertTrue(act("screen").contains("SmartBookReaderScreen"));
        act("key 256", "sneak off");

        // A later publish of the book (a client's stale, unsigned copy with other content) is refused.
        byte[] page = Files.readAllBytes(new File(server, "page_0.png").toPath());
        BookData stale = new Gson().fromJson(stored, BookData.class);
        // Unsigned, retitled and with a black first page: every change must be dropped.
        stale.signed = false;
        stale.title = "Changed";
        stale.pages.get(0).backgroundColor = "#000000";
        NetworkSender.sendPublishBook(stale);
        act("tick");
        // book.json is byte for byte what signing stored.
        assertEquals(stored, Files.readString(json.toPath()));
        assertArrayEquals(page, Files.readAllBytes(new File(server, "page_0.png").toPath()));
        assertEquals("Untitled Smart Book", held("title"));
    }
}
