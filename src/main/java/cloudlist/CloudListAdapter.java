/*
 * Subclasses make and fill each row through onCreateSlideViewHolder and onBindSlideViewHolder, and
 * this adapter adds the shared selection behaviour after them. Each bind reads the row's
 * SelectableItem at the same position of dataList, so the list must hold SelectableItem objects
 * and every holder must be a BaseSlideViewHolder. The editMode flag is the shared state:
 * enterEditMode and exitEditMode set it and rebind every row. A tap in edit mode flips the item's
 * flag, rebinds that row and tells the provider.
 */
package cloudlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.slide.BaseSlideViewHolder;

import java.util.List;

import model.SelectableItem;
import wc.ItemAction;
import wc.ItemSelector;

/**
 * The rows of a cloud list (each a {@link SelectableItem}). In edit mode every row shows its check
 * box, and a tap on a row checks or unchecks it and tells the page; outside it the rows' own
 * buttons act through the listener.
 */
public abstract class CloudListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    protected final List dataList;
    protected final ItemSelector provider;
    protected final ItemAction listener;
    private boolean editMode;

    public CloudListAdapter(Context context, List dataList, ItemSelector provider, ItemAction listener) {
        this.context = context;
        this.dataList = dataList;
        this.provider = provider;
        this.listener = listener;
        setHasStableIds(true);
    }

    public abstract BaseSlideViewHolder onCreateSlideViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindSlideViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateSlideViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The subclass binds first, so the check box state set below overrides whatever it set.
        onBindSlideViewHolder(holder, position);
        SelectableItem item = (SelectableItem) dataList.get(position);
        BaseSlideViewHolder slideHolder = (BaseSlideViewHolder) holder;
        if (slideHolder.checkBox != null) {
            slideHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            slideHolder.checkBox.setChecked(item.isSelected());
        }
        // Outside edit mode the click is cleared, so a reused holder keeps no tap handler from an
        // earlier edit-mode bind.
        holder.itemView.setOnClickListener(editMode ? v -> {
            item.setSelected(!item.isSelected());
            // Takes the holder's current position rather than the bound one, since the row may
            // have moved since binding; the rebind shows the new check state.
            notifyItemChanged(holder.getAdapterPosition());
            if (provider != null) {
                provider.onItemChanged(item);
            }
        } : null);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }

    public void exitEditMode() {
        editMode = false;
        notifyDataSetChanged();
    }

    public void selectAll(boolean selected) {
        notifyDataSetChanged();
    }
}
