/*
 * Carries smart book traffic between client and server. On the server, a publish arrives as
 * chunked transfers that handleChunkOnServer reassembles and dispatches by transferId suffix. A
 * header is stored only when the stored copy is unsigned and the player holds the book or passes
 * the author check, and acceptance is recorded per player in acceptedPublishes, which later page
 * transfers must match. Sync requests answer with the stored JSON or "NOT_FOUND". On the client,
 * reassembled headers and pages are written to the client book directory and reported through the
 * sync callback. Screens open through handlers registered by the setters; with none registered,
 * those calls do nothing.
 */
package io.oblavio.smartbooks.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.oblavio.smartbooks.Constants;
import io.oblavio.smartbooks.block.BookshelfBlockEntity;
import io.oblavio.smartbooks.book.BookData;
import io.oblavio.smartbooks.book.BookStorage;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class BookNetwork {

    /**
     * Identifiers in the smartbooks namespace, one for each kind of message.
     */
    public static final ResourceLocation PUBLISH_HEADER = new ResourceLocation("smartbooks", "publish_header");
    public static final ResourceLocation PUBLISH_PAGE = new ResourceLocation("smartbooks", "publish_page");
    public static final ResourceLocation PUBLISH_CHUNK = new ResourceLocation("smartbooks", "publish_chunk");
    public static final ResourceLocation SYNC_HEADER = new ResourceLocation("smartbooks", "sync_header");
    public static final ResourceLocation SYNC_PAGE = new ResourceLocation("smartbooks", "sync_page");
    public static final ResourceLocation REQUEST_SYNC = new ResourceLocation("smartbooks", "request_sync");
    public static final ResourceLocation OPEN_SCREEN = new ResourceLocation("smartbooks", "open_screen");
    public static final ResourceLocation SYNC_CHUNK = new ResourceLocation("smartbooks", "sync_chunk");
    public static final ResourceLocation OPEN_SHELF = new ResourceLocation("smartbooks", "open_shelf");
    public static final ResourceLocation SHELF_TAKE_BOOK = new ResourceLocation("smartbooks", "shelf_take_book");

    // Hook for client-side screen opening
    private static ClientScreenHandler screenHandler = null;

    /**
     * Replaces any earlier handler; passing null turns screen opening off again.
     */
    public static void setScreenHandler(ClientScreenHandler h) {
        screenHandler = h;
    }

    /**
     * With no handler registered, the request is dropped without any message.
     */
    public static void handleOpenScreenOnClient(InteractionHand hand, boolean edit, String bookId) {
        if (screenHandler != null) {
            screenHandler.handleOpenScreen(hand, edit, bookId);
        }
    }

    // ---- Shelf screen handler (client only) ----
    private static ShelfScreenHandler shelfScreenHandler = null;

    public static void setShelfScreenHandler(ShelfScreenHandler h) {
        shelfScreenHandler = h;
    }

    /**
     * Same pattern as the book screen: the shelf screen opens only if a handler was registered.
     */
    public static void handleOpenShelfOnClient(BlockPos pos, String bookListJson) {
        if (shelfScreenHandler != null) shelfScreenHandler.handleOpenShelf(pos, bookListJson);
    }

    /** Handles a request from the client to take one book from the shelf and add it to the player's inventory. */
    public static void handleTakeBookFromShelf(MinecraftServer server, ServerPlayer player,
                                                BlockPos pos, String bookId) {
        // The lookup, inventory change and block update all run inside a task handed to the
        // server's execute queue.
        server.execute(() -> {
            net.minecraft.world.level.block.entity.BlockEntity be = player.m_9236_().m_7702_(pos);
            // Any block other than a bookshelf block entity at pos ends the request silently.
            if (!(be instanceof BookshelfBlockEntity shelf)) return;
            // Only a shelf within reach, as for any container the player uses
            if (player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 64.0) return;

            // Find the entry
            BookshelfBlockEntity.BookEntry entry = null;
            // Linear search where the first entry with a matching bookId wins.
            for (BookshelfBlockEntity.BookEntry e : shelf.getBooks()) {
                if (e.bookId.equals(bookId)) { entry = e; break; }
            }
            // An id not on the shelf ends the request with no message to the player.
            if (entry == null) return;

            ItemStack stack = BookshelfBlockEntity.restoreStack(entry);
            // The stack is rebuilt before insertion, and the shelf loses the book only when
            // m_36054_ returns true; otherwise the shelf is unchanged and the player is told the
            // inventory is full.
            if (player.m_150109_().m_36054_(stack)) {
                shelf.removeBook(bookId);
                shelf.m_6596_();
                // Update BlockState so client re-renders the book count
                net.minecraft.world.level.block.state.BlockState curState =
                        player.m_9236_().m_8055_(pos);
                // The count after removal feeds both the block state and the message; for example,
                // a shelf holding 5 books reports 4 out of MAX_BOOKS.
                int newCount = shelf.getBooks().size();
                // Only a state that has the BOOKS property gets the new count; any other state is
                // written back unchanged.
                player.m_9236_().m_7731_(pos, curState.m_61138_(io.oblavio.smartbooks.block.BookshelfBlock.BOOKS)
                        ? curState.m_61124_(io.oblavio.smartbooks.block.BookshelfBlock.BOOKS, newCount)
                        : curState, 3);

                player.m_213846_(Component.m_237113_("✓ Book taken! (" + newCount + "/" + BookshelfBlockEntity.MAX_BOOKS + ")"));
            } else {
                player.m_213846_(Component.m_237113_("Inventory is full!"));
            }
        });
    }

    /**
     * Client-side hook that opens the book screen for a hand, in edit or read mode.
     */
    public interface ClientScreenHandler {
        void handleOpenScreen(InteractionHand hand, boolean edit, String bookId);
    }

    public interface ShelfScreenHandler {
        void handleOpenShelf(BlockPos pos, String bookListJson);
    }

    // ---- Book sync callback (fired on the client when a book is received) ----
    public interface BookSyncCallback {
        /**
         * Fires after a header is saved on the client, and also after a "NOT_FOUND" reply, so a
         * waiting screen can go on either way.
         */
        void onBookSynced(String bookId);
        /**
         * Has an empty default, so implementers that only care about headers need not override it.
         */
        default void onPageSynced(String bookId, int pageIndex) {}
    }

    /**
     * Only one callback is kept; setSyncCallback replaces it.
     */
    private static BookSyncCallback syncCallback = null;

    /** Register a callback that fires whenever a book header/pages arrive on the client. */
    public static void setSyncCallback(BookSyncCallback callback) {
        syncCallback = callback;
    }

    /**
     * Searches in a fixed order: main hand, off hand, the cursor stack, every inventory slot by
     * index, then every slot of the open menu, and returns the first stack whose book_id matches.
     * Callers write into the returned stack's tag and then resync the menu. If nothing matches,
     * the empty stack f_41583_ is returned, which callers test with m_41619_.
     */
    public static ItemStack findBookItemStack(ServerPlayer player, String bookId) {
        ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
        // The m_41782_ check comes before m_41783_, so the tag read here is never made on a stack
        // without a tag.
        if (!stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128461_("book_id").equals(bookId))
            return stack;
        stack = player.m_21120_(InteractionHand.OFF_HAND);
        if (!stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128461_("book_id").equals(bookId))
            return stack;
        // Cursor stack (held in mouse while moving slots)
        stack = player.f_36096_.m_142621_();
        if (!stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128461_("book_id").equals(bookId))
            return stack;
        for (int i = 0; i < player.m_150109_().m_6643_(); ++i) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (!s.m_41619_() && s.m_41782_() && s.m_41783_().m_128461_("book_id").equals(bookId))
                return s;
        }
        // Scan all open container menu slots (chest, furnace, anvil, etc.)
        for (net.minecraft.world.inventory.Slot slot : player.f_36096_.f_38839_) {
            ItemStack s = slot.m_7993_();
            if (!s.m_41619_() && s.m_41782_() && s.m_41783_().m_128461_("book_id").equals(bookId))
                return s;
        }
        return ItemStack.f_41583_;
    }

    // ---- Server-side handlers ----

    public static void handlePublishHeaderOnServer(MinecraftServer server, ServerPlayer player, String bookId, String json) {
        // Runs on the server's execute queue, after any chunk reassembly has finished.
        server.execute(() -> {
            // Clears the player's previous acceptance first, so a header rejected below also stops
            // pages meant for a book accepted earlier.
            acceptedPublishes.remove(player.m_20148_());
            File serverBookDir = BookStorage.getServerBookDir(server, bookId);
            // A copy already stored as signed is rejected before the held items are even searched.
            if (isSignedOnServer(serverBookDir)) {
                // A signed book's stored content is final
                Constants.LOG.warn("Player " + player.m_7755_().getString() + " tried to edit a signed book: " + bookId);
                return;
            }
            // isAuthorOnServer also returns true when nothing is stored yet, so the first publish
            // of a book id is accepted without a held copy.
            ItemStack stack = findBookItemStack(player, bookId);
            // Only a player who holds a copy of the book, or its author, may replace the stored copy
            if (stack.m_41619_() && !isAuthorOnServer(serverBookDir, player)) {
                Constants.LOG.warn("Player " + player.m_7755_().getString() + " tried to edit a book they don't hold: " + bookId);
                return;
            }
            // The JSON is saved and only then recorded as accepted, which lets the page transfers
            // that follow through the gate in handlePublishPageOnServer.
            BookStorage.saveBookJson(serverBookDir, json);
            acceptedPublishes.put(player.m_20148_(), bookId);
            // Also update the matching item stack the player holds
            if (!stack.m_41619_()) {
                CompoundTag tag = stack.m_41784_();
                // By this point the JSON is already saved and the acceptance recorded; only the
                // item tags are left as they were.
                if (tag.m_128471_("signed")) {
                    // Leave the item tags unchanged if already signed
                    Constants.LOG.warn("Player " + player.m_7755_().getString() + " tried to edit a signed book: " + bookId);
                    return;
                }
                try {
                    JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
                    // Only keys present in the JSON overwrite tags, and pages_count becomes the
                    // length of the pages array; for example, 3 page entries give 3.
                    if (obj.has("title")) tag.m_128359_("title", obj.get("title").getAsString());
                    if (obj.has("author")) tag.m_128359_("author", obj.get("author").getAsString());
                    if (obj.has("signed")) tag.m_128379_("signed", obj.get("signed").getAsBoolean());
                    if (obj.has("pages")) tag.m_128405_("pages_count", obj.getAsJsonArray("pages").size());
                    // Propagate signed state to dropped ItemEntity stacks
                    boolean nowSigned = obj.has("signed") && obj.get("signed").getAsBoolean();
                    if (nowSigned) patchDroppedItemEntities(server, bookId, tag);
                } catch (Exception ex) {
                    // Tags written before a parse failure stay on the item, and the menu is still
                    // resynced afterwards.
                    Constants.LOG.error("Failed to parse publish json for item stack tags", ex);
                }
                // Force client to see the updated item tags immediately
                player.f_36096_.m_38946_();
            }
        });
    }

    /** Returns true if the book JSON stored on the server marks the book as signed. */
    private static boolean isSignedOnServer(File serverBookDir) {
        // Returns false for a missing, empty or unparsable stored file, so such a file never
        // blocks a publish.
        String stored = BookStorage.loadBookJson(serverBookDir);
        if (stored == null || stored.isEmpty()) return false;
        try {
            JsonObject obj = new JsonParser().parse(stored).getAsJsonObject();
            return obj.has("signed") && obj.get("signed").getAsBoolean();
        } catch (Exception ex) {
            return false;
        }
    }

    /** Returns true if the server stores no copy of the book, or one whose author is the player. */
    private static boolean isAuthorOnServer(File serverBookDir, ServerPlayer player) {
        // Returns true when nothing is stored, and false when the stored JSON is unparsable or has
        // no author; otherwise it compares the stored author with the same name string that
        // SmartBookItem writes into the author tag.
        String stored = BookStorage.loadBookJson(serverBookDir);
        if (stored == null || stored.isEmpty()) return true;
        try {
            JsonObject obj = new JsonParser().parse(stored).getAsJsonObject();
            return obj.has("author") && obj.get("author").getAsString().equals(player.m_7755_().getString());
        } catch (Exception ex) {
            return false;
        }
    }

    /** When a book is signed, any item entities with the same book_id on the ground
     *  get a copy of the updated tag. */
    private static void patchDroppedItemEntities(MinecraftServer server, String bookId,
                                                  CompoundTag updatedTag) {
        // Walks every level returned by m_129785_ and every entity of type f_20461_; the filter e
        // -> true keeps them all.
        for (net.minecraft.server.level.ServerLevel level : server.m_129785_()) {
            for (net.minecraft.world.entity.Entity entity
                    : level.m_143280_(net.minecraft.world.entity.EntityType.f_20461_, e -> true)) {
                if (entity instanceof net.minecraft.world.entity.item.ItemEntity itemEntity) {
                    ItemStack s = itemEntity.m_32055_();
                    CompoundTag t = s.m_41783_();
                    // Matches dropped stacks by book_id alone, so every dropped copy of the book
                    // is patched.
                    if (t != null && bookId.equals(t.m_128461_("book_id"))) {
                        // Replace the dropped stack's tag with the updated one
                        s.m_41751_(updatedTag.m_6426_());
                        itemEntity.m_32045_(s);
                    }
                }
            }
        }
    }

    /** The book whose header each player published last, if the server accepted it: its pages follow. */
    private static final Map<java.util.UUID, String> acceptedPublishes = new ConcurrentHashMap<>();

    /**
     * A page is saved only if acceptedPublishes holds this bookId for the player, which is set
     * only after handlePublishHeaderOnServer stored that header, so the header must be processed
     * before its pages.
     */
    public static void handlePublishPageOnServer(MinecraftServer server, ServerPlayer player, String bookId, int pageIndex, byte[] bytes) {
        server.execute(() -> {
            // Pages are taken only as part of a publish whose header was accepted, so a signed or
            // another player's book keeps its page images
            if (!bookId.equals(acceptedPublishes.get(player.m_20148_()))) return;
            // Each page image is saved under the server book directory by its index.
            File serverBookDir = BookStorage.getServerBookDir(server, bookId);
            BookStorage.savePageImage(serverBookDir, pageIndex, bytes);
            // Also update the pages count in the book NBT
            ItemStack stack = findBookItemStack(player, bookId);
            if (!stack.m_41619_()) {
                CompoundTag t = stack.m_41784_();
                // pages_count only grows: with a count of 2, page index 4 raises it to 5, while
                // page index 0 leaves a count of 3 unchanged.
                t.m_128405_("pages_count", Math.max(t.m_128451_("pages_count"), pageIndex + 1));
                player.f_36096_.m_38946_();
            }
        });
    }

    // ---- Client-side handlers ----

    public static void handleSyncHeaderOnClient(String bookId, String json) {
        // "NOT_FOUND" is the reply from handleRequestSyncOnServer when the server stores nothing.
        // The client then uploads its own local copy, if it has one, through NetworkSender.
        if ("NOT_FOUND".equals(json)) {
            File clientBookDir = BookStorage.getClientBookDir(bookId);
            String localJson = BookStorage.loadBookJson(clientBookDir);
            if (localJson != null && !localJson.isEmpty()) {
                try {
                    BookData localBook = new Gson().fromJson(localJson, BookData.class);
                    if (localBook != null) NetworkSender.sendPublishBook(localBook);
                } catch (Exception ex) {
                    Constants.LOG.error("Failed to parse and upload local book " + bookId, ex);
                }
            }
            // The callback fires even when nothing was uploaded, so listeners waiting on the book
            // are not left hanging.
            if (syncCallback != null) syncCallback.onBookSynced(bookId);
            return;
        }

        File clientBookDir = BookStorage.getClientBookDir(bookId);
        // A real header overwrites the client's copy before listeners are told.
        BookStorage.saveBookJson(clientBookDir, json);
        if (syncCallback != null) syncCallback.onBookSynced(bookId);
    }

    public static void handleSyncPageOnClient(String bookId, int pageIndex, byte[] bytes) {
        File clientBookDir = BookStorage.getClientBookDir(bookId);
        BookStorage.savePageImage(clientBookDir, pageIndex, bytes);
        // Reported for each page separately, after its image is written.
        if (syncCallback != null) syncCallback.onPageSynced(bookId, pageIndex);
    }

    /**
     * Works on the server's execute queue, like the publish handlers.
     */
    public static void handleRequestSyncOnServer(MinecraftServer server, ServerPlayer player, String bookId) {
        server.execute(() -> {
            File serverBookDir = BookStorage.getServerBookDir(server, bookId);
            String json = BookStorage.loadBookJson(serverBookDir);
            if (json != null && !json.isEmpty()) {
                // The page count comes from the stored pages array; if parsing fails, the error is
                // logged and the JSON is still sent, with a count of 0.
                int pagesCount = 0;
                try {
                    JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
                    if (obj.has("pages")) {
                        pagesCount = obj.getAsJsonArray("pages").size();
                    }
                } catch (Exception ex) {
                    Constants.LOG.error("Failed to parse book json for pages count", ex);
                }
                ServerNetworkSender.syncBookToPlayer(player, bookId, json, pagesCount);
            } else {
                // Nothing stored, or an empty file, gives the "NOT_FOUND" sentinel with 0 pages.
                ServerNetworkSender.syncBookToPlayer(player, bookId, "NOT_FOUND", 0);
            }
        });
    }
    // ---- Payload chunking reassembly (server side) ----
    private static final Map<String, Map<Integer, byte[]>> pendingChunks = new ConcurrentHashMap<>();
    /**
     * Keyed the same way as pendingChunks, by player UUID, an underscore and the transferId; it
     * stores the chunk total each transfer announced.
     */
    private static final Map<String, Integer> pendingTotals = new ConcurrentHashMap<>();

    /**
     * Reassembles chunks sent by the client before publishing. All state lives in the two shared
     * maps, which are cleared per player whenever a transfer starts over.
     */
    public static void handleChunkOnServer(MinecraftServer server, ServerPlayer player, String transferId, int chunkIndex, int totalChunks, byte[] chunkData) {
        // Bad indices, a non-positive total or null data are dropped before any state changes.
        if (totalChunks <= 0 || chunkIndex < 0 || chunkIndex >= totalChunks || chunkData == null) {
            return;
        }
        // For example, transfer "abc|header" from a player becomes "<uuid>_abc|header".
        String key = player.m_20148_().toString() + "_" + transferId;
        Map<Integer, byte[]> chunks = pendingChunks.get(key);
        Integer knownTotal = pendingTotals.get(key);
        // Starts over on chunk 0, on an unknown key, or when the announced total changes; for
        // example, chunk 1 claiming 4 chunks while 3 were known resets the transfer.
        if (chunkIndex == 0 || chunks == null || knownTotal == null || knownTotal.intValue() != totalChunks) {
            // New transfer, or out of sync / stale: reinitialize. A client sends one transfer after
            // the other, so the player's unfinished ones are dropped.
            String playerPrefix = player.m_20148_().toString() + "_";
            // Drops every unfinished transfer of this player, including this key, before a fresh
            // map is stored.
            pendingChunks.keySet().removeIf(k -> k.startsWith(playerPrefix));
            pendingTotals.keySet().removeIf(k -> k.startsWith(playerPrefix));
            chunks = new ConcurrentHashMap<>();
            pendingChunks.put(key, chunks);
            pendingTotals.put(key, totalChunks);
        }

        // A repeated index overwrites its entry without raising the map size, so duplicates cannot
        // fake completion.
        chunks.put(chunkIndex, chunkData);

        // Check completeness
        boolean complete = chunks.size() >= totalChunks;

        // Indices are bounded to [0, totalChunks) and the map is reset whenever the total changes,
        // so size reaching the total means every index is present.
        if (complete) {
            // Entries are removed before assembly, so a transfer that fails below is discarded
            // rather than retried.
            pendingChunks.remove(key);
            pendingTotals.remove(key);
            // Summed as a long so that a total beyond Integer.MAX_VALUE is caught at the next
            // check.
            long totalSize = 0;
            for (int i = 0; i < totalChunks; i++) {
                byte[] c = chunks.get(i);
                if (c == null) return;
                totalSize += c.length;
            }
            if (totalSize > Integer.MAX_VALUE) return;
            // Chunks are copied in index order; for example, chunks of 3, 3 and 2 bytes give an
            // 8-byte array filled at offsets 0, 3 and 6.
            byte[] fullData = new byte[(int) totalSize];
            int destPos = 0;
            for (int i = 0; i < totalChunks; i++) {
                byte[] c = chunks.get(i);
                System.arraycopy(c, 0, fullData, destPos, c.length);
                destPos += c.length;
            }

            try {
                // Transfer ids take the form "<bookId>|header" or "<bookId>|page|<index>"; for
                // example, "abc|page|2" saves page 2 of book abc, and any other form is ignored.
                if (transferId.endsWith("|header")) {
                    String bookId = transferId.split("\\|")[0];
                    String json = new String(fullData, java.nio.charset.StandardCharsets.UTF_8);
                    handlePublishHeaderOnServer(server, player, bookId, json);
                } else if (transferId.contains("|page|")) {
                    String[] parts = transferId.split("\\|");
                    String bookId = parts[0];
                    // A non-numeric index throws here and is logged by the catch below.
                    int pageIndex = Integer.parseInt(parts[2]);
                    handlePublishPageOnServer(server, player, bookId, pageIndex, fullData);
                }
            } catch (Exception ex) {
                Constants.LOG.error("Failed to process reassembled payload for " + transferId, ex);
            }
        }
    }

    // ---- Payload chunking reassembly (client side) ----
    private static final Map<String, byte[][]> clientPendingChunks = new ConcurrentHashMap<>();

    /**
     * Client-side counterpart of handleChunkOnServer, keyed only by transferId and holding chunks
     * in an array sized by totalChunks.
     */
    public static void handleChunkOnClient(String transferId, int chunkIndex, int totalChunks, byte[] chunkData) {
        byte[][] chunks;
        // Chunk 0 always starts a new array, discarding any partial transfer with the same id.
        if (chunkIndex == 0) {
            chunks = new byte[totalChunks][];
            clientPendingChunks.put(transferId, chunks);
        } else {
            // A later chunk with no array creates one; if the total differs from the array length,
            // the array is replaced and chunks already collected are lost.
            chunks = clientPendingChunks.computeIfAbsent(transferId, k -> new byte[totalChunks][]);
            if (chunks.length != totalChunks) {
                chunks = new byte[totalChunks][];
                clientPendingChunks.put(transferId, chunks);
            }
        }

        // An out-of-range index is ignored, but completeness is still checked.
        if (chunkIndex >= 0 && chunkIndex < totalChunks) {
            chunks[chunkIndex] = chunkData;
        }

        // The transfer counts as complete only when no slot is null.
        boolean complete = true;
        int totalSize = 0;
        for (byte[] c : chunks) {
            if (c == null) {
                complete = false;
                break;
            }
            totalSize += c.length;
        }

        if (complete) {
            // Removed before assembly, so the same transfer id can start again later.
            clientPendingChunks.remove(transferId);
            byte[] fullData = new byte[totalSize];
            int destPos = 0;
            for (byte[] c : chunks) {
                System.arraycopy(c, 0, fullData, destPos, c.length);
                destPos += c.length;
            }

            try {
                if (transferId.endsWith("|header")) {
                    String bookId = transferId.split("\\|")[0];
                    String json = new String(fullData, java.nio.charset.StandardCharsets.UTF_8);
                    // Reassembled JSON is decoded as UTF-8 and handled like a direct sync header.
                    handleSyncHeaderOnClient(bookId, json);
                } else if (transferId.contains("|page|")) {
                    String[] parts = transferId.split("\\|");
                    String bookId = parts[0];
                    int pageIndex = Integer.parseInt(parts[2]);
                    // The page index comes from the third part of the id, as on the server side.
                    handleSyncPageOnClient(bookId, pageIndex, fullData);
                }
            } catch (Exception ex) {
                Constants.LOG.error("Failed to process reassembled client payload for " + transferId, ex);
            }
        }
    }
}
