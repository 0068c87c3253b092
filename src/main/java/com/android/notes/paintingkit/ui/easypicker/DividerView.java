/*
 * Draws a vertical bar covering the middle half of the view's width and its full height, using a
 * fill paint that is built once in the constructor. The bar only gets its color when refreshColor
 * reads the divider color from resources and requests a redraw.
 */
package com.android.notes.paintingkit.ui.easypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.notes.paintingkit.R;

public class DividerView extends View {

    private Paint paint;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Until this is first called, the paint keeps its default color, so callers must invoke it
     * before the divider is expected to show the themed color.
     */
    public void refreshColor() {
        paint.setColor(getContext().getColor(R.color.easy_picker_split_color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a width of 100, rectRight is 25 and rectLeft is 75, so the bar spans x=25 to x=75;
        // integer division drops the remainder on odd widths.
        int rectRight = getWidth() / 4;
        int rectLeft = getWidth() - rectRight;
        canvas.drawRect(rectRight, 0, rectLeft, getHeight(), paint);
    }
}
