/*
 * Static helpers for tables held in note text. serializeTable and serializeRows turn cell strings
 * into a flat string that uses three marker characters and backslash escaping, and splitTableData
 * reads that form back after removing optional two-character start and end markers. Other helpers
 * act on every TableSpan in an editor: limit checks, search highlight, relayout and skin. Editor
 * and share-preview widths are cached in two static fields that are filled lazily and refreshed on
 * configuration change.
 */
package com.android.notes.table;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.table.component.TableSpan;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.ReportHelper;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.widget.LinedEditText;

import java.lang.reflect.Array;
import java.util.LinkedList;
import java.util.List;

public class TableUtils {

    private static final String TAG = "TableUtils";

    /**
     * Row and cell terminators, and the character written in place of a line break inside a cell;
     * cell text that contains any of them, or a backslash, is escaped with a preceding backslash.
     */
    public static char rowSeparator = (char) 897;
    public static char cellSeparator = (char) 898;

    public static char newlineMarker = (char) 899;

    /**
     * Every cell is followed by cellSeparator and every row by rowSeparator, so terminators are
     * always written, not only between items. Returns null for a null, empty or zero-width grid.
     * The column count comes from row 0, so each row needs at least that many non-null cells.
     */
    public static String serializeTable(String[][] tableText) {
        if (tableText == null || tableText.length == 0 || tableText[0].length == 0) {
            return null;
        }

        int row = tableText.length;
        int col = tableText[0].length;
        String cellText;
        StringBuilder sb = new StringBuilder();
        char ch;
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                cellText = tableText[i][j];
                for (int k = 0; k < cellText.length(); k++) {
                    ch = cellText.charAt(k);
                    // The escape check runs before the newline swap, so a real line break becomes
                    // an unescaped newlineMarker while a literal newlineMarker gets a backslash;
                    // splitTableData uses this to tell the two apart.
                    if (ch == '\\' || ch == rowSeparator || ch == cellSeparator || ch == newlineMarker) {
                        sb.append("\\");
                    }
                    if (ch == '\n') {
                        ch = newlineMarker;
                    }
                    sb.append(ch);
                }
                sb.append(cellSeparator);
            }
            sb.append(rowSeparator);
        }
        return sb.toString();
    }

    /**
     * Uses the same encoding on a flat, row-major cell list and adds rowSeparator after every col
     * cells. col must be non-zero or the modulo throws. With col 3 and six cells, the separator
     * follows indices 2 and 5.
     */
    public static String serializeRows(int beginRow, int col, String[] rowsContent) {
        char ch;
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < rowsContent.length; index++) {
            String cellText = rowsContent[index];
            for (int k = 0; k < cellText.length(); k++) {
                ch = cellText.charAt(k);
                if (ch == '\\' || ch == rowSeparator || ch == cellSeparator || ch == newlineMarker) {
                    sb.append("\\");
                }
                if (ch == '\n') {
                    ch = newlineMarker;
                }
                sb.append(ch);
            }
            sb.append(cellSeparator);
            if (index % col == col - 1) {
                sb.append(rowSeparator);
            }
        }
        return sb.toString();
    }

    /**
     * Rebuilds the grid by counting rows and collecting all cells in one flat list. The width is
     * the number of cells seen at the first rowSeparator, and cells after the last rowSeparator
     * are not placed.
     */
    public static String[][] splitTableData(String tableData) {
        if (TextUtils.isEmpty(tableData)) {
            return null;
        }
        try {
            if (tableData.startsWith(" ⩼")) {
                tableData = tableData.substring(2);
            }
            if (tableData.endsWith("⩽ ")) {
                tableData = tableData.substring(0, tableData.length() - 2);
            }

            NoteLog.logContent(TAG, "splitTableData data:" + tableData);
            if (!TextUtils.isEmpty(tableData)) {
                List<String> content = new LinkedList<String>();
                StringBuilder sb = new StringBuilder();
                boolean escaped = false;
                char ch;
                int row = 0;
                int col = 0;
                for (int i = 0, n = tableData.length(); i < n; i++) {
                    ch = tableData.charAt(i);

                    // A backslash either starts an escape or, when an escape is already open, is
                    // the escaped character itself. An escaped marker is kept as text and does not
                    // act as a separator.
                    if (ch == '\\') {
                        if (escaped) {
                            sb.append(ch);
                            escaped = false;
                        } else {
                            escaped = true;
                        }
                    } else if (ch == cellSeparator) {
                        if (escaped) {
                            sb.append(ch);
                            escaped = false;
                        } else {
                            content.add(sb.toString());
                            sb.setLength(0);
                        }
                    } else if (ch == rowSeparator) {
                        if (escaped) {
                            sb.append(ch);
                            escaped = false;
                        } else {
                            row++;

                            if (col == 0) {
                                col = content.size();
                            }
                        }
                    } else if (ch == newlineMarker) {
                        if (escaped) {
                            sb.append(ch);
                            escaped = false;
                        } else {
                            sb.append("\n");
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                int index = 0;
                int[] rows = new int[2];
                rows[0] = row;
                rows[1] = col;
                // Creates String[row][col]. With no rowSeparator in the text, both are 0 and an
                // empty array comes back, not null.
                String[][] rowsTab = (String[][]) Array.newInstance(String.class, rows);
                for (int i = 0; i < row; i++) {
                    for (int j = 0; j < col; j++) {
                        // A later row with fewer cells than the first makes get run past the list;
                        // the catch below reports that exception and null is returned.
                        rowsTab[i][j] = content.get(index);
                        index++;
                    }
                }
                content.clear();
                return rowsTab;
            }
        } catch (Exception e) {
            ReportHelper.reportEvent("10065_16", 3, 1, "10065_16_1", 1, VcdAssistantUtils.getStackTraceString(e));
            NoteLog.errorWithTrace(TAG, "splitTableData", e);
        }
        return null;
    }

    /**
     * Shows a toast and returns true once the editor already holds 50 or more TableSpans. Null
     * arguments return false.
     */
    public static boolean isTableLimitReached(Context context, LinedEditText editText) {
        if (context == null || editText == null) {
            return false;
        }
        TableSpan[] spans = editText.getEditableText().getSpans(0,
            editText.getText().length(), TableSpan.class);
        if (spans != null && spans.length >= 50) {
            Toast.makeText(context, context.getResources().getString(R.string.max_table_count), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    public static void addTableHighlight(Activity activity, EditText editSubTextView) {
        NoteLog.debug(TAG, "<addTableHighlight>");

        String searchText = activity.getIntent().getStringExtra("searchText");

        if (!TextUtils.isEmpty(searchText)) {
            TableSpan[] spans = editSubTextView.getEditableText().getSpans(0,
                editSubTextView.getText().length(), TableSpan.class);
            for (TableSpan tableSpan: spans) {
                tableSpan.openHighlightMode(searchText);
            }
        }
    }

    public static void removeTableHighlight(EditText editSubTextView) {
        NoteLog.debug(TAG, "<removeTableHighlight>");

        TableSpan[] spans = editSubTextView.getEditableText().getSpans(0,
            editSubTextView.getText().length(), TableSpan.class);
        for (TableSpan tableSpan: spans) {
            tableSpan.closeHighlightMode();
        }
    }

    public static void reloadTableOnConfigurationChanged(EditText editText) {
        NoteLog.debug(TAG, "<reloadTableOnConfigurationChanged>");

        // Both cached widths are recomputed before any span relays out, so the getters reflect the
        // current screen width.
        computeTableWidths();

        TableSpan[] spans = editText.getEditableText().getSpans(0,
            editText.getText().length(), TableSpan.class);
        for (TableSpan span : spans) {
            span.relayout();
        }
    }

    public static int getSharePreviewWidth() {
        if (sharePreviewWidth == 0) {
            computeTableWidths();
        }
        return sharePreviewWidth;
    }

    public static int getEditWidth() {
        if (editWidth == 0) {
            computeTableWidths();
        }
        return editWidth;
    }

    /**
     * Zero means not yet computed; computeTableWidths always sets both fields together.
     */
    private static int editWidth = 0;
    private static int sharePreviewWidth = 0;

    private static void computeTableWidths() {
        Context context = NotesApplication.getInstance().getApplicationContext();
        int listPadding = DisplayHelper.getInstance().getScreenWidth();

        int editPaddingStartEnd = context.getResources().getDimensionPixelSize(R.dimen.lined_edit_text_start_padding);
        // Width is the screen width minus the start padding on both sides minus 2dp. For example,
        // 1080 px with 48 px padding and 2dp = 6 px gives 1080 - 96 - 6 = 978.
        editWidth = listPadding - editPaddingStartEnd * 2 - StaticUtils.dipToPx(context, 2);

        int sharePaddingStartEnd = context.getResources().getDimensionPixelSize(R.dimen.edit_in_share_preview_content_padding_start);
        // This also subtracts the float main-area paddings, so it adds 0.5 before the int cast to
        // round, then subtracts 2dp.
        sharePreviewWidth = (int)(listPadding - sharePaddingStartEnd * 2
                - (context.getResources().getDimension(R.dimen.main_area_padding_start))
                - (context.getResources().getDimension(R.dimen.main_area_padding_end))
                + 0.5f);
        sharePreviewWidth = sharePreviewWidth - StaticUtils.dipToPx(context, 2);
    }

    public static void setTableSkin(Editable editable, int index) {
        NoteLog.debug(TAG, "<setTableSkin>");

        TableSpan[] spans = editable.getSpans(0, editable.length(), TableSpan.class);
        for (TableSpan tableSpan: spans) {
            tableSpan.setTheme(SkinUtils.isSpecialSkin(index), SkinUtils.getTextColor(index));
        }
    }

    public static boolean isCursorAfterTableEnd(EditText editText) {
        // Tests whether the two characters before the cursor are the table end marker. The cursor
        // must be at index 3 or later, so index 2, or -1 for no selection, returns false.
        int selectionEndIndex = editText.getSelectionStart() - 2;
        if (selectionEndIndex > 0
                && editText.getText().toString().substring(selectionEndIndex, selectionEndIndex + 2).contains("⩽ ")) {
            return true;
        }
        return false;
    }

    /**
     * Counts characters other than newlines, spaces and tabs; for example, "a b\n" counts 2. Null
     * gives 0. A non-null grid needs at least one row.
     */
    public static int countTableCharacters(String[][] tableContent) {
        if (tableContent == null) {
            return 0;
        }
        int row = tableContent.length;
        int col = tableContent[0].length;
        int count = 0;
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                String cellText = tableContent[i][j].replaceAll("[\n \t]", "");
                count = count + cellText.length();
            }
        }
        return count;
    }
}
