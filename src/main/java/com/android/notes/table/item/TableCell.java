package com.android.notes.table.item;

import android.view.View;

/**
 * One cell of a table: its view, its place in the grid and its text.
 */
public interface TableCell {

    /** The cell's view, added to the table layout. */
    View getItemView();

    int getRowNo();

    void setRowNo(int rowNo);

    int getColumnNo();

    void setColumnNo(int columnNo);

    String getContent();

    void setContent(String content);
}
