package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.notes.widget.common.list.animation.CheckableRelativeLayout;
import com.android.notes.widget.common.list.animation.ListItemAnimatable;

public class BillDetailListItem extends CheckableRelativeLayout implements
        ListItemAnimatable {
    /**
     * Constructor.
     *
     * @param context  The Context we are running in.
     */
    public BillDetailListItem(Context context) {
        // Delegates with null attributes, so items created in code go through the same constructor
        // as inflated ones.
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context  The Context we are running in.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     */
    public BillDetailListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
