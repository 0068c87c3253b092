/*
 * A RelativeLayout that clips its children to a rounded rectangle. onMeasure rebuilds the clip
 * path from the eight radii, inset horizontally by the start and end padding, and dispatchDraw
 * applies it. Because the clip is set in dispatchDraw, the layout's own background is not clipped.
 * Radii start at the notes_list_item_radius dimension and can be replaced through setRadius.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.notes.R;
import com.android.notes.utils.ResourceUtils;

public class RoundedCornerRelativeLayout extends RelativeLayout {
    private final Path clipPath = new Path();
    /**
     * Holds eight values as x,y pairs per corner, in the order top-left, top-right, bottom-right,
     * bottom-left, which is how Path.addRoundRect reads them.
     */
    private float[] radii = new float[8];
    private final float cornerRadius;

    public RoundedCornerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = ResourceUtils.getDimenPixelSize(R.dimen.notes_list_item_radius);
        initRadii();
    }

    public RoundedCornerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadius = ResourceUtils.getDimenPixelSize(R.dimen.notes_list_item_radius);
        initRadii();
    }

    private void initRadii() {
        for (int i = 0; i < radii.length; i++) {
            radii[i] = cornerRadius;
        }
    }

    /**
     * 设置圆角弧度
     *
     * @param switchRadii 圆角弧度
     */
    public void setRadius(float[] switchRadii) {
        // A null array or one of another length is ignored, but a relayout is still requested.
        // Values are copied, so later changes to the caller's array have no effect.
        if (switchRadii != null && switchRadii.length == radii.length) {
            for (int i = 0; i < radii.length; i++) {
                radii[i] = switchRadii[i];
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * 设置圆角弧度
     *
     * @param radius 圆角弧度
     */
    public void setRadius(int radius) {
        // A zero or negative radius keeps the current radii. The clip path is rebuilt only in
        // onMeasure, so a measure pass is requested for the new radii.
        if (radius > 0) {
            for (int i = 0; i < radii.length; i++) {
                radii[i] = radius;
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        clipPath.reset();
        clipPath.addRoundRect(new RectF(getPaddingStart(), 0, getMeasuredWidth() - getPaddingEnd(), getMeasuredHeight())
                , radii
                , Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping before super.dispatchDraw cuts the children to the shape.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }
}
