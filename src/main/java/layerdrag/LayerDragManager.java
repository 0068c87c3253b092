package layerdrag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.ui.page.layer.DragLockRecyclerView;
import com.android.notes.handwritten.ui.page.layer.PanelLayerAdapter;

import layeranim.LayerItemAnimator;

/**
 * Drags a layer of the layer panel to another place in its list. A long press on a row starts the
 * drag while the finger is down: a copy of the row follows the finger in the drag frame, the rows
 * it passes make room, and on release the layer stays where it was dropped and the move
 * listener hears from where to where it went. The list does not scroll during a drag.
 */
public class LayerDragManager {

    /** A layer was dragged from one place of the list to another. */
    public interface OnItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }

    /** The container that holds the list: a drag took the touch, or gave it back. */
    public interface DragCallback {
        void onDragStart();

        void onDragEnd();
    }

    private final DragLockRecyclerView recyclerView;
    private final FrameLayout dragFrame;
    private final PanelLayerAdapter adapter;
    private final LayerItemAnimator itemAnimator = new LayerItemAnimator();
    private OnItemMoveListener moveListener;
    private DragCallback dragCallback;
    private float downX;
    private float downY;
    private boolean touching;
    private boolean dragging;
    private View draggedRow;
    private ImageView dragShadow;
    private float shadowStartY;
    private int fromPosition;
    private int currentPosition;

    public LayerDragManager(DragLockRecyclerView recyclerView, FrameLayout dragFrame, PanelLayerAdapter adapter) {
        this.recyclerView = recyclerView;
        this.dragFrame = dragFrame;
        this.adapter = adapter;
        recyclerView.setDragManager(this);
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        moveListener = listener;
    }

    public void setDragCallback(DragCallback callback) {
        dragCallback = callback;
    }

    public LayerItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void setDownX(float downX) {
        this.downX = downX;
    }

    public void setDownY(float downY) {
        this.downY = downY;
    }

    public void onTouchDown() {
        touching = true;
    }

    public void onTouchUp() {
        touching = false;
    }

    /** Starts dragging the row of holder; only while the finger that pressed it is still down. */
    public boolean startDrag(RecyclerView.ViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        if (dragging || !touching || position == RecyclerView.NO_POSITION) {
            return false;
        }
        dragging = true;
        fromPosition = position;
        currentPosition = position;
        draggedRow = holder.itemView;
        if (dragFrame != null && draggedRow.getWidth() > 0 && draggedRow.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(draggedRow.getWidth(), draggedRow.getHeight(), Bitmap.Config.ARGB_8888);
            draggedRow.draw(new Canvas(bitmap));
            dragShadow = new ImageView(dragFrame.getContext());
            dragShadow.setImageBitmap(bitmap);
            int[] rowLocation = new int[2];
            int[] frameLocation = new int[2];
            draggedRow.getLocationOnScreen(rowLocation);
            dragFrame.getLocationOnScreen(frameLocation);
            dragFrame.addView(dragShadow, new FrameLayout.LayoutParams(draggedRow.getWidth(), draggedRow.getHeight()));
            dragShadow.setX(rowLocation[0] - frameLocation[0]);
            shadowStartY = rowLocation[1] - frameLocation[1];
            dragShadow.setY(shadowStartY);
        }
        draggedRow.setAlpha(0f);
        recyclerView.setDragLocked(true);
        if (dragCallback != null) {
            dragCallback.onDragStart();
        }
        return true;
    }

    /**
     * The copy follows the finger; the layer takes the place of the row under the finger. The
     * event is the one the list's container (its parent) received.
     */
    public void moveDrag(MotionEvent event) {
        if (!dragging) {
            return;
        }
        if (dragShadow != null) {
            dragShadow.setY(shadowStartY + event.getRawY() - downY);
        }
        // The event is in the coordinates of the list's container.
        View under = recyclerView.findChildViewUnder(event.getX() - recyclerView.getX(), event.getY() - recyclerView.getY());
        int target = under == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(under);
        if (target != RecyclerView.NO_POSITION && target != currentPosition) {
            adapter.moveItem(currentPosition, target);
            currentPosition = target;
        }
    }

    /** The finger was lifted: the layer stays where it is now. */
    public void endDrag(MotionEvent event) {
        finishDrag();
    }

    /** Ends the drag with the layer where it is now, and tells the move listener if it moved. */
    public void finishDrag() {
        if (!dragging) {
            return;
        }
        stopDrag();
        if (fromPosition != currentPosition && moveListener != null) {
            moveListener.onItemMove(fromPosition, currentPosition);
        }
    }

    /** Ends the drag with the layer back in its first place. */
    public void cancelDrag() {
        if (!dragging) {
            return;
        }
        if (currentPosition != fromPosition) {
            adapter.moveItem(currentPosition, fromPosition);
            currentPosition = fromPosition;
        }
        stopDrag();
    }

    private void stopDrag() {
        dragging = false;
        if (dragShadow != null) {
            dragFrame.removeView(dragShadow);
            dragShadow = null;
        }
        if (draggedRow != null) {
            draggedRow.setAlpha(1f);
            draggedRow = null;
        }
        recyclerView.setDragLocked(false);
        if (dragCallback != null) {
            dragCallback.onDragEnd();
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isDragActive() {
        return dragging;
    }

    /** While a layer is dragged the list holds still: no scroll, no bounce. */
    public boolean isPageLocked() {
        return dragging;
    }
}
