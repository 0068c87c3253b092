package selectadapter;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.OnItemListener;
import model.SelectableItem;
import swipe.SwipeHelper;

/**
 * A list whose rows ({@link SelectableItem}s in {@link #entries}) can be selected in edit mode. A
 * tap in edit mode (or while the click listener reports a selection mode) toggles the row and
 * tells the selection listener; otherwise it opens the row through the item listener.
 */
public abstract class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Hears taps on rows while rows are being selected, and asks for the action menu. */
    public interface ItemClickListener {
        void onItemClick(int position);

        void onMenuRequested();

        boolean isSelectionMode();
    }

    /** Hears a secondary (right) click on a row, at the point it was clicked. */
    public interface ItemRightClickListener {
        void onItemRightClick(View clickView, PointF point, int position);
    }

    protected final Context context;
    public List<model.DocumentEntry> entries;
    protected final SelectionChangeListener selectionListener;
    protected OnItemListener itemListener;
    private ItemClickListener itemClickListener;
    private ItemRightClickListener rightClickListener;
    private boolean editMode;

    public SelectableAdapter(Context context, List data, SelectionChangeListener selectionListener,
                             OnItemListener itemListener) {
        this.context = context;
        this.entries = data;
        this.selectionListener = selectionListener;
        this.itemListener = itemListener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setRightClickListener(ItemRightClickListener listener) {
        this.rightClickListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        if (this.editMode == editMode) {
            return;
        }
        this.editMode = editMode;
        if (!editMode) {
            clearSelection();
        }
        SwipeHelper.slideAll(this, editMode);
        notifyDataSetChanged();
    }

    /** Unselects every row. */
    public void clearSelection() {
        if (entries == null) {
            return;
        }
        for (Object entry : entries) {
            if (entry instanceof SelectableItem) {
                ((SelectableItem) entry).setSelected(false);
            }
        }
    }

    /** Rebinds the rows so they show their selection as it is now. */
    public void refreshSelection() {
        notifyDataSetChanged();
    }

    /**
     * A tap on the row at position: toggles it while selecting, else opens it. A stale position
     * (out of the list) is ignored.
     */
    protected void performItemClick(int position) {
        if (entries == null || position < 0 || position >= entries.size()) {
            return;
        }
        Object entry = entries.get(position);
        if (!(entry instanceof SelectableItem)) {
            return;
        }
        SelectableItem item = (SelectableItem) entry;
        boolean selecting = editMode || itemClickListener != null && itemClickListener.isSelectionMode();
        if (selecting) {
            item.setSelected(!item.isSelected());
            notifyItemChanged(position);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(item.getData());
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        } else if (itemListener != null) {
            itemListener.onItemClick(item, position);
        }
    }

    /**
     * A secondary (mouse or stylus button) click on a row goes to the right-click listener with
     * the last pointer position over the row.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        final PointF lastPoint = new PointF();
        holder.itemView.setOnGenericMotionListener((v, event) -> {
            lastPoint.set(event.getX(), event.getY());
            return false;
        });
        holder.itemView.setOnContextClickListener(v -> {
            if (rightClickListener == null) {
                return false;
            }
            rightClickListener.onItemRightClick(v, new PointF(lastPoint.x, lastPoint.y),
                    holder.getAdapterPosition());
            return true;
        });
    }
}
