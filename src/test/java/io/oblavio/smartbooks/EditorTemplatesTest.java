package io.oblavio.smartbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.oblavio.smartbooks.book.CustomTemplateManager;

/** J8: the built-in templates, the player's own templates, and page backgrounds. */
class EditorTemplatesTest extends GameSessionTestBase {
    /**
     * These are in the order the Templates tab lists them, and built-in i is applied to page i +
     * 1.
     */
    private static final String[] BUILT_IN = {"story", "comic", "magazine", "guide", "encyclopedia", "quest", "manual",
            "presentation", "journal", "newspaper"};
    // SmartBookEditorScreen (window 854x480): the sidebar's tabs, Add Page, page 1's row.
    private static final String PAGES_TAB = "click 60 43";
    private static final String TEMPLATES_TAB = "click 60 65";
    private static final String BACKGROUND_TAB = "click 60 131";
    private static final String ADD_PAGE = "click 60 462";
    private static final String PAGE_1 = "click 40 172";
    // The Background tab: the styles, the quick colour #1e1e24, Custom Color; the colour picker's hex field and Done.
    private static final String NONE = "click 60 172";
    private static final String LINED = "click 60 190";
    private static final String GRID = "click 60 208";
    private static final String PARCHMENT = "click 60 226";
    private static final String QUICK_DARK = "click 22 291";
    private static final String CUSTOM_COLOUR = "click 50 317";
    private static final String HEX_FIELD = "click 420 165";
    private static final String PICKER_DONE = "click 497 161";

    @Test
    void templatesAndBackgrounds() throws Exception {
        act("give smartbooks:smart_book_blue", "use");
        // The Templates tab lists the player's templates (rows 18 high from y 165) above the built-in ones.
        int own = templateNames().size();
        // With none of the player's own templates, the built-ins start at 165, and each own
        // template pushes them down 18. With two own templates they start at 225.
        int builtInTop = own == 0 ? 165 : 189 + 18 * own;
        for (int i = 0; i < BUILT_IN.length; i++) {
            // The book opens on page 1, so each later template gets a new page first.
            if (i > 0) act(PAGES_TAB, ADD_PAGE);
            // The + 7 aims at the middle of an 18-pixel row.
            act(TEMPLATES_TAB, "click 60 " + (builtInTop + 7 + 18 * i));
        }
        // Page 10 (the newspaper) saved as a template, applied to page 11, then deleted. In between, a letter typed
        // into the first column (a double click at page point 100, 300) and the template applied again.
        act("click 60 " + (builtInTop + 198), "type T2 News", "key 257");
        File saved = new File("config/smartbooks/templates/T2 News.json");
        assertTrue(saved.exists());
        // The row is looked up only after saving, since where the new template lands depends on
        // the order of the others.
        int row = 172 + 18 * templateNames().indexOf("T2 News");
        act(PAGES_TAB, ADD_PAGE, TEMPLATES_TAB, "click 50 " + row, "click 351 255", "click 351 255", "type x",
                "click 50 " + row, "click 107 " + row);
        assertFalse(saved.exists());
        // Backgrounds: page 1 none, page 12 lined in a quick colour, page 13 grid in a custom colour, page 14 parchment.
        act(PAGES_TAB, PAGE_1, BACKGROUND_TAB, NONE);
        act(PAGES_TAB, ADD_PAGE, BACKGROUND_TAB, LINED, QUICK_DARK);
        // (The picker places its hex field when it is drawn: a tick draws a frame.)
        act(PAGES_TAB, ADD_PAGE, BACKGROUND_TAB, GRID, CUSTOM_COLOUR, "tick", HEX_FIELD, "type #123456", PICKER_DONE);
        // Key 256 is GLFW's Escape. book.json is read only after the editor is closed.
        act(PAGES_TAB, ADD_PAGE, BACKGROUND_TAB, PARCHMENT, "key 256");

        JsonObject lang;
        try (Reader in = new InputStreamReader(getClass().getResourceAsStream("/assets/smartbooks/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(in).getAsJsonObject();
        }
        File book = new File("config/smartbooks/books/" + held("book_id") + "/book.json");
        JsonArray pages = JsonParser.parseString(Files.readString(book.toPath())).getAsJsonObject().getAsJsonArray("pages");
        assertEquals(14, pages.size());
        for (int i = 0; i <= 10; i++) {
            // Index 10 is page 11, filled from the saved newspaper template. It must hold the
            // newspaper's texts, which also shows that the typed letter is gone after the second
            // apply.
            String name = BUILT_IN[Math.min(i, 9)];
            JsonObject page = pages.get(i).getAsJsonObject();
            List<String> expected = new ArrayList<>();
            // The expected texts are every lang value under the template's key prefix. Both lists
            // are sorted, so element order does not matter.
            lang.keySet().stream().filter(k -> k.startsWith("template.smartbooks." + name + "."))
                    .forEach(k -> expected.add(lang.get(k).getAsString()));
            List<String> texts = new ArrayList<>();
            for (JsonElement e : page.getAsJsonArray("elements")) {
                if ("text".equals(e.getAsJsonObject().get("type").getAsString())) texts.add(e.getAsJsonObject().get("text").getAsString());
            }
            expected.sort(null);
            texts.sort(null);
            assertEquals(expected, texts, name);
            assertFalse(page.getAsJsonArray("elements").isEmpty(), name);
            // Page 1 was set to none, and every other page filled from a template is expected to
            // be parchment.
            assertEquals(i == 0 ? "none" : "parchment", page.get("backgroundType").getAsString(), name);
        }
        assertBackground(pages, 11, "lined", "#1e1e24");
        assertBackground(pages, 12, "grid", "#123456");
        // The parchment page keeps the white background colour.
        assertBackground(pages, 13, "parchment", "#ffffff");
    }

    private static void assertBackground(JsonArray pages, int index, String type, String colour) {
        JsonObject page = pages.get(index).getAsJsonObject();
        assertEquals(type, page.get("backgroundType").getAsString());
        // The stored colour is lowercased, so its letter case does not matter.
        assertEquals(colour, page.get("backgroundColor").getAsString().toLowerCase());
    }

    /** The player's templates in the order the Templates tab lists them. */
    private static List<String> templateNames() {
        return CustomTemplateManager.loadAll().stream().map(t -> t.name).toList();
    }
}
