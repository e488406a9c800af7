/*
 * Checks that the smartbooks unsign subcommand works for the player_alpha session but not for Dev.
 * A book is signed through the editor's Sign & Lock click. Its book.json in both the world's
 * smartbooks folder and the local config folder is read to confirm the signature before and after.
 * The same world is then reopened under the other player name, so the held book and its stored
 * files are shared by both sessions.
 */
package io.oblavio.smartbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import net.minecraft.world.level.storage.LevelResource;
import standin.GameSession;

/** J14: /smartbooks unsign lifts the signature, for the listed players only. */
class UnsignCommandTest extends GameSessionTestBase {
    private static final String UNSIGN = "command smartbooks unsign";
    // SmartBookEditorScreen's Sign & Lock.
    private static final String SIGN = "click 704 14";

    @Test
    void onlyListedPlayersUnsign() throws IOException {
        // Using a new red book creates its tag and opens the editor, so the click lands on that
        // editor's Sign & Lock.
        act("give smartbooks:smart_book_red", "use", SIGN);
        String id = held("book_id");
        // The book has a JSON copy under the world folder and another under config, and both are
        // checked, since signing and unsigning are expected to reach each.
        File world = game.getServer().m_129843_(LevelResource.f_78182_).toFile();
        File server = new File(world, "smartbooks/books/" + id + "/book.json");
        File local = new File("config/smartbooks/books/" + id + "/book.json");
        assertTrue(signed(server) && signed(local));

        // Dev is not listed: the command is not there for him.
        assertTrue(act(UNSIGN).contains("[chat] (red) Unknown or incomplete command"));
        assertEquals("1b", held("signed"));

        // player_alpha is listed: in the same world, holding the same book, the signature goes everywhere.
        game.close();
        // Reopening with world.getName() keeps the same save, so player_alpha holds the signed
        // book left by Dev's session.
        game = new GameSession(new File("."), world.getName(), "player_alpha", GameSession.DEFAULT_WIDTH,
                GameSession.DEFAULT_HEIGHT);
        assertTrue(act(UNSIGN).contains("[chat] Successfully unsigned the book!"));
        String inv = act("inv");
        assertTrue(inv.contains("name=\"Untitled Smart Book\" (yellow) foil=false"), inv);
        assertEquals("0b", held("signed"));
        assertFalse(signed(server));
        assertFalse(signed(local));
        act("sneak on");
        assertTrue(act("use").contains("[screen] SmartBookEditorScreen"));
    }

    /**
     * Returns the top-level signed field of a book.json; a missing file throws an IOException from
     * Files.readString, and a missing field makes getAsBoolean fail on null.
     */
    private static boolean signed(File bookJson) throws IOException {
        return JsonParser.parseString(Files.readString(bookJson.toPath())).getAsJsonObject().get("signed").getAsBoolean();
    }
}
