package io.oblavio.smartbooks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LoadTest extends GameSessionTestBase {
    @Test
    void toolsTabHoldsTheBooksAndTheShelf() {
        String tab = act("tab");
        for (String id : new String[]{"smart_book_blue", "smart_book_lime", "smart_book_green", "smart_book_yellow",
                "smart_book_red", "smart_bookshelf"}) {
            assertTrue(tab.contains("smartbooks:" + id), tab);
        }
    }
}
