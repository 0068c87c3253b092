/*
 * Lays out flag views in a flexbox and uses a transparent drawable, one pixel high, as the
 * flexbox's vertical divider, so the drawable's intrinsic width becomes the space it takes up.
 * Normally onLayout picks that width from the measured width and the device type each time the
 * bounds change, and it swaps the drawable only when the width differs. setCloudSpaceDivider
 * switches to a width chosen by the caller and sets a flag that makes onLayout leave the divider
 * alone. While that flag is set, configuration changes reapply a fixed dimension.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;

import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.LogUtils2;
import com.google.android.flexbox.FlexboxLayout;

/**
 * 标签
 */
public class NoteFlagsLayout extends FlexboxLayout {
    /**
     * Gap width in pixels last chosen by onLayout, compared with the current divider's intrinsic
     * width before a new drawable is made.
     */
    private int dividerWidth = 0;
    /**
     * Set by setCloudSpaceDivider; while true, onLayout keeps whatever divider is set and
     * onConfigurationChanged reapplies a fixed width.
     */
    private boolean cloudSpace = false;

    public NoteFlagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteFlagsLayout(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 背景divider
     */
    private Drawable createDividerDrawable(int width) {
        // The divider only adds space: its width is the requested gap, its height is 1px and its
        // paint is fully transparent, so nothing visible is drawn.
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(1);
        Paint dividerPaint = drawable.getPaint();
        int dividerColor = getContext().getColor(android.R.color.transparent);
        dividerPaint.setColor(dividerColor);
        return drawable;
    }

    /**
     * 设置分割线
     */
    public void setCloudSpaceDivider(boolean isCloudSpace, int width){
        // Passing false clears the flag, so the next changed layout picks its own width again, yet
        // the width given here is still applied now.
        cloudSpace = isCloudSpace;
        Drawable drawable = createDividerDrawable(width);
        setDividerDrawableVertical(drawable);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(cloudSpace){
            // The width the caller passed earlier is not kept, so after a configuration change the
            // divider takes the resource dimension that onLayout uses on non-fold devices.
            setCloudSpaceDivider(true, getResources().getDimensionPixelSize(2131166362));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a layout whose bounds changed reconsiders the gap, so repeated passes with the same
        // bounds do no extra work.
        if (changed) {
            if(cloudSpace) {
                LogUtils2.debug(NoteFlagsLayout.class.getSimpleName(), "changed cloud space divider");
                return;
            }
            int width = getMeasuredWidth();
            if (DeviceUtils3.isFoldDevice()) {
                // On fold devices the gap depends on how the measured width compares with 172dp in
                // pixels; with the usual scaling at density 3 the threshold is 516px, so a
                // 600px-wide layout takes the first dimension and a 400px one the second.
                int widthType = DensityUtils.dp2px(getContext(), 172.0f);
                LogUtils2.debug(NoteFlagsLayout.class.getSimpleName(),
                        String.format("%s %s", width, widthType));
                if (width >= widthType) {
                    dividerWidth = getResources().getDimensionPixelSize(2131166360);
                } else {
                    dividerWidth = getResources().getDimensionPixelSize(2131166361);
                }
            } else {
                dividerWidth = getResources().getDimensionPixelSize(2131166362);
            }
            final Drawable dividerDrawableVertical = getDividerDrawableVertical();
            // The drawable is replaced only when none is set or its width differs from the chosen
            // gap, so an equal divider stays in place.
            if (dividerDrawableVertical == null || dividerDrawableVertical.getIntrinsicWidth() != dividerWidth) {
                setDividerDrawableVertical(createDividerDrawable(dividerWidth));
                LogUtils2.debug(NoteFlagsLayout.class.getSimpleName(), "changed space divider");
            }
        }
    }
}
