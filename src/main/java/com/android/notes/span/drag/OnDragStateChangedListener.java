package com.android.notes.span.drag;

import android.view.View;

/**
 * Notified each time a drag changes state for the given view.
 */
public interface OnDragStateChangedListener {

    /**
     * Callback when drag changes state
     *
     * @param v view
     * @param event event
     */
    void onDragStateChanged(View v, DragAndDropEvent event);
}
