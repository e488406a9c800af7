package io.oblavio.smartbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.oblavio.smartbooks.book.BookData;
import io.oblavio.smartbooks.book.BookStorage;
import io.oblavio.smartbooks.network.NetworkSender;
import net.minecraft.world.level.storage.LevelResource;

/** J9: Save, Escape and the quick sync write the book locally and publish it to the server. */
class PublishTest extends GameSessionTestBase {
    // The editor's controls (SmartBookEditorScreen, window 854x480).
    private static final String TEXT_TAB = "click 60 88";
    private static final String ADD_HEADING = "click 60 173";
    private static final String ADD_PARAGRAPH = "click 60 220";
    private static final String TITLE_BOX = "click 170 14";
    private static final String SAVE = "click 799 14";

    @Test
    void saveEscapeAndQuickSyncPublishTheBook() throws IOException {
        // End and then "!" append to the default title, giving "Untitled Smart Book!".
        act("give smartbooks:smart_book_blue", "use", TITLE_BOX, "key 269", "type !", TEXT_TAB, ADD_HEADING);
        assertTrue(act("key 256").contains("[screen] closed"));
        String id = held("book_id");
        assertEquals("Untitled Smart Book!", held("title"));
        assertEquals("1", held("pages_count"));

        File local = new File("config/smartbooks/books/" + id);
        File server = new File(game.getServer().m_129843_(LevelResource.f_78182_).toFile(), "smartbooks/books/" + id);
        JsonObject book = read(local);
        assertEquals("Untitled Smart Book!", book.get("title").getAsString());
        // The server's book.json must equal the local one field for field.
        assertEquals(book, read(server));
        assertNotNull(ImageIO.read(new File(local, "page_0.png")));
        assertNotNull(ImageIO.read(new File(server, "page_0.png")));

        // While the editor stays open, a change reaches the server with the next quick sync, 20 ticks apart.
        act("sneak on", "use", "sneak off", TEXT_TAB, ADD_PARAGRAPH, "tick 19");
        assertEquals(1, elements(read(server)));
        // The 20th tick sends the change.
        act("tick");
        assertEquals(2, elements(read(server)));
        assertTrue(act("screen").contains("SmartBookEditorScreen"));
        assertTrue(act(SAVE).contains("[screen] closed"));
        assertEquals(2, elements(read(local)));
        // The server updated its own stack of the book (the one a drop throws) as well.
        String dropped = act("drop", "entities");
        assertTrue(dropped.contains("title:\"Untitled Smart Book!\"") && dropped.contains("pages_count:1"), dropped);

        // Another player's book, which this player does not hold, keeps its stored copy.
        File other = new File(server.getParentFile(), "by-ann");
        // This book is stored under an id that no item in this game holds.
        BookStorage.saveBookJson(other, "{\"id\":\"by-ann\",\"title\":\"Ann's\",\"author\":\"Ann\",\"pages\":[]}");
        BookData changed = new Gson().fromJson(BookStorage.loadBookJson(other), BookData.class);
        changed.title = "Changed";
        NetworkSender.sendPublishBook(changed);
        act("tick");
        // This player's publish of that book is refused, so the stored title stays.
        assertEquals("Ann's", read(other).get("title").getAsString());
    }

    private static JsonObject read(File bookDir) throws IOException {
        return JsonParser.parseString(Files.readString(new File(bookDir, "book.json").toPath())).getAsJsonObject();
    }

    private static int elements(JsonObject book) {
        return book.getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("elements").size();
    }
}
