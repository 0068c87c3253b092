/*
 * Read-only TableCell built on a TextView. It returns itself as the cell view and keeps its grid
 * position in two fields that the caller assigns. Its content maps to and from the view's text.
 */
package com.android.notes.table.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A table cell that only shows its text (a table being viewed).
 */
public class DefaultTableItem extends TextView implements TableCell {

    private int rowNo;

    private int columnNo;

    public DefaultTableItem(Context context) {
        super(context);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    public View getItemView() {
        return this;
    }

    @Override
    public int getRowNo() {
        return rowNo;
    }

    @Override
    public void setRowNo(int rowNo) {
        this.rowNo = rowNo;
    }

    @Override
    public int getColumnNo() {
        return columnNo;
    }

    @Override
    public void setColumnNo(int columnNo) {
        this.columnNo = columnNo;
    }

    @Override
    public String getContent() {
        // Null text reads back as an empty string, and setContent(null) stores empty text, so the
        // content round-trips without nulls.
        return getText() == null ? "" : getText().toString();
    }

    @Override
    public void setContent(String content) {
        setText(content == null ? "" : content);
    }
}
