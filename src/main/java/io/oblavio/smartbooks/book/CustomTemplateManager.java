/*
 * Stores page templates as Gson JSON files in config/smartbooks/templates, one file per template,
 * named after the template. save strips the name down to a file-safe form before writing. loadAll
 * rebuilds templates from every .json file and skips any that fail to parse. delete refuses a name
 * that resolves outside the folder. Names returned by loadAll are these stored file names, so they
 * can be passed straight to delete.
 */
package io.oblavio.smartbooks.book;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class CustomTemplateManager {

    private static final Gson GSON = new Gson();
    private static final File TEMPLATE_DIR = new File("config/smartbooks/templates");

    public static class SavedTemplate {
        public final String name;
        public final BookData.BookPage page;
        public SavedTemplate(String name, BookData.BookPage page) {
            this.name = name; this.page = page;
        }
    }

    public static List<SavedTemplate> loadAll() {
        List<SavedTemplate> list = new ArrayList<>();
        if (!TEMPLATE_DIR.exists()) return list;
        // listFiles gives no guaranteed order, so the returned list order is unspecified.
        File[] files = TEMPLATE_DIR.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return list;
        for (File f : files) {
            try (Reader r = new FileReader(f)) {
                BookData.BookPage page = GSON.fromJson(r, BookData.BookPage.class);
                String name = f.getName().replace(".json", "");
                list.add(new SavedTemplate(name, page));
            } catch (Exception ignored) {}
        }
        return list;
    }

    public static void save(String name, BookData.BookPage page) {
        TEMPLATE_DIR.mkdirs();
        // Keeps only letters, digits, underscore, hyphen and space, so "My/Page!" becomes
        // "MyPage". Saving a name that sanitizes to an existing one overwrites that file.
        String safe = name.replaceAll("[^a-zA-Z0-9_\\- ]", "").trim();
        if (safe.isEmpty()) safe = "template";
        File f = new File(TEMPLATE_DIR, safe + ".json");
        try (Writer w = new FileWriter(f)) {
            GSON.toJson(page, w);
        } catch (Exception ignored) {}
    }

    public static void delete(String name) {
        File f = new File(TEMPLATE_DIR, name + ".json");
        try {
            File parent = f.getCanonicalFile().getParentFile();
            // The canonical parent must be the templates folder itself; a name like "../x"
            // resolves elsewhere and is ignored.
            if (parent == null || !parent.equals(TEMPLATE_DIR.getCanonicalFile())) return;
        } catch (IOException e) {
            return;
        }
        f.delete();
    }
}
