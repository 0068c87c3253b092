package controller;

import android.view.MotionEvent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the item the list's touch helper drags: it is drawn above the other rows while it moves,
 * and the registered callbacks hear when a drag starts and ends.
 */
public class DragController {

    /** Told when an item of the list starts or stops being dragged. */
    public interface DragCallback {
        void onDragStateChanged(RecyclerView.ViewHolder viewHolder, boolean dragging);
    }

    private final RecyclerView recyclerView;
    private final List<DragCallback> callbacks = new ArrayList<>();
    private RecyclerView.ViewHolder draggedHolder;

    public DragController(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void addDragCallback(int index, DragCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(Math.max(0, Math.min(index, callbacks.size())), callback);
        }
    }

    public void removeDragCallback(DragCallback callback) {
        callbacks.remove(callback);
    }

    /** The touch helper's selection changed: a drag starts with its holder, or ends with null. */
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        RecyclerView.ViewHolder changed = actionState == ItemTouchHelper.ACTION_STATE_DRAG ? viewHolder : draggedHolder;
        draggedHolder = actionState == ItemTouchHelper.ACTION_STATE_DRAG ? viewHolder : null;
        if (changed == null) {
            return;
        }
        for (DragCallback callback : new ArrayList<>(callbacks)) {
            callback.onDragStateChanged(changed, draggedHolder != null);
        }
        recyclerView.invalidate();
    }

    /** The touch stays with the touch helper while an item is dragged. */
    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    /** Draws the dragged row last, so it stays above the rows it passes; -1 leaves the order alone. */
    public int getChildDrawingOrder(int childCount, int index) {
        if (draggedHolder == null || draggedHolder.itemView.getParent() != recyclerView) {
            return -1;
        }
        int draggedIndex = recyclerView.indexOfChild(draggedHolder.itemView);
        if (draggedIndex < 0) {
            return -1;
        }
        if (index == childCount - 1) {
            return draggedIndex;
        }
        return index < draggedIndex ? index : index + 1;
    }

    public boolean isDragging() {
        return draggedHolder != null;
    }
}
