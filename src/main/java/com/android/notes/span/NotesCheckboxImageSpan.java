/*
 * Checkbox image span that inherits its drawing from NotesImageSpan and adds copying plus a way to
 * read how far the drawn image reaches on the right.
 */
package com.android.notes.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class NotesCheckboxImageSpan extends NotesImageSpan {
    public NotesCheckboxImageSpan(Context context, Drawable drawable, int style) {
        super(context, drawable, style);
    }

    public NotesCheckboxImageSpan(Context context, Bitmap bitmap, int style) {
        super(context, bitmap, style);
    }

    /**
     * Builds a new span from this span's context, current drawable and alignment mode.
     */
    public NotesCheckboxImageSpan duplicate() {
        return new NotesCheckboxImageSpan(this.context, getDrawable(), this.alignMode);
    }

    /**
     * Reads the right edge of the cached drawable's bounds, or returns 0 when nothing is cached.
     */
    public int getRightBound() {
        Drawable cachedDrawable = getCachedDrawable();
        if (cachedDrawable != null) {
            return cachedDrawable.getBounds().right;
        }
        return 0;
    }

    public String getTypeName() {
        return "NotesCheckboxImageSpan";
    }
}
