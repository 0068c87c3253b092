/*
 * A hover-consuming layout whose touch interception is switched by a flag set through
 * setIntercept.
 */
package com.vivo.doodle.toolpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ContentLayout extends BaseHoverLayout {

    boolean intercept;

    public ContentLayout(final Context context) {
        this(context, null);
    }

    public ContentLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While true, every touch event is intercepted. The children receive a cancel and the rest
        // of the gesture goes to this layout's onTouchEvent. While false, none are intercepted.
        return intercept;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}
