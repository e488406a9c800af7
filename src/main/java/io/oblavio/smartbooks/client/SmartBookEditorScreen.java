/*
 * Runs the client-side page editor for a smart book. It loads the book's JSON from its folder
 * under config/smartbooks/books, or starts a new one, and renders the current page into a texture
 * shown on a scaled 450 by 600 canvas. Clicks, drags, keys and typed characters on the header,
 * left sidebar, right inspector and canvas become edits of the shared bookData. Most edits first
 * call saveHistory, which pushes a JSON snapshot onto a 50-entry undo stack and flags a quick sync
 * that m_86600_ later writes to book.json and sends to the server. A sync callback registered in
 * the constructor reloads the file and resets history; saving or signing writes the page images
 * and publishes the book.
 */
package io.oblavio.smartbooks.client;

import com.google.gson.Gson;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.oblavio.smartbooks.Constants;
import io.oblavio.smartbooks.book.BookData;
import io.oblavio.smartbooks.book.BookPdfImporter;
import io.oblavio.smartbooks.book.BookRenderer;
import io.oblavio.smartbooks.book.BookStorage;
import io.oblavio.smartbooks.book.CustomTemplateManager;
import io.oblavio.smartbooks.book.ImageHelper;
import io.oblavio.smartbooks.network.BookNetwork;
import io.oblavio.smartbooks.network.NetworkSender;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Client-side editor workspace screen for smart books, with a live HSV/RGB color picker.
 */
public class SmartBookEditorScreen extends Screen {

    /**
     * The item whose tag is rewritten with title, author, pages_count, book_id and signed on every
     * full save, quick sync and server reload; its book_id decides which folder is read the next
     * time the editor opens.
     */
    private final ItemStack bookStack;
    /**
     * Passed on to SmartBookReaderScreen when a signed book hands over to the reader; the editor
     * does nothing else with it.
     */
    private final InteractionHand hand;
    /**
     * The book being edited. Undo, redo and the server reload replace it with a freshly parsed
     * object, which is why each of them also sets selectedElement to null: the old selection
     * belongs to the replaced object.
     */
    private BookData bookData;
    /**
     * Index into bookData.pages of the page on the canvas. Reload, undo and redo clamp it into
     * range, and the many calls to pages.get with it count on at least one page existing, which
     * the sidebar keeps by never offering delete on the last page.
     */
    private int currentPageIndex = 0;
    /**
     * Text of the bottom toast; the draw method fades it out over 2500 ms from statusMessageTime
     * and then sets it back to null.
     */
    private String statusMessage = null;
    private long statusMessageTime = 0;

    // Workspace dimensions
    private final int sidebarWidth = 120;
    /**
     * Side panels are 120 pixels each; the canvas workspace is whatever lies between them, and
     * every sidebar and inspector hit test is measured from these two widths.
     */
    private final int inspectorWidth = 120;

    // Scale factor for canvas view
    private float scale = 0.6f;
    /**
     * Top-left of the canvas on screen. A page point maps to screen as canvasX + x * scale, and a
     * press maps back as (mouseX - canvasX) / scale; scale and both positions are set together
     * when the screen is laid out.
     */
    private int canvasX;
    private int canvasY;

    // Active Tabs
    private String activeTab = "pages"; // pages, templates, text, image, bg

    // Selected Element
    private BookData.BookElement selectedElement;

    // Drag handles state
    private String dragMode = "none"; // none, move, nw, ne, sw, se, rotate, text_select
    /**
     * Screen position of the press that started an element drag; dragMode, one of the names listed
     * above, says how the drag handler turns the offset from here into an edit.
     */
    private float dragStartX, dragStartY;
    /**
     * The selected element's geometry at the press. Move and resize set each new value from these
     * start values plus the total offset since the press rather than adding per-event steps, so
     * the result depends only on where the pointer is now.
     */
    private float elStartX, elStartY, elStartW, elStartH, elStartRot;

    // History System
    private final List<String> undoStack = new ArrayList<>();
    /**
     * States taken off undoStack by undo, with the last one on top for redo. saveHistory empties
     * it whenever it pushes a state that differs from the top of undoStack, so any new edit ends
     * the redo chain.
     */
    private final List<String> redoStack = new ArrayList<>();
    /**
     * Shared for the book files, the JSON snapshots in both history stacks, and the
     * serialize-and-parse deep copies of template elements.
     */
    private static final Gson GSON = new Gson();

    // Auto-sync state
    private boolean needsQuickSync = false;
    /**
     * Counts calls to m_86600_ since the last quick sync; see that method for how it works with
     * needsQuickSync.
     */
    private int quickSyncTimer = 0;
    /**
     * Set when the server copy is requested on open and cleared only inside the sync callback;
     * quickSync returns early while it is set.
     */
    private boolean syncPending = false; // True while waiting for server sync response

    // Texture state
    private ResourceLocation pageTextureLocation;
    /**
     * Set by any change that affects the page image. The draw method rebuilds the texture at most
     * once per frame, however many edits set the flag since the last frame.
     */
    private boolean textureDirty = true;

    // Guides
    private boolean showGuideV = false;
    /**
     * The guides are turned on only by center snapping during a move drag, and turned off at the
     * start of each drag event and on release.
     */
    private boolean showGuideH = false;
    /**
     * Guide positions in page units; when set they are always the page centers, 225 across and 300
     * down.
     */
    private float guideVX = 0;
    private float guideHY = 0;

    // Input fields
    private EditBox titleInput;
    /**
     * Drawn only on the image tab, and it takes presses only there; its drawn position follows the
     * left sidebar scroll each frame.
     */
    private EditBox urlInput;
    private EditBox bgColorInput;
    private EditBox textColorInput;

    // Interactive Color Picker Popup State
    private boolean showColorPicker = false;
    /**
     * applyColorPickerToTarget writes to the current page's backgroundColor for bg and to
     * selectedElement.fontColor for text; the value is set when one of the two Custom Color
     * buttons opens the picker.
     */
    private String colorPickerTarget = ""; // "bg" or "text"
    /**
     * Picker color as fractions from 0 to 1, the form Color.HSBtoRGB and RGBtoHSB use; hue 0 and
     * hue 1 both give red.
     */
    private float cpHue = 0.0f;
    private float cpSat = 1.0f;
    private float cpVal = 1.0f;
    /**
     * Set by a press on the hue bar or the saturation-value field and cleared on release, so a
     * drag keeps steering the control it began on even after the pointer leaves it; the update
     * methods clamp the value to the control's range.
     */
    private boolean cpDraggingHue = false;
    private boolean cpDraggingSV = false;
    /**
     * Hex entry inside the picker. Its lambda applies typed colors only while it has focus, and
     * updateColorFromHSV writes into it only while it has none, so the two never feed each other.
     */
    private EditBox cpHexInput;

    // Sidebar scroll state
    private int leftSidebarScroll = 0;
    /**
     * Panel scroll offsets in pixels; the scroll handler keeps them at 0 or more and the draw
     * methods cap them at content height minus visible height.
     */
    private int rightInspectorScroll = 0;

    // Text cursor state
    private int textSelectStartIdx = -1;
    /**
     * Together with lastClickedElement, detects a double click: a second press on the same element
     * within 300 ms of the first.
     */
    private long lastClickTime = 0;
    private BookData.BookElement lastClickedElement = null;
    private boolean isEditingText = false; // True when in-place text editing is active

    // Custom templates list
    private List<CustomTemplateManager.SavedTemplate> customTemplates = new ArrayList<>();
    /**
     * While true and the templates tab is open, typed characters and keys build templateSaveName
     * instead of reaching the book.
     */
    private boolean showTemplateSaveInput = false;
    private String templateSaveName = "";

    // Page drag state
    private int draggingPageIndex = -1;
    /**
     * draggingPageIndex is the page row pressed in the sidebar; dragInsertIndex is the gap it
     * would drop into, from 0 before the first page to pages.size() after the last, and stays -1
     * until a drag over the sidebar sets it.
     */
    private int dragInsertIndex = -1;

    /**
     * The sync callback is registered before loadBookData sends the sync request, so the server's
     * answer finds it in place; closing or signing sets it back to null.
     */
    public SmartBookEditorScreen(ItemStack bookStack, InteractionHand hand) {
        super(Component.m_237115_("gui.smartbooks.editor.title"));
        this.bookStack = bookStack;
        this.hand = hand;
        // Register sync callback for receiving updated book data
        BookNetwork.setSyncCallback(syncedBookId -> {
            // Syncs for other books are ignored. The reload is queued through execute, and the new
            // data comes from the local book.json, since the callback receives only an id.
            if (bookData != null && syncedBookId.equals(bookData.id)) {
                Minecraft.m_91087_().execute(() -> {
                    // Clear sync pending state
                    syncPending = false;
                    needsQuickSync = false;
                    quickSyncTimer = 0;

                    // Reload book data from the local JSON file
                    File bookDir = resolveBookDir(bookData.id);
                    String json = bookDir != null
                            ? BookStorage.loadBookJson(bookDir)
                            : null;
                    // A missing or empty file leaves the open book as it is, but syncPending is
                    // already cleared, so quick syncs resume from the local state.
                    if (json != null && !json.isEmpty()) {
                        try {
                            bookData = GSON.fromJson(json, BookData.class);
                            if (bookData != null && bookData.signed) {
                                // Book was signed/locked — switch to reader
                                Minecraft.m_91087_()
                                        .m_91152_(new SmartBookReaderScreen(bookStack, hand));
                                return;
                            }
                            if (bookData != null) {
                                // Update bookStack NBT
                                CompoundTag tag = bookStack.m_41784_();
                                tag.m_128359_("title", bookData.title);
                                tag.m_128359_("author", bookData.author);
                                tag.m_128405_("pages_count", bookData.pages.size());
                                tag.m_128359_("book_id", bookData.id);
                                tag.m_128379_("signed", bookData.signed);
                            }
                            // Refresh UI state. The loaded book may have fewer pages, so the
                            // page index is clamped into range.
                            currentPageIndex = Math.max(0, Math.min(currentPageIndex, bookData.pages.size() - 1));
                            selectedElement = null;
                            textureDirty = true;
                            // Reset history so undo/redo aligns with loaded state
                            undoStack.clear();
                            redoStack.clear();
                            // With both stacks emptied, this records the reloaded book as the
                            // single baseline entry, so undo cannot step back past the reload.
                            saveHistory();
                        } catch (Exception e) {
                            // On a parse failure the old bookData stays, while the pending flags
                            // were already reset above.
                            Constants.LOG.error("Failed to parse book JSON in editor after sync", e);
                        }
                    }
                });
            }
        });
        loadBookData();
    }

    /**
     * Finds the book id in the item tag, or makes a random one, and loads that folder's book.json;
     * when nothing loads it builds a fresh one-page book with that id. It then records the first
     * undo entry and asks the server for its copy, holding back quick syncs until the answer
     * arrives.
     */
    private void loadBookData() {
        CompoundTag tag = bookStack.m_41783_();
        // Without an item tag or a book id in it a random id is made, so an unsaved new book always
        // gets its own folder.
        String bookId = tag != null && tag.m_128441_("book_id") ? tag.m_128461_("book_id") : UUID.randomUUID().toString();

        // An id that resolveBookDir rejects is treated like a book with no file: nothing is read,
        // and a new book is built with that same id.
        File bookDir = resolveBookDir(bookId);
        String json = bookDir != null ? BookStorage.loadBookJson(bookDir) : null;
        if (json != null && !json.isEmpty()) {
            try {
                // If parsing throws, or the text parses to null, bookData stays null and the
                // new-book branch below runs with the same id, so the next save writes a new
                // book.json over the unreadable one.
                bookData = GSON.fromJson(json, BookData.class);
            } catch (Exception e) {
                Constants.LOG.error("Failed to load book JSON from file", e);
            }
        }

        // A signed local copy hands over to the reader. The switch is queued through execute
        // instead of made while this constructor is still running, and the method returns before
        // any history is recorded or sync requested.
        if (bookData != null && bookData.signed) {
            // Local copy exists and is signed: open the reader instead
            Minecraft.m_91087_().execute(() -> {
                Minecraft.m_91087_().m_91152_(new SmartBookReaderScreen(bookStack, hand));
            });
            return;
        }

        // A new book starts with one empty page, so index 0 is valid at once; the author is filled
        // from f_91074_ only when that is non-null.
        if (bookData == null) {
            bookData = new BookData();
            bookData.id = bookId;
            if (Minecraft.m_91087_().f_91074_ != null) {
                bookData.author = Minecraft.m_91087_().f_91074_.m_7755_().getString();
            }
            bookData.pages.add(new BookData.BookPage());
        }

        // Initialize initial history state
        saveHistory();

        // Request the latest copy from the server
        syncPending = true;
        // A change made before the callback answers is only recorded locally; quickSync sends
        // nothing until the callback clears syncPending.
        needsQuickSync = false;
        quickSyncTimer = 0;
        NetworkSender.requestBookSync(bookId);
    }

    /**
     * Full save: updates the item tag, writes book.json and a page_<i>.png for every page into the
     * book folder, invalidates the reader texture key for each page, and with publish sends the
     * book through NetworkSender. Each file write fails on its own and is only logged.
     */
    private void saveBookData(boolean publish) {
        CompoundTag tag = bookStack.m_41784_();
        tag.m_128359_("title", bookData.title);
        tag.m_128359_("author", bookData.author);
        tag.m_128405_("pages_count", bookData.pages.size());
        tag.m_128359_("book_id", bookData.id);
        tag.m_128379_("signed", bookData.signed);

        File bookDir = resolveBookDir(bookData.id);
        // Without a valid folder no file is touched, but a publish still goes to the server.
        if (bookDir == null) {
            Constants.LOG.error("Invalid book id, not writing local files: " + bookData.id);
            if (publish) {
                NetworkSender.sendPublishBook(bookData);
            }
            return;
        }
        // mkdirs also creates config/smartbooks/books on first use.
        if (!bookDir.exists())
            bookDir.mkdirs();

        File jsonFile = new File(bookDir, "book.json");
        // The writer is given UTF-8 explicitly, so text outside ASCII is stored the same way
        // whatever the platform's default charset is.
        try (FileWriter writer = new FileWriter(jsonFile, java.nio.charset.StandardCharsets.UTF_8)) {
            GSON.toJson(bookData, writer);
        } catch (Exception e) {
            // A failed JSON write is logged and the page images below are still attempted.
            Constants.LOG.error("Failed to write book JSON", e);
        }

        // Render pages to png
        for (int i = 0; i < bookData.pages.size(); i++) {
            // Every page is rendered fresh with the one-argument renderPage, unlike the editor
            // texture, which passes true.
            BufferedImage rendered = BookRenderer.renderPage(bookData.pages.get(i));
            File imgFile = new File(bookDir, "page_" + i + ".png");
            try {
                ImageIO.write(rendered, "png", imgFile);
            } catch (Exception e) {
                Constants.LOG.error("Failed to write page image " + i, e);
            }
            // Invalidated for each index after its write attempt, whether or not the write
            // succeeded.
            ImageHelper.invalidateTexture("reader_" + bookData.id + "_" + i);
        }

        // Publishing comes last, after the local files, and runs even when some file writes
        // failed.
        if (publish) {
            NetworkSender.sendPublishBook(bookData);
        }
    }

    /**
     * Maps a book id to config/smartbooks/books/<id>, relative to the working directory, and
     * returns null for a null id or one whose canonical path leaves that folder. Example: ../other
     * resolves to config/smartbooks/other, which neither equals the base nor starts with it plus a
     * separator, so callers get null and write nothing.
     */
    private static File resolveBookDir(String bookId) {
        if (bookId == null)
            return null;
        File base = new File("config/smartbooks", "books");
        File dir = new File(base, bookId);
        try {
            String basePath = base.getCanonicalPath();
            String dirPath = dir.getCanonicalPath();
            // The separator is added before startsWith so that a sibling folder such as books2
            // does not count as being inside books.
            if (!dirPath.equals(basePath) && !dirPath.startsWith(basePath + File.separator))
                return null;
        } catch (IOException e) {
            // If either canonical path cannot be computed, the id is rejected the same way.
            return null;
        }
        return dir;
    }

    /**
     * Restarts the fade timer even when the same text is shown again.
     */
    private void showStatus(String message) {
        this.statusMessage = message;
        this.statusMessageTime = System.currentTimeMillis();
    }

    /**
     * Pushes the book as a JSON snapshot unless it matches the top entry, then flags a quick sync
     * in every case. Callers run it before changing bookData, so the top entry is the state an
     * undo goes back to. Example: two calls with no change in between add one entry.
     */
    private void saveHistory() {
        String currentJson = GSON.toJson(bookData);
        if (undoStack.isEmpty() || !undoStack.get(undoStack.size() - 1).equals(currentJson)) {
            undoStack.add(currentJson);
            // The cap is applied after adding, so the stack never exceeds 50 entries; the oldest
            // is the one dropped.
            if (undoStack.size() > 50)
                undoStack.remove(0);
            // Redo is cleared only when a new state was pushed, which is what lets redo call
            // saveHistory without losing its own entries.
            redoStack.clear();
        }
        // Schedule auto-sync (debounced ~1 sec)
        needsQuickSync = true;
    }

    private void undo() {
        // Edits save the state before they change it, so the current state is pushed first and
        // becomes the top of the stack. At least two entries are then needed to have something to
        // return to; the last entry stays as the baseline. An edit made since the last undo is
        // pushed there and ends the redo chain.
        saveHistory();
        // Example: stack [A, B] with the book since edited to C. saveHistory makes it [A, B, C]; C
        // moves to redo, and B is parsed and shown, leaving [A, B].
        if (undoStack.size() > 1) {
            String current = undoStack.remove(undoStack.size() - 1);
            redoStack.add(current);
            String previous = undoStack.get(undoStack.size() - 1);
            // The parsed object replaces bookData, so the selection, which pointed into the old
            // object, is cleared below.
            bookData = GSON.fromJson(previous, BookData.class);
            currentPageIndex = Math.max(0, Math.min(currentPageIndex, bookData.pages.size() - 1));
            selectedElement = null;
            textureDirty = true;
        }
    }

    private void redo() {
        // An edit made since the last undo is saved first and ends the redo chain, so a redo
        // never throws it away.
        saveHistory();
        // Example following the undo above: the current book B equals the top of [A, B], so
        // saveHistory pushes nothing and redo keeps C; C then goes back onto undo and is parsed,
        // giving [A, B, C].
        if (!redoStack.isEmpty()) {
            String state = redoStack.remove(redoStack.size() - 1);
            undoStack.add(state);
            bookData = GSON.fromJson(state, BookData.class);
            currentPageIndex = Math.max(0, Math.min(currentPageIndex, bookData.pages.size() - 1));
            selectedElement = null;
            textureDirty = true;
        }
    }

    /**
     * Lays out the canvas and builds the title, URL and hex boxes; textureDirty is set at the end
     * so the next frame renders the page again.
     */
    @Override
    protected void m_7856_() {
        // Fit scale to screen
        int workspaceW = this.f_96543_ - sidebarWidth - inspectorWidth;
        int workspaceH = this.f_96544_ - 30;
        // The page is 450 by 600 units and fills 82% of the tighter dimension. Example: f_96543_
        // 960 and f_96544_ 540 give a 720 by 510 workspace; min(720 / 450, 510 / 600) = 0.85,
        // times 0.82 is 0.697, so the canvas is 313 by 418 pixels.
        scale = Math.min(workspaceW / 450f, workspaceH / 600f) * 0.82f;

        // Centered in the workspace: with the numbers above canvasX = 120 + (720 - 313) / 2 = 323
        // and canvasY = 30 + (510 - 418) / 2 = 76.
        canvasX = sidebarWidth + (workspaceW - (int) (450 * scale)) / 2;
        canvasY = 30 + (workspaceH - (int) (600 * scale)) / 2;

        // Title box
        titleInput = new EditBox(this.f_96547_, sidebarWidth + 10, 6, 100, 16,
                Component.m_237115_("gui.smartbooks.editor.book_title_placeholder"));
        // The box is filled before the lambda below is attached, so filling it cannot set
        // needsQuickSync.
        titleInput.m_94144_(bookData.title);
        // Title edits go straight into bookData and only flag a quick sync; they make no
        // saveHistory call of their own, so a title change is captured by whichever snapshot is
        // taken next.
        titleInput.m_94151_(text -> {
            bookData.title = text;
            needsQuickSync = true;
        });
        m_7787_(titleInput);

        // URL input in left sidebar
        urlInput = new EditBox(this.f_96547_, 10, 80, 100, 14,
                Component.m_237115_("gui.smartbooks.editor.image_url_placeholder"));
        urlInput.m_94199_(500);
        m_7787_(urlInput);

        // Live color picker hex input
        cpHexInput = new EditBox(this.f_96547_, 0, 0, 80, 14, Component.m_237113_("Hex Color"));
        cpHexInput.m_94199_(7);
        cpHexInput.m_94151_(text -> {
            // Only "#rgb" and "#rrggbb" are applied. A short form doubles each digit, so "#a3f"
            // becomes "#aa33ff". Anything else, including partial input while typing, is ignored,
            // and so is a value the picker sets while the box has no focus.
            if (cpHexInput.m_93696_() && text.startsWith("#") && (text.length() == 4 || text.length() == 7)) {
                try {
                    String fullHex = text;
                    if (text.length() == 4) {
                        fullHex = "#" + text.charAt(1) + text.charAt(1) + text.charAt(2) + text.charAt(2)
                                + text.charAt(3) + text.charAt(3);
                    }
                    // parseLong throws on any non-hex digit, and the empty catch then skips both
                    // calls below, so #12G456 changes nothing.
                    Long.parseLong(fullHex.substring(1), 16); // validate hex digits
                    // The HSV state is updated first so the picker's markers move to the typed
                    // color, then the color is written to the target.
                    updateHSVFromHex(fullHex);
                    applyColorPickerToTarget(fullHex);
                } catch (Exception ignored) {
                }
            }
        });
        m_7787_(cpHexInput);

        textureDirty = true;
    }

    /**
     * Renders the current page through BookRenderer with true as its second argument and registers
     * the image under editor_<id>_<index>, one name per page of each book. With the index out of
     * range nothing is registered and textureDirty stays set, so the next frame tries again.
     */
    private void updatePageTexture() {
        if (currentPageIndex >= 0 && currentPageIndex < bookData.pages.size()) {
            BufferedImage rendered = BookRenderer.renderPage(bookData.pages.get(currentPageIndex), true);
            pageTextureLocation = ImageHelper.registerDynamicTexture(
                    "editor_" + bookData.id + "_" + currentPageIndex, rendered);
            textureDirty = false;
        }
    }

    /**
     * Draws back to front: the page texture with a shadow, the center guides, the selection frame
     * and handles, the header and both side panels, the toast, the title box, then super.m_88315_,
     * and the color picker last.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The texture is rebuilt only when an edit flagged it or none exists yet, so many edits
        // between two frames cost one page render.
        if (textureDirty || pageTextureLocation == null) {
            updatePageTexture();
        }

        // Background dark canvas area
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF1E1E24);

        // Draw the page/canvas shadow & actual render
        if (pageTextureLocation != null) {
            // Canvas size in pixels, the 450 by 600 page units times scale; the shadow under it is
            // offset 4 pixels right and down.
            int cw = (int) (450 * scale);
            int ch = (int) (600 * scale);
            // shadow
            guiGraphics.m_280509_(canvasX + 4, canvasY + 4, canvasX + cw + 4, canvasY + ch + 4, 0x55000000);
            RenderSystem.setShaderTexture(0, pageTextureLocation);
            guiGraphics.m_280163_(pageTextureLocation, canvasX, canvasY, 0, 0, cw, ch, cw, ch);
            guiGraphics.m_280637_(canvasX, canvasY, cw, ch, 0xFF495057);
        }

        // Draw center snapping guides
        if (showGuideV) {
            // Guide positions are stored in page units and converted with the same mapping as
            // elements.
            int gx = canvasX + (int) (guideVX * scale);
            guiGraphics.m_280509_(gx, canvasY, gx + 1, canvasY + (int) (600 * scale), 0xFFFF6B6B);
        }
        if (showGuideH) {
            int gy = canvasY + (int) (guideHY * scale);
            guiGraphics.m_280509_(canvasX, gy, canvasX + (int) (450 * scale), gy + 1, 0xFFFF6B6B);
        }

        // Draw bounding box and transform handles
        if (selectedElement != null) {
            // The selection frame is drawn from the element's unrotated x, y, width and height,
            // converted to screen pixels.
            int ex = canvasX + (int) (selectedElement.x * scale);
            int ey = canvasY + (int) (selectedElement.y * scale);
            int ew = (int) (selectedElement.width * scale);
            int eh = (int) (selectedElement.height * scale);

            // Draw bounding box outline
            int color = selectedElement.locked ? 0xFFFF6B6B : 0xFF63E6BE;
            // Red for a locked element, teal otherwise; only unlocked elements get handles, and
            // the click handler tests handles only for unlocked ones too.
            guiGraphics.m_280637_(ex, ey, ew, eh, color);

            // Each corner handle is a 6-pixel square centered on the corner. The click handler
            // accepts a press within 6 / scale page units of the corner, so the live area reaches
            // 6 pixels each way, wider than the square drawn.
            if (!selectedElement.locked) {
                // Draw resize dots
                guiGraphics.m_280509_(ex - 3, ey - 3, ex + 3, ey + 3, 0xFFFFFFFF); // NW
                guiGraphics.m_280509_(ex + ew - 3, ey - 3, ex + ew + 3, ey + 3, 0xFFFFFFFF); // NE
                guiGraphics.m_280509_(ex - 3, ey + eh - 3, ex + 3, ey + eh + 3, 0xFFFFFFFF); // SW
                guiGraphics.m_280509_(ex + ew - 3, ey + eh - 3, ex + ew + 3, ey + eh + 3, 0xFFFFFFFF); // SE

                // Corner squares
                guiGraphics.m_280637_(ex - 3, ey - 3, 6, 6, color);
                guiGraphics.m_280637_(ex + ew - 3, ey - 3, 6, 6, color);
                guiGraphics.m_280637_(ex - 3, ey + eh - 3, 6, 6, color);
                guiGraphics.m_280637_(ex + ew - 3, ey + eh - 3, 6, 6, color);

                // Rotate handle line
                int rx = ex + ew / 2;
                // The rotate knob sits 15 pixels below the middle of the bottom edge; the click
                // handler looks 15 / scale page units below the same point and accepts 10 / scale
                // either way.
                int ry = ey + eh + 15;
                guiGraphics.m_280509_(rx - 2, ey + eh, rx + 1, ry, color);
                guiGraphics.m_280509_(rx - 5, ry - 5, rx + 5, ry + 5, 0xFFFFFFFF);
                guiGraphics.m_280637_(rx - 5, ry - 5, 10, 10, color);
            }
        }

        // Render UI Sections
        renderHeader(guiGraphics, mouseX, mouseY);
        renderLeftSidebar(guiGraphics, mouseX, mouseY);
        renderRightInspector(guiGraphics, mouseX, mouseY);

        // Status message toast
        if (statusMessage != null) {
            long age = System.currentTimeMillis() - statusMessageTime;
            if (age < 2500) {
                // The toast fades linearly over 2500 ms. At 1250 ms the text alpha is 255 * 0.5 =
                // 127 and the box alpha 200 * 0.5 = 100, each shifted into the top byte of the
                // color.
                int alpha = (int) (255 * Math.max(0, 1.0 - (age / 2500.0)));
                int bgAlpha = (int) (200 * Math.max(0, 1.0 - (age / 2500.0)));
                int msgW = this.f_96547_.m_92895_(statusMessage) + 20;
                int msgX = (this.f_96543_ - msgW) / 2;
                guiGraphics.m_280509_(msgX, this.f_96544_ - 50, msgX + msgW, this.f_96544_ - 32, (bgAlpha << 24) | 0x1A1A22);
                guiGraphics.m_280637_(msgX, this.f_96544_ - 50, msgW, 18, (alpha << 24) | 0x63E6BE);
                guiGraphics.m_280137_(this.f_96547_, statusMessage, this.f_96543_ / 2, this.f_96544_ - 46,
                        (alpha << 24) | 0x63E6BE);
            } else {
                // Cleared once faded, so later frames skip the toast.
                statusMessage = null;
            }
        }

        // The title box is drawn here every frame; urlInput and cpHexInput are drawn only by the
        // sidebar's image tab and by the picker.
        titleInput.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        // Render Live Color Picker overlay
        if (showColorPicker) {
            // Drawn last so the picker's darkening layer and panel lie over everything else.
            renderColorPicker(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Draws the 30-pixel top bar with the title, undo and redo at x 240 and 285, and sign and save
     * anchored 195 and 100 pixels from the right edge. The click handler tests the same x ranges,
     * so the two must change together; undo and redo look disabled only when their stack is empty.
     */
    private void renderHeader(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280509_(0, 0, this.f_96543_, 30, 0xFF18181C);
        guiGraphics.m_280509_(0, 29, this.f_96543_, 30, 0xFF2E2E38);

        guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.title").getString(), 10, 10,
                0xFFFFD700, false);

        // Undo & Redo icons
        drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.undo").getString(), 240, 6, 40, 16,
                !undoStack.isEmpty(), mouseX, mouseY);
        drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.redo").getString(), 285, 6, 40, 16,
                !redoStack.isEmpty(), mouseX, mouseY);

        // Right Actions
        drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.sign").getString(), this.f_96543_ - 195, 6,
                90, 16, true, mouseX, mouseY);
        drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.save").getString(), this.f_96543_ - 100, 6,
                90, 16, true, mouseX, mouseY);
    }

    /**
     * Returns the height in pixels of the active tab's scrolling content, used to cap
     * leftSidebarScroll. The figures copy the offsets in renderLeftSidebar by hand. Example: 5
     * pages give 15 + 5 * 18 + 20 = 125.
     */
    private int getLeftSidebarContentHeight() {
        if ("pages".equals(activeTab)) {
            return 15 + bookData.pages.size() * 18 + 20;
        }
        if ("templates".equals(activeTab)) {
            // 221 covers the built-in list: 15 for the heading, 10 buttons of 18, 6 and 5 around
            // the divider and 15 for the save button. Saved templates add 15 + 4 + 5 = 24 plus 18
            // per row, the offsets renderLeftSidebar uses.
            return 221 + (customTemplates.isEmpty() ? 0 : 24 + customTemplates.size() * 18);
        }
        if ("text".equals(activeTab)) {
            return 134;
        }
        if ("image".equals(activeTab)) {
            return 140;
        }
        if ("bg".equals(activeTab)) {
            return 227;
        }
        // Any other tab falls back to 200.
        return 200;
    }

    /**
     * Draws the five tabs at fixed rows and, from y 150, the active tab's content moved up by
     * leftSidebarScroll, ending 30 pixels above the bottom; the pages tab also gets an Add Page
     * button at a fixed place below. Every position here is repeated in the click handler's
     * sidebar branch.
     */
    private void renderLeftSidebar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280509_(0, 30, sidebarWidth, this.f_96544_, 0xFF18181C);
        guiGraphics.m_280509_(sidebarWidth - 1, 30, sidebarWidth, this.f_96544_, 0xFF2E2E38);

        // Tabs list
        String[] tabs = { "pages", "templates", "text", "image", "bg" };
        // labels[i] is the text for tabs[i], so the two arrays must keep the same order; the click
        // handler has its own copy of tabs.
        String[] labels = { Component.m_237115_("gui.smartbooks.editor.tab.pages").getString(),
                Component.m_237115_("gui.smartbooks.editor.tab.templates").getString(),
                Component.m_237115_("gui.smartbooks.editor.tab.text").getString(),
                Component.m_237115_("gui.smartbooks.editor.tab.uploads").getString(),
                Component.m_237115_("gui.smartbooks.editor.tab.background").getString() };

        for (int i = 0; i < tabs.length; i++) {
            // Tabs are 18 pixels tall every 22 pixels: tab i covers y 35 + 22i to 53 + 22i, the
            // rows the click handler tests.
            int ty = 35 + i * 22;
            boolean active = activeTab.equals(tabs[i]);
            guiGraphics.m_280509_(5, ty, sidebarWidth - 5, ty + 18, active ? 0xFF2E2E38 : 0x00000000);
            if (active) {
                guiGraphics.m_280509_(5, ty, 7, ty + 18, 0xFF63E6BE);
            }
            guiGraphics.m_280056_(this.f_96547_, labels[i], 12, ty + 5, active ? 0xFF63E6BE : 0xFFADB5BD, false);
        }

        // Scrollable content area boundaries
        int pyBase = 150;
        guiGraphics.m_280509_(5, pyBase - 5, sidebarWidth - 5, pyBase - 4, 0xFF2E2E38);

        int leftContentHeight = getLeftSidebarContentHeight();
        // Visible height for the content, from pyBase to 30 pixels above the bottom. Example: with
        // f_96544_ 540 it is 360, so a 5-page list of 125 pixels gives maxLeftScroll 0.
        int leftAvailableHeight = this.f_96544_ - pyBase - 30;
        int maxLeftScroll = Math.max(0, leftContentHeight - leftAvailableHeight);
        // The cap is applied here rather than in the scroll handler, which only floors at 0;
        // switching to a shorter tab pulls a large offset back in on the next frame.
        leftSidebarScroll = Math.min(leftSidebarScroll, maxLeftScroll);

        guiGraphics.m_280588_(0, pyBase, sidebarWidth, this.f_96544_ - 30);

        // Every row below is placed from py, so all content moves with the scroll.
        int py = pyBase - leftSidebarScroll;

        if ("pages".equals(activeTab)) {
            guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.sidebar.pages_list").getString(), 10, py, 0xFFFFFFFF,
                    false);
            for (int i = 0; i < bookData.pages.size(); i++) {
                // Rows are 15 pixels tall every 18, starting 15 below the heading: y 165 + 18i
                // before scrolling, the same numbers the click handler and the drop-gap formula
                // use.
                int pty = py + 15 + i * 18;
                boolean activePage = (i == currentPageIndex);
                boolean isDragging = (i == draggingPageIndex);
                // A page being dragged is only tinted here; the list is reordered on release.
                guiGraphics.m_280509_(8, pty, sidebarWidth - 8, pty + 15, isDragging ? 0xFF3A3A50 : (activePage ? 0xFF2A2A35 : 0x00000000));
                guiGraphics.m_280056_(this.f_96547_, Component.m_237110_("gui.smartbooks.editor.sidebar.page", i + 1).getString(), 15, pty + 3,
                        isDragging ? 0xFF888888 : (activePage ? 0xFF63E6BE : 0xFFADB5BD), false);
                // Delete button
                if (bookData.pages.size() > 1) {
                    // Shown only while there are two or more pages; the click handler applies the
                    // same condition.
                    guiGraphics.m_280056_(this.f_96547_, "x", sidebarWidth - 20, pty + 3, 0xFFFF6B6B, false);
                }
                // Insert indicator line
                if (dragInsertIndex == i) {
                    // The marker for gap i is drawn on the top edge of row i; the gap after the
                    // last page is drawn after the loop.
                    guiGraphics.m_280509_(8, pty - 1, sidebarWidth - 8, pty + 1, 0xFF63E6BE);
                }
            }
            // End-of-list insertion line
            if (dragInsertIndex == bookData.pages.size()) {
                int endY = py + 15 + bookData.pages.size() * 18 - 2;
                guiGraphics.m_280509_(8, endY, sidebarWidth - 8, endY + 2, 0xFF63E6BE);
            }
        } else if ("templates".equals(activeTab)) {
            // tpy moves past the saved-template block, when there is one, so the built-in list
            // starts below it.
            int tpy = py;
            // Custom saved templates
            if (!customTemplates.isEmpty()) {
                guiGraphics.m_280056_(this.f_96547_, "My Templates", 10, tpy, 0xFFFFFFFF, false);
                for (int i = 0; i < customTemplates.size(); i++) {
                    int ty2 = tpy + 15 + i * 18;
                    String tname = customTemplates.get(i).name;
                    drawButton(guiGraphics, tname, 10, ty2, 92, 15, true, mouseX, mouseY);
                    guiGraphics.m_280056_(this.f_96547_, "x", sidebarWidth - 16, ty2 + 3, 0xFFFF6B6B, false);
                }
                // 15 for the heading, 18 per row and 4 of space, then 5 more below the divider: 24
                // + 18n in all, the same offset the click handler adds as 15 + 18n + 9.
                tpy += 15 + customTemplates.size() * 18 + 4;
                guiGraphics.m_280509_(10, tpy, sidebarWidth - 10, tpy + 1, 0xFF555555);
                tpy += 5;
            }
            guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.sidebar.choose_template").getString(), 10, tpy,
                    0xFFCCCCCC, false);
            // These keys are the names applyTemplate tests and the ends of the translation keys;
            // the click handler keeps its own copy of this array in the same order.
            String[] tmpls = { "story", "comic", "magazine", "guide", "encyclopedia",
                    "quest", "manual", "presentation", "journal", "newspaper" };
            for (int i = 0; i < tmpls.length; i++) {
                int ty2 = tpy + 15 + i * 18;
                drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.template." + tmpls[i]).getString(), 10, ty2, 100, 15, true, mouseX, mouseY);
            }
            // Save current template button
            int saveY = tpy + 15 + tmpls.length * 18 + 6;
            // The save control starts 11 below the last built-in button, 6 before this divider and
            // 5 after it, the saveY the click handler computes.
            guiGraphics.m_280509_(10, saveY, sidebarWidth - 10, saveY + 1, 0xFF555555);
            saveY += 5;
            if (showTemplateSaveInput) {
                guiGraphics.m_280056_(this.f_96547_, "Name:", 10, saveY + 3, 0xFFCCCCCC, false);
                int nameX = 10 + this.f_96547_.m_92895_("Name: ");
                guiGraphics.m_280509_(nameX, saveY, sidebarWidth - 22, saveY + 14, 0xFF1A1A22);
                guiGraphics.m_280637_(nameX, saveY, sidebarWidth - 22 - nameX, 14, 0xFF555577);
                // The name is drawn with a bar after it in place of a cursor; characters reach
                // templateSaveName through the typed-character handler, not through an input box.
                guiGraphics.m_280056_(this.f_96547_, templateSaveName + "|", nameX + 2, saveY + 3, 0xFFFFFFFF, false);
                // OK is 14 pixels wide at x 100 and looks disabled while the name is empty; the
                // click handler ignores it then as well.
                drawButton(guiGraphics, "OK", sidebarWidth - 20, saveY, 14, 14, !templateSaveName.isEmpty(), mouseX, mouseY);
            } else {
                drawButton(guiGraphics, "Save page as template", 10, saveY, 100, 15, true, mouseX, mouseY);
            }
        } else if ("text".equals(activeTab)) {
            guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.sidebar.add_text_box").getString(), 10, py, 0xFFFFFFFF,
                    false);
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.text.heading").getString(), 10, py + 15, 100, 18, true, mouseX, mouseY);
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.text.subheading").getString(), 10, py + 38, 100, 18, true, mouseX, mouseY);
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.text.paragraph").getString(), 10, py + 61, 100, 18, true, mouseX, mouseY);

            // Table
            guiGraphics.m_280509_(10, py + 85, sidebarWidth - 10, py + 86, 0xFF495057);
            drawButton(guiGraphics, "Add Table", 10, py + 90, 100, 18, true, mouseX, mouseY);
        } else if ("image".equals(activeTab)) {
            guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.sidebar.add_image").getString(), 10, py, 0xFFFFFFFF,
                    false);
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.sidebar.browse_computer").getString(), 10, py + 15, 100, 18, true, mouseX, mouseY);

            guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.sidebar.from_url").getString(), 10, py + 40, 0xFFADB5BD, false);
            urlInput.m_252865_(10);
            urlInput.m_253211_(py + 52);
            urlInput.m_88315_(guiGraphics, mouseX, mouseY, 0);

            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.sidebar.download_url").getString(), 10, py + 72, 100, 16, true, mouseX, mouseY);

            // PDF Import
            guiGraphics.m_280509_(10, py + 95, sidebarWidth - 10, py + 96, 0xFF495057);
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.sidebar.import_pdf").getString(), 10, py + 100, 100, 18, true, mouseX, mouseY);
        } else if ("bg".equals(activeTab)) {
            guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.sidebar.bg_style").getString(), 10, py, 0xFFFFFFFF, false);
            // Order and keys match the click handler's bgs; the chosen name is stored as the
            // page's backgroundType.
            String[] bgs = { "none", "lined", "grid", "parchment" };
            for (int i = 0; i < bgs.length; i++) {
                int by = py + 15 + i * 18;
                drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.bg." + bgs[i]).getString(), 10, by, 100, 15, true, mouseX, mouseY);
            }

            guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.sidebar.quick_colors").getString(), 10, py + 95, 0xFFFFFFFF, false);
            // Six swatches in two rows of three, 35 pixels apart across and 22 down; the click
            // handler lists the same colors and grid.
            String[] colors = { "#ffffff", "#fdf6e2", "#f5f2eb", "#1e1e24", "#e3fafc", "#ebfbee" };
            for (int i = 0; i < colors.length; i++) {
                int cx = 10 + (i % 3) * 35;
                int cy = py + 110 + (i / 3) * 22;
                // The hex after # is parsed and combined with 0xFF000000 for full opacity, so
                // #1e1e24 becomes 0xFF1E1E24.
                int col = (int) Long.parseLong(colors[i].substring(1), 16) | 0xFF000000;
                guiGraphics.m_280509_(cx, cy, cx + 25, cy + 18, col);
                guiGraphics.m_280637_(cx, cy, 25, 18, 0xFF495057);
            }
            // Opens the picker for the page background; the click handler tests this box early,
            // before focus handling, at the scrolled position 150 - leftSidebarScroll + 160.
            drawButton(guiGraphics, "Custom Color", 10, py + 160, 80, 14, true, mouseX, mouseY);
        }

        guiGraphics.m_280618_();

        // Add page button pinned at bottom (fixed position)
        if ("pages".equals(activeTab)) {
            // Drawn at f_96544_ - 25 after the scrolled content, so it stays in place while the
            // list scrolls; the click handler tests it after the scrolled rows.
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.sidebar.add_page").getString(), 10, this.f_96544_ - 25, 100, 16, true,
                    mouseX, mouseY);
        }
    }

    /**
     * Draws the inspector for the selected element: size and position, duplicate and delete, lock
     * and hide, layering, then a block for text, image or table elements, all moved up by
     * rightInspectorScroll. The click handler repeats each offset from py = 58 and ly = py + 82.
     */
    private void renderRightInspector(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int rx = this.f_96543_ - inspectorWidth;
        guiGraphics.m_280509_(rx, 30, this.f_96543_, this.f_96544_, 0xFF18181C);
        guiGraphics.m_280509_(rx, 30, rx + 1, this.f_96544_, 0xFF2E2E38);

        // With no selection only a placeholder is drawn; the click handler likewise ignores the
        // inspector when nothing is selected.
        if (selectedElement == null) {
            guiGraphics.m_280137_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.inspector.no_selection").getString(), rx + inspectorWidth / 2,
                    this.f_96544_ / 2, 0xFF6C757D);
            return;
        }

        guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.inspector.title").getString(), rx + 10, 38, 0xFFFFFFFF, false);
        guiGraphics.m_280509_(rx + 5, 50, this.f_96543_ - 5, 51, 0xFF2E2E38);

        // Scrollable area for right inspector
        int rightContentHeight = 280; // Approximate content height (scrollable)
        // The content height above is one fixed figure for every element type. With f_96544_ 540
        // the available height is 478, so the cap is 0; the panel scrolls only when f_96544_ is
        // below 342.
        int rightAvailableHeight = this.f_96544_ - 52 - 10; // minimal padding
        int maxRightScroll = Math.max(0, rightContentHeight - rightAvailableHeight);
        rightInspectorScroll = Math.min(rightInspectorScroll, maxRightScroll);

        guiGraphics.m_280588_(rx, 52, this.f_96543_, this.f_96544_ - 10);

        // Rows are placed from py so they move with the scroll; the click handler uses 58 and adds
        // rightInspectorScroll to the mouse instead.
        int py = 58 - rightInspectorScroll;

        // Details info
        guiGraphics.m_280056_(this.f_96547_, "W: " + (int) selectedElement.width + " H: " + (int) selectedElement.height,
                rx + 10, py, 0xFFADB5BD, false);
        // Values are cast to int for display, so an x of 12.7 shows as 12.
        guiGraphics.m_280056_(this.f_96547_, "X: " + (int) selectedElement.x + " Y: " + (int) selectedElement.y, rx + 10,
                py + 12, 0xFFADB5BD, false);

        // Layer/Modify Controls
        drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.inspector.duplicate").getString(), rx + 10, py + 28, 48, 14, true, mouseX, mouseY);
        // Delete fills the right half of the row that Duplicate starts; the click handler splits
        // the row at rx + 58.
        drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.inspector.delete").getString(), rx + 62, py + 28, 48, 14, true, mouseX, mouseY);

        // The label names the action a click would take: unlock for a locked element, lock
        // otherwise.
        drawButton(guiGraphics, selectedElement.locked ? Component.m_237115_("gui.smartbooks.editor.inspector.unlock").getString() : Component.m_237115_("gui.smartbooks.editor.inspector.lock").getString(), rx + 10, py + 45, 100, 14, true,
                mouseX, mouseY);
        drawButton(guiGraphics, selectedElement.hidden ? Component.m_237115_("gui.smartbooks.editor.inspector.unhide").getString() : Component.m_237115_("gui.smartbooks.editor.inspector.hide").getString(), rx + 10, py + 62, 100, 14, true,
                mouseX, mouseY);

        // The layering row starts 82 below py; the click handler uses the same ly = py + 82.
        int ly = py + 82;
        guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.inspector.layering").getString(), rx + 10, ly, 0xFFFFFFFF, false);
        drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.inspector.layer_back").getString(), rx + 10, ly + 12, 48, 14, true, mouseX,
                mouseY);
        drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.inspector.layer_front").getString(), rx + 62, ly + 12, 48, 14, true, mouseX,
                mouseY);

        // Specialized styling based on selection type
        if ("text".equals(selectedElement.type)) {
            // The type-specific block starts 36 below the layering label, the ty = ly + 36 the
            // click handler uses.
            int ty = ly + 36;
            // Below come the family button, which shows the current family, and four toggles whose
            // letter gets a § formatting code while the style is on: l, o, n and m for bold,
            // italic, underline and strikethrough.
            guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.inspector.text_styling").getString(), rx + 10, ty, 0xFFFFFFFF, false);

            // Font family (click cycles through fonts)
            drawButton(guiGraphics, selectedElement.fontFamily, rx + 10, ty + 12, 100, 14, true, mouseX, mouseY);

            // Styling Toggles
            drawButton(guiGraphics, selectedElement.bold ? "§lB" : "B", rx + 10, ty + 30, 22, 14, true, mouseX,
                    mouseY);
            drawButton(guiGraphics, selectedElement.italic ? "§oI" : "I", rx + 36, ty + 30, 22, 14, true, mouseX,
                    mouseY);
            drawButton(guiGraphics, selectedElement.underline ? "§nU" : "U", rx + 62, ty + 30, 22, 14, true, mouseX,
                    mouseY);
            drawButton(guiGraphics, selectedElement.strikethrough ? "§mS" : "S", rx + 88, ty + 30, 22, 14, true, mouseX,
                    mouseY);

            // Alignment Buttons
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.inspector.align_left").getString(), rx + 10, ty + 48, 30, 14, true, mouseX, mouseY);
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.inspector.align_center").getString(), rx + 45, ty + 48, 30, 14, true, mouseX, mouseY);
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.inspector.align_right").getString(), rx + 80, ty + 48, 30, 14, true, mouseX, mouseY);

            // Size Adjustments
            guiGraphics.m_280056_(this.f_96547_, Component.m_237110_("gui.smartbooks.editor.inspector.size", selectedElement.fontSize).getString(), rx + 10, ty + 68, 0xFFADB5BD, false);
            // Disabled at the limits the click handler enforces: minus only above 6, plus only
            // below 96.
            drawButton(guiGraphics, "-", rx + 70, ty + 66, 18, 14, selectedElement.fontSize > 6, mouseX, mouseY);
            drawButton(guiGraphics, "+", rx + 92, ty + 66, 18, 14, selectedElement.fontSize < 96, mouseX, mouseY);

            // Palette
            guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.inspector.color").getString(), rx + 10, ty + 85, 0xFFFFFFFF, false);
            // Same six colors and 3 by 2 grid as the click handler's tcolors, 32 pixels across and
            // 20 down.
            String[] tcolors = { "#000000", "#FF5555", "#55FF55", "#FFFF55", "#5555FF", "#FF55FF" };
            for (int i = 0; i < tcolors.length; i++) {
                int cx = rx + 10 + (i % 3) * 32;
                int cy = ty + 97 + (i / 3) * 20;
                int col = (int) Long.parseLong(tcolors[i].substring(1), 16) | 0xFF000000;
                guiGraphics.m_280509_(cx, cy, cx + 22, cy + 15, col);
                guiGraphics.m_280637_(cx, cy, 22, 15, 0xFF495057);
            }
            drawButton(guiGraphics, "Custom Color", rx + 10, ty + 140, 80, 14, true, mouseX, mouseY);

        } else if ("image".equals(selectedElement.type)) {
            int iy = ly + 36;
            guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("gui.smartbooks.editor.inspector.image_settings").getString(), rx + 10, iy, 0xFFFFFFFF, false);

            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.inspector.change_image").getString(), rx + 10, iy + 12, 100, 14, true, mouseX, mouseY);

            // Adjust transparency/opacity
            guiGraphics.m_280056_(this.f_96547_, Component.m_237110_("gui.smartbooks.editor.inspector.opacity", Math.round(selectedElement.opacity * 100)).getString(), rx + 10, iy + 30,
                    0xFFADB5BD, false);
            // Opacity shows as a percentage, 0.7 as 70; the buttons step by 0.1 while above 0.1
            // and below 1.0.
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.inspector.opacity_less").getString(), rx + 10, iy + 42, 48, 14, selectedElement.opacity > 0.1f, mouseX,
                    mouseY);
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.editor.inspector.opacity_more").getString(), rx + 62, iy + 42, 48, 14, selectedElement.opacity < 1.0f, mouseX,
                    mouseY);

            // Border Radius & style rules
            guiGraphics.m_280056_(this.f_96547_, Component.m_237110_("gui.smartbooks.editor.inspector.round_corners", selectedElement.borderRadius).getString(), rx + 10, iy + 62,
                    0xFFADB5BD, false);
            // Radius runs 0 to 50 in steps of 2 and border width 0 to 20 in steps of 1, the limits
            // the click handler checks.
            drawButton(guiGraphics, "-", rx + 70, iy + 60, 18, 14, selectedElement.borderRadius > 0, mouseX, mouseY);
            drawButton(guiGraphics, "+", rx + 92, iy + 60, 18, 14, selectedElement.borderRadius < 50, mouseX, mouseY);

            guiGraphics.m_280056_(this.f_96547_, Component.m_237110_("gui.smartbooks.editor.inspector.border_width", selectedElement.borderWidth).getString(), rx + 10, iy + 80,
                    0xFFADB5BD, false);
            drawButton(guiGraphics, "-", rx + 70, iy + 78, 18, 14, selectedElement.borderWidth > 0, mouseX, mouseY);
            drawButton(guiGraphics, "+", rx + 92, iy + 78, 18, 14, selectedElement.borderWidth < 20, mouseX, mouseY);

            drawButton(guiGraphics, Component.m_237110_("gui.smartbooks.editor.inspector.border_style", selectedElement.borderStyle).getString(), rx + 10, iy + 96, 100, 14, true,
                    mouseX, mouseY);
        } else if ("table".equals(selectedElement.type)) {
            int tiy = ly + 36;
            guiGraphics.m_280056_(this.f_96547_, "Table", rx + 10, tiy, 0xFFFFFFFF, false);
            // Rows / cols counters
            guiGraphics.m_280056_(this.f_96547_, "Rows: " + selectedElement.tableRows, rx + 10, tiy + 16, 0xFFADB5BD, false);
            // Rows are kept between 1 and 20 and columns between 1 and 10, here and in the click
            // handler.
            drawButton(guiGraphics, "-", rx + 70, tiy + 14, 16, 13, selectedElement.tableRows > 1, mouseX, mouseY);
            drawButton(guiGraphics, "+", rx + 88, tiy + 14, 16, 13, selectedElement.tableRows < 20, mouseX, mouseY);

            guiGraphics.m_280056_(this.f_96547_, "Cols: " + selectedElement.tableCols, rx + 10, tiy + 34, 0xFFADB5BD, false);
            drawButton(guiGraphics, "-", rx + 70, tiy + 32, 16, 13, selectedElement.tableCols > 1, mouseX, mouseY);
            drawButton(guiGraphics, "+", rx + 88, tiy + 32, 16, 13, selectedElement.tableCols < 10, mouseX, mouseY);

            String hdrLabel = selectedElement.tableHasHeader ? "Header: ON" : "Header: OFF";
            drawButton(guiGraphics, hdrLabel, rx + 10, tiy + 50, 100, 13, true, mouseX, mouseY);

            // Font size
            guiGraphics.m_280056_(this.f_96547_, Component.m_237110_("gui.smartbooks.editor.inspector.size", selectedElement.fontSize).getString(), rx + 10, tiy + 70, 0xFFADB5BD, false);
            drawButton(guiGraphics, "-", rx + 70, tiy + 68, 16, 13, selectedElement.fontSize > 6, mouseX, mouseY);
            drawButton(guiGraphics, "+", rx + 88, tiy + 68, 16, 13, selectedElement.fontSize < 96, mouseX, mouseY);

            // Hints for the double-click cell editing and Tab navigation that the click and key
            // handlers carry out.
            guiGraphics.m_280056_(this.f_96547_, "Dbl-click to edit", rx + 10, tiy + 88, 0xFF888888, false);
            guiGraphics.m_280056_(this.f_96547_, "Tab = next cell", rx + 10, tiy + 100, 0xFF888888, false);
        }

        guiGraphics.m_280618_();
    }

    /**
     * Draws a modal 200 by 190 panel in the screen's middle over a darkened backdrop: a 180 by 140
     * saturation-value field, a hue bar near the bottom edge, the hex box and a Done button. The
     * click and drag handlers rebuild the same rectangles from the same numbers.
     */
    private void renderColorPicker(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Darken background
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x88000000);

        int cw = 200;
        int ch = 190;
        int cx = (this.f_96543_ - cw) / 2;
        int cy = (this.f_96544_ - ch) / 2;

        // Frame
        guiGraphics.m_280509_(cx, cy, cx + cw, cy + ch, 0xFF2E2E38);
        guiGraphics.m_280637_(cx, cy, cw, ch, 0xFF495057);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Live Color Picker"), cx + 10, cy + 10, 0xFFFFFFFF, false);

        // Pure hue at full saturation and value, made opaque, for the field's top-right corner.
        int pureHue = Color.HSBtoRGB(cpHue, 1.0f, 1.0f) | 0xFF000000;

        // Saturation & Value box
        int svBoxX = cx + 10;
        int svBoxY = cy + 25;
        // 180 is the field's width; its height is svBoxS - 40 = 140. With white at top-left, pure
        // hue at top-right and black along the bottom, saturation rises to the right and value
        // rises upward across the blended quad.
        int svBoxS = 180;

        // White to pure hue across the top, black along the bottom
        drawGradientRect(guiGraphics, svBoxX, svBoxY, svBoxS, svBoxS - 40, 0xFFFFFFFF, pureHue, 0xFF000000,
                0xFF000000);

        // Draw selection node on SV grid
        int selX = svBoxX + (int) (cpSat * svBoxS);
        // Inverts the mapping in updateSVFromMouse: saturation 0.5 and value 0.75 put the marker
        // 90 pixels across and 35 down.
        int selY = svBoxY + (int) ((1.0f - cpVal) * (svBoxS - 40));
        guiGraphics.m_280637_(selX - 3, selY - 3, 6, 6, 0xFFFFFFFF);
        guiGraphics.m_280637_(selX - 2, selY - 2, 4, 4, 0xFF000000);

        // Hue multi-color spectrum Bar
        int hueBarX = cx + 10;
        int hueBarY = cy + 175;
        int hueBarW = 180;
        int hueBarH = 10;

        for (int i = 0; i < hueBarW; i++) {
            // One 1-pixel column per hue step: column i has hue i / 180, so column 90 is hue 0.5.
            float h = (float) i / hueBarW;
            int c = Color.HSBtoRGB(h, 1.0f, 1.0f) | 0xFF000000;
            guiGraphics.m_280509_(hueBarX + i, hueBarY, hueBarX + i + 1, hueBarY + hueBarH, c);
        }

        // Hue selection marker
        int hSelX = hueBarX + (int) (cpHue * hueBarW);
        // cpHue 1.0 puts the marker just past the bar's last column.
        guiGraphics.m_280509_(hSelX - 1, hueBarY - 2, hSelX + 2, hueBarY + hueBarH + 2, 0xFFFFFFFF);

        // Hex Entry
        cpHexInput.m_252865_(cx + 60);
        cpHexInput.m_253211_(cy + 13);
        cpHexInput.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        // Close Button
        drawButton(guiGraphics, "Done", cx + 150, cy + 10, 40, 12, true, mouseX, mouseY);
    }

    /**
     * Fills and outlines a box, highlighting it while the mouse is within x to x + w and y to y +
     * h, and centers the text. Example: a 100 by 16 button with text 40 pixels wide puts the text
     * at x + 30, y + 4. The enabled flag only changes colors; clicks are gated in the click
     * handler.
     */
    private void drawButton(GuiGraphics guiGraphics, String text, int x, int y, int w, int h, boolean enabled,
            int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int color = enabled ? (hovered ? 0xFF32323C : 0xFF282830) : 0xFF18181C;
        guiGraphics.m_280509_(x, y, x + w, y + h, color);
        guiGraphics.m_280637_(x, y, w, h, enabled ? (hovered ? 0xFF63E6BE : 0xFF495057) : 0xFF2E2E38);

        int textColor = enabled ? (hovered ? 0xFF63E6BE : 0xFFADB5BD) : 0xFF495057;
        int textW = this.f_96547_.m_92895_(text);
        guiGraphics.m_280056_(this.f_96547_, text, x + (w - textW) / 2, y + (h - 8) / 2, textColor, false);
    }

    /**
     * Routes a press to the first part that takes it: the open color picker, which takes every
     * press, then the title and URL boxes, the two Custom Color buttons, the header, the left
     * sidebar, the inspector and the canvas. Sidebar and inspector rows are compared with the
     * mouse y plus the scroll, against the same numbers the draw methods use.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (showColorPicker) {
            // Pop up logic events
            int cw = 200;
            // The same picker geometry as renderColorPicker, rebuilt here; both must change
            // together.
            int ch = 190;
            int cx = (this.f_96543_ - cw) / 2;
            int cy = (this.f_96544_ - ch) / 2;
            int svBoxX = cx + 10;
            int svBoxY = cy + 25;
            int svBoxS = 180;
            int hueBarX = cx + 10;
            int hueBarY = cy + 175;
            int hueBarW = 180;
            int hueBarH = 10;

            // The hex box is offered the press first and focused if it takes it. Otherwise it
            // loses focus, which lets picker drags write their color back into it.
            if (cpHexInput.m_6375_(mouseX, mouseY, button)) {
                this.m_7522_(cpHexInput);
                return true;
            } else {
                cpHexInput.m_93692_(false);
            }

            // Done button
            if (mouseX >= cx + 150 && mouseX < cx + 150 + 40 && mouseY >= cy + 10 && mouseY < cy + 22) {
                showColorPicker = false;
                return true;
            }
            // The field is 180 wide but only 140 tall, matching the draw; a press starts an SV
            // drag and applies the color at once.
            if (mouseX >= svBoxX && mouseX < svBoxX + svBoxS && mouseY >= svBoxY && mouseY < svBoxY + svBoxS - 40) {
                cpDraggingSV = true;
                updateSVFromMouse(mouseX, mouseY, svBoxX, svBoxY, svBoxS);
                return true;
            }
            if (mouseX >= hueBarX && mouseX < hueBarX + hueBarW && mouseY >= hueBarY
                    && mouseY < hueBarY + hueBarH) {
                cpDraggingHue = true;
                updateHueFromMouse(mouseX, hueBarX, hueBarW);
                return true;
            }
            return true; // block other widgets while color picker is open
        }

        // The title box is asked about every press, whatever tab is open.
        boolean titleClicked = titleInput.m_6375_(mouseX, mouseY, button);
        // The URL field takes clicks only while the Uploads tab, where it is drawn, is open.
        boolean urlClicked = "image".equals(activeTab)
                && urlInput.m_6375_(mouseX, mouseY, button);

        // Rows as drawn after scrolling, used only for the two Custom Color tests below, which run
        // before focus and section handling.
        int clickPy = 150 - leftSidebarScroll;
        int clickRx = this.f_96543_ - inspectorWidth;
        int clickRpy = 58 - rightInspectorScroll;
        int clickLy = clickRpy + 82;
        // Start of the text styling block: 58 + 82 + 36 = 176 when the inspector is not scrolled,
        // so the text Custom Color button spans y 316 to 330.
        int clickTy = clickLy + 36;

        boolean bgClicked = "bg".equals(activeTab) && mouseX >= 10 && mouseX < 90 && mouseY >= (clickPy + 160)
                && mouseY < (clickPy + 160 + 14);
        boolean textClicked = selectedElement != null && "text".equals(selectedElement.type) && mouseX >= (clickRx + 10)
                && mouseX < (clickRx + 90) && mouseY >= (clickTy + 140) && mouseY < (clickTy + 140 + 14);

        // A press on either box focuses it; any other press unfocuses both, so typed text stops
        // going to them.
        if (titleClicked) {
            this.m_7522_(titleInput);
            titleInput.m_93692_(true);
        } else if (urlClicked) {
            this.m_7522_(urlInput);
            urlInput.m_93692_(true);
        } else {
            titleInput.m_93692_(false);
            urlInput.m_93692_(false);
        }

        if (bgClicked) {
            showColorPicker = true;
            colorPickerTarget = "bg";
            // Parse background defaults
            if (currentPageIndex >= 0 && currentPageIndex < bookData.pages.size()) {
                // The picker starts from the page's background color; a value updateHSVFromHex
                // cannot parse leaves the previous HSV in place.
                updateHSVFromHex(bookData.pages.get(currentPageIndex).backgroundColor);
            }
            return true;
        }
        if (textClicked) {
            showColorPicker = true;
            colorPickerTarget = "text";
            // The picker starts from the selected text's color.
            updateHSVFromHex(selectedElement.fontColor);
            return true;
        }

        // A press that only moved focus to a box is consumed here.
        if (titleClicked || urlClicked)
            return true; // Handled focus switch

        // 1. Header Toolbar events
        if (mouseY < 30) {
            // Undo and redo act only with a non-empty stack, matching the header buttons.
            if (mouseX >= 240 && mouseX < 280 && !undoStack.isEmpty()) {
                undo();
                return true;
            }
            if (mouseX >= 285 && mouseX < 325 && !redoStack.isEmpty()) {
                redo();
                return true;
            }
            if (mouseX >= this.f_96543_ - 195 && mouseX < this.f_96543_ - 195 + 90) {
                // signAndLockBook saves, publishes and leaves the editor.
                signAndLockBook();
                return true;
            }
            // Save goes through this class's m_7379_ override, which clears the sync callback and
            // saves with publish before calling the superclass.
            if (mouseX >= this.f_96543_ - 100 && mouseX < this.f_96543_ - 100 + 90) {
                this.m_7379_();
                return true;
            }
            // Other header presses, including on the title text, do nothing.
            return false;
        }

        // 2. Left Sidebar events
        if (mouseX < sidebarWidth) {
            // Same tab rows as renderLeftSidebar. Opening the templates tab reloads saved
            // templates from CustomTemplateManager and drops any name being typed.
            String[] tabs = { "pages", "templates", "text", "image", "bg" };
            for (int i = 0; i < tabs.length; i++) {
                int ty = 35 + i * 22;
                if (mouseY >= ty && mouseY < ty + 18) {
                    activeTab = tabs[i];
                    if ("templates".equals(activeTab)) {
                        customTemplates = CustomTemplateManager.loadAll();
                        showTemplateSaveInput = false;
                    }
                    return true;
                }
            }

            int py = 150;
            // Content presses count only between y 150 and 30 pixels above the bottom, the band
            // where content is drawn.
            if (mouseY >= py && mouseY < this.f_96544_ - 30) {
                // Adjust mouse Y for scroll position
                double adjustedMouseY = mouseY + leftSidebarScroll;

                // Rows are compared in unscrolled coordinates: with leftSidebarScroll 40 a press
                // at y 200 becomes 240, inside page row 4, whose top is 165 + 4 * 18 = 237.
                if ("pages".equals(activeTab)) {
                    for (int i = 0; i < bookData.pages.size(); i++) {
                        int pty = py + 15 + i * 18;
                        if (adjustedMouseY >= pty && adjustedMouseY < pty + 15) {
                            // Delete button hit (x close button at right)
                            if (bookData.pages.size() > 1 && mouseX >= sidebarWidth - 20 && mouseX < sidebarWidth - 5) {
                                // The delete zone is x 100 to 115 and is live only with two or
                                // more pages.
                                saveHistory();
                                bookData.pages.remove(i);
                                // The view steps back one page from the current index, whichever
                                // page was removed, and stays at 0 from the first.
                                currentPageIndex = Math.max(0, currentPageIndex - 1);
                                selectedElement = null;
                                textureDirty = true;
                            } else {
                                // Start page drag (or click to select)
                                draggingPageIndex = i;
                                // The press selects the page and also starts a possible reorder; a
                                // release with no movement finds dragInsertIndex at -1 and moves
                                // nothing.
                                currentPageIndex = i;
                                selectedElement = null;
                                textureDirty = true;
                            }
                            return true;
                        }
                    }
                } else if ("templates".equals(activeTab)) {
                    int tpy = py;
                    // Custom templates
                    if (!customTemplates.isEmpty()) {
                        for (int i = 0; i < customTemplates.size(); i++) {
                            int ty2 = tpy + 15 + i * 18;
                            if (adjustedMouseY >= ty2 && adjustedMouseY < ty2 + 15) {
                                // The delete zone of a saved-template row, x 100 to 115.
                                if (mouseX >= sidebarWidth - 20 && mouseX < sidebarWidth - 5) {
                                    // Delete template
                                    CustomTemplateManager.delete(customTemplates.get(i).name);
                                    customTemplates = CustomTemplateManager.loadAll();
                                } else {
                                    // Load template
                                    saveHistory();
                                    // Loading a saved template replaces the elements of the
                                    // current page and copies its background; history is saved
                                    // first so one undo restores the page.
                                    BookData.BookPage tmpl = customTemplates.get(i).page;
                                    BookData.BookPage cur = bookData.pages.get(currentPageIndex);
                                    cur.elements.clear();
                                    // Copies of the template's elements, each with a new id,
                                    // replace the page's own elements, so no page shares them.
                                    for (BookData.BookElement te : tmpl.elements) {
                                        BookData.BookElement copy = GSON.fromJson(GSON.toJson(te), BookData.BookElement.class);
                                        copy.id = UUID.randomUUID().toString();
                                        cur.elements.add(copy);
                                    }
                                    cur.backgroundColor = tmpl.backgroundColor;
                                    cur.backgroundType = tmpl.backgroundType;
                                    selectedElement = null;
                                    BookRenderer.invalidateBase64Cache();
                                    textureDirty = true;
                                }
                                return true;
                            }
                        }
                        // 15 + 18n + 9 skips the saved block to where the built-in list starts,
                        // the same 24 + 18n the draw adds.
                        tpy += 15 + customTemplates.size() * 18 + 9;
                    }
                    String[] tmpls = { "story", "comic", "magazine", "guide", "encyclopedia",
                            "quest", "manual", "presentation", "journal", "newspaper" };
                    for (int i = 0; i < tmpls.length; i++) {
                        int ty2 = tpy + 15 + i * 18;
                        if (mouseX >= 10 && mouseX < 110 && adjustedMouseY >= ty2
                                && adjustedMouseY < ty2 + 15) {
                            saveHistory();
                            // applyTemplate replaces all elements of the current page and sets its
                            // background to parchment.
                            applyTemplate(bookData.pages.get(currentPageIndex), tmpls[i]);
                            selectedElement = null;
                            textureDirty = true;
                            return true;
                        }
                    }
                    // Save template button
                    int saveY = tpy + 15 + tmpls.length * 18 + 11;
                    // saveY is 11 past the last built-in button, matching the draw.
                    if (showTemplateSaveInput) {
                        // While naming, only the OK box at x 100 and up on that row is live, and
                        // only with a non-empty name.
                        if (mouseX >= 100 && adjustedMouseY >= saveY && adjustedMouseY < saveY + 14
                                && !templateSaveName.isEmpty()) {
                            CustomTemplateManager.save(
                                    templateSaveName, bookData.pages.get(currentPageIndex));
                            customTemplates = CustomTemplateManager.loadAll();
                            showTemplateSaveInput = false;
                            templateSaveName = "";
                            showStatus("Template saved!");
                            return true;
                        }
                    } else if (mouseX >= 10 && mouseX < 110 && adjustedMouseY >= saveY && adjustedMouseY < saveY + 15) {
                        showTemplateSaveInput = true;
                        templateSaveName = "";
                        return true;
                    }
                } else if ("text".equals(activeTab)) {
                    if (mouseX >= 10 && mouseX < 110) {
                        // The three presets and the table button sit at py + 15, + 38, + 61 and +
                        // 90, each 18 pixels tall.
                        if (adjustedMouseY >= py + 15 && adjustedMouseY < py + 33) {
                            addTextPreset("heading-1");
                            return true;
                        }
                        if (adjustedMouseY >= py + 38 && adjustedMouseY < py + 56) {
                            addTextPreset("heading-2");
                            return true;
                        }
                        if (adjustedMouseY >= py + 61 && adjustedMouseY < py + 79) {
                            addTextPreset("paragraph");
                            return true;
                        }
                        // Table button
                        if (adjustedMouseY >= py + 90 && adjustedMouseY < py + 108) {
                            addTableElement();
                            return true;
                        }
                    }
                } else if ("image".equals(activeTab)) {
                    if (mouseX >= 10 && mouseX < 110) {
                        // Native File chooser
                        if (adjustedMouseY >= py + 15 && adjustedMouseY < py + 33) {
                            showStatus(Component.m_237115_("status.smartbooks.editor.file_picker_opening").getString());
                            // The file dialog runs through supplyAsync, so the press returns at
                            // once; the chosen path comes back through execute before bookData is
                            // touched, and a null path is reported as cancelled.
                            CompletableFuture
                                    .supplyAsync(() -> ImageHelper.openFileDialog(
                                            "Select Image File",
                                            "",
                                            new String[] { "*.png", "*.jpg", "*.jpeg" },
                                            "Image files"))
                                    .thenAccept(file -> {
                                        if (file != null) {
                                            Minecraft.m_91087_().execute(() -> {
                                                // History is saved here and again inside
                                                // addImageElement; the second call finds the same
                                                // state on top and pushes nothing.
                                                saveHistory();
                                                File f = new File(file);
                                                String base64 = ImageHelper.fileToBase64DataUri(f);
                                                if (base64 != null) {
                                                    addImageElement(base64);
                                                    showStatus(Component.m_237115_("status.smartbooks.editor.image_added").getString());
                                                } else {
                                                    showStatus(Component.m_237115_("status.smartbooks.editor.image_load_failed").getString());
                                                }
                                            });
                                        } else {
                                            // Dialog was cancelled by user
                                            Minecraft.m_91087_().execute(() -> showStatus(Component.m_237115_("status.smartbooks.editor.file_picker_cancelled").getString()));
                                        }
                                    });
                            return true;
                        }

                        // Download from URL
                        if (adjustedMouseY >= py + 72 && adjustedMouseY < py + 88) {
                            // Empty input does nothing. Otherwise history is saved before the
                            // download starts, and the box is cleared straight away, before the
                            // download finishes.
                            String url = urlInput.m_94155_();
                            if (!url.isEmpty()) {
                                saveHistory();
                                showStatus(Component.m_237115_("status.smartbooks.editor.downloading_image").getString());
                                ImageHelper.downloadImageAsync(url, img -> {
                                    // Conversion to a data URI happens in the download callback;
                                    // only adding the element and the status message are queued
                                    // through execute.
                                    String base64 = ImageHelper.imageToBase64DataUri(img);
                                    if (base64 != null) {
                                        Minecraft.m_91087_().execute(() -> {
                                            addImageElement(base64);
                                            showStatus(Component.m_237115_("status.smartbooks.editor.image_added").getString());
                                        });
                                    } else {
                                        Minecraft.m_91087_().execute(() -> showStatus(Component.m_237115_("status.smartbooks.editor.download_failed").getString()));
                                    }
                                });
                                urlInput.m_94144_("");
                            }
                            return true;
                        }

                        // PDF Import
                        if (adjustedMouseY >= py + 100 && adjustedMouseY < py + 118) {
                            startPdfImport();
                            return true;
                        }
                    }
                } else if ("bg".equals(activeTab)) {
                    String[] bgs = { "none", "lined", "grid", "parchment" };
                    for (int i = 0; i < bgs.length; i++) {
                        int by = py + 15 + i * 18;
                        if (mouseX >= 10 && mouseX < 110 && adjustedMouseY >= by && adjustedMouseY < by + 15) {
                            // Background style and color apply to the current page only.
                            saveHistory();
                            bookData.pages.get(currentPageIndex).backgroundType = bgs[i];
                            textureDirty = true;
                            return true;
                        }
                    }

                    String[] colors = { "#ffffff", "#fdf6e2", "#f5f2eb", "#1e1e24", "#e3fafc", "#ebfbee" };
                    for (int i = 0; i < colors.length; i++) {
                        int cx = 10 + (i % 3) * 35;
                        int cy = py + 110 + (i / 3) * 22;
                        if (mouseX >= cx && mouseX < cx + 25 && adjustedMouseY >= cy && adjustedMouseY < cy + 18) {
                            saveHistory();
                            bookData.pages.get(currentPageIndex).backgroundColor = colors[i];
                            textureDirty = true;
                            return true;
                        }
                    }
                }
            }

            // "Add Page" at fixed bottom position
            if ("pages".equals(activeTab) && mouseY >= this.f_96544_ - 25 && mouseY < this.f_96544_ - 9) {
                // Add Page sits outside the scrolled area at f_96544_ - 25 to - 9; the new page
                // goes at the end and becomes current.
                saveHistory();
                bookData.pages.add(new BookData.BookPage());
                currentPageIndex = bookData.pages.size() - 1;
                selectedElement = null;
                textureDirty = true;
                return true;
            }
            // A sidebar press that hits nothing returns false.
            return false;
        }

        // 3. Inspector events
        int rx = this.f_96543_ - inspectorWidth;
        // Inspector presses are handled only with a selection; rows use py = 58 in unscrolled
        // coordinates, with rightInspectorScroll added to the mouse as on the left.
        if (mouseX >= rx && selectedElement != null) {
            if (mouseY >= 52 && mouseY < this.f_96544_ - 10) {
                // Adjust mouse Y for scroll position
                double adjustedMouseY = mouseY + rightInspectorScroll;

                int py = 58;
                // Top modify controls
                if (mouseX >= rx + 10 && mouseX < rx + 110) {
                    if (adjustedMouseY >= py + 28 && adjustedMouseY < py + 28 + 14) {
                        saveHistory();
                        // Presses left of rx + 58 duplicate; the rest of the row deletes.
                        if (mouseX < rx + 58) {
                            duplicateElement();
                        } else {
                            bookData.pages.get(currentPageIndex).elements.remove(selectedElement);
                            selectedElement = null;
                            textureDirty = true;
                        }
                        return true;
                    }
                    if (adjustedMouseY >= py + 45 && adjustedMouseY < py + 45 + 14) {
                        saveHistory();
                        selectedElement.locked = !selectedElement.locked;
                        return true;
                    }
                    if (adjustedMouseY >= py + 62 && adjustedMouseY < py + 62 + 14) {
                        saveHistory();
                        selectedElement.hidden = !selectedElement.hidden;
                        textureDirty = true;
                        return true;
                    }
                }

                int ly = py + 82;
                // Example: z-indices 0, 2 and 5 on the page give -1 for back and 6 for front, so
                // the element moves even when it is already lowest or highest.
                if (adjustedMouseY >= ly + 12 && adjustedMouseY < ly + 12 + 14) {
                    saveHistory();
                    List<BookData.BookElement> els = bookData.pages.get(currentPageIndex).elements;
                    if (mouseX < rx + 58) {
                        // Move back: below every element on the page
                        selectedElement.zIndex = els.stream().mapToInt(e -> e.zIndex).min().getAsInt() - 1;
                    } else {
                        // Move front: above every element on the page
                        selectedElement.zIndex = els.stream().mapToInt(e -> e.zIndex).max().getAsInt() + 1;
                    }
                    textureDirty = true;
                    return true;
                }

                // Specific styling interaction
                if ("text".equals(selectedElement.type)) {
                    int ty = ly + 36;
                    // Font family
                    if (mouseX >= rx + 10 && mouseX < rx + 110 && adjustedMouseY >= ty + 12
                            && adjustedMouseY < ty + 12 + 14) {
                        saveHistory();
                        // Cycle order. A family not in this list counts as index 0, so the next
                        // click gives Outfit; Arial Black, the last, wraps round to Inter.
                        String[] fams = { "Inter", "Outfit", "Lora", "Playfair Display", "Cinzel", "Comfortaa",
                                "Special Elite", "VT323", "Creepster", "Minecraftia", "Minecrafter",
                                "Arial", "Arial Black" };
                        int curIdx = 0;
                        for (int j = 0; j < fams.length; j++) {
                            if (fams[j].equals(selectedElement.fontFamily)) {
                                curIdx = j;
                                break;
                            }
                        }
                        selectedElement.fontFamily = fams[(curIdx + 1) % fams.length];
                        textureDirty = true;
                        return true;
                    }

                    // B / I / U / S styling
                    if (adjustedMouseY >= ty + 30 && adjustedMouseY < ty + 30 + 14) {
                        // The whole row saves history and marks a redraw, even when the press
                        // lands between two toggles.
                        saveHistory();
                        if (mouseX >= rx + 10 && mouseX < rx + 10 + 22) {
                            selectedElement.bold = !selectedElement.bold;
                        } else if (mouseX >= rx + 36 && mouseX < rx + 36 + 22) {
                            selectedElement.italic = !selectedElement.italic;
                        } else if (mouseX >= rx + 62 && mouseX < rx + 62 + 22) {
                            selectedElement.underline = !selectedElement.underline;
                        } else if (mouseX >= rx + 88 && mouseX < rx + 88 + 22) {
                            selectedElement.strikethrough = !selectedElement.strikethrough;
                        }
                        textureDirty = true;
                        return true;
                    }

                    // Alignment
                    if (adjustedMouseY >= ty + 48 && adjustedMouseY < ty + 48 + 14) {
                        saveHistory();
                        if (mouseX >= rx + 10 && mouseX < rx + 10 + 30)
                            selectedElement.align = "left";
                        else if (mouseX >= rx + 45 && mouseX < rx + 45 + 30)
                            selectedElement.align = "center";
                        else if (mouseX >= rx + 80 && mouseX < rx + 80 + 30)
                            selectedElement.align = "right";
                        textureDirty = true;
                        return true;
                    }

                    // Font sizing
                    if (adjustedMouseY >= ty + 66 && adjustedMouseY < ty + 66 + 14) {
                        // Text size moves in steps of 2 within the 6 and 96 limits: 12 goes to 10
                        // or 14.
                        if (mouseX >= rx + 70 && mouseX < rx + 70 + 18 && selectedElement.fontSize > 6) {
                            saveHistory();
                            selectedElement.fontSize -= 2;
                            textureDirty = true;
                            return true;
                        }
                        if (mouseX >= rx + 92 && mouseX < rx + 92 + 18 && selectedElement.fontSize < 96) {
                            saveHistory();
                            selectedElement.fontSize += 2;
                            textureDirty = true;
                            return true;
                        }
                    }

                    // Color Swatches
                    String[] tcolors = { "#000000", "#FF5555", "#55FF55", "#FFFF55", "#5555FF", "#FF55FF" };
                    for (int i = 0; i < tcolors.length; i++) {
                        int cx = rx + 10 + (i % 3) * 32;
                        int cy = ty + 97 + (i / 3) * 20;
                        if (mouseX >= cx && mouseX < cx + 22 && adjustedMouseY >= cy
                                && adjustedMouseY < cy + 15) {
                            // Picks one of the six swatch colors as the inspector draws them.
                            saveHistory();
                            selectedElement.fontColor = tcolors[i];
                            textureDirty = true;
                            return true;
                        }
                    }

                } else if ("image".equals(selectedElement.type)) {
                    int iy = ly + 36;
                    // Change Image
                    if (mouseX >= rx + 10 && mouseX < rx + 110 && adjustedMouseY >= iy + 12
                            && adjustedMouseY < iy + 12 + 14) {
                        // Same dialog flow as adding an image, but the result replaces the
                        // imageSource of selectedElement as it is when the result arrives.
                        showStatus(Component.m_237115_("status.smartbooks.editor.file_picker_opening").getString());
                        CompletableFuture
                                .supplyAsync(() -> ImageHelper.openFileDialog(
                                        "Select Image File",
                                        "",
                                        new String[] { "*.png", "*.jpg", "*.jpeg" },
                                        "Image files"))
                                .thenAccept(file -> {
                                    if (file != null) {
                                        Minecraft.m_91087_().execute(() -> {
                                            saveHistory();
                                            File f = new File(file);
                                            String base64 = ImageHelper.fileToBase64DataUri(f);
                                            if (base64 != null) {
                                                selectedElement.imageSource = base64;
                                                textureDirty = true;
                                                showStatus(Component.m_237115_("status.smartbooks.editor.image_updated").getString());
                                            } else {
                                                showStatus(Component.m_237115_("status.smartbooks.editor.image_load_failed").getString());
                                            }
                                        });
                                    } else {
                                        // Dialog was cancelled by user
                                        Minecraft.m_91087_().execute(() -> showStatus(Component.m_237115_("status.smartbooks.editor.file_picker_cancelled").getString()));
                                    }
                                });
                        return true;
                    }

                    // Opacity
                    if (adjustedMouseY >= iy + 42 && adjustedMouseY < iy + 42 + 14) {
                        // Presses left of rx + 58 lower opacity by 0.1 while above 0.1; the rest
                        // raise it while below 1.0.
                        if (mouseX < rx + 58 && selectedElement.opacity > 0.1f) {
                            saveHistory();
                            selectedElement.opacity -= 0.1f;
                            textureDirty = true;
                            return true;
                        }
                        if (mouseX >= rx + 58 && selectedElement.opacity < 1.0f) {
                            saveHistory();
                            selectedElement.opacity += 0.1f;
                            textureDirty = true;
                            return true;
                        }
                    }

                    // Border radius & width
                    if (adjustedMouseY >= iy + 60 && adjustedMouseY < iy + 60 + 14) {
                        // Radius moves by 2 within 0 to 50; the next row moves border width by 1
                        // within 0 to 20.
                        if (mouseX >= rx + 70 && mouseX < rx + 70 + 18 && selectedElement.borderRadius > 0) {
                            saveHistory();
                            selectedElement.borderRadius -= 2;
                            textureDirty = true;
                            return true;
                        }
                        if (mouseX >= rx + 92 && mouseX < rx + 92 + 18 && selectedElement.borderRadius < 50) {
                            saveHistory();
                            selectedElement.borderRadius += 2;
                            textureDirty = true;
                            return true;
                        }
                    }

                    if (adjustedMouseY >= iy + 78 && adjustedMouseY < iy + 78 + 14) {
                        if (mouseX >= rx + 70 && mouseX < rx + 70 + 18 && selectedElement.borderWidth > 0) {
                            saveHistory();
                            selectedElement.borderWidth--;
                            textureDirty = true;
                            return true;
                        }
                        if (mouseX >= rx + 92 && mouseX < rx + 92 + 18 && selectedElement.borderWidth < 20) {
                            saveHistory();
                            selectedElement.borderWidth++;
                            textureDirty = true;
                            return true;
                        }
                    }

                    if (mouseX >= rx + 10 && mouseX < rx + 110 && adjustedMouseY >= iy + 96
                            && adjustedMouseY < iy + 96 + 14) {
                        saveHistory();
                        // cycle border style
                        String[] styles = { "none", "solid", "dashed", "dotted" };
                        // A style outside the list counts as none, so the next click gives solid;
                        // dotted wraps round to none.
                        int curIdx = 0;
                        for (int j = 0; j < styles.length; j++) {
                            if (styles[j].equals(selectedElement.borderStyle)) {
                                curIdx = j;
                                break;
                            }
                        }
                        selectedElement.borderStyle = styles[(curIdx + 1) % styles.length];
                        textureDirty = true;
                        return true;
                    }
                } else if ("table".equals(selectedElement.type)) {
                    int tiy = ly + 36;
                    // Rows -/+
                    if (adjustedMouseY >= tiy + 14 && adjustedMouseY < tiy + 27) {
                        // Each row or column change is followed by initTableCells, and cell
                        // editing elsewhere calls it before reading cells too.
                        if (mouseX >= rx + 70 && mouseX < rx + 86 && selectedElement.tableRows > 1) {
                            saveHistory(); selectedElement.tableRows--; selectedElement.initTableCells(); textureDirty = true; return true;
                        }
                        if (mouseX >= rx + 88 && mouseX < rx + 104 && selectedElement.tableRows < 20) {
                            saveHistory(); selectedElement.tableRows++; selectedElement.initTableCells(); textureDirty = true; return true;
                        }
                    }
                    // Cols -/+
                    if (adjustedMouseY >= tiy + 32 && adjustedMouseY < tiy + 45) {
                        if (mouseX >= rx + 70 && mouseX < rx + 86 && selectedElement.tableCols > 1) {
                            saveHistory(); selectedElement.tableCols--; selectedElement.initTableCells(); textureDirty = true; return true;
                        }
                        if (mouseX >= rx + 88 && mouseX < rx + 104 && selectedElement.tableCols < 10) {
                            saveHistory(); selectedElement.tableCols++; selectedElement.initTableCells(); textureDirty = true; return true;
                        }
                    }
                    // Header toggle
                    if (mouseX >= rx + 10 && mouseX < rx + 110 && adjustedMouseY >= tiy + 50 && adjustedMouseY < tiy + 63) {
                        saveHistory(); selectedElement.tableHasHeader = !selectedElement.tableHasHeader; textureDirty = true; return true;
                    }
                    // Font size -/+
                    if (adjustedMouseY >= tiy + 68 && adjustedMouseY < tiy + 81) {
                        // Table font size moves by 1, unlike the steps of 2 used for text boxes.
                        if (mouseX >= rx + 70 && mouseX < rx + 86 && selectedElement.fontSize > 6) {
                            saveHistory(); selectedElement.fontSize--; textureDirty = true; return true;
                        }
                        if (mouseX >= rx + 88 && mouseX < rx + 104 && selectedElement.fontSize < 96) {
                            saveHistory(); selectedElement.fontSize++; textureDirty = true; return true;
                        }
                    }
                }
            }
            // An inspector press that hits no control returns false.
            return false;
        }

        // 4. Interactive Canvas
        if (mouseX >= canvasX && mouseX < canvasX + 450 * scale && mouseY >= canvasY
                && mouseY < canvasY + 600 * scale) {

            // Press position in page units: with canvasX 323 and scale 0.697, x 423 gives (423 -
            // 323) / 0.697 = 143.5.
            float pageMX = (float) (mouseX - canvasX) / scale;
            float pageMY = (float) (mouseY - canvasY) / scale;

            // Transformation handles
            if (selectedElement != null && !selectedElement.locked) {
                float ex = selectedElement.x;
                float ey = selectedElement.y;
                float ew = selectedElement.width;
                float eh = selectedElement.height;
                // 6 screen pixels in page units, about 8.6 at scale 0.697. Corners are tried nw,
                // ne, sw, se in turn, so on a small element the first match wins.
                float handleSize = 6.0f / scale;

                // Resizing handles
                if (Math.abs(pageMX - ex) <= handleSize && Math.abs(pageMY - ey) <= handleSize) {
                    dragMode = "nw";
                    startDrag(mouseX, mouseY);
                    return true;
                }
                if (Math.abs(pageMX - (ex + ew)) <= handleSize && Math.abs(pageMY - ey) <= handleSize) {
                    dragMode = "ne";
                    startDrag(mouseX, mouseY);
                    return true;
                }
                if (Math.abs(pageMX - ex) <= handleSize && Math.abs(pageMY - (ey + eh)) <= handleSize) {
                    dragMode = "sw";
                    startDrag(mouseX, mouseY);
                    return true;
                }
                if (Math.abs(pageMX - (ex + ew)) <= handleSize && Math.abs(pageMY - (ey + eh)) <= handleSize) {
                    dragMode = "se";
                    startDrag(mouseX, mouseY);
                    return true;
                }

                // Rotation node
                float rotX = ex + ew / 2;
                // The rotate knob as drawn, 15 pixels below the bottom edge's middle, tested 10
                // pixels either way.
                float rotY = ey + eh + 15 / scale;
                if (Math.abs(pageMX - rotX) <= 10 / scale && Math.abs(pageMY - rotY) <= 10 / scale) {
                    dragMode = "rotate";
                    startDrag(mouseX, mouseY);
                    return true;
                }
            }

            // Element selection / Double-click text editing
            List<BookData.BookElement> originalElements = bookData.pages.get(currentPageIndex).elements;
            // Candidates in top-first order: higher zIndex before lower, and with equal zIndex the
            // later one in the page list first; the first element whose unrotated box contains the
            // press is taken.
            List<BookData.BookElement> elements = new ArrayList<>(originalElements);
            elements.sort((a, b) -> {
                if (a.zIndex != b.zIndex)
                    return Integer.compare(b.zIndex, a.zIndex);
                return Integer.compare(originalElements.indexOf(b), originalElements.indexOf(a));
            });

            long now = System.currentTimeMillis();
            for (BookData.BookElement el : elements) {
                if (pageMX >= el.x && pageMX < el.x + el.width && pageMY >= el.y && pageMY < el.y + el.height) {
                    // Check double-click
                    boolean isDoubleClick = (el == lastClickedElement && (now - lastClickTime) < 300);
                    // Time and element are recorded on every hit, so a third quick press on the
                    // same element counts as another double click.
                    lastClickTime = now;
                    lastClickedElement = el;

                    // If switching to a different element, exit edit mode on previous
                    if (selectedElement != el) {
                        isEditingText = false;
                    }

                    selectedElement = el;

                    // Clear any existing text selection on other elements
                    clearAllTextSelections(el);

                    // Double-click on text element → enter in-place edit mode and place cursor
                    if ("text".equals(el.type)) {
                        if (isDoubleClick) {
                            // Enter editing mode and place cursor at the clicked character
                            isEditingText = true;
                            float relX = pageMX - el.x;
                            float relY = pageMY - el.y;
                            // The index getCharIndexAt gives for the press, measured from the
                            // element's top-left in page units, becomes the cursor and both
                            // selection ends; a drag then moves selectionEnd.
                            int idx = BookRenderer.getCharIndexAt(el, relX, relY);
                            el.cursorIndex = idx;
                            el.selectionStart = idx;
                            el.selectionEnd = idx;
                            dragMode = "text_select";
                            textSelectStartIdx = idx;
                        } else if (!isEditingText) {
                            // Single click outside edit mode: move the element
                            el.cursorIndex = -1;
                            el.selectionStart = -1;
                            el.selectionEnd = -1;
                            dragMode = "move";
                            startDrag(mouseX, mouseY);
                        } else {
                            // Single click within an element already being edited: place the cursor
                            float relX = pageMX - el.x;
                            float relY = pageMY - el.y;
                            int idx = BookRenderer.getCharIndexAt(el, relX, relY);
                            el.cursorIndex = idx;
                            el.selectionStart = idx;
                            el.selectionEnd = idx;
                            dragMode = "text_select";
                            textSelectStartIdx = idx;
                        }
                    } else if ("table".equals(el.type)) {
                        isEditingText = false;
                        // Double-click on table → activate cell editing
                        if (isDoubleClick) {
                            float relX = pageMX - el.x;
                            float relY = pageMY - el.y;
                            // The cell under the press: a 410 by 200 table of 4 rows and 3 columns
                            // has cells 136 by 50, so a press 150 across and 120 down edits row 2,
                            // column 1. The result is clamped into the grid.
                            int cellW = el.tableCols > 0 ? (int)(el.width / el.tableCols) : (int)el.width;
                            int cellH = el.tableRows > 0 ? (int)(el.height / el.tableRows) : (int)el.height;
                            el.tableEditRow = Math.max(0, Math.min(el.tableRows - 1, (int)(relY / cellH)));
                            el.tableEditCol = Math.max(0, Math.min(el.tableCols - 1, (int)(relX / cellW)));
                            el.initTableCells();
                        } else {
                            // A single press ends cell editing, so keys go back to the usual
                            // handlers, and starts a move.
                            el.tableEditRow = -1;
                            el.tableEditCol = -1;
                            dragMode = "move";
                            startDrag(mouseX, mouseY);
                        }
                    } else {
                        isEditingText = false;
                        dragMode = "move";
                        startDrag(mouseX, mouseY);
                    }

                    textureDirty = true;
                    return true;
                }
            }

            // Clicked canvas empty space
            selectedElement = null;
            isEditingText = false;
            // null also ends in-place text editing.
            clearAllTextSelections(null);
            textureDirty = true;
            return true;
        }

        // Clear all text selections when clicking outside interactive areas
        clearAllTextSelections(selectedElement);

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Clears text selection cursors on all text elements except the given one.
     */
    private void clearAllTextSelections(BookData.BookElement except) {
        // With null every element is cleared and editing ends; with an element, that one keeps its
        // cursor and isEditingText is left as it is. Elements on every page are cleared, not only
        // the current one.
        if (except == null) {
            isEditingText = false;
        }
        for (BookData.BookPage page : bookData.pages) {
            for (BookData.BookElement el : page.elements) {
                if (el != except) {
                    el.cursorIndex = -1;
                    el.selectionStart = -1;
                    el.selectionEnd = -1;
                }
            }
        }
    }

    private void startDrag(double mouseX, double mouseY) {
        // Saved before the drag changes anything, so one undo reverts the whole move, resize or
        // rotation.
        saveHistory();
        dragStartX = (float) mouseX;
        dragStartY = (float) mouseY;
        // The drag handler measures everything from these values, so they must be recorded at the
        // press.
        elStartX = selectedElement.x;
        elStartY = selectedElement.y;
        elStartW = selectedElement.width;
        elStartH = selectedElement.height;
        elStartRot = selectedElement.rotation;
    }

    /**
     * While the picker is open, drags only steer the control pressed first. Otherwise a page drag
     * updates the drop gap, and an element drag applies dragMode, setting each value from the
     * start values and the total pointer offset in page units.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (showColorPicker) {
            // Handle dragging color picker selection handles
            int cw = 200;
            int ch = 190;
            int cx = (this.f_96543_ - cw) / 2;
            int cy = (this.f_96544_ - ch) / 2;
            int svBoxX = cx + 10;
            int svBoxY = cy + 25;
            int svBoxS = 180;

            int hueBarX = cx + 10;
            int hueBarY = cy + 175;
            int hueBarW = 180;

            // Only the control pressed first is steered; a drag that began elsewhere in the picker
            // does nothing.
            if (cpDraggingSV) {
                updateSVFromMouse(mouseX, mouseY, svBoxX, svBoxY, svBoxS);
                return true;
            }
            if (cpDraggingHue) {
                updateHueFromMouse(mouseX, hueBarX, hueBarW);
                return true;
            }
            return true;
        }

        // Page drag reorder
        if (draggingPageIndex >= 0 && "pages".equals(activeTab) && mouseX < sidebarWidth) {
            // The gap follows only while the pointer stays over the sidebar; leaving it keeps the
            // last gap.
            int py = 150;
            // Nearest gap to the pointer: rows start at 165 and are 18 apart, and + 0.5 rounds.
            // Example: mouseY 200 with no scroll gives 35 / 18 + 0.5 = 2.44, so gap 2, just before
            // the third page; the value is then clamped to 0 to pages.size().
            int idx = (int)((mouseY + leftSidebarScroll - py - 15) / 18 + 0.5);
            dragInsertIndex = Math.max(0, Math.min(bookData.pages.size(), idx));
            return true;
        }

        if (selectedElement != null && !"none".equals(dragMode)) {
            // A locked element still takes text selection but ignores move, resize and rotate.
            if (selectedElement.locked && !"text_select".equals(dragMode)) return super.m_7979_(mouseX, mouseY, button, dragX, dragY);

            // Total offset since the press in page units: a 70-pixel move at scale 0.7 is 100
            // units.
            float dx = ((float) mouseX - dragStartX) / scale;
            float dy = ((float) mouseY - dragStartY) / scale;

            // Guides are hidden on every drag event and shown again only if this event snaps.
            showGuideV = false;
            showGuideH = false;

            switch (dragMode) {
                case "text_select":
                    // Update selection end to current character under cursor
                    float pageMX = (float) (mouseX - canvasX) / scale;
                    float pageMY = (float) (mouseY - canvasY) / scale;
                    float relX = pageMX - selectedElement.x;
                    float relY = pageMY - selectedElement.y;
                    int idx = BookRenderer.getCharIndexAt(selectedElement, relX, relY);
                    selectedElement.selectionEnd = idx;
                    selectedElement.cursorIndex = idx;
                    textureDirty = true;
                    break;
                case "move":
                    float newX = elStartX + dx;
                    float newY = elStartY + dy;

                    // Snap the element's center to the page center
                    float elCX = newX + selectedElement.width / 2f;
                    // Within 5 units of the horizontal center 225 the element snaps there.
                    // Example: width 100 and newX 172 put its center at 222, 3 away, so newX
                    // becomes 175 and the vertical guide shows.
                    if (Math.abs(elCX - (450f / 2f)) < 5) {
                        newX = (450f / 2f) - selectedElement.width / 2f;
                        showGuideV = true;
                        guideVX = 450f / 2f;
                    }
                    float elCY = newY + selectedElement.height / 2f;
                    // The same snap for the vertical center at 300.
                    if (Math.abs(elCY - (600f / 2f)) < 5) {
                        newY = (600f / 2f) - selectedElement.height / 2f;
                        showGuideH = true;
                        guideHY = 600f / 2f;
                    }

                    selectedElement.x = newX;
                    selectedElement.y = newY;
                    textureDirty = true;
                    break;

                // nw moves x and y with the pointer and shrinks width and height by the same
                // offset, each floored at 10 units.
                case "nw":
                    selectedElement.x = elStartX + dx;
                    selectedElement.y = elStartY + dy;
                    selectedElement.width = Math.max(10, elStartW - dx);
                    selectedElement.height = Math.max(10, elStartH - dy);
                    textureDirty = true;
                    break;
                // ne moves the top edge and the right edge; x is unchanged.
                case "ne":
                    selectedElement.y = elStartY + dy;
                    selectedElement.width = Math.max(10, elStartW + dx);
                    selectedElement.height = Math.max(10, elStartH - dy);
                    textureDirty = true;
                    break;
                // sw moves the left edge and the bottom edge; y is unchanged.
                case "sw":
                    selectedElement.x = elStartX + dx;
                    selectedElement.width = Math.max(10, elStartW - dx);
                    selectedElement.height = Math.max(10, elStartH + dy);
                    textureDirty = true;
                    break;
                // se only grows or shrinks width and height.
                case "se":
                    selectedElement.width = Math.max(10, elStartW + dx);
                    selectedElement.height = Math.max(10, elStartH + dy);
                    textureDirty = true;
                    break;

                case "rotate":
                    // Calculate angle
                    float cx = canvasX + (selectedElement.x + selectedElement.width / 2f) * scale;
                    float cy = canvasY + (selectedElement.y + selectedElement.height / 2f) * scale;
                    // Angle from the element's center on screen to the pointer. 90 is taken off so
                    // the pointer straight below the center, where the knob sits, gives 0; the
                    // pointer to the right gives -90 and straight above gives -180.
                    double angleRad = Math.atan2(mouseY - cy, mouseX - cx);
                    double angleDeg = Math.toDegrees(angleRad) - 90.0;
                    selectedElement.rotation = (float) (angleDeg % 360);
                    textureDirty = true;
                    break;
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends any drag: picker drags stop, a page drag is applied as a reorder, and drag mode and
     * guides reset.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (showColorPicker) {
            cpDraggingSV = false;
            cpDraggingHue = false;
            return true;
        }
        // Page reorder on drag release
        if (draggingPageIndex >= 0 && dragInsertIndex >= 0) {
            int from = draggingPageIndex;
            int to = dragInsertIndex;
            // Gaps from and from + 1 are the page's own place and move nothing. When the gap is
            // after the page, removing the page first shifts it left by one: pages A B C D with A
            // dropped at gap 3 become B C A D.
            if (to != from && to != from + 1) {
                saveHistory();
                BookData.BookPage page = bookData.pages.remove(from);
                int insertAt = to > from ? to - 1 : to;
                bookData.pages.add(insertAt, page);
                currentPageIndex = insertAt;
                selectedElement = null;
                textureDirty = true;
            }
        }
        draggingPageIndex = -1;
        dragInsertIndex = -1;
        dragMode = "none";
        showGuideV = false;
        showGuideH = false;
        // Set on every release, so even a plain click schedules a quick sync.
        needsQuickSync = true;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Wheel over a side panel scrolls it 16 pixels per unit of delta; a positive delta lowers the
     * offset and shows earlier content. Only the floor of 0 is applied here; the draw methods cap
     * the other end.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int scrollSpeed = 16;
        if (mouseX < sidebarWidth) {
            // Left sidebar scroll
            leftSidebarScroll = Math.max(0, leftSidebarScroll - (int) (delta * scrollSpeed));
            return true;
        } else if (mouseX >= this.f_96543_ - inspectorWidth) {
            // Right inspector scroll
            rightInspectorScroll = Math.max(0, rightInspectorScroll - (int) (delta * scrollSpeed));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Sends each character to the first taker: the hex box while the picker is open, the title
     * box, the URL box, the template name, a table cell being edited, then a text element edited
     * in place, which inserts at the cursor or over the selection.
     */
    @Override
    public boolean m_5534_(char chr, int modifiers) {
        if (showColorPicker)
            return cpHexInput.m_5534_(chr, modifiers);
        if (titleInput.m_5534_(chr, modifiers))
            return true;
        if (urlInput.m_5534_(chr, modifiers))
            return true;
        // Template save name input
        if (showTemplateSaveInput && "templates".equals(activeTab)) {
            // Every character is appended with no filtering, and the length is not limited.
            templateSaveName += chr;
            return true;
        }

        // Live Table Cell Editing input processor
        if (selectedElement != null && "table".equals(selectedElement.type) && selectedElement.tableEditRow >= 0) {
            selectedElement.initTableCells();
            List<String> row = selectedElement.tableCells.get(selectedElement.tableEditRow);
            String cur = row.get(selectedElement.tableEditCol);
            if (cur == null) cur = "";
            // A null cell counts as empty; characters are added at the end of the cell, as there
            // is no cursor inside cells.
            row.set(selectedElement.tableEditCol, cur + chr);
            textureDirty = true;
            return true;
        }

        // Live Text Box Editing input processor, only while the box is edited in place
        if (selectedElement != null && "text".equals(selectedElement.type) && isEditingText) {
            if (titleInput.m_93696_() || ("image".equals(selectedElement.type) && urlInput.m_93696_()))
                return false;
            // Each typed character saves history first, so undo removes text one character at a
            // time.
            saveHistory();

            // Selection ends can be in either order, as a drag may run leftward. Example: text
            // hello with selection 3 to 1 and X typed gives hXlo with the cursor at 2.
            int selMin = Math.min(selectedElement.selectionStart, selectedElement.selectionEnd);
            int selMax = Math.max(selectedElement.selectionStart, selectedElement.selectionEnd);

            if (selMin >= 0 && selMax > selMin) {
                // Replace selection with typed char
                selectedElement.text = selectedElement.text.substring(0, selMin) + chr
                        + selectedElement.text.substring(selMax);
                selectedElement.cursorIndex = selMin + 1;
            } else {
                // With no selection the character goes in at the cursor, or at 0 when no cursor is
                // set.
                int cursor = selectedElement.cursorIndex >= 0 ? selectedElement.cursorIndex : 0;
                selectedElement.text = selectedElement.text.substring(0, cursor) + chr
                        + selectedElement.text.substring(cursor);
                selectedElement.cursorIndex = cursor + 1;
            }
            selectedElement.selectionStart = selectedElement.cursorIndex;
            selectedElement.selectionEnd = selectedElement.cursorIndex;
            textureDirty = true;
            return true;
        }
        return super.m_5534_(chr, modifiers);
    }

    /**
     * Handles a key in priority order: the picker's hex box, the title and URL boxes, template
     * naming, table cell editing, wrapping a text selection in markers, in-place text editing
     * keys, element delete, duplicate and nudge, then Ctrl+Z and Ctrl+Y.
     */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (showColorPicker)
            return cpHexInput.m_7933_(key, scanCode, modifiers);
        if (titleInput.m_7933_(key, scanCode, modifiers))
            return true;
        // The URL box gets keys only on the image tab, where it is shown.
        if ("image".equals(activeTab) && urlInput.m_7933_(key, scanCode, modifiers))
            return true;

        // Template save name input key handling
        if (showTemplateSaveInput && "templates".equals(activeTab)) {
            if (key == 256) { // ESC
                showTemplateSaveInput = false;
                templateSaveName = "";
                return true;
            }
            if (key == 259 && !templateSaveName.isEmpty()) { // BACKSPACE
                templateSaveName = templateSaveName.substring(0, templateSaveName.length() - 1);
                return true;
            }
            if ((key == 257 || key == 335) && !templateSaveName.isEmpty()) { // ENTER / NUMPAD_ENTER
                CustomTemplateManager.save(
                        templateSaveName, bookData.pages.get(currentPageIndex));
                customTemplates = CustomTemplateManager.loadAll();
                showTemplateSaveInput = false;
                templateSaveName = "";
                showStatus("Template saved!");
                return true;
            }
            return true; // consume all keys while input is active
        }

        // Table cell editing key handling
        if (selectedElement != null && "table".equals(selectedElement.type) && selectedElement.tableEditRow >= 0) {
            if (key == 256) { // ESC - exit cell edit
                selectedElement.tableEditRow = -1;
                selectedElement.tableEditCol = -1;
                textureDirty = true;
                return true;
            }
            if (key == 259) { // BACKSPACE
                selectedElement.initTableCells();
                List<String> row = selectedElement.tableCells.get(selectedElement.tableEditRow);
                String cur = row.get(selectedElement.tableEditCol);
                if (cur != null && !cur.isEmpty()) {
                    row.set(selectedElement.tableEditCol, cur.substring(0, cur.length() - 1));
                    textureDirty = true;
                }
                return true;
            }
            // Tab moves along the row, then to the next row's first cell, and from the last cell
            // back to the first. Example: in a 4 by 3 table, row 3 column 2 goes to row 0 column
            // 0.
            if (key == 258) { // TAB - move to next cell
                selectedElement.tableEditCol++;
                if (selectedElement.tableEditCol >= selectedElement.tableCols) {
                    selectedElement.tableEditCol = 0;
                    selectedElement.tableEditRow++;
                    if (selectedElement.tableEditRow >= selectedElement.tableRows) selectedElement.tableEditRow = 0;
                }
                textureDirty = true;
                return true;
            }
            return true; // consume all other keys during cell editing
        }

        // Text box formatting keys (Ctrl+B / Ctrl+I / Ctrl+U)
        if (selectedElement != null && "text".equals(selectedElement.type) && isEditingText) {
            // -1 when either end is unset, so wrapping needs a real selection.
            int selMin = (selectedElement.selectionStart >= 0 && selectedElement.selectionEnd >= 0)
                    ? Math.min(selectedElement.selectionStart, selectedElement.selectionEnd) : -1;
            int selMax = (selectedElement.selectionStart >= 0 && selectedElement.selectionEnd >= 0)
                    ? Math.max(selectedElement.selectionStart, selectedElement.selectionEnd) : -1;

            // Wrapping adds markers around the selected text and puts the cursor just after the
            // closing marker: hello with 1 to 3 selected becomes h**el**lo, cursor selMax + 4 = 7.
            if (selMin >= 0 && selMax > selMin && Screen.m_96637_()) {
                if (key == 66) { // CTRL+B
                    String sel = selectedElement.text.substring(selMin, selMax);
                    selectedElement.text = selectedElement.text.substring(0, selMin) + "**" + sel + "**"
                            + selectedElement.text.substring(selMax);
                    selectedElement.cursorIndex = selMax + 4;
                    selectedElement.selectionStart = selectedElement.selectionEnd = selectedElement.cursorIndex;
                    textureDirty = true;
                    return true;
                }
                // One underscore each side, so the cursor moves 2: h_el_lo with the cursor at 5.
                if (key == 73) { // CTRL+I
                    String sel = selectedElement.text.substring(selMin, selMax);
                    selectedElement.text = selectedElement.text.substring(0, selMin) + "_" + sel + "_"
                            + selectedElement.text.substring(selMax);
                    selectedElement.cursorIndex = selMax + 2;
                    selectedElement.selectionStart = selectedElement.selectionEnd = selectedElement.cursorIndex;
                    textureDirty = true;
                    return true;
                }
                // Two underscores each side, the same length as bold, so the cursor also moves 4.
                if (key == 85) { // CTRL+U
                    String sel = selectedElement.text.substring(selMin, selMax);
                    selectedElement.text = selectedElement.text.substring(0, selMin) + "__" + sel + "__"
                            + selectedElement.text.substring(selMax);
                    selectedElement.cursorIndex = selMax + 4;
                    selectedElement.selectionStart = selectedElement.selectionEnd = selectedElement.cursorIndex;
                    textureDirty = true;
                    return true;
                }
            }
        }

        if (selectedElement != null && !selectedElement.locked) {
            // While the title or URL box has focus only Escape reaches super; other keys return
            // false without touching the element.
            if (titleInput.m_93696_() || ("image".equals(activeTab) && urlInput.m_93696_())) {
                return key == 256 && super.m_7933_(key, scanCode, modifiers);
            }

            // Text editor key handling
            if ("text".equals(selectedElement.type) && isEditingText) {
                // With no selection nothing is copied, but the key is still consumed.
                if (key == 67 && Screen.m_96637_()) { // CTRL+C
                    int selMin = Math.min(selectedElement.selectionStart, selectedElement.selectionEnd);
                    int selMax = Math.max(selectedElement.selectionStart, selectedElement.selectionEnd);
                    if (selMin >= 0 && selMax > selMin) {
                        String selectedText = selectedElement.text.substring(selMin, selMax);
                        Minecraft.m_91087_().f_91068_.m_90911_(selectedText);
                    }
                    return true;
                }
                if (key == 86 && Screen.m_96637_()) { // CTRL+V
                    // History is saved before the clipboard is read. Pasted text replaces the
                    // selection or goes in at the cursor, and the cursor ends after it: abc pasted
                    // at 2 in hello gives heabcllo with the cursor at 5.
                    saveHistory();
                    String clipboard = Minecraft.m_91087_().f_91068_.m_90876_();
                    if (!clipboard.isEmpty()) {
                        int selMin = Math.min(selectedElement.selectionStart, selectedElement.selectionEnd);
                        int selMax = Math.max(selectedElement.selectionStart, selectedElement.selectionEnd);
                        if (selMin >= 0 && selMax >= 0 && selMin != selMax) {
                            selectedElement.text = selectedElement.text.substring(0, selMin) + clipboard
                                    + selectedElement.text.substring(selMax);
                            selectedElement.cursorIndex = selMin + clipboard.length();
                        } else {
                            int cursor = selectedElement.cursorIndex >= 0 ? selectedElement.cursorIndex : 0;
                            selectedElement.text = selectedElement.text.substring(0, cursor) + clipboard
                                    + selectedElement.text.substring(cursor);
                            selectedElement.cursorIndex = cursor + clipboard.length();
                        }
                        selectedElement.selectionStart = selectedElement.cursorIndex;
                        selectedElement.selectionEnd = selectedElement.cursorIndex;
                        textureDirty = true;
                    }
                    return true;
                }
                // Cut saves history only when there is something to cut.
                if (key == 88 && Screen.m_96637_()) { // CTRL+X
                    int selMin = Math.min(selectedElement.selectionStart, selectedElement.selectionEnd);
                    int selMax = Math.max(selectedElement.selectionStart, selectedElement.selectionEnd);
                    if (selMin >= 0 && selMax > selMin) {
                        saveHistory();
                        String selectedText = selectedElement.text.substring(selMin, selMax);
                        Minecraft.m_91087_().f_91068_.m_90911_(selectedText);
                        selectedElement.text = selectedElement.text.substring(0, selMin)
                                + selectedElement.text.substring(selMax);
                        selectedElement.cursorIndex = selMin;
                        selectedElement.selectionStart = selMin;
                        selectedElement.selectionEnd = selMin;
                        textureDirty = true;
                    }
                    return true;
                }
                // Selects the whole text with the cursor at the end.
                if (key == 65 && Screen.m_96637_()) { // CTRL+A
                    selectedElement.selectionStart = 0;
                    selectedElement.selectionEnd = selectedElement.text.length();
                    selectedElement.cursorIndex = selectedElement.text.length();
                    textureDirty = true;
                    return true;
                }

                // Cursor keys need a placed cursor. When Screen.m_96638_() is true they move only
                // selectionEnd, extending the selection from its fixed start; otherwise both ends
                // follow the cursor.
                if (selectedElement.cursorIndex >= 0) {
                    if (key == 263) { // ARROW LEFT
                        int nextCursor = Math.max(0, selectedElement.cursorIndex - 1);
                        selectedElement.cursorIndex = nextCursor;
                        if (Screen.m_96638_()) {
                            selectedElement.selectionEnd = nextCursor;
                        } else {
                            selectedElement.selectionStart = nextCursor;
                            selectedElement.selectionEnd = nextCursor;
                        }
                        textureDirty = true;
                        return true;
                    }
                    if (key == 262) { // ARROW RIGHT
                        int nextCursor = Math.min(selectedElement.text.length(), selectedElement.cursorIndex + 1);
                        selectedElement.cursorIndex = nextCursor;
                        if (Screen.m_96638_()) {
                            selectedElement.selectionEnd = nextCursor;
                        } else {
                            selectedElement.selectionStart = nextCursor;
                            selectedElement.selectionEnd = nextCursor;
                        }
                        textureDirty = true;
                        return true;
                    }
                    if (key == 268) { // HOME
                        selectedElement.cursorIndex = 0;
                        if (Screen.m_96638_()) {
                            selectedElement.selectionEnd = 0;
                        } else {
                            selectedElement.selectionStart = 0;
                            selectedElement.selectionEnd = 0;
                        }
                        textureDirty = true;
                        return true;
                    }
                    if (key == 269) { // END
                        int len = selectedElement.text.length();
                        selectedElement.cursorIndex = len;
                        if (Screen.m_96638_()) {
                            selectedElement.selectionEnd = len;
                        } else {
                            selectedElement.selectionStart = len;
                            selectedElement.selectionEnd = len;
                        }
                        textureDirty = true;
                        return true;
                    }
                }

                // A selection is removed; otherwise the character before the cursor. At index 0
                // with no selection nothing changes, but both selection ends still collapse to the
                // cursor.
                if (key == 259) { // BACKSPACE
                    int selMin = Math.min(selectedElement.selectionStart, selectedElement.selectionEnd);
                    int selMax = Math.max(selectedElement.selectionStart, selectedElement.selectionEnd);
                    if (selMin >= 0 && selMax > selMin) {
                        saveHistory();
                        selectedElement.text = selectedElement.text.substring(0, selMin)
                                + selectedElement.text.substring(selMax);
                        selectedElement.cursorIndex = selMin;
                    } else if (selectedElement.cursorIndex > 0) {
                        saveHistory();
                        selectedElement.text = selectedElement.text.substring(0, selectedElement.cursorIndex - 1)
                                + selectedElement.text.substring(selectedElement.cursorIndex);
                        selectedElement.cursorIndex -= 1;
                    }
                    selectedElement.selectionStart = selectedElement.cursorIndex;
                    selectedElement.selectionEnd = selectedElement.cursorIndex;
                    textureDirty = true;
                    return true;
                }
                // Removes the selection, or the character after the cursor while the cursor stays
                // put. At the end of the text neither case applies and the key falls through to
                // the checks below.
                if (key == 261) { // DELETE
                    int selMin = Math.min(selectedElement.selectionStart, selectedElement.selectionEnd);
                    int selMax = Math.max(selectedElement.selectionStart, selectedElement.selectionEnd);
                    if (selMin >= 0 && selMax > selMin) {
                        saveHistory();
                        selectedElement.text = selectedElement.text.substring(0, selMin)
                                + selectedElement.text.substring(selMax);
                        selectedElement.cursorIndex = selMin;
                        selectedElement.selectionStart = selMin;
                        selectedElement.selectionEnd = selMin;
                        textureDirty = true;
                        return true;
                    }
                    if (selectedElement.cursorIndex >= 0 && selectedElement.cursorIndex < selectedElement.text.length()) {
                        saveHistory();
                        selectedElement.text = selectedElement.text.substring(0, selectedElement.cursorIndex)
                                + selectedElement.text.substring(selectedElement.cursorIndex + 1);
                        selectedElement.selectionStart = selectedElement.cursorIndex;
                        selectedElement.selectionEnd = selectedElement.cursorIndex;
                        textureDirty = true;
                        return true;
                    }
                }
                // A newline replaces the selection or goes in at the cursor, or at 0 when none is
                // set.
                if (key == 257 || key == 335) { // ENTER / NUMPAD_ENTER
                    int selMin = Math.min(selectedElement.selectionStart, selectedElement.selectionEnd);
                    int selMax = Math.max(selectedElement.selectionStart, selectedElement.selectionEnd);
                    saveHistory();
                    if (selMin >= 0 && selMax > selMin) {
                        selectedElement.text = selectedElement.text.substring(0, selMin) + "\n"
                                + selectedElement.text.substring(selMax);
                        selectedElement.cursorIndex = selMin + 1;
                    } else {
                        int cursor = selectedElement.cursorIndex >= 0 ? selectedElement.cursorIndex : 0;
                        selectedElement.text = selectedElement.text.substring(0, cursor) + "\n"
                                + selectedElement.text.substring(cursor);
                        selectedElement.cursorIndex = cursor + 1;
                    }
                    selectedElement.selectionStart = selectedElement.cursorIndex;
                    selectedElement.selectionEnd = selectedElement.cursorIndex;
                    textureDirty = true;
                    return true;
                }
            }

            // Element-level keys apply unless this is a text element with a cursor placed, so text
            // editing keys and element keys never both act on one press.
            if (!("text".equals(selectedElement.type) && selectedElement.cursorIndex >= 0)) {
                if (key == 261) { // DELETE
                    saveHistory();
                    bookData.pages.get(currentPageIndex).elements.remove(selectedElement);
                    selectedElement = null;
                    textureDirty = true;
                    return true;
                }
                // Bit 2 of modifiers is the GLFW control flag.
                if (key == 68 && (modifiers & 2) != 0) { // CTRL+D
                    duplicateElement();
                    return true;
                }

                // Arrow keys nudge by one page unit without a history entry; the next snapshot
                // taken includes the new position.
                if (key == 263) { // ARROW LEFT
                    selectedElement.x -= 1;
                    textureDirty = true;
                    return true;
                }
                if (key == 262) { // ARROW RIGHT
                    selectedElement.x += 1;
                    textureDirty = true;
                    return true;
                }
                if (key == 265) { // ARROW UP
                    selectedElement.y -= 1;
                    textureDirty = true;
                    return true;
                }
                if (key == 264) { // ARROW DOWN
                    selectedElement.y += 1;
                    textureDirty = true;
                    return true;
                }
            }
        }
        // Reached only when no branch above consumed the key; table cell editing and template
        // naming consume every key, so these shortcuts do nothing in those modes.
        if (key == 90 && (modifiers & 2) != 0) { // CTRL+Z
            undo();
            return true;
        }
        if (key == 89 && (modifiers & 2) != 0) { // CTRL+Y
            redo();
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    // Helper methods for presets, image, template models
    private void addTextPreset(String type) {
        // Adds a 350 by 60 text box at (50, 150) on the current page and selects it. heading-1 and
        // heading-2 differ only in text and size; any other type gets the paragraph style.
        saveHistory();
        BookData.BookElement el = new BookData.BookElement();
        el.id = UUID.randomUUID().toString();
        el.type = "text";
        el.x = 50;
        el.y = 150;
        el.width = 350;
        el.height = 60;
        if ("heading-1".equals(type)) {
            el.text = "Awesome Title";
            el.fontSize = 24;
            el.fontFamily = "Outfit";
            el.bold = true;
        } else if ("heading-2".equals(type)) {
            el.text = "Interesting Subheading";
            el.fontSize = 18;
            el.fontFamily = "Outfit";
            el.bold = true;
        } else {
            el.text = "Write your stories and documentations here. Double click the element to change layouts, sizing, fonts, or colors.";
            el.fontSize = 12;
            el.fontFamily = "Inter";
        }
        bookData.pages.get(currentPageIndex).elements.add(el);
        selectedElement = el;
        textureDirty = true;
    }

    /**
     * Adds a 410 by 200 table of 4 rows and 3 columns with a header row near the top of the
     * current page, and selects it; history is saved first.
     */
    private void addTableElement() {
        saveHistory();
        BookData.BookElement el = new BookData.BookElement();
        el.id = UUID.randomUUID().toString();
        el.type = "table";
        el.x = 20; el.y = 40; el.width = 410; el.height = 200;
        el.tableRows = 4; el.tableCols = 3; el.tableHasHeader = true;
        el.fontFamily = "Inter"; el.fontSize = 11; el.fontColor = "#000000";
        // initTableCells runs first; the header labels are then written into row 0, one per
        // column.
        el.initTableCells();
        // Pre-fill header
        el.tableCells.get(0).set(0, "Column 1");
        el.tableCells.get(0).set(1, "Column 2");
        el.tableCells.get(0).set(2, "Column 3");
        bookData.pages.get(currentPageIndex).elements.add(el);
        selectedElement = el;
        textureDirty = true;
    }

    /**
     * Lets the user pick a PDF, then has BookPdfImporter deliver its pages as images. Each image
     * is encoded as a JPEG data URI on the delivering thread and added through execute as a
     * full-page image; progress, completion and failure are reported as status messages.
     */
    private void startPdfImport() {
        showStatus(Component.m_237115_("status.smartbooks.editor.file_picker_opening").getString());
        CompletableFuture
            .supplyAsync(() -> ImageHelper.openFileDialog("Select PDF File", "", new String[]{"*.pdf"}, "PDF files"))
            .thenAccept(path -> {
                if (path == null) {
                    Minecraft.m_91087_().execute(() -> showStatus(Component.m_237115_("status.smartbooks.editor.file_picker_cancelled").getString()));
                    return;
                }
                // The pre-import snapshot is posted through execute, like every other change to
                // bookData made from this thread.
                Minecraft.m_91087_().execute(this::saveHistory);
                File pdfFile = new File(path);
                BookPdfImporter.importAsync(
                    pdfFile,
                    (pageIndex, image) -> {
                        // Convert to JPEG base64 on BG thread with compression
                        String base64;
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Write as JPEG quality 0.82 for smaller payload
                            ImageWriteParam param = ImageIO
                                .getImageWritersByFormatName("jpeg").next().getDefaultWriteParam();
                            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                            param.setCompressionQuality(0.82f);
                            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
                            javax.imageio.stream.ImageOutputStream out = ImageIO.createImageOutputStream(baos);
                            writer.setOutput(out);
                            // JPEG doesn't support alpha - convert to RGB
                            BufferedImage rgb = new BufferedImage(
                                image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                            Graphics2D gconv = rgb.createGraphics();
                            gconv.drawImage(image, 0, 0, null);
                            gconv.dispose();
                            writer.write(null, new IIOImage(rgb, null, null), param);
                            writer.dispose();
                            // Closing flushes the stream into baos and deletes its cache file.
                            out.close();
                            base64 = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(baos.toByteArray());
                        } catch (Exception ex) { return; }

                        // A page whose encoding throws returns early above and is skipped with no
                        // message; later pages still arrive.
                        Minecraft.m_91087_().execute(() -> {
                            // The first PDF page goes onto the current page only when that page is
                            // empty; any later page, or the first one on a page with content, gets
                            // a new page at the end, which becomes current.
                            if (pageIndex > 0 || bookData.pages.get(currentPageIndex).elements.size() > 0) {
                                bookData.pages.add(new BookData.BookPage());
                                currentPageIndex = bookData.pages.size() - 1;
                                selectedElement = null;
                            }
                            BookData.BookElement el = new BookData.BookElement();
                            el.id = UUID.randomUUID().toString();
                            el.type = "image";
                            el.imageSource = base64;
                            el.x = 0; el.y = 0;
                            // Each PDF page fills the whole 450 by 600 page.
                            el.width = 450; el.height = 600;
                            bookData.pages.get(currentPageIndex).elements.add(el);
                            textureDirty = true;
                        });
                    },
                    (done, total) -> Minecraft.m_91087_().execute(
                        () -> showStatus(String.format(Component.m_237115_("status.smartbooks.editor.pdf_importing").getString(), done, total))),
                    total -> Minecraft.m_91087_().execute(() -> {
                        // History is saved before the first page and once after all pages arrive,
                        // so a single undo takes back the whole import.
                        saveHistory();
                        showStatus(String.format(Component.m_237115_("status.smartbooks.editor.pdf_imported").getString(), total));
                        needsQuickSync = true;
                    }),
                    err -> Minecraft.m_91087_().execute(
                        () -> showStatus(Component.m_237115_("status.smartbooks.editor.pdf_import_failed").getString()))
                );
            });
    }

    /**
     * Adds a 350 by 250 image element holding source on the current page and selects it, offset by
     * 15 units per element already there so repeated adds do not stack exactly; the offset wraps
     * at 120.
     */
    private void addImageElement(String source) {
        saveHistory();
        BookData.BookElement el = new BookData.BookElement();
        el.id = UUID.randomUUID().toString();
        el.type = "image";
        el.imageSource = source;
        // Example: with 3 elements already on the page the offset is 45 and the image lands at
        // (95, 125); with 8 it is 120 % 120 = 0, back at (50, 80).
        int offset = (bookData.pages.get(currentPageIndex).elements.size() * 15) % 120;
        el.x = 50 + offset;
        el.y = 80 + offset;
        el.width = 350;
        el.height = 250;
        bookData.pages.get(currentPageIndex).elements.add(el);
        selectedElement = el;
        BookRenderer.invalidateBase64Cache();
        textureDirty = true;
    }

    /**
     * Copies the selected element field by field under a new id, 15 units right and down and one
     * zIndex higher, then selects the copy. Fields not copied here keep the values a new
     * BookElement has.
     */
    private void duplicateElement() {
        if (selectedElement == null) return;
        saveHistory();
        BookData.BookElement el = new BookData.BookElement();
        el.id = UUID.randomUUID().toString();
        el.type = selectedElement.type;
        el.x = selectedElement.x + 15;
        el.y = selectedElement.y + 15;
        el.width = selectedElement.width;
        el.height = selectedElement.height;
        el.rotation = selectedElement.rotation;
        el.opacity = selectedElement.opacity;
        el.zIndex = selectedElement.zIndex + 1;
        el.text = selectedElement.text;
        el.fontFamily = selectedElement.fontFamily;
        el.fontSize = selectedElement.fontSize;
        el.fontColor = selectedElement.fontColor;
        el.bold = selectedElement.bold;
        el.italic = selectedElement.italic;
        el.underline = selectedElement.underline;
        el.strikethrough = selectedElement.strikethrough;
        el.align = selectedElement.align;
        el.lineHeight = selectedElement.lineHeight;
        el.letterSpacing = selectedElement.letterSpacing;
        el.imageSource = selectedElement.imageSource;
        el.borderRadius = selectedElement.borderRadius;
        el.borderStyle = selectedElement.borderStyle;
        el.borderWidth = selectedElement.borderWidth;
        el.borderColor = selectedElement.borderColor;
        el.cropX = selectedElement.cropX;
        el.cropY = selectedElement.cropY;
        el.cropWidth = selectedElement.cropWidth;
        el.cropHeight = selectedElement.cropHeight;
        el.tableRows = selectedElement.tableRows;
        el.tableCols = selectedElement.tableCols;
        el.tableHasHeader = selectedElement.tableHasHeader;
        // Rows are copied into new lists, so typing into one table's cells does not change the
        // other.
        if (selectedElement.tableCells != null) {
            el.tableCells = new ArrayList<>();
            for (List<String> row : selectedElement.tableCells) el.tableCells.add(new ArrayList<>(row));
        }
        el.tableHeaderBg = selectedElement.tableHeaderBg;
        el.tableHeaderFg = selectedElement.tableHeaderFg;
        el.tableBorderColor = selectedElement.tableBorderColor;
        el.tableCellBg = selectedElement.tableCellBg;
        el.tableAltRowBg = selectedElement.tableAltRowBg;
        bookData.pages.get(currentPageIndex).elements.add(el);
        selectedElement = el;
        textureDirty = true;
    }

    /**
     * Empties the page and fills it with the named layout, with positions in page units on the 450
     * by 600 page and text from translation keys; image frames get no imageSource. Every type ends
     * with a parchment background.
     */
    private static void applyTemplate(BookData.BookPage page, String type) {
        page.elements.clear();
        if ("story".equals(type)) {
            BookData.BookElement img = new BookData.BookElement();
            img.id = UUID.randomUUID().toString();
            img.type = "image";
            img.x = 30; img.y = 40; img.width = 390; img.height = 360;
            img.borderRadius = 8; img.borderStyle = "solid"; img.borderWidth = 3; img.borderColor = "#654321";
            page.elements.add(img);

            BookData.BookElement text = new BookData.BookElement();
            text.id = UUID.randomUUID().toString();
            text.type = "text";
            text.x = 35; text.y = 425; text.width = 380; text.height = 140;
            text.text = Component.m_237115_("template.smartbooks.story.body").getString();
            text.fontFamily = "Lora"; text.fontSize = 15; text.align = "center";
            page.elements.add(text);
        } else if ("comic".equals(type)) {
            BookData.BookElement img1 = new BookData.BookElement();
            img1.id = UUID.randomUUID().toString(); img1.type = "image";
            img1.x = 30; img1.y = 40; img1.width = 180; img1.height = 250;
            img1.borderStyle = "solid"; img1.borderWidth = 2;
            page.elements.add(img1);

            BookData.BookElement img2 = new BookData.BookElement();
            img2.id = UUID.randomUUID().toString(); img2.type = "image";
            img2.x = 240; img2.y = 40; img2.width = 180; img2.height = 250;
            img2.borderStyle = "solid"; img2.borderWidth = 2;
            page.elements.add(img2);

            BookData.BookElement img3 = new BookData.BookElement();
            img3.id = UUID.randomUUID().toString(); img3.type = "image";
            img3.x = 30; img3.y = 310; img3.width = 390; img3.height = 250;
            img3.borderStyle = "solid"; img3.borderWidth = 2;
            page.elements.add(img3);
        } else if ("magazine".equals(type)) {
            BookData.BookElement title = new BookData.BookElement();
            title.id = UUID.randomUUID().toString(); title.type = "text";
            title.x = 20; title.y = 30; title.width = 410; title.height = 60;
            title.text = Component.m_237115_("template.smartbooks.magazine.title").getString();
            title.fontFamily = "Outfit"; title.fontSize = 32; title.bold = true; title.align = "center";
            page.elements.add(title);

            BookData.BookElement img = new BookData.BookElement();
            img.id = UUID.randomUUID().toString(); img.type = "image";
            img.x = 30; img.y = 100; img.width = 390; img.height = 360;
            page.elements.add(img);

            BookData.BookElement info = new BookData.BookElement();
            info.id = UUID.randomUUID().toString(); info.type = "text";
            info.x = 35; info.y = 480; info.width = 380; info.height = 100;
            info.text = Component.m_237115_("template.smartbooks.magazine.body").getString();
            info.fontFamily = "Inter"; info.fontSize = 14; info.bold = true;
            page.elements.add(info);
        } else if ("guide".equals(type)) {
            BookData.BookElement title = new BookData.BookElement();
            title.id = UUID.randomUUID().toString(); title.type = "text";
            title.x = 30; title.y = 30; title.width = 390; title.height = 40;
            title.text = Component.m_237115_("template.smartbooks.guide.title").getString();
            title.fontFamily = "Outfit"; title.fontSize = 20; title.bold = true;
            page.elements.add(title);

            BookData.BookElement steps = new BookData.BookElement();
            steps.id = UUID.randomUUID().toString(); steps.type = "text";
            steps.x = 30; steps.y = 80; steps.width = 240; steps.height = 480;
            steps.text = Component.m_237115_("template.smartbooks.guide.body").getString();
            steps.fontFamily = "Inter"; steps.fontSize = 13; steps.lineHeight = 1.6f;
            page.elements.add(steps);

            BookData.BookElement pic = new BookData.BookElement();
            pic.id = UUID.randomUUID().toString(); pic.type = "image";
            pic.x = 280; pic.y = 80; pic.width = 140; pic.height = 200;
            pic.borderStyle = "solid"; pic.borderWidth = 1;
            page.elements.add(pic);
        } else if ("encyclopedia".equals(type)) {
            BookData.BookElement title = new BookData.BookElement();
            title.id = UUID.randomUUID().toString(); title.type = "text";
            title.x = 30; title.y = 30; title.width = 390; title.height = 40;
            title.text = Component.m_237115_("template.smartbooks.encyclopedia.title").getString();
            title.fontFamily = "Cinzel"; title.fontSize = 22; title.bold = true;
            page.elements.add(title);

            BookData.BookElement desc = new BookData.BookElement();
            desc.id = UUID.randomUUID().toString(); desc.type = "text";
            desc.x = 30; desc.y = 90; desc.width = 230; desc.height = 450;
            desc.text = Component.m_237115_("template.smartbooks.encyclopedia.body").getString();
            desc.fontFamily = "Lora"; desc.fontSize = 14; desc.lineHeight = 1.4f;
            page.elements.add(desc);

            BookData.BookElement pic = new BookData.BookElement();
            pic.id = UUID.randomUUID().toString(); pic.type = "image";
            pic.x = 280; pic.y = 90; pic.width = 140; pic.height = 140;
            page.elements.add(pic);
        } else if ("quest".equals(type)) {
            BookData.BookElement q = new BookData.BookElement();
            q.id = UUID.randomUUID().toString(); q.type = "text";
            q.x = 30; q.y = 30; q.width = 390; q.height = 45;
            q.text = Component.m_237115_("template.smartbooks.quest.title").getString();
            q.fontFamily = "Cinzel"; q.fontSize = 18; q.bold = true; q.fontColor = "#FF5555";
            page.elements.add(q);

            BookData.BookElement detail = new BookData.BookElement();
            detail.id = UUID.randomUUID().toString(); detail.type = "text";
            detail.x = 30; detail.y = 85; detail.width = 390; detail.height = 200;
            detail.text = Component.m_237115_("template.smartbooks.quest.body").getString();
            detail.fontFamily = "Inter"; detail.fontSize = 13;
            page.elements.add(detail);

            BookData.BookElement reward = new BookData.BookElement();
            reward.id = UUID.randomUUID().toString(); reward.type = "text";
            reward.x = 30; reward.y = 480; reward.width = 390; reward.height = 80;
            reward.text = Component.m_237115_("template.smartbooks.quest.reward").getString();
            reward.fontFamily = "Outfit"; reward.fontSize = 14; reward.bold = true; reward.fontColor = "#FFFF55";
            page.elements.add(reward);
        } else if ("manual".equals(type)) {
            BookData.BookElement warn = new BookData.BookElement();
            warn.id = UUID.randomUUID().toString(); warn.type = "text";
            warn.x = 30; warn.y = 30; warn.width = 390; warn.height = 50;
            warn.text = Component.m_237115_("template.smartbooks.manual.title").getString();
            warn.fontFamily = "Outfit"; warn.fontSize = 18; warn.bold = true; warn.fontColor = "#FF5555"; warn.align = "center";
            page.elements.add(warn);

            BookData.BookElement schem = new BookData.BookElement();
            schem.id = UUID.randomUUID().toString(); schem.type = "image";
            schem.x = 50; schem.y = 90; schem.width = 350;
            // The manual's schematic gets its height and red solid frame from
            // styleManualImageFrame.
            styleManualImageFrame(schem);
            page.elements.add(schem);

            BookData.BookElement steps = new BookData.BookElement();
            steps.id = UUID.randomUUID().toString(); steps.type = "text";
            steps.x = 30; steps.y = 360; steps.width = 390; steps.height = 220;
            steps.text = Component.m_237115_("template.smartbooks.manual.body").getString();
            steps.fontFamily = "Inter"; steps.fontSize = 13;
            page.elements.add(steps);
        } else if ("presentation".equals(type)) {
            BookData.BookElement t = new BookData.BookElement();
            t.id = UUID.randomUUID().toString(); t.type = "text";
            t.x = 40; t.y = 200; t.width = 370; t.height = 100;
            t.text = Component.m_237115_("template.smartbooks.presentation.title").getString();
            t.fontFamily = "Outfit"; t.fontSize = 28; t.bold = true; t.align = "center";
            page.elements.add(t);

            BookData.BookElement sub = new BookData.BookElement();
            sub.id = UUID.randomUUID().toString(); sub.type = "text";
            sub.x = 40; sub.y = 310; sub.width = 370; sub.height = 40;
            sub.text = Component.m_237115_("template.smartbooks.presentation.body").getString();
            sub.fontFamily = "Comfortaa"; sub.fontSize = 16; sub.align = "center"; sub.fontColor = "#55FF55";
            page.elements.add(sub);
        } else if ("journal".equals(type)) {
            BookData.BookElement date = new BookData.BookElement();
            date.id = UUID.randomUUID().toString(); date.type = "text";
            date.x = 30; date.y = 30; date.width = 390; date.height = 30;
            date.text = Component.m_237115_("template.smartbooks.journal.title").getString();
            date.fontFamily = "Special Elite"; date.fontSize = 16; date.bold = true;
            page.elements.add(date);

            BookData.BookElement content = new BookData.BookElement();
            content.id = UUID.randomUUID().toString(); content.type = "text";
            content.x = 30; content.y = 70; content.width = 390; content.height = 500;
            content.text = Component.m_237115_("template.smartbooks.journal.body").getString();
            content.fontFamily = "Special Elite"; content.fontSize = 14; content.lineHeight = 1.5f;
            page.elements.add(content);
        } else if ("newspaper".equals(type)) {
            BookData.BookElement header = new BookData.BookElement();
            header.id = UUID.randomUUID().toString(); header.type = "text";
            header.x = 20; header.y = 30; header.width = 410; header.height = 45;
            header.text = Component.m_237115_("template.smartbooks.newspaper.title").getString();
            header.fontFamily = "Playfair Display"; header.fontSize = 26; header.bold = true; header.align = "center";
            page.elements.add(header);

            BookData.BookElement sub = new BookData.BookElement();
            sub.id = UUID.randomUUID().toString(); sub.type = "text";
            sub.x = 20; sub.y = 80; sub.width = 410; sub.height = 20;
            sub.text = Component.m_237115_("template.smartbooks.newspaper.issue").getString();
            sub.fontFamily = "Inter"; sub.fontSize = 10; sub.align = "center"; sub.italic = true;
            page.elements.add(sub);

            BookData.BookElement col1 = new BookData.BookElement();
            col1.id = UUID.randomUUID().toString(); col1.type = "text";
            col1.x = 20; col1.y = 110; col1.width = 190; col1.height = 460;
            col1.text = Component.m_237115_("template.smartbooks.newspaper.col1").getString();
            col1.fontFamily = "Lora"; col1.fontSize = 12; col1.lineHeight = 1.3f;
            page.elements.add(col1);

            BookData.BookElement col2 = new BookData.BookElement();
            col2.id = UUID.randomUUID().toString(); col2.type = "text";
            col2.x = 240; col2.y = 110; col2.width = 190; col2.height = 460;
            col2.text = Component.m_237115_("template.smartbooks.newspaper.col2").getString();
            col2.fontFamily = "Lora"; col2.fontSize = 12; col2.lineHeight = 1.3f;
            page.elements.add(col2);
        }
        // Set for every type, including an unknown one, which leaves the page empty.
        page.backgroundType = "parchment";
    }

    /**
     * Gives the manual template's image frame a height of 250 and a 2-wide solid red border.
     */
    private static void styleManualImageFrame(BookData.BookElement schem) {
        schem.height = 250;
        schem.borderStyle = "solid"; schem.borderWidth = 2; schem.borderColor = "#FF5555";
    }

    /**
     * Marks the book signed and runs the full save with publish, then calls super.m_7379_.
     */
    private void signAndLockBook() {
        this.bookData.signed = true;
        this.saveBookData(true);

        CompoundTag tag = bookStack.m_41784_();
        tag.m_128379_("signed", true);

        // The superclass close is called directly, so this class's close handler is not run a
        // second time. The save and publish have already happened in saveBookData; the sync
        // callback is cleared here as that handler does.
        BookNetwork.setSyncCallback(null);
        super.m_7379_();
    }

    // Helpers for Hex/HSV picker conversions
    private void updateColorFromHSV() {
        // HSBtoRGB returns an opaque ARGB int; masking to 24 bits and formatting as six upper-case
        // hex digits gives #FF0000 for hue 0 with full saturation and value.
        int color = Color.HSBtoRGB(cpHue, cpSat, cpVal);
        String hex = String.format("#%06X", (0xFFFFFF & color));

        // Don't overwrite the hex box while the user is typing in it
        if (cpHexInput != null && !cpHexInput.m_93696_()) {
            cpHexInput.m_94144_(hex);
        }
        // The color is applied and a history snapshot taken on every update, including each drag
        // step.
        applyColorPickerToTarget(hex);
    }

    /**
     * Saturation grows left to right over 180 pixels and value falls top to bottom over 140, each
     * clamped to 0 to 1. Example: 90 across and 35 down give saturation 0.5 and value 1 - 0.25 =
     * 0.75; dragging past the right edge stays at 1.
     */
    private void updateSVFromMouse(double mouseX, double mouseY, int svBoxX, int svBoxY, int svBoxS) {
        float s = (float) (mouseX - svBoxX) / svBoxS;
        float v = 1.0f - (float) (mouseY - svBoxY) / (svBoxS - 40);
        cpSat = Math.max(0, Math.min(1.0f, s));
        cpVal = Math.max(0, Math.min(1.0f, v));
        updateColorFromHSV();
    }

    /**
     * Hue runs 0 to 1 across the 180-pixel bar, clamped: 45 pixels in gives 0.25.
     */
    private void updateHueFromMouse(double mouseX, int hueBarX, int hueBarW) {
        float h = (float) (mouseX - hueBarX) / hueBarW;
        cpHue = Math.max(0, Math.min(1.0f, h));
        updateColorFromHSV();
    }

    /**
     * Reads two hex digits each for red, green and blue after the first character, so it needs the
     * full #rrggbb form: #FF8000 gives hue 0.084, saturation 1 and value 1. Null, short or non-hex
     * input is swallowed by the catch and the previous values stay.
     */
    private void updateHSVFromHex(String hex) {
        try {
            int r = Integer.valueOf(hex.substring(1, 3), 16);
            int g = Integer.valueOf(hex.substring(3, 5), 16);
            int b = Integer.valueOf(hex.substring(5, 7), 16);
            float[] hsb = Color.RGBtoHSB(r, g, b, null);
            cpHue = hsb[0];
            cpSat = hsb[1];
            cpVal = hsb[2];
        } catch (Exception e) {
        }
    }

    /**
     * Writes the color to the current page's background for target bg, or to selectedElement's
     * fontColor for text, then flags a redraw and records history; any other target changes
     * nothing but still does both.
     */
    private void applyColorPickerToTarget(String hex) {
        if ("bg".equals(colorPickerTarget) && currentPageIndex >= 0
                && currentPageIndex < bookData.pages.size()) {
            bookData.pages.get(currentPageIndex).backgroundColor = hex;
        } else if ("text".equals(colorPickerTarget) && selectedElement != null) {
            selectedElement.fontColor = hex;
        }
        textureDirty = true;
        saveHistory();
    }

    /**
     * Draws one quad with its own color at each corner, for the picker's field. Blending is turned
     * on for the draw and off afterwards.
     */
    private void drawGradientRect(GuiGraphics guiGraphics, int x, int y, int w, int h, int cTL, int cTR, int cBR,
            int cBL) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder bufferbuilder = tesselator.m_85915_();
        bufferbuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();

        // Each ARGB int is split into 0 to 1 floats: 0xFF000000 gives alpha 1 and red, green and
        // blue 0.
        float a1 = ((cTL >> 24) & 0xFF) / 255.0F;
        float r1 = ((cTL >> 16) & 0xFF) / 255.0F;
        float g1 = ((cTL >> 8) & 0xFF) / 255.0F;
        float b1 = (cTL & 0xFF) / 255.0F;

        float a2 = ((cTR >> 24) & 0xFF) / 255.0F;
        float r2 = ((cTR >> 16) & 0xFF) / 255.0F;
        float g2 = ((cTR >> 8) & 0xFF) / 255.0F;
        float b2 = (cTR & 0xFF) / 255.0F;

        float a3 = ((cBR >> 24) & 0xFF) / 255.0F;
        float r3 = ((cBR >> 16) & 0xFF) / 255.0F;
        float g3 = ((cBR >> 8) & 0xFF) / 255.0F;
        float b3 = (cBR & 0xFF) / 255.0F;

        float a4 = ((cBL >> 24) & 0xFF) / 255.0F;
        float r4 = ((cBL >> 16) & 0xFF) / 255.0F;
        float g4 = ((cBL >> 8) & 0xFF) / 255.0F;
        float b4 = (cBL & 0xFF) / 255.0F;

        // Vertices go top-left, bottom-left, bottom-right, top-right, each carrying its own corner
        // color, which is blended across the quad.
        bufferbuilder.m_252986_(matrix, x, y, 0).m_85950_(r1, g1, b1, a1).m_5752_();
        bufferbuilder.m_252986_(matrix, x, y + h, 0).m_85950_(r4, g4, b4, a4).m_5752_();
        bufferbuilder.m_252986_(matrix, x + w, y + h, 0).m_85950_(r3, g3, b3, a3).m_5752_();
        bufferbuilder.m_252986_(matrix, x + w, y, 0).m_85950_(r2, g2, b2, a2).m_5752_();
        tesselator.m_85914_();
        RenderSystem.disableBlend();
    }

    /**
     * Calls m_94120_ on the input boxes, then counts calls in quickSyncTimer and runs quickSync
     * when a change is pending and the count has reached 20. The count keeps rising while nothing
     * is pending, so the first change after a quiet spell is synced on the next call, while steady
     * edits go out at most once every 20 calls.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        titleInput.m_94120_();
        urlInput.m_94120_();
        if (cpHexInput != null)
            cpHexInput.m_94120_();

        // Auto-save quick sync (every 20 ticks if modifications occurred)
        quickSyncTimer++;
        if (needsQuickSync && quickSyncTimer >= 20) {
            quickSync();
            quickSyncTimer = 0;
            needsQuickSync = false;
        }
    }

    /**
     * Quick sync during editing: saves the book locally and sends it to the server.
     */
    private void quickSync() {
        // Lighter than saveBookData: refreshes the item tag and book.json and sends the book
        // through sendQuickSync. It does nothing while bookData is null or the server copy is
        // still awaited.
        if (bookData == null)
            return;

        // Skip while waiting for the server's sync response
        if (syncPending) {
            return;
        }

        CompoundTag tag = bookStack.m_41784_();
        tag.m_128359_("title", bookData.title);
        tag.m_128359_("author", bookData.author);
        tag.m_128405_("pages_count", bookData.pages.size());
        tag.m_128359_("book_id", bookData.id);
        tag.m_128379_("signed", bookData.signed);

        File bookDir = resolveBookDir(bookData.id);
        if (bookDir != null) {
            if (!bookDir.exists())
                bookDir.mkdirs();
            File jsonFile = new File(bookDir, "book.json");
            try (FileWriter writer = new FileWriter(jsonFile, java.nio.charset.StandardCharsets.UTF_8)) {
                GSON.toJson(bookData, writer);
            } catch (Exception e) {
                Constants.LOG.error("Failed to write quickSync JSON", e);
            }
        } else {
            Constants.LOG.error("Invalid book id, not writing local files: " + bookData.id);
        }

        // Unlike saveBookData, no page images are written, and the book goes through sendQuickSync
        // rather than sendPublishBook.
        NetworkSender.sendQuickSync(bookData);
    }

    /**
     * Clears the sync callback, runs the full save with publish, then calls super.m_7379_.
     */
    @Override
    public void m_7379_() {
        // Unregister sync callback before closing
        BookNetwork.setSyncCallback(null);
        this.saveBookData(true);
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
