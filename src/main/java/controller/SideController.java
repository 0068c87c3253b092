package controller;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.home.view.recyclerview.HomeRecyclerView;
import com.android.notes.home.view.recyclerview.SideViewHolder;

/**
 * Side sliding of the home list's rows: a swipe moves the row's front (toward the end) or back
 * (toward the start) side; one row is open at a time, and a touch elsewhere closes it.
 */
public class SideController {
    private final RecyclerView recyclerView;
    private HomeRecyclerView.OnSideChangeListener onSideChangeListener;
    private SideViewHolder openedItem;
    private RecyclerView.ViewHolder currentViewHolder;

    public SideController(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnSideChangeListener(HomeRecyclerView.OnSideChangeListener listener) {
        onSideChangeListener = listener;
    }

    public SideViewHolder getOpenedItem() {
        return openedItem;
    }

    /** The row the user slid last. */
    public RecyclerView.ViewHolder getCurrentViewHolder() {
        return currentViewHolder;
    }

    /** Rebinds the row the user slid last, after its note changed. */
    public void refreshCurrent() {
        if (currentViewHolder != null && recyclerView.getAdapter() != null
                && currentViewHolder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
            recyclerView.getAdapter().notifyItemChanged(currentViewHolder.getAbsoluteAdapterPosition());
        }
    }

    /** Follows the swipe: positive dx slides the front side, negative the back side. */
    public void onChildDraw(RecyclerView.ViewHolder viewHolder, float dx, boolean isCurrentlyActive) {
        if (!(viewHolder instanceof SideViewHolder)) {
            return;
        }
        SideViewHolder holder = (SideViewHolder) viewHolder;
        currentViewHolder = holder;
        if (dx > 0) {
            holder.onSlideStartProgress(dx);
        } else {
            holder.onSlideEndProgress(dx);
        }
        boolean opened = dx != 0;
        if (opened != (openedItem == holder)) {
            openedItem = opened ? holder : null;
            if (onSideChangeListener != null) {
                onSideChangeListener.onSideChanged(opened, dx > 0);
            }
        }
    }

    /** A touch outside the open row closes it and is consumed; otherwise no opinion (null). */
    public Boolean onInterceptTouchEvent(MotionEvent event) {
        if (openedItem == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return null;
        }
        if (recyclerView.findChildViewUnder(event.getX(), event.getY()) == openedItem.itemView) {
            return null;
        }
        openedItem.onSlideReset();
        openedItem = null;
        if (onSideChangeListener != null) {
            onSideChangeListener.onSideChanged(false, false);
        }
        return Boolean.TRUE;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
