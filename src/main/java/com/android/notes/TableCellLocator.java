package com.android.notes;

import android.text.Editable;
import android.text.Spanned;
import android.widget.EditText;

import com.android.notes.table.TableUtils;
import com.android.notes.table.component.TableSpan;
import com.android.notes.widget.LinedEditText;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The tables of an editor, one locator per editor (its owner): the table the user opened, where a
 * new table goes, and how many rows each table of a text has.
 */
public final class TableCellLocator {
    private static final Map<Object, TableCellLocator> LOCATORS = new WeakHashMap<>();
    private final int type;
    private TableSpan current;

    private TableCellLocator(int type) {
        this.type = type;
    }

    /** A new locator of the type for the owner, in place of its earlier one. */
    public static synchronized TableCellLocator create(int type, Object owner) {
        TableCellLocator locator = new TableCellLocator(type);
        LOCATORS.put(owner, locator);
        return locator;
    }

    /** The owner's locator, made when it has none. */
    public static synchronized TableCellLocator obtain(int type, Object owner) {
        TableCellLocator locator = LOCATORS.get(owner);
        return locator != null ? locator : create(type, owner);
    }

    public static synchronized void release(Object owner) {
        LOCATORS.remove(owner);
    }

    /** Makes the table the one the user has open. */
    public void locate(TableSpan span) {
        current = span;
    }

    /**
     * Where a new table goes in the edit text: the start and end of the cursor's line, or -1 for
     * both when the note holds as many tables as it may.
     */
    public int[] locate(EditText editText) {
        if (editText instanceof LinedEditText
                && TableUtils.isTableLimitReached(editText.getContext(), (LinedEditText) editText)) {
            return new int[]{-1, -1};
        }
        Editable text = editText.getText();
        int cursor = Math.max(0, editText.getSelectionStart());
        int start = cursor;
        while (start > 0 && text.charAt(start - 1) != '\n') {
            start--;
        }
        int end = cursor;
        while (end < text.length() && text.charAt(end) != '\n') {
            end++;
        }
        return new int[]{start, end};
    }

    /** The row counts of the text's tables, comma-joined ("" without tables). */
    public String findRowNumbers(CharSequence text) {
        if (!(text instanceof Spanned)) {
            return "";
        }
        StringBuilder rows = new StringBuilder();
        for (TableSpan span : ((Spanned) text).getSpans(0, text.length(), TableSpan.class)) {
            String[][] cells = span.getCells();
            if (rows.length() > 0) {
                rows.append(',');
            }
            rows.append(cells == null ? 0 : cells.length);
        }
        return rows.toString();
    }
}
