/*
 * Maps book ids to directories under either a client config folder or a server-side folder, and
 * reads and writes a book's files inside such a directory. The two book directory getters pass the
 * id through resolveBookDir before creating the directory, so a book directory is always a child
 * of its books folder. A book directory holds book.json plus page_<index>.png files. The load
 * methods return null when a file is absent or unreadable, and the save methods log failures and
 * return normally, so callers cannot tell a missing file from a failed read.
 */
package io.oblavio.smartbooks.book;

import io.oblavio.smartbooks.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class BookStorage {

    /**
     * Rejects ids whose canonical path does not sit strictly below booksDir. "../x" escapes and
     * ".." or "." resolve to booksDir itself. The trailing separator in base also stops a sibling
     * such as "books2" from passing the prefix test.
     */
    private static File resolveBookDir(File booksDir, String bookId) {
        File dir = new File(booksDir, bookId);
        try {
            String base = booksDir.getCanonicalPath() + File.separator;
            if (!dir.getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("Invalid book id: " + bookId);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid book id: " + bookId, e);
        }
        return dir;
    }

    public static File getClientBookDir(String bookId) {
        // Relative path, so it resolves against the process working directory.
        File dir = resolveBookDir(new File("config/smartbooks", "books"), bookId);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getServerBookDir(MinecraftServer server, String bookId) {
        File worldDir = server.m_129843_(LevelResource.f_78182_).toFile();
        File dir = resolveBookDir(new File(new File(worldDir, "smartbooks"), "books"), bookId);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getClientImagesDir() {
        File dir = new File("config/smartbooks", "images");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Files.readString decodes UTF-8, matching the UTF-8 writer in saveBookJson.
     */
    public static String loadBookJson(File bookDir) {
        File jsonFile = new File(bookDir, "book.json");
        if (jsonFile.exists()) {
            try {
                return Files.readString(jsonFile.toPath());
            } catch (IOException e) {
                Constants.LOG.error("Failed to read book JSON from " + bookDir, e);
            }
        }
        return null;
    }

    public static void saveBookJson(File bookDir, String json) {
        if (!bookDir.exists()) {
            bookDir.mkdirs();
        }
        File jsonFile = new File(bookDir, "book.json");
        try (FileWriter writer = new FileWriter(jsonFile, StandardCharsets.UTF_8)) {
            writer.write(json);
        } catch (IOException e) {
            Constants.LOG.error("Failed to write book JSON to " + bookDir, e);
        }
    }

    public static void savePageImage(File bookDir, int pageIndex, byte[] bytes) {
        if (!bookDir.exists()) {
            bookDir.mkdirs();
        }
        // Must match the name built in loadPageImage; an existing file for the same index is
        // overwritten.
        File pageFile = new File(bookDir, "page_" + pageIndex + ".png");
        try {
            Files.write(pageFile.toPath(), bytes);
        } catch (IOException e) {
            Constants.LOG.error("Failed to write page image to " + bookDir, e);
        }
    }

    public static byte[] loadPageImage(File bookDir, int pageIndex) {
        File pageFile = new File(bookDir, "page_" + pageIndex + ".png");
        if (pageFile.exists()) {
            try {
                return Files.readAllBytes(pageFile.toPath());
            } catch (IOException e) {
                Constants.LOG.error("Failed to read page image bytes " + pageIndex, e);
            }
        }
        return null;
    }
}
