/*
 * Exercises the bookshelf block entity on its own, outside any world: adding books, the nine-book
 * limit, removing by id, the JSON list of entries, and rebuilding item stacks from stored entries.
 * Each book is a red smart-book stack whose tag comes from SNBT, so every case controls exactly
 * which tag keys exist. A shelf's contents pass to a second instance through m_187482_ and
 * m_142466_. restoreStack turns a stored BookEntry back into an ItemStack and falls back when the
 * entry's item id or SNBT cannot be used.
 */
package io.oblavio.smartbooks.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import io.oblavio.smartbooks.GameSessionTestBase;
import io.oblavio.smartbooks.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;

class BookshelfBlockEntityTest extends GameSessionTestBase {
    /**
     * An empty shelf at a fixed position, with the block state that m_49966_ returns for the smart
     * bookshelf block; the position plays no part in these checks.
     */
    private static BookshelfBlockEntity shelf() {
        return new BookshelfBlockEntity(new BlockPos(0, 64, 0), ModBlocks.SMART_BOOKSHELF_SUPPLIER.get().m_49966_());
    }

    /**
     * TagParser throws a checked exception on malformed SNBT, hence the throws clause.
     */
    private static ItemStack book(String snbt) throws Exception {
        ItemStack stack = new ItemStack(ModItems.SMART_BOOK_RED_SUPPLIER.get());
        stack.m_41751_(TagParser.m_129359_(snbt));
        return stack;
    }

    @Test
    void shelfKeepsFullBooksThroughSaveAndLoadAndHoldsNine() throws Exception {
        BookshelfBlockEntity shelf = shelf();
        // A book with no book_id is refused, so addBook returns false and the shelf stays empty.
        assertFalse(shelf.addBook(book("{title:\"No id\"}")));
        ItemStack stored = book("{book_id:\"b0\",title:\"Red\",author:\"Dev\",pages_count:3,signed:1b,theme:\"dark\"}");
        assertTrue(shelf.addBook(stored));

        BookshelfBlockEntity loaded = shelf();
        // The second shelf starts empty and gets its books only from what m_187482_ returned for
        // the first, so the single entry seen next came through that tag.
        loaded.m_142466_(shelf.m_187482_());
        assertEquals(1, loaded.getBooks().size());
        ItemStack back = BookshelfBlockEntity.restoreStack(loaded.getBooks().get(0));
        assertSame(stored.m_41720_(), back.m_41720_());
        // The whole tag is compared as text, so every key must come back unchanged, including
        // theme, which has no field of its own in BookEntry.
        assertEquals(stored.m_41783_().toString(), back.m_41783_().toString());

        // Adds b1 up to MAX_BOOKS minus one, on top of the loaded b0, which makes MAX_BOOKS books
        // in all; the checked size of 9 shows MAX_BOOKS is 9, so b9 is one too many.
        for (int i = 1; i < BookshelfBlockEntity.MAX_BOOKS; i++) assertTrue(loaded.addBook(book("{book_id:\"b" + i + "\"}")));
        assertFalse(loaded.addBook(book("{book_id:\"b9\"}")));
        assertEquals(9, loaded.getBooks().size());
        // Reading an empty tag leaves no books, so the earlier list is replaced rather than
        // merged.
        loaded.m_142466_(new CompoundTag());
        assertEquals(0, loaded.getBooks().size());
    }

    @Test
    void takingOneOfTwoCopiesLeavesItsTwinAndTheListTellsSigned() throws Exception {
        BookshelfBlockEntity shelf = shelf();
        // Two entries share the id twin; removeBook takes out only one of them, and the remaining
        // twin still comes before other.
        for (int i = 0; i < 2; i++) shelf.addBook(book("{book_id:\"twin\",signed:1b}"));
        shelf.addBook(book("{book_id:\"other\"}"));
        assertTrue(shelf.removeBook("twin"));
        assertEquals("[twin, other]", shelf.getBooks().stream().map(e -> e.bookId).toList().toString());
        // These books have no title or author keys, so both serialize as empty strings; itemId
        // comes from the stack's item and signed from the tag's signed flag.
        assertTrue(shelf.serializeBookList().contains("\"bookId\":\"twin\",\"title\":\"\",\"author\":\"\","
                + "\"itemId\":\"smartbooks:smart_book_red\",\"signed\":true"), shelf.serializeBookList());
    }

    @Test
    void restoreStackFallsBackOnBadSnbtAndUnknownItems() {
        // The SNBT stops after book_id:, so it cannot be parsed; restoreStack still builds a stack
        // of the entry's item and fills book_id, title and author from the entry's own fields.
        ItemStack bad = BookshelfBlockEntity.restoreStack(
                new BookshelfBlockEntity.BookEntry("b1", "Title", "Author", "smartbooks:smart_book_red", "{book_id:"));
        assertSame(ModItems.SMART_BOOK_RED_SUPPLIER.get(), bad.m_41720_());
        assertEquals("b1|Title|Author", bad.m_41783_().m_128461_("book_id") + "|" + bad.m_41783_().m_128461_("title")
                + "|" + bad.m_41783_().m_128461_("author"));

        // An item id with no registered item falls back to ModItems.defaultSupplier's item, and
        // with an empty SNBT string m_41783_ gives null.
        ItemStack unknown = BookshelfBlockEntity.restoreStack(
                new BookshelfBlockEntity.BookEntry("b2", "Title", "Author", "nomod:gone", ""));
        assertSame(ModItems.defaultSupplier().get(), unknown.m_41720_());
        assertNull(unknown.m_41783_());
    }
}
