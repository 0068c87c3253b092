/*
 * Linear layout whose height can follow a HeightAnimationHelper bound to it. It measures normally,
 * then, when the helper returns a measure spec other than -1, measures again with the same width
 * spec and that height spec, so the final size comes from the second pass.
 */
package com.android.notes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.notes.widget.HeightAnimationHelper;

public class HeightAnimatedLinearLayout extends LinearLayout {

    private final HeightAnimationHelper heightHelper = new HeightAnimationHelper(this);

    public HeightAnimatedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightAnimatedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 动画高度有效时，按该高度重新测量
        int totalHeight = heightHelper.getAnimatedHeightMeasureSpec();
        if (totalHeight != -1) {
            super.onMeasure(widthMeasureSpec, totalHeight);
        }
    }
}
