/*
 * Checks how a table element builds its cell grid: with a header, row 0 is labelled "Column 1",
 * "Column 2" and so on, and the other rows hold empty strings. Calling initTableCells again after
 * raising the counts pads each row and adds rows while keeping edited cells. Lowering the counts
 * to 1 by 1 leaves the grid as it was.
 */
package io.oblavio.smartbooks.book;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class BookDataTest {
    @Test
    void initTableCellsGrowsTheGridAndNeverTrimsIt() {
        BookData.BookElement table = new BookData.BookElement();
        table.tableRows = 2;
        table.tableCols = 3;
        table.tableHasHeader = true;
        table.initTableCells();
        assertEquals(List.of(List.of("Column 1", "Column 2", "Column 3"), List.of("", "", "")), table.tableCells);

        table.tableCells.get(1).set(0, "kept");
        table.tableRows = 3;
        table.tableCols = 4;
        table.initTableCells();
        // The new fourth column gets an empty string in the header row, not a "Column 4" label.
        List<List<String>> grown = List.of(List.of("Column 1", "Column 2", "Column 3", ""),
                List.of("kept", "", "", ""), List.of("", "", "", ""));
        assertEquals(grown, table.tableCells);

        table.tableRows = 1;
        table.tableCols = 1;
        table.initTableCells();
        assertEquals(grown, table.tableCells);
    }
}
