/*
 * Plain mutable model of a smart book: metadata, a list of pages, and for each page a background
 * plus positioned elements. BookElement keeps text, image, border, crop and table settings side by
 * side in one class, with a default for each. Fields marked transient hold editing state that Java
 * and Gson serialization skip. initTableCells grows tableCells to at least tableRows by tableCols.
 */
package io.oblavio.smartbooks.book;

import java.util.ArrayList;
import java.util.List;

public class BookData {

    public String id;
    public String title           = "Untitled Smart Book";
    public String author          = "Unknown";
    public String coverTitle      = "My Book";
    public String coverAuthor     = "";
    public String theme           = "light";
    public boolean signed         = false;

    public List<BookPage> pages   = new ArrayList<>();

    public static class BookPage {
        public String backgroundType  = "none";
        public String backgroundColor = "#ffffff";
        public String backgroundImage = "";

        public List<BookElement> elements = new ArrayList<>();

    }

    public static class BookElement {

        public String id;
        public String type;

        public float x       = 20f;
        public float y       = 20f;
        public float width   = 150f;
        public float height  = 40f;
        public float rotation= 0f;
        public float opacity = 1f;
        public int zIndex    = 0;
        public boolean locked  = false;
        public boolean hidden  = false;
        
        /**
         * These are transient, so they are not stored with the book and start at -1 on each new
         * instance.
         */
        public transient int cursorIndex = -1;
        public transient int selectionStart = -1;
        public transient int selectionEnd = -1;

        public String text            = "Double click to edit";
        public String fontFamily      = "Inter";
        public int fontSize           = 14;
        public String fontColor       = "#000000";
        public boolean bold           = false;
        public boolean italic         = false;
        public boolean underline      = false;
        public boolean strikethrough  = false;
        public String align           = "left";
        public float lineHeight       = 1.2f;
        public float letterSpacing    = 0f;

        public String imageSource  = "";
        public int borderRadius    = 0;
        public String borderStyle  = "none";
        public int borderWidth     = 0;
        public String borderColor  = "#000000";
        public float cropX = 0f, cropY = 0f, cropWidth = 1f, cropHeight = 1f;

        public int tableRows          = 3;
        public int tableCols          = 3;
        public boolean tableHasHeader = false;
        /**
         * Null until initTableCells builds it; cells are indexed as tableCells.get(row).get(col).
         */
        public List<List<String>> tableCells;
        public String tableHeaderBg   = "#2c3e50";
        public String tableHeaderFg   = "#ffffff";
        public String tableBorderColor= "#cccccc";
        public String tableCellBg     = "#ffffff";
        public String tableAltRowBg   = "#f5f5f5";
        
        public transient int tableEditRow = -1;
        public transient int tableEditCol = -1;

        /**
         * A fresh grid is built only when tableCells is null; if tableHasHeader is set, row 0 is
         * labelled "Column 1" to "Column N". Otherwise the method only pads, and it never removes
         * rows or cells, so lowering tableRows or tableCols leaves the extra data in place.
         * Example: a 2x2 grid with tableRows 3 and tableCols 4 gains one row of four empty cells,
         * then each old row grows to four.
         */
        public void initTableCells() {
            if (tableCells == null) {
                tableCells = new ArrayList<>();
                for (int r = 0; r < tableRows; r++) {
                    List<String> row = new ArrayList<>();
                    for (int c = 0; c < tableCols; c++) row.add(r == 0 && tableHasHeader ? "Column " + (c + 1) : "");
                    tableCells.add(row);
                }
            }
            while (tableCells.size() < tableRows) {
                List<String> row = new ArrayList<>();
                for (int c = 0; c < tableCols; c++) row.add("");
                tableCells.add(row);
            }
            for (List<String> row : tableCells) {
                while (row.size() < tableCols) row.add("");
            }
        }
    }
}
