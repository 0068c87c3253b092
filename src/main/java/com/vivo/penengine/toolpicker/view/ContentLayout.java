/*
 * Layout that intercepts every touch while its flag is set, so its children receive nothing;
 * setIntercept(false) lets events pass through to them.
 */
package com.vivo.penengine.toolpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.vivo.penengine.common.view.BaseHoverLayout;

public class ContentLayout extends BaseHoverLayout {
    /**
     * Starts true, so interception is on from construction.
     */
    private boolean intercept = true;

    public ContentLayout(Context context) {
        this(context, null);
    }

    public ContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isIntercept() {
        return intercept;
    }

    /**
     * Ignores the event itself, so toggling the flag mid-gesture only affects later events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}
