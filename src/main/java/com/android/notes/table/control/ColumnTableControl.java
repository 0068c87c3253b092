/*
 * Applies clipboard copy, cut and paste to whole rows. The position range is a row range, and each
 * selected row is read or written across every column in row-major order, with null cells skipped.
 */
package com.android.notes.table.control;

import android.text.TextUtils;

import com.android.notes.table.TableEditor;
import com.android.notes.table.item.TableCell;

public class ColumnTableControl extends AbstractTableControl {

    public ColumnTableControl(TableEditor table) {
        super(table);
    }

    // ---------------------------------------------
    // inner copy related functions
    // ---------------------------------------------

    @Override
    void fillCells(String[] data, int start, int end) {
        if (data == null || data.length == 0) {
            return;
        }
        // offset walks the pasted values, and filling stops when they run out. For rows 1 to 2 of
        // a 3-column table with 4 values, row 1 gets three values and row 2 gets only its first.
        int offset = 0;
        for (int m = start; m <= end; m++) {
            for (int n = 0; n < table.getColumnNum(); n++) {
                TableCell item = table.getItem(m, n);
                if (item != null) {
                    item.setContent(data[offset]);
                    offset++;
                }
                if (offset >= data.length) {
                    return;
                }
            }
        }
    }

    @Override
    boolean hasContentAt(int position) {
        for (int n = 0; n < table.getColumnNum(); n++) {
            TableCell tableItem = table.getItem(position, n);
            if (tableItem != null && !TextUtils.isEmpty(tableItem.getContent())) {
                return true;
            }
        }
        return false;
    }

    @Override
    String collectContent(int start, int end, boolean isDelete) {
        StringBuilder sb = new StringBuilder();
        // collecting
        for (int m = start; m <= end; m++) {
            for (int n = 0; n < table.getColumnNum(); n++) {
                TableCell item = table.getItem(m, n);
                if (item != null) {
                    // The tab after each cell is what pasteFromClipboard splits on. A cut empties
                    // each cell right after it is read.
                    sb.append(item.getContent());
                    sb.append("\t");
                    if (isDelete) {
                        item.setContent("");
                    }
                }
            }
        }

        return sb.toString();
    }
}
