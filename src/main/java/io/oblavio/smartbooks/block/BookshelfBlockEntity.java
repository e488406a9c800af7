/*
 * Stores up to MAX_BOOKS books for one shelf as BookEntry records, each keeping the id, title,
 * author, item registry id and the book's whole tag as SNBT text. addBook captures a stack and
 * restoreStack rebuilds one. dropBooks and serializeBookList both go through restoreStack, so the
 * stored SNBT is the source of every restored tag and of the "signed" flag sent to clients.
 * m_183515_ and m_142466_ write and read the same five string keys under "books", so the two must
 * stay in step.
 */
package io.oblavio.smartbooks.block;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.oblavio.smartbooks.item.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BookshelfBlockEntity extends BlockEntity {

    public static final int MAX_BOOKS = 9;

    private final List<BookEntry> books = new ArrayList<>();

    public BookshelfBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.BOOKSHELF_BLOCK_ENTITY_TYPE, pos, state);
    }


    /**
     * Reads the stack's tag without shrinking the stack; the caller removes the item. An empty
     * book_id is rejected before the capacity check, and neither rejection adds an entry.
     */
    public boolean addBook(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        String bookId = tag.m_128461_("book_id");
        if (bookId.isEmpty()) return false;
        if (books.size() >= MAX_BOOKS) return false;

        String title  = tag.m_128461_("title");
        String author = tag.m_128461_("author");
        
        // Save full item ID and full NBT
        String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
        String nbtSnbt = tag.toString();

        books.add(new BookEntry(bookId, title, author, itemId, nbtSnbt));
        return true;
    }

    /**
     * Returns straight after the removal, so the for-each loop never continues over the list it
     * just changed.
     */
    public boolean removeBook(String bookId) {
        // Removes only the first entry with this id: a copy stored twice keeps its twin.
        for (BookEntry e : books) if (e.bookId.equals(bookId)) return books.remove(e);
        return false;
    }

    public List<BookEntry> getBooks() {
        // Returns a read-only view of the live list: later adds and clears show through it, but
        // callers cannot change it.
        return Collections.unmodifiableList(books);
    }
    
    /**
     * An empty nbtSnbt gives a bare stack of the resolved item with no tag set. If parsing fails,
     * only book_id, title and author are restored, so a "signed" value in the stored SNBT is lost
     * and serializeBookList reports false.
     */
    public static ItemStack restoreStack(BookEntry entry) {
        Item item = resolveItem(entry.itemId);
        ItemStack stack = new ItemStack(item);
        if (!entry.nbtSnbt.isEmpty()) {
            try {
                CompoundTag restored = TagParser.m_129359_(entry.nbtSnbt);
                stack.m_41751_(restored);
            } catch (Exception ignored) {
                // Fallback to basic properties if SNBT parsing fails
                CompoundTag tag = stack.m_41784_();
                tag.m_128359_("book_id", entry.bookId);
                tag.m_128359_("title", entry.title);
                tag.m_128359_("author", entry.author);
            }
        }
        return stack;
    }

    /**
     * A malformed id makes the ResourceLocation constructor throw, and an unregistered id fails
     * the registry check; both cases end with the item from ModItems.defaultSupplier().
     */
    public static Item resolveItem(String itemId) {
        try {
            ResourceLocation rl = new ResourceLocation(itemId);
            if (BuiltInRegistries.f_257033_.m_7804_(rl)) return BuiltInRegistries.f_257033_.m_7745_(rl);
        } catch (Exception ignored) {}
        return ModItems.defaultSupplier().get();
    }

    /**
     * Builds one JSON object per entry, in list order, for example
     * [{"bookId":"b1","title":"T","author":"A","itemId":"smartbooks:smart_book_blue","signed":false}].
     * The signed value is read from the rebuilt stack's tag and is false when that tag is null.
     */
    public String serializeBookList(){
        JsonArray arr = new JsonArray();
        for (BookEntry e : books) {
            JsonObject obj = new JsonObject();
            obj.addProperty("bookId", e.bookId);
            obj.addProperty("title",  e.title);
            obj.addProperty("author", e.author);
            obj.addProperty("itemId", e.itemId);
            CompoundTag tag = restoreStack(e).m_41783_();
            obj.addProperty("signed", tag != null && tag.m_128471_("signed"));
            arr.add(obj);
        }
        return new Gson().toJson(arr);
    }

    /**
     * Spawns each book at the block's centre (+0.5 on each axis) and then clears the list, so a
     * second call drops nothing.
     */
    public void dropBooks(Level level, BlockPos pos) {
        for (BookEntry entry : books) {
            ItemStack stack = restoreStack(entry);
            ItemEntity itemEntity = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5, stack);
            level.m_7967_(itemEntity);
        }
        books.clear();
    }

    /**
     * Writes every entry as a compound of five strings, including the empty nbtSnbt of a tagless
     * book; these keys must match the ones read in m_142466_.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (BookEntry e : books) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("bookId",  e.bookId);
            entryTag.m_128359_("title",   e.title);
            entryTag.m_128359_("author",  e.author);
            entryTag.m_128359_("itemId",  e.itemId);
            entryTag.m_128359_("nbtSnbt", e.nbtSnbt);
            list.add(entryTag);
        }
        tag.m_128365_("books", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Clearing first makes loading replace the list instead of appending to books already
        // held.
        books.clear();
        if (tag.m_128425_("books", 9)) {
            ListTag list = tag.m_128437_("books", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entryTag = list.m_128728_(i);
                // Entries are rebuilt through the BookEntry constructor, so an empty itemId read
                // back becomes the default item id.
                books.add(new BookEntry(
                        entryTag.m_128461_("bookId"),
                        entryTag.m_128461_("title"),
                        entryTag.m_128461_("author"),
                        entryTag.m_128461_("itemId"),
                        entryTag.m_128461_("nbtSnbt")
                ));
            }
        }
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
    
    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }


    public static class BookEntry {
        public final String bookId;
        public final String title;
        public final String author;
        public final String itemId;
        public final String nbtSnbt;

        public BookEntry(String bookId, String title, String author, String itemId, String nbtSnbt) {
            this.bookId  = bookId;
            this.title   = title;
            this.author  = author;
            // A null or empty itemId falls back to "smartbooks:smart_book_blue", and a null
            // nbtSnbt becomes "", so restoreStack's isEmpty check never meets null.
            this.itemId  = itemId != null && !itemId.isEmpty() ? itemId : "smartbooks:smart_book_blue";
            this.nbtSnbt = nbtSnbt != null ? nbtSnbt : "";
        }
    }
}
