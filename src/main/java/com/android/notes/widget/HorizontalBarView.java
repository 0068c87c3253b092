/*
 * Draws a thin rounded bar over a white track and animates the bar's end from 0 to a set length
 * over 600 ms. onDraw computes progress from the wall clock and calls invalidate() again until it
 * is done. The overridden invalidate() repaints only while animating is true, so after the bar
 * finishes, outside repaint requests are ignored until startAnimation runs. Call setMaxX after
 * layout, since it scales by the current width.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.android.notes.R;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

/**
 * horizontal bar view
 */
public class HorizontalBarView extends View {
    private PathInterpolator interpolator;
    private Paint barPaint;
    private Paint trackPaint;
    /**
     * Bar end target in pixels, set by setMaxX.
     */
    private float maxX = 0f;
    private float startX = 0f;
    private float endX = 0f;
    private float barTop = 0f;
    private float barBottom = 2f;
    private int color;
    /**
     * Set by setColor so the paint takes the new color on the next draw.
     */
    private boolean colorDirty = false;
    /**
     * 0 means draw the final state at once; a positive value is the start time in ms of the
     * running animation.
     */
    private long animStartTime = 0L;
    /**
     * True from construction, so the first draws animate from the time init ran.
     */
    private boolean animating = true;

    private int padding = 0;


    public HorizontalBarView(Context context) {
        super(context);
        init();
    }

    public HorizontalBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        interpolator = new PathInterpolator(0.25F, 0.1F, 0.25F, 1F);
        color = Color.BLACK;
        barPaint.setColor(color);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth(StaticUtils.dipToPx(getContext().getApplicationContext(), 2));
        barPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint(barPaint);
        trackPaint.setColor(getResources().getColor(R.color.white));
        padding = StaticUtils.dipToPx(getContext().getApplicationContext(), 2);
        animStartTime = System.currentTimeMillis();
    }

    @Override
    public void invalidate() {
        // Drops every repaint request, external ones included, while animating is false.
        if (animating)
            super.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Top and bottom share one y, so each line is a horizontal stroke 1 dp down.
        barTop = StaticUtils.dipToPx(getContext().getApplicationContext(), 1);
        barBottom = barTop;
        startX = padding;
        endX = (right - left) - padding;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colorDirty) {
            colorDirty = false;
            barPaint.setColor(color);
        }
        // Animation-off path: the bar is drawn at full length once and animating is cleared.
        if (animStartTime == 0L) {
            endX = maxX;
            canvas.drawLine(padding, barTop, getWidth() - padding, barBottom, trackPaint);
            canvas.drawLine(startX, barTop, endX, barBottom, barPaint);
            stopAnimation();
        } else if (animStartTime > 0L) {
            // Progress runs over 600 ms. Drawing happens before the end check, so the last frame
            // can use a progress above 1.
            float progress = (System.currentTimeMillis() - animStartTime) / 600.0F;
            // E.g. 300 ms in, progress 0.5 is eased and scaled by maxX.
            float startInterpolator = interpolator.getInterpolation(progress);
            endX = maxX * startInterpolator;
            canvas.drawLine(padding, barTop, getWidth() - padding, barBottom, trackPaint);
            canvas.drawLine(startX, barTop, endX, barBottom, barPaint);
            if (progress >= 1.0F) {
                animating = false;
                endX = maxX;
                stopAnimation();
            }
            if (animating) {
                invalidate();
            }
        }
    }

    public void startAnimation() {
        animating = true;
        // With animations turned off in StaticUtils, time 0 makes onDraw jump straight to the end
        // state.
        if (StaticUtils.animationEnabled) {
            animStartTime = System.currentTimeMillis();
        } else {
            animStartTime = 0L;
        }
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
    }

    public void setMaxX(float maxX) {
        // Takes a percentage of the width less one padding, e.g. 50 on a 204 px view with 2 px
        // padding gives 0.5 × 202 = 101 px.
        this.maxX = (maxX / 100.0F) * (getWidth() - padding);
        NoteLog.verboseIfEnabled("HorizontalBar","maxX="+ maxX + "  mMaxX="+this.maxX +"  getWidth()"+getWidth());
    }

    public float getMaxX() {
        return this.maxX;
    }


    public void setColor(int color) {
        this.color = color;
        this.colorDirty = true;
    }
}
