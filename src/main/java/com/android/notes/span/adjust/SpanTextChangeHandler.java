/*
 * Static helpers that a text watcher calls to keep line feeds around block-like spans. They decide
 * whether a line feed beside a divider or symbol span must survive a deletion, find where a
 * missing line feed belongs after text is typed next to such spans, and record the kind of the
 * last edit together with the deleted text. recordTextEdit stores that state in static fields, and
 * insertPlainText passes the deleted text and the inserted range to AdjustableSpanRegistry. Span
 * lookups are cast to LineFeedAware, so each class passed as type has to implement that interface.
 */
package com.android.notes.span.adjust;

import android.text.Editable;
import android.text.style.ReplacementSpan;

import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.recorder.NotesRecordSpan;
import com.android.notes.span.divider.NotesDividerSpan;
import com.android.notes.symbol.NotesSymbolSpan;
import com.android.notes.templet.span.TemplateSpan;
import com.android.notes.widget.LinedEditText;

/**
 * 处理指定span前后换行的文本变更.
 */
public abstract class SpanTextChangeHandler {

    /**
     * Static, so one value is shared by every editor; each recordTextEdit call overwrites it.
     */
    private static TextEditState editState;
    private static CharSequence lastDeletedText;

    enum TextEditState {
        NONE,
        ADD,
        DELETE,
        REPLACE
    }

    private static void logDebug(String message) {
    }

    /**
     * 判断光标前一个字符是否在指定span的终点
     *
     * @param s     目标
     * @param index 光标index
     * @param type  指定span类型, 方便扩展
     * @return true:is false: is not
     */
    private static boolean isLineFeedAfterSpan(Editable s, int index, Class type) {
        // True when the character before the cursor is "\n" and a span covering the character
        // before that wants a trailing line feed that is present. For example, in "X\nB" with a
        // span on 0..1, index 2 finds "\n" at 1, span end 1 and "\n" there, so it returns true.
        if (index - 2 < 0) {
            return false;
        }
        if (index > s.length()) {
            return false;
        }
        if (!s.toString().substring(index - 1, index).equals("\n")) {
            return false;
        }
        s.toString().substring(index - 1, index);

        // Only the first span returned is examined.
        final LineFeedAware[] spans = (LineFeedAware[]) s.getSpans(index - 2, index - 1, type);
        if (spans.length == 0) {
            return false;
        }
        LineFeedAware span = spans[0];
        final int end = s.getSpanEnd(span);
        if (end < 0) {
            return false;
        }
        if (end + 1 > s.length()) {
            return false;
        }
        if (span.endWithLineFeed() && s.toString().substring(end, end + 1).equals("\n")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 光标后的首字符是否在指定span前.
     *
     * @param s     目标
     * @param index 光标index
     * @param type  指定span类型, 方便扩展
     * @return true:is false: is not
     */
    private static boolean isLineFeedBeforeSpan(Editable s, int index, Class type) {
        // Mirror case: "\n" before the cursor and a span starting at the cursor that wants a
        // leading line feed. For example, in "A\nX" with a span on 2..3, index 2 sees "\n" at 1
        // and the span start 2 preceded by "\n", so it returns true.
        if (index - 1 < 0) {
            return false;
        }
        if (index + 1 > s.length()) {
            return false;
        }
        if (!s
            .toString()
            .substring(index - 1, index)
            .equals("\n")) {
            return false;
        }
        final LineFeedAware[] spans = (LineFeedAware[]) s.getSpans(index, index + 1, type);
        if (spans.length == 0) {
            return false;
        }
        LineFeedAware span = spans[0];
        final int start = s.getSpanStart(span);
        if (start - 1 < 0) {
            return false;
        }
        if (start > s.length()) {
            return false;
        }

        if (span.startWithLineFeed() && s.toString().substring(start - 1, start).equals("\n")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * After lengthAfter characters are inserted at start, this looks at the span ending just
     * before start and returns its end if it wants a trailing line feed and the character there is
     * not "\n". For example, typing "B" at 1 after a span on 0..1 gives "XB", so it returns 1.
     * Otherwise it returns -1, also when nothing was inserted.
     */
    private static int getSpanEndForLineFeed(Editable s, int start, int lengthAfter, Class type) {
        if (lengthAfter == 0) {
            return -1;
        } else if (start - 1 < 0) {
            return -1;
        } else if (start > s.length()) {
            return -1;
        } else {
            final LineFeedAware[] spans = (LineFeedAware[]) s.getSpans(start - 1, start, type);
            if (spans.length == 0) {
                return -1;
            }
            LineFeedAware span = spans[0];
            final int end = s.getSpanEnd(span);
            if (end < 0) {
                return -1;
            }
            if (end + 1 > s.length()) {
                return -1;
            }
            if (span.endWithLineFeed() && !"\n".equals(s.toString().substring(end, end + 1))) {
                return end;
            } else {
                return -1;
            }
        }
    }

    private static int getSpanStartForLineFeed(Editable s, int start, int lengthAfter, Class type) {
        if (lengthAfter == 0) {
            return -1;
        }
        // The character just after the inserted text; a span starting there may need a line feed
        // before it. For example, typing "A" at 0 before a span on 1..2 of "AX" gives index 1, and
        // the span start 1 follows "A", so it returns 1.
        int index = start + lengthAfter;

        if (index < 0) {
            return -1;
        } else if (index + 1 > s.length()) {
            return -1;
        } else {
            final LineFeedAware[] spans = (LineFeedAware[]) s.getSpans(index, index + 1, type);
            if (spans.length == 0) {
                return -1;
            }
            LineFeedAware span = spans[0];
            final int lineFeedAware = s.getSpanStart(span);
            if (lineFeedAware - 1 < 0) {
                return -1;
            }
            if (lineFeedAware > s.length()) {
                return -1;
            }

            if (span.startWithLineFeed() && !"\n".equals(s.toString().substring(lineFeedAware - 1, lineFeedAware))) {
                return lineFeedAware;
            } else {
                return -1;
            }
        }
    }

    /**
     * 检查指定样式前后尝试是否有换行位
     */
    public static boolean isProtectedSpanBoundary(Editable s, int index) {
        // 分割线
        if (isLineFeedAfterSpan(s, index, NotesDividerSpan.class)) {
            logDebug("---/n after divider span shouldn't be deleted---");
            return true;
        }
        if (isLineFeedAfterSpan(s, index, NotesSymbolSpan.class)) {
            logDebug("---/n after symbol span shouldn't be deleted---");
            return true;
        }

        // Reached only when neither trailing-line-feed check matched; the first match in this
        // fixed order returns true.
        if (isLineFeedBeforeSpan(s, index, NotesDividerSpan.class)) {
            logDebug("---/n before divider span shouldn't be deleted---");
            return true;
        }
        if (isLineFeedBeforeSpan(s, index, NotesSymbolSpan.class)) {
            logDebug("---/n before symbol span shouldn't be deleted---");
            return true;
        }

        return false;
    }

    public static int insertLineFeedIfNeeded(Editable s, int start, int lengthAfter) {
        int index;

        // 分割线
        index = getSpanEndForLineFeed(s, start, lengthAfter, NotesDividerSpan.class);
        // The checks run in a fixed priority and the first position found wins, so a divider end
        // is chosen over a symbol start for the same edit.
        if (index != -1) {
            logDebug("---afterTextChanged---insert [Enter Key] for Divider end");
            return index;
        }
        index = getSpanStartForLineFeed(s, start, lengthAfter, NotesDividerSpan.class);
        if (index != -1) {
            logDebug("---afterTextChanged---insert [Enter Key] for Divider start");
            return index;
        }
        index = getSpanEndForLineFeed(s, start, lengthAfter, NotesSymbolSpan.class);
        if (index != -1) {
            logDebug("---afterTextChanged---insert [Enter Key] for Symbol end");
            return index;
        }
        index = getSpanStartForLineFeed(s, start, lengthAfter, NotesSymbolSpan.class);
        if (index != -1) {
            logDebug("---afterTextChanged---insert [Enter Key] for Symbol start");
            return index;
        }

        // Template and record spans are checked only at their end, never at their start.
        index= getSpanEndForLineFeed(s, start, lengthAfter, TemplateSpan.class);
        if (index != -1) {
            logDebug("---afterTextChanged---insert [Enter Key] for TemplateSpan start");
            return index;
        }
        index = getSpanEndForLineFeed(s, start, lengthAfter, NotesRecordSpan.class);
        if (index != -1) {
            logDebug("---afterTextChanged---insert [Enter Key] for TemplateSpan start");
            return index;
        }

        // Reaching here means every lookup returned -1.
        return index;
    }

    public static void insertPlainText(LinedEditText noteEditText, Editable s, int start, int lengthAfter) {
        final TextEditState editState = TextEditState.NONE;
        final CharSequence delete = lastDeletedText;
        final int insertStart = start;
        final int insertEnd = start + lengthAfter;
        // The inserted range runs from start to start + lengthAfter; for example, start 5 with
        // lengthAfter 3 gives 5..8. The deleted text is whatever the last recordTextEdit call
        // stored.
        AdjustableSpanRegistry.onPlainTextInserted(noteEditText, s, delete, insertStart, insertEnd);
        logDebug("handleInsertPlainText, sLastDeletedText = " + lastDeletedText + ", insertStart = " + start
                + " , insertEnd = " + insertEnd);
    }

    public static boolean shouldInsertLineFeedAtStart(Editable s, int start) {
        // Nothing comes before offset 0, and an offset past the end has no span to query.
        if (start < 1) {
            return false;
        }

        if (start > s.length()) {
            return false;
        }

        // The replacement spans touching the character before start decide the result: record,
        // divider and empty image spans always do, and symbol spans only at level 3.
        final ReplacementSpan[] spans = s.getSpans(start - 1, start, ReplacementSpan.class);
        for (ReplacementSpan span : spans) {
            if (span instanceof NotesRecordSpan) {
                logDebug("shouldInsertLineFeedAtStart");
                return true;
            }

            if (span instanceof NotesDividerSpan) {
                logDebug("shouldInsertLineFeedAtStart");
                return true;
            }

            if (span instanceof EmptyNotesImageSpan) {
                logDebug("shouldInsertLineFeedAtStart");
                return true;
            }

            if (span instanceof NotesSymbolSpan) {
                if (((NotesSymbolSpan)span).getLevel().intValue() == 3) {
                    logDebug("shouldInsertLineFeedAtStart");
                    return true;
                }
            }
        }

        return false;
    }

    public static void recordTextEdit(CharSequence s, int start, int before, int count) {
        // Cleared on every call, so a deletion from an earlier edit is never passed on with a
        // later one.
        lastDeletedText = "";
        // before counts the removed characters and count the added ones: 0 and 2 is a DELETE, 3
        // and 0 an ADD, 3 and 2 a REPLACE, and 0 and 0 is NONE.
        if (count == 0 && before > 0) {
            editState = TextEditState.DELETE;
            // The slice start..start+before is the removed text only if s still holds the text
            // from before the change; the bounds check skips capture when the range does not fit.
            if (start >= 0 && start + before <= s.length()) {
                lastDeletedText = s.subSequence(start, start + before);
            }
        } else if (count > 0 && before == 0) {
            editState = TextEditState.ADD;
        } else if (count > 0 && before > 0) {
            editState = TextEditState.REPLACE;
        } else {
            editState = TextEditState.NONE;
        }
    }

}
