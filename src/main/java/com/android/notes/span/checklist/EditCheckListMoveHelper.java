/*
 * Reorders checklist lines in a live Editable using a SpanRender: sinkCheckedItem moves a line
 * below the run of check items after it, and floatUncheckedItem moves it to the start of its CHECK
 * paragraph. Both get paragraph bounds by passing styleManager.getStylePosition() to
 * parseParagraphRange, so that string must describe the text before the move. Each method saves
 * the line's style positions, deletes and reinserts its text, and keeps a cursor that was inside
 * the line at the same offset. It then rebuilds the leading span over the paragraph and reapplies
 * the saved styles with setAllStyleSpanInside.
 */
package com.android.notes.span.checklist;

import android.text.Editable;
import android.text.Selection;

import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.render.SpanRender;
import com.android.notes.utils.NoteLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>parse the String, and get the paragraph.</p>
 */
public class EditCheckListMoveHelper extends AbstractCheckListHelper {
    private static final String TAG = "EditCheckListMoveHelper";

    /**
     * Source of the style-position strings and of the spans these methods create and reapply.
     */
    SpanRender styleManager;

    public EditCheckListMoveHelper(SpanRender styleManager) {
        this.styleManager = styleManager;
    }

    private void resetCheckLeadingSpan(Editable editable, int paragraphStart, int paragraphEnd) {
        NoteLog.debug(TAG, "<resetCheckLeadingSpan> paragraphStart: " + paragraphStart +
                ", paragraphEnd: " + paragraphEnd + ", length: " + editable.length());
        // The end must stay below the text length, and an empty or negative range is rejected
        // without changing any spans.
        if (paragraphStart < 0 || paragraphEnd <= paragraphStart || paragraphEnd >= editable.length()) {
            NoteLog.debug(TAG, "<resetCheckLeadingSpan> failed");
            return;
        }

        NotesCheckLeadingSpan[] checkLeadings = editable.getSpans(paragraphStart,
                paragraphEnd, NotesCheckLeadingSpan.class);
        for(NotesCheckLeadingSpan span : checkLeadings) {
            editable.removeSpan(span);
        }
        // One INCLUSIVE_INCLUSIVE span replaces every NotesCheckLeadingSpan that overlaps the
        // range, so text typed at either edge of the paragraph stays covered.
        editable.setSpan(styleManager.createStyleSpan(9, -1),
                paragraphStart, paragraphEnd, Editable.SPAN_INCLUSIVE_INCLUSIVE);

    }

    /**
     * Returns the line's new start, currentItemStart when it cannot move down, or -1 when it lies
     * in no CHECK range.
     */
    public int sinkCheckedItem(Editable editable, int currentItemStart) {
        NoteLog.debug(TAG, "<sinkCheckedItem> spanStart: " + currentItemStart);
        int currentItemEnd = editable.toString().indexOf('\n', currentItemStart);
        if (currentItemEnd == -1 || currentItemEnd == editable.length() - 1) {
            return currentItemStart;
        }

        if(!isCheckItemAt(editable.toString(), currentItemEnd + 1)) {
            return currentItemStart;
        }
        if (!editable.toString().substring(editable.length() - 1, editable.length()).equals("\n")) {
            editable.insert(editable.length(), "\n");
        }
        String stylePositionList = styleManager.getStylePosition();
        int paragraphStart = parseParagraphRange(stylePositionList, currentItemStart)[0];
        // A trailing newline may already have been appended by this point.
        if (paragraphStart == -1) {
            return -1;
        }
        /**获取光标相对于处理项的起始位置*/
        int cursorPos = Selection.getSelectionStart(editable);
        int relativeCursorPosition = -1;
        // Remembers the cursor's offset within the line: a cursor at 24 in a line starting at 20
        // gives 4, which is restored as 54 if the line lands at 50.
        if (cursorPos >= currentItemStart && cursorPos <= currentItemEnd) {
            relativeCursorPosition = cursorPos - currentItemStart;
            Selection.removeSelection(editable);
        }

        /**获取当前列表项的（自身）样式*/
        String currentItemFontStyle = styleManager.getStyleSpanPosition(currentItemStart, currentItemEnd, editable);
        String currentItemContent = editable.toString().substring(currentItemStart, currentItemEnd + 1);
        editable.delete(currentItemStart, currentItemEnd + 1);

        int restBackHasCheckListItms = 0;
        // Only newline-terminated lines match; the trailing newline ensured above makes the last
        // item matchable.
        Pattern pattern = Pattern.compile(NoteInfo.BULLET_CHAR + ".*?\n" + "|" + NoteInfo.CIRCLE_CHAR + ".*?\n",
                Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(editable.toString().substring(currentItemStart));
        while (m.find()) {
            restBackHasCheckListItms = m.end();
            currentItemEnd = m.start();
            if (m.end() + currentItemStart + 1 < editable.length() && isCheckItemAt(editable.toString(), m.end() + currentItemStart)) {
                continue;
            } else {
                break;
            }
        }
        // Absolute insertion point after the item run; it equals currentItemStart when nothing
        // matches.
        int currentEndBeforeLastTask = restBackHasCheckListItms + currentItemStart;

        String restItemStyleSpan = "";
        String restItemContent = "";
        // When the cursor was outside the line, the deletion may have moved it, so it is read
        // again.
        if (relativeCursorPosition == -1) {
            cursorPos = Selection.getSelectionStart(editable);
        }

        // The lines from paragraphStart to the insertion point are replaced by their plain text,
        // which drops their spans; their styles are saved first and reapplied below.
        restItemStyleSpan = styleManager.getStyleSpanPosition(paragraphStart, currentEndBeforeLastTask - 1, editable);
        restItemContent = editable.toString().substring(paragraphStart, currentEndBeforeLastTask);
        editable.delete(paragraphStart, currentEndBeforeLastTask);
        editable.insert(paragraphStart, restItemContent);
        if (cursorPos >= paragraphStart && cursorPos <= currentEndBeforeLastTask) {
            Selection.setSelection(editable, cursorPos);
        }

        NoteLog.debug(TAG, "<sinkCheckedItem> old spanStart: " + currentItemStart + ", new spanStart: " + currentEndBeforeLastTask);
        editable.insert(currentEndBeforeLastTask, currentItemContent);
        /**获取光标相对于处理项的起始位置*/
        if (relativeCursorPosition != -1) {
            Selection.setSelection(editable, relativeCursorPosition + currentEndBeforeLastTask);
        }
        // The end passed here is the index of the moved line's newline: an 11-character line
        // inserted at 50 gives 60.
        resetCheckLeadingSpan(editable, paragraphStart, currentItemContent.length() - 1 + currentEndBeforeLastTask);
        NoteLog.debug(TAG, "[before]currentItemFontStyle: " + currentItemFontStyle + ";\n" +
                "restFontStyle: " + restItemStyleSpan);

        // Zero-length ranges are dropped before the styles are reapplied.
        currentItemFontStyle = removeInvalidFontStyle(currentItemFontStyle);
        restItemStyleSpan = removeInvalidFontStyle(restItemStyleSpan);

        NoteLog.debug(TAG, "[after]currentItemFontStyle: " + currentItemFontStyle + ";\n" +
                "restFontStyle: " + restItemStyleSpan);
        // Each saved style string is applied from the offset where its text now begins.
        styleManager.setAllStyleSpanInside(editable, currentEndBeforeLastTask, currentItemFontStyle);
        styleManager.setAllStyleSpanInside(editable, paragraphStart, restItemStyleSpan);
        return currentEndBeforeLastTask;
    }

    /**
     * Keeps only the groups of four whose start and end differ, and drops entries left with none;
     * BOLD,3,3,a,b,5,9,c,d/ITALIC,2,2,e,f becomes BOLD,5,9,c,d.
     */
    private String removeInvalidFontStyle(String fontStyle) {
        StringBuilder sb = new StringBuilder();
        String[] styleArr = fontStyle.split("/");

        StringBuilder sbInternal = new StringBuilder();
        for (int i = 0; i < styleArr.length; i++) {
            sbInternal.setLength(0);
            try {
                String[] itemArr = styleArr[i].split(",");
                sbInternal.append(itemArr[0]);

                for (int j = 1; j < itemArr.length; j = j + 4) {
                    if (!itemArr[j].equals(itemArr[j + 1])) {
                        sbInternal.append(",");
                        sbInternal.append(itemArr[j]);
                        sbInternal.append(",");
                        sbInternal.append(itemArr[j + 1]);
                        sbInternal.append(",");
                        sbInternal.append(itemArr[j + 2]);
                        sbInternal.append(",");
                        sbInternal.append(itemArr[j + 3]);
                    }
                }
            } catch (Exception e) {
                // A short group ends parsing of that entry, but the groups already kept for it are
                // still used.
                NoteLog.debug(TAG, "---removeInvalidFontStyle FAILED---" + e + "\n" +
                        " fontStyle:" + fontStyle);
            }
            if (sbInternal.toString().contains(",")) {
                if (!"".equals(sb.toString())) {
                    sb.append("/");
                    sb.append(sbInternal);
                } else {
                    sb.append(sbInternal);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns paragraphStart after the move, spanStart when the line already starts the paragraph,
     * or -1 when it lies in no CHECK range.
     */
    public int floatUncheckedItem(Editable editable, int spanStart) {
        NoteLog.debug(TAG, "<floatUncheckedItem> spanStart: " + spanStart);
        String stylePositionList = styleManager.getStylePosition();
        int[] paragraphRange = parseParagraphRange(stylePositionList, spanStart);
        int paragraphStart = paragraphRange[0];
        int paragraphEnd = paragraphRange[1];
        if (paragraphStart == -1) {
            return -1;
        }

        int spanEnd = -1;

        if (paragraphStart == spanStart) {
            return spanStart;
        }
        spanEnd = editable.toString().indexOf('\n', spanStart);
        if (spanEnd == -1) {
            // A last line without a newline gets one so it can be moved as a whole line.
            editable.insert(editable.length(), "\n");
            spanEnd = editable.length() - 1;
        }

        /**获取光标相对于处理项的起始位置*/
        int cursorPos = Selection.getSelectionStart(editable);
        int relativeCursorPos = -1;
        if (cursorPos >= spanStart && cursorPos <= spanEnd) {
            relativeCursorPos = cursorPos - spanStart;
        }

        /**获取当前列表项没改变之前的（自身）样式*/
        String currentItemStyle = styleManager.getStyleSpanPosition(spanStart, spanEnd, editable);
        String currentItemContent = editable.toString().substring(spanStart, spanEnd + 1);
        editable.delete(spanStart, spanEnd + 1);
        // paragraphStart precedes spanStart, so the deletion does not shift it; a line at 40..49
        // in a paragraph from 10 moves to 10, and a cursor at 44 moves to 14.
        editable.insert(paragraphStart, currentItemContent);
        if (relativeCursorPos != -1) {
            Selection.setSelection(editable, relativeCursorPos + paragraphStart);
        }
        // The paragraph end parsed before the move is reused, because the move only reorders lines
        // inside the paragraph.
        resetCheckLeadingSpan(editable, paragraphStart, paragraphEnd);
        NoteLog.debug(TAG, "[before]currentItemFontStyle: " + currentItemStyle + ";");
        currentItemStyle = removeInvalidFontStyle(currentItemStyle);
        NoteLog.debug(TAG, "[after]currentItemFontStyle: " + currentItemStyle + ";");
        styleManager.setAllStyleSpanInside(editable, paragraphStart, currentItemStyle);
        return paragraphStart;
    }
}
