/*
 * Holds the data for one table edit: either one cell's before and after text at rowNo/columnNo, or
 * whole before and after tables, plus a changeType code. The fields are package-visible and
 * TableTextCommand reads them directly. rowNo and columnNo stay -1 unless set, and that sends the
 * command down its whole-table path.
 */
package com.android.notes.command.table;

import java.lang.reflect.Array;

// for undo/redo
public class TableTextChange {
    int changeType;
    int rowNo = -1;
    int columnNo = -1;
    String beforeText = "";
    String afterText = "";
    String[][] beforeTable = null;
    String[][] afterTable = null;

    public TableTextChange() {
    }

    /**
     * The strings are shared, since they are immutable; the tables get new arrays so that later
     * writes to the source's arrays do not reach this copy.
     */
    public TableTextChange(TableTextChange change) {
        changeType = change.changeType;
        beforeText = change.beforeText;
        afterText = change.afterText;
        rowNo = change.rowNo;
        columnNo = change.columnNo;
        beforeTable = copyTable(change.beforeTable);
        afterTable = copyTable(change.afterTable);
    }

    public void setRowNo(int rowNo) {
        this.rowNo = rowNo;
    }

    public void setColumnNo(int columnNo) {
        this.columnNo = columnNo;
    }

    public void setBeforeText(String beforeText) {
        this.beforeText = beforeText;
    }

    public void setAfterText(String afterText) {
        this.afterText = afterText;
    }

    @Override
    public String toString() {
        return "TableTextChange{" +
                "mRowNo=" + rowNo +
                ", mColumnNo=" + columnNo +
                ", mBeforeChangeStr=" + beforeText +
                ", mAfterChangedStr=" + afterText +
                '}';
    }

    public void setBeforeTable(String[][] beforeTable) {
        this.beforeTable = beforeTable;
    }

    public void setAfterTable(String[][] afterTable) {
        this.afterTable = afterTable;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    private String[][] copyTable(String[][] src) {
        if (src == null) return null;
        // The size comes from the row count and the length of the first row, so every row is taken
        // to be that wide; for example, a 2x3 table yields a new 2x3 array.
        int[] arrays = {src.length, src[0].length};
        String[][] dst = (String[][])Array.newInstance(String.class, arrays);
        for (int row = 0; row < arrays[0]; row++) {
            for (int column = 0; column < arrays[1]; column++) {
                dst[row][column] = src[row][column];
            }
        }
        return dst;
    }
}
