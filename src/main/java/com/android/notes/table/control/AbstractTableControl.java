package com.android.notes.table.control;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.android.notes.NotesApplication;
import com.android.notes.table.TableEditor;
import com.android.notes.utils.NoteLog;

import java.util.Arrays;

/**
 * Clipboard copy and paste for a range of table lines. The copy format is cell texts, each
 * followed by a tab.
 */
public abstract class AbstractTableControl  {
    TableEditor table;
    private ClipboardManager clipboardManager;
    Context context;

    public AbstractTableControl(TableEditor table) {
        this.table = table;
        // Uses the application context, so a control never holds an Activity.
        this.context = NotesApplication.getInstance();
        clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void reset() {
    }

    public void removeRows(int removeStart, int removeEnd) {
        table.deleteRows(removeStart, removeEnd);

    }

    public void removeColumns(int removeStart, int removeEnd) {
        table.deleteColumns(removeStart, removeEnd);

    }

    public void insertRow(int insertPositionHint) {
        table.addRow(insertPositionHint);

    }

    public void insertColumn(int insertPositionHint) {
        table.addColumn(insertPositionHint);

    }

    /**
     * Check whether there is data in system clipboard.
     */
    public boolean hasClipboardContent() {
        return clipboardManager.hasPrimaryClip();
    }

    /**
     * Check whether there is data in the specific area.
     */
    public boolean hasContentInRange(int start, int end) {
        boolean ret = false;
        for (int i = start; i <= end; i++) {
            if (hasContentAt(i)) {
                ret = true;
                break;
            }
        }
        NoteLog.debug( "AbstractTableControl", "hasContent start:" + start + " end:" + end + " ret:" + ret);
        return ret;
    }

    /**
     * Copy the corresponding content to clipboard.
     *
     * @param isCut
     *            true to clear the copied cells.
     */
    public void copyToClipboard(int start, int end, boolean isCut) {
        String text = collectContent(start, end, isCut);
        NoteLog.logContent("AbstractTableControl_TEMP", "copyTableContentToClipboard start:" + start + " end:" + end + " content:" + text);
        ClipData data = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(data);

    }

    /**
     * Paste data from clipboard to specific area, override pre-existing data.
     */
    public void pasteFromClipboard(int start, int end) {
        if (clipboardManager.hasPrimaryClip() != true) {
            return;
        }

        ClipData cdata = clipboardManager.getPrimaryClip();

        if (cdata != null) {
            ClipData.Item item = cdata.getItemAt(0);
            String text = item.coerceToText(NotesApplication.getInstance()).toString();
            // Each cell text is followed by a tab. The final tab is dropped and trailing empty
            // strings are kept, so empty cells in the copy clear the cells they are pasted over.
            String body = text.endsWith("\t") ? text.substring(0, text.length() - 1) : text;
            String[] values = body.split("\t", -1);
            NoteLog.logContent("AbstractTableControl_TEMP", "pasteDataToTable start:" + start + " end:" + end + " text:" + Arrays.toString(values));
            fillCells(values, start, end);
        }
    }

    /**
     * Fill corresponding cell data.
     */
    abstract void fillCells(String[] data, int start, int end);

    /**
     * Check whether there is data at specific position.
     */
    abstract boolean hasContentAt(int position);

    /**
     * Collect content of the specific area.
     *
     * @param isDelete
     *            true to delete the collected content.
     */
    abstract String collectContent(int start, int end, boolean isDelete);
}
