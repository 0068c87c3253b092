/*
 * Applies clipboard copy, cut and paste to whole columns. Positions are column indexes, and every
 * row is visited in turn, covering only the selected columns, so values run row by row across the
 * selection.
 */
package com.android.notes.table.control;

import android.text.TextUtils;

import com.android.notes.table.TableEditor;
import com.android.notes.table.item.TableCell;

public class RowTableControl extends AbstractTableControl {

    public RowTableControl(TableEditor table) {
        super(table);
    }

    @Override
    void fillCells(String[] data, int start, int end) {
        if (data == null || data.length == 0) {
            return;
        }
        // For columns 0 to 1 of a 3-row table with 3 values, row 0 is filled and row 1 gets only
        // column 0. Filling then stops because offset reaches the data length.
        int offset = 0;
        for (int m = 0; m < table.getRowNum(); m++) {
            for (int n = start; n <= end; n++) {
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
    String collectContent(int start, int end, boolean isDelete) {
        StringBuilder sb = new StringBuilder();
        // collecting
        for (int m = 0; m < table.getRowNum(); m++) {
            for (int n = start; n <= end; n++) {
                TableCell item = table.getItem(m, n);
                if (item != null) {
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


    @Override
    boolean hasContentAt(int position) {
        // A column has content if any non-null cell in it holds non-empty text.
        for (int m = 0; m < table.getRowNum(); m++) {
            TableCell tableItem = table.getItem(m, position);
            if (tableItem != null && !TextUtils.isEmpty(tableItem.getContent())) {
                return true;
            }
        }
        return false;
    }
}
