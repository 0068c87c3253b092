/*
 * Turns a table held as a grid of strings into editor text and back. The grid is serialized
 * between two marker strings and covered by a TableSpan that draws it. setData supplies the grid,
 * and getSelectionRange then writes it either over the span picked in handleSpan or at the cursor.
 * handleSpan, findSpan and the two replace methods share mSpanStartPosFrom as the start of that
 * picked span. appendSpans writes the markers and separators into a comma-separated font style
 * record, and applySpans reads the markers back as a pattern to find and re-span each table in
 * loaded text.
 */
package com.android.notes.table.component;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.notes.ComponentManager;
import com.android.notes.NotesBaseFragment;
import com.android.notes.span.SpanCountProvider;
import com.android.notes.table.TableUtils;
import com.android.notes.utils.NoteLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Inserts, replaces, saves and restores table spans in the editor.
 */
public class TableComponentManager extends ComponentManager {

    private static final String TAG = "TableComponentManager";
    /**
     * Opening and closing markers around the serialized grid, each with a space on its outer side;
     * applySpans builds its search pattern from the copies stored in the record, so changing these
     * changes which saved text is recognised.
     */
    private static final String TABLE_LEFT_TAG = " \u2a3c";
    private static final String TABLE_RIGHT_TAG = "\u2a3d ";
    /**
     * Type name that starts this manager's entry in the font style record.
     */
    private static final String FONT_STYLE_TABLE = "TABLE";

    /**
     * Grid given by setData, with rows first, and written out by getSelectionRange; attach clears
     * it to null so a new fragment has nothing to insert.
     */
    private String[][] tableData;
    /**
     * Start position of the table span chosen for editing, or -1.
     */
    private int mSpanStartPosFrom;

    @Override
    public Object getState() {
        return tableData;
    }

    @Override
    public void setData(Object data) {
        tableData = (String[][]) data;
    }

    /**
     * Inserts the table data as a new span or replaces the span chosen for editing.
     * @param et EditText
     * @return 光标位置
     */
    @Override
    public int[] getSelectionRange(EditText et) {
        // Without an editor or a grid from setData nothing is written, and both positions come
        // back as -1.
        if (et == null || tableData == null) {
            return new int[]{-1, -1};
        }
        Editable editable = et.getText();
        int curStartPos = et.getSelectionStart();
        NoteLog.debug(TAG, "insertOrUpdateSpan curStartPos:" + curStartPos);
        int replaceStart = -1, replaceEnd = -1;
        TableSpan replaceSpan = null;
        // A non-negative value means handleSpan picked an existing table, so look for the span
        // that still starts there and replace its text instead of inserting a copy.
        if (mSpanStartPosFrom >= 0) {
            boolean ifFound = false;
            TableSpan[] tableSpans = editable.getSpans(0, editable.length(), TableSpan.class);
            if (tableSpans != null && tableSpans.length > 0) {
                int length = tableSpans.length;
                for (int i = 0; i < length; i++) {
                    TableSpan span = tableSpans[i];
                    int spanStart = et.getText().getSpanStart(span);
                    if (spanStart == mSpanStartPosFrom) {
                        ifFound = true;
                        replaceSpan = span;
                        replaceStart = editable.getSpanStart(span);
                        replaceEnd = editable.getSpanEnd(span);
                        // The replacement is written from the old span's start, so the newline
                        // check below looks at the character just before the old table.
                        curStartPos = replaceStart;
                        break;
                    }
                }
            }
            if (!ifFound) {
                // 没有找到 Span 走新增流程插入到光标位置
                replaceStart = replaceEnd = -1;
                replaceSpan = null;
            }
            // Reset so the pick is used once; a later call inserts at the cursor unless handleSpan
            // runs again.
            mSpanStartPosFrom = -1;
        }
        // 序列化表格数据
        String tableStr = TableUtils.serializeTable(tableData);
        StringBuilder append = new StringBuilder();
        int selectionLenOffset = 0;
        // A leading newline is added only when the previous character is not one, so the table
        // starts its own line without leaving an empty line. selectionLenOffset counts that extra
        // character so the span and the returned range skip it. For example, text "ab" with the
        // cursor at 2 gets a newline and offset 1.
        if (curStartPos > 0) {
            if (!et.getText().toString().substring(curStartPos - 1, curStartPos).contains("\n")) {
                // 上一个字符不是换行符, 才append换行符 , 否则会有两行空行
                append.append("\n");
                selectionLenOffset = 1;
            }
        } else {
            // 开始的位置, 非空行
            append.append("\n");
            selectionLenOffset = 1;
            // A negative cursor, which means no selection, is clamped to 0 so the table goes at
            // the very start.
            curStartPos = 0;
        }

        // Built text is the optional newline, left marker, serialized grid, right marker and a
        // trailing newline.
        String spanStr = append.append(TABLE_LEFT_TAG).append(tableStr).append(TABLE_RIGHT_TAG).append("\n").toString();
        SpannableString spannableString = new SpannableString(spanStr);
        // The span below covers only the marked table: it starts after the optional leading
        // newline and ends before the trailing one. A 20-character string with offset 1 gets a
        // span from 1 to 19.
        NoteLog.billDebug(TAG, "insertOrUpdateSpan tableStr:" + tableStr);
        // start make span.
        TableSpan tableSpan = createTableSpan(tableData, et.getText(), System.currentTimeMillis(), 0, host.getEditorType());
        // The host receives clicks only if it implements the listener; otherwise the span is
        // created without one.
        if (host instanceof TableSpan.ClickListener) {
            tableSpan.setClickListener((TableSpan.ClickListener) host);
        }

        // 让换行符也刷去掉该span
        spannableString.setSpan(tableSpan, selectionLenOffset, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        NoteLog.debug(TAG, "insertOrUpdateSpan replaceStart:" + replaceStart + " replaceEnd:" + replaceEnd + " curStartPos:" + curStartPos);
        // Replace only when a picked span was found with a valid range; every other case inserts
        // at the cursor.
        if (replaceSpan != null && replaceStart >= 0 && replaceEnd >= 0 && replaceStart <= replaceEnd) {
            // 替换
            String oldContent = editable.subSequence(replaceStart, replaceEnd).toString();
            String newStr = spannableString.toString();
            NoteLog.billDebug(TAG, "insertOrUpdateSpan oldContent:" + oldContent + " newContent:" + newStr);
            // 如果两次内容相同 就不触发更新
            if (TextUtils.equals(oldContent.trim(), newStr.trim())) {
                // An unchanged table leaves the text as it is and reports no range.
                return new int[]{-1, -1};
            }
            int needReplaceEnd = replaceEnd;
            // A newline that follows the old span is replaced too, because the new text brings its
            // own trailing newline; without this, each edit would add a blank line. The bound
            // check keeps replaceEnd + 1 inside the text.
            if (replaceEnd <= editable.length() - 1) {
                // 待替换的结束位置 , 此处确保没有越界
                String subSequence = editable.subSequence(replaceEnd, replaceEnd + 1).toString();
                if (subSequence.contains("\n")) {
                    // 截取扩展为替换换行符
                    needReplaceEnd = needReplaceEnd + 1;
                }
            }
            editable.replace(replaceStart, needReplaceEnd, spannableString);
        } else {
            // 插入
            et.getEditableText().insert(curStartPos, spannableString);
        }
        // Range of the new span text, from after the optional newline to the end of the inserted
        // string. Example: cursor 5, offset 1 and 30 characters give {6, 35}; in the replace case
        // the cursor was set to the old span's start.
        return new int[]{curStartPos + selectionLenOffset, curStartPos + spannableString.length()};
    }

    @Override
    public boolean attach(NotesBaseFragment fragment) {
        // Reset only when the base class accepts the fragment, so a failed attach keeps the
        // previous grid and pick.
        boolean attach = super.attach(fragment);
        NoteLog.debug(TAG, "setFragment fragment:" + fragment);
        if (attach) {
            // 重置table 数据
            tableData = null;
            mSpanStartPosFrom = -1;
        }
        return attach;
    }

    /**
     * Inserts an empty table with 3 rows and 2 columns at the cursor.
     * @param  et EditText
     * @return TableSpan
     */
    public TableSpan insertNewTable(EditText et) {
        // Always inserts and never looks at mSpanStartPosFrom; it also overwrites tableData with
        // the empty 3 by 2 grid. The newline and offset rules match getSelectionRange.
        int curStartPos = et.getSelectionStart();
        tableData = new String[][]{{"", ""}, {"", ""}, {"", ""}};
        String tableStr = toTableMarkup(tableData);
        // start make span.
        int selectionLenOffset = 0; // 光标的偏移位置
        StringBuilder append = new StringBuilder();
        if (curStartPos > 0) {
            if (!et.getText().toString().substring(curStartPos - 1, curStartPos).contains("\n")) {
                append.append("\n");
                selectionLenOffset = 1;
            }
        } else {
            // 开始的位置, 非空行
            append.append("\n");
            selectionLenOffset = 1;
            curStartPos = 0;
        }

        // toTableMarkup adds both markers, so the text has the same layout as in
        // getSelectionRange.
        String spanStr = append.append(tableStr).append("\n").toString();

        SpannableString spannableString = new SpannableString(spanStr);
        TableSpan tableSpan = createTableSpan(tableData, et.getText(), System.currentTimeMillis(), 0, host.getEditorType());
        if (host instanceof TableSpan.ClickListener) {
            tableSpan.setClickListener((TableSpan.ClickListener) host);
        }
        // As in getSelectionRange, the span leaves out the leading and trailing newlines.
        spannableString.setSpan(tableSpan, selectionLenOffset, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et.getEditableText().insert(curStartPos, spannableString);
        return tableSpan;
    }

    /**
     * Inserts an empty table into the host's editor.
     */
    public SpanCountProvider insertTableAtCursor() {
        // Null when no host is attached.
        if (host != null) {
            return insertNewTable(host.getEditText());
        }
        return null;
    }

    @Override
    public void handleSpan(SpanCountProvider spanCountProvider) {
        // Only TableSpans are handled: the editor is made read-only, the span's start is saved for
        // the later update call, and the span is then passed to host.insertTable.
        if (host != null && spanCountProvider instanceof TableSpan) {
            host.setEditable(false);
            // 传递保存的starPos 到其他组件使用.
            mSpanStartPosFrom = host.getEditText().getText().getSpanStart(spanCountProvider);
            host.insertTable((TableSpan) spanCountProvider);
        }
    }

    /**
     * 更新插件数据到 view
     * @param et EditText
     * @param tableDataUpdate String[][]
     * @param startSelection startPos
     * @return CharSequence
     */
    public CharSequence replaceTableContent(EditText et, String[][] tableDataUpdate, int startSelection) {
        // Edits the Editable returned by subSequence over the whole text and returns it, while
        // replaceTableSpan edits et.getText() itself.
        Editable editableText = (Editable) et.getText().subSequence(0, et.getText().length());
        // A negative startSelection falls back to the saved pick; findSpan would do the same.
        SpanCountProvider divSpan = findSpan(editableText, startSelection < 0 ? mSpanStartPosFrom : startSelection);

        if (tableDataUpdate != null && divSpan instanceof TableSpan) {
            TableSpan tableSpan = (TableSpan) divSpan;
            // Markup without newlines, because only the old span's own range is replaced and the
            // newlines around it stay.
            SpannableString ss = new SpannableString(toTableMarkup(tableDataUpdate));

            int spanStart = editableText.getSpanStart(tableSpan);
            int spanEnd = editableText.getSpanEnd(tableSpan);
            // A start of -1 means the span is not attached; the text is then returned without
            // changes.
            if (spanStart >= 0 && spanEnd >= spanStart) {
                // The new span gets a fresh timestamp and stat 0, unlike spans restored in
                // applySpans.
                TableSpan span = createTableSpan(tableDataUpdate, et.getText(), System.currentTimeMillis(), 0, host.getEditorType());
                if (host instanceof TableSpan.ClickListener) {
                    span.setClickListener((TableSpan.ClickListener) host);
                }
                ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 替换Span
                editableText.removeSpan(divSpan);
                editableText.replace(spanStart, spanEnd, ss);
            }
        }
        return editableText;
    }

    /**
     * 更新插件数据到 view
     *
     * @param et             EditText
     * @param tableDataUpdate String[][]
     * @param startSelection  开始坐标
     */
    public TableSpan replaceTableSpan(EditText et, String[][] tableDataUpdate, int startSelection) {
        Editable editableText = et.getText();
        // Same steps as replaceTableContent, applied to the editor's own text; the result is the
        // new span, or null when the grid is null, no table starts at the position, or the span is
        // detached.
        SpanCountProvider divSpan = findSpan(editableText, startSelection < 0 ? mSpanStartPosFrom : startSelection);

        if (tableDataUpdate != null && divSpan instanceof TableSpan) {
            TableSpan tableSpan = (TableSpan) divSpan;
            SpannableString ss = new SpannableString(toTableMarkup(tableDataUpdate));

            int spanStart = editableText.getSpanStart(tableSpan);
            int spanEnd = editableText.getSpanEnd(tableSpan);
            if (spanStart >= 0 && spanEnd >= spanStart) {
                TableSpan span = createTableSpan(tableDataUpdate, et.getText(), System.currentTimeMillis(), 0, host.getEditorType());
                if (host instanceof TableSpan.ClickListener) {
                    span.setClickListener((TableSpan.ClickListener) host);
                }
                ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 替换Span
                editableText.removeSpan(divSpan);
                editableText.replace(spanStart, spanEnd, ss);
                return span;
            }

        }
        return null;
    }

    private String toTableMarkup(String[][] tableData) {
        String tableStr = TableUtils.serializeTable(tableData);
        return TABLE_LEFT_TAG + tableStr + TABLE_RIGHT_TAG;
    }

    /**
     * findSpan
     * @param editText Editable
     * @param startPos start position of the span, or a negative value for the saved one
     * @return SpanCountProvider
     */
    @Override
    public SpanCountProvider findSpan(Editable editText, int startPos) {
        // A negative start falls back to the saved pick; if that is also -1 the result is null.
        if (startPos < 0) {
            startPos = mSpanStartPosFrom;
        }
        if (startPos >= 0 && editText != null) {
            TableSpan[] tableSpans = editText.getSpans(0, editText.length(), TableSpan.class);
            if (tableSpans != null && tableSpans.length > 0) {
                int length = tableSpans.length;
                for (int i = 0; i < length; i++) {
                    TableSpan span = tableSpans[i];
                    int spanStart = editText.getSpanStart(span);
                    // Only a span whose start matches exactly is returned; a position inside a
                    // table does not match.
                    if (spanStart == startPos) {
                        return span;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Appends the table entry to the font style record.
     * @param stringBuffer StringBuffer
     * @param spans SpanCountProvider[]
     * @return the same StringBuffer
     */
    @Override
    public StringBuffer appendSpans(StringBuffer stringBuffer, SpanCountProvider[] spans, String content, int stat, int index, Editable editable) {
        // Writes one entry however many spans are passed, and takes the timestamp from the first
        // one; an empty array leaves the buffer unchanged. Entries are separated by "/" and fields
        // by ",". An empty buffer gets TABLE, the left and right markers, the row, cell and
        // newline separators, -1 and the timestamp, each followed by a comma.
        NoteLog.debug(TAG, "saveSpan2FontStylePos");
        if (spans.length > 0) {
            if ("".equals(stringBuffer.toString())) {
                stringBuffer.append(FONT_STYLE_TABLE);
                stringBuffer.append(",");
            } else {
                stringBuffer.append("/");
                stringBuffer.append(FONT_STYLE_TABLE);
                stringBuffer.append(",");
            }
            stringBuffer.append(TABLE_LEFT_TAG);
            stringBuffer.append(",");
            stringBuffer.append(TABLE_RIGHT_TAG);
            stringBuffer.append(",");
            stringBuffer.append(TableUtils.rowSeparator);
            stringBuffer.append(",");
            stringBuffer.append(TableUtils.cellSeparator);
            stringBuffer.append(",");
            stringBuffer.append(TableUtils.newlineMarker);
            stringBuffer.append(",");
            stringBuffer.append(-1);
            stringBuffer.append(",");
            stringBuffer.append(((TableSpan) (spans[0])).getTimestamp());
            stringBuffer.append(",");
        }
        return stringBuffer;
    }

    /**
     * Restores the table spans from the font style record.
     * @param spanCount int
     * @param flowerNoteLink the font style record of the tables
     */
    @Override
    public void applySpans(int spanCount, String flowerNoteLink, Editable editText, int stat) {
        NoteLog.debug(TAG, "<setSpanFromFontStylePos>");
        try {
            // The second and third comma fields are read as the opening and closing markers; the
            // lazy .*? pairs each opening marker with the nearest closing one, so neighbouring
            // tables match separately.
            String[] split1 = flowerNoteLink.split(",");
            if (split1.length > 2) {
                Pattern p = Pattern.compile(split1[1] + ".*?" + split1[2], Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(editText.toString());
                // Each restored span gets time plus its match index, so timestamps differ within
                // one call.
                long time = System.currentTimeMillis();
                int i = 0;
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    // The matched text includes both markers and is handed to splitTableData as it
                    // is.
                    String tableStr = editText.toString().subSequence(start, end).toString();
                    NoteLog.billDebug("TableComponentManager_TEMP", "setSpanFromFontStylePos tableContent:" + tableStr);
                    String[][] tableDataS = TableUtils.splitTableData(tableStr);
                    // Stops at the first match that does not parse into at least one row and one
                    // column, and later tables are left without spans.
                    if (tableDataS != null && tableDataS.length != 0 && tableDataS[0].length != 0) {
                        final TableSpan tableSpan = createTableSpan(tableDataS, editText, time + i++, stat, host.getEditorType());
                        if (host instanceof TableSpan.ClickListener) {
                            tableSpan.setClickListener((TableSpan.ClickListener) host);
                        }
                        editText.setSpan(tableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a pattern that fails to compile from the record, is logged,
            // and spans already set stay in place.
            NoteLog.error(TAG, "---setAllStyleSpan FAILED to set table---" + e);
        }
    }

    private TableSpan createTableSpan(String[][] tableData, Editable editable, long timestamps, int stat, int editType) {
        return new TableSpan(tableData, editable, timestamps, stat, editType);
    }

    @Override
    public String serialize(Editable editable) {
        // Records each table's size as rows_columns joined by commas, such as "3_2,4_5" for two
        // tables; the result is null for empty text or text without tables.
        if (editable == null || editable.length() == 0) {
            return null;
        }

        TableSpan[] tableSpans = editable.getSpans(0, editable.length(), TableSpan.class);
        StringBuilder stringBuilder = new StringBuilder();
        if (tableSpans == null || tableSpans.length == 0) {
            return null;
        }

        for (TableSpan tableSpan : tableSpans) {
            String[][] tableData = tableSpan.getCells();
            stringBuilder.append(tableData.length).append("_").append(tableData[0].length).append(",");
        }

        // Drops the trailing comma; the builder always holds text here because at least one span
        // was found.
        if (!TextUtils.isEmpty(stringBuilder)) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        return stringBuilder.toString();
    }
}
