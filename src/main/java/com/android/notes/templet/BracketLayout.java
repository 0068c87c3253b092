/*
 * A LinearLayout that paints two bracket bitmaps over its content, placed around the widest
 * centred text among its EditText children. onLayout works out the x positions, and draw paints
 * the children and then the brackets on top. The bitmaps come from setBrackets. Until both are
 * set, no bounds are computed, and nothing is drawn while the left one is missing.
 */
package com.android.notes.templet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.notes.utils.LogUtil;

public class BracketLayout extends LinearLayout {
    private Bitmap mLeftBracket;
    private Bitmap mRightBracket;
    private Paint paint;

    /**
     * X positions in this view's coordinates where the left and right bitmaps are drawn. They stay
     * 0 until the first layout with both bitmaps set.
     */
    private float mLeftBound;
    private float mRightBound;

    public BracketLayout(Context context) {
        super(context);
        initPaint();
    }

    public BracketLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BracketLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        LogUtil.d("BracketLayout", "draw");
        // Drawn after super.draw so the brackets sit on top of the children.
        drawBrackets(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LogUtil.d("BracketLayout", "onLayout");
        updateBounds();
     }

    private void updateBounds() {
        if(mLeftBracket == null || mRightBracket == null) return;

        // Start values that the first measured line replaces through min and max. If no EditText
        // has text or a hint, they stay at these extremes.
        mLeftBound = 2147483647.0f;
        mRightBound = -2147483647.0f;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if(child instanceof EditText) {
                EditText childText =  ((EditText)child);
                // Non-empty text is measured one layout line at a time. Empty text falls back to
                // the hint, measured as a single run.
                if(!TextUtils.isEmpty(childText.getText())) {
                    int lineCount = childText.getLineCount();
                    for(int m = 0; m < lineCount; m++) {
                        // The layout is null before the EditText has been laid out. Those lines
                        // are then skipped.
                        Layout layout = childText.getLayout();
                        if(layout == null) {
                            continue;
                        }
                        int lineStart = layout.getLineStart(m);
                        int lineEnd = layout.getLineEnd(m);

                        Rect rect = new Rect();
                        childText.getPaint().getTextBounds(childText.getText().toString(), lineStart,
                            lineEnd, rect);
                        // The text is taken as centred across this layout's width. Example: width
                        // 400, text 200, padding 16 each side gives offset 100, start 84 and end
                        // 316. Left and right bitmaps 20 wide give a left bound of 64 and a right
                        // bound of min(316, 380) = 316.
                        int textWidth = Math.min(getWidth(), rect.width());
                        float textOffset = (getWidth() - textWidth) / 2.0f;
                        float textStart= textOffset - childText.getPaddingStart();
                        float textEnd = textStart + textWidth + childText.getPaddingStart() + childText.getPaddingEnd();

                        // The left bracket sits its own width before the leftmost text start. The
                        // right bound follows the widest text end, capped so the right bitmap ends
                        // by getWidth().
                        mLeftBound = Math.min(mLeftBound, textStart - mLeftBracket.getWidth());
                        mRightBound = Math.max(mRightBound, textEnd);
                        mRightBound = Math.min(mRightBound, getWidth() - mRightBracket.getWidth());
                    }
                } else {
                    // With neither text nor a hint, the child adds nothing to the bounds.
                    if(childText.getHint() != null) {
                        String text = childText.getHint().toString();
                        Rect rect = new Rect();
                        childText.getPaint().getTextBounds(text, 0, text.length(), rect);
                        int textWidth = Math.min(getWidth(), rect.width());
                        float textOffset = (getWidth() - textWidth) / 2.0f;
                        float textStart= textOffset - childText.getPaddingStart();
                        float textEnd = textStart + textWidth + childText.getPaddingStart() + childText.getPaddingEnd();

                        mLeftBound = Math.min(mLeftBound, textStart - mLeftBracket.getWidth());
                        mRightBound = Math.max(mRightBound, textEnd);
                        mRightBound = Math.min(mRightBound, getWidth() - mRightBracket.getWidth());
                    }
                }
            }
        }
    }

    private void drawBrackets(Canvas canvas) {
        // 绘制括号
        if (mLeftBracket == null) return;
        // The layout params must be MarginLayoutParams, or the cast fails.
        MarginLayoutParams layoutParams = ((MarginLayoutParams)getLayoutParams());
        // Both bitmaps share one top: this view's y in its parent, less its top margin.
        canvas.drawBitmap(mLeftBracket, mLeftBound, getY() - layoutParams.topMargin, paint);
        canvas.drawBitmap(mRightBracket, mRightBound, getY() - layoutParams.topMargin, paint);
    }

    public void setBrackets(Bitmap left, Bitmap right) {
        mLeftBracket = left;
        mRightBracket = right;
        // invalidate only redraws. Bounds for new bitmaps are worked out on the next layout pass.
        invalidate();
    }
}
