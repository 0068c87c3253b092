/*
 * Image view that clips its drawing to a rounded rectangle the size of the view. The clip path is
 * rebuilt on each size change and on each radius change. onDraw clips to the path, draws the
 * image, then lets subclasses draw an overlay inside the same clip.
 */
package com.android.notes.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.notes.utils.LogUtils2;
import com.torviria.core.utils.G2CornerUtil;

public class RoundImageView extends AppCompatImageView {

    /**
     * Corner radius used for both axes of the rounded rectangle, 15 by default. Only setRadius
     * rebuilds the path after a change.
     */
    protected float radius = 15.0f;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateClipPath(int w, int h) {
        // A zero or negative size leaves the path as it was, so a view that was never laid out
        // keeps an empty path.
        if (w > 0 && h > 0) {
            bounds.set(0, 0, w, h);
            clipPath.reset();
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            clipPath.close();
        }
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        // Only a changed value rebuilds the path and redraws; setting the same radius does nothing
        // more.
        boolean diff = radius != this.radius;
        this.radius = radius;
        if (diff) {
            updateClipPath(getWidth(), getHeight());
            invalidate();
        }
    }

    protected void drawOverlay(Canvas canvas) {
        // 子类按需实现覆盖绘制
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the clip from reaching later drawing on the canvas. A drawing
        // exception is only logged, so the overlay and restore still run.
        canvas.save();
        G2CornerUtil.canvasClipG2Path(canvas, clipPath, this);
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            LogUtils2.error("RoundImageView", "roundImageView onDraw", e);
        }
        drawOverlay(canvas); // 添加覆盖绘制
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
    }

}
