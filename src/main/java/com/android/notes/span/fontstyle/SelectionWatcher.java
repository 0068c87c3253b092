package com.android.notes.span.fontstyle;

import android.os.Handler;
import android.os.Looper;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;

/**
 * Follows the selection of a text while a styled range (a font style tag, a span dragged onto the
 * text) is being resized with the selection handles. It watches the range [startPos, endPos] the
 * style covers, the two marker spans around it and the span it started from; each change of the
 * selection is handed to {@link #onSelectionChange(int, int)}, and {@link #onStop()} runs once when
 * the watching ends. With the delay on, a burst of changes is handed on once, after the last.
 */
public abstract class SelectionWatcher implements SpanWatcher {

    private static final long CHANGE_DELAY_MS = 100;

    private final Object originalSpan;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int startPos = -1;
    private int endPos = -1;
    private WrapperSymbolSpan startSpan;
    private WrapperSymbolSpan endSpan;
    private FontStyleSpanInfo lastSpan;
    private boolean useDelay;
    private Spannable text;
    private final Runnable pendingChange = new Runnable() {
        @Override
        public void run() {
            dispatchSelection();
        }
    };

    public SelectionWatcher(Object originalSpan) {
        this.originalSpan = originalSpan;
    }

    /** The selection is now [sStart, sEnd]. */
    public abstract void onSelectionChange(int sStart, int sEnd);

    /** Watching has ended. */
    public abstract void onStop();

    /** Starts handing the selection changes of text on; a watcher watches one text at a time. */
    public void start(Spannable text) {
        stopWatching();
        this.text = text;
        if (text != null) {
            text.setSpan(this, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /** Stops watching and runs onStop; nothing happens when it is not watching. */
    public void stop() {
        if (text == null) {
            return;
        }
        stopWatching();
        onStop();
    }

    private void stopWatching() {
        handler.removeCallbacks(pendingChange);
        if (text != null) {
            text.removeSpan(this);
            text = null;
        }
    }

    private void dispatchSelection() {
        if (text == null) {
            return;
        }
        onSelectionChange(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
    }

    private void selectionMoved(Object what) {
        if (what != Selection.SELECTION_START && what != Selection.SELECTION_END) {
            return;
        }
        if (useDelay) {
            handler.removeCallbacks(pendingChange);
            handler.postDelayed(pendingChange, CHANGE_DELAY_MS);
        } else {
            dispatchSelection();
        }
    }

    @Override
    public void onSpanAdded(Spannable text, Object what, int start, int end) {
        selectionMoved(what);
    }

    @Override
    public void onSpanRemoved(Spannable text, Object what, int start, int end) {
    }

    @Override
    public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
        selectionMoved(what);
    }

    /** Sets the watched range; the ends may come in either order. */
    public void range(int start, int end) {
        startPos = Math.min(start, end);
        endPos = Math.max(start, end);
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public Object getOriginalSpan() {
        return originalSpan;
    }

    public WrapperSymbolSpan getStartSpan() {
        return startSpan;
    }

    public void setStartSpan(WrapperSymbolSpan startSpan) {
        this.startSpan = startSpan;
    }

    public WrapperSymbolSpan getEndSpan() {
        return endSpan;
    }

    public void setEndSpan(WrapperSymbolSpan endSpan) {
        this.endSpan = endSpan;
    }

    public FontStyleSpanInfo getLastSpan() {
        return lastSpan;
    }

    public void setLastSpan(FontStyleSpanInfo lastSpan) {
        this.lastSpan = lastSpan;
    }

    public void setUseDelay(boolean useDelay) {
        this.useDelay = useDelay;
    }

    /** The selection reaches past the end of the watched text. */
    public boolean isBeyondText(int sStart, int sEnd) {
        return text == null || sStart > text.length() || sEnd > text.length();
    }

    /** The selection no longer touches the watched range. */
    public boolean isOutsideSpan(int sStart, int sEnd) {
        return Math.max(sStart, sEnd) < startPos || Math.min(sStart, sEnd) > endPos;
    }

    /** The selection is gone (a negative end) or has collapsed to a cursor. */
    public boolean isInvalidRange(int sStart, int sEnd) {
        return sStart < 0 || sEnd < 0 || sStart == sEnd;
    }

    /** The selection is the watched range itself. */
    public boolean isSamePosition(int sStart, int sEnd) {
        return sStart == startPos && sEnd == endPos;
    }
}
