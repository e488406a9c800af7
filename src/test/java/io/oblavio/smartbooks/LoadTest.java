package io.oblavio.smartbooks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J1: the game loads the mod; its items, shelf, block entity type, channel and command are there. */
class LoadTest extends GameSessionTestBase {
    private static final String[] BOOKS = {"smart_book_blue", "smart_book_lime", "smart_book_green", "smart_book_yellow",
            "smart_book_red"};

    @Test
    void toolsTabHoldsTheBooksAndTheShelf() {
        String tab = act("tab");
        for (String id : BOOKS) assertTrue(tab.contains("smartbooks:" + id), tab);
        assertTrue(tab.contains("smartbooks:smart_bookshelf"), tab);
    }

    @Test
    void itemsShelfBlockEntityChannelAndCommandAreRegistered() {
        for (String id : BOOKS) {
            assertTrue(act("give smartbooks:" + id).contains("[chat] Gave 1 [Smart Book] to Dev"), id);
        }
        // The five books fill slots 0-4, so the shelf is in slot 5.
        String placed = act("give smartbooks:smart_bookshelf", "select 5", "place 0 64 0", "block 0 64 0");
        // The "[" after the id opens the placed block's state.
        assertTrue(placed.contains("[game] placed smartbooks:smart_bookshelf["), placed);
        assertTrue(placed.contains("block entity smartbooks:smart_bookshelf: "), placed);

        // The command answers (no smart book held), which an unknown command would not.
        String command = act("command smartbooks export_book");
        assertFalse(command.contains("Unknown or incomplete command"), command);
        // The test only checks that the command exists and replies in chat.
        assertTrue(command.startsWith("[chat] "), command);

        // Using a book goes to the server and back through the channel: the editor opens.
        assertTrue(act("select 0", "use").contains("[screen] SmartBookEditorScreen"));
    }
}
