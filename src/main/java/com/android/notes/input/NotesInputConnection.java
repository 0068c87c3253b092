/*
 * Wraps the input method's connection to the notes editor. A one-character backward delete goes to
 * an optional OnBackspaceListener, a lone committed newline is replayed as Enter key events, and
 * after a batch edit a cursor at the start of or inside a RecordSpan is moved just past it.
 */
package com.android.notes.input;

import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.android.notes.recorder.RecordSpan;
import com.android.notes.utils.Logger;

public class NotesInputConnection extends InputConnectionWrapper {
    public interface OnBackspaceListener {

        boolean onBackspace();
    }

    private OnBackspaceListener backspaceListener;

    public NotesInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Logger.d("NotesInputConnection", "deleteSurroundingText beforeLength=" + beforeLength + ", afterLength="
                + afterLength);
        // Only the exact (1, 0) case is diverted, and it returns true even with no listener set,
        // so the wrapped connection deletes nothing; other lengths such as (2, 0) pass through.
        if (beforeLength == 1 && afterLength == 0) {
            if (backspaceListener != null) {
                backspaceListener.onBackspace();
            }
            return true;
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // Only text equal to a single newline becomes key events, so the editor's Enter handling
        // runs; text with other characters around a newline is committed as is.
        if ("\n".equals(text)) {
            Logger.d("NotesInputConnection", "commitText [enter]");
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            return false;
        }
        boolean result = false;
        try {
            result = super.commitText(text, newCursorPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setBackspaceListener(OnBackspaceListener listener) {
        backspaceListener = listener;
    }

    @Override
    public boolean beginBatchEdit() {
        return super.beginBatchEdit();
    }

    @Override
    public boolean endBatchEdit() {
        boolean result = super.endBatchEdit();

        // Up to 10 characters after the cursor are fetched with flag 1,
        // InputConnection.GET_TEXT_WITH_STYLES, so spans survive. Offsets in the copy are relative
        // to the cursor, and a span end is at most 10.
        SpannableStringBuilder textAfterCursor = new SpannableStringBuilder(getTextAfterCursor(10, 1));
        RecordSpan[] recordSpan = textAfterCursor.getSpans(0, 0, RecordSpan.class);
        if (recordSpan.length > 0) {
            int end = textAfterCursor.getSpanEnd(recordSpan[0]);
            // An end of 0 means the span ends exactly at the cursor, so the cursor is already
            // behind it.
            if (end == 0) {
                return true;
            }
            int selectionEnd = getExtractedText(new ExtractedTextRequest(), 0).selectionEnd;
            Logger.d("NotesInputConnection", "endBatchEdit selection correct------end=" + end
                    + ", selectionEnd=" + selectionEnd);
            // Example: with the cursor at 20 and a span from 18 to 25, end is 5, so the selection
            // moves to 25.
            selectionEnd += end;
            try {
                // move the cursor behind the record span
                setSelection(selectionEnd, selectionEnd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
