/*
 * An adapter for the empty state, meant to sit inside a ConcatAdapter. getItemCount reports one
 * row only when the RecyclerView's adapter is a ConcatAdapter and every other adapter in it has no
 * items; otherwise it reports zero. The row is the given layout, inflated with nothing bound.
 */
package wq;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The empty state of a list: one row of the given layout while the list's other adapters are
 * empty.
 */
public class ImageCacheHelper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView recyclerView;
    private final int layoutRes;

    public ImageCacheHelper(RecyclerView recyclerView, int layoutRes) {
        this.recyclerView = recyclerView;
        this.layoutRes = layoutRes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        RecyclerView.Adapter<?> all = recyclerView.getAdapter();
        // With any other adapter on the list, including no adapter, no empty row is shown.
        if (!(all instanceof ConcatAdapter)) {
            return 0;
        }
        for (RecyclerView.Adapter<? extends RecyclerView.ViewHolder> other : ((ConcatAdapter) all).getAdapters()) {
            // This adapter is skipped because asking itself for its count would recurse without
            // end.
            if (other != this && other.getItemCount() > 0) {
                return 0;
            }
        }
        return 1;
    }
}
