package com.android.notes.tuya;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.android.notes.span.ReplacementSpanListener;

/**
 * The span a new or reopened doodle stands under: once drawn, and again whenever it is drawn at
 * another place, it hands itself to its listener, which lays the doodle board over it.
 */
public class TuyaSpan extends TuyaEditSpan {
    private ReplacementSpanListener listener;
    private boolean editable = true;
    private Rect appliedBound;

    public TuyaSpan(Context context, Drawable drawable, String thumbName) {
        super(context, drawable, thumbName);
    }

    /** Off while the doodle board stands over the span; EditWidgetFragment.clearTuyaSpans sets it on again. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setListener(ReplacementSpanListener listener) {
        this.listener = listener;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        Rect bound = getBound();
        if (listener != null && bound != null && !bound.equals(appliedBound)) {
            appliedBound = new Rect(bound);
            listener.applyTuyaSpan(this);
        }
    }
}
