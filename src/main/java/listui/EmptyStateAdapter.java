/*
 * Gives zero or one placeholder row, driven by the empty flag. getItemCount returns 1 while empty,
 * and updateEmptyState announces the row's insertion or removal at position 0 only when the flag
 * flips.
 */
package listui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;

/**
 * The row a documents list shows above its documents while it has none: a "no documents" text.
 */
public class EmptyStateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView recyclerView;
    private boolean empty;

    public EmptyStateAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Shows the row while empty; loading is reserved for a list still loading. */
    public void updateEmptyState(boolean empty, boolean loading) {
        // Setting the same value again is ignored, so no duplicate insert or remove is sent that
        // would disagree with the item count.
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

    public boolean isEmpty() {
        return empty;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // Once the list is laid out, the row takes half its height; for example, 1600 px gives 800
        // px. Before layout the height is 0, so the row wraps its text.
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                recyclerView.getHeight() > 0 ? recyclerView.getHeight() / 2 : ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.no_documents);
        return new RecyclerView.ViewHolder(text) {
        };
    }

    /**
     * Nothing to bind, because the text is fixed when the row is created.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return empty ? 1 : 0;
    }
}
