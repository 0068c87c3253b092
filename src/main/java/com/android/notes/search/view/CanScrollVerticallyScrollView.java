/*
 * A ScrollView that reports it can scroll vertically in every direction at all times, whatever its
 * content or position, so any check of canScrollVertically sees it as scrollable.
 */
package com.android.notes.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CanScrollVerticallyScrollView extends ScrollView {

    public CanScrollVerticallyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanScrollVerticallyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return true;
    }
}
