/*
 * Shows a book item as a two-page spread that the player turns with on-screen arrows, keys or the
 * scroll wheel, drawing each page from a cached image file or, failing that, rendering it from the
 * book's JSON data. The constructor reads the book id and author from the stack's tag, loads any
 * locally stored JSON, asks the server for a sync and registers a callback that reloads the data
 * or single page textures when that sync arrives. Navigation goes through triggerTransition, which
 * records the old and new page groups and a start time; the render method animates a 450 ms page
 * flip from those fields before returning to the static spread. Textures are cached per page index
 * and loaded for the current group plus its neighbours. PDF export runs a save dialog and the
 * export through CompletableFuture and posts status messages back through execute.
 */
package io.oblavio.smartbooks.client;

import com.google.gson.Gson;
import com.mojang.blaze3d.systems.RenderSystem;

import io.oblavio.smartbooks.Constants;
import io.oblavio.smartbooks.book.BookData;
import io.oblavio.smartbooks.book.BookPdfExporter;
import io.oblavio.smartbooks.book.BookRenderer;
import io.oblavio.smartbooks.book.BookStorage;
import io.oblavio.smartbooks.book.ImageHelper;
import io.oblavio.smartbooks.network.BookNetwork;
import io.oblavio.smartbooks.network.NetworkSender;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class SmartBookReaderScreen extends Screen {
    /**
     * Read on every frame and every click for its signed flag, and handed unchanged, together with
     * hand, to the editor screen.
     */
    private final ItemStack bookStack;
    private final InteractionHand hand;
    private final String bookId;
    /**
     * Not final because updatePagesCount recomputes it whenever book JSON is parsed; it bounds
     * which page indices get textures or content, and is at least 1.
     */
    private int totalPages;
    private final String author;
    private BookData bookData;

    private int currentPageGroup = 0; // 0 = Cover, 1 = pages 1-2, 2 = pages 3-4...
    /**
     * One more than the highest reachable group: navigation keeps currentPageGroup between 0 and
     * maxPageGroups - 1.
     */
    private int maxPageGroups;

    /**
     * Keyed by page index; an absent key means the page still needs loading, so clearing or
     * removing entries is how the sync callbacks force a reload.
     */
    private final Map<Integer, ResourceLocation> loadedTextures = new HashMap<>();

    // Transition state
    private boolean inTransition = false;
    /**
     * Selects which of the two flip animations render plays; triggerTransition sets it together
     * with previousPageGroup.
     */
    private int transitionDirection = 0; // 1: Next, -1: Previous
    private long transitionStartTime = 0;
    private static final long TRANSITION_DURATION_NS = 450_000_000L; // 450 milliseconds
    /**
     * Group shown before the current turn; render reads it together with currentPageGroup to pick
     * the outgoing pages and the spine movement.
     */
    private int previousPageGroup = 0;

    /**
     * Null means no message; render clears it once it is two seconds old, measured from
     * statusMessageTime in milliseconds.
     */
    private String statusMessage = null;
    private long statusMessageTime = 0;

    public SmartBookReaderScreen(ItemStack bookStack, InteractionHand hand) {
        super(Component.m_237113_("Smart Book Reader"));
        this.bookStack = bookStack;
        this.hand = hand;
        
        // book_id and author are fixed for the screen's lifetime; the sync callbacks compare
        // incoming ids against bookId.
        CompoundTag tag = bookStack.m_41784_();
        this.bookId = tag.m_128461_("book_id");
        this.author = tag.m_128461_("author");

        // Register sync callback
        BookNetwork.setSyncCallback(new BookNetwork.BookSyncCallback() {
            @Override
            public void onBookSynced(String syncedBookId) {
                // Syncs for any other book id are ignored, so data arriving for another book
                // changes nothing here.
                if (syncedBookId.equals(bookId)) {
                    // All state changes are wrapped in a Runnable passed to execute, the same
                    // route the PDF export uses to post results from its async continuation.
                    Minecraft.m_91087_().execute(() -> {
                        // Clearing first means that if the new JSON is missing or fails to parse,
                        // the screen shows the title fallback and disables export instead of
                        // keeping stale data, while totalPages keeps its old value.
                        bookData = null;
                        reloadBookData();
                        statusMessage = "\u2713 Book loaded!";
                        statusMessageTime = System.currentTimeMillis();
                        // Every cached texture is dropped because any page may have changed, then
                        // the current group and its neighbours are loaded again.
                        loadedTextures.clear();
                        loadTexturesForGroup(currentPageGroup);
                    });
                }
            }

            @Override
            public void onPageSynced(String syncedBookId, int pageIndex) {
                if (syncedBookId.equals(bookId)) {
                    Minecraft.m_91087_().execute(() -> {
                        // Removing the entry is enough for pages off screen: the next
                        // loadTexturesForGroup that reaches this index finds the key missing and
                        // reloads it.
                        loadedTextures.remove(pageIndex);
                        
                        // If the updated page is visible in the current spread, reload the textures
                        int[] currentPages = getPagesInGroup(currentPageGroup);
                        for (int p : currentPages) {
                            if (p == pageIndex) {
                                loadTexturesForGroup(currentPageGroup);
                                break;
                            }
                        }
                    });
                }
            }
        });

        // loadBookData sets totalPages only when JSON parses; this call still runs so totalPages
        // and maxPageGroups come from the tag's pages_count when no JSON could be read.
        loadBookData();
        updatePagesCount();
    }

    /**
     * The JSON page list wins over the tag count once bookData exists, and both are clamped to at
     * least 1 so group 0 always has a cover. Example with 5 pages: 1 + 5 / 2 = 3 groups, showing
     * {0}, {1, 2} and {3, 4}.
     */
    private void updatePagesCount() {
        if (bookData != null && bookData.pages != null) {
            this.totalPages = Math.max(bookData.pages.size(), 1);
        } else {
            CompoundTag tag = bookStack.m_41784_();
            this.totalPages = Math.max(tag.m_128451_("pages_count"), 1);
        }
        // Group 0 is the cover alone, and each later group holds two pages. For example, 4 pages
        // give 1 + 4 / 2 = 3 groups, and the last group shows page index 3 next to a blank page.
        // A single page is the cover alone.
        this.maxPageGroups = 1 + totalPages / 2;
    }

    /**
     * Same parsing as loadBookData but without a status message or a new sync request; calling
     * loadBookData from the sync callback would send another request on every sync.
     */
    private void reloadBookData() {
        File bookDir = BookStorage.getClientBookDir(bookId);
        String json = BookStorage.loadBookJson(bookDir);
        if (json != null && !json.isEmpty()) {
            try {
                bookData = new Gson().fromJson(json, BookData.class);
                updatePagesCount();
            } catch (Exception e) {
                // A parse failure leaves bookData as it was and only logs, so totalPages also
                // keeps its previous value.
                Constants.LOG.error("Failed to parse book JSON in reader", e);
            }
        }
    }

    /**
     * Local JSON is read first so cached content can be shown at once; the sync request is sent
     * whether or not that read succeeded.
     */
    private void loadBookData() {
        File bookDir = BookStorage.getClientBookDir(bookId);
        String json = BookStorage.loadBookJson(bookDir);
        if (json != null && !json.isEmpty()) {
            try {
                bookData = new Gson().fromJson(json, BookData.class);
                updatePagesCount();
            } catch (Exception e) {
                Constants.LOG.error("Failed to parse book JSON in reader", e);
            }
        }
        
        // Ask server for updated or missing book data
        statusMessage = "\u23f3 Requesting book data...";
        statusMessageTime = System.currentTimeMillis();
        NetworkSender.requestBookSync(bookId);
    }

    @Override
    protected void m_7856_() {
        // With currentPageGroup at its starting value 0 this loads page 0 and, through the
        // neighbour preload, pages 1 and 2.
        loadTexturesForGroup(currentPageGroup);
    }

    /**
     * Each missing page is read or rendered synchronously by loadPageTexture. Example on a 5-page
     * book at group 1: pages 1 and 2 first, then 3 and 4 from group 2, then 0 from group 0.
     */
    private void loadTexturesForGroup(int group) {
        // Only load missing textures
        int[] pagesToLoad = getPagesInGroup(group);
        for (int p : pagesToLoad) {
            // Indices past the last page, such as 4 in a 4-page book, have no content and are
            // skipped, as are pages already cached.
            if (p >= 0 && p < totalPages && !loadedTextures.containsKey(p)) {
                loadPageTexture(p);
            }
        }

        // Pre-load next and previous groups image data
        if (group + 1 < maxPageGroups) {
            for (int p : getPagesInGroup(group + 1)) {
                if (p >= 0 && p < totalPages && !loadedTextures.containsKey(p)) {
                    loadPageTexture(p);
                }
            }
        }
        if (group - 1 >= 0) {
            for (int p : getPagesInGroup(group - 1)) {
                if (p >= 0 && p < totalPages && !loadedTextures.containsKey(p)) {
                    loadPageTexture(p);
                }
            }
        }
    }

    /**
     * Group g holds pages 2g - 1 and 2g, so group 3 gives {5, 6}; the result may name pages past
     * totalPages, which callers filter.
     */
    private int[] getPagesInGroup(int group) {
        if (group == 0) return new int[]{0};
        return new int[]{2 * group - 1, 2 * group};
    }

    private void loadPageTexture(int index) {
        java.awt.image.BufferedImage image = null;
        File bookDir = BookStorage.getClientBookDir(bookId);
        
        // Try from client cache
        File pageFile = new File(bookDir, "page_" + index + ".png");
        // A PNG is preferred; the JPG name is tried only when no PNG exists.
        if (!pageFile.exists()) pageFile = new File(bookDir, "page_" + index + ".jpg");

        if (pageFile.exists()) {
            try {
                // ImageIO.read returns null for a format it cannot decode, which leads to the
                // fallback below rather than to an exception.
                image = javax.imageio.ImageIO.read(pageFile);
            } catch (Exception e) {
                Constants.LOG.error("Reader failed to load page texture " + index, e);
            }
        }

        // Fallback: Render from JSON data if image is missing
        if (image == null && bookData != null && bookData.pages != null && index < bookData.pages.size()) {
            try {
                image = BookRenderer.renderPage(bookData.pages.get(index));
            } catch (Exception e) {
                Constants.LOG.error("Reader failed to render page " + index + " from data", e);
            }
        }

        // If both the file and the render fail, nothing is cached and renderSinglePage draws the
        // numbered placeholder; the page is tried again the next time its group or a neighbouring
        // group is loaded.
        if (image != null) {
            // The name depends only on book id and page index, so a page reloaded after a sync
            // registers under the same name as before.
            ResourceLocation loc = ImageHelper.registerDynamicTexture("reader_" + bookId + "_" + index, image);
            if (loc != null) {
                loadedTextures.put(index, loc);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        
        int pw = 200;
        int ph = 267;
        // Pages are 200 by 267 and centred vertically; cx is the horizontal middle, where the
        // spine sits for an open spread.
        int cy = (this.f_96544_ - ph) / 2;
        int cx = this.f_96543_ / 2;

        if (inTransition) {
            long elapsed = System.nanoTime() - transitionStartTime;
            // t runs from 0 to 1 over 450 ms and is clamped so a late frame never overshoots; ease
            // has the same ends and passes 0.5 at t = 0.5, which is where each flip switches from
            // the outgoing to the incoming page.
            float t = Math.min(1.0f, (float) elapsed / TRANSITION_DURATION_NS);
            // Ease curve parametric: 6t^5 - 15t^4 + 10t^3 for smoothness
            float ease = t * t * t * (t * (t * 6.0f - 15.0f) + 10.0f);

            // Spine slides between the cover position and the center when opening or closing the cover
            int spineX = cx;
            // Opening the cover moves the spine from cx - 100, the left edge of the centred cover,
            // to cx; at ease 0.5 it is at cx - 50. Closing runs the same path backwards, and every
            // other turn keeps the spine at cx.
            if (previousPageGroup == 0 && currentPageGroup == 1) {
                spineX = (int) (cx - pw / 2.0f + ease * (pw / 2.0f));
            } else if (previousPageGroup == 1 && currentPageGroup == 0) {
                spineX = (int) (cx - ease * (pw / 2.0f));
            }

            // For group 0 the left index is -1, which renderSinglePage skips, and the right slot
            // holds the cover, page 0; group 2 gives 3 and 4.
            int leftOld = 2 * previousPageGroup - 1;
            int rightOld = previousPageGroup == 0 ? 0 : 2 * previousPageGroup;
            int leftNew = 2 * currentPageGroup - 1;
            int rightNew = currentPageGroup == 0 ? 0 : 2 * currentPageGroup;

            // Pages are painted in call order, so the two still pages come first and the moving
            // page last, on top of them.
            if (transitionDirection == 1) { // Next (Forward turn)
                if (ease < 0.5f) {
                    // Draw stable left old page
                    renderSinglePage(guiGraphics, leftOld, spineX - pw, cy, pw, ph, 1.0f, 1.0f, true);
                    // Draw stable right page underneath
                    renderSinglePage(guiGraphics, rightNew, spineX, cy, pw, ph, 1.0f, 1.0f, false);
                    
                    // Animate old right page flipping leftward
                    float scaleX = 1.0f - ease * 2.0f;
                    // The outgoing page narrows from full width to nothing during the first half:
                    // at ease 0.25 scaleX is 0.5, so it spans 100 pixels from the spine. Its
                    // height dips by up to 8 percent, most at ease 0.5 where the sine is 1.
                    float scaleY = 1.0f - 0.08f * (float)Math.sin(ease * Math.PI); // Smooth physical Y curve
                    renderSinglePage(guiGraphics, rightOld, spineX, cy, pw, ph, scaleX, scaleY, false);

                    // Gradient spine shadow
                    int shadowW = (int)(25.0f * (1.0f - ease * 2.0f));
                    // Width shrinks with the page from 25 to 0 while alpha rises and falls with
                    // the sine; at ease 0.25 that is 12 pixels at alpha 77, both truncated to int.
                    int shadowAlpha = (int)(110 * Math.sin(ease * Math.PI));
                    if (shadowW > 0 && shadowAlpha > 0) {
                        // Alpha goes into the top byte of an ARGB int; the other end of the
                        // gradient is fully transparent.
                        int colorStart = (shadowAlpha << 24) | 0x000000;
                        guiGraphics.m_280024_(spineX, cy, spineX + shadowW, cy + ph, colorStart, 0x00000000);
                    }
                } else {
                    // Draw stable left old page
                    renderSinglePage(guiGraphics, leftOld, spineX - pw, cy, pw, ph, 1.0f, 1.0f, true);
                    // Draw stable right new page underneath
                    renderSinglePage(guiGraphics, rightNew, spineX, cy, pw, ph, 1.0f, 1.0f, false);

                    // Animate new left page unfolding from the spine
                    float scaleX = (ease - 0.5f) * 2.0f;
                    float scaleY = 1.0f - 0.08f * (float)Math.sin(ease * Math.PI);
                    // Mirror of the first half: the incoming page grows from width 0 at ease 0.5
                    // to full width at ease 1, pinned at the spine from the left side.
                    renderSinglePage(guiGraphics, leftNew, spineX - pw, cy, pw, ph, scaleX, scaleY, true);

                    // Shadow on the left of the spine
                    int shadowW = (int)(25.0f * ((ease - 0.5f) * 2.0f));
                    // The shadow width grows back from 0 to 25 as the new page opens, while alpha
                    // follows the sine down to 0 at the end.
                    int shadowAlpha = (int)(110 * Math.sin(ease * Math.PI));
                    if (shadowW > 0 && shadowAlpha > 0) {
                        int colorEnd = (shadowAlpha << 24) | 0x000000;
                        guiGraphics.m_280024_(spineX - shadowW, cy, spineX, cy + ph, 0x00000000, colorEnd);
                    }
                }
            } else { // Previous (Backward turn)
                // Backward turns reuse the same scale curves with the sides swapped: the old left
                // page folds in, then the previous group's right page opens out.
                if (ease < 0.5f) {
                    // Draw stable left new page behind
                    renderSinglePage(guiGraphics, leftNew, spineX - pw, cy, pw, ph, 1.0f, 1.0f, true);
                    // Draw stable right old page behind
                    renderSinglePage(guiGraphics, rightOld, spineX, cy, pw, ph, 1.0f, 1.0f, false);

                    // Animate old left page folding toward the spine
                    float scaleX = 1.0f - ease * 2.0f;
                    float scaleY = 1.0f - 0.08f * (float)Math.sin(ease * Math.PI);
                    renderSinglePage(guiGraphics, leftOld, spineX - pw, cy, pw, ph, scaleX, scaleY, true);

                    // Shadow on the left of the spine
                    int shadowW = (int)(25.0f * (1.0f - ease * 2.0f));
                    int shadowAlpha = (int)(110 * Math.sin(ease * Math.PI));
                    if (shadowW > 0 && shadowAlpha > 0) {
                        int colorEnd = (shadowAlpha << 24) | 0x000000;
                        guiGraphics.m_280024_(spineX - shadowW, cy, spineX, cy + ph, 0x00000000, colorEnd);
                    }
                } else {
                    // Draw stable left new page under
                    renderSinglePage(guiGraphics, leftNew, spineX - pw, cy, pw, ph, 1.0f, 1.0f, true);
                    // Draw stable right old page under
                    renderSinglePage(guiGraphics, rightOld, spineX, cy, pw, ph, 1.0f, 1.0f, false);

                    // Animate new right page (of the previous group) flipping rightward
                    float scaleX = (ease - 0.5f) * 2.0f;
                    float scaleY = 1.0f - 0.08f * (float)Math.sin(ease * Math.PI);
                    renderSinglePage(guiGraphics, rightNew, spineX, cy, pw, ph, scaleX, scaleY, false);

                    // Shadow on the right of the spine
                    int shadowW = (int)(25.0f * ((ease - 0.5f) * 2.0f));
                    int shadowAlpha = (int)(110 * Math.sin(ease * Math.PI));
                    if (shadowW > 0 && shadowAlpha > 0) {
                        int colorStart = (shadowAlpha << 24) | 0x000000;
                        guiGraphics.m_280024_(spineX, cy, spineX + shadowW, cy + ph, colorStart, 0x00000000);
                    }
                }
            }

            // Draw main spine fold line for the transition
            guiGraphics.m_280509_(spineX - 2, cy, spineX, cy + ph, 0x33000000);
            guiGraphics.m_280509_(spineX, cy, spineX + 2, cy + ph, 0x22000000);

            // Check if transition is complete
            if (t >= 1.0f) {
                // The frame that reaches t = 1 is still drawn by the transition branch at full
                // scale; only later frames take the static branch, and only then does
                // triggerTransition accept a new turn.
                inTransition = false;
            }
        } else {
            // Static Rendering
            int spineX = (currentPageGroup == 0) ? cx - pw / 2 : cx;
            
            // The cover is centred: drawn from the left edge with the spine at cx - 100, it spans
            // cx - 100 to cx + 100.
            if (currentPageGroup == 0) {
                renderSinglePage(guiGraphics, 0, spineX, cy, pw, ph, 1.0f, 1.0f, false);
            } else {
                // The left page ends at the spine and the right page starts there; a right index
                // past the last page draws as a blank sheet.
                renderSinglePage(guiGraphics, 2 * currentPageGroup - 1, spineX - pw, cy, pw, ph, 1.0f, 1.0f, true);
                renderSinglePage(guiGraphics, 2 * currentPageGroup, spineX, cy, pw, ph, 1.0f, 1.0f, false);
                
                // line in the middle
                guiGraphics.m_280509_(spineX - 2, cy, spineX, cy + ph, 0x33000000);
                guiGraphics.m_280509_(spineX, cy, spineX + 2, cy + ph, 0x22000000);
            }
        }

        drawHUD(guiGraphics, mouseX, mouseY);

        // Draw status message, fading out over two seconds
        if (statusMessage != null) {
            long age = System.currentTimeMillis() - statusMessageTime;
            if (age < 2000) {
                // Example: at an age of 500 ms alpha is 255 * 0.75, truncated to 191; it reaches 0
                // at 2000 ms.
                int alpha = (int)(255 * Math.max(0, 1.0 - age / 2000.0));
                guiGraphics.m_280137_(this.f_96547_, statusMessage, this.f_96543_ / 2, this.f_96544_ - 40, (alpha << 24) | 0x63E6BE);
            } else {
                statusMessage = null;
            }
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws one page scaled about its spine edge: anchorRight pins the right edge at x + width,
     * otherwise the left edge at x, and in both cases the vertical centre, so a scaleX of 0.5
     * gives a half-width page still touching the spine. Negative indices draw nothing, page 0 is
     * the cover, indices below totalPages use their texture or a placeholder, and higher ones a
     * blank sheet.
     */
    private void renderSinglePage(GuiGraphics guiGraphics, int pageIndex, int x, int y, int width, int height, float scaleX, float scaleY, boolean anchorRight) {
        if (pageIndex < 0) return; // empty page behind cover

        // Drawing below uses page-local coordinates starting at (0, 0), so the outline drawn at
        // the end also narrows during a flip.
        guiGraphics.m_280168_().m_85836_();
        
        // Move to pivot point
        float centerY = y + height / 2.0f;
        if (anchorRight) {
            // Pivot around right spine edge x + width (the spine position)
            guiGraphics.m_280168_().m_252880_(x + width, centerY, 0.0f);
            guiGraphics.m_280168_().m_85841_(scaleX, scaleY, 1.0f);
            guiGraphics.m_280168_().m_252880_(-width, -height / 2.0f, 0.0f);
        } else {
            // Pivot around left spine edge x
            guiGraphics.m_280168_().m_252880_(x, centerY, 0.0f);
            guiGraphics.m_280168_().m_85841_(scaleX, scaleY, 1.0f);
            guiGraphics.m_280168_().m_252880_(0.0f, -height / 2.0f, 0.0f);
        }

        // Render content of the page
        if (pageIndex == 0) {
            ResourceLocation coverTex = loadedTextures.get(0);
            if (coverTex != null) {
                RenderSystem.setShaderTexture(0, coverTex);
                // The texture size passed equals the page size, so the whole image is stretched
                // onto the 200 by 267 page.
                guiGraphics.m_280163_(coverTex, 0, 0, 0.0f, 0.0f, width, height, width, height);
            } else {
                guiGraphics.m_280509_(0, 0, width, height, 0xFFF5EEDC);
                // Without a cover texture the title comes from bookData, or a fixed label while it
                // is null, and the author from the stack's tag.
                guiGraphics.m_280137_(this.f_96547_, bookData != null ? bookData.title : "Smart Book", width / 2, height / 2 - 10, 0xFF333333);
                guiGraphics.m_280137_(this.f_96547_, "by " + author, width / 2, height / 2 + 5, 0xFF888888);
            }
        } else if (pageIndex < totalPages) {
            ResourceLocation tex = loadedTextures.get(pageIndex);
            if (tex != null) {
                RenderSystem.setShaderTexture(0, tex);
                guiGraphics.m_280163_(tex, 0, 0, 0.0f, 0.0f, width, height, width, height);
            } else {
                guiGraphics.m_280509_(0, 0, width, height, 0xFFFAF6F0);
                // The placeholder numbers pages from 1, so index 3 shows Page 4.
                guiGraphics.m_280137_(this.f_96547_, "Page " + (pageIndex + 1), width / 2, height / 2, 0xFFAAAAAA);
            }
        } else {
             guiGraphics.m_280509_(0, 0, width, height, 0xFFF5EEDC);
        }

        // Page outline
        guiGraphics.m_280637_(0, 0, width, height, 0xFF8B6914);

        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Draws the page label, the header buttons and the side arrows; m_6375_ repeats these exact
     * rectangles and the same canEdit rule, so both places must change together.
     */
    private void drawHUD(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Page indicator
        String pageInfoStr;
        if (currentPageGroup == 0) {
            pageInfoStr = "Cover Page";
        } else {
            int leftPage = 2 * currentPageGroup - 1;
            int rightPage = 2 * currentPageGroup;
            // Example: group 2 of 5 pages gives "Pages 4-5 of 5"; with 4 pages the right index 4
            // is past the end, giving "Page 4 of 4".
            if (rightPage < totalPages) {
                pageInfoStr = "Pages " + (leftPage + 1) + "-" + (rightPage + 1) + " of " + totalPages;
            } else {
                pageInfoStr = "Page " + (leftPage + 1) + " of " + totalPages;
            }
        }
        guiGraphics.m_280137_(this.f_96547_, pageInfoStr, this.f_96543_ / 2, this.f_96544_ - 20, 0xFFCCCCCC);

        // Draw Buttons dynamically
        boolean isSigned = bookStack.m_41784_().m_128471_("signed");
        boolean isAuthor = Minecraft.m_91087_().f_91074_ != null && 
                           Minecraft.m_91087_().f_91074_.m_7755_().getString().equals(author);
        // Editing needs an unsigned book and either a player whose name equals the stored author
        // or a true result from m_91090_().
        boolean canEdit = !isSigned && (isAuthor || Minecraft.m_91087_().m_91090_());

        // With edit rights the two buttons sit side by side; export is drawn disabled while
        // bookData is null, matching the click test that ignores it then.
        if (canEdit) {
            // Draw Edit button
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.reader.edit").getString(), this.f_96543_ / 2 - 106, 8, 100, 18, true, mouseX, mouseY);
            // Draw Export PDF button
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.reader.export_pdf").getString(), this.f_96543_ / 2 + 6, 8, 100, 18, bookData != null, mouseX, mouseY);
        } else {
            // Draw Export PDF button only
            drawButton(guiGraphics, Component.m_237115_("gui.smartbooks.reader.export_pdf").getString(), this.f_96543_ / 2 - 50, 8, 100, 18, bookData != null, mouseX, mouseY);
        }

        // Prev/Next buttons
        if (currentPageGroup > 0) {
            drawButton(guiGraphics, "\u25c0", 15, this.f_96544_ / 2 - 15, 30, 30, true, mouseX, mouseY);
        }
        // Arrows appear only when a turn in that direction is possible, the same bounds the click,
        // scroll and key handlers check.
        if (currentPageGroup < maxPageGroups - 1) {
            drawButton(guiGraphics, "\u25b6", this.f_96543_ - 45, this.f_96544_ / 2 - 15, 30, 30, true, mouseX, mouseY);
        }
    }

    private void drawButton(GuiGraphics guiGraphics, String text, int x, int y, int w, int h, boolean enabled, int mouseX, int mouseY) {
        // Right and bottom edges are exclusive, as in the click tests.
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int bg = enabled ? (hovered ? 0xCC3A3A44 : 0xAA282830) : 0x6618181C;
        guiGraphics.m_280509_(x, y, x + w, y + h, bg);
        guiGraphics.m_280637_(x, y, w, h, enabled ? (hovered ? 0xFF63E6BE : 0xFF555555) : 0xFF333333);
        int textColor = enabled ? (hovered ? 0xFF63E6BE : 0xFFCCCCCC) : 0xFF555555;
        int textW = this.f_96547_.m_92895_(text);
        // Centres the label taking text height as 8, so on an 18-high button it starts 5 pixels
        // down.
        guiGraphics.m_280056_(this.f_96547_, text, x + (w - textW) / 2, y + (h - 8) / 2, textColor, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Prev Button
        if (currentPageGroup > 0 && mouseX >= 15 && mouseX < 45 && mouseY >= this.f_96544_ / 2.0 - 15 && mouseY < this.f_96544_ / 2.0 + 15) {
            // Prev spans x 15 to 45 and 15 pixels above and below the vertical centre, the
            // rectangle drawHUD draws; a click during a turn still returns true, but
            // triggerTransition ignores it.
            triggerTransition(currentPageGroup - 1, -1);
            return true;
        }
        // Next Button
        if (currentPageGroup < maxPageGroups - 1 && mouseX >= this.f_96543_ - 45 && mouseX < this.f_96543_ - 15 && mouseY >= this.f_96544_ / 2.0 - 15 && mouseY < this.f_96544_ / 2.0 + 15) {
            triggerTransition(currentPageGroup + 1, 1);
            return true;
        }

        boolean isSigned = bookStack.m_41784_().m_128471_("signed");
        boolean isAuthor = Minecraft.m_91087_().f_91074_ != null && 
                           Minecraft.m_91087_().f_91074_.m_7755_().getString().equals(author);
        // Recomputed here so the header hit zones match the buttons drawHUD drew this frame.
        boolean canEdit = !isSigned && (isAuthor || Minecraft.m_91087_().m_91090_());

        // Check dynamic header buttons
        if (mouseY >= 8 && mouseY < 26) {
            // This branch is reached only for y from 8 up to 26, which covers the 18-high header
            // buttons drawn at y 8.
            if (canEdit) {
                // Check Edit Button
                if (mouseX >= this.f_96543_ / 2.0 - 106 && mouseX < this.f_96543_ / 2.0 - 6) {
                    // Hands the same stack and hand to a new SmartBookEditorScreen.
                    Minecraft.m_91087_().m_91152_(new SmartBookEditorScreen(bookStack, hand));
                    return true;
                }
                // Check Export PDF Button
                if (bookData != null && mouseX >= this.f_96543_ / 2.0 + 6 && mouseX < this.f_96543_ / 2.0 + 106) {
                    exportPdfToClient();
                    return true;
                }
            } else {
                // Check Export PDF Button (only button)
                if (bookData != null && mouseX >= this.f_96543_ / 2.0 - 50 && mouseX < this.f_96543_ / 2.0 + 50) {
                    exportPdfToClient();
                    return true;
                }
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    private void triggerTransition(int newGroup, int direction) {
        // Input during a turn is dropped rather than queued, so a fast double press turns only one
        // group.
        if (inTransition) return; // wait for current turn to finish

        // previousPageGroup must be saved before currentPageGroup is overwritten, since render
        // reads both to pick outgoing and incoming pages.
        previousPageGroup = currentPageGroup;
        currentPageGroup = newGroup;
        transitionDirection = direction;
        transitionStartTime = System.nanoTime();
        inTransition = true;

        // Loading the target group and its neighbours here means the incoming pages are ready
        // before the first animated frame.
        loadTexturesForGroup(newGroup);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling is ignored while a turn runs and falls through to super; a negative delta goes
        // forward and a positive one back.
        if (!inTransition) {
            if (delta < 0 && currentPageGroup < maxPageGroups - 1) {
                triggerTransition(currentPageGroup + 1, 1);
                return true;
            } else if (delta > 0 && currentPageGroup > 0) {
                triggerTransition(currentPageGroup - 1, -1);
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 263 || key == 65) { // Left Arrow or 'A'
            if (currentPageGroup > 0) {
                triggerTransition(currentPageGroup - 1, -1);
                return true;
            }
        } else if (key == 262 || key == 68) { // Right Arrow or 'D'
            if (currentPageGroup < maxPageGroups - 1) {
                triggerTransition(currentPageGroup + 1, 1);
                return true;
            }
        }
        // At either end of the book, and for any other key, the event falls through to super.
        return super.m_7933_(key, scanCode, modifiers);
    }

    private void exportPdfToClient() {
        statusMessage = Component.m_237115_("status.smartbooks.reader.pdf_exporting").getString();
        statusMessageTime = System.currentTimeMillis();

        // Keeps letters, digits, underscore, hyphen and space: "My Book: Vol.2!" becomes "My Book
        // Vol2".
        String safeTitle = bookData.title.replaceAll("[^a-zA-Z0-9_\\- ]", "").trim();
        // A title stripped to nothing falls back to the first 8 characters of bookId.
        if (safeTitle.isEmpty()) safeTitle = bookId.substring(0, 8);

        // Build default output path: Desktop/<title>.pdf
        File desktop = new File(System.getProperty("user.home"), "Desktop");
        // Uses the Desktop folder under the home directory when it exists, otherwise the home
        // directory itself.
        File defaultDir = desktop.exists() ? desktop : new File(System.getProperty("user.home"));
        String defaultPath = new File(defaultDir, safeTitle + ".pdf").getAbsolutePath();

        // supplyAsync without an executor runs the dialog on the common fork-join pool and
        // thenAccept continues the export from there; status fields are changed only inside
        // Runnables passed to execute.
        java.util.concurrent.CompletableFuture.supplyAsync(() ->
            ImageHelper.openSaveDialog("Save PDF As", defaultPath, new String[]{"*.pdf"}, "PDF files")
        ).thenAccept(chosenPath -> {
            // A null path counts as a cancelled picker, and nothing is written.
            if (chosenPath == null) {
                Minecraft.m_91087_().execute(() -> {
                    statusMessage = Component.m_237115_("status.smartbooks.editor.file_picker_cancelled").getString();
                    statusMessageTime = System.currentTimeMillis();
                });
                return;
            }

            // The extension is added only when the chosen name lacks a lowercase .pdf ending.
            File outFile = chosenPath.endsWith(".pdf")
                ? new File(chosenPath)
                : new File(chosenPath + ".pdf");

            File clientBookDir = BookStorage.getClientBookDir(bookId);
            try {
                // Missing parent folders are created before the exporter writes the file.
                if (!outFile.getParentFile().exists()) outFile.getParentFile().mkdirs();
                BookPdfExporter.exportBookTo(bookData, clientBookDir, outFile);
                String saved = outFile.getAbsolutePath();
                Minecraft.m_91087_().execute(() -> {
                    statusMessage = Component.m_237110_("status.smartbooks.reader.pdf_exported", outFile.getName()).getString();
                    statusMessageTime = System.currentTimeMillis();
                    Constants.LOG.info("[SmartBooks] PDF exported to: {}", saved);
                });
            } catch (Exception e) {
                // Any failure during export is logged here and shown as the failed status.
                Constants.LOG.error("Client PDF export failed", e);
                Minecraft.m_91087_().execute(() -> {
                    statusMessage = Component.m_237115_("status.smartbooks.reader.pdf_export_failed").getString();
                    statusMessageTime = System.currentTimeMillis();
                });
            }
        });
    }

    @Override
    public void m_7379_() {
        // Clean up sync callback
        BookNetwork.setSyncCallback(null);
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
