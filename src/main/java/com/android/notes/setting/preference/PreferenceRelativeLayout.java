/*
 * Makes a RelativeLayout used in preference rows report a size of zero while it is GONE, so a
 * hidden row takes no space; in every other state it measures as a normal RelativeLayout.
 */
package com.android.notes.setting.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PreferenceRelativeLayout extends RelativeLayout {

    public PreferenceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only this view's own visibility is checked; an INVISIBLE view still measures normally
        // and keeps its space.
        if (getVisibility() == GONE) {
            // 将View的尺寸设置为0，这样它就不会占用空间
            setMeasuredDimension(0, 0);
        } else {
            // 否则，调用父类的方法正常测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
