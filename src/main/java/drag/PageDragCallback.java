package drag;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PageListAdapter;

/**
 * Drag and drop of the page panel's rows: a long press picks a page up (the listener hears the
 * drag start and the page selected), and dropping it tells where it went. The adapter is moved by
 * the listener, once the drop is reported.
 */
public class PageDragCallback extends ItemTouchHelper.Callback {

    /** What a drag of a page reports. */
    public interface PageDragListener {
        void onDragStart();

        void onItemSelected(int position, boolean select);

        void onItemMoved(int sourceIndex, int targetIndex);
    }

    private final PageDragListener listener;
    private int sourceIndex = RecyclerView.NO_POSITION;
    private int targetIndex = RecyclerView.NO_POSITION;

    public PageDragCallback(Context context, PageListAdapter adapter, int contentWidth, PageDragListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
            @NonNull RecyclerView.ViewHolder target) {
        targetIndex = target.getBindingAdapterPosition();
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            sourceIndex = viewHolder.getBindingAdapterPosition();
            targetIndex = sourceIndex;
            listener.onDragStart();
            listener.onItemSelected(sourceIndex, true);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (sourceIndex != RecyclerView.NO_POSITION) {
            int from = sourceIndex;
            sourceIndex = RecyclerView.NO_POSITION;
            listener.onItemMoved(from, targetIndex);
        }
    }
}
