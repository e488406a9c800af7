/*
 * Calls BookNetwork's chunk handlers directly, without packets, to check that the pieces of a
 * book's JSON header and of its page images are joined back in index order. Each transfer is named
 * by the book id plus |header or |page|n, and every chunk carries its index and the total count.
 * On the server the joined data reaches the world's book folder only after a tick runs the queued
 * work, and the header also updates the held book item. On the client the data is stored without a
 * tick.
 */
package io.oblavio.smartbooks.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import io.oblavio.smartbooks.GameSessionTestBase;
import io.oblavio.smartbooks.book.BookStorage;

/** The chunked transfers of book headers and pages, joined again on the server and on the client. */
class ChunkReassemblyTest extends GameSessionTestBase {
    static byte[][] split(String text, int n) {
        byte[] all = text.getBytes(StandardCharsets.UTF_8);
        byte[][] parts = new byte[n][];
        // Cuts the UTF-8 bytes into n near-equal parts by integer division; 10 bytes into 3 gives
        // 0..3, 3..6 and 6..10, so no byte is lost or repeated.
        for (int i = 0; i < n; i++) parts[i] = Arrays.copyOfRange(all, all.length * i / n, all.length * (i + 1) / n);
        return parts;
    }

    /**
     * The stored JSON is compared as exact text, so this string must come back unchanged after
     * storage.
     */
    static String bookJson(String id, String title) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"author\":\"Dev\",\"signed\":false,\"pages\":[]}";
    }

    private void toServer(String transferId, int index, int total, byte[] data) {
        BookNetwork.handleChunkOnServer(game.getServer(), game.getPlayer(), transferId, index, total, data);
    }

    /** The server's book.json once the server has run its queued work (null while there is none). */
    private String serverJson(String id) {
        // loadBookJson gives null while the book has no stored JSON yet.
        act("tick");
        return BookStorage.loadBookJson(BookStorage.getServerBookDir(game.getServer(), id));
    }

    @Test
    void serverJoinsChunksOutOfOrderIntoTheBookAndTheHeldItem() {
        String id = UUID.randomUUID().toString();
        act("give smartbooks:smart_book_blue{book_id:\"" + id + "\"}");
        String json = bookJson(id, "Chunked");
        byte[][] parts = split(json, 3);
        toServer(id + "|header", 0, 3, parts[0]);
        toServer(id + "|header", 2, 3, parts[2]);
        // With chunk 1 still missing, nothing is stored even after a tick.
        assertNull(serverJson(id));
        toServer(id + "|header", 1, 3, parts[1]);
        assertEquals(json, serverJson(id));

        // Page 1 arrives in two chunks and must be stored byte for byte, without being decoded as
        // an image.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        toServer(id + "|page|1", 0, 2, Arrays.copyOfRange(png, 0, 3));
        toServer(id + "|page|1", 1, 2, Arrays.copyOfRange(png, 3, png.length));
        act("tick");
        assertArrayEquals(png, BookStorage.loadPageImage(BookStorage.getServerBookDir(game.getServer(), id), 1));
        assertEquals("Chunked", held("title"));
        // The held item now has the header's title and a pages_count of 2 after page index 1 was
        // stored, although the header's pages list is empty.
        assertEquals("2", held("pages_count"));
    }

    @Test
    void serverRestartsStaleTransfersAndIgnoresInvalidChunks() {
        act("give smartbooks:smart_book_red");
        String id = UUID.randomUUID().toString();
        String transfer = id + "|header";
        byte[][] stale = split(bookJson(id, "Stale"), 3);
        byte[][] fresh = split(bookJson(id, "Fresh"), 3);
        // Chunk 0 starts the transfer again: the stale chunk 2 is not joined to the new chunks.
        toServer(transfer, 0, 3, stale[0]);
        toServer(transfer, 2, 3, stale[2]);
        toServer(transfer, 0, 3, fresh[0]);
        toServer(transfer, 1, 3, fresh[1]);
        // Only chunks 0 and 1 of the fresh transfer are held, so nothing is written yet.
        assertNull(serverJson(id));
        // Indexes outside 0..total-1 are ignored and leave the transfer as it was.
        toServer(transfer, 3, 3, stale[1]);
        toServer(transfer, -1, 3, stale[1]);
        toServer(transfer, 2, 3, fresh[2]);
        // The out-of-range chunks were dropped, so the stored JSON is exactly the fresh one.
        assertEquals(bookJson(id, "Fresh"), serverJson(id));

        // A changed total starts the transfer again too.
        String other = UUID.randomUUID().toString();
        byte[][] two = split(bookJson(other, "Two"), 2);
        toServer(other + "|header", 0, 3, stale[0]);
        // The changed total restarts the transfer with only this chunk 1, which is not enough to
        // finish it.
        toServer(other + "|header", 1, 2, two[1]);
        assertNull(serverJson(other));
        // Chunk 0 restarts it again, so chunk 1 has to be sent once more after it.
        toServer(other + "|header", 0, 2, two[0]);
        toServer(other + "|header", 1, 2, two[1]);
        assertEquals(bookJson(other, "Two"), serverJson(other));

        // A new transfer drops the player's unfinished one; the items looked through keep no tag.
        String left = UUID.randomUUID().toString();
        byte[][] three = split(bookJson(left, "Left"), 3);
        toServer(left + "|header", 0, 3, three[0]);
        // A one-chunk transfer completes at once and replaces left's unfinished transfer, so
        // left's later chunks 1 and 2 never join chunk 0.
        toServer(id + "|header", 0, 1, bookJson(id, "Next").getBytes(StandardCharsets.UTF_8));
        toServer(left + "|header", 1, 3, three[1]);
        toServer(left + "|header", 2, 3, three[2]);
        assertNull(serverJson(left));
        assertEquals(bookJson(id, "Next"), serverJson(id));
        assertTrue(act("inv").contains("slot 0 (held): smartbooks:smart_book_red x1 name=\"Smart Book\" (gold) foil=false tag=none"));
    }

    @Test
    void clientJoinsChunksOutOfOrderAndStoresThePayload() {
        String id = UUID.randomUUID().toString();
        String json = bookJson(id, "Synced");
        byte[][] parts = split(json, 3);
        File dir = BookStorage.getClientBookDir(id);
        BookNetwork.handleChunkOnClient(id + "|header", 0, 3, parts[0]);
        BookNetwork.handleChunkOnClient(id + "|header", 2, 3, parts[2]);
        // The client also waits for all three chunks before it stores the header.
        assertNull(BookStorage.loadBookJson(dir));
        BookNetwork.handleChunkOnClient(id + "|header", 1, 3, parts[1]);
        assertEquals(json, BookStorage.loadBookJson(dir));

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 9};
        // A page transfer with a total of 1 is finished by its only chunk and is stored as page
        // 0's image.
        BookNetwork.handleChunkOnClient(id + "|page|0", 0, 1, png);
        assertArrayEquals(png, BookStorage.loadPageImage(dir, 0));
    }
}
