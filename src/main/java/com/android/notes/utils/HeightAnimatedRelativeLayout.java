/*
 * A RelativeLayout whose height can be overridden: it measures normally, then asks its height
 * helper for a height measure spec and, unless that spec is -1, measures a second time with it
 * while keeping the original width spec.
 */
package com.android.notes.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.notes.widget.HeightAnimationHelper;

public class HeightAnimatedRelativeLayout extends RelativeLayout {
    private final HeightAnimationHelper heightHelper = new HeightAnimationHelper(this);

    public HeightAnimatedRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public HeightAnimatedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int animatedHeightSpec = heightHelper.getAnimatedHeightMeasureSpec();
        // -1 means no override, so the first measurement stands.
        if (animatedHeightSpec != -1) {
            super.onMeasure(widthMeasureSpec, animatedHeightSpec);
        }
    }
}
