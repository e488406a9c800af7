/*
 * Registers a /smartbooks command tree with two server-side subcommands that work on the book held
 * in the caller's main hand, found by its book_id tag. export_book loads the book's stored JSON
 * from its server directory, turns it into BookData and writes a PDF into a pdfs folder. unsign is
 * allowed only for a fixed list of player names. It clears the signed flag on the item first, then
 * rewrites the stored JSON and syncs it back to the player. Each handler returns 1 on success and
 * 0 on any failure, after sending the reason to the command source.
 */
package io.oblavio.smartbooks.command;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import io.oblavio.smartbooks.Constants;
import io.oblavio.smartbooks.book.BookData;
import io.oblavio.smartbooks.book.BookPdfExporter;
import io.oblavio.smartbooks.book.BookStorage;
import io.oblavio.smartbooks.network.ServerNetworkSender;

import java.io.File;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side SmartBooks commands.
 *
 * /smartbooks export_book
 * - Exports the currently held book as a PDF into the server's "pdfs" folder.
 *
 * /smartbooks unsign
 * - Removes the signature from the currently held book (listed players only).
 */
public class SmartBooksCommand {

        /**
         * Builds smartbooks with two literal children. Only unsign has a requires predicate, so
         * export_book is open to any source that can run it.
         */
        public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
                dispatcher.register(
                                Commands.m_82127_("smartbooks")
                                                .then(Commands.m_82127_("export_book")
                                                                .executes(SmartBooksCommand::exportBook))
                                                .then(Commands.m_82127_("unsign")
                                                                // Only the listed players may use this command
                                                                .requires(source -> {
                                                                        // Names are compared exactly and case-sensitively
                                                                        // against the four listed ones. Any exception while
                                                                        // reading the source's name denies the command
                                                                        // instead of failing.
                                                                        try {
                                                                                String name = source.m_81375_().m_7755_().getString();
                                                                                return name.equals("player_alpha") || 
                                                                                       name.equals("player_beta") ||
                                                                                       name.equals("player_gamma") ||
                                                                                       name.equals("player_delta");
                                                                        } catch (Exception e) {
                                                                                return false;
                                                                        }
                                                                })
                                                                .executes(SmartBooksCommand::unsign)));
        }

        private static int exportBook(CommandContext<CommandSourceStack> context) {
                try {
                        ServerPlayer player = context.getSource().m_81375_();
                        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);

                        // The main hand must hold a stack with a book_id tag.
                        if (held.m_41619_() || !held.m_41782_() || !held.m_41783_().m_128441_("book_id")) {
                                context.getSource().m_81352_(Component
                                                .m_237113_("Hold a Smart Book in your main hand!"));
                                return 0;
                        }

                        // The checks above ensure book_id exists, so this reads a real id that
                        // picks the per-book server directory.
                        String bookId = held.m_41784_().m_128461_("book_id");
                        File bookDir = BookStorage.getServerBookDir(player.f_8924_, bookId);
                        String bookJson = BookStorage.loadBookJson(bookDir);
                        // A null or empty JSON means nothing was stored for this id, so export
                        // stops with a hint instead of producing an empty PDF.
                        if (bookJson == null || bookJson.isEmpty()) {
                                context.getSource().m_81352_(Component.m_237113_(
                                                "No book data found on server for this book. Open and save it first."));
                                return 0;
                        }

                        BookData bookData = new Gson().fromJson(bookJson, BookData.class);
                        // Gson can still return null for JSON with no object content, so this
                        // guard is kept apart from the empty-string check.
                        if (bookData == null) {
                                context.getSource().m_81352_(Component.m_237113_("Failed to read book data."));
                                return 0;
                        }

                        // PDFs go into a pdfs subfolder of the directory the server returns, and
                        // the success message shows only the file name relative to it.
                        File pdfsDir = new File(player.f_8924_.m_6237_(), "pdfs");
                        File out = BookPdfExporter.exportBook(bookData, bookDir, pdfsDir);

                        // The message is built by a supplier, and false keeps it from being
                        // broadcast to other operators.
                        context.getSource().m_288197_(() -> Component
                                        .m_237113_("✓ PDF exported: pdfs/" + out.getName()), false);
                        return 1;
                } catch (Exception e) {
                        // The full stack trace goes to the log, while the player sees only the
                        // exception message.
                        Constants.LOG.error("Failed to export book PDF", e);
                        context.getSource().m_81352_(Component.m_237113_("Export failed: " + e.getMessage()));
                        return 0;
                }
        }

        /**
         * The item tag is changed before the stored JSON. If no JSON is stored, only the item is
         * unsigned and the command still reports success.
         */
        private static int unsign(CommandContext<CommandSourceStack> context) {
                try {
                        ServerPlayer player = context.getSource().m_81375_();
                        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
                        if (held.m_41619_() || !held.m_41782_() || !held.m_41783_().m_128441_("book_id")) {
                                context.getSource().m_81352_(Component.m_237113_("You must hold a Smart Book in your main hand!"));
                                return 0;
                        }

                        CompoundTag tag = held.m_41784_();
                        String bookId = tag.m_128461_("book_id");

                        // 1) Immediately remove the signed tag from the item NBT
                        tag.m_128379_("signed", false);
                        player.f_36096_.m_38946_();

                        // 2) Update the stored book JSON on the server
                        File bookDir = BookStorage.getServerBookDir(player.f_8924_, bookId);
                        String json = BookStorage.loadBookJson(bookDir);
                        if (json != null && !json.isEmpty()) {
                                try {
                                        // Only signed is overwritten, and every other property of
                                        // the stored object is kept as it was. The object is then
                                        // serialised again with Gson's default settings.
                                        JsonObject root = new JsonParser().parse(json).getAsJsonObject();
                                        root.addProperty("signed", false);
                                        String modifiedJson = new Gson().toJson(root);
                                        BookStorage.saveBookJson(bookDir, modifiedJson);

                                        // The page count sent with the sync comes from the length
                                        // of the pages array, or 0 when that key is absent.
                                        int pages = 0;
                                        if (root.has("pages")) {
                                                pages = root.getAsJsonArray("pages").size();
                                        }
                                        // Sync the updated book back to the player
                                        ServerNetworkSender.syncBookToPlayer(player, bookId, modifiedJson, pages);
                                } catch (Exception e) {
                                        // A parse or save failure is told to the player, and the
                                        // item stays unsigned because its tag was already changed.
                                        // The outer success message is still sent afterward.
                                        player.m_213846_(Component.m_237113_("Failed to unsign book.json: " + e.getMessage()));
                                }
                        }

                        context.getSource().m_288197_(() -> Component.m_237113_("Successfully unsigned the book!"), false);
                        return 1;
                } catch (Exception e) {
                        // Unlike export, this outer failure is not logged; the caller only gets
                        // the exception message.
                        context.getSource().m_81352_(Component.m_237113_("Error: " + e.getMessage()));
                        return 0;
                }
        }
}
