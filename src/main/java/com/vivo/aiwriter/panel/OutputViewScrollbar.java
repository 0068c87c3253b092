/*
 * Draws a scrollbar thumb by stretching one drawable over a rectangle chosen by scrollMode (1, 2
 * or 4). When isCleared is set, onDraw draws nothing; becoming visible clears the flag and
 * redraws. Measuring takes the full size offered by exact or at-most specs. hideRunnable is a
 * ready-made Runnable that calls hideScrollbar when posted.
 */
package com.vivo.aiwriter.panel;

import com.vivo.aiwriter.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import b.LogBuilder;


import utils.Logger;

public class OutputViewScrollbar extends View {
    /**
     * Bound once at construction, so the same instance can be posted and later removed from a
     * handler.
     */
    public final Runnable hideRunnable = this::hideScrollbar;
    public final Rect thumbBounds;
    public final Drawable thumbDrawable;
    /**
     * Volatile so a write from another thread is seen by onDraw on the UI thread.
     */
    public volatile boolean isCleared;
    public int scrollMode;
    public int scrollOffset;

    public OutputViewScrollbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutputViewScrollbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OutputViewScrollbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Mode 1 is the default and anchors the thumb at the top edge.
        this.scrollMode = 1;
        this.isCleared = false;
        this.scrollOffset = 0;
        this.thumbBounds = new Rect();
        this.thumbDrawable = context.getDrawable(R.drawable.ai_out_put_view_scrollbar);
    }

    private void hideScrollbar() {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.info("OutputViewScrollbar", LogBuilder.create("---onDraw---isCleared:").append(this.isCleared).toString());
        if (this.isCleared) return;

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // Top and bottom both come from this length. For example, with height 600 both are 0, so
        // mode 2 covers 0 to 600 while modes 1 and 4 get zero height.
        float scrollbarLength = height * 0.0F;
        int scrollbarTop = (int)scrollbarLength;
        int scrollbarBottom = (int)(scrollbarTop + scrollbarLength);
        if (this.thumbDrawable != null) {
            int scrollbarMode = this.scrollMode;
            // Mode 1 runs from 0 to scrollbarBottom, mode 2 from scrollbarTop to the full height,
            // and mode 4 from scrollbarTop to scrollbarBottom. Other modes leave thumbBounds as
            // last set (empty at first) and draw with it.
            if (scrollbarMode != 1) {
                if (scrollbarMode != 2) {
                    if (scrollbarMode == 4) {
                        this.thumbBounds.set(0, scrollbarTop, width, scrollbarBottom);
                    }
                } else {
                    this.thumbBounds.set(0, scrollbarTop, width, height);
                }
            } else {
                this.thumbBounds.set(0, 0, width, scrollbarBottom);
            }

            this.thumbDrawable.setBounds(this.thumbBounds);
            this.thumbDrawable.draw(canvas);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exact and at-most specs both take the full offered size, so the view fills whatever its
        // parent allows on each axis.
        int measureWidth = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // UNSPECIFIED measures as 0.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                measureWidth = Math.max(widthSize, 0);
            }
        } else {
            measureWidth = widthSize;
        }

        int heightWidth = 0;
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Height follows the same rule as width, with an unspecified spec giving 0.
        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                heightWidth = Math.max(heightSize, 0);
            }
        } else {
            heightWidth = heightSize;
        }

        this.setMeasuredDimension(measureWidth, heightWidth);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible clears isCleared and forces a redraw.
        if (visibility == View.VISIBLE) {
            this.isCleared = false;
            this.invalidate();
        }
    }
}
