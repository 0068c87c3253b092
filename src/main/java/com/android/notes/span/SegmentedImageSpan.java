/*
 * Draws an image span vertically centered in its line, shifted right by half of
 * EmptyNotesImageSpan.spacing. When the drawable's bounds are taller than
 * StaticUtils.longShotLimitSmall, draw renders it into 1000px-tall bitmap slices and paints them
 * stacked, instead of drawing the drawable in one call. getSize and draw both get the drawable
 * through currentDrawable, which keeps a weak cache and falls back to getDrawable. getSize reports
 * line metrics sized from the bounds height plus 2dp.
 */
package com.android.notes.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SegmentedImageSpan extends ImageSpan {
    /**
     * Weak cache of the drawable; if it is collected, currentDrawable fetches and caches it again.
     */
    private WeakReference<Drawable> drawableRef;
    private Context context;
    /**
     * When true, getSize widens the span by EmptyNotesImageSpan.spacing.
     */
    private boolean addMargin;

    public SegmentedImageSpan(Context context, Drawable drawable, boolean addMargin) {
        super(drawable);
        this.context = context;
        this.addMargin = addMargin;
    }

    public SegmentedImageSpan(Context context, Bitmap bmp, boolean addMargin) {
        super(context, bmp);
        this.context = context;
        this.addMargin = addMargin;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = currentDrawable();

        int transX = (int) (x + EmptyNotesImageSpan.spacing / 2);
        // Slices are sized from the drawable's intrinsic width and height, and they are rebuilt on
        // every draw call.
        if (drawable.getBounds().height() > StaticUtils.longShotLimitSmall) {
            ArrayList<Bitmap> segmentedBitmap = splitIntoSegments(drawable);
            if (segmentedBitmap == null) {
                NoteLog.error("ShareImageSpan", "segmentedBitmap is null,return!");
                return;
            }
            int saveCount = canvas.save();
            // Centers the drawable in the line: with top 0, bottom 1200 and bounds bottom 1100,
            // transY is 50.
            int transY = top + (bottom - top - drawable.getBounds().bottom) / 2;
            canvas.translate(transX, transY);

            // The matrix moves down by each slice's height, so slices of 1000, 1000 and 500 px
            // land at y 0, 1000 and 2000.
            Matrix matrix = new Matrix();
            for (Bitmap bmp : segmentedBitmap) {
                if (bmp == null) continue;
                canvas.drawBitmap(bmp, matrix, null);
                matrix.postTranslate(0, bmp.getHeight());
            }

            if (saveCount >= 1) {
                canvas.restore();
            }
            if (!segmentedBitmap.isEmpty()) {
                segmentedBitmap.clear();
            }
        } else {
            NoteLog.debug("ShareImageSpan", "height=" + drawable.getBounds().height() + " width:" + drawable.getBounds().width());
            canvas.save();
            int transY = top + (bottom - top - drawable.getBounds().bottom) / 2;
            canvas.translate(transX, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = currentDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top + StaticUtils.dipToPx(context, 2);
            // Sizes the line from the drawable height plus 2dp, shifted up by a quarter of the
            // font height: a font height of 40 and a drHeight of 106 give ascent -63 and descent
            // 43.
            fm.ascent = -drHeight / 2 - fontHeight / 4;
            fm.top = fm.ascent;
            fm.bottom = drHeight / 2 - fontHeight / 4;
            fm.descent = fm.bottom;
        }
        // The reported width is the bounds' right edge, so a drawable whose bounds start at 0
        // reserves exactly its width.
        if (addMargin) {
            return rect.right + EmptyNotesImageSpan.spacing;
        } else {
            return rect.right;
        }
    }

    private Drawable currentDrawable() {
        Drawable drawable = drawableRef != null ? drawableRef.get() : null;
        if (drawable == null) {
            drawable = getDrawable();
            drawableRef = new WeakReference<>(drawable);
        }
        return drawable;
    }

    private ArrayList<Bitmap> splitIntoSegments(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        ArrayList<Bitmap> segmentedBitmap = new ArrayList<>();
        int width = drawable.getIntrinsicWidth();
        // Sizes below 1 are raised to 1 so createBitmap always gets positive dimensions.
        if (width <= 0) {
            width = 1;
        }
        int height = drawable.getIntrinsicHeight();
        if (height <= 0) {
            height = 1;
        }

        // the drawable is cut into slices of 1000px height, the last one holds the rest
        Matrix matrix = new Matrix();
        // Rounds up to whole slices: a height of 2500 gives count 3 and residueHeight 500, while
        // 2000 gives count 2 with no short slice.
        int count = (height % 1000) > 0 ? (height / 1000 + 1) : (height / 1000);
        int residueHeight = height % 1000;
        NoteLog.debug("ShareImageSpan", " height =" + drawable.getIntrinsicHeight());
        NoteLog.debug("ShareImageSpan", " count=" + count + " bitmap.getHeight=" + height);
        for (int i = 0; i < count; i++) {
            Bitmap segBitmap = null;
            if (i == count - 1 && residueHeight != 0) {
                segBitmap = Bitmap.createBitmap(width, residueHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(segBitmap);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.setMatrix(matrix);
                drawable.draw(canvas);
            } else {
                segBitmap = Bitmap.createBitmap(width, 1000, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(segBitmap);
                canvas.drawColor(Color.TRANSPARENT);
                canvas.setMatrix(matrix);
                drawable.draw(canvas);
                // Shifts the next slice's canvas up by 1000px so it shows the following band of
                // the drawable; the last short slice needs no shift.
                matrix.postTranslate(0, -1000);
            }
            if (segBitmap != null) {
                NoteLog.debug("ShareImageSpan", "segBitmap : size=" + segBitmap.getByteCount() / 1024 + "KB  |  width is= " + segBitmap.getWidth() + "  |  height is=" + segBitmap.getHeight());
                segmentedBitmap.add(segBitmap);
                NoteLog.debug("ShareImageSpan", "segmentedBitmap.size=" + segmentedBitmap.size());
            }
        }
        return segmentedBitmap;
    }

}
