/*
 * Tests custom page templates kept as JSON files in config/smartbooks/templates. save turns a
 * display name into a file name, loadAll reads the templates back, and delete removes one by name.
 * A random tag keeps each run's files apart from those of earlier runs.
 */
package io.oblavio.smartbooks.book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CustomTemplateManagerTest {
    private static final File DIR = new File("config/smartbooks/templates");

    private static BookData.BookPage page(String background) {
        BookData.BookPage page = new BookData.BookPage();
        page.backgroundType = background;
        page.elements.add(new BookData.BookElement());
        return page;
    }

    /**
     * The template with this name from loadAll's list, or null when none has it.
     */
    private static CustomTemplateManager.SavedTemplate loaded(String name) {
        return CustomTemplateManager.loadAll().stream().filter(t -> t.name.equals(name)).findFirst().orElse(null);
    }

    @Test
    void namesAreCleanedTemplatesReadBackAndDeleteStaysInItsFolder() throws IOException {
        String tag = UUID.randomUUID().toString().replace("-", "");
        CustomTemplateManager.save(" My/Tpl: <" + tag + ">?! ", page("grid"));
        // The slash, colon, angle brackets, question mark and exclamation mark are dropped and the
        // ends trimmed, so " My/Tpl: <tag>?! " becomes "MyTpl " plus the tag, with the inner space
        // kept.
        String name = "MyTpl " + tag;
        assertTrue(new File(DIR, name + ".json").isFile());
        // The background type and the single element both come back from the file, so the page
        // round-trips through JSON.
        assertEquals("grid", loaded(name).page.backgroundType);
        assertEquals(1, loaded(name).page.elements.size());

        // Nothing left of the name: saved as "template".
        CustomTemplateManager.save("?./", page("lined"));
        assertEquals("lined", loaded("template").page.backgroundType);

        // A malformed file is left out of the list.
        File broken = new File(DIR, "broken" + tag + ".json");
        // Valid JSON, but an array rather than an object, so it cannot be read as a template and
        // loadAll leaves it out instead of failing.
        Files.writeString(broken.toPath(), "[1, 2]");
        assertEquals(null, loaded("broken" + tag));
        broken.delete();

        // Delete does nothing outside the template folder, and deletes inside it.
        File outside = new File(DIR.getParentFile(), "keep" + tag + ".json");
        Files.writeString(outside.toPath(), "{}");
        // The ../ would reach the folder above templates; the file there must still exist
        // afterwards.
        CustomTemplateManager.delete("../keep" + tag);
        assertTrue(outside.exists());
        outside.delete();
        CustomTemplateManager.delete(name);
        CustomTemplateManager.delete("template");
        assertFalse(new File(DIR, name + ".json").exists() || new File(DIR, "template.json").exists());
    }
}
