/*
 * Checks that the client and server book folders from BookStorage stay inside their books
 * directory whatever id is given. The same check runs on config/smartbooks/books and on the
 * world's smartbooks/books. A random UUID tag gives each run names that no earlier run created.
 */
package io.oblavio.smartbooks.book;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import io.oblavio.smartbooks.GameSessionTestBase;
import net.minecraft.world.level.storage.LevelResource;

class BookStorageTest extends GameSessionTestBase {
    @Test
    void bookDirsRefuseIdsThatLeaveTheirFolder() throws IOException {
        File clientBooks = new File("config/smartbooks/books");
        File serverBooks = new File(game.getServer().m_129843_(LevelResource.f_78182_).toFile(), "smartbooks/books");
        check(clientBooks, BookStorage::getClientBookDir);
        check(serverBooks, id -> BookStorage.getServerBookDir(game.getServer(), id));
    }

    private static void check(File books, Function<String, File> dirOf) throws IOException {
        // Canonical path plus a trailing separator, so a sibling folder such as books2 cannot pass
        // the prefix comparison.
        String base = books.getCanonicalPath() + File.separator;
        String tag = UUID.randomUUID().toString();
        // A plain id gives a folder named after it directly under books, and the call itself
        // creates it, since isDirectory is asserted straight away.
        File inside = dirOf.apply(tag);
        assertTrue(inside.isDirectory() && inside.getCanonicalPath().equals(base + tag), inside.getPath());
        // Both ids climb out of books, and each must throw IllegalArgumentException before any
        // folder is made, as the next check confirms for books2.
        for (String id : new String[]{"..", "../books2/" + tag}) {
            assertThrows(IllegalArgumentException.class, () -> dirOf.apply(id), id);
        }
        assertFalse(new File(books.getParentFile(), "books2/" + tag).exists());
        // An absolute id is refused or kept inside the folder (on Unix it is read as relative to it).
        File outside = new File(books.getParentFile(), "abs" + tag);
        // Either outcome is accepted; in both cases the folder outside books must not exist
        // afterwards.
        try {
            assertTrue(dirOf.apply(outside.getAbsolutePath()).getCanonicalPath().startsWith(base));
        } catch (IllegalArgumentException refused) {
            // refused: fine
        }
        assertFalse(outside.exists());
    }
}
