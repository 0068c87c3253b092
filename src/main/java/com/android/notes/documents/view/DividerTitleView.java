package com.android.notes.documents.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.R;

/**
 * Draws nothing beyond the base text view; the divider attributes are only read into fields and a
 * Paint.
 */
public class DividerTitleView extends AppCompatTextView {
    float dividerInset = 0;
    int dividerColor = 0;
    float dividerWidth = 0;

    Paint paint;

    public DividerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public DividerTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DividerTitleView);
            // Indices are positions in the DividerTitleView styleable, not field order, so
            // reordering that styleable's attributes shifts these reads.
            dividerInset = ta.getDimension(2, 0);
            dividerColor = ta.getInt(0, 0);
            dividerWidth = ta.getDimension(1, 0);
            ta.recycle();
        }
        // With null attrs all three values stay 0, so the paint gets color 0 and stroke width 0.
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
