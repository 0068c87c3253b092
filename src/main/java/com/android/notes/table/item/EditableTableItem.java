/*
 * Editable TableCell built on EditText. Row and column are plain fields set by the table, and the
 * content maps to the edited text.
 */
package com.android.notes.table.item;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

/**
 * A table cell the user types into.
 */
public class EditableTableItem extends EditText implements TableCell {

    private int rowNo;

    private int columnNo;

    public EditableTableItem(Context context) {
        super(context);
        // A null background drops EditText's default background drawable inside the grid.
        setBackground(null);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The multi-line flag lets a cell's text span several lines.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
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
        // Null reads back as "", the same mapping setContent applies when storing.
        return getText() == null ? "" : getText().toString();
    }

    @Override
    public void setContent(String content) {
        setText(content == null ? "" : content);
    }
}
