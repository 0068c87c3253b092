/*
 * Shows exactly one row, a footer inflated from the given layout, whose empty text is visible only
 * while the stored empty flag is true. The flag can be set at any time: setEmptyState applies it
 * to the footer if one exists, and onCreateViewHolder reapplies it to each newly inflated footer.
 */
package footer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;

/**
 * The row below a list, inflated from the given layout: while the list is empty it shows the
 * layout's empty text.
 */
public class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView recyclerView;
    private final int layoutId;
    private final Context context;
    private View footerView;
    private boolean empty;

    public FooterAdapter(RecyclerView recyclerView, int layoutId, Context context) {
        this.recyclerView = recyclerView;
        this.layoutId = layoutId;
        this.context = context;
    }

    /**
     * Null until the first onCreateViewHolder inflates the footer.
     */
    public View getFooterView() {
        return footerView;
    }

    public void setEmptyState(boolean empty) {
        this.empty = empty;
        if (footerView != null) {
            footerView.findViewById(R.id.todo_empty_text).setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isEmptyState() {
        return empty;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each new holder replaces footerView, so only the most recent footer is kept.
        footerView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Applies a state set before this footer existed.
        setEmptyState(empty);
        return new RecyclerView.ViewHolder(footerView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
