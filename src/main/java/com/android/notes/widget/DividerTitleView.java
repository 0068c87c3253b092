/*
 * A text view that reads a vertical offset, a colour and a stroke width from its XML attributes
 * and builds a Paint from the colour and stroke width. Both constructors read the attributes right
 * after the superclass constructor, so the paint always exists once construction ends. Drawing is
 * left to the superclass.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.R;

public class DividerTitleView extends AppCompatTextView {
    Paint paint;

    /**
     * Defaults kept when no attribute set is given.
     */
    float offset = 0;
    int color = 0;
    float strokeWidth = 0.0f;

    public DividerTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DividerTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DividerTitleView);
            offset = array.getDimension(R.styleable.DividerTitleView_vertical_offset, 0);
            // The colour is read as a plain int with 0 as the default.
            color = array.getInt(R.styleable.DividerTitleView_divider_color, 0);
            strokeWidth = array.getDimension(R.styleable.DividerTitleView_divider_strokeWidth, 0);
            // The typed array has to be recycled once the values are read.
            array.recycle();
        }
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
