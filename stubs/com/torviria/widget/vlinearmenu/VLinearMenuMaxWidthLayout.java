package com.torviria.widget.vlinearmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the widget SDK's container of the linear menu bar's row: the items and the more
 * button side by side, on the bar's background.
 */
public class VLinearMenuMaxWidthLayout extends LinearLayout {

    public VLinearMenuMaxWidthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
