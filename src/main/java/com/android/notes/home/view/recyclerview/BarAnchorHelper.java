package com.android.notes.home.view.recyclerview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import controller.DragController;

/**
 * Tells the home fragment whether a row of the list is being dragged, following the touch
 * callback the list attaches to its ItemTouchHelper.
 */
public class BarAnchorHelper implements DragController.DragCallback {
    private final HomeRecyclerView recyclerView;
    private ItemTouchHelper.Callback touchCallback;
    private boolean dragging;

    public BarAnchorHelper(HomeRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addDragCallback(0, this);
    }

    public void setTouchCallback(ItemTouchHelper.Callback callback) {
        touchCallback = callback;
    }

    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void onDragStateChanged(RecyclerView.ViewHolder viewHolder, boolean dragging) {
        this.dragging = dragging;
    }
}
