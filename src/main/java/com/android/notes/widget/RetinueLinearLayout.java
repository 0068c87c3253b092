/*
 * Lays children out horizontally like a plain LinearLayout, but when the retinue attribute is true
 * it narrows the second-to-last child after the normal layout pass so the last child fits inside
 * the bounds.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.notes.common.R;

public class RetinueLinearLayout extends LinearLayout {

    private boolean retinueEnabled;

    public RetinueLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RetinueLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RetinueLinearLayout(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(HORIZONTAL);
        // retinue defaults to false, so the view acts as a plain horizontal LinearLayout unless
        // the attribute is set.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RetinueLinearLayout, defStyleAttr, 0);
        retinueEnabled = arr.getBoolean(R.styleable.RetinueLinearLayout_retinue, false);
        arr.recycle();
    }

    // When the last child would overflow, the second-to-last child is shrunk so the last one stays visible.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        // At least two children are needed, since the adjustment moves space between the last two.
        if (retinueEnabled && childCount > 1) {
            View lastView = getChildAt(getChildCount() - 1);
            // LinearLayout's own LayoutParams extend MarginLayoutParams, which makes these casts
            // hold for children it creates params for.
            MarginLayoutParams lastViewLayoutParams = (MarginLayoutParams)lastView.getLayoutParams();
            int flowWidth = r - l;
            View secondToLastView = getChildAt(getChildCount() - 2);
            MarginLayoutParams lastViewLParams = (MarginLayoutParams)secondToLastView.getLayoutParams();
            // Example: width 300, last child 80 wide with left and right margins of 8,
            // second-to-last right margin 4. The second-to-last child's right edge becomes 300 - 8
            // - 80 - 8 - 4 = 200, and the last child moves to 208 through 288.
            if (lastView.getLeft() + lastView.getMeasuredWidth() + lastViewLayoutParams.rightMargin > flowWidth) {
                int secondToLastRight = flowWidth - lastViewLayoutParams.rightMargin
                        - lastView.getMeasuredWidth() - lastViewLayoutParams.leftMargin
                        - lastViewLParams.rightMargin;
                secondToLastView.layout(secondToLastView.getLeft(), secondToLastView.getTop(), secondToLastRight, secondToLastView.getBottom());
                ViewGroup.LayoutParams secondToLastParams = secondToLastView.getLayoutParams();
                // Writing the width into the layout params makes the next measure pass keep the
                // shrunk size.
                secondToLastParams.width = secondToLastRight - secondToLastView.getLeft();
                secondToLastView.invalidate();
                int left = secondToLastRight + lastViewLayoutParams.leftMargin;
                lastView.layout(left, lastView.getTop(),
                        left + lastView.getMeasuredWidth(), lastView.getBottom());
            } else {
                ViewGroup.LayoutParams secondToLastParams = secondToLastView.getLayoutParams();
                // When everything fits, the width goes back to WRAP_CONTENT so the child can grow
                // again on the next measure.
                secondToLastParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                secondToLastView.invalidate();
            }
        }
    }
}
