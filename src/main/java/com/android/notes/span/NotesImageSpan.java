/*
 * Image span that draws its drawable either centred on the middle of the text (alignMode 1) or
 * centred between the line's top and bottom (any other mode). It reports a width of the image plus
 * a 2 dp gap. getSize and draw both obtain the drawable through getCachedDrawable.
 */
package com.android.notes.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.android.notes.NotesApplication;
import com.android.notes.utils.StaticUtils;

import java.lang.ref.WeakReference;

public class NotesImageSpan extends ImageSpan {

    private WeakReference<Drawable> drawableRef;
    protected int alignMode = 0;
	protected Context context;
	/**
	 * Computed once when the class loads, from the application instance, so that instance must
	 * exist before the first use.
	 */
	private static final int imageMargin = StaticUtils.dipToPx(NotesApplication.getInstance(), 2);

    public NotesImageSpan(Context context, Bitmap bitmap, int alignMode) {
        super(context, bitmap);
        this.context = context;
        this.alignMode = alignMode;
    }

    public NotesImageSpan(Context context, Drawable drawable, int alignMode) {
        super(drawable);
        this.context = context;
        this.alignMode = alignMode;
    }

    public NotesImageSpan(Context context, Bitmap bitmap) {
        this(context, bitmap, 0);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getCachedDrawable();
        canvas.save();

        int transY = 0;
        if (alignMode == 1) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Example: baseline 100, ascent -30 and descent 8 give a midpoint of 89. A 40 px tall
            // image is moved to 69, so its middle lands on 89.
            int yy = (y + y + fm.descent + fm.ascent) / 2;
            // move the image to the center of given line
            transY = yy - d.getBounds().bottom / 2;
        } else {
            // Splits the spare height evenly: top 0, bottom 60 and an image 40 tall give an offset
            // of 10. Both branches take bounds.bottom as the image height.
            int upDide = bottom - top - d.getBounds().bottom;
            transY = (upDide) / 2 + top;
        }
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int shift = fontHeight / 4;

            // The line metrics match the image height, shifted up by a quarter of the font height.
            // Example: image 40 and font 48 give ascent -32 and descent 8.
            fm.ascent = -(drHeight / 2 + shift);
            fm.top = fm.ascent;
            fm.bottom = drHeight / 2 - shift;
            fm.descent = fm.bottom;
        }
        return rect.right + imageMargin;
    }

    protected Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        // If the reference was cleared by garbage collection or never set, asks getDrawable again
        // and keeps only a weak reference to the result.
        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }

        return d;
    }

}
