/*
 * Extends ListView with one optional removal callback: a caller registers an OnRemoveListener, and
 * notifyRemove passes a row position on to it.
 */
package com.android.notes.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DetailsListView extends ListView {
    private OnRemoveListener removeListener;

    public DetailsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DetailsListView(Context context) {
        super(context);
    }

    public DetailsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces any earlier listener; passing null turns notifications off.
     */
    public void setRemoveListener(OnRemoveListener listener) {
        removeListener = listener;
    }

    /**
     * Does nothing while no listener is set; the position is passed through without checking it
     * against the adapter.
     */
    public void notifyRemove(int position) {
        if (removeListener != null) {
            removeListener.onRemove(position);
        }
    }

    public interface OnRemoveListener {
        void onRemove(int position);
    }
}
