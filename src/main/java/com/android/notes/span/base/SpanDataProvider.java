package com.android.notes.span.base;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A span that stands for data in the note (an attachment, a divider, a symbol): the text it is
 * saved as, where it is drawn, and how it answers touches in the editor. The touch callbacks
 * return whether they consumed the touch; by default they leave it to the editor.
 */
public interface SpanDataProvider {

    /** The text the span is saved as (its tags around its data). */
    String getHolder();

    /** Where the span was last drawn, in the edit text's coordinates. */
    Rect getRealBounds();

    /** The kind of span, as reported and logged. */
    default String getTypeName() {
        return getClass().getSimpleName();
    }

    /** Drops the pressed look of the span (and its like) in the edit text. */
    default void cancelTouchFeedback(EditText editText) {
    }

    /** While dragged, the span is drawn empty at its old place. */
    default void needDrayEmptySpan(boolean isNeed) {
    }

    default boolean onSpanDrag(SpanDataProvider dataProvider, EditText editText, MotionEvent motionEvent) {
        return false;
    }

    default boolean onSpanLongPress(EditText editText, SpanDataProvider dataProvider, int localX, int localY) {
        return false;
    }

    default boolean onSpanPressDown(SpanDataProvider dataProvider, MotionEvent event, EditText editText) {
        return false;
    }

    default boolean onSpanPressUp(SpanDataProvider dataProvider, MotionEvent event, EditText editText) {
        return false;
    }

    default boolean onSpanSingleTap(SpanDataProvider dataProvider, MotionEvent event) {
        return false;
    }
}
