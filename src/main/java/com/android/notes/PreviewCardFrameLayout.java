/*
 * Adds an optional stroked border to the card shadow layout, drawn around the content rectangle in
 * the shadow color. While the border is on, onDraw draws only that rectangle and skips the
 * parent's drawing; otherwise drawing is left entirely to the parent. The border paint is built
 * lazily, and only once the border has been turned on.
 */
package com.android.notes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.android.notes.utils.DensityUtils;

public class PreviewCardFrameLayout extends CardShadowFrameLayout {
    /**
     * Stays null until showBoard first becomes true.
     */
    private Paint boardPaint;
    private boolean showBoard;

    public PreviewCardFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void initBoardPaint() {
        // The paint is built once; its color is read from shadowColor at that moment, so later
        // changes to shadowColor do not reach an existing paint.
        if (this.boardPaint == null && this.showBoard) {
            Paint paint = new Paint();
            this.boardPaint = paint;
            paint.setStyle(Paint.Style.STROKE);
            // 3 dp is converted to pixels so the border keeps the same visual width on every
            // screen density.
            this.boardPaint.setStrokeWidth(DensityUtils.dpToPx(3.0f));
            this.boardPaint.setColor(this.shadowColor);
            this.boardPaint.setAntiAlias(true);
        }
    }

    private Paint getBoardPaint() {
        if (this.boardPaint == null) {
            initBoardPaint();
        }
        return this.boardPaint;
    }

    public void setShowBoard(boolean showBoard) {
        // An unchanged value skips the redraw; turning the border on builds the paint before
        // invalidate triggers onDraw.
        if (showBoard != this.showBoard) {
            this.showBoard = showBoard;
            initBoardPaint();
            invalidate();
        }
    }

    public PreviewCardFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border replaces the call to super.onDraw, so nothing the parent draws appears while
        // showBoard is true.
        if (this.showBoard) {
            canvas.drawRect(this.contentLeft, this.contentTop, this.contentRight, this.contentBottom, getBoardPaint());
        } else {
            super.onDraw(canvas);
        }
    }
}
