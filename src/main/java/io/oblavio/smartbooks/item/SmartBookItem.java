package io.oblavio.smartbooks.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.oblavio.smartbooks.book.BookStorage;
import io.oblavio.smartbooks.network.ServerNetworkSender;

import java.io.File;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The book's content lives in book.json under a per-book server directory. The stack tag only
 * caches book_id, title, author, pages_count and signed for display.
 */
public class SmartBookItem extends Item {

    public SmartBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.m_5776_()) { // Server side logic
            CompoundTag tag = stack.m_41784_();
            // On first server-side use the book gets a random UUID as book_id. Later uses keep it,
            // so copies of this stack all point at the same stored book.
            if (!tag.m_128441_("book_id")) {
                tag.m_128359_("book_id", UUID.randomUUID().toString());
                tag.m_128359_("title", "New Smart Book");
                tag.m_128359_("author", player.m_7755_().getString());
                tag.m_128405_("pages_count", 0);
                tag.m_128379_("signed", false);
            }
            String bookId = tag.m_128461_("book_id");

            // Read the signed status from the book JSON file on disk.
            MinecraftServer mcServer = level.m_7654_();
            // The stored file decides signing. If the file says signed and the tag does not, the
            // tag takes its title, author and page count from the file. A file saying unsigned
            // never clears a signed tag.
            if (mcServer != null) {
                File serverBookDir = BookStorage.getServerBookDir(mcServer, bookId);
                String json = BookStorage.loadBookJson(serverBookDir);
                if (json != null && !json.isEmpty()) {
                    // A malformed file or a wrong JSON type is ignored, and the tag is left as it
                    // was.
                    try {
                        JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
                        boolean jsonSigned = obj.has("signed") && obj.get("signed").getAsBoolean();
                        // Update the NBT tag if the file says the book is signed
                        if (jsonSigned && !tag.m_128471_("signed")) {
                            tag.m_128379_("signed", true);
                            if (obj.has("title"))
                                tag.m_128359_("title", obj.get("title").getAsString());
                            if (obj.has("author"))
                                tag.m_128359_("author", obj.get("author").getAsString());
                            if (obj.has("pages"))
                                tag.m_128405_("pages_count", obj.getAsJsonArray("pages").size());
                            // Tell the container menu so the client slot repaints
                            if (player instanceof ServerPlayer sp) {
                                sp.f_36096_.m_38946_();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            boolean isSigned = tag.m_128471_("signed");
            // Determine if player can edit this book (sneaking or finding it unsigned)
            boolean edit;
            // Signed means never editable. Unsigned with no stored content means always editable.
            // Unsigned with content is editable only while sneaking.
            if (isSigned) {
                edit = false; // SIGNED -> can never edit
            } else {
                // UNSIGNED book: information editable only if new (empty) or sneaking
                // Check if we have a copy on this server/side
                boolean hasContent = false;
                MinecraftServer server = level.m_7654_();
                if (server != null) {
                    File serverBookDir = BookStorage.getServerBookDir(server, bookId);
                    File bookFile = new File(serverBookDir, "book.json");
                    // A zero-length book.json counts as no content, so such a book still opens
                    // editable.
                    hasContent = bookFile.exists() && bookFile.length() > 0;
                }

                // Editable if sneaking OR if it's a brand new book (no content yet)
                edit = player.m_36341_() || !hasContent;
            }

            if (player instanceof ServerPlayer serverPlayer) {
                // Force the player's inventory menu to re-sync slots so the client
                // picks up the latest NBT (book_id, title, author, signed) we just wrote.
                serverPlayer.f_36096_.m_38946_();
                // Send open screen packet back to client
                ServerNetworkSender.sendOpenScreenToPlayer(serverPlayer, hand, edit, bookId);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // If a book has been edited and has a custom title, show it as the item name
        if (tag != null && tag.m_128441_("title")) {
            String title = tag.m_128461_("title");
            // "New Smart Book" is the placeholder title written on first use. A book still
            // carrying it, or an empty title, shows the translated default name.
            if (!title.isEmpty() && !"New Smart Book".equals(title)) {
                boolean isSigned = tag.m_128471_("signed");
                // Signed titles show gold and unsigned ones yellow, so the two can be told apart
                // in the inventory.
                return Component.m_237113_(title)
                        .m_130940_(isSigned ? ChatFormatting.GOLD : ChatFormatting.YELLOW);
            }
        }
        return Component.m_237115_("item.smartbooks.smart_book").m_130940_(ChatFormatting.GOLD);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack without a tag is never signed.
        return tag != null && tag.m_128471_("signed");
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            // Author
            if (tag.m_128441_("author")) {
                tooltip.add(Component.m_237110_("tooltip.smartbooks.by", tag.m_128461_("author"))
                        .m_130940_(ChatFormatting.GRAY));
            }
            // Page count
            int pages = tag.m_128451_("pages_count");
            // Zero or missing pages adds no line. One page uses the singular key; for example, 3
            // pages passes 3 to the plural key.
            if (pages > 0) {
                if (pages == 1) {
                    tooltip.add(Component.m_237115_("tooltip.smartbooks.page")
                            .m_130940_(ChatFormatting.DARK_GREEN));
                } else {
                    tooltip.add(Component.m_237110_("tooltip.smartbooks.pages", pages)
                            .m_130940_(ChatFormatting.DARK_GREEN));
                }
            }
            // Signed status
            if (tag.m_128471_("signed")) {
                tooltip.add(Component.m_237115_("tooltip.smartbooks.signed")
                        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
            } else {
                tooltip.add(Component.m_237113_("").m_7220_(
                        Component.m_237115_("tooltip.smartbooks.edit_tip")
                                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)));
            }
        } else {
            // New/empty book without NBT yet
            tooltip.add(Component.m_237115_("tooltip.smartbooks.use_tip")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
