/*
 * An image view that can paint a filled circle behind its image. setCircleBgColor sets the
 * circle's color, and a transparent color, which is the default, turns the circle off.
 */
package com.vivo.penengine.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SymbolImageView extends AppCompatImageView {

    private final Paint mPaint;

    public SymbolImageView(Context context) {
        this(context, null);
    }

    public SymbolImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SymbolImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centered with a radius of half the width. It is drawn before super.onDraw
        // so the image sits on top, and a zero-sized view draws nothing.
        if (mPaint.getColor() != Color.TRANSPARENT && getWidth() > 0 && getHeight() > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, mPaint);
        }
        super.onDraw(canvas);
    }

    public void setCircleBgColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

}
