package com.android.notes.span;

import android.widget.EditText;

import com.android.notes.utils.DisplayUtils;
import com.android.notes.widget.AnimateImageView;

/**
 * A span shown as a picture in the editor: the padding around it, the size a picture takes while
 * the note is shared to another device, the width of the container it is fitted into, and the
 * animated view laid over it while it is inserted.
 */
public interface ImageSpanLimits {
    /** The padding around a picture span, in pixels. */
    int SPAN_PADDING = DisplayUtils.dpToPx(8.0f);

    /** The side of a (square) picture while the note is shared to another device, in pixels. */
    int synergyImageSize = DisplayUtils.dpToPx(160.0f);

    /** Hears the span being deleted from the view laid over it. */
    interface SpanListener {
        void onDelete();
    }

    /** Lays the animated view over the span in the edit text; the listener hears a delete. */
    void attachImageView(EditText editText, AnimateImageView animateImageView, SpanListener spanListener);

    /** The width of the container the picture is fitted into. */
    int getContainerWidth();

    void setContainerWidth(int containerWidth);
}
