package com.android.notes.span.drag;

import android.graphics.PointF;
import android.view.View;

/**
 * Callbacks a view receives during one drag: enter, location changes, drop or exit, plus cursor
 * changes over the draggable area.
 */
public interface DragExecutable {

    /**
     * Receive the cursor enters a view
     *
     * @param v view
     * @param event drag event
     */
    void onDragEnter(View v, DragAndDropEvent event);

    /**
     * Drop the content to the view
     *
     * @param v view
     * @param event event
     */
    boolean onDragDrop(View v, DragAndDropEvent event);

    /**
     * Receive the mouse exits a view
     *
     * @param v view
     * @param event drag event
     */
    void onDragExit(View v, DragAndDropEvent event);

    /**
     * Receive the location of the mouse changes events
     *
     * @param v view
     * @param event mouse event
     * @param location coordinate of mouse
     */
    boolean onDragLocation(View v, DragAndDropEvent event, PointF location);

    /**
     * Receive the cursor change
     *
     * @param v view
     * @param entered entered the draggable area
     */
    void onCursorChange(View v, boolean entered);
}
