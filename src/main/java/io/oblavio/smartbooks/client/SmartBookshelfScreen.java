/*
 * Lists the books on one shelf from a JSON array received with the screen, drawing a scrollable
 * panel of up to seven rows with icon, title and author. The list is parsed once in the
 * constructor into a fixed list of entries that the render, click and scroll handlers share along
 * with one scroll offset. Click handling recomputes the same panel and row geometry as rendering,
 * so the two must stay in step. Taking a book sends a request to the server for the shelf
 * position. Reading a book builds a temporary item stack carrying the entry's metadata and then
 * asks the server for the full content.
 */
package io.oblavio.smartbooks.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.oblavio.smartbooks.Constants;
import io.oblavio.smartbooks.block.BookshelfBlockEntity;
import io.oblavio.smartbooks.network.NetworkSender;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Shelf browser: shows the list of books stored on the shelf with their item icons, titles and authors.
 * Left-click a row to read the book, right-click it to take it into your inventory.
 */
public class SmartBookshelfScreen extends Screen {

    /** Each entry holds book metadata including the item texture to display. */
    private static class ShelfEntry {
        final String bookId;
        final String title;
        final String author;
        final String itemId;
        final boolean signed;

        ShelfEntry(String bookId, String title, String author, String itemId, boolean signed) {
            this.bookId = bookId;
            this.title = title;
            this.author = author;
            // parseBookList already fills in this id when the key is missing, so this fallback
            // only covers a null passed in directly.
            this.itemId = itemId != null ? itemId : "smartbooks:smart_book_blue";
            this.signed = signed;
        }
    }

    private final BlockPos shelfPos;
    private final List<ShelfEntry> entries = new ArrayList<>();
    /**
     * Index of the first visible row; the scroll handler stops it at 0 and render caps it at
     * entries.size() − 7.
     */
    private int scrollOffset = 0;

    // Constants for drawing
    private static final int PANEL_W = 280;
    private static final int PANEL_H = 300;
    /**
     * Each row box is ROW_H − 2 = 34 pixels tall, leaving a 2-pixel gap. Seven rows span 252
     * pixels from py + 26 to py + 278, which clears the footer hint at py + 286.
     */
    private static final int ROW_H = 36;

    public SmartBookshelfScreen(BlockPos shelfPos, String bookListJson) {
        super(Component.m_237113_("Smart Bookshelf"));
        this.shelfPos = shelfPos;
        parseBookList(bookListJson);
    }

    private void parseBookList(String json) {
        try {
            // A non-array root, a non-object element or a missing bookId, title or author throws
            // and ends the loop. Entries added before the failure stay, and the rest are lost
            // after the error is logged.
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : arr) {
                JsonObject obj = el.getAsJsonObject();
                String itemId = obj.has("itemId") ? obj.get("itemId").getAsString() : "smartbooks:smart_book_blue";
                entries.add(new ShelfEntry(
                        obj.get("bookId").getAsString(),
                        obj.get("title").getAsString(),
                        obj.get("author").getAsString(),
                        itemId,
                        obj.has("signed") && obj.get("signed").getAsBoolean()));
            }
        } catch (Exception e) {
            Constants.LOG.error("[SmartBooks] Failed to parse shelf book list", e);
        }
    }

    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);

        // Halves the space left over against the screen size to centre the panel. For example, 854
        // wide gives px = (854 − 280) / 2 = 287.
        int px = (f_96543_ - PANEL_W) / 2;
        int py = (f_96544_ - PANEL_H) / 2;

        // Full panel background
        g.m_280509_(px, py, px + PANEL_W, py + PANEL_H, 0xEE1E1E2A);
        g.m_280637_(px, py, PANEL_W, PANEL_H, 0xFF8B6914);

        // Header
        g.m_280509_(px, py, px + PANEL_W, py + 22, 0xFF18181C);
        g.m_280137_(f_96547_, "Smart Bookshelf", px + PANEL_W / 2, py + 7, 0xFFFFD700);
        g.m_280056_(f_96547_, entries.size() + " / " + BookshelfBlockEntity.MAX_BOOKS + " books", px + PANEL_W - 55, py + 8, 0xFF888888, false);

        // Footer hint
        g.m_280137_(f_96547_,
                "Left-click: read  |  Right-click: take  |  Use shelf with book: add",
                px + PANEL_W / 2, py + PANEL_H - 14, 0xFF666680);

        // Book list
        int listY = py + 26;
        int visibleRows = 7;
        // With 10 books, maxScroll is 3 so rows 3–9 can be the last page. With 5 books it is 0,
        // and any earlier offset is pulled back here before drawing.
        int maxScroll = Math.max(0, entries.size() - visibleRows);
        scrollOffset = Math.min(scrollOffset, maxScroll);

        // Covers exactly the seven row slots and is paired with the call after the loop.
        g.m_280588_(px + 2, listY, px + PANEL_W - 2, listY + visibleRows * ROW_H);

        for (int i = scrollOffset; i < Math.min(entries.size(), scrollOffset + visibleRows); i++) {
            ShelfEntry entry = entries.get(i);
            int ry = listY + (i - scrollOffset) * ROW_H;

            // These hover bounds match the hit test in the click handler, so a highlighted row is
            // the one that reacts to a click.
            boolean hovered = mouseX >= px + 5 && mouseX < px + PANEL_W - 5
                    && mouseY >= ry && mouseY < ry + ROW_H - 2;

            // Row background
            g.m_280509_(px + 5, ry, px + PANEL_W - 5, ry + ROW_H - 2,
                    hovered ? 0xFF2A2A40 : 0xFF222232);
            g.m_280637_(px + 5, ry, PANEL_W - 10, ROW_H - 2, 0xFF3A3A55);

            // Render the book's item icon
            net.minecraft.world.item.ItemStack bookIcon = new net.minecraft.world.item.ItemStack(
                    BookshelfBlockEntity.resolveItem(entry.itemId));
            g.m_280480_(bookIcon, px + 10, ry + 9);

            // Title and author
            String displayTitle = entry.title.isEmpty() ? "Untitled" : entry.title;
            // A title measured wider than 220 is cut to 215 and given an ellipsis, which keeps it
            // clear of the row's right edge.
            if (f_96547_.m_92895_(displayTitle) > 220)
                displayTitle = f_96547_.m_92834_(displayTitle, 215) + "…";

            g.m_280056_(f_96547_, displayTitle, px + 32, ry + 6, 0xFFFFFFFF, false);
            g.m_280056_(f_96547_, "by " + entry.author, px + 32, ry + 18, 0xFF888888, false);
        }

        g.m_280618_();
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int px = (f_96543_ - PANEL_W) / 2;
        int py = (f_96544_ - PANEL_H) / 2;
        int listY = py + 26;
        int visibleRows = 7;

        // Repeats the render geometry, including the hard-coded seven rows, to map the cursor to
        // an entry index.
        for (int i = scrollOffset; i < Math.min(entries.size(), scrollOffset + visibleRows); i++) {
            int ry = listY + (i - scrollOffset) * ROW_H;
            if (mouseX >= px + 5 && mouseX < px + PANEL_W - 5
                    && mouseY >= ry && mouseY < ry + ROW_H - 2) {
                ShelfEntry entry = entries.get(i);

                // Button 1 takes the book and any other button reads it. The screen is dismissed
                // right after the take request, without waiting for a reply.
                if (button == 1) {
                    // Right-click -> take book to inventory
                    sendTakeBookPacket(entry.bookId);
                    Minecraft.m_91087_().m_91152_(null);
                } else {
                    // Left-click -> open reader to read (Not editor)
                    net.minecraft.world.item.ItemStack fakeStack = new net.minecraft.world.item.ItemStack(
                            BookshelfBlockEntity.resolveItem(entry.itemId));
                    fakeStack.m_41784_().m_128359_("book_id", entry.bookId);
                    // Store title/author/signed on the stack
                    fakeStack.m_41784_().m_128359_("title", entry.title);
                    fakeStack.m_41784_().m_128359_("author", entry.author);
                    fakeStack.m_41784_().m_128379_("signed", entry.signed);
                    Minecraft.m_91087_().m_91152_(new SmartBookReaderScreen(fakeStack, net.minecraft.world.InteractionHand.MAIN_HAND));
                    // Request full content sync from server
                    NetworkSender.requestBookSync(entry.bookId);
                }
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private void sendTakeBookPacket(String bookId) {
        NetworkSender.sendTakeBookFromShelf(shelfPos, bookId);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // signum makes each wheel event move exactly one row whatever the delta size. A positive
        // delta moves the list up toward offset 0.
        scrollOffset = Math.max(0, scrollOffset - (int) Math.signum(delta));
        return true;
    }
}
