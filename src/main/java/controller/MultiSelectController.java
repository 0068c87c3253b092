package controller;

import android.view.MotionEvent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.home.view.recyclerview.HomeRecyclerView;

/**
 * Multi-select of the home list: a long press (the touch helper's drag selection) starts it and
 * hands the pressed item to the listener; clearSelection ends it.
 */
public class MultiSelectController {
    private final RecyclerView recyclerView;
    private HomeRecyclerView.MultiSelectListener multiSelectListener;
    private boolean multiSelecting;

    public MultiSelectController(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setMultiSelectListener(HomeRecyclerView.MultiSelectListener listener) {
        multiSelectListener = listener;
    }

    public boolean isMultiSelecting() {
        return multiSelecting;
    }

    public void clearSelection() {
        multiSelecting = false;
    }

    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            multiSelecting = true;
            if (multiSelectListener != null) {
                multiSelectListener.onItemSelected(viewHolder);
            }
        }
    }

    /** No opinion (null): the list handles the touch itself. */
    public Boolean onInterceptTouchEvent(MotionEvent event) {
        return null;
    }
}
