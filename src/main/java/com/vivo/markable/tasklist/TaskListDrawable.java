/*
 * Draws a task item's checkbox as a square outline, or as a filled square when its state set
 * contains state_checked. onStateChange keeps the checked flag in step with the state, and draw
 * reads that flag. The reported intrinsic width includes the text margin, so layout reserves that
 * space, but only the box itself is painted.
 */
package com.vivo.markable.tasklist;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The task box: an outlined square of the given size, filled when its state holds
 * android.R.attr.state_checked. The margin is kept free after it, before the text.
 */
public class TaskListDrawable extends Drawable {
    private final int width;
    private final int height;
    private final int marginText;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public TaskListDrawable(int width, int height, int marginText) {
        this.width = width;
        this.height = height;
        this.marginText = marginText;
        paint.setColor(0xFF3D7EFF);
        // The stroke is a tenth of the box width, at least 1 px; a width of 24 gives 2.4.
        paint.setStrokeWidth(Math.max(1, width / 10f));
    }

    @Override
    public void draw(Canvas canvas) {
        // The box is pinned to the top-left corner of the bounds and sized by the constructor
        // values, not by the bounds, so any extra bounds width is left blank.
        RectF box = new RectF(getBounds().left, getBounds().top, getBounds().left + width, getBounds().top + height);
        paint.setStyle(checked ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawRect(box, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width + marginText;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean now = false;
        for (int s : state) {
            // Any entry equal to state_checked marks the box checked.
            now |= s == android.R.attr.state_checked;
        }
        boolean changed = now != checked;
        checked = now;
        // Returns true only when the flag flips, which tells Drawable that a redraw is needed.
        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
