/*
 * An image span for a doodle that keeps window and screen positions recorded by callers and an
 * animation flag. Drawing is passed entirely to the parent span, and a non-null drawable given to
 * the constructor replaces the parent's.
 */
package com.android.notes.tuya.editnote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.templet.AnimatableSpan;

public class EmptyTuyaSpan extends EmptyNotesImageSpan implements AnimatableSpan {
    //窗口位置
    private int[] windowPosition = new int[2];
    //屏幕位置
    private int[] screenPosition = new int[2];
    /**
     * False until setAnimEnable is called.
     */
    private boolean animEnabled;

    public EmptyTuyaSpan(Context context, Drawable drawable, String span) {
        super(context, span, false, false);
        // With a null drawable, whatever the parent span set up is kept.
        if (drawable != null) {
            setDrawable(drawable);
        }
    }

    public int[] getWindowPosition() {
        return windowPosition;
    }

    public void setWindowPosition(int x, int y) {
        windowPosition[0] = x;
        windowPosition[1] = y;
    }

    public int[] getScreenPosition() {
        return screenPosition;
    }

    public void setScreenPosition(int x, int y) {
        screenPosition[0] = x;
        screenPosition[1] = y;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }

    @Override
    public boolean isAnimEnable() {
        return animEnabled;
    }

    @Override
    public void setAnimEnable(boolean animEnable) {
        this.animEnabled = animEnable;
    }
}
