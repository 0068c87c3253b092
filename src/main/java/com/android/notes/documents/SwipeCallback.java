package com.android.notes.documents;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swiping a document row towards the start shows its actions; while a row is swiped the tab's
 * add button hides. Swiping pauses while the list reloads after an action.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {

    /** Told when a swipe starts (the add button hides) and ends. */
    public interface Listener {
        void onFabHiddenChanged(boolean hidden);
    }

    private final RecyclerView recyclerView;
    private Listener listener;
    private boolean paused;

    public SwipeCallback(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public void pause() {
        paused = true;
        recyclerView.postDelayed(() -> paused = false, 300L);
    }

    public void release() {
        paused = true;
    }

    public boolean canSwipe(RecyclerView.ViewHolder holder) {
        return !paused && holder instanceof DocumentsAdapter.ContentViewHolder;
    }

    /** A fling ends any swipe in progress. */
    public void onFling(float velocity) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        return canSwipe(holder) ? makeMovementFlags(0, ItemTouchHelper.START) : 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        super.onSelectedChanged(holder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && listener != null) {
            listener.onFabHiddenChanged(true);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION && holder.getBindingAdapter() != null) {
            holder.getBindingAdapter().notifyItemChanged(position);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        if (listener != null) {
            listener.onFabHiddenChanged(false);
        }
    }
}
