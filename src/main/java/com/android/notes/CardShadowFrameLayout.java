/*
 * A FrameLayout that paints its own card: a rounded rectangle filling the padded content area,
 * with a shadow from the paint's shadow layer, drawn behind its children. The constructor reads
 * the styled attributes once into the paint. onSizeChanged derives the content bounds from size
 * and padding, and both onDraw and dispatchTouchEvent use those bounds, so the padding works as a
 * shadow margin that neither draws the card nor accepts touches. The public setters change the
 * paint and invalidate.
 */
package com.android.notes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.notes.common.R;
import com.torviria.core.utils.G2CornerUtil;

import keep.KeepMember;

public class CardShadowFrameLayout extends FrameLayout {
    private float shadowRadius;
    private float shadowOffsetX;
    private float shadowOffsetY;
    protected int shadowColor;
    private Paint shadowPaint;
    private int cardBackColor;
    private float rectangleRadius;

    protected int contentLeft;
    protected int contentTop;
    protected int contentRight;
    protected int contentBottom;

    public CardShadowFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint({"NonConstantResourceId", "CustomViewStyleable"})
    public CardShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The zero defaults give no blur, no offset and square corners; the card color defaults to
        // opaque white. The array is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardShadowView,
            defStyleAttr, 0);
        shadowRadius = a.getDimensionPixelSize(R.styleable.CardShadowView_cardShadowRadius, 0);
        shadowOffsetX = a.getDimensionPixelSize(R.styleable.CardShadowView_cardShadowOffsetX, 0);
        shadowOffsetY = a.getDimensionPixelSize(R.styleable.CardShadowView_cardShadowOffsetY, 0);
        shadowColor = a.getColor(R.styleable.CardShadowView_cardShadowColor, 0);
        rectangleRadius = a.getDimensionPixelSize(R.styleable.CardShadowView_cardRectangleRadius,
            0);
        cardBackColor = a.getColor(R.styleable.CardShadowView_cardBackColor, 0xFFFFFFFF);
        a.recycle();

        initPaint();

        // A ViewGroup skips onDraw by default; without this the card would never be painted.
        setWillNotDraw(false);
    }

    private void initPaint() {
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(cardBackColor);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int xy = (int) ev.getX();
        final int yy = (int) ev.getY();

        // Touches that start outside the padded content area are ignored
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Before the first layout all bounds are 0, so every gesture is refused; the same
            // happens when padding is at least the size. Returning false on ACTION_DOWN keeps the
            // rest of the gesture away from this view.
            if (contentLeft >= contentRight) return false;
            if (contentTop >= contentBottom) return false;

            // The bounds are inclusive. With width 300 and horizontal padding 20 the content spans
            // 20 to 280, so x = 10 is refused and x = 280 is accepted.
            if (xy < contentLeft || xy > contentRight) {
                return false;
            } else if (yy < contentTop || yy > contentBottom) {
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        G2CornerUtil.canvasDrawG2RoundRect(canvas, contentLeft, contentTop, contentRight,
            contentBottom, rectangleRadius, rectangleRadius, shadowPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: a 300 by 200 view with padding 20 gives content from (20, 20) to (280, 180).
        contentLeft = this.getPaddingLeft();
        contentTop = this.getPaddingTop();
        contentRight = getWidth() - getPaddingRight();
        contentBottom = getHeight() - getPaddingBottom();
    }

    @Override
    @KeepMember
    public void setBackgroundColor(int color) {
        // Goes to the paint, not the view background, so this recolors the card. Paint.setColor
        // also replaces the alpha set by setPaintBackgroundAlpha.
        shadowPaint.setColor(color);
        invalidate();
    }

    @KeepMember
    public void setPaintBackgroundAlpha(int alpha) {
        shadowPaint.setAlpha(alpha);
        invalidate();
    }

    public void setRectangleRadius(float radius) {
        this.rectangleRadius = radius;
        // Only the field changes; the paint's shadow layer keeps its old blur until setShadowColor
        // rebuilds it.
        this.shadowRadius = radius;
        invalidate();
    }

    @KeepMember
    public void setShadowColor(int shadowColor) {
        // Uses the parameter, so the shadowColor field keeps its constructor value.
        shadowPaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
        invalidate();
    }

}
