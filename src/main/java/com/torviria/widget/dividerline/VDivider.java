/*
 * Draws one horizontal line at half the view's height, from the start padding to the width minus
 * the end padding. The stroke is half a dp but never under one pixel. The default colour is a
 * faint light tone in night mode and a faint dark one otherwise, read once at construction and not
 * updated on later mode changes.
 */
package com.torviria.widget.dividerline;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hairline divider: draws a thin line across its bounds (vertically centred) in the divider
 * colour of the current day/night mode. setAlpha(int) fades the line only.
 */
public class VDivider extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;

    public VDivider(Context context) {
        this(context, null);
    }

    public VDivider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // At density 1 this gives 1 px (0.5 clamped up); at density 3 it gives 1.5 px.
        lineWidth = Math.max(1f, 0.5f * getResources().getDisplayMetrics().density);
        boolean night = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        paint.setColor(night ? 0x1FFFFFFF : 0x1F000000);
        paint.setStrokeWidth(lineWidth);
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Line alpha, 0..255. */
    public void setAlpha(int alpha) {
        // Changes only the paint's alpha, not the view's, and clamps out-of-range values, e.g. 300
        // becomes 255 and -5 becomes 0.
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless the parent fixes the height, the view is just tall enough for the stroke, e.g.
        // 1.5 px rounds up to 2.
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) Math.ceil(lineWidth);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(getPaddingStart(), y, getWidth() - getPaddingEnd(), y, paint);
    }
}
