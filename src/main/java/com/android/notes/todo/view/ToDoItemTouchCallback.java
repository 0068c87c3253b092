/*
 * Drives ItemTouchHelper for the to-do list through shared flags. onSelectedChanged sets dragging
 * when a drag starts, and onMove sets moved on each swap. When the row is let go, clearView reads
 * both flags to choose between storing the drop and reporting a multi-select, then resets them.
 * cancelItemTouch clears dragging only while nothing has moved, so clearView then does neither.
 * getMovementFlags allows only vertical drags of open rows, and only outside multi-select, outside
 * editing and while the swipe menu permits dragging.
 */
package com.android.notes.todo.view;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.todo.ToDoAdapter;
import com.torviria.widget.commonlayout.VCommonLayoutCoordinator;

/**
 * Long-press on an open to-do row: let go where it was and the list enters multi-select with that
 * row; drag it and the row moves, and its new place is stored (the list then keeps the manual
 * order). Rows swipe through the list's swipe menu, not here.
 */
public class ToDoItemTouchCallback extends ItemTouchHelper.Callback implements ToDoTouchListener {

    /** Told which row a long-press selected. */
    public interface OnMultiSelectListener {
        void onMultiSelect(int position);
    }

    private final TodoItemHelper dragHelper;
    private final ItemSwipeMenuListener swipeMenu;
    private ItemTouchHelper touchHelper;
    private ToDoAdapter adapter;
    private RecyclerView recyclerView;
    private OnMultiSelectListener multiSelectListener;
    /**
     * Set by the owner; while true, no row can be dragged.
     */
    private boolean multiSelectMode;
    private boolean dragging;
    /**
     * True once onMove has swapped rows in the current drag; clearView uses it to tell a drag from
     * a long-press that stayed put.
     */
    private boolean moved;

    public ToDoItemTouchCallback(TodoItemHelper dragHelper, ItemSwipeMenuListener swipeMenu) {
        this.dragHelper = dragHelper;
        this.swipeMenu = swipeMenu;
    }

    public void attach(VCommonLayoutCoordinator coordinator, ItemTouchHelper helper) {
        touchHelper = helper;
    }

    public void setAdapter(ToDoAdapter adapter) {
        this.adapter = adapter;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnMultiSelectListener(OnMultiSelectListener listener) {
        multiSelectListener = listener;
    }

    public void setMultiSelectMode(boolean multiSelectMode) {
        this.multiSelectMode = multiSelectMode;
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    public void setItemDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** A scroll took the touch: a long-press that has not moved yet selects nothing. */
    @Override
    public void cancelItemTouch() {
        if (dragging && !moved) {
            dragging = false;
        }
    }

    private boolean isOpenTodo(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof ToDoAdapter.ToDoViewHolder) || adapter == null) {
            return false;
        }
        int position = holder.getBindingAdapterPosition();
        return position >= 0 && position < adapter.getData().size()
                && adapter.getData().get(position).type == 0;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        // Any of these returns 0, so ItemTouchHelper starts no drag for the row. The swipe
        // direction is always 0, which leaves swiping to the swipe menu.
        if (multiSelectMode || adapter == null || adapter.isEditing() || !isOpenTodo(holder)
                || (swipeMenu != null && !swipeMenu.isDragEnabled())) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        // A target that is not an open to-do, such as a done one or a holder of another kind, is
        // refused, and nothing moves.
        if (!isOpenTodo(target)) {
            return false;
        }
        moved = true;
        // Positions are read from the holders at each swap, so a long drag calls moveItem once per
        // swap and the adapter keeps the order current as it goes.
        adapter.moveItem(holder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        super.onSelectedChanged(holder, actionState);
        // Only the drag state sets the flags; other states leave them for clearView to read.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragging = true;
            moved = false;
            if (swipeMenu != null) {
                // An open swipe menu is closed as the row starts to move.
                swipeMenu.closeSwipeMenu(false);
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        int position = holder.getBindingAdapterPosition();
        // NO_POSITION means the row has left the adapter, so nothing is stored or selected.
        if (dragging && position != RecyclerView.NO_POSITION) {
            // Example: long-press row 2, drag it to row 4 and release, and moved is true, so
            // onItemDropped(4) stores the new place. Long-press row 2 and release without moving,
            // and moved is false, so onMultiSelect(2) is called. If cancelItemTouch ran first,
            // dragging is false and neither happens.
            if (moved) {
                adapter.onItemDropped(position);
            } else if (multiSelectListener != null) {
                multiSelectListener.onMultiSelect(position);
            }
        }
        // Reset on every clear, so the next gesture starts with no drag and no move.
        dragging = false;
        moved = false;
    }
}
