/*
 * RecyclerView that draws inside a rounded rectangle with its own radius at each corner. The radii
 * come from layout attributes at construction and the size is cached in onLayout; onDraw rebuilds
 * a clip path from both before the normal drawing.
 */
package com.android.notes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class RoundRecyclerView extends RecyclerView {
    /**
     * Reused on every draw: reset clears the previous frame's outline, so no new Path is allocated
     * per frame.
     */
    private final Path clipPath = new Path();
    private float viewHeight;
    private float viewWidth;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    private float topLeftRadius;
    private float topRightRadius;

    public RoundRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
    }

    public RoundRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        readAttributes(context, attributeSet);
    }

    /**
     * Radii are read in pixels through getDimension and default to 0 when an attribute is absent;
     * styleable indices 1, 0, 3 and 2 go to top-left, bottom-left, top-right and bottom-right.
     * Recycling in finally returns the TypedArray even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.RoundRecyclerView);
        try {
            this.topLeftRadius = typedArrayObtainStyledAttributes.getDimension(1, 0.0f);
            this.bottomLeftRadius = typedArrayObtainStyledAttributes.getDimension(0, 0.0f);
            this.topRightRadius = typedArrayObtainStyledAttributes.getDimension(3, 0.0f);
            this.bottomRightRadius = typedArrayObtainStyledAttributes.getDimension(2, 0.0f);
        } finally {
            typedArrayObtainStyledAttributes.recycle();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView, android.view.View
    public void onDraw(Canvas canvas) {
        // Clip only when the smaller side can hold both radii along the top or bottom, and the
        // height can hold both radii along the left or right side. For example, two 10px
        // radii need a view at least 20px wide and 20px high. Before the first layout the size is
        // 0, so no nonzero radius is clipped.
        if (Math.min(this.viewWidth, this.viewHeight) >= Math.max(this.topLeftRadius + this.topRightRadius, this.bottomLeftRadius + this.bottomRightRadius)
                && this.viewHeight >= Math.max(this.topLeftRadius + this.bottomLeftRadius, this.topRightRadius + this.bottomRightRadius)) {
            this.clipPath.reset();
            // Traces the outline clockwise from just right of the top-left corner, and each corner
            // is a quadratic curve whose control point is the corner itself. With width 100 and a
            // top-right radius of 10, the top edge runs to (90, 0) and then curves to (100, 10).
            this.clipPath.moveTo(this.topLeftRadius, 0.0f);
            this.clipPath.lineTo(this.viewWidth - this.topRightRadius, 0.0f);
            this.clipPath.quadTo(this.viewWidth, 0.0f, this.viewWidth, this.topRightRadius);
            this.clipPath.lineTo(this.viewWidth, this.viewHeight - this.bottomRightRadius);
            this.clipPath.quadTo(this.viewWidth, this.viewHeight, this.viewWidth - this.bottomRightRadius, this.viewHeight);
            this.clipPath.lineTo(this.bottomLeftRadius, this.viewHeight);
            this.clipPath.quadTo(0.0f, this.viewHeight, 0.0f, this.viewHeight - this.bottomLeftRadius);
            this.clipPath.lineTo(0.0f, this.topLeftRadius);
            this.clipPath.quadTo(0.0f, 0.0f, this.topLeftRadius, 0.0f);
            canvas.clipPath(this.clipPath);
        }
        super.onDraw(canvas);
    }

    @Override // androidx.recyclerview.widget.RecyclerView, android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Read after super.onLayout so that onDraw clips to the size that was just laid out.
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
    }
}
