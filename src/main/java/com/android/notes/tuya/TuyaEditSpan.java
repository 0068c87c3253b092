package com.android.notes.tuya;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.android.notes.insertbmpplus.EmptyNotesImageSpan;

/**
 * The place a doodle takes in the note while its board is open: an image span over the doodle's
 * marker text, named after the doodle's thumbnail, whose drawable (of the board's size) reserves
 * the height. It remembers where it was last drawn, so the board can be laid over that place.
 */
public class TuyaEditSpan extends EmptyNotesImageSpan {
    private final Paint highlightPaint = new Paint();
    private boolean highlight;
    private Rect bound;

    public TuyaEditSpan(Context context, Drawable drawable, String thumbName) {
        super(context, thumbName, false, false);
        setDrawable(drawable);
        // the board stands over this place: no picture-loading frame is drawn under it
        setColor(Color.TRANSPARENT);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(2f);
    }

    public void setOffset(int offset) {
        setVerticalOffset(offset);
    }

    /** A highlighted span draws a frame around the space it keeps for the board. */
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    /** Where the span was last drawn, in the text's coordinates; null until it is first drawn. */
    public Rect getBound() {
        return bound;
    }

    public String getThumbName() {
        return getFileName();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        Rect drawn = getBounds2();
        bound = new Rect(drawn.left, drawn.top + getVerticalOffset(), drawn.right, drawn.bottom + getVerticalOffset());
        if (highlight) {
            highlightPaint.setColor(paint.getColor());
            canvas.drawRect(bound, highlightPaint);
        }
    }
}
