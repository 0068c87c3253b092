package com.android.notes.widget.common.list;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bill details list: a DragSortListView whose rows are checked in the multiple choice mode
 * of the bill screens.
 */
public class DetailsListView extends DragSortListView {
    public DetailsListView(Context context) {
        super(context);
    }

    public DetailsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
