package io.oblavio.smartbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import net.minecraft.world.level.storage.LevelResource;
import standin.GameSession;

/** J12: the smart bookshelf stores up to nine books, lists them, gives them back, drops them and keeps them. */
class BookshelfTest extends GameSessionTestBase {
    private static final String SHELF = "0 64 2";
    // SmartBookshelfScreen's first row (panel 280x300 centred in 854x480, rows 36 high from y 116).
    private static final String ROW_0_LEFT = "click 427 133";
    private static final String ROW_0_RIGHT = "click 427 133 1";

    @Test
    void shelfStoresListsGivesBackDropsAndKeepsBooks() {
        // Placed by a player looking south, the shelf faces north, towards the player.
        assertTrue(act("give smartbooks:smart_bookshelf", "place " + SHELF + " south")
                .contains("smart_bookshelf[books=0,facing=north]"));
        // This gives ten books for nine places. Each book's tag differs in id, title and
        // pages_count.
        for (int i = 1; i <= 10; i++) {
            act("give smartbooks:smart_book_red" + book(i), "useon " + SHELF);
        }
        // Nine fit; the tenth stays in the hand.
        assertTrue(act("block " + SHELF).contains("[books=9,facing=north]"));
        // The tenth book was the last one used, so it is still the held item.
        assertEquals("shelf-10", held("book_id"));

        // Sneaking with a book opens the list; the wheel scrolls it by a row; right-click takes that row's book back.
        act("sneak on");
        assertTrue(act("useon " + SHELF).contains("[screen] SmartBookshelfScreen \"Smart Bookshelf\""));
        // After one row of scrolling, row 0 shows the shelf's second book, Book 2.
        act("scroll 427 200 -1");
        // From 8 blocks or more away, the shelf keeps the book.
        game.getPlayer().m_6034_(0.5, 64.0, 11.5);
        act(ROW_0_RIGHT);
        assertTrue(act("block " + SHELF).contains("[books=9,facing=north]"));
        game.getPlayer().m_6034_(0.5, 64.0, 0.5);
        // The list is reopened and scrolled again, so row 0 is again Book 2.
        act("useon " + SHELF, "scroll 427 200 -1");
        String taken = act(ROW_0_RIGHT);
        assertTrue(taken.contains("[chat] ✓ Book taken! (8/9)") && taken.contains("[screen] closed"), taken);
        assertTrue(act("inv").contains("slot 1: smartbooks:smart_book_red x1 name=\"Book 2\""));
        assertTrue(act("block " + SHELF).contains("[books=8,facing=north]"));

        // With the inventory full, the book stays on the shelf.
        act("give smartbooks:smart_book_blue 34", "useon " + SHELF);
        assertTrue(act(ROW_0_RIGHT).contains("[chat] Inventory is full!"));
        assertTrue(act("block " + SHELF).contains("[books=8,facing=north]"));

        // Holding something else (a blank book), the shelf opens too; left-click opens the book in the reader.
        act("sneak off", "select 2", "useon " + SHELF);
        assertTrue(act("inv").contains("slot 2 (held): smartbooks:smart_book_blue x1 name=\"Smart Book\" (gold) foil=false tag=none"));
        assertTrue(act(ROW_0_LEFT).contains("[screen] SmartBookReaderScreen"));

        // The books survive leaving and coming back to the world; breaking the shelf drops them with all their data.
        String world = game.getServer().m_129843_(LevelResource.f_78182_).toFile().getName();
        game.close();
        game = new GameSession(new File("."), world, GameSession.DEFAULT_PLAYER, GameSession.DEFAULT_WIDTH,
                GameSession.DEFAULT_HEIGHT);
        assertTrue(act("block " + SHELF).contains("[books=8,facing=north]"));
        act("break " + SHELF);
        String dropped = act("entities");
        for (int i = 1; i <= 9; i++) {
            // Book 2 was taken back, so only the eight others drop, each with its full tag, at the
            // centre of the shelf's block.
            assertEquals(i != 2, dropped.contains("entity item 1 smartbooks:smart_book_red at 0.5 64.5 2.5 tag=" + book(i)), dropped);
        }
    }

    private static String book(int i) {
        return "{book_id:\"shelf-" + i + "\",title:\"Book " + i + "\",author:\"Ann\",pages_count:" + i + ",signed:0b,note:\"kept\"}";
    }
}
