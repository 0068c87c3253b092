package empty;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The empty view of a list, as a one-row adapter placed after the list's own adapter: the row
 * (the given layout) shows only while the list is empty.
 */
public class EmptyStateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int layoutId;
    private boolean empty;

    public EmptyStateAdapter(RecyclerView recyclerView, int layoutId) {
        this.layoutId = layoutId;
    }

    public void setEmpty(boolean empty) {
        if (this.empty == empty) {
            return;
        }
        this.empty = empty;
        if (empty) {
            notifyItemInserted(0);
        } else {
            notifyItemRemoved(0);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return empty ? 1 : 0;
    }
}
