/*
 * Declares a cell grid's editing contract: add a row or column, delete ranges, and read its size
 * or one cell.
 */
package com.android.notes.table;

import com.android.notes.table.item.TableCell;

public interface TableEditor {
    void addRow(int startRow);
    void addColumn(int startColumn);

    void deleteRows(int startRow,int endRow);
    void deleteColumns(int startColumn, int endColumn);

    int getColumnNum();
    int getRowNum();

    TableCell getItem(int row, int column);
}
